/*
 * Shows read-only HTML inside a scroll pane that fills the adapter's panel. Every pane's editor
 * kit starts from one style sheet, built once per class from the default rules plus
 * panels/default.css. Clicking a link fires an "event_hyperlink" wizard event that carries the
 * Swing hyperlink event. createUIComponent must create the editor pane before the inherited setup
 * runs, because setPaneProperties and the tooltip copy both read it.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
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

public class HTMLPaneViewAdapter
	extends PaneViewAdapter
	implements HTMLPane, HyperlinkListener
{
	private static final StyleSheet	defaultStyle;

	static {
		// Clearing the kit's sheet makes getStyleSheet build a fresh default sheet, so the extra
		// rules go into a separate sheet; the previous shared sheet is then put back for other
		// kits.
		HTMLEditorKit tmpKit = new HTMLEditorKit();
		StyleSheet oldStyle = tmpKit.getStyleSheet();
  		tmpKit.setStyleSheet(null);
		defaultStyle = loadStyleSheet(tmpKit.getStyleSheet());
 		tmpKit.setStyleSheet(oldStyle);
 	}

	/**
	 * Adds the rules from panels/default.css to the given sheet and returns that same sheet. Any
	 * failure is logged and the sheet is returned with whatever rules it already holds.
	 */
	private static StyleSheet loadStyleSheet(StyleSheet styleSheet)
	{
		InputStreamReader ssStream = null;
		try {
			ssStream = new InputStreamReader(
				new BufferedInputStream(
					CoreUtilities.getResourceAsStream("panels/default.css")));

			styleSheet.loadRules(ssStream, null);
		} catch (Throwable e) {
			CoreUtilities.logException("html", e);
		} finally {
			if (ssStream != null) {
				try {
					ssStream.close();
					ssStream = null;
				} catch (Throwable e) {
					CoreUtilities.logException("html", e);
				}
			}
		}

		return styleSheet;
	}

	JEditorPane editorPane;

	public HTMLPaneViewAdapter(UINode uiNode)
	{
		super(uiNode);	
	}

	public void createUIComponent()
		throws InsightWizardException
	{
		// The editor pane is built and wrapped first, because the inherited setup and the tooltip
		// copy below both use it.
		createScrollPane(createHTMLContentPane());
		super.createUIComponent();
		editorPane.setToolTipText(getJPanel().getToolTipText());
	} //end method createUIComponent

	public void addChildComponents()
		throws InsightWizardException
	{
		getJPanel().setLayout(new BorderLayout());
		getJPanel().add(getJScrollPane(), BorderLayout.CENTER);
	} //end method addChildComponents

	protected void setPaneProperties(JComponent comp)
	{
		super.setPaneProperties(comp);			

		getJEditorPane().setName("editorPane");
		getJEditorPane().setBackground(getJScrollPane().getViewport().getView().getBackground());
		getJEditorPane().setForeground(Color.BLACK);
		getJScrollPane().setBackground(editorPane.getBackground());

		getJEditorPane().setFocusable(true);
		getJEditorPane().setEditable(false); //should always allow selection of text at least

		getJEditorPane().setEnabled(true);
	} //end method setPaneProperties

	public JEditorPane getJEditorPane()
	{
		return editorPane;
	} //end method getJEditorPane

	public JComponent getLayoutComponent()
	{
		return scrollPane;
	} //end method getLayoutComponent
	
	public JComponent getPrintComponent()
	{
		return getJEditorPane();
	} //end method getPrintComponent
	
	protected JEditorPane createHTMLContentPane()
		throws InsightWizardException
	{
		editorPane = new JEditorPane();
		editorPane.setName("editorPane");
		editorPane.addHyperlinkListener(this);

		// This kit keeps its own style sheet reference, starting at the class-wide sheet, so
		// setStyleSheet on one pane's kit does not change other kits.
		HTMLEditorKit kit = new HTMLEditorKit() {
			private StyleSheet styleSheet = defaultStyle;

			public void setStyleSheet(StyleSheet s) {
				styleSheet = s;
			}

			public StyleSheet getStyleSheet() {
				return styleSheet;
			}
		};

		// Show a hand cursor over links
		kit.setLinkCursor(
			Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		if (new Boolean(getAttribute("form")).booleanValue()) {
		}

		editorPane.setEditorKit(kit);

		editorPane.setText("");
		editorPane.setEditable(false);
		
		String marginString = getAttribute("margin");
		// Without a "margin" attribute, the text is inset 4 pixels on every side.
		Insets margin = (marginString == null)
				? new Insets(4, 4, 4, 4)
				: InsightWizardUtils.parseInsets(marginString);

		editorPane.setMargin(margin);
		return editorPane;
	} //end method createHTMLContentPane

	public String getHTMLText()
	{
		return getJEditorPane().getText();
	} //end method getHTMLText

	public void setHTMLText(String html)
	{
		getJEditorPane().setText(html);
		
		// Moving the caret and the viewport to 0,0 makes new content show from the top instead of
		// keeping the old scroll position.
		getJEditorPane().setCaretPosition(0);
		getJScrollPane().getViewport().setViewPosition(new Point(0,0));
	} //end method setHTMLText

	public void hyperlinkUpdate(HyperlinkEvent e)
	{
		// Only link clicks are handled; entering or leaving a link is ignored.
		if(e.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
			return;

		try {
    		IWEventBase event =
    			uiNode.getBaseControllerAdapter().createEvent(17, "event_hyperlink");

			event.setEventObject(e);
			event.fireEvent();
		} catch (InsightWizardException exc) {
			logException(exc);
		}
	} //end method hyperlinkUpdate
} //end class HTMLPaneViewAdapter
