package com.talrabex.insight.inscribe;

import com.talrabex.insight.client.CancelButtonListener;
import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.SelectionAlteredListener;
import com.talrabex.insight.client.SubmitButtonListener;
import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;
import com.talrabex.insight.inscribe.medemetal.SelectionValidate;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A CollectionSelectionPanel is a panel for presenting a collection
 *   selection list, with the group name appended to each collection
 *   name, and handles layout internally.  It doesn't have any
 *   panel sizing controls, because that's going to be handled by the
 *   container that will host it.<p>
 *
 * Note that it's a *panel*, not a dialog.  Callers can take this widget
 *   and use it as appropriate for their application.
 */
public class CollectionSelectionPanel extends JPanel implements KeyListener, ListSelectionListener, SelectionValidate
{

    public static final int LEFT_INSET = 0;
    public static final int TOP_INSET = 0;
    public static final int SPACING = 10;

    /**
     * Each list entry begins with this padding, so any lookup that rebuilds a display name must
     * prepend it too or it will not match.
     */
    protected static String LEFT_PADDING = "  ";
    /**
     * Static, so every new panel replaces the names seen by the static
     * setSelectedCollectionIndices; that method always matches against the most recently built
     * panel.
     */
    protected static Vector collectionNamesVector;
    /**
     * Parallel to collectionNamesVector: the locale at index i belongs to the list entry at index
     * i.
     */
    protected static Vector collectionLocalesVector;

    public JList collectionList;
    protected JLabel instructionLabel;
    protected JButton okButton;
    protected JButton cancelButton;
    protected JScrollPane collectionScroller;


    /**
     *  Method to set the indices of the selected collections to match
     *  the given collections.
     *
     *  @param selectedCollectionsArray  Vector containing the collection infos
     *                 of the selected collections.
     */
    public static void setSelectedCollectionIndices(Vector selectedCollectionsArray)
    {
        // A selected collection whose name is not in the list is skipped.
        int enteredCollectionIndex = 0;
        int[] selectedIndicesArray = new int[selectedCollectionsArray.size()];
        int found = 0;

        for (int i = 0; i < selectedCollectionsArray.size(); i++)
        {
            TrinityCollectionInfo info = (TrinityCollectionInfo)selectedCollectionsArray.elementAt(i);
            // Rebuilds the display name exactly as the constructor does, padding plus " - group"
            // when a group name is present, because matching is by that string.
            String collectionName = LEFT_PADDING + info.getCollectionName();
            if (info.getGroupDisplayName() != null && info.getGroupDisplayName().length() > 0)
            {
                collectionName += " - " + info.getGroupDisplayName();
            }
            if (collectionNamesVector.contains(collectionName))
            {
                // indexOf returns the first match, so two collections with the same name and group
                // both map to the first entry.
                enteredCollectionIndex = collectionNamesVector.indexOf(collectionName);
                selectedIndicesArray[found++] = enteredCollectionIndex;
            }
        }
        int[] matchedIndicesArray = new int[found];
        System.arraycopy(selectedIndicesArray, 0, matchedIndicesArray, 0, found);
        selectedIndicesArray = matchedIndicesArray;
        // Save the current selected indices
        CollectionConfiguration.CURRENT_SELECTED_INDICES = selectedIndicesArray;
    }


    /**
     * Debug output convenience method.
     *
     * @param text the string to output
     */
    public static void debugOut(String text)
    {
        debugOut(text, Debug.MEDIUM);
    }


    /**
     * Debug output convenience method.
     *
     * @param text  the string to output
     * @param level the level of the output as per the Debug class constants
     */
    public static void debugOut(String text, int level)
    {
        Debug.debugOut("CSP: " + text, level);
    }


    protected String submitCommand = "";
    protected String cancelCommand = "";
    protected Vector collections;
    protected CancelButtonListener cancelButtonListener = null;
    protected SubmitButtonListener submitButtonListener = null;
    protected SelectionAlteredListener selectionListener = null;
    protected boolean selectionMade = false;

    public CollectionSelectionPanel(Vector collections, CancelButtonListener cbl)
    {
        this(collections, cbl, null);
    }

    public CollectionSelectionPanel(Vector collections, CancelButtonListener cbl, String instructionText)
    {
        // A null layout manager means doLayout places every child by hand.
        super(null);

        setOpaque(false);

        this.collections = collections;
        cancelButtonListener = cbl;

        instructionLabel = MedeComponentFactory.createLabel((instructionText == null) ? MedeResources.SELECT_COLLECTION_TO_EDIT_COLON : instructionText);

        // Only the width comes from the preferred size; the height is fixed at 10, and doLayout
        // and calculatePanelHeight both read it.
        instructionLabel.setSize(instructionLabel.getPreferredSize().width, 10);
        instructionLabel.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);

