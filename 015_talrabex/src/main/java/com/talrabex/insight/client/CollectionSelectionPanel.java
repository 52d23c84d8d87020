package com.talrabex.insight.client;

import com.talrabex.insight.client.lunametal.MultipleSelectionListUI;
import com.talrabex.insight.client.lunametal.SelectionValidate;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.ValueString;

import java.awt.Color;
import java.awt.Point;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.ListUI;

/**
 * Panel for choosing a set of collections.
 */
public class CollectionSelectionPanel extends JPanel implements KeyListener, ListSelectionListener, SelectionValidate
{
    public static final int LEFT_INSET = 0;
    public static final int TOP_INSET = 0;
    public static final int SPACING = 10;

    /**
     * Static, so every panel shares these; each constructor replaces them, and the last panel
     * built wins.
     */
    private static Vector collectionNamesVector = new Vector(0);
    private static Vector collectionLocalesVector = new Vector(0);
    private static String leftPadding = "  ";

    protected JList collectionList;
    private JLabel instructionLabel;
    private JButton okButton;
    private JButton cancelButton;
    private JScrollPane collectionScroller;

    /**
     * Writes out the passed in String along with the class name as a prefix.
     * @param   msg     Message to output.
     */
    public static void debugOut(String msg)
    {
        debugOut(msg, 2);
    }

    /**
     * Writes out the passed in String along with the class name as a prefix.
     * @param   msg     Message to output.
     * @param   debugLvl the level of the message.
     */
    public static void debugOut(String msg, int debugLvl)
    {
        Debug.debugOut("CSP: " + msg, debugLvl);
    }

    /**
     * Matches the passed-in vector of TrinityCollectionInfo objects to the indices found
     * in collectionNamesVector and sets CollectionConfiguration.CURRENT_SELECTED_INDICES
     * to these values.
     * <font color="red">NOTE: collectionNamesVector is taken from the panel that was
     * created last.</font>
     */
    public static void setSelectedCollectionIndices(Vector enabledCollectionsVector_p)
    {
        // Only the names built by the last constructed panel are searched, so indices refer to
        // that panel's list.
        TrinityCollectionInfo collection;
        int currentIndex = -1;
        String currentCollectionString;

        // set sizes based on the enabled collections
        int[] selectedIndices = new int[enabledCollectionsVector_p.size()];
        int found = 0;
        for (int i = 0; i < enabledCollectionsVector_p.size(); i++)
        {
            collection = (TrinityCollectionInfo)enabledCollectionsVector_p.elementAt(i);

            // Rebuilds the display string exactly as the constructor does, padding and " - group"
            // suffix included, so the lookup can match; a locale suffix added under resource
            // bundles makes such entries fail to match.
            currentCollectionString = leftPadding + collection.getCollectionName();
            if (collection.getGroupDisplayName() != null && collection.getGroupDisplayName().length() > 0 )
            {
                currentCollectionString += (" - " + collection.getGroupDisplayName());
            }
            // An unmatched collection is skipped, so only matched list entries get selected.
            if (collectionNamesVector.contains(currentCollectionString))
            {
                currentIndex = collectionNamesVector.indexOf(currentCollectionString);
                selectedIndices[found++] = currentIndex;
            }
        }
        int[] matchedIndices = new int[found];
        System.arraycopy(selectedIndices, 0, matchedIndices, 0, found);
        selectedIndices = matchedIndices;
        CollectionConfiguration.CURRENT_SELECTED_INDICES = selectedIndices;
    }

    private String submitCommand = "";
    private String cancelCommand = "";
    private Vector availableCollections;
    private TrinityCollectionInfo[] collectionsArray;
    private CancelButtonListener cancelButtonListener = null;
    private SubmitButtonListener submitButtonListener = null;
    private SelectionAlteredListener selectionListener = null;
    private boolean selectionMade = false;

    /**
     * Constructor
     */
    public CollectionSelectionPanel()
    {
    }

