package com.talrabex.insight.inscribe.entitymerge;

import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.inscribe.EntityField;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The top panel of the entity merge tool.
 */
public class EntityMergeTopPanel
    extends JPanel
    implements ActionListener
{
    protected static final int XSPACING = 5; // number of pixels between each component
    protected static final int YSPACING = 2; // number of pixels between each component
    protected static final int BUTTON_HEIGHT = 20; // the fixed height of the buttons
    protected static final int MIN_CRITERIA_BUTTON_WIDTH = 100; // the minimum size of the criteria buttons
    protected static final int MAX_CRITERIA_BUTTON_WIDTH = 250; // the maximum size of the criteria buttons

    protected EntityMergePanel mergePanel = null; // reference to the merge panel (used to get to other methods)
    protected JComboBox typesComboBox = null; // the combo box that lists all of the entity types
    protected JComboBox fieldsComboBox = null; // the combo box that lists all of the fields in the selected entity type
    protected JButton searchButton = null;
    protected JTextField searchText = null; // the text field where the search text is typed into
    protected JTextArea typesLabel = null; // the label text that appears above the entity types combo box
    protected JTextArea fieldsLabel = null; // the label text that appears above the fields combo box
    protected JTextArea containsLabel = null; // the label text that appears above the Contains text field
    // keep track of the widths for each to prevent calculating it every time it lays out
    int typesLabelWidth;
    int fieldsLabelWidth;
    int containsLabelWidth;

    public static void debugOut(String message) {
        debugOut(message, Debug.MEDIUM);
    }

    public static void debugOut(String message, int debugLevel) {
        Debug.debugOut("TableViewMainPanel: " + message, debugLevel);
    }

    /**
     * Constructs the top panel of the merge tool.
     *
     * @param mergePanel_ the parent merge panel (used to get to other methods)
     */
    public EntityMergeTopPanel(EntityMergePanel mergePanel_) {
    	// A null layout means doLayout below sets every child's bounds by hand.
    	super(null);
    	// store reference to merge panel for later use
    	mergePanel = mergePanel_;

        setBorder(BorderFactory.createEmptyBorder(0,2,0,2));

        // "Select an entity type
        typesLabel = MedeComponentFactory.createTextAreaLabel(MedeResources.MERGE_TYPES_LABEL);
        // Label widths are measured once here with the default toolkit's font metrics, so a later
        // change to a label's text or font will not resize it.
        typesLabelWidth = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(typesLabel.getFont()), typesLabel.getText());

        typesComboBox = MedeComponentFactory.createDropDown();
        // This panel listens to both combo boxes and to the search button, and actionPerformed
        // tells them apart by event source.
        typesComboBox.addActionListener(this);

    	// "Select a field
        fieldsLabel = MedeComponentFactory.createTextAreaLabel(MedeResources.MERGE_FIELDS_LABEL);
        fieldsLabelWidth = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(fieldsLabel.getFont()), fieldsLabel.getText());

        fieldsComboBox = MedeComponentFactory.createDropDown();
        fieldsComboBox.addActionListener(this);

        // "Where the text contains
        containsLabel = MedeComponentFactory.createTextAreaLabel(MedeResources.MERGE_CONTAINS_LABEL);
        containsLabelWidth = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(containsLabel.getFont()), containsLabel.getText());

        // the search text field
        searchText = MedeComponentFactory.createTextField();

        // "Search"
        searchButton = MedeComponentFactory.createRolloverButton(MedeResources.MERGE_SEARCH, "command-merge-search", this, SwingConstants.CENTER);


        // put all components on this merge panel
        add(typesLabel);
        add(typesComboBox);
        add(fieldsLabel);
        add(fieldsComboBox);
        add(containsLabel);
        add(searchText);
        add(searchButton);
    }

    /**
     * Initializes the fields combo box with the edit type's fields.
     */
    protected void initializeFields() {
        // Load all of the entity types into the combo box, ignoring dependent
        // entity types and primary types
        Iterator typeIterator = mergePanel.entityManager.getEntityTypes().iterator();
        EntityType type;
        // The null check guards only the iterator; each type is cast without a check.
        while (typeIterator != null && typeIterator.hasNext()) {
        	type = (EntityType) typeIterator.next();
        	// Dependent and primary entity types are left out of the list.
        	if (!type.isDependent() && !type.isPrimaryType()) {
        		typesComboBox.addItem(type);
        	}
        }
        // Default selected entity type is the first one in the list. When it's auto-selected,
        // no action is fired, so do it manually.
        mergePanel.selectedEntityType = (EntityType)typesComboBox.getItemAt(0);

        // Initialize entity fields dropdown with the selected type's fields
        fieldsComboBox.removeAllItems();
        Iterator fieldIterator = ((EntityType)typesComboBox.getSelectedItem()).getEntityFields().iterator();
        while (fieldIterator.hasNext()) {
        	fieldsComboBox.addItem(fieldIterator.next());
        }
        try {
            // setSelectedIndex(0) throws IllegalArgumentException on an empty combo box; that case
            // is only logged.
            typesComboBox.setSelectedIndex(0); // Default to the first object in the list
        } catch (IllegalArgumentException e) {
            debugOut("invalid type selection:" + InsightUtilities.getStackTrace(e));
        }
    }


    /**
     * Resets the EntityFields that's listed in the combo box to the mergePanel's selected EntityType's fields.
     */
    public void refreshEntityFields() {
        // This also fires actions on fieldsComboBox, which pass the current selection (possibly
        // null) to setEntityField.
        fieldsComboBox.removeAllItems();
        Iterator iterator = mergePanel.getEntityType().getEntityFields().iterator();
        while ( iterator.hasNext()) {
        	fieldsComboBox.addItem(iterator.next());
        }
    }


	/**
	 * Called when an action is fired from this panel.
	 *
	 * @param evt the action event that was fired
	 */
    public void actionPerformed(ActionEvent evt) {
        // Events are dispatched by source, and for the button also by action command, which
        // setUIState switches between search and cancel.
        if (evt.getSource() == typesComboBox) {
            // when an entity type has been selected from the entity type combo box,
        	// tell the merge panel to set the currently selected entity type
        	mergePanel.setEntityType( (EntityType) typesComboBox.getSelectedItem() );
        } else if (evt.getSource() == fieldsComboBox) {
            // when an entity field has been selected from the entity field combo box,
        	// tell the merge panel to set the currently selected entity field
        	mergePanel.setEntityField( (EntityField) fieldsComboBox.getSelectedItem() );
        } else if (evt.getSource() == searchButton) {
            // Search button, to search for equivalences
            if (evt.getActionCommand().equals("command-merge-search")) {
                // The action command is "command-merge-search" in UI states 0 and 2, but in state
                // 2 the button is disabled.
                mergePanel.doEquivalenceSearch(0, 2, false);
            }

            // Cancel button, to cancel the search for equivalences
            else if (evt.getActionCommand().equals("command-cancel-merge-search")) {
                mergePanel.cancelEquivalenceSearch();
            }
        }
    }

    /**
     * Lays the components out.
     *
     * @see java.awt.Component#doLayout()
     */
    public void doLayout() {
        Insets insets = getInsets();
        int startX = insets.left, startY;

        // The label row plus the spacing plus the fixed button height form one block that is
        // centered vertically in the panel.
        int componentHeights = typesLabel.getPreferredSize().height + YSPACING + BUTTON_HEIGHT;
        int compY = getHeight() - insets.top - insets.bottom;

        // The label and the combo box below it are centered vertically together.
        startY = new Double((compY / 2) - (componentHeights / 2)).intValue();

        // Every combo box and the text field share this row, which sits one label height plus
        // YSPACING below the label row.
        int compListingTypesY = startY + typesLabel.getPreferredSize().height + YSPACING;



        // entity types combo box

        // Set up the total size of the first listing of the data:
        // "Select an object type" and the object type combo box
        // The combo box gets the preferred width, unless it's too big or small, in which it will execute
        // the appropriate min/max length processing
        double comboBoxWidth = typesComboBox.getPreferredSize().getWidth();
        // The combo box width is clamped to 100..250 pixels, so a long type name cannot push the
        // later controls off the panel.
        if (comboBoxWidth > MAX_CRITERIA_BUTTON_WIDTH) {
            comboBoxWidth = MAX_CRITERIA_BUTTON_WIDTH;
        } else if (comboBoxWidth < MIN_CRITERIA_BUTTON_WIDTH) {
            comboBoxWidth = MIN_CRITERIA_BUTTON_WIDTH;
        }

        // The label is shifted right by the text field's left inset so its text lines up with the
        // text inside the controls below it.
        typesLabel.setBounds(
            startX + searchText.getInsets().left,
            startY,
            typesLabelWidth,
            typesLabel.getPreferredSize().height);

        typesComboBox.setBounds(
            startX,
            compListingTypesY,
            new Double(comboBoxWidth).intValue(),
            BUTTON_HEIGHT);

        // make sure the end of listing the types is referenced for the next component
        startX = (int)(startX + (comboBoxWidth + XSPACING));


        // entity fields combo box

        // Set up the total size of the second listing of the data:
        // "Select a field" and the field combo box
        // The combo box gets the preferred width, unless it's too big or small, in which it will execute
        // the appropriate min/max length processing
        comboBoxWidth = fieldsComboBox.getPreferredSize().getWidth();
        if (comboBoxWidth > MAX_CRITERIA_BUTTON_WIDTH) {
            comboBoxWidth = MAX_CRITERIA_BUTTON_WIDTH;
        } else if (comboBoxWidth < MIN_CRITERIA_BUTTON_WIDTH) {
            comboBoxWidth = MIN_CRITERIA_BUTTON_WIDTH;
        }

        fieldsLabel.setBounds(
            startX + searchText.getInsets().left,
            startY,
            fieldsLabelWidth,
            fieldsLabel.getPreferredSize().height);

        fieldsComboBox.setBounds(
            startX,
            compListingTypesY,
            new Double(comboBoxWidth).intValue(),
            BUTTON_HEIGHT);

        // make sure the end of listing the fields is referenced for the next component
        startX = (int)(startX + (comboBoxWidth + XSPACING));


        // Place the "contains" label and the text field
        containsLabel.setBounds(
            startX + searchText.getInsets().left,
            startY,
            containsLabelWidth,
            containsLabel.getPreferredSize().height);

        // The text field takes the width just given to the contains label, so that label must be
        // placed first.
        searchText.setBounds(
            startX,
            compListingTypesY,
            containsLabel.getWidth(),
            BUTTON_HEIGHT);

        // Called directly because the panel has no layout manager to lay out the child after its
        // bounds change.
        searchText.doLayout();


        // search button

        // Place the search button at the right edge of the panel
        int componentStartX = getWidth() - insets.right - new Float(150).intValue();

        searchButton.setBounds(
            componentStartX,
            compListingTypesY,
            new Float(150).intValue(),
            BUTTON_HEIGHT);

    }

	/**
	 * Retrieve the text that's in the search box.
	 *
	 * @return the text that's entered in the text field
	 */
    public String getSearchText() { return searchText.getText(); }

    /**
     * Sets the UI state of the search controls.
     *
     * @param state UI state value for the search
     */
    public void setUIState(int state) {

        // State 0 means idle (all enabled), 1 means searching (only the button, as Cancel) and 2
        // means everything disabled; other values change nothing.
        switch (state) {

	        case EntityMergePanel.STATE_WAITING :
	            typesComboBox.setEnabled(true);
	            fieldsComboBox.setEnabled(true);
	            searchText.setEnabled(true);
	            searchButton.setEnabled(true);
	            searchButton.setText(MedeResources.MERGE_SEARCH);
	            searchButton.setActionCommand("command-merge-search");
	            break;

	        case EntityMergePanel.STATE_SEARCHING :
	            typesComboBox.setEnabled(false);
	            fieldsComboBox.setEnabled(false);
	            searchText.setEnabled(false);
	            searchButton.setEnabled(true);
	            searchButton.setText(MedeResources.MERGE_CANCEL_SEARCH);
	            // Switching the command turns the same button into Cancel, and actionPerformed
	            // reads it.
	            searchButton.setActionCommand("command-cancel-merge-search");
	            break;

	        case EntityMergePanel.STATE_MERGING :
	            typesComboBox.setEnabled(false);
	            fieldsComboBox.setEnabled(false);
	            searchText.setEnabled(false);
	            searchButton.setEnabled(false);
	            searchButton.setText(MedeResources.MERGE_SEARCH);
	            searchButton.setActionCommand("command-merge-search");
	            break;
	    }

    }

}