        // These vectors are replaced, not cleared, so vectors saved from an earlier panel stay
        // unchanged.
        collectionNamesVector = new Vector();
        collectionLocalesVector = new Vector();

        int index = -1;
        // A null collections vector gives an empty list instead of an exception.
        for (int i = 0; (collections != null) && (i < collections.size()); i++)
        {
            TrinityCollectionInfo info = (TrinityCollectionInfo)collections.get(i);

            StringBuffer buf = new StringBuffer(LEFT_PADDING + info.getCollectionName());
            if (info.getGroupDisplayName() != null && info.getGroupDisplayName().length() > 0)
            {
                buf.append(" - ");
                buf.append(info.getGroupDisplayName());
            }
            // index is counted but never read.
            index++;

            collectionNamesVector.addElement(buf.toString());
            collectionLocalesVector.addElement(info.getLocaleUserServer());
        }

        collectionList = new JList(collectionNamesVector);
        collectionList.getUI();
        collectionList.setFont(MedeMetalTheme.BUTTON_FONT);
        collectionList.setForeground(MedeMetalTheme.MEDE_WORKSPACE_BACKGROUND);
        collectionList.setBackground(MedeMetalTheme.MEDE_SPLASH_BACKGROUND);
        collectionList.setSelectionForeground(MedeMetalTheme.MEDE_WORKSPACE_BACKGROUND);
        collectionList.setSelectionBackground(MedeMetalTheme.HIGHLIGHT_COLOR);
        // Single selection means getCollections returns at most one element when the user selects,
        // but setSelectedIndices can still be given several.
        collectionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        collectionList.setVisible(true);
        collectionList.addKeyListener(this);
        collectionList.addListSelectionListener(this);
        collectionList.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    // -1 means the click hit no entry; only a double-click on an entry submits.
                    int index = collectionList.locationToIndex(e.getPoint());

