/*
 * Adds a help title bar above the HTML pane and changes the pane's text each time the wizard
 * navigates. The constructor registers the adapter on the wizard's navigation map, and onNavigate
 * loads the page named by the destination element's "chelp" attribute, showing a fixed default
 * line when there is no such page. The title bar uses a null layout, so its close button and title
 * label are positioned only in finalizeLayout, which must run after addChildComponents has built
 * them. Clicking the close button fires an "event_showhelp" event.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWNavigationEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.event.iface.NavigationListener;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.swing.RolloverButton;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.FontDescriptor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class HelpPaneViewAdapter
	extends HTMLPaneViewAdapter
	implements ActionListener, NavigationListener
{
	private JPanel titleBar;
	private JButton rollover;
	private JLabel titleLabel;

	private int titleWidth, titleHeight, buttonHeight;

	private boolean isRollover;
	
	public HelpPaneViewAdapter(UINode uiNode)
		throws InsightWizardException
	{
		super(uiNode);

		// From here on, every navigation on the map reaches onNavigate.
		getUINode().getUIManager().getWizard().getNavigationMap().addNavigationListener(this);
	} //end constructor

	public void addChildComponents()
		throws InsightWizardException
	{
    	super.addChildComponents();
		getJPanel().add(createTitleBar(), BorderLayout.NORTH);
	} //end method addChildComponents	

	private JPanel createTitleBar()
	{
		// The null layout means the bar's children have no bounds until finalizeLayout sets them.
		titleBar = new JPanel((LayoutManager)null);
		titleBar.setBorder(InsightWizardUtils.getBorderStyle("etched"));
		titleBar.setBackground(InsightWizardUtils.decodeColor(getAttribute("titlebgcolor")));

		// A "type" of "rollover" picks a RolloverButton; any other value gives a plain JButton.
		isRollover = new Boolean(getAttribute("type").equals("rollover"));
		rollover = isRollover ? new RolloverButton("") : new JButton("");
		rollover.setBorder(InsightWizardUtils.getBorderStyle(getAttribute("buttonborder")));
		rollover.setBackground(InsightWizardUtils.decodeColor(getAttribute("titlebgcolor")));

		Color fg = InsightWizardUtils.decodeColor(getAttribute("fgcolor"));
		rollover.setForeground(fg);
		// Disabled text is the foreground lightened by 128 per channel and capped at 255, so a
		// foreground of (0, 0, 200) becomes (128, 128, 255).
		rollover.putClientProperty("Button.disabledText", new Color(
			Math.min(fg.getRed()+128,255),
			Math.min(fg.getGreen()+128,255),
			Math.min(fg.getBlue()+128,255) )); 	

		rollover.setToolTipText("Close help");
		
		ImageIcon theImage = CoreUtilities.getIcon("com/talrabex/insight/core/icons/buttonx.gif");
		// The button is a square this many pixels wide, that is, the icon height plus 10, as laid
		// out in finalizeLayout.
		buttonHeight = theImage.getIconHeight()+10;
		rollover.setIcon(theImage);

		rollover.addActionListener(this);
		titleBar.add(rollover);
		
		//Add this to the title bar						
		String resourcePrefix = UIManager.getResourceManager().getDictionaryEntry("RESKEY_PREFIX");
		titleLabel = new JLabel(getUINode().getUIManager().getDisplayResource(resourcePrefix + "HELP_UC"));
		titleLabel.setForeground(InsightWizardUtils.decodeColor(getAttribute("titlefgcolor")));
		titleBar.add(titleLabel);

		//Compute size of the title label
		FontDescriptor desc = new FontDescriptor(titleLabel.getFont());
		// The width and ascent are stored so finalizeLayout can center the label inside the
		// 28-pixel bar.
		titleWidth =
			desc.getFontMetrics().bytesWidth(titleLabel.getText().getBytes(), 0, titleLabel.getText().length());
		titleHeight = desc.getFontMetrics().getAscent();

		titleBar.setVisible(true);
		titleBar.setPreferredSize(new Dimension(200, 28));
		
		return titleBar;
	} //end method createTitleBar

	protected JScrollPane createScrollPane(JComponent child)
	{
		scrollPane =
			new JScrollPane(child,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		scrollPane.setName("scrollpane");
		scrollPane.setWheelScrollingEnabled(true);
		scrollPane.setFocusable(false);

		//name the child of the scrollpane (the viewport view) so we can give it focus by name
		scrollPane.getViewport().getView().setName("viewport");

		return scrollPane;
	} //end method createScrollPane

	public void finalizeLayout()
	{
		Insets insets = getJPanel().getInsets();
		Rectangle bounds = getJPanel().getBounds();

		// The title bar's bounds are set first, because the button, the label and the scroll pane
		// all take their positions from it.
		titleBar.setBounds(0, 0, bounds.width, 28);
		// For example, with a bar 300 wide and a button height of 26, the button sits at x = 300 -
		// 30 = 270 and y = (28 - 26) / 2 = 1.
		rollover.setBounds(titleBar.getWidth() - (buttonHeight+4), (titleBar.getHeight()-buttonHeight)/2,
			buttonHeight, buttonHeight);
		titleLabel.setBounds((bounds.width-(titleWidth+insets.right + insets.left)) / 2, (titleBar.getHeight()-titleHeight)/2,
			titleWidth, titleHeight);

		// For example, with insets of 2 on each side and a panel of 300 by 400, paneY is 28 + 2 =
		// 30 and the scroll pane gets bounds (2, 30, 296, 370).
		int paneY = titleBar.getBounds().height + insets.top;
		Rectangle panelRect =
			new Rectangle(insets.left,
				paneY,
				bounds.width - (insets.left + insets.right),
				bounds.height - paneY);
			
		getJScrollPane().setBounds(insets.left,
			paneY,
			bounds.width - (insets.left + insets.right),
			bounds.height - paneY);
	} //end method finalizeLayout

	public void onNavigate(IWEventBase event)
	{
		final IWNavigationEvent evt = (IWNavigationEvent)event;

		// These three event IDs are skipped, so the current help text stays as it is.
		if (evt.getEventID().equals("event_proxy_add")
				|| evt.getEventID().equals("event_proxy_remove")
				|| evt.getEventID().equals("event_proxy_reset"))
			return;

    final ParserTreeElement target = evt.getDestination().getElement();
	// An element with no "chelp" attribute yields "default", which gives the fallback text.
	setHTMLText(getContent(target.searchAttributeList("chelp", "default")));
	getUINode().getUIManager().setF1HelpURL(target.searchAttributeList("f1help"));
	} //end onNavigate

	/**
	 * Returns the help resource for the given source; "default", an empty resource or any failure
	 * gives the fallback line instead. The content is marked as set only when real text was
	 * loaded.
	 */
	private String getContent(String docSource)
	{
		try {
			String text = "";
			if (docSource.equals("default")
					|| (text =
						CoreUtilities.getResourceAsString(getUINode().getUIManager().getWizard().generateHelpPath(docSource))
						).equals(""))
			{
				throw new RuntimeException();
			} //end if
			
			setIsContentSet(true);
			return text;
		} catch (Throwable e) {
			return "<center>Default help for this task step</center>";
		} finally {
			System.gc(); //explicitly call the GC after loading up this help
		} //end try
	} //end method getContent

    public void actionPerformed(ActionEvent e)
    {
		try {
			// Any exception from creating or firing the event is ignored, so the click simply has
			// no effect.
			createEvent(1, "event_showhelp").fireEvent();
		} catch (Throwable ex) {
		} //end try/catch
    } //end method actionPerformed

	public boolean preEventNotification(IWEventBase event)
	{
		// Returns true for every event, without looking at it.
		return true;
	} //end preEventNotification

	public void postEventNotification(IWEventBase event, boolean delivered)
	{
	} //end postEventNotification
} //end class HelpPaneViewAdapter
