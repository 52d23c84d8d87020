package com.talrabex.insight.client.datawindow;

import com.talrabex.insight.client.InsightHelper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightDataAnchor;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

/**
 * A DataLink is a hyperlinked piece of hypertext inside a larger body of text.
 * DataLinks are used in <a href=...> tags inside of field values.
 */
public class DataLink implements MouseListener {

    /** The InsightDataAnchor associated with the DataLink. */
    protected InsightDataAnchor dataAnchor;

    /** The component which needs to rollover in response to rollovers of the hyperlink. */
    protected JComponent rolloverComponent = null;

    /** An optional component which needs to change color in response to rollovers of the hyperlink. */
    protected Divider underline = null;

    /** The color of the hypertext when rolling over it. */
    protected Color rolloverColor;

    /** The color of the hypertext when not rolling over it. */
    protected Color passiveColor;


    /**
     * DataLink constructor
     * @param anchor The InsightDataAnchor associated with the DataLink.
     */
    public DataLink(InsightDataAnchor anchor) {

        dataAnchor = anchor;
    }


    /**
     * Copy contructor.  Creates a new DataLink object that is an exact copy of
     * the given DataLink object.
     * @param copyLink The DataLink object to copy.
     */
    public DataLink(DataLink copyLink) {

        // Copies the anchor so changing hypertext on the copy leaves the source unchanged; the
        // rollover component, underline and colors are shared by reference.
        this.dataAnchor = new InsightDataAnchor(copyLink.getDataAnchor());
        this.rolloverComponent = copyLink.rolloverComponent;
        this.underline = copyLink.underline;
        this.rolloverColor = copyLink.rolloverColor;
        this.passiveColor = copyLink.passiveColor;
    }


    /*
     * Methods for getting and setting fields relevant to the DataLink class ([html anchor] hypertext, web address)
     * or fields which are more conveniently accessed in terms of DataLink by clients (HTML anchor tag, start and end
     * position of the hypertext contents, position of the HTML anchor tag)
     */
    public InsightDataAnchor getDataAnchor() {

        return dataAnchor;
    }


    public String getHtmlAnchorTag() {

        return dataAnchor.getHtmlAnchorTag();
    }


    public String getWebAddress() {

        return dataAnchor.getWebAddress();
    }


    public String getHyperText() {

        return dataAnchor.getHyperText();
    }


    public int getStartPosition() {

        return dataAnchor.getStartPosition();
    }


    public int getEndPosition() {

        return dataAnchor.getEndPosition();
    }


    public int getHtmlAnchorPosition() {

        return dataAnchor.getHtmlAnchorPosition();
    }


    public boolean isValid() {

        return dataAnchor.isValid();
    }


    public void setHyperText(String newHyperText) {

        dataAnchor.setHyperText(newHyperText);
    }


    public void setWebAddress(String newWebAddr) {

        dataAnchor.setWebAddress(newWebAddr);
    }


    /*
     ******** MouseListener interface methods ********
     */

    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}

    public void mouseClicked(MouseEvent e) {

        /*displaying the link's web address in the browser */
        debugOut("DataLink: Link " + getHyperText() + " clicked, launching browser with address: " + getWebAddress());

        // Opens the anchor's web address on any click; press and release are ignored.
        InsightHelper.launchBrowser(getWebAddress());
    }


    public void mouseEntered(MouseEvent e) {

        //if a component which should rollover was provided, rolls it over...
        if(rolloverComponent != null) {
            // Rollover coloring is active only after setLinkRollover has supplied a component; the
            // underline changes color only together with it.
            rolloverComponent.setForeground(rolloverColor);

            // ... and changes the underline color if needed
            if(underline != null) {
                underline.setBackground(rolloverColor);
            }
        }
    }


    public void mouseExited(MouseEvent e) {

        //if a component which should rollover was provided, depresses it...
        if(rolloverComponent != null) {
            rolloverComponent.setForeground(passiveColor);

            // ... and changes the underline color if needed
            if(underline != null) {
                underline.setBackground(passiveColor);
            }
        }
    }


    /*
     *********** Misc public methods ***********
     */

    /**
     * Sets the parameters a rollover-enabled hyperlink needs - it always needs the component to
     * rollover and its active and passive colors.  Sometimes, you may also want to see this link's
     * underline change color too, but that is optional.
     */
    public void setLinkRollover(JComponent rolloverComponent, Color passiveColor, Color rolloverColor) {

        // Same as the four-argument form with no underline.
        setLinkRollover(rolloverComponent, null, passiveColor, rolloverColor);
    }


    public void setLinkRollover(JComponent rolloverComponent, Divider underline, Color passiveColor,
                                Color rolloverColor) {

        this.rolloverComponent = rolloverComponent;
        this.underline = underline;
        this.passiveColor = passiveColor;
        this.rolloverColor = rolloverColor;
    }


    /* Class-specific convenience method for quickly producing debug output.
     * Note that both remaining methods are declared public so that debugging
     * output from DataLink helper classes can use them as well.
     * @param err The string which needs to be displayed in the debug output.
     */
    public static void debugOut(String err) {

        debugOut(err, 2);
    }


    /**
     * @param level The level of debugging output (see Debug class for more details on the debugging
     * levels).
     * @see DataLink#debugOut(String)
     */
    public static void debugOut(String err, int level) {

        Debug.debugOut("DataLink: " + err, level);
    }
}
