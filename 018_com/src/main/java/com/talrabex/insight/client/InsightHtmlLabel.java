/*
 * Shows HTML text as a read-only, borderless, transparent editor pane, so it can stand in for a
 * label that has clickable links. Static setTextAppearance stores the shared font and color,
 * getStyledText turns line breaks into HTML and colors anchors, and clicking a link opens it
 * through InsightHelper.launchBrowser.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JEditorPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class InsightHtmlLabel extends JEditorPane implements HyperlinkListener
{
    /**
     * Shared by every label; stays null until setTextAppearance is called.
     */
    public static Font LABEL_FONT = null;
    public static Color LABEL_COLOR = null;
    
    public static void debugOut(String message)
    {
    	debugOut(message, Debug.MEDIUM);
    }
    
    public static void debugOut(String message, int importance)
    {
    	Debug.debugOut("InsightHtmlLabel: " + message, importance);
    }

    // Standard Text Appearance.
    public static void setTextAppearance(Font font, Color color)
    {
		// The font must not be null: both fields are set before font.getFamily() would throw.
		LABEL_FONT = font;
		LABEL_COLOR = color;		
		
		//Set HTML Stylesheet
		String fontFamily = font.getFamily();
		int fontSize = font.getSize();
				
		String fontWeight = "plain";
		if(font.isBold()) fontWeight = "bold";
		
		// Example: a bold 12-point Arial font gives "body {FONT-WEIGHT: bold; FONT-SIZE: 12pt;
		// COLOR: #...; FONT-FAMILY: Arial}".
		String 
		ruleName = "body",
		rule = ruleName + 
		" {FONT-WEIGHT: " + fontWeight + ";" +
		" FONT-SIZE: " + fontSize + "pt;" +
		" COLOR: " + InsightUtilities.colorToHex(color) + ";" +
		" FONT-FAMILY: " + fontFamily + "}";
		
		StyleSheet styleSheet = new StyleSheet();
		styleSheet.addRule(rule);
		
		HTMLEditorKit kit = new HTMLEditorKit();
		kit.setStyleSheet(styleSheet);
    }

    public static String getStyledText(String text)
    {
    	return getStyledText(text, CollectionConfiguration.DATA_LINK_COLOR);
    }
    
    /**
     * Every "\n" becomes "<br>", and every "<a " gets an inline color style for the given link
     * color.
     */
    public static String getStyledText(String text, Color linkColor)
    {
		text = InsightUtilities.replaceSubstrings(text, "\n", "<br>", true);

		return InsightUtilities.replaceSubstrings(
			text, "<a ", 
			"<a style=\"color:" + InsightUtilities.colorToHex(linkColor) + ";\"", 
			true
		);
    }

    public InsightHtmlLabel(String message)
    {
    	//Send back the HTML coded text
    	super("text/html", getStyledText(message));

        // No border, not editable and not opaque, so the pane blends into its parent like a label.
        setBorder(new EmptyBorder(0,0,0,0));
        setEditable(false);
        setOpaque(false);

        //Listen for hyperlinks
        addHyperlinkListener(this);

        // Use our preferred size:
        setSize(getPreferredSize());
        doLayout();
    }

    //Called when there are hyperlink events
    public void hyperlinkUpdate(HyperlinkEvent he)
    {
        // Only clicks are handled; hover enter and exit events are ignored.
        if (he.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
        {
            //Launch a browser
			debugOut("Link "+he.getDescription()+" clicked, launching browser with address: " + he.getDescription());
			// Passes the raw href text, since getURL() can be null for links that are not valid
			// URLs.
			InsightHelper.launchBrowser(he.getDescription());
		}
    }
}
