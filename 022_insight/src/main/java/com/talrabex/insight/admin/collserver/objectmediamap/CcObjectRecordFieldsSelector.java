package com.talrabex.insight.admin.collserver.objectmediamap;

import com.talrabex.insight.admin.VerticalStackResizeWidthLayout;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * Panel of two combo boxes picking which object record fields the thumbnails show, with Apply and
 * Close buttons.
 */
public class CcObjectRecordFieldsSelector extends JPanel implements ActionListener {
    /**
     * Debugging convenience function.
     */
    public static void debugOut(String s) {
        debugOut(s, Debug.MEDIUM);
    }

    /**
     * Debugging convenience function.
     */
    public static void debugOut(String s, int debugLevel) {
        Debug.debugOut("CcObjectRecordFieldsSelector: " + s, debugLevel);
    }

    /**
     * The number of object record field selection boxes shown.
     */
    protected static final int OBJECT_RECORD_FIELDS = 2;

    /**
     * The action command for when to apply the new field mapping.
     */
    protected static final String APPLY_FIELDS_COMMAND = "apply-fields-command";

    /**
     * The action command for when to cancel working with the new field
     * mapping.
     */
    protected static final String CANCEL_COMMAND = "cancel-command";

    /**
     * The default size used here.
     */
    protected static final Dimension DEFAULT_SIZE = new Dimension(310, 120);

    /**
     * The list of object record fields.
     */
    protected List fields;

    /**
     * A reference to the owning object media mapping edit component.
     */
    protected CcObjectMediaMappingEditComponent objMedEditComponent;

    /**
     * This label explains what the combo boxes below it are used for.
     */
    protected JLabel fieldSelectionLabel;

    /**
     * List of all the existing field selection combo boxes.
     */
    protected List fieldSelectionBoxes = new Vector(OBJECT_RECORD_FIELDS);

    /**
     * This panel contains all of the field selection combo boxes which
     * display the fields to use when displaying details about the object
     * records in the thumbnails.
     */
    protected JPanel fieldSelectionBoxPanel;

    /**
     * This is the button used to apply the field mappings.
     */
    protected JButton applyFieldsButton;

    /**
     * This button is used to cancel working with the new field values.
     */
    protected JButton cancelButton;

    /**
     * Creates new CcObjectRecordFieldsSelector, initializing the combo boxes
     * for selecting the object record's fields to display.
     */
    public CcObjectRecordFieldsSelector(List fields) {
        this.fields = fields;
        initComponents();
    }

    /**
     * Set the object media editing component associated with this media
     * mapping dialog.
     *
     * @param objMedEditComponent the object media mapping edit component for
     * updating the current view.
     */
    public void setObjectMediaMappingEditComponent(CcObjectMediaMappingEditComponent objMedEditComponent) {
        this.objMedEditComponent = objMedEditComponent;
    }

    /**
     * Initialize the components used here.
     */
    protected void initComponents() {
        // Null layout; doLayout below places every child by hand.
        setLayout(null);
        setSize(DEFAULT_SIZE);

        //Make a line border.
        setBorder(new CompoundBorder(new EmptyBorder(5, 5, 5, 5),
            BorderFactory.createLineBorder(Color.black)));

        // create and set up the field selection label
        fieldSelectionLabel = createLabel("Select the object record fields.");
        fieldSelectionLabel.setBorder(new CompoundBorder(new MatteBorder(0, 0, 1, 0, Color.black),
            new EmptyBorder(0, 4, 0, 0)));

        // create and setup the field selection combo box panel
        fieldSelectionBoxPanel = new JPanel(new VerticalStackResizeWidthLayout(OBJECT_RECORD_FIELDS)) {
            // Each combo box is laid out again after the stack layout resizes it, so its own
            // contents follow the new width.
            public void doLayout() {
                super.doLayout();

                int i;

                // ensure each combo box is laid out
                for (i = 0; i < fieldSelectionBoxes.size(); i++) {
                    JComboBox box = (JComboBox)fieldSelectionBoxes.get(i);
                    box.doLayout();
                }
            }
        };


        // The panel must exist before loading, because loading clears it and fills it again.
        loadFieldSelectionBoxPanel();
        fieldSelectionBoxPanel.setBorder(new EmptyBorder(2,2,2,2));
        fieldSelectionBoxPanel.setSize(fieldSelectionBoxPanel.getPreferredSize());

        // create and setup the apply fields button
        applyFieldsButton = createButton("Apply Fields", APPLY_FIELDS_COMMAND);

        // create and setup the close button
        cancelButton = createButton("Close", CANCEL_COMMAND);

        // add the components
        add(fieldSelectionLabel);
        add(fieldSelectionBoxPanel);
        add(applyFieldsButton);
        add(cancelButton);
    }

