package com.talrabex.insight.client;

import com.talrabex.insight.client.lunametal.MultipleSelectionListUI;
import com.talrabex.insight.client.lunametal.SelectionValidate;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.ValueString;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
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
import javax.swing.plaf.ListUI;

public class CollectionSelectionPanel
    extends JPanel
    implements KeyListener, ListSelectionListener, SelectionValidate
{
    public static final int LEFT_INSET  =  0;
    public static final int TOP_INSET   =  0;
    public static final int SPACING     = 10; // 10 pixels of space between components
    /**
     * Static, so the most recently built panel's names are what setSelectedCollectionIndices and
     * validateSelection see.
     */
    private static Vector collectionNamesVector =  new Vector(0);

    /* the locale of each collection, in the same order as collectionNamesVector
    */
    private static Vector collectionLocalesVector =  new Vector(0);

    /* padding put before every collection name in the list
    */
    private static String leftPadding = "  ";

    /* records the list indices of the given collections in
     * CollectionConfiguration.CURRENT_SELECTED_INDICES
     */
    public static void setSelectedCollectionIndices(Vector selectedCollections)
    {

        int[] selectedIndices = new int[selectedCollections.size()];
        int found = 0;

        for (int i=0; i < selectedCollections.size(); i++) {
            TrinityCollectionInfo tci = (TrinityCollectionInfo)selectedCollections.elementAt(i);

            // The name must be built exactly as in the constructor, padding, group suffix and
            // locale suffix included, or indexOf finds nothing.
            String name = leftPadding + tci.getCollectionName();
            if ((tci.getGroupDisplayName()!=null) && (tci.getGroupDisplayName().length() > 0))
                name += " - " + tci.getGroupDisplayName();
            name += localeSuffix(tci);

            // A name not in the list is skipped, so only matched list entries are recorded.
            if (collectionNamesVector.contains(name)) {
                int index = collectionNamesVector.indexOf(name);
                selectedIndices[found++] = index;
            }
        }
        int[] matchedIndices = new int[found];
        System.arraycopy(selectedIndices, 0, matchedIndices, 0, found);
        selectedIndices = matchedIndices;

        CollectionConfiguration.CURRENT_SELECTED_INDICES = selectedIndices;
    }

    /* the language suffix the constructor appends to a collection's displayed name
    */
    private static String localeSuffix(TrinityCollectionInfo tci)
    {
        if (!InsightConstants.USE_RESOURCE_BUNDLE)
            return "";
        Locale tciLocale = tci.getLocaleUserServer();
        if (tciLocale.equals(LocaleSetter.getCurrentLocale()))
            return "";
        String langNameInEnglish = "";
        if (tciLocale.getCountry().equals("TW")) {
            langNameInEnglish = " Big5";
        }
        if (tciLocale.getCountry().equals("CN")) {
            langNameInEnglish = " GB2312";
        }
        return " (" + tciLocale.getDisplayLanguage() + langNameInEnglish + ")";
    }

    private String submitCommand          = "";
    private String cancelCommand          = "";
    private Vector availableCollections;
    private TrinityCollectionInfo[] collectionsArray;
    private CancelButtonListener    cancelButtonListener  = null;
    private SubmitButtonListener    submitButtonListener  = null;
    private SelectionAlteredListener selectionListener = null;
    private boolean                 selectionMade         = false;
    protected JList                 collectionList;
    private JLabel                  instructionLabel;
    private JButton                 okButton;
    private JButton                 cancelButton;
    private JScrollPane             collectionScroller;

    public static void debugOut(String s)
    {
        debugOut(s, Debug.MEDIUM);
    }

    public static void debugOut(String s, int level)
    {
        Debug.debugOut("CSP: " + s, level);
    }

    public CollectionSelectionPanel() {}

   /**
    * Creates a new instance of CollectionSelectionPanel.
    */
    public CollectionSelectionPanel(Vector availableCollections,
                                    CancelButtonListener cancelButtonListener)
    {
        super(null); // no layout manager

        super.setOpaque(false);

        this.availableCollections = availableCollections;
        this.cancelButtonListener = cancelButtonListener;

        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            instructionLabel = new LocaleAwareJLabel(new KeyString("T_SELECT_COLLECTION_TO_VIEW_COLON"));
            ((LocaleAwareJLabel)instructionLabel).setFont("D_TEXT_FONT");
            instructionLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
            ((LocaleAwareJLabel)instructionLabel).setSize(
                instructionLabel.getPreferredSize().width, "D_MENU_HEIGHT");
        }
        else {
            instructionLabel = new JLabel("Select the collection to view:");
            instructionLabel.setFont(CollectionConfiguration.TEXT_FONT);
            instructionLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
            instructionLabel.setSize(instructionLabel.getPreferredSize().width, 10);
        }

        // create the collection list and all the other UI components
        collectionNamesVector = new Vector();
        collectionLocalesVector = new Vector();
        collectionsArray = new TrinityCollectionInfo[availableCollections.size()];
        availableCollections.copyInto(collectionsArray);

        int index = -1;
        for (int i=0; i < collectionsArray.length; i++) {
            // create the collection name
            StringBuffer name = new StringBuffer(leftPadding + collectionsArray[i].getCollectionName());
            // and the locale (do them separate)
            Locale locales = collectionsArray[i].getLocaleUserServer();

            if ((collectionsArray[i].getGroupDisplayName()!= null) &&
                (collectionsArray[i].getGroupDisplayName().length() > 0)) {
                    name.append(" - ");
                    name.append(collectionsArray[i].getGroupDisplayName());
            }
            /*  when the collection's locale differs from the current one
            *  put the language at the end of the displayed name
            */
            name.append(localeSuffix(collectionsArray[i]));

            collectionNamesVector.addElement(name.toString());
            collectionLocalesVector.addElement(locales);
            // index is counted but never read.
            index++;
        }
        collectionList = new JList(collectionNamesVector) {
            // This UI class id makes the look and feel supply MultipleSelectionListUI for this
            // list when it is registered.
            public String getUIClassID() {
                return "MultipleSelectionListUI";
            }
        };

        // make sure to set this if we are using the new implementation
        ListUI ui = collectionList.getUI();
        // Only that UI calls back into validateSelection; with any other UI the locale check is
        // skipped.
        if (ui instanceof MultipleSelectionListUI) {
            ((MultipleSelectionListUI)ui).setSelectionValidate(this);
        }

        collectionList.setFont(CollectionConfiguration.BUTTON_FONT);
        collectionList.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
        collectionList.setBackground(CollectionConfiguration.SPLASH_BACKGROUND);
        collectionList.setSelectionForeground(CollectionConfiguration.WINDOW_BACKGROUND);
        collectionList.setSelectionBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
        collectionList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        collectionList.setVisible(true);
        collectionList.addKeyListener(this);
        collectionList.addListSelectionListener(this);
        MouseListener mouseListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int selectedIndex = collectionList.locationToIndex(e.getPoint());
                // A double click on empty space below the last row gives -1 and is ignored.
                if (e.getClickCount() == 2 && selectedIndex != -1) {
                    done();
                }
            }
        };
        collectionList.addMouseListener(mouseListener);

        collectionScroller =
            new JScrollPane( collectionList );
        // HORIZONTAL ScrollBar OFF
        collectionScroller.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );

        collectionScroller.setOpaque(false);
        collectionScroller.getViewport().setOpaque(false);

        collectionScroller.setBorder(
            new MatteBorder(1, 1, 1, 1, CollectionConfiguration.WINDOW_BACKGROUND));

        collectionScroller.getVerticalScrollBar().setUnitIncrement(
            CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);

        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            okButton = createSmallSubMenuButton(new KeyString("T_SELECT"), "OK");
            cancelButton = createSmallSubMenuButton(new KeyString("T_CANCEL"), "CANCEL");
        }
        else {
            okButton     = createSmallSubMenuButton("select", "OK");
            cancelButton = createSmallSubMenuButton("cancel", "CANCEL");
        }

        // capture button events
        okButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e) {
                done();
            }
        } );
        cancelButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e) {
                cancel();
            }
        } );

        // add all the components
        add(instructionLabel);
        add(collectionScroller);
        add(okButton);
        add(cancelButton);
    }

    public JList getList()
    {
        return collectionList;
    }

    public void doLayout()
    {
        Rectangle bounds = getBounds();

        final int OK_CANCEL_X = LEFT_INSET;
        final int OK_CANCEL_Y = TOP_INSET;

        // set the location of the cancel/ok buttons near the bottom
        instructionLabel.setLocation(OK_CANCEL_X, OK_CANCEL_Y);
        okButton.setLocation(OK_CANCEL_X, (bounds.height - okButton.getHeight()));
        // Buttons keep the fixed size set in createSmallSubMenuButton; the cancel button is
        // right-aligned on the ok button's row.
        cancelButton.setLocation(bounds.width - cancelButton.getWidth(), okButton.getY());

        // set the location of the scroller below the instruction label
        int scrollerY = instructionLabel.getY() + instructionLabel.getHeight() + SPACING;

        // The scroller takes the height left between the label and the button row, with SPACING
        // above and below. Example: height 300, label ending at 10, buttons 20 high gives y 20 and
        // height 300-20-10-20 = 250.
        collectionScroller.setBounds(OK_CANCEL_X,
                scrollerY,
                bounds.width,
                bounds.height  -
                scrollerY      -
                SPACING        -
                okButton.getHeight());

        // re-lay out the scroller and its view so the scrollbars are refreshed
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

    public int calculatePanelHeight(int maxHeight)
    {
        // approximate the desired size of the panel based on the contents
        int preferredListHeight = 2;
        if (collectionNamesVector.size() > 0)
            preferredListHeight += collectionList.getCellBounds(0, collectionNamesVector.size()-1).height;
        int preferredPanelHeight = 0 +
            instructionLabel.getHeight() + SPACING +
            preferredListHeight + SPACING +
            okButton.getHeight();

        // if the approximated size is greater than the maximum, use the maximum
        int approvedPanelHeight = preferredPanelHeight;
        // The result never exceeds maxHeight; the list then scrolls.
        if (preferredPanelHeight > maxHeight) {
            approvedPanelHeight = maxHeight;
        }
        return approvedPanelHeight;
    }

    /**
     * This method tells you whether the user has finished making choices in the dialog. Specifically,
     * this tells you if the user has clicked the ok button.
     * @return Indication of whether the dialog is done
     */
    public boolean isSelectionMade()
    {
        return selectionMade;
    }

    /**
     * This method allows one to indicate if the user has completed making a selection
     * in the dialog.
     * @param done Indication of whether the dialog is done
     */
    public void setSelectionMade(boolean done)
    {
        selectionMade = done;
    }

    /**
     * This method tells you which collections the user has selected on the Collection
     * Selection Panel.
     * @return The collections that was selected by the user
     */
    public Vector getCollections()
    {
        int[] indices = getSelectedIndices();
        Vector collections = new Vector(indices.length);

        for (int i=0; i<indices.length; i++) {
            // Indices are list positions, which match collectionsArray because both were filled in
            // the same order.
            collections.addElement(collectionsArray[indices[i]]);
        }
        return collections;
    }

    /**
     * Marks that the user finished making a selection
     */
    public void done()
    {
      setSelectionMade(true);

      // The panel hides itself before notifying the submit listener.
      setVisible(false);

      if (submitButtonListener != null) {
          submitButtonListener.submitButtonActivated(submitCommand);
      }
  }

    /**
     * This method allows one to indicate if the user has completed making a selection in the dialog.
     * @param selectionMade Indication of whether the selection is complete
     */
    public void setDone(boolean selectionMade)
    {
        this.selectionMade = selectionMade;
    }

    /**
     * The listener to be called when the selection changes.
     * @param sal The SelectionAlteredListener that is called when the selection is altered
     */
    public void setSelectionAlteredListener(SelectionAlteredListener sal)
    {
      this.selectionListener = sal;
  }

    /**
     * The listener to be called when the 'cancel' button is clicked in the dialog.
     * @param cbl The CancelButtonlistener that is called when the 'cancel' button is
     * clicked.
     */
    public void setCancelButtonListener(CancelButtonListener cbl)
    {
        cancelButtonListener = cbl;
    }

    /**
     * The listener to be called when the 'ok' button is clicked in the dialog.
     * @param sbl The SubmitButtonlistener that is called when the 'ok' button is
     * clicked.
     */
    public void setSubmitButtonListener(SubmitButtonListener sbl)
    {
        submitButtonListener = sbl;
    }

    /**
     * Sets the command that is passed to the SubmitButtonListener when the
     * 'ok' button is clicked.
     * @param submitCommand The command passed to the SubmitButtonListener
     */
    public void setSubmitCommand(String submitCommand)
    {
        this.submitCommand = submitCommand;
    }

    /**
     * Sets the command that is passed to the CancelButtonListener when the
     * 'cancel' button is clicked.
     * @param cancelCommand The command passed to the CancelButtonListener
     */
    public void setCancelCommand(String cancelCommand)
    {
        this.cancelCommand = cancelCommand;
    }

    /**
     * Sets the display color for the list of collections.
     * @param color Color for list background
     */
    public void setListBackground(Color color)
    {
        collectionList.setBackground(color);
    }

    /**
     * Sets the display color for the list of collections.
     * @param color Color for list foreground
     */
    public void setListForeground(Color color)
    {
        collectionList.setForeground(color);
    }

    /**
     * Sets the display color for list selections. This is the color of the
     * collections that the user has selected.
     * @param color Color for selected list background
     */
    public void setListSelectionBackground(Color color)
    {
        collectionList.setSelectionBackground(color);
    }

    /**
     * Sets the display color for list selections. This is the color of the
     * collections that the user has selected.
     * @param color Color for selected list foreground
     */
    public void setListSelectionForeground(Color color)
    {
        collectionList.setSelectionForeground(color);
    }

    /**
     * Gets the indexes of the collections selected by the user.
     * @return Selected indexes
     */
    public int[] getSelectedIndices()
    {
        return collectionList.getSelectedIndices();
    }

    /**
     * Sets the indexes that indicate which collections in the list are selected.
     * @param selectedIndices Selected indexes
     */
    public void setSelectedIndices(int[] selectedIndices)
    {
        collectionList.setSelectedIndices(selectedIndices);

        selectionChanged();
    }

    public void setSelectedCollections(Vector selectedCollections) {

        collectionList.clearSelection();

        // An unmatched collection is skipped, so no entry is selected for it.
        int[] selectedIndices = new int[selectedCollections.size()];
        int found = 0;

        for (int i=0; i < selectedCollections.size(); i++) {
            TrinityCollectionInfo tci = (TrinityCollectionInfo)selectedCollections.elementAt(i);

            String name = leftPadding + tci.getCollectionName();
            if ((tci.getGroupDisplayName()!=null) && (tci.getGroupDisplayName().length() > 0))
                name += " - " + tci.getGroupDisplayName();
            name += localeSuffix(tci);

            int index = collectionNamesVector.indexOf(name);

            if (index > -1)
                selectedIndices[ found++ ] = index;
        }
        int[] matchedIndices = new int[found];
        System.arraycopy(selectedIndices, 0, matchedIndices, 0, found);
        selectedIndices = matchedIndices;
        collectionList.setSelectedIndices(selectedIndices);

        // Keeps the shared index record in step with what this panel shows.
        CollectionConfiguration.CURRENT_SELECTED_INDICES = selectedIndices;

        selectionChanged();
    }

    public void cancel()
    {
        // if we have a listener... tell it we were canceled
        if (cancelButtonListener != null) {
            cancelButtonListener.cancelButtonActivated(cancelCommand);
        }
    }

    /**
     * This method is called when a user hits the enter or escape key.
     * @param e the key event that was pressed.
     */
    public void keyPressed(KeyEvent e)
    {
        // if enter is typed
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            done();
        }
        // if escape is pressed
        else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            cancel();
        }
    }

    public void keyTyped(KeyEvent e)
    {
    }

    public void keyReleased(KeyEvent e)
    {
    }

    /**
     * @see
  com.talrabex.insight.client.lunametal.SelectionValidate#validateSelection(Vector)
     */
    public Vector validateSelection(Vector selectedItems)
    {
        if (InsightConstants.USE_RESOURCE_BUNDLE) {

            Vector locVector = new Vector();
            Vector newSelections = new Vector();
            Integer[] integer = new Integer[selectedItems.size()];

            // create a Locale vector
            for (int i=0; i<selectedItems.size(); i++) {
                integer[i] = (Integer)selectedItems.elementAt(i);
                // Each selected item is a list index into collectionLocalesVector.
                locVector.addElement((Locale)collectionLocalesVector.elementAt(integer[i]));
            }
            // collect the selections whose locale differs from the first one
            for (int i=0; i<locVector.size(); i++) {
                // The first selection's locale is the reference. If any selection differs, only
                // the differing ones are kept and the first is dropped, so the newest choice in
                // another locale wins. An empty selection is returned unchanged.
                if (locVector.elementAt(0).equals(locVector.elementAt(i)) == false) {
                    newSelections.addElement(selectedItems.elementAt(i));
                }
            }
            // if there are any, they replace the actual selectedItems vector
            if (!newSelections.isEmpty()) {
                // The vector is changed in place, so the caller sees the result both through the
                // argument and the return value.
                selectedItems.removeAllElements();
                for (int i=0; i<newSelections.size(); i++) {
                    selectedItems.addElement(newSelections.elementAt(i));
                }
            }
        }
        return selectedItems;
    }

    // ListSelectionListener Interface

    public void valueChanged(ListSelectionEvent e)
    {
        // Only the final event of a drag notifies, and later on the event thread so the list
        // finishes updating first.
        if (!e.getValueIsAdjusting()) {

            Runnable r = new Runnable() {
                public void run() {
                    selectionChanged();
                }
            };

            SwingUtilities.invokeLater( r );              // do asynchronously
        }
    }

    public synchronized void selectionChanged()
    {
        if (selectionListener != null) {
            Vector infos = getCollections();
            selectionListener.selectionAltered(infos);
        }
    }

    public boolean availableCollectionsChanged() {
        // Starts as true, so the method always returns true, even when the sizes match or the
        // check throws.
        boolean collectionsChanged = true;

        try {
            if (availableCollections.size() != CollectionConfiguration.USER_COLLECTIONS.size()) {
                collectionsChanged = true;
            }
        }
        catch (Exception e) {
            // on error, treat the collections as changed
        }
        return collectionsChanged;
    }

    // PROTECTED FUNCTIONS ==============================================

    protected JButton createSmallSubMenuButton(String label, String action)
    {
        // The string is wrapped as a literal value, not a resource key.
        JButton aButton = new RolloverButton(new ValueString(label));
        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            ((LocaleAwareJButton)aButton).setFont("D_BUTTON_FONT");
        }
        else {
            aButton.setFont(CollectionConfiguration.BUTTON_FONT);
        }
        aButton.setOpaque(true);
        aButton.setFocusPainted(false);
        aButton.setActionCommand(action);
        // A fixed size is required because with no layout manager doLayout only moves the buttons.
        aButton.setSize(105, 20);
        aButton.setHorizontalAlignment(RolloverButton.LEFT);
        return aButton;
    }

    protected JButton createSmallSubMenuButton(ResourceBundleString label, String action)
    {
        JButton aButton = new RolloverButton(label);
        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            ((LocaleAwareJButton)aButton).setFont("D_BUTTON_FONT");
        }
        else {
            aButton.setFont(CollectionConfiguration.BUTTON_FONT);
        }
        aButton.setOpaque(true);
        aButton.setFocusPainted(false);
        aButton.setActionCommand(action);
        aButton.setSize(105, 20);
        aButton.setHorizontalAlignment(RolloverButton.LEFT);
        return aButton;
    }
}
