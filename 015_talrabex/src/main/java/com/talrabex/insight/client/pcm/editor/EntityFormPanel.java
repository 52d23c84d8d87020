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

/**
 * EntityFormPanel is used to display a single
 * Entity instance in the EditView tab.  Each EntityField attached to that
 * Entity is added to this panel.
 *
 */
public class EntityFormPanel extends AbstractEntityFormPanel
{
    public static void debugOut(String s) { debugOut(s, 2); }
    public static void debugOut(String s, int dl) { Debug.debugOut("EntityFormPanel: " + s, dl); }


    protected CopyForwardList copyForwardList = null;


    /**
     * Class constructor for representing an Entity using a panel for display
     * on the EditView tab.
     *
     * @param params          The CollectionParameters for this object.
     * @param entity          The current Entity being showed on the EditView.
     * @param editorView      The AbstractEntityEditor view that this
     *                        form element panel is being placed into.
     *
     */
    public EntityFormPanel(CollectionParameters params, Entity entity,
            AbstractEntityEditor editorView) throws CollectionBuildingIOException
    {
        this(params, entity, editorView, null);
    }


    /**
     * Class constructor for representing an Entity using a panel for display
     * on the EditView tab. This construtor also allows for a hierarchyComponent
     * to be set if passed into the constructor.
     *
     * @param params          The CollectionParameters for this object.
     * @param entity          The current Entity being showed on the EditView.
     * @param editorView      The AbstractEntityEditor view that this
     *                        form element panel is being placed into.
     * @param hierarchyComponent
     *
     */
    public EntityFormPanel(CollectionParameters params, Entity entity, AbstractEntityEditor editorView,
            JComponent hierarchyComponent) throws CollectionBuildingIOException
    {
        super(params, entity, editorView, hierarchyComponent);

        // For a top-level, non-dependent entity form, copy forward is switched off in the editor
        // view.
        if (!isDependent)
        {
            ((EditorView)editorView).setOkayToCopyForward(false);
        }
    }


    /**
     * Adds a form element panel for each EntityField in the given List,
     * filling in copy forward values where available.
     *
     * @param elementsAllowed List containing EntityField objects representing
     *                        the Fields allowed to be viewed on the EntityFormPanel.
     *
     */
    protected void addValuesToForm(List elementsAllowed) throws CollectionBuildingIOException
    {
        // The superclass sets up prevFocusableComponent, which this override reads straight after.
        super.addValuesToForm(elementsAllowed);

        JComponent prevComp = prevFocusableComponent;

        // Get the copy forward list from the EditorView class.
        copyForwardList = ((EditorView)editorView).getCopyForwardListContainer()
        	.getList(entity.getEntityType().getEntityTypeID(), true, true);

        for (int i = 0; (elementsAllowed != null && i < elementsAllowed.size()); i++)
        {
            if(elementsAllowed.get(i) instanceof EntityField)
            {
                if(((EntityField)elementsAllowed.get(i)).isRequired()){

                    editorView.setRequiredFieldPresent(true);
                }
                //Retrieves field as an Object and creates a EntityFormElementPanel of it
                int fieldID = ((EntityField)(elementsAllowed.get(i))).getFieldID();

                fieldValue = entity.getFieldValue(fieldID, false);

                // if no values and a copyforward list exists, use that one.
                if (fieldValue.getValues().size() == 0 &&
                    (copyForwardList != null && copyForwardList.size() > 0))
                {
                    Iterator it = copyForwardList.iterator();
                    while (it.hasNext())
                    {
                        Object obj = it.next();
                        if (obj instanceof EntityFormElementPanel)
                        {
                            // if the EntityFormElementPanel's field and existing field IDs match, use its fieldValue.
                            EntityFormElementPanel compare = ((EntityFormElementPanel)obj);
                            if (compare.getField().getFieldID() == fieldID && compare.fieldValue.getValues().size() > 0) {
                                this.fieldValue = compare.fieldValue;
                            }
                        }
                    }

                }

                EntityFormElementPanel panel = null;
                if (fieldValue.getValues().size() > 0)
                {
                    Vector valueArray = (Vector)fieldValue.getValues();
                    for (int j = 0; j < valueArray.size(); j++)
                    {
                        String value = (String)valueArray.get(j);
                        // Only the first value of a field is treated as the first instance and
                        // shows the copy-forward checkbox; later values are flagged as additional
                        // fields.
                        boolean isFirstAdditionalField = (j <= 0);

                        panel = new EntityFormElementPanel(params, fieldValue, editorView, value, isFirstAdditionalField, isFirstAdditionalField, entity.getEntityType());

                        if (j > 0)
                        {
                            panel.setIsAdditionalField(true);
                        }

                        JComponent inputComponent = panel.getInputComponent();

                        setCopyForwardValues(panel);
                        add(panel);
                    }
                }
                else
                {
                    panel = new EntityFormElementPanel(params, fieldValue, editorView, "", true, true, entity.getEntityType());

                    JComponent inputComponent = panel.getInputComponent();

                    setCopyForwardValues(panel);
                    add(panel);
                }

                if (panel != null)
                {
                    lastFocusableComponent = panel.getInputComponent();

                    // First focus is recorded only when element 0 is an EntityField; if it is not,
                    // firstFocusableComponent is left unchanged.
                    if (i == 0)
                    {
                        firstFocusableComponent = panel.getInputComponent();
                    }
                }
            }
        }
    }

