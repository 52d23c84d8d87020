/*
 * Draws the header of the advanced search area: a bold title at the left and a records-found text
 * on the right, both centered vertically. Bounds are computed by hand in doLayout from measured
 * text widths, and setRecordsFoundLabel reruns that layout immediately after each text change.
 */
package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.server.Debug;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class SearchAdvancedTopPanel extends JPanel
{

    protected JTextArea recordsFoundLabel;

    protected SearchView searchView;

    protected JLabel titleLabel;

    //############################################

    public static void debugOut(String s){
        debugOut(s, Debug.MEDIUM);
    }

    //############################################

    public static void debugOut(String s, int verboseLevel){
        Debug.debugOut("SearchAdvancedTopPanel: " + s, verboseLevel);
    }

    //############################################

    public SearchAdvancedTopPanel(SearchView sv)
    {
        super(null);

        searchView = sv;

        // A 1-pixel bottom line plus 5 pixels per side gives insets of 0 top, 1 bottom and 5 left
        // and right.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.white), BorderFactory.createEmptyBorder(0, 5, 0, 5)));

        // Starts empty, so it has zero width until text is set.
        recordsFoundLabel = MedeComponentFactory.createTextAreaLabel("");
        titleLabel = MedeComponentFactory.createLabel(MedeResources.SEARCH_TAB_ADVANCED_SEARCH_LABEL);
        titleLabel.setFont(new Font("Dialog", Font.BOLD, 16));
        add(recordsFoundLabel);
        add(titleLabel);
    }

    //############################################

    public void doLayout()
    {
        Insets insets = getInsets();
        int x = insets.left;
        int y = insets.top;
        int width = getWidth()-insets.left-insets.right;
        int height = getHeight()-insets.top-insets.bottom;

        int xx = x;
        // Uses the title's current height, which is 0 before its first bounds are set, so the
        // first pass puts its top at the midline and later passes center it.
        int yy = new Double(height / 2).intValue() - new Double(titleLabel.getHeight() / 2).intValue();
        // The width fits the rendered title text exactly, measured with its bold 16-point font.
        int w = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(titleLabel.getFont()), titleLabel.getText());
        int h = titleLabel.getPreferredSize().height;
        titleLabel.setBounds(xx, yy, w, h);

        // Right-aligned to the inner width without adding the left inset: a 400-pixel panel and
        // 80-pixel text give width 390, x 310, right edge 390.
        xx = width - SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(recordsFoundLabel.getFont()), recordsFoundLabel.getText());
        w = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(recordsFoundLabel.getFont()), recordsFoundLabel.getText());
        yy = new Double(height / 2).intValue() - new Double(recordsFoundLabel.getPreferredSize().height / 2).intValue();
        // The height used is the preferred one, so the label is sized even before its first layout.
        recordsFoundLabel.setBounds(xx, yy, w, recordsFoundLabel.getPreferredSize().height);
    }

    //############################################

    public void setRecordsFoundLabel(String s)
    {
        debugOut("setting records found to " + s);
        recordsFoundLabel.setText(s);
        // Lays out right away so the label's bounds follow the new text width.
        doLayout();
    }

    //############################################

    public JTextArea getRecordsFoundLabel()
    {
        return recordsFoundLabel;
    }

    //############################################

}
