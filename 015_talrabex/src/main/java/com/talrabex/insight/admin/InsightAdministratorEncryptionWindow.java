/*
 * Encrypts a typed value with CryptoHelper.CORE_CRYPTO_HELPER and shows the result, fully
 * selected, in a text area for copying. Layout is done by hand in an anonymous null-layout panel
 * whose doLayout centres a fixed 350x175 block. The Encrypt button routes to actionPerformed.
 * Closing the frame tells the administrator through closeEncryptionWindow, and show adds the frame
 * to the administrator's desktop.
 */
package com.talrabex.insight.admin;

import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.core.util.CryptoHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class InsightAdministratorEncryptionWindow extends JInternalFrame implements KeyListener, FocusListener, ActionListener
{
	
	
	/** Prompt shown next to field for cleartext to be encrypted */
	public static final String VALUE_PROMPT = "Input value:";
	
	/** Prompt shown next to field showing encrypted text */
	public static final String SECURE_PROMPT = "Encrypted value:";
	
	
	protected InsightAdministrator insightAdmin;

	protected javax.swing.JPanel dialogPanel;
	protected javax.swing.JLabel clearTextCaption;
	protected javax.swing.JTextField clearTextField;
	protected javax.swing.JLabel secureTextLabel;
	protected javax.swing.JTextArea secureTextDisplay;
	protected javax.swing.JButton calculateButton;
	
	public InsightAdministratorEncryptionWindow(InsightAdministrator insightAdmin)
	{
		// The flags give a closable frame that cannot be resized, maximized or iconified.
		super("Insight Administrator Password Encryptor",false,true,false,false);
		this.insightAdmin = insightAdmin;
		
		addInternalFrameListener(new InternalFrameAdapter()
		{
			public void internalFrameClosing(InternalFrameEvent evt)
			{
				// Inside the anonymous adapter, the outer instance is qualified to reach its
				// administrator field.
				InsightAdministratorEncryptionWindow.this.insightAdmin.closeEncryptionWindow();
			}
		});

		ImageIcon frameIcon = IconMaker.createImage("images/insight-icon.gif");
		// If no icon is loaded, the frame keeps its default icon.
		if(frameIcon != null)
			setFrameIcon(frameIcon);

		getContentPane().setLayout(new BorderLayout());

		addKeyListener(this);

		clearTextCaption = new JLabel (VALUE_PROMPT);
		clearTextCaption.setSize(clearTextCaption.getPreferredSize());
		clearTextField = new JTextField("");
		clearTextField.setPreferredSize(new Dimension(120,28));
		clearTextField.setFocusable(true);
		secureTextLabel = new JLabel(SECURE_PROMPT);
		secureTextLabel.setSize(secureTextLabel.getPreferredSize());
		secureTextDisplay = new JTextArea();
		// The result area is editable and drag-enabled so the encrypted text can be selected,
		// dragged or copied out.
		secureTextDisplay.setEditable(true);
		secureTextDisplay.setEnabled(true);
		secureTextDisplay.setPreferredSize(new Dimension(100,75));
		secureTextDisplay.setSize(secureTextDisplay.getPreferredSize());
		secureTextDisplay.setWrapStyleWord(true);
		secureTextDisplay.setDragEnabled(true);

		calculateButton = new JButton("Encrypt");
		// With a null layout, doLayout must place every child. The preferred size is fixed at
		// 350x175 whatever the insets, so pack sizes the frame around that block.
		dialogPanel = new JPanel(null) {
			public Dimension getPreferredSize () {
				Insets insets = getInsets();
				return new Dimension(350,175);
			}
			public void doLayout() {
				Insets          insets = getInsets();
				int             width = getWidth();
				int             height = getHeight();
				Dimension       d = getPreferredSize();
				// With insets top 20 and left 10, and a panel of 400x200, x = 10 + (400-350)/2 =
				// 35 and y = 20 + (200-175)/2 = 32. The caption sits at (35,32), with the field
				// 130 pixels to its right.
				int             x = insets.left + (width - d.width) / 2;
				int             y = insets.top + (height - d.height) / 2;

				clearTextCaption.setBounds   (x, y, 120, 24);
				clearTextField.setBounds     (x + 130, y, 200, 24);
				// The second row starts 24 + 4 = 28 pixels lower, at y = 60 in the example.
				y += clearTextCaption.getHeight() + 4;
				secureTextLabel.setBounds             (x, y, 120, 24);
				// The text area stretches to the right inset. In the example, 400 - (165 + 10)
				// gives a width of 225.
				secureTextDisplay.setBounds    (x + 130, y,
                                                        width - (x + 130 + insets.right),
							secureTextDisplay.getPreferredSize().height);
				// The 96-wide button starts 48 pixels left of centre, so it is horizontally
				// centred, and it sits flush with the bottom inset.
				calculateButton.setBounds    (width / 2 - 48, height - insets.bottom - 24, 96, 24);
				// The window itself is the button's action listener, so Encrypt clicks reach
				// actionPerformed.
				calculateButton.addActionListener (InsightAdministratorEncryptionWindow.this);


			}
		};
		dialogPanel.setBorder(new EmptyBorder (50, 50, 50, 50));
		dialogPanel.add (clearTextCaption);
		dialogPanel.add (clearTextField);
		dialogPanel.add (secureTextLabel);
		dialogPanel.add (secureTextDisplay);
		dialogPanel.add (calculateButton);

		ColorUIResource controlDarkShadow = MetalLookAndFeel.getControlDarkShadow();

		if (UIManager.getLookAndFeel() instanceof MetalLookAndFeel) {
			MetalLookAndFeel theme = (MetalLookAndFeel)UIManager.getLookAndFeel();
			controlDarkShadow = MetalLookAndFeel.getControlDarkShadow();
		}

		// This border replaces the one set earlier, so doLayout sees insets of top 20, left 10,
		// bottom 10 and right 10.
		dialogPanel.setBorder (BorderFactory.createEmptyBorder (20, 10, 10, 10));
		
		getContentPane().add(dialogPanel, BorderLayout.CENTER);

		// pack sizes the frame from the panel's fixed preferred size plus the frame decorations.
		pack();
	}
	

	public void focusGained(FocusEvent evt)
	{
		Object source  = evt.getSource();

		if(source instanceof Component)
		{
			Component comp = (Component )source ;
			Rectangle bounds = comp.getBounds();
		}
	}


	public void focusLost(FocusEvent evt)
	{
	}


    protected void addFocusListeners(Container container)
    {
		for(int i = 0; i < container.getComponentCount(); i++)
		{
    		Component component = container.getComponent(i);
    		// Swing children are Containers and get the listener through recursion; only plain AWT
    		// leaves take the else branch.
    		if(component instanceof Container)
    		{
    			addFocusListeners((Container )component);
    		}
    		else if( component != null )
    		{
    			component.addFocusListener(this);
    		}
		}

		if( container != null)
		{
			container.addFocusListener(this);
		}
	}


	public void show()
	{
		// The frame is added to the administrator's desktop first, since an internal frame needs a
		// desktop pane to be shown.
		InsightAdministrator.getInsightAdministrator().getDesktop().add(this) ;
		super.show() ;
	}


	public void setSelected(boolean val)
	{
		try
		{
			// A vetoed selection exception is swallowed and focus is still requested.
			super.setSelected(val) ;
		}
		catch (Exception e)
		{
		}
		requestFocus() ;
	}

	/**
	 * This no-argument overload lets callers that have no window event close the frame.
	 */
	public void closeDialog()
	{
		closeDialog(null);
	}

	protected void closeDialog(WindowEvent evt)
	{
		setVisible(false);
		dispose();
	}

	public void keyPressed(KeyEvent evt)
  	{
  	}

	public void keyReleased(KeyEvent evt)
  	{
  	}

	public void keyTyped(KeyEvent evt)
  	{
  	}

	public void actionPerformed(ActionEvent event) 
	{
		String clearText = clearTextField.getText();
		// Blank or whitespace-only input yields an empty string without calling encrypt. Otherwise
		// the untrimmed text is encrypted, so " abc " keeps its spaces.
		String encrypted = clearText == null || clearText.trim().equals("") ? "" : CryptoHelper.CORE_CRYPTO_HELPER.encrypt(clearTextField.getText());
		secureTextDisplay.setText(encrypted);
		// Selecting the whole result lets the user copy it at once; an empty result gives an empty
		// selection from 0 to 0.
		secureTextDisplay.setSelectionStart(0);
		secureTextDisplay.setSelectionEnd(encrypted.length());
	}
}
