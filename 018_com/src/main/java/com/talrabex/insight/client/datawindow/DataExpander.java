package com.talrabex.insight.client.datawindow;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;

import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Toggles an expansion label inserted into dataHolder directly after insertAfterPanel, and swaps
 * the button icons between expand and collapse sets; one instance serves one button.
 */
public class DataExpander extends MouseAdapter {

    public static final ImageIcon DATA_EXPAND_PASSIVE =
        CoreUtilities.getIcon("images/passive-data-expand.gif");
    public static final ImageIcon DATA_EXPAND_ROLLOVER =
        CoreUtilities.getIcon("images/rollover-data-expand.gif");
    public static final ImageIcon DATA_EXPAND_SELECTED =
        CoreUtilities.getIcon("images/selected-data-expand.gif");

    public static final ImageIcon DATA_COLLAPSE_PASSIVE =
        CoreUtilities.getIcon("images/passive-data-collapse.gif");
    public static final ImageIcon DATA_COLLAPSE_ROLLOVER =
        CoreUtilities.getIcon("images/rollover-data-collapse.gif");
    public static final ImageIcon DATA_COLLAPSE_SELECTED =
        CoreUtilities.getIcon("images/selected-data-collapse.gif");

    private MultilineLabel expansionLabel;

    private JPanel dataHolder;
    private JPanel insertAfterPanel;

    private String expansionText;
    private String replacementText;
    /**
     * Holds the last row text from before the first expansion, so repeated expansions never
     * overwrite it with replacementText.
     */
    private String originalText = null;

    private int labelWidth;

    private boolean expanded = false;

    /**
     * Optional spacer added before the expansion label and removed with it on collapse.
     */
    private Divider padd = null;

    private DataExpanderListener dataExpanderListener = null;


    /**
     * Constructor that defaults the padding to null.
     *
     * @param dataHolder The parent panel that the insertAfterPanel is inside of.
     * @param insertAfterPanel The panel that will be clicked on. Note: This should be already inside of the
     *  dataHolder if it's not then there's no way of knowing where to insert the expanded label.
     * @param expansionText The text to display in the expanded text area.
     * @param replacementText The text to remplace the text in the insert after panel with. This is only done if
     *  insert after panel is a MultilineLabel.
     * @param font The font to use for the expansion text.
     * @param labelWidth The width to set the expansion text too.
     * @param dataExpanderListener The class to call when shift + clicking a data expander. All of the other data
     *  expanders will be toggled.
     */
    public DataExpander(JPanel dataHolder, JPanel insertAfterPanel, String expansionText, String replacementText,
                        Font font, int labelWidth, DataExpanderListener dataExpanderListener) {

        this(dataHolder, insertAfterPanel, expansionText, replacementText, font, labelWidth, null, dataExpanderListener);
    }


    /**
     * Constructor that takes in a Divider as padding. The padding, gets inserted right after the insert after panel.
     * This then pushes anything after it down giving the illusion of the expansion text being inserted in between.
     *
     * @param dataHolder The parent panel that the insertAfterPanel is inside of.
     * @param insertAfterPanel The panel that will be clicked on. Note: This should be already inside of the
     *  dataHolder if it's not then there's no way of knowing where to insert the expanded label.
     * @param expansionText The text to display in the expanded text area.
     * @param replacementText The text to remplace the text in the insert after panel with. This is only done if
     *  insert after panel is a MultilineLabel.
     * @param font The font to use for the expansion text.
     * @param labelWidth The width to set the expansion text too.
     * @param padd The divider to insert right after the insert after panel.
     * @param dataExpanderListener The class to call when shift + clicking a data expander. All of the other data
     *  expanders will be toggled.
     */
    public DataExpander(JPanel dataHolder, JPanel insertAfterPanel, String expansionText, String replacementText,
                        Font font, int labelWidth, Divider padd, DataExpanderListener dataExpanderListener) {

        this.dataHolder = dataHolder;
        this.insertAfterPanel = insertAfterPanel;
        this.expansionText = expansionText;
        this.replacementText = replacementText;
        this.labelWidth = labelWidth;
        this.padd = padd;
        this.dataExpanderListener = dataExpanderListener;

        expansionLabel = new MultilineLabel(expansionText, font,
                                            CollectionConfiguration.TEXT_COLOR, this.labelWidth);
    }


