package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.personalcollections.TabFocusManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldMappingGroup;
import com.talrabex.insight.server.ObjectDataRecord;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JSeparator;

/**
 * The panel which displays the data within the Personal Collection's Editor.  This panel shows
 * one group of information from an ObjectDataRecord.
 */
public class ObjectFormPanel extends AbstractObjectFormPanel {
    /**
     * Prints the given debug message, if debug is on.
     *
     * @param message The debug message to be printed.
     * @see Debug#debugOut
     */
    public static void debugOut(String message) {
        debugOut(message, 2);
    }

    /**
     * Prints the given debug message at the specified level.
     *
     * @param message The debug message to be printed.
     * @param level The level of the debug message.
     * @see Debug#debugOut
     */
    public static void debugOut(String message, int level) {
        Debug.debugOut("ObjectFormPanel: " + message, level);
    }

    protected CopyForwardList          copyForwardList             = null;

    public ObjectFormPanel(ObjectDataRecord dataRecord, AbstractObjectEditor editorView,
                            TabFocusManager tabFocusManager, boolean okayToCopyForward,
                            int groupID, int displayGroupID)
    {
        this(dataRecord, editorView, tabFocusManager, null, okayToCopyForward, groupID,
             displayGroupID);
    }

    public ObjectFormPanel(ObjectDataRecord dataRecord, AbstractObjectEditor editorView,
                            TabFocusManager tabFocusManager, JComponent lastFocusableComp,
                            boolean okayToCopyForward, int groupID, int displayGroupID)
    {
        super(dataRecord, editorView, tabFocusManager, lastFocusableComp, okayToCopyForward,
              groupID, displayGroupID);

        // A panel that may not copy forward switches the flag off on the whole editor, and nothing
        // here switches it back on, so it affects every panel built afterwards.
        if (!okayToCopyForward) {
            ((EditorView) editorView).setOkayToCopyForward(false);
        }
    }

    /**
     * Adds the values for the given group to the Form.
     *
     * @param groups The Vector of FieldMappingGroups to add to the form.
     */
    protected void addValuesToForm(Vector groups) {
        super.addValuesToForm(groups);

        // Each new input is inserted after the previous one, so the tab order follows the order
        // the panels are added.
        JComponent prevComp = this.prevFocusableComponent;

        // Fetched before any element panel is built, because setCopyForwardValues reads it for
        // each new panel.
        copyForwardList =
            ((EditorView) editorView).getCopyForwardListContainer().getList(groupID, true, true);

        FieldMappingGroup fmGrp = null;
        Vector v = null;

        // With a real group ID, only the first group is used and its mappings are the rows. With a
        // negative ID, the vector itself holds a mix of FieldMappings and FieldMappingGroups.
        if (groupID > -1) {
            fmGrp = (FieldMappingGroup) groups.firstElement();
            v = fmGrp.getFieldMappings();
        }
        else {
            v = groups;
        }

        for (int x = 0; (v != null) && (x < v.size()); x++ ) {
            FieldMapping fm = null;

            if (groupID > -1) {
                fm = (FieldMapping) v.get(x);
            }
            else if (v.get(x) instanceof FieldMappingGroup) {
                fmGrp = (FieldMappingGroup) v.get(x);
            }
            else if (v.get(x) instanceof FieldMapping) {
                fm = (FieldMapping) v.get(x);
            }

            // A group with exactly one mapping is shown like a plain field. If an item is neither
            // a mapping nor a group, the previous fmGrp is used again, and it is null on the first
            // item.
            if ((fm != null) || (fmGrp.getFieldMappings().size() == 1)) {
                if (fm == null) {
                    fm = (FieldMapping) fmGrp.getFieldMappings().firstElement();
                }

                // If we have a valid DataRecord, grab it's FieldValue
                if (objectDataRecord != null) {

                    // fieldValue is a field that is not reset between items; when objectDataRecord
                    // is null, the value from the previous field is used again.
                    fieldValue = objectDataRecord.getFieldValueByFieldMapping(fm);
                }

                ObjectFormElementPanel fePanel = null;

                // Add one panel for each value of the field
                if ((fieldValue != null) && (((Vector) fieldValue.getValues()).size() > 0)) {
                    Vector values = (Vector) fieldValue.getValues();

                    for (int i = 0; i < values.size(); i++ ) {
                        String fmValue = (String) values.get(i);
                        // Only the first value shows the label and copy-forward checkbox; later
                        // values are marked as additional fields and get the tighter padding.
                        boolean isFirstFMValue = (i <= 0) ? true : false;

                        fePanel = new ObjectFormElementPanel(fm, fmValue, editorView,
                                                              isFirstFMValue, isFirstFMValue);

                        if (i > 0) {
                            fePanel.setIsAdditionalField(true);
                        }

                        // The insert-or-add choice depends on the field prevFocusableComponent,
                        // not on prevComp, which moves forward as panels are added.
                        if (this.prevFocusableComponent != null) {
                            tabFocusManager.insert(fePanel.getInputComponent(), prevComp);
                        }
                        else {
                            tabFocusManager.add(fePanel.getInputComponent());
                        }

                        prevComp = fePanel.getInputComponent();
                        setCopyForwardValues(fePanel);
                        add(fePanel);
                    }
                }
                else {
                    /*
                     * either field contains no values, or it does not contain the field.
                     */
                    fePanel = new ObjectFormElementPanel(fm, "", editorView, true, true);

                    if (this.prevFocusableComponent != null) {
                        tabFocusManager.insert(fePanel.getInputComponent(), prevComp);
                    }
                    else {
                        tabFocusManager.add(fePanel.getInputComponent());
                    }

                    prevComp = fePanel.getInputComponent();
                    setCopyForwardValues(fePanel);
                    add(fePanel);
                }

                if (fePanel != null) {
                    lastFocusableComponent = fePanel.getInputComponent();

                    // The first focusable component is set only when the first item is a field; it
                    // is left alone when the form starts with a multi-field group.
                    if (x == 0) {
                        firstFocusableComponent = fePanel.getInputComponent();
                    }
                }
            }
            else if (fmGrp.getFieldMappings().size() > 1) {
                int grpID = fmGrp.getFieldGroupID();
                Vector fieldValues = null;

                if (objectDataRecord != null) {
                    fieldValues = objectDataRecord.getFieldGroupsByID(grpID);
                }

                addGroupedValuesToForm(grpID, fieldValues, fmGrp, editorView);

                // This is a grouped value, so check to see the next group to determine if it is
                // a grouped value.  If it is not, we want to add a separator
                if (x < (v.size() - 2)) {
                    Object nextItem = v.get(x + 1);

                    if (!(nextItem instanceof FieldMappingGroup)
                        || (((FieldMappingGroup) nextItem).getFieldMappings().size() <= 1)) {
                        add(new JSeparator());
                    }
                }
            }
        }
    }