    /**
     * Constructs a CollectionSelectionPanel.
     * @param availableCollections Vector that contains the collections to select from.
     * @param cancelButtonListener Listens for the cancel button.
     */
    public CollectionSelectionPanel (Vector availableCollections,
        CancelButtonListener cancelButtonListener)
    {
          /*
              Not using the layout manager.
          */
        super(null);

        super.setOpaque(false);

        this.availableCollections = availableCollections;
        this.cancelButtonListener = cancelButtonListener;

        if (InsightConstants.USE_RESOURCE_BUNDLE)
        {
            instructionLabel = new LocaleAwareJLabel(
                new KeyString("T_SELECT_COLLECTION_TO_VIEW_COLON"));

            ((LocaleAwareJLabel)instructionLabel).setFont("D_TEXT_FONT");

            instructionLabel.setForeground(CollectionConfiguration.TEXT_COLOR);

            ((LocaleAwareJLabel)instructionLabel).setSize(
                instructionLabel.getPreferredSize().width, "D_MENU_HEIGHT");
        }
        else
        {
            instructionLabel = new JLabel("Select the collection to view:");
            instructionLabel.setFont(CollectionConfiguration.TEXT_FONT);
            instructionLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
            instructionLabel.setSize(instructionLabel.getPreferredSize().width, 10);
        }

        // New vectors are assigned rather than cleared, so a list built by an earlier panel keeps
        // its own data.
        collectionNamesVector = new Vector(); // clear out collection names vector
        collectionLocalesVector = new Vector(); // clear out collection locales vector

        collectionsArray = new TrinityCollectionInfo[availableCollections.size()];
        availableCollections.copyInto(collectionsArray);
        int collectionSelectionIndex = -1;
        for (int i = 0; i < collectionsArray.length; i++)
        {
            StringBuffer collectionString =
                new StringBuffer(leftPadding + collectionsArray[i].getCollectionName());

            // The locale is recorded at the same index as the name, so collectionLocalesVector
            // lines up with the list rows.
            Locale curLocale = collectionsArray[i].getLocaleUserServer();

            if (collectionsArray[i].getGroupDisplayName() != null &&
                collectionsArray[i].getGroupDisplayName().length() > 0 )
            {
                collectionString.append(" - ");
                collectionString.append(collectionsArray[i].getGroupDisplayName());
            }

            if (InsightConstants.USE_RESOURCE_BUNDLE)
            {
                Locale tmpLocale = collectionsArray[i].getLocaleUserServer();
                // Only collections whose locale differs from the current one get a suffix, for
                // example "  Art - Group (Chinese Big5)" for a TW locale.
                if (!tmpLocale.equals(LocaleSetter.getCurrentLocale()))
                {
                    String countryStr = "";
                    if (tmpLocale.getCountry().equals("TW"))
                    {
                        countryStr = " Big5";
                    }
                    if (tmpLocale.getCountry().equals("CN"))
                    {
                        countryStr = " GB2312";
                    }
                    collectionString.append(" (");
                    collectionString.append(tmpLocale.getDisplayLanguage());
                    collectionString.append(countryStr);
                    collectionString.append(')');
                }
            }
            collectionNamesVector.addElement(collectionString.toString());
            collectionLocalesVector.addElement(curLocale);
            collectionSelectionIndex++;
        }


        collectionList = new JList(collectionNamesVector)
        {
            // Returning this ID makes Swing install the MultipleSelectionListUI delegate
            // registered under that key.
            public String getUIClassID()
            {
                return ("MultipleSelectionListUI");
            }
        };

        // Let the list UI validate selections through this panel
        ListUI ui = collectionList.getUI();
        // Selection validation is hooked up only when that UI is actually installed; with any
        // other UI, validateSelection is never reached through the list.
        if (ui instanceof MultipleSelectionListUI)
            ((MultipleSelectionListUI) ui).setSelectionValidate(this);

        collectionList.setFont(CollectionConfiguration.BUTTON_FONT);
        collectionList.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
        collectionList.setBackground(CollectionConfiguration.SPLASH_BACKGROUND);
        collectionList.setSelectionForeground(CollectionConfiguration.WINDOW_BACKGROUND);
        collectionList.setSelectionBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
        collectionList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        collectionList.setVisible(true);
        collectionList.addKeyListener(this);
        collectionList.addListSelectionListener(this);
        collectionList.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent me)
            {
                Point point = me.getPoint();
                int index = collectionList.locationToIndex(point);
                // A double click on a row finishes the selection; locationToIndex returns -1 only
                // when the list is empty.
                if (me.getClickCount() == 2 && index != -1 )
                {
                    done();
                }
            }
        });

        collectionScroller = new JScrollPane(collectionList);
        collectionScroller.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
        collectionScroller.setOpaque(false);
        collectionScroller.getViewport().setOpaque(false);
        collectionScroller.setBorder(new MatteBorder(1, 1, 1, 1,
            CollectionConfiguration.WINDOW_BACKGROUND));
        collectionScroller.getVerticalScrollBar().setUnitIncrement(
            CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);

        if (InsightConstants.USE_RESOURCE_BUNDLE)
        {
            okButton = createSmallSubMenuButton(new KeyString("T_SELECT"), "OK");
            cancelButton = createSmallSubMenuButton(new KeyString("T_CANCEL"), "CANCEL");
        }
        else
        {
            okButton = createSmallSubMenuButton("select", "OK");
            cancelButton = createSmallSubMenuButton("cancel", "CANCEL");
        }

        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                done();
            }
        });

        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                cancel();
            }
        });

        add(instructionLabel);
        add(collectionScroller);
        add(okButton);
        add(cancelButton);
    }

    /**
     * Returns a reference to the JList.
     */
    public JList getList()
    {
        return(collectionList);
    }

    /**
     * Lays out the components.
     */
    public void doLayout()
    {
        Rectangle bounds = getBounds();

        // top left of the panel to be displayed
        instructionLabel.setLocation(LEFT_INSET, TOP_INSET);

        // Buttons sit on the bottom edge, OK on the left and Cancel on the right, sharing one y
        // position.
        okButton.setLocation(LEFT_INSET, bounds.height - okButton.getHeight());
        cancelButton.setLocation(bounds.width - cancelButton.getWidth(), okButton.getY());

        int yLoc = (instructionLabel.getY() + instructionLabel.getHeight() + SPACING);

        // The scroller fills the space between the label and the buttons, with SPACING above and
        // below it.
        collectionScroller.setBounds(LEFT_INSET, instructionLabel.getY() + instructionLabel.getHeight() + SPACING, bounds.width,
            bounds.height - yLoc - SPACING - okButton.getHeight() );

        // These calls force the scroller, viewport and list to lay out again and repaint at the
        // new bounds.
        collectionScroller.doLayout();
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
     * Returns the height needed to display the panel: the instruction label,
     * the full list of collections, the OK/Cancel buttons and the spacing between them,
     * capped at the given frame height.
     * @param frameHeight int
     * @return int
     */
    public int calculatePanelHeight(int frameHeight)
    {
        // getCellBounds returns null for an empty list, so the list height is only added when
        // there are collections.
        int bodyHeight = 0;

        if (collectionNamesVector.size() > 0)
        {
            // fudge factor for the scrollpane to avoid the scrollbar from popping on.
            bodyHeight += (collectionList.getCellBounds(0, collectionNamesVector.size() - 1).height
                + 2);
        }

        // For example, a 10-pixel label, a 200-pixel list plus 2, and 20-pixel buttons give
        // 0+10+10+202+10+20 = 252.
        int totalHeight = (TOP_INSET
                        + instructionLabel.getHeight()
                        + SPACING
                        + bodyHeight
                        + SPACING
                        + okButton.getHeight() );

        // Capped at the frame height; the list then scrolls.
        if (totalHeight > frameHeight)
        {
            totalHeight = frameHeight;
        }
        return(totalHeight);
    }

    /**
     * Checks to see if user is done making selections.
     * @return selectionMade
     */
    public boolean isSelectionMade()
    {
        return(selectionMade);
    }

    /**
     * Accessor to set value.
     * @param selectionMade_p Set the value to true when the selection is complete.
     */
    public void setSelectionMade(boolean selectionMade_p)
    {
        selectionMade = selectionMade_p;
    }

    /**
     * Getter for selected collections.
     * @return collectionsVector
     */
    public Vector getCollections()
    {
        Vector collectionsVector;

        int[] selectedIndices = getSelectedIndices();

        collectionsVector = new Vector(selectedIndices.length);

        for (int i = 0; i < selectedIndices.length; i++)
        {
            // Indices refer to collectionsArray because the list rows were built in the same order
            // from it.
            collectionsVector.addElement(collectionsArray[selectedIndices[i]]);
        }
        return(collectionsVector);
    }

    /**
     * Method which sets the flag to done for the user selection.
     */
    public void done()
    {
        setSelectionMade(true);
        // The panel is hidden before the listener runs, and selectionMade is already true when the
        // listener is called.
        setVisible(false);

        if (submitButtonListener != null)
        {
            submitButtonListener.submitButtonActivated(submitCommand);
        }
    }

    /**
     * Sets whether the user is done making selections.
     * @param selectionMade_p true when the selection is complete.
     */
    public void setDone(boolean selectionMade_p)
    {
        // Same effect as setSelectionMade.
        selectionMade = selectionMade_p;
    }

    /**
     * Method which closes the window when the cancel button is pushed
     */
    public void cancel()
    {
        if (cancelButtonListener != null)
        {
            cancelButtonListener.cancelButtonActivated(cancelCommand);
        }
    }

    /**
     * Method which performs an action when a key is pressed
     * @param ke Key event.
     */
    public void keyPressed(KeyEvent ke)
    {
        // Enter behaves like OK and Escape like Cancel, but only while the list has keyboard
        // focus.
        if (ke.getKeyCode() ==  KeyEvent.VK_ENTER)
        {
            done();
        }
        else if (ke.getKeyCode() == KeyEvent.VK_ESCAPE)
        {
            cancel();
        }
    }

    /**
     * Method which performs no action when a key is typed.
     * @param ke Key event.
     */
    public void keyTyped(KeyEvent ke)
    {
            // do nothing since only keyPressed events make complete keystrokes
    }

    /**
     * Method defaults to performing no action when a key is released.
     * @param ke Key event.
     */
    public void keyReleased(KeyEvent ke)
    {
            // do nothing since  it doesnt' really make sence to perform actions on a
            // key release
    }

    public void setSubmitCommand(String name)
    {
        submitCommand = name;
    }


    public void setSubmitButtonListener(SubmitButtonListener sbl)
    {
        submitButtonListener = sbl;
    }

    /**
     * Setter for the cancel button action.
     * @param name Name of the action.
     */
    public void setCancelCommand(String name)
    {
        cancelCommand = name;
    }

    /**
     * Setter for the cancel button listener.
     * @param cbl The cancel button listener.
     */
    public void setCancelButtonListener(CancelButtonListener cbl)
    {
        cancelButtonListener = cbl;
    }

    /**
     * Setter for selection altered listener.
     * @param sl Selection altered listener.
     */
    public void setSelectionAlteredListener(SelectionAlteredListener sl)
    {
        selectionListener = sl;
    }

    /*****************************************
     * For the current JList...
     ****************************************/

    /**
     * Setter for background color.
     * @param c Background color.
     */
    public void setListBackground(Color c)
    {
        collectionList.setBackground(c);
    }

    /**
     * Setter for foreground color.
     * @param c Foreground color.
     */
    public void setListForeground(Color c)
    {
        collectionList.setForeground(c);
    }

    /**
     * Setter for the list selection background.
     * @param c Color of the background.
     */
    public void setListSelectionBackground(Color c)
    {
        collectionList.setSelectionBackground(c);
    }

    /**
     * Setter for the list selection foreground.
     * @param c Color of the foreground.
     */
    public void setListSelectionForeground(Color c)
    {
        collectionList.setSelectionForeground(c);
    }

    /**
     * Returns an array of all of the selected indices,
     * in increasing order, based on their index in the list.
     * @return int[] The indices.
     */
    public int[] getSelectedIndices()
    {
        return(collectionList.getSelectedIndices());
    }

    /**
     * Setter for selected indices.
     * @param indices The indices to select.
     */
    public void setSelectedIndices(int[] indices)
    {
        collectionList.setSelectedIndices(indices);
        selectionChanged();
    }

    /**
     * Selects the given collections in the list and stores their indices
     * in CollectionConfiguration.CURRENT_SELECTED_INDICES.
     * @param vec Vector of TrinityCollectionInfo objects.
     */
    public void setSelectedCollections(Vector vec)
    {
        // Previous selections are cleared, so only the given collections remain selected.
        collectionList.clearSelection();

        TrinityCollectionInfo collection;
        int currentIndex = -1;
        String currentCollectionString;

        // set sizes based on the enabled collections
        int[] selectedIndices = new int[vec.size()];
        int found = 0;
        for (int i=0; i<vec.size(); i++)
        {
            collection = (TrinityCollectionInfo)vec.elementAt(i);

            currentCollectionString = leftPadding + collection.getCollectionName();
            if (collection.getGroupDisplayName() != null &&
                collection.getGroupDisplayName().length() > 0 )
            {
                currentCollectionString += (" - "+collection.getGroupDisplayName());
            }
            // A miss is skipped, so no row is selected for it.
            currentIndex = collectionNamesVector.indexOf(currentCollectionString);
            if (currentIndex > -1)
            {
                selectedIndices[found++] = currentIndex;
            }
        }
        int[] matchedIndices = new int[found];
        System.arraycopy(selectedIndices, 0, matchedIndices, 0, found);
        selectedIndices = matchedIndices;
        collectionList.setSelectedIndices(selectedIndices);

        CollectionConfiguration.CURRENT_SELECTED_INDICES = selectedIndices;

        selectionChanged();
    }

    /**
     * Validates the selections before going any further.  When resource bundles
     * are in use, the selections are checked against the locale of the first
     * selection; if any differ, only those differing selections are kept.
     *
     * @param selections Vector of selected indices.
     * @return Vector of valid selections.
     */
    public Vector validateSelection(Vector selections)
    {
        // Without resource bundles, selections are returned unchanged.
        if (InsightConstants.USE_RESOURCE_BUNDLE)
        {
            Vector locales = new Vector();
            Vector badSelections = new Vector();
            Integer[] selected = new Integer[selections.size()];

            for (int i = 0; i < selections.size(); i++)
            {
                selected[i] = (Integer)selections.elementAt(i);

                // Each selected Integer indexes collectionLocalesVector, so it must lie within the
                // current panel's list.
                locales.addElement(collectionLocalesVector.elementAt(selected[i].intValue()));
            }

            // collect the selections whose locale differs from the 0th element.
            for (int i = 0; i < locales.size(); i++)
            {
                // Index 0 always matches itself, so the first selection is never counted as
                // differing.
                if (!locales.elementAt(0).equals(locales.elementAt(i)))
                {
                    badSelections.addElement(selections.elementAt(i));
                }
            }

            // if any locale differed, keep only the differing selections
            if (!badSelections.isEmpty())
            {
                // The caller's vector is changed in place, and the same vector is returned.
                selections.removeAllElements();

                for (int i = 0; i < badSelections.size(); i++)
                {
                    selections.addElement(badSelections.elementAt(i));
                }
            }
        }

        return(selections);
    }

            /*
                ListSelectionListener
            */

    public void valueChanged(ListSelectionEvent e)
    {
        // Waits until the user stops dragging, then notifies later on the event thread, after the
        // selection has settled.
        if (!e.getValueIsAdjusting())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    selectionChanged();
                }
            });
        }
    }

    /**
     * Method calls the selection altered listeners.
     */
    public synchronized void selectionChanged()
    {
        // Synchronized, so concurrent calls notify the listener one at a time.
        if (selectionListener != null)
        {
            Vector collections = getCollections();
            selectionListener.selectionAltered(collections);
        }
      }

    public boolean availableCollectionsChanged()
    {
        // Starts as true and never turns false, so this method always returns true.
        boolean availableCollectionsChanged = true;

        try
        {
            if (availableCollections.size() != CollectionConfiguration.USER_COLLECTIONS.size())
            {
                availableCollectionsChanged = true;
            }
        }
        catch (Exception e)
        {
        }

        return(availableCollectionsChanged);
    }


    /**
     * The plain text is wrapped in a ValueString so both overloads build a RolloverButton the same
     * way.
     */
    protected JButton createSmallSubMenuButton(String displayName, String command)
    {
        JButton smallSubMenuButton = new RolloverButton(new ValueString(displayName));

        if (InsightConstants.USE_RESOURCE_BUNDLE)
        {
            ((LocaleAwareJButton)smallSubMenuButton).setFont("D_BUTTON_FONT");
        }
        else
        {
            smallSubMenuButton.setFont(CollectionConfiguration.BUTTON_FONT);
        }

        smallSubMenuButton.setOpaque(true);
        smallSubMenuButton.setFocusPainted(false);
        smallSubMenuButton.setActionCommand(command);
        // Fixed size of 105 by 20; doLayout only positions the buttons and relies on this size.
        smallSubMenuButton.setSize(105, 20);
        smallSubMenuButton.setHorizontalAlignment(SwingConstants.LEFT);

        return(smallSubMenuButton);
    }

    protected JButton createSmallSubMenuButton(ResourceBundleString displayName, String command)
    {
        JButton smallSubMenuButton = new RolloverButton(displayName);

        if (InsightConstants.USE_RESOURCE_BUNDLE)
        {
            ((LocaleAwareJButton)smallSubMenuButton).setFont("D_BUTTON_FONT");
        }
        else
        {
            smallSubMenuButton.setFont(CollectionConfiguration.BUTTON_FONT);
        }

        smallSubMenuButton.setOpaque(true);
        smallSubMenuButton.setFocusPainted(false);
        smallSubMenuButton.setActionCommand(command);
        smallSubMenuButton.setSize(105, 20);
        smallSubMenuButton.setHorizontalAlignment(SwingConstants.LEFT);

        return(smallSubMenuButton);
    }
}
