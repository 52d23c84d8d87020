/*
 * Builds an EntityFormElementPanel row for each value of each field of one entity and fills empty
 * fields from the editor's copy-forward lists. addValuesToForm fetches this entity type's
 * CopyForwardList from the EditorView container. It then creates one row per stored value, or one
 * blank row, and passes each row to setCopyForwardValues before adding it.
 * buildCopyForwardListContainer works the other way: it gathers the checked, non-empty rows of
 * this panel and of nested EntityFormPanels into one container. editorView is cast to EditorView
 * throughout, so this panel needs that editor type.
 */
package com.talrabex.insight.client.pcm.editor;

import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityField;

import java.awt.Component;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

@SuppressWarnings("serial")
public class EntityFormPanel extends AbstractEntityFormPanel
{

    public static void debugOut(String message)
    {
        debugOut(message, Debug.MEDIUM);
    }

    public static void debugOut(String message, int level)
    {
        Debug.debugOut("EntityFormPanel: " + message, level);
    }

    /**
     * Set in addValuesToForm. While it is null, setCopyForwardValues copies nothing.
     */
    protected CopyForwardList copyForwardList = null;

    public EntityFormPanel(
    	CollectionParameters params,
    	Entity entity,
    	AbstractEntityEditor editorView)
    throws CollectionBuildingIOException
    {

    	// No previous focusable component.
    	this(params, entity, editorView, null);
    }

    public EntityFormPanel(
    	CollectionParameters params,
    	Entity entity,
    	AbstractEntityEditor editorView, JComponent prevFocusableComponent)
    	throws CollectionBuildingIOException
    {
    	super(params, entity, editorView, prevFocusableComponent);
        // A non-dependent entity turns copy forward off on the editor, and setCopyForwardValues
        // then returns without copying.
        if (!isDependent)
            ((EditorView)editorView).setOkayToCopyForward(false);
    }

    protected void addValuesToForm(List allValues) throws CollectionBuildingIOException
    {
        super.addValuesToForm(allValues);
        JComponent preceedingComponenet = prevFocusableComponent;

        // get the copy forward list for this entity type
        CopyForwardListContainer cfc = ((EditorView)editorView).getCopyForwardListContainer();

        // Only lists stored under this entity type's ID are used.
        copyForwardList = cfc.getList(entity.getEntityType().getEntityTypeID(), true, true);

        // Only EntityField entries produce rows; other entries in the list are skipped.
        for (int i = 0; allValues != null && i < allValues.size(); i++)
            if (allValues.get(i) instanceof EntityField)
            {
                EntityField entityField = (EntityField)allValues.get(i);
                // Tells the editor that at least one required field is on screen.
                if (entityField.isRequired())
                    editorView.setRequiredFieldPresent(true);

                // cast the object as an entity field
                int fieldID = ((EntityField)allValues.get(i)).getFieldID();

                // get the field value from the entity
                fieldValue = entity.getFieldValue(fieldID, false);

                // if this field doesn't already have values and there is a list
                // of copy forward components, look through them and set the values
                // if the fields match
                if (((Vector)fieldValue.getValues()).size() == 0 && copyForwardList != null && copyForwardList.size() > 0)
                {
                    Iterator iter = copyForwardList.iterator();
                    while (iter.hasNext())
                    {
                        Object obj = iter.next();
                        if (obj instanceof EntityFormElementPanel)
                        {
                            EntityFormElementPanel fep = (EntityFormElementPanel)obj;
                            // The loop does not stop at a match, so if two list entries have
                            // values for the same field, the later one wins.
                            if (fep.getField().getFieldID() == fieldID &&
                                fep.fieldValue.getValues().size() > 0)
                            {
                                fieldValue = fep.fieldValue;
                            }
                        }
                    }
                }

                EntityFormElementPanel efep = null;

                // One row per stored value. Only the first row shows the label and the check box;
                // later rows are marked additional, which tightens spacing and skips the asterisk.
                // Example: three values give three rows, labelled only on the first.
                if (((Vector)fieldValue.getValues()).size() > 0)
                {
                    Vector additionalFieldValues = (Vector)fieldValue.getValues();
                    for (int j=0; j<additionalFieldValues.size(); j++)
                    {
                        String fieldValueText = (String)additionalFieldValues.get(j);
                        boolean showLabel = j <= 0;
                        boolean showCheck = showLabel;
                        efep = new EntityFormElementPanel(params, fieldValue, editorView,
                            fieldValueText, showLabel, showCheck, entity.getEntityType());
                        if (j>0)
                            efep.setIsAdditionalField(true);
                        preceedingComponenet = efep.getInputComponent();
                        setCopyForwardValues(efep);
                        add(efep);
                    }
                }
             // else the field has no value. Just create the form field.
                else
                {
                    boolean showCheck = true;
                    // A field with no values still gets one blank row with label and check box, so
                    // copy forward can fill it.
                    efep = new EntityFormElementPanel(params, fieldValue, editorView, "", true, showCheck, entity.getEntityType());
                    preceedingComponenet = efep.getInputComponent();
                    setCopyForwardValues(efep);
                    add(efep);
                }
                if (efep != null)
                {
                    // The last row built becomes lastFocusableComponent. firstFocusableComponent
                    // is set only when the first entry of allValues is an EntityField.
                    lastFocusableComponent = efep.getInputComponent();
                    if (i==0)
                        firstFocusableComponent = efep.getInputComponent();
                }
            }
    }