    /**
     * Overrideen from MouseAdapter. Toggles the expanded state and sets the icons accordingly. The insertAfterPanel
     * will have replacementText inserted into it if it's a MultilineLabel. Then the expansionLabel is added or
     * removed. A shift + click toggles all data expanders through the listener instead.
     */
    public void mouseClicked(MouseEvent e) {

        // A shift-click hands the new state to the listener and does not toggle this expander
        // directly; with no listener it does nothing.
        boolean shiftPressed = e.isShiftDown();

        if(shiftPressed) {
            if(dataExpanderListener != null) {
                dataExpanderListener.expandAllDataExpanders(!expanded);
            }
        }
        else {

            Object source = e.getSource();

            // Only a JButton source is toggled, since expand() sets icons on the source.
            if(source instanceof JButton) {
                expand(!expanded, (JButton)source);
            }
        }
    }


    /**
     * Calls expand(true, source).
     */
    public void expand(JButton source) {

        expand(true, source);
    }


    /**
     * Expand or collapse the data.
     */
    public void expand(boolean shouldExpand, JButton source) {

        // Expanding needs insertAfterPanel to already be a child of dataHolder; otherwise nothing
        // changes, expanded stays false and only a debug line is written.
        if(shouldExpand) {
            int insertAfterIndex = findComponentPosition(dataHolder.getComponents(), insertAfterPanel);

            if(insertAfterIndex > -1) {
                expanded = true;

                // -1 appends at the end of the data holder
                if(insertAfterIndex == dataHolder.getComponentCount() - 1) {
                    insertAfterIndex = -1;
                }
                else {
                    insertAfterIndex++;
                }

                source.setIcon(DATA_COLLAPSE_PASSIVE);
                source.setRolloverIcon(DATA_COLLAPSE_ROLLOVER);
                source.setPressedIcon(DATA_COLLAPSE_SELECTED);

                if(insertAfterPanel instanceof MultilineLabel) {
                    if(originalText == null) {
                        originalText = ((MultilineLabel)insertAfterPanel).getLastRowText();
                    }

                    ((MultilineLabel)insertAfterPanel).setLastRow(replacementText);
                }

                if(padd != null) {
                    dataHolder.add(padd, insertAfterIndex);
                    // The padding takes the insert slot, so the label goes one position further to
                    // follow it; -1 stays as append.
                    if(insertAfterIndex != -1) {
                        insertAfterIndex++;
                    }
                }

                dataHolder.add(expansionLabel, insertAfterIndex);

                refreshData();
            }
            else {
                debugOut("expand(): insertAfterPanel not found in dataHolder.");
            }
        }
        else {
            // Collapsing removes the label and padding even if they were never added; remove on a
            // non-child does nothing in AWT.
            expanded = false;

            source.setIcon(DATA_EXPAND_PASSIVE);
            source.setRolloverIcon(DATA_EXPAND_ROLLOVER);
            source.setPressedIcon(DATA_EXPAND_SELECTED);

            // The original text is restored only when it was captured by an earlier expansion.
            if(originalText != null) {
                if(insertAfterPanel instanceof MultilineLabel) {
                    ((MultilineLabel)insertAfterPanel).setLastRow(originalText);
                }
            }

            if(padd != null) {
                dataHolder.remove(padd);
            }

            dataHolder.remove(expansionLabel);

            refreshData();
        }
    }


    /**
     * Lays out the holder again, then validates the nearest enclosing JScrollPane so its scroll
     * extent follows the new size.
     */
    private void refreshData() {

        dataHolder.doLayout();

        Container tempParent = dataHolder.getParent();
        while(!(tempParent instanceof JScrollPane) && tempParent != null) {
            tempParent = tempParent.getParent();
        }

        if(tempParent instanceof JScrollPane) {
            ((JScrollPane)tempParent).invalidate();
            ((JScrollPane)tempParent).validate();
            ((JScrollPane)tempParent).repaint();

            // Widens the rectangle upward by the clicked panel's height so the panel and the new
            // text are both scrolled into view together.
            if(expanded) {
                Rectangle recToBeVisible = expansionLabel.getBounds();
                recToBeVisible.y -= insertAfterPanel.getHeight();
                recToBeVisible.height += insertAfterPanel.getHeight();
                dataHolder.scrollRectToVisible(recToBeVisible);
            }
        }
    }


    /**
     * Matches by identity, not equals; returns -1 when the component is absent or the array is
     * empty.
     */
    public static int findComponentPosition(Object[] dataHolderChildren, Object match) {

        for(int i = 0; i < dataHolderChildren.length; i++) {
            if(dataHolderChildren[i] == match) {
                return i;
            }
        }

        return -1;
    }


    public static void debugOut(String err) {

        debugOut(err, 2);
    }


    public static void debugOut(String err, int level) {

        Debug.debugOut("DataExpander: " + err, level);
    }
}
