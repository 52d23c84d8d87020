package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventType;
import com.talrabex.insight.core.insightwizard.gui.iface.HTMLPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;
import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;
import java.io.BufferedInputStream;
import java.io.InputStreamReader;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 *	Adapter class for HTMLPane type panels. These panels
 *	allow HTML text to be displayed and interacted with.
 *	<p>Insight Reference: none
 */
public class HTMLPaneViewAdapter extends PaneViewAdapter
    implements HTMLPane, HyperlinkListener
{
    /**
     * Shared by every HTML pane, so rules loaded here apply to all instances.
     */
    private static final StyleSheet defaultStyle;

    static
    {
	// With the kit's sheet cleared, getStyleSheet builds a fresh default sheet for default.css to
	// extend; the original sheet is restored so the shared kit default is left unchanged.
	HTMLEditorKit tmpKit = new	HTMLEditorKit();
	StyleSheet oldStyle = tmpKit.getStyleSheet();
	tmpKit.setStyleSheet(null);
	defaultStyle = loadStyleSheet(tmpKit.getStyleSheet());
	tmpKit.setStyleSheet(oldStyle);
    }

    private static StyleSheet loadStyleSheet(StyleSheet styleSheet)
    {
	InputStreamReader ssStream = null;
	// Any failure, including a missing resource, is logged and the unmodified sheet is returned,
	// so class loading never fails here.
	try
	{
	    ssStream =	new InputStreamReader(new BufferedInputStream(CoreUtilities.getResourceAsStream("panels/default.css") ));
	    styleSheet.loadRules(ssStream, null);
	}
	catch (Throwable e)
	{
	    CoreUtilities.logException("html", e);
	}
	finally
	{
	    try
	    {
		if (ssStream != null)
	        {
		    ssStream.close();
		    ssStream = null;
		}
	    }
	    catch (Throwable e2)
	    {
		CoreUtilities.logException("html", e2);
	    }
	}
	return styleSheet;
    }

    JEditorPane editorPane;

    /**
     *	Constructor for an HTMLPaneViewAdapter
     *	@param	uiNode		the initializing UINode
     */
    public HTMLPaneViewAdapter(UINode uiNode)
    { super(uiNode); }

    /**
     *	When HTMLPane is created, create the renderable JComponent
     *	@exception InsightWizardException
     */
    public void createUIComponent()
	throws InsightWizardException
    {
	// The editor pane must exist before super.createUIComponent, because the property setup reads
	// getJEditorPane and scrollPane.
	createScrollPane(createHTMLContentPane());
	super.createUIComponent();
	// Copies the panel tooltip because the editor pane covers the panel and would otherwise hide
	// it.
	editorPane.setToolTipText(getJPanel().getToolTipText());
    }

    /**
     *	Prepare the Panel for rendering by adding the JScrollPane
     *	to the object structure
     *	@exception InsightWizardException
     */
    public void addChildComponents()
	throws InsightWizardException
    {
	getJPanel().setLayout(new BorderLayout());
	getJPanel().add(getJScrollPane(), BorderLayout.CENTER);
    }

    /**
     *	Sets the display properties of the editor pane and its scroll pane
     *	@param	comp		the component to which properties should be set
     */
    protected void setPaneProperties(JComponent comp)
    {
	super.setPaneProperties(comp);
	getJEditorPane().setName("editorPane");
	// Takes its background from the scroll pane's view, which is this editor pane, so the value is
	// inherited from its own default.
	getJEditorPane().setBackground(getJScrollPane().getViewport().getView().getBackground());
	getJEditorPane().setForeground(Color.BLACK);
	getJScrollPane().setBackground(editorPane.getBackground());
	getJEditorPane().setFocusable(true);
	getJEditorPane().setEditable(false);
	getJEditorPane().setEnabled(true);
    }

    /**
     *	Returns the JEditorPane instance used by the HTMLPane
     *	@return the JEditorPane instance used by the HTMLPane
     */
    public JEditorPane getJEditorPane() { return editorPane; }

    /**
     *	Returns this panel's layout component. This method returns the JScrollPane object
     *   that the layout manager will manage.
     *	@return	the swing component who's bounds should be managed.
     */
    public JComponent getLayoutComponent()
    { return scrollPane; }

    /**
     *	Returns this panel's print component. This method exposes a
     *	JComponent that is to be printed; this is needed because the same
     *	panel may attempt to print differently than how it displays onscreen
     *	@return	the swing component that print()'s output will be interpreted from
     */
    public JComponent getPrintComponent()
    { return getJEditorPane(); }

    /**
     *	Creates and returns the JEditorPane that represents the
     *	actual text displayed in this panel.
     *	@return the JEditorPane object that will ultimately be displayed
     *	@exception InsightWizardException
     */

    protected JEditorPane createHTMLContentPane()
	throws InsightWizardException
    {
	editorPane = new JEditorPane();
	editorPane.setName("editorPane");
	editorPane.addHyperlinkListener(this);
	// Overrides the style-sheet accessors so that each pane holds the shared defaultStyle, and a
	// setStyleSheet call affects only this kit.
	HTMLEditorKit kit = new HTMLEditorKit()
	{
	    private StyleSheet styleSheet = defaultStyle;

	    public void setStyleSheet(StyleSheet s)
	    {
		styleSheet = s;
	    }

	    public StyleSheet getStyleSheet()
	    {
		return styleSheet;
	    }
	};
	kit.setLinkCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

	// The form attribute is read but currently has no effect.
	if (new Boolean(getAttribute("form")).booleanValue() == true)
	{
	}

	editorPane.setEditorKit(kit);
	editorPane.setText("");
	editorPane.setEditable(false);
	String marginString = getAttribute("margin");
	// Defaults to a 4-pixel margin on every side when no margin attribute is given.
	Insets margin = marginString == null ?  new Insets(4, 4, 4, 4) : InsightWizardUtils.parseInsets(marginString);
	editorPane.setMargin(margin);
	return editorPane;
    }

    /**
     *	Returns the HTML text contained in the HTMLPane
     *	@return the HTML text currently contained in the HTMLPane.
     */
    public String getHTMLText()
    {
	return getJEditorPane().getText();
    }

    /**
     *	Set the HTML text to be displayed in the HTMLPane
     *	@param html	the String representing the HTML text to set.
     */
    public void setHTMLText(String html)
    {
	getJEditorPane().setText(html);
	// always begin panes at top, rather than wherever last caret was set
	getJEditorPane().setCaretPosition(0);
	// Resets the viewport as well as the caret, because a caret at 0 alone may not scroll a
	// viewport already laid out.
	getJScrollPane().getViewport().setViewPosition(new Point(0, 0));
    }

    /**
     *	Fires a hyperlink event when a link in the pane is activated.
     */
    public void hyperlinkUpdate(HyperlinkEvent e)
    {
	// Only clicks are handled; ENTERED and EXITED hover events are ignored.
	if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
	    return;
	try
	{
	    // 17 is the misc event type
	    IWEventBase event = uiNode.getBaseControllerAdapter().createEvent(IWEventType.HTML_LINK, "event_hyperlink");
	    event.setEventObject(e);
	    event.fireEvent();
	}
	catch (InsightWizardException ex)
	{ logException(ex); }
    }
}