    public CopyForwardListContainer buildCopyForwardListContainer()
    {
        // Starts a new container.
        return buildCopyForwardListContainer(null);
    }

    /**
     * Recursive. The same container is passed down to nested EntityFormPanels, so their lists are
     * added before this panel's own list.
     */
    public CopyForwardListContainer buildCopyForwardListContainer(CopyForwardListContainer list)
    {
        if (list == null)
            list = new CopyForwardListContainer();

        CopyForwardList copyForwards = new CopyForwardList(getEntity().getEntityType().getEntityTypeID());
        Component[] components = getComponents();
        for (int i=0; i<components.length; i++)
        {
            if (components[i] instanceof EntityFormElementPanel)
            {
                EntityFormElementPanel entityFormElementPanel = (EntityFormElementPanel)components[i];
                // A row is kept only if the editor is not locked out, its box is checked and its
                // input is not empty.
                if (!editorView.isEntityLockedOut() && entityFormElementPanel.isCopyForwardChecked() &&
                    entityFormElementPanel.getInputComponent().getText().length() > 0)
                    copyForwards.add(entityFormElementPanel);
            }
            else if (components[i] instanceof AbstractEntityFormPanel && components[i] instanceof EntityFormPanel)
            {
                EntityFormPanel dep = (EntityFormPanel)components[i];
                list = dep.buildCopyForwardListContainer(list);
            }
        }

        // An empty list is not added to the container.
        if (copyForwards.size() > 0)
        {
            list.add(copyForwards);
        }

        return list;
    }

    /**
     * Finds the first unused list entry that matches the new row, uses it and returns. Plain
     * entries match by field ID; entries holding a vocabulary entity match by that entity's type.
     */
    public void setCopyForwardValues(CopyForwardController panel)
    {
        if (!editorView.isEntityLockedOut() && ((EditorView)editorView).isOkayToCopyForward())
        {
            for (int i=0; copyForwardList != null && i<copyForwardList.size(); i++)
            {
                if (!copyForwardList.isPanelUsed(i))
                {
                    if (copyForwardList.get(i) instanceof EntityFormElementPanel && panel instanceof EntityFormElementPanel)
                    {
                        EntityFormElementPanel copyFwdElement = (EntityFormElementPanel)copyForwardList.get(i);
                        EntityFormElementPanel newPanel = (EntityFormElementPanel)panel;

                        if (copyFwdElement.getVocabularyEntity() == null)
                        {
                            if (newPanel.getField().fieldID == copyFwdElement.getField().fieldID)
                            {
                                newPanel.setCopyForwardChecked(true);
                                // A row that already has text takes over the list slot instead of
                                // receiving the copied text.
                                if (newPanel.getInputComponent().getText().length() > 0)
                                    copyForwardList.set(i, newPanel);
                                else
                                {
                                    newPanel.getInputComponent().setText(copyFwdElement.getInputComponent().getText());
                                    copyForwardList.setPanelUsed(i, true);
                                }
                                copyForwardList.setPanelUsed(i, true);
                                // Returning after one match means each list entry fills at most
                                // one row. The next row for the same field matches the next unused
                                // entry.
                                return;
                            }
                        }
                        // otherwise match the related entity fields
                        else if (newPanel.getVocabularyEntity() != null &&
                          newPanel.getVocabularyEntity().getEntityType() == copyFwdElement.getVocabularyEntity().getEntityType())
                        {
                            newPanel.setCopyForwardChecked(true);
                            if (newPanel.getInputComponent().getText().length() > 0)
                                copyForwardList.set(i, newPanel);
                            else
                            {
                                Entity copiedEntity = copyFwdElement.getVocabularyEntity();
                                // Feeding the copied entity through entityKeySelected sets the new
                                // row's vocabulary entity and its text together.
                                newPanel.entityKeySelected(copiedEntity, null);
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
}
