/*
 * A Swing panel with no layout manager that shows one of three contents at a time: a prompt text
 * area, a "description not available" label, or a scroll pane holding an HTML label with the
 * description and an optional link. showPleaseWait, showDescriptionNotFound and setDescription
 * each clear the panel, add their single component, then call doLayout and repaint. The overridden
 * doLayout positions all three components on every call, and sizes the scroller only while the
 * scroller field is non-null, which is true only after setDescription. actionPerformed opens the
 * stored long description URL when it receives LONG_DESC_COMMAND.
 */
package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightHelper;
import com.talrabex.insight.client.InsightHtmlLabel;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 *	This class displays a collection description.
 */

public class CollectionDescriptionPanel extends JPanel implements ActionListener
{

	//---------------------------------------------------------------------------
	//	Debug Support
	//---------------------------------------------------------------------------

	/** Writes a debugging message. Level defaulted to 2. */
	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}
	
	
	/** Writes a debugging message. */
	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("CollectionDescriptionPanel: " + msg, debugLevel);
	}

	//---------------------------------------------------------------------------
	//	class variables
	//---------------------------------------------------------------------------

	/** This command is used to launch an external URL */
	public static final String LONG_DESC_COMMAND = "long-description";

	//---------------------------------------------------------------------------
	//	GUI variables
	//---------------------------------------------------------------------------

	protected JScrollPane scroller;
	/**
	 * A JTextArea rather than a label so that doLayout can switch on word wrapping when the prompt
	 * is wider than the panel.
	 */
	protected JTextArea pleaseWaitLabel;
	protected JLabel descriptionNotFoundLabel;

	//---------------------------------------------------------------------------
	//	Instance variables
	//---------------------------------------------------------------------------

	protected String shortDescription = "";
	/**
	 * Read by actionPerformed; setDescription changes it only when given a non-null URL, so a call
	 * with null keeps the previous value.
	 */
	protected String longDescriptionURL = "";

	/**
	 * Used for both labels and, in setDescription, for the HTML text appearance; changing it later
	 * through setTextColor only recolours the two labels.
	 */
	protected Color textColor = CollectionConfiguration.TEXT_COLOR;

	//---------------------------------------------------------------------------
	//	Construction
	//---------------------------------------------------------------------------

	public CollectionDescriptionPanel()
	{
		// A null layout means no layout manager sizes or places children, so every content change
		// must call doLayout itself.
		super(null);

		setOpaque(false);
		setBorder(new EmptyBorder(0, 0, 0, 0));

		// With the resource bundle the texts come from keys, and the prompt copies the not-found
		// label's font so the two match; otherwise fixed English texts and configured fonts are
		// used.
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			descriptionNotFoundLabel = new LocaleAwareJLabel(new ResourceBundleString[] {
				new KeyString("T_DESCRIPTION_NOT_AVAILABLE") });
			((LocaleAwareJLabel)descriptionNotFoundLabel).setFont("D_BUTTON_FONT");
		    String labelKey = "T_SELECT_COLLECTION_PROMPT";
		    String labelText = InsightResourceBundleManager.getInstance().getInsightResourceBundle().get(labelKey);
		    pleaseWaitLabel = new JTextArea(labelText);
			pleaseWaitLabel.setFont(descriptionNotFoundLabel.getFont());
		}
		else
		{
			descriptionNotFoundLabel = new JLabel("Description not available.");
			descriptionNotFoundLabel.setFont(CollectionConfiguration.STORY_FONT);
		    pleaseWaitLabel = new JTextArea("Check collections to open and click 'select'");
			pleaseWaitLabel.setFont(CollectionConfiguration.BUTTON_FONT);
		}
		
		descriptionNotFoundLabel.setForeground(textColor);
		descriptionNotFoundLabel.setBorder(null);
		// Sizes are fixed here from the preferred size because doLayout only moves this label and
		// never resizes it.
		descriptionNotFoundLabel.setSize(descriptionNotFoundLabel.getPreferredSize());

		pleaseWaitLabel.setForeground(textColor);
		pleaseWaitLabel.setBorder(null);
		pleaseWaitLabel.setSize(pleaseWaitLabel.getPreferredSize());
		pleaseWaitLabel.setVisible(true);
		
		// The panel starts out showing the prompt.
		showPleaseWait();
	}

	//---------------------------------------------------------------------------
	//	Public methods
	//---------------------------------------------------------------------------

	public void showPleaseWait()
	{
		removeAll();
		// Clearing scroller stops doLayout from sizing a scroll pane that is no longer on the
		// panel.
		scroller = null;
		
		add(pleaseWaitLabel);
		
		doLayout();
		repaint();
	}

	public void showDescriptionNotFound()
	{
		removeAll();
		scroller = null;
		
		pleaseWaitLabel.setText("");
		add(descriptionNotFoundLabel);
		
		doLayout();
		repaint();
	}

	public void setShortDescription(String shortDescription)
	{
		// Passing null means no "more information" link is added and the stored URL is left
		// unchanged.
		setDescription(shortDescription, null);
	}

	public void setDescription(String shortDescription, String longDescriptionURL)
	{
		//--- Compose the description ---

		this.shortDescription = shortDescription == null ? "" : shortDescription;
		// A null description becomes "" so the concatenation below never produces the text "null".
		String labelText = new String(this.shortDescription);

		if (longDescriptionURL != null)
		{
			this.longDescriptionURL = longDescriptionURL;
			
			// The link text comes from T_MORE_INFORMATION, with "More information" as fallback;
			// for example "Vase" with URL "u" gives Vase<br><br><a href="u">More
			// information...</a>.
			labelText += "<br><br><a href=\"" + longDescriptionURL + "\">" + 
				InsightResourceBundleManager.getInstance().getResourceString(
					"T_MORE_INFORMATION", null, null, "More information") + "...</a>";
		}

		//--- Set up label with the description ---

		InsightHtmlLabel.setTextAppearance(CollectionConfiguration.STORY_FONT, textColor);

		JEditorPane label = new InsightHtmlLabel(labelText);

		//--- Set up scroller to contain the label ---

		removeAll();

		// With no horizontal scrollbar the HTML text must wrap to the panel width; a vertical bar
		// appears only when the text is taller.
		scroller = new JScrollPane(label, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
													JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scroller.getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);

		//--- Final setup and layout ---

		scroller.setOpaque(false);
		// The viewport paints its own background, so it must also be non-opaque for the panel
		// behind it to show through.
		scroller.getViewport().setOpaque(false);
		scroller.setBorder(new EmptyBorder(5, 5, 5, 5));

		add(scroller);

		//--- Show the result ---

		doLayout();
		repaint();
	}

	public void setLongDescriptionURL(String longDescriptionURL)
	{
		this.longDescriptionURL = longDescriptionURL;
	}

	public void setTextColor(Color color)
	{
		textColor = color;
		descriptionNotFoundLabel.setForeground(textColor);
		pleaseWaitLabel.setForeground(textColor);
	}

	//---------------------------------------------------------------------------
	//	Layout
	//---------------------------------------------------------------------------

	public void doLayout()
	{

		Insets insets = getInsets();

		int xPos = insets.left;
		int yPos = insets.top;
		
		// Space inside the border; the constructor's empty border makes the insets zero unless the
		// border is replaced.
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;

		// If the prompt fits, it is centred at its current size; otherwise it is stretched to 15
		// pixels less than the inner width, 36 high, and wrapped. For example, a 200x100 panel
		// with a 250-wide prompt gives bounds (7, 32, 185, 36).
		if (pleaseWaitLabel.getWidth() < width)
			pleaseWaitLabel.setLocation((getWidth() - pleaseWaitLabel.getWidth()) / 2,
			                          (getHeight() - pleaseWaitLabel.getHeight()) / 2);
		else
		{
			int pwWidth = width - 15;
			int pwHeight = 36;
			int pwX = (getWidth() - pwWidth) / 2;
			int pwY = (getHeight() - pwHeight) / 2;
			
			// Before the panel has been given a size, the width is zero and the computed width
			// would be -15, so no bounds are applied. Once resized, the prompt is narrower than
			// the panel and later calls take the centring branch.
			if (getWidth() != 0)
			{
				pleaseWaitLabel.setBounds(pwX, pwY, pwWidth, pwHeight);
				pleaseWaitLabel.setLineWrap(true);
				pleaseWaitLabel.setWrapStyleWord(true);
			}
		}

		// Centred at its own size; the offsets go negative when the label is wider or taller than
		// the panel.
		descriptionNotFoundLabel.setLocation((getWidth() - descriptionNotFoundLabel.getWidth()) / 2,
		                                     (getHeight() - descriptionNotFoundLabel.getHeight()) / 2);

		// The scroller fills the whole inner area, and revalidate makes its viewport lay the HTML
		// label out again for the new size.
		if (scroller != null)
		{
			scroller.setBounds(xPos, yPos, width, height);
			scroller.revalidate();
		}
	}
	
	//---------------------------------------------------------------------------
	//	ActionListener implementation
	//---------------------------------------------------------------------------

	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();

		// Commands other than LONG_DESC_COMMAND are ignored.
		if(command.equals(LONG_DESC_COMMAND))
		{
			debugOut("Launch browser with address " + longDescriptionURL);
			InsightHelper.launchBrowser(longDescriptionURL);
		}
	}
}