    /**
     * Builds the CopyForwardList for this ObjectFormPanel.  The list that is built
     * represents elements that will be copied to another AbstractObjectFormPanel.
     */
    public CopyForwardListContainer buildCopyForwardListContainer() {
        return buildCopyForwardListContainer(null);
    }

    /**
     * Builds the CopyForwardList for the given ObjectFormPanel.  The list that is built
     * represents elements that will be copied to another AbstractObjectFormPanel.
     *
     * @param currContainer The CopyForwardListContainer to build the new CopyForwardList to.
     * @return The CopyForwardListContainer with the new CopyForwardList appended to it.
     */
    public CopyForwardListContainer buildCopyForwardListContainer(CopyForwardListContainer
                                                                  currContainer)
    {
        if (currContainer == null) {
            currContainer = new CopyForwardListContainer();
        }

        CopyForwardList cfl = new CopyForwardList(this.groupID);

        Component[] comps = getComponents();

        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof ObjectFormElementPanel) {
                ObjectFormElementPanel fePanel = (ObjectFormElementPanel) comps[i];

                // If the checkbox is checked, add it to the list of CopyForwardElements.  Only
                // go on if this element panel contains some text
                if (fePanel.isCopyForwardChecked() && (fePanel.getInputComponent().getText().length() > 0)) {
                    cfl.add(fePanel);
                }
            }
            // Recursively go through ObjectFormPanels to find list elements.
            else if (comps[i] instanceof AbstractObjectFormPanel && comps[i] instanceof ObjectFormPanel) {
                currContainer = ((ObjectFormPanel) comps[i]).buildCopyForwardListContainer(currContainer);
            }
        }

        if (cfl.size() > 0) {
            currContainer.add(cfl);
        }

        return currContainer;
    }


    /**
     * Each new panel takes the first unused stored entry with the same fieldID and then returns,
     * so repeated values of one field use up stored entries in order. A panel that already has
     * text replaces the stored entry, and an empty one copies the stored text in. Either way the
     * entry is marked used.
     */
    public void setCopyForwardValues(CopyForwardController fePanel) {

        if (((EditorView) editorView).isOkayToCopyForward()) {
            for (int i = 0; (copyForwardList != null) && (i < copyForwardList.size()); i++) {
                if (!copyForwardList.isPanelUsed(i) &&
                    (copyForwardList.get(i) instanceof ObjectFormElementPanel) &&
                    (fePanel instanceof ObjectFormElementPanel))
                {

                    ObjectFormElementPanel copyFwdPanel =
                        (ObjectFormElementPanel) copyForwardList.get(i);

                    ObjectFormElementPanel newPanel = (ObjectFormElementPanel) fePanel;

                    if (newPanel.getFieldMapping().fieldID == copyFwdPanel.getFieldMapping().fieldID) {
                        newPanel.setCopyForwardChecked(true);

                        if (newPanel.getInputComponent().getText().length() > 0) {
                            copyForwardList.set(i, newPanel);
                        }
                        else {
                            newPanel.getInputComponent().setText(copyFwdPanel.getInputComponent()
                                                                             .getText());
                            copyForwardList.setPanelUsed(i, true);
                        }

                        copyForwardList.setPanelUsed(i, true);
                        return;
                    }
                }
            }
        }
    }
}