    public CopyForwardListContainer buildCopyForwardListContainer()
    {
        return buildCopyForwardListContainer(null);
    }
    /**
     * One container is threaded through nested entity form panels, so each form adds its own list
     * and child forms add theirs to the same container.
     */
    public CopyForwardListContainer buildCopyForwardListContainer(CopyForwardListContainer container)
    {
    	if (container == null) {container = new CopyForwardListContainer();}
        CopyForwardList list = new CopyForwardList(getEntity().getEntityType().getEntityTypeID());

        Component[] children = this.getComponents();

        for (int i = 0; i < children.length; i++)
        {
            if (children[i] instanceof EntityFormElementPanel)
            {
                EntityFormElementPanel form = (EntityFormElementPanel) children[i];

                // Only copy forward checked, non-empty elements of entities that aren't locked out.
                if (!editorView.isEntityLockedOut() && form.isCopyForwardChecked()
                    && form.getInputComponent().getText().length() > 0)
                {
                    list.add(form);
                }
            }
            else if (children[i] instanceof AbstractEntityFormPanel && children[i] instanceof EntityFormPanel)
            {
                EntityFormPanel childPanel = (EntityFormPanel)children[i]; 
                container = childPanel.buildCopyForwardListContainer(container);
            }
        }

        // An empty list is not added, so the container holds only types with something to copy.
        if (list.size() > 0)
        {
            container.add(list);
        }
        return container;
    }

    public void setCopyForwardValues(CopyForwardController forward)
    {
    	// don't copy forward if the entity is locked out
        if (editorView.isEntityLockedOut() || !((EditorView)editorView).isOkayToCopyForward()) {
            return;
        }

        for (int i = 0; (copyForwardList != null && i < copyForwardList.size()); i++)
        {
        	// Each entry fills at most one panel; used entries are skipped so repeated values take
        	// successive entries.
        	if (copyForwardList.isPanelUsed(i)) {continue;}

            if (copyForwardList.get(i) instanceof EntityFormElementPanel
                && forward instanceof EntityFormElementPanel)
            {
                // form controlling copy forward / value populating
                EntityFormElementPanel control = (EntityFormElementPanel)forward;

                // list coming in from copy forward list.
                EntityFormElementPanel cfPanel = (EntityFormElementPanel)copyForwardList.get(i);

                if (cfPanel.getVocabularyEntity() == null)
                {
                    if (control.getField().fieldID == cfPanel.getField().fieldID)
                    {
                        control.setCopyForwardChecked(true);
                        // if text set, don't overwrite.
                        if (control.getInputComponent().getText().length() > 0) {
                        	copyForwardList.set(i, control);
                        } else {
	                        control.getInputComponent().setText(cfPanel.getInputComponent().getText());
	                        copyForwardList.setPanelUsed(i, true);
                        }
                        copyForwardList.setPanelUsed(i, true);
                        break;
                    }
                }
				else
				{
                    // Vocabulary entries match on the vocabulary entity's type rather than on
                    // field ID, so plain panels skip them.
                    if (control.getVocabularyEntity() == null)
                    {
                        continue;
                    }
                    else if(control.getVocabularyEntity().getEntityType() == cfPanel.getVocabularyEntity().getEntityType())
                    {
                        control.setCopyForwardChecked(true);
                        // if text set, don't overwrite.
                        if (control.getInputComponent().getText().length() > 0) {
                        	copyForwardList.set(i, control);
                        } else {
	                        control.entityKeySelected(cfPanel.getVocabularyEntity(), null);
	                        copyForwardList.setPanelUsed(i, true);
                        }
                        copyForwardList.setPanelUsed(i, true);
                        break;
                    }
                }
            }
        }
    }



}
