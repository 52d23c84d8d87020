/*
 * Asks whether to replace a presentation that already exists for a group, showing wrapped
 * read-only text and yes/no buttons built by the owning save window. doLayout centres the text and
 * the button row as one block and shrinks both to fit within the insets; setTextFields rewrites
 * the question when the panel is reused.
 */
package com.talrabex.insight.client.presentation;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.FocusableTextArea;
import com.talrabex.insight.client.datawindow.MultilineLabel;
import com.talrabex.insight.server.Debug;

import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

class PresentationSaveConfirmationWindow extends JPanel
{
	public final static int H_SPACING = 20;
	public final static int V_SPACING = 5;

	public static final Insets INSETS = new Insets(5, 5, 5, 5);

	protected PresentationSaveWindow psw;

    protected String presName;
    protected String groupName;

	protected JTextArea textBox;
	protected JButton yesButton;
	protected JButton noButton;

	protected int preferredButtonWidth;

	/**
	 * Uses a null layout, so doLayout places every child. The name arguments only build the text;
	 * the fields stay unset until setTextFields. The yes button's width is captured here as the
	 * preferred width for both buttons, so createButton must return an already-sized button.
	 */
	public PresentationSaveConfirmationWindow(PresentationSaveWindow psw, String presName, String groupName)
	{
		super(null);

		this.setOpaque(true);
		this.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);

		this.psw = psw;

		textBox = new FocusableTextArea( "Presentation '" + presName + "' already exists for group '" + groupName + "'. Replace the presentation?" );

		textBox.setBorder(new EmptyBorder(0, 0, 0, 0) );
		textBox.setLineWrap( true );
		textBox.setWrapStyleWord( true );
		textBox.isManagingFocus();
		textBox.setOpaque(false);
		textBox.setEditable(false);
    	textBox.setFont( CollectionConfiguration.TEXT_FONT );
		textBox.setForeground( CollectionConfiguration.TEXT_COLOR );

        yesButton = psw.createButton("yes", "overwrite-yes");
        noButton = psw.createButton("no", "overwrite-no");

        preferredButtonWidth = yesButton.getWidth();

		this.add(textBox);
		this.add(yesButton);
		this.add(noButton);
	}

	public void doLayout()
	{
        Rectangle bounds = getBounds();
        int xPos;
        int yPos;

        // Measures the text on one line and caps it to the inner width; with a 300-pixel panel the
        // cap is 290. Setting that width before taking the preferred size lets wrapping decide the
        // height.
        int textBoxWidth  = MultilineLabel.computeStringWidth( textBox.getFont(), textBox.getText() );

        // keep the text within the insets
        if (textBoxWidth > bounds.width - INSETS.left - INSETS.right)
        {
            textBoxWidth = bounds.width - INSETS.left - INSETS.right;
        }

        textBox.setSize( textBoxWidth, bounds.height );
        textBox.doLayout();
        textBox.setSize( textBox.getPreferredSize() );

        xPos = (bounds.width - textBox.getWidth()) / 2;
        // Centres text, gap and button row vertically as one block.
        yPos = (bounds.height - (textBox.getHeight() + V_SPACING + yesButton.getHeight())) / 2;

        textBox.setLocation( xPos, yPos );

        int buttonWidth  = preferredButtonWidth;
        int buttonHeight = yesButton.getHeight();

        // Buttons shrink when two plus the 20-pixel gap exceed the inner width: an inner width of
        // 190 gives (190 - 20) / 2 = 85 each.
        if (buttonWidth * 2 + H_SPACING > bounds.width - INSETS.left - INSETS.right)
        {
            buttonWidth = (bounds.width - INSETS.left - INSETS.right - H_SPACING) / 2;
        }

        xPos = (bounds.width - (buttonWidth * 2 + H_SPACING)) / 2;
        yPos += textBox.getHeight() + V_SPACING;

		yesButton.setBounds( xPos, yPos, buttonWidth, buttonHeight );

        xPos += buttonWidth + H_SPACING;
		noButton.setBounds( xPos, yPos, buttonWidth, buttonHeight );
	}

    /**
     * Lets the panel be reused for a new name pair without rebuilding it.
     */
    void setTextFields( String presName, String groupName )
    {
        this.presName  = presName;
        this.groupName = groupName;

        textBox.setText( "Presentation '" + presName + "' already exists for group '" + groupName + "'. Replace the presentation?" );
    }

	/**
	 * Logs at MEDIUM level; both overloads prefix the class name.
	 */
	public static void debugOut( String s )
	{
	    debugOut( s, Debug.MEDIUM );
	}


	public static void debugOut( String s, int level )
	{
		Debug.debugOut( "PresentationSaveConfirmationWindow: " + s, level );
	}

}