                    //  Did the click count as a double-click?
                    if (e.getClickCount() == 2 && index != -1)
                    {
                        done();
                    }
                }
            }
        );

        collectionScroller = new JScrollPane(collectionList);
        collectionScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        collectionScroller.setOpaque(false);
        collectionScroller.getViewport().setOpaque(false);
        collectionScroller.setBorder(new MatteBorder(1, 1, 1, 1, CollectionConfiguration.WINDOW_BACKGROUND));
        collectionScroller.getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);


        okButton = createSmallSubMenuButton(MedeResources.SELECT_LCASE, "OK");
        cancelButton = createSmallSubMenuButton(MedeResources.CANCEL_LCASE, "CANCEL");
        okButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    done();
                }
            }
        );

        cancelButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    cancel();
                }
            }
        );

        add(instructionLabel);
        add(collectionScroller);
        add(okButton);
        add(cancelButton);
    }


    /**
     * Layout the components in the panel and set their bounds.
     *
     */
    public void doLayout()
    {
        // Children are placed relative to the panel's own size; bounds.x and bounds.y are not
        // used.
        Rectangle bounds = getBounds();

        int panelWidth = bounds.width;
        int panelHeight = bounds.height;

        //  Top-anchor the instruction label
        instructionLabel.setLocation(0, 0);

        //  Bottom-anchor the OK button
        okButton.setLocation(0, panelHeight - okButton.getHeight());

        //  Right-anchor the Cancel button.
        cancelButton.setLocation(panelWidth - cancelButton.getWidth(), okButton.getY());

        // Example: a 10-pixel label at y 0 puts the scroll pane top at 20.
        int scrollPaneTop = instructionLabel.getY() + instructionLabel.getHeight() + SPACING;

        {
            int top = scrollPaneTop;
            int left = 0;
            // Example: a 300-pixel panel with a 20-pixel OK button gives bottom 270, so the pane
            // is 250 high when its top is 20.
            int bottom = panelHeight - SPACING - okButton.getHeight();
            int right = panelWidth;
            // The width argument is the full panel width, since left is 0.
            collectionScroller.setBounds(left, top, right, bottom - top);
        }

        //  Lay out the scroll pane, its viewport and the list again so that
        //  the scroll bars follow the new size.
        collectionScroller.doLayout();
        // Setting the view again and laying out the viewport twice brings the list's scroll extent
        // up to date for the new bounds.
        collectionScroller.setViewportView(collectionList);
        collectionScroller.getViewport().doLayout();
        collectionList.doLayout();
        collectionScroller.getViewport().doLayout();

        collectionList.repaint();
        collectionScroller.invalidate();
        collectionScroller.validate();
        collectionScroller.repaint();
    }


    /**
     *  Return a number calculated to be the sum of all the verticals in
     *  the panel.
     *
     *  @param height The largest we want the panel to be.
     *
     *  @return the calculated height of the panel, to the maximum of the
     *      supplied "height" parameter.
     */
    public int calculatePanelHeight(int height)
    {
        // An empty list gives lastIndex -1; getCellBounds then returns null, so no cell height is added.
        int lastIndex = collectionNamesVector.size() - 1;
        int totalHeight = TOP_INSET;
        final int bottomInset = 2;
        int collectionHeight = 0;

        //  Height of all collection entries together.
        collectionHeight = bottomInset;
        if (lastIndex >= 0)
        {
            collectionHeight += collectionList.getCellBounds(0, lastIndex).height;
        }

        // Example: label 10 + 10 + cells 102 + 10 + button 20 gives 152, capped by the height
        // argument.
        totalHeight = TOP_INSET
              + instructionLabel.getHeight()
              + SPACING
              + collectionHeight
              + SPACING
              + okButton.getHeight();

        if (totalHeight > height)
        {
            totalHeight = height;
        }

        return totalHeight;
    }


    /**
     * @return whether the user made a selection from the panel.
     */
    public boolean isSelectionMade()
    {
        return selectionMade;
    }


    /**
     * Set whether the user made a selection from the panel.
     *
     * @param value whether the user made a selection
     */
    public void setSelectionMade(boolean value)
    {
        selectionMade = value;
    }


    /**
     * The collections currently selected in the list.
     *
     * @return a vector of trinity collection infos
     */
    public Vector getCollections()
    {
        int[] selIndices = getSelectedIndices();
        Vector chosenFoci = new Vector(selIndices.length);
        for (int i = 0; i < selIndices.length; i++)
        {
            // Indices refer to list order, which matches the collections vector because the
            // constructor adds one entry per collection in order.
            chosenFoci.addElement(collections.get(selIndices[i]));
        }
        return chosenFoci;
    }


    /**
     * Marks the selection as made, hides the panel and notifies the
     * submit button listener, if any.
     */
    public void done()
    {
        // The flag is set before listeners run, so a submit listener that calls isSelectionMade
        // sees true.
        setSelectionMade(true);
        setVisible(false);
        if (submitButtonListener != null)
        {
            // The command is whatever setSubmitCommand stored; it defaults to an empty string,
            // never null.
            submitButtonListener.submitButtonActivated(submitCommand);
        }
    }


    /**
     * Boolean to work with "is done" logic
     *
     * @param value boolean value regarding completion
     */
    public void setDone(boolean value)
    {
        // Sets the same flag as setSelectionMade.
        selectionMade = value;
    }


    /**
     * Method to add a selection changed listener to the component
     *
     * @param listener the listener to add
     */
    public void setSelectionAlteredListener(SelectionAlteredListener listener)
    {
        selectionListener = listener;
    }


    /**
     * Method to set the cancel button listener for the component
     *
     * @param listener the listener to add
     */
    public void setCancelButtonListener(CancelButtonListener listener)
    {
        cancelButtonListener = listener;
    }


    /**
     * Method to set the submit button listener for the component
     *
     * @param listener the listener to add
     */
    public void setSubmitButtonListener(SubmitButtonListener listener)
    {
        submitButtonListener = listener;
    }


    /**
     * Method to set the command for the submit button
     *
     * @param command the command of the button
     */
    public void setSubmitCommand(String command)
    {
        submitCommand = command;
    }


    /**
     * Method to set the command for the cancel button
     *
     * @param command the command of the button
     */
    public void setCancelCommand(String command)
    {
        cancelCommand = command;
    }


    /**
     * Method to set the item list background color
     *
     * @param color the color to set
     */
    public void setListBackground(Color color)
    {
        collectionList.setBackground(color);
    }


    /**
     * Method to set the item list foreground color
     *
     * @param color the color to set
     */
    public void setListForeground(Color color)
    {
        collectionList.setForeground(color);
    }


    /**
     * Method to set the item list background for selected items
     *
     * @param color the color to set
     */
    public void setListSelectionBackground(Color color)
    {
        collectionList.setSelectionBackground(color);
    }


    /**
     * Method to set the item list foreground for selected items
     *
     * @param color the color to set
     */
    public void setListSelectionForeground(Color color)
    {
        collectionList.setSelectionForeground(color);
    }


    /**
     * Part of gui state tracking.  Gets the selected indices of the collectionList.
     *
     * @return the indices of the selected list items
     */
    public int[] getSelectedIndices()
    {
        return collectionList.getSelectedIndices();
    }


    /**
     * Part of gui state tracking.  Sets the selected indices of the collectionList.
     *
     * @param selIndices the indices of the list items to select
     */
    public void setSelectedIndices(int[] selIndices)
    {
        collectionList.setSelectedIndices(selIndices);
        // Listeners are notified directly here as well as through valueChanged, so one call can
        // notify them twice.
        selectionChanged();
    }


    /**
     * Method to set the currently selected collection
     *
     * @param selectedCollectionsArray the selected collections
     */
    public void setSelectedCollections(Vector selectedCollectionsArray)
    {
        // Clears the selection first so entries from an earlier call are not kept.
        collectionList.clearSelection();
        // Two collections may select the same index, and names not found are skipped; the
        // indices are matched and saved by setSelectedCollectionIndices.
        setSelectedCollectionIndices(selectedCollectionsArray);
        collectionList.setSelectedIndices(CollectionConfiguration.CURRENT_SELECTED_INDICES);
        selectionChanged();
    }


    /**
     * Notifies the cancel button listener, if any.
     */
    public void cancel()
    {
        if (cancelButtonListener != null)
        {
            cancelButtonListener.cancelButtonActivated(cancelCommand);
        }
    }


    /**
     * Enter activates the OK button, Escape the Cancel button.
     */
    public void keyPressed(KeyEvent e)
    {
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
        {
            okButton.doClick();
        }
        else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
        {
            cancelButton.doClick();
        }
    }
    public void keyTyped(KeyEvent e)
    {
    }
    public void keyReleased(KeyEvent e)
    {
    }


    /**
     * Method to validate the current selection of the component.  This needs
     * to be implemented so that the inheriting class is never allowed to
     * return null.  If the selection is empty, an empty vector should be
     * returned.
     *
     * @param selectedIndices the currently selected indices
     */
    public Vector validateSelection(Vector selectedIndices)
    {
        if (InsightConstants.USE_RESOURCE_BUNDLE)
        {
            Vector localesSelected = new Vector();
            Vector indicesToUnselect = new Vector();
            // do locale validation (i.e. you shouldn't be able to mark two mm collections that are in different locales)
            Integer[] selIndices = new Integer[selectedIndices.size()];
            for (int i = 0; i < selectedIndices.size(); i++)
            {
                selIndices[i] = (Integer)selectedIndices.elementAt(i);
                // Each index must lie within collectionLocalesVector; an index outside it throws.
                localesSelected.addElement((Locale)collectionLocalesVector.elementAt(selIndices[i].intValue()));
            }

            for (int i = 0; i < localesSelected.size(); i++)
            {
                // The first selected locale is the reference; entries whose locale differs are
                // collected.
                if (!localesSelected.elementAt(0).equals(localesSelected.elementAt(i)))
                {
                    indicesToUnselect.addElement(selectedIndices.elementAt(i));
                }
            }
            if (!indicesToUnselect.isEmpty())
            {
                // then replace the selection with the ones in a different locale
                selectedIndices.removeAllElements();
                for (int i = 0; i < indicesToUnselect.size(); i++)
                {
                    selectedIndices.addElement(indicesToUnselect.elementAt(i));
                }
            }
        }

        return selectedIndices;
    }


    /**
     * Method to handle selection changes on the component
     *
     * @param e the list selection event which originated the callback
     */
    public void valueChanged(ListSelectionEvent e)
    {
        // Skips intermediate events while the user is still dragging, so listeners see only the
        // final selection.
        if (!e.getValueIsAdjusting())
        {
            // Deferred to a later event-queue pass so listeners read the list after Swing has
            // finished updating it.
            SwingUtilities.invokeLater(
                new Runnable()
                {
                    public void run()
                    {
                        selectionChanged();
                    }
                }
            );
        }
    }


    /**
     * Method for making sure all the elements know the selection has changed
     * on the fly, rather then just on selection
     */
    public synchronized void selectionChanged()
    {
        if (selectionListener != null)
        {
            Vector selectedCollections = getCollections();

            selectionListener.selectionAltered(selectedCollections);
        }
    }


    /**
     * Method for creating consistent small buttons with their size set
     */
    protected JButton createSmallSubMenuButton(String label, String command)
    {
        JButton button = MedeComponentFactory.createRolloverButton(label, command, null);

        // Fixed size, because the null layout in doLayout uses each button's current width and
        // height.
        button.setSize(105, 20);

        return button;
    }
}