    /**
     * Layout the child components.
     */
    public void doLayout() {
        // some layout constants
        final int BUFFER = 2;

        // get the insets
        Insets insets = getInsets();
        int x = insets.left;
        int y = insets.top;
        int w = getWidth() - insets.left - insets.right;

        // setup the label and size the buttons
        fieldSelectionLabel.setBounds(x, y, getWidth() - insets.left - insets.right, fieldSelectionLabel.getHeight());
        cancelButton.setSize(cancelButton.getPreferredSize());
        applyFieldsButton.setSize(applyFieldsButton.getPreferredSize());

        // When both buttons plus three 2-pixel gaps do not fit, each gets half of what is left; at
        // width 200 that is (200-6)/2 = 97.
        if (BUFFER + applyFieldsButton.getWidth() + BUFFER + cancelButton.getWidth() + BUFFER > w) {
            int buttonWidth = (w - BUFFER * 3) / 2;

            cancelButton.setBounds(getWidth() - insets.right - buttonWidth - BUFFER,
                getHeight() - insets.bottom - cancelButton.getHeight() - BUFFER,
                buttonWidth, cancelButton.getHeight());

            // Apply fills the space from the left gap up to just before Close.
            applyFieldsButton.setBounds(x + BUFFER, cancelButton.getY(),
                cancelButton.getX() - BUFFER - x - BUFFER, applyFieldsButton.getHeight());
        }
        else {
            // set the locations of each button
            cancelButton.setLocation(getWidth() - insets.right - cancelButton.getWidth() - BUFFER, getHeight() - insets.bottom - cancelButton.getHeight() - BUFFER);
            applyFieldsButton.setLocation(cancelButton.getX() - BUFFER - applyFieldsButton.getWidth(), cancelButton.getY());
        }

        // set the field selection combo box panel. combo boxes will be laid
        // out within it below
        fieldSelectionBoxPanel.setBounds(x,
                                         y + fieldSelectionLabel.getHeight() + BUFFER,
                                         getWidth() - insets.left - insets.right,
                                         applyFieldsButton.getY() - BUFFER - (y + fieldSelectionLabel.getHeight() + BUFFER));

        fieldSelectionBoxPanel.doLayout();
        fieldSelectionBoxPanel.repaint();
    }

    /**
     * Returns the selected fields from this field selector.
     * @return the selected object record fields to use when display object
     * details.
     */
    public Field[] getSelectedFields() {
        // One entry per box, in box order; an entry is null if its box has nothing selected.
        Field[] selectedFields = new Field[fieldSelectionBoxes.size()];

        for (int i = 0; i < fieldSelectionBoxes.size(); i++) {
            selectedFields[i] = (Field)((JComboBox)fieldSelectionBoxes.get(i)).getSelectedItem();
        }

        return selectedFields;
    }

    /**
     * Update the JComboBox fields.  This is used to update the fields
     * available to be selected for display when showing object details.
     *
     * @param fields the available fields to select from.
     */
    public void updateFieldList(List fields) {
        // Choices are read before the boxes are rebuilt, because the rebuild discards them.
        Field[] selectedFields = getSelectedFields();
        this.fields = fields;

        // New boxes start at the default indexes 0 and 1 before the old choices are matched back.
        loadFieldSelectionBoxPanel();

        // re-select the selected items
        for (int i = 0; i < selectedFields.length ||i < fieldSelectionBoxes.size(); i++) {
            // Old fields are matched to the new list by field ID, not by identity.
            int selectedIndex = getFieldIndex(selectedFields[i]);

            // A field missing from the new list keeps its box at the default index.
            if (selectedIndex > -1) {
                ((JComboBox)fieldSelectionBoxes.get(i)).setSelectedIndex(selectedIndex);
            }
        }
    }

    /**
     * An action event handler for the buttons on this panel.
     *
     * @param e the action event that was performed.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();

        debugOut("Received action: " + command);

        if (command.equals(APPLY_FIELDS_COMMAND)) {
            // update the object record field display mapping
            if (objMedEditComponent != null) {
                objMedEditComponent.applyFields();
            }
        }
        else if (command.equals(CANCEL_COMMAND)) {
            // cancel working with the new field mapping
            if (objMedEditComponent != null) {
                objMedEditComponent.cancelChangeFields();
            }
        }
    }

    /**
     * Loads the fields selection JComboBoxes into the panel.  This is called
     * each time the fields to select from are changed.
     */
    protected void loadFieldSelectionBoxPanel() {
        // Old boxes are removed before new ones are added, so there are never more than two.
        fieldSelectionBoxPanel.removeAll();
        fieldSelectionBoxes.clear();

        for (int i = 0; i < OBJECT_RECORD_FIELDS; i++) {
            // create the box and add it
            JComboBox box = createFieldSelectionBox(i);

            fieldSelectionBoxes.add(box);
            fieldSelectionBoxPanel.add(box);
        }
    }

    /**
     * Creates a new field selection JComboBox.
     */
    protected JComboBox createFieldSelectionBox(int mappingIndex) {
        // create the box
        JComboBox box = new JComboBox();

        // add items
        for (int i = 0; i < fields.size(); i++) {
            box.addItem(fields.get(i));
        }

        // Selects the entry at this index only when the list has one.
        if (mappingIndex < box.getItemCount()) {
            box.setSelectedIndex(mappingIndex);
        }
        box.doLayout();
        box.setSize(box.getPreferredSize());

        return box;
    }

    /**
     * Returns the index of the specified field.
     * @return The field's index or -1 if it was not found.
     */
    protected int getFieldIndex(Field field) {
        int index = -1;

        // A null field or a null list gives -1.
        for (int i = 0; (field != null) && (fields != null) && (i < fields.size()); i++) {
            if (((Field)fields.get(i)).fieldID == field.fieldID) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Method used to make a new button.
     */
    protected JButton createButton(String str, String command) {
        JButton b = new JButton(str);
        b.setSize(b.getPreferredSize());
        b.setActionCommand(command);
        b.addActionListener(this);
        return b;
    }

    /**
     * Method used to make a new label.
     */
    protected JLabel createLabel(String str) {
        JLabel label = new JLabel(str);
        label.setSize(label.getPreferredSize());
        label.setVerticalAlignment(JLabel.CENTER);
        return label;
    }
}
