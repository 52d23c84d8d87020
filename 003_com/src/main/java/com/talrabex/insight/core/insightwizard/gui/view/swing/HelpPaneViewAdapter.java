package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWNavigationEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventType;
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

/**
 *	Adapter class for HelpPane type panels.
 *	<p><i>HelpPane</i> panel contains the following attributes:
 *	<ul>
 *	<li>Build properties of HTMLPane
 *	<li>titlebgcolor - background color for title portion of panel
 *	<li>titlefgcolor - color for title portion text
 *	<li>fgcolor		- fore color for button
 *	<li>buttonborder	- border for button
 *	<li>type			- "rollover | regular" indicating button type
 *	<li>chelp			- resource ID for this documents help file, overridden by
 * page specific help
 *	</ul>
 *	This object responds to:
 *	<ul>
 *	<li>Click on the close button, which causes the help pane to be closed
 *	</ul>
 *	<p>Insight Reference: none
 *	@see HTMLPaneViewAdapter
 */
public class HelpPaneViewAdapter extends HTMLPaneViewAdapter
    implements ActionListener, NavigationListener
{
    private JPanel titleBar;
    private JButton rollover;
    private JLabel titleLabel;
    private int titleWidth;
    private int titleHeight;
    private int buttonHeight;
    private boolean isRollover;


    /**
     *	Constructor for a HelpPaneViewAdapter
     *	@param	uiNode		the initializing UINode
     *	@exception InsightWizardException
     */
    public HelpPaneViewAdapter(UINode uiNode)
	throws InsightWizardException
    {
	super(uiNode);
	// Registers for navigation at construction, so onNavigate can run before the title bar exists.
	getUINode().getUIManager().getWizard().
	    getNavigationMap().addNavigationListener(this);
    }

    /**
     *	Prepare the Panel for rendering by adding the scroll pane
     *	and the title bar to the object structure
     *	@exception InsightWizardException
     */
    public void addChildComponents()
	throws InsightWizardException
    {
	super.addChildComponents();
	getJPanel().add(createTitleBar(), BorderLayout.NORTH);
    }

    /**
     *	Creates the title bar and buttons used by this panel
     *	@return the created JPanel structure containing the help title and button
     */
    private JPanel createTitleBar()
    {
	titleBar = new JPanel((LayoutManager)null);
	titleBar.setBorder(InsightWizardUtils.getBorderStyle("etched"));
	titleBar.setBackground( InsightWizardUtils.decodeColor(getAttribute("titlebgcolor") ));
	// The type attribute is required; a null type throws NullPointerException.
	isRollover = new Boolean(getAttribute("type").equals("rollover")).booleanValue();
	rollover = (isRollover ? new RolloverButton("") : new JButton(""));
	rollover.setBorder(InsightWizardUtils.getBorderStyle(getAttribute("buttonborder")));
	rollover.setBackground( InsightWizardUtils.decodeColor(getAttribute("titlebgcolor") ));
	Color fg = InsightWizardUtils.decodeColor(getAttribute("fgcolor"));
	rollover.setForeground(fg);
	// The disabled text color is the foreground lightened by 128 per channel and capped at 255,
	// for example (100,200,50) becomes (228,255,178). fgcolor must decode to a non-null color.
	rollover.putClientProperty("Button.disabledText",
				   new Color(Math.min(fg.getRed()+128, 255),
					     Math.min(fg.getGreen()+128, 255),
					     Math.min(fg.getBlue()+128, 255)));
	rollover.setToolTipText("Close help");

	ImageIcon theImage = CoreUtilities.getIcon("com/talrabex/insight/core/icons/buttonx.gif");
	// The icon height plus 10 pixels of padding; it is used as both the width and the height of
	// the square close button.
	buttonHeight = theImage.getIconHeight() + 10;

	rollover.setIcon(theImage);
	rollover.addActionListener(this);
	titleBar.add(rollover);

	String resourcePrefix = UIManager.getResourceManager().getDictionaryEntry("RESKEY_PREFIX");
	titleLabel = new JLabel(getUINode().getUIManager().getDisplayResource(resourcePrefix+"HELP_UC"));
	titleLabel.setForeground(InsightWizardUtils.decodeColor(getAttribute("titlefgcolor")) );
	titleBar.add(titleLabel);
	FontDescriptor desc = new FontDescriptor(titleLabel.getFont());
	// Measures the width from bytes in the default charset; for multibyte text the byte count
	// differs from length(), so the width may be off.
	titleWidth = desc.getFontMetrics().bytesWidth(titleLabel.getText().getBytes(), 0, titleLabel.getText().length());
	titleHeight = desc.getFontMetrics().getAscent();
	titleBar.setVisible(true);
	// The height of 28 must match the fixed title height used in finalizeLayout.
	titleBar.setPreferredSize(new Dimension(200, 28));

	return titleBar;
    }

    /**
     *	Creates a new JScrollPane and sets component properties to that scrollpane.
     *	This HTMLPane object sets the text scrollable as desired
     *	@param	child	the Child object that the JScrollPane should contain
     *	@return		the JScrollPane with HTMLPane scrollbar behavior
     */
    protected JScrollPane createScrollPane(JComponent child)
    {
	scrollPane =
	    new JScrollPane(child, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	scrollPane.setName("scrollpane");
	scrollPane.setWheelScrollingEnabled(true);
	scrollPane.setFocusable(false);
	scrollPane.getViewport().getView().setName("viewport");
	return scrollPane;
    }

    /**
     *	Finalized layout method for help, overridden because scrollpane
     *	window has additional title bar to occupy space at top of panel
     */
    public void finalizeLayout()
    {
	Insets insets = getJPanel().getInsets();
	Rectangle bounds = getJPanel().getBounds();

	// layout title label and button
	titleBar.setBounds(0, 0, bounds.width, 28);
	// The close button sits 4 pixels from the right edge and is centered vertically in the
	// 28-pixel bar.
	rollover.setBounds(titleBar.getWidth()-(buttonHeight+4),
			   (titleBar.getHeight() - buttonHeight)/2,
			   buttonHeight,
			   buttonHeight);
	// Centers the label across the panel width minus its horizontal insets.
	titleLabel.setBounds
	    ((bounds.width - (titleWidth + insets.right + insets.left))/2,
	     (titleBar.getHeight() - titleHeight)/2,
	     titleWidth,
	     titleHeight);

	// The scroll pane fills the area below the title bar; panel insets are applied on the left,
	// right and top only.
	int paneY = titleBar.getBounds().height + insets.top;
	Rectangle paneBounds = new Rectangle(insets.left,
					paneY,
					bounds.width - (insets.left+insets.right),
					bounds.height - paneY);
	getJScrollPane().setBounds(insets.left,
				   paneY,
				   bounds.width - (insets.left+insets.right),
				   bounds.height - paneY);
    }

    /**
     *	When the wizard navigates to a new page, the pane is updated
     *	with the help text of the destination
     *	@param	event	the navigation event describing the destination
     */
    public void onNavigate(IWEventBase event)
    {
	IWNavigationEvent evt = (IWNavigationEvent)event;
	// Proxy add, remove and reset events are not page changes, so the current help text is kept.
	if (evt.getEventID().equals("event_proxy_add") ||
	    evt.getEventID().equals("event_proxy_remove") ||
	    evt.getEventID().equals("event_proxy_reset"))
	    return;
	ParserTreeElement target = evt.getDestination().getElement();
	// Falls back to "default", which getContent maps to the placeholder text.
	String defaultChelp = target.searchAttributeList("chelp", "default");
	setHTMLText(getContent(defaultChelp));
	// update F1 help to point to the appropriate help page
	String origF1HelpURL = target.searchAttributeList("f1help");
	getUINode().getUIManager().setF1HelpURL(origF1HelpURL);
    }

    /**
     *	Return this HelpPane's content, read from the associated html file.  If
     * no specific help source is given or it cannot be read, a default help
     * text is returned.
     *	@param		docSource	the location of the file containing help content
     *	@return		the stringified help document for this help pane
     */
    private String getContent(String docSource)
    {
	try
	{
	    String text = "";
	    // Both "default" and an empty resource fall through to the placeholder; the content flag
	    // is set only when real text was loaded.
	    if  (docSource.equals("default") ||
		 (text = CoreUtilities.getResourceAsString(getUINode().getUIManager().getWizard().generateHelpPath(docSource))).equals(""))
		throw new RuntimeException();
	    setIsContentSet(true);
	    return text;
	}
	catch (Throwable e)
	{ return "<center>Default help for this task step</center>"; }
	finally
	{ System.gc(); }
    }

    /**
     *	When user clicks on close button, fire the show help event
     *	@param	e		ActionEvent generated by clicking the button
     */
    public void actionPerformed(ActionEvent e)
    {
	try
	{ createEvent(IWEventType.ACTION_EVENT, "event_showhelp").fireEvent(); }
	catch (Throwable ex)
	{
	}
    }

    /**
     *	Notification of event firing; bypassed by this panel.
     *	<p>This method is called by the event interface when it is
     *	ready to fire. It reveals the event as objects in the event
     *	chain are consulted. This method returns true if the object
     *	wishes to participate in the given chain; false if the object
     *	wishes to opt out the chain.
     *	@param	event		the event to be fired
     *	@return	true
     */
    public boolean preEventNotification(IWEventBase event)
    { return true; }

    /**
     *	Notification of result firing; bypassed by this panel.
     *	<p>This method is called by the event interface immediately
     *	after the onNavigate(IWNavigationEvent) or
     *	onUpdate(IWUpdateEvent) is called on non-anchor objects.
     *	This method is called only on objects for which
     *	preEventNotification has returned true.
     *	@param	event		the event to be fired
     *	@param	didFireEvent	the results of object processing
     */
    public void postEventNotification(IWEventBase event, boolean didFireEvent)
    {}
}
