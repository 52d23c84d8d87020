/*
 * A transparent, non-editable HTML pane used as a label. Its text passes through getStyledText,
 * which turns newlines into br tags and adds a color style to every link. Clicking a link opens a
 * browser through InsightHelper.launchBrowser. setTextAppearance installs a shared body font and
 * color rule for HTML documents. It should run before labels are built, because documents created
 * earlier keep the sheet they started with.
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
    public static void debugOut(String msg){ debugOut(msg,2); }
    public static void debugOut(String msg,int level){ Debug.debugOut("InsightHtmlLabel: " + msg,level); }

    public static Font LABEL_FONT = null;
    public static Color LABEL_COLOR = null;

    public static void setTextAppearance(Font font, Color color) {
        LABEL_FONT = font;
        LABEL_COLOR = color;

        // The rule covers only family, point size, bold or plain, and color; italic is not carried
        // over. For a bold 12-point Dialog font it yields "body {FONT-WEIGHT: bold; FONT-SIZE:
        // 12pt; COLOR: <hex>; FONT-FAMILY: Dialog}". A null font throws at getFamily after the two
        // fields have already been set.
        String sElementType = "body";
        String sFamily = font.getFamily();
        String sWeight = "plain";
        int iSize = font.getSize();
        if(font.isBold()) { sWeight = "bold"; }
        String sColor = InsightUtilities.colorToHex(color);
        String sStyle = sElementType + " {" +
                        "FONT-WEIGHT: " + sWeight + ";" +
                        " " + "FONT-SIZE: " + iSize+"pt;" +
                        " " + "COLOR: " + sColor + ";" +
                        " " + "FONT-FAMILY: " + sFamily +"}";

        StyleSheet oStylesheet = new StyleSheet();
        oStylesheet.addRule(sStyle);

        // The kit itself is discarded. setStyleSheet matters because HTMLEditorKit shares its
        // style sheet across instances, so HTML documents created afterwards start from this rule.
        HTMLEditorKit oHTMLEditorKit = new HTMLEditorKit();
        oHTMLEditorKit.setStyleSheet(oStylesheet);
    }

    /**
    Converts newlines to &lt;br&gt; tags and colors links with the
    collection's data link color.

    @param text Text to convert.
    @return Converted text.
    */
    public static String getStyledText(String text) {
        return getStyledText(text, CollectionConfiguration.DATA_LINK_COLOR);
    }

    /**
    Converts newlines to &lt;br&gt; tags and colors links with the given color.

    @param text Text to convert.
    @param color color to render links with.
    @return Converted text.
    */
    public static String getStyledText(String text, Color color) {
        // Newlines are replaced first. Then every "<a " opening tag gets a style attribute with
        // the hex color, so all links in the text take that color whatever the shared style sheet
        // says.
        text = InsightUtilities.replaceSubstrings(text, "\n", "<br>", true);

        String color2hex = InsightUtilities.colorToHex(color);
        return InsightUtilities.replaceSubstrings(text, "<a ", "<a style=\"color:" + color2hex + ";\"", true);
    }


    public InsightHtmlLabel(String text) {
        super("text/html", getStyledText(text));
        setBorder(new EmptyBorder(0, 0, 0, 0));
        setEditable(false);
        setOpaque(false);
        addHyperlinkListener(this);

        // Sizing to the preferred size and laying out here gives the pane a usable size right
        // after construction, before any parent layout runs.
        setSize(getPreferredSize());
        doLayout();
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only ACTIVATED, a click, acts; hover enter and exit events are ignored. The description
        // is the href text as written, which is present even when it does not parse into a URL.
        if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            debugOut("Link " + e.getDescription() + " clicked, launching browser with address: " + e.getDescription());
            InsightHelper.launchBrowser(e.getDescription());
        }
    }
}
