package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.inscribe.MedeTabFocusManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityField;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.Component;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JSeparator;

/**
** This class displays the EntityFields for this editor in an vertical JPanel with horizontal
** EntityFormElementPanels listed in it.
*/
public class EntityFormPanel extends AbstractEntityFormPanel
{
    ////////////////
    // BEGIN DEBUG /////////////////////////////////
    ////////////////

    /**
    ** Prints a debug message at the default level of this class.
    *
    * @param debugMessage  The debug message to be printed.
    */
    public static void debugOut (String debugMessage)
    {
    	debugOut(debugMessage, Debug.MEDIUM);
    }    
    
    /**
    ** Prints a debug message at the given level.
    *
    * @param debugMessage  The debug message to be printed.
    * @param msgLevel      The debug level of this debug message.
    */
    public static void debugOut (String debugMessage, int msgLevel)
    {
        Debug.debugOut("EntityFormPanel: " + debugMessage, msgLevel);
    }

    ////////////////
    // END DEBUG ///////////////////////////////////
    ////////////////

    ////////////////////////////////
    // BEGIN INSTANCE VARIABLES ////////////////////
    ////////////////////////////////

    /** The List of CopyForwardValues to be used to fill one or more empty forms elements. */
    protected CopyForwardList copyForwardList = null;

    ////////////////////////////////
    // END INSTANCE VARIABLES //////////////////////
    ////////////////////////////////

    /////////////////
    // BEGIN CONSTRUCTORS //////////////////////////
    /////////////////

    /**
    ** Standard Constructor
    *
    * @param e           -  Entity to be used for loading data
    * @param ev          -  EditorView that this panel exists in
    * @param fm          -  MedeTabFocusManager to add the editable components to
    */
    public EntityFormPanel(Entity e, AbstractEntityEditor ev, MedeTabFocusManager fm)
    {
        this(e, ev, fm, null);
    }

    /**
    ** Standard Constructor
    *
    * @param e            -  Entity to be used for loading data
    * @param ev           -  EditorView that this panel exists in
    * @param fm           -  MedeTabFocusManager to add the editable components to
    * @param lastFocusComponent  -  The last focusable component that is before this editor;
    *                            required to determine the order of the focusable fields
    */
    public EntityFormPanel(Entity e, AbstractEntityEditor ev, MedeTabFocusManager fm,
            JComponent lastFocusComponent)
    {
        super(e, ev, fm, lastFocusComponent);

        // A panel that is not dependent turns copy forward off for the whole editor view, so
        // setCopyForwardValues does nothing for its fields until something turns it back on.
        if (isDependent == false)
        {
            ((EditorView)ev).setOkayToCopyForward(false);
        }
    }

    /////////////////
    // END CONSTRUCTORS ////////////////////////////
    /////////////////

    //////////////////////
    // BEGIN OTHER METHODS /////////////////////////
    //////////////////////

    protected void addValuesToForm(List fieldList)
    {
        super.addValuesToForm(fieldList);

        JComponent prev = prevFocusableComponent;

        copyForwardList = ((EditorView)editorView).getCopyForwardListContainer().getList(
                entity.getEntityType().getEntityTypeID(), true, true);

        // Go through the list of fields and add them as appropriate
        for(int i = 0; (fieldList != null) && (i < fieldList.size()); i++)
        {
            if(fieldList.get(i) instanceof EntityField)
            {
                // Check to see if it is a required field
                if (((EntityField)fieldList.get(i)).isRequired())
                {
                    editorView.setRequiredFieldPresent(true);
                }

                // Get information on the new field
                int fieldID = ((EntityField)fieldList.get(i)).getFieldID();
                this.fieldValue = entity.getFieldValue(fieldID, false);

                // Only an empty value is replaced from the copy forward list. When several list
                // entries match this field and have values, the last one in the list wins because
                // the loop keeps running after a match.
                if ((this.fieldValue.getValues().size() == 0) && (copyForwardList != null) &&
                        (copyForwardList.size() > 0))
                {
                    for(int j =0; j < copyForwardList.size(); j++)
                    {
                        if(copyForwardList.get(j) instanceof EntityFormElementPanel)
                        {
                            EntityFormElementPanel efep = (EntityFormElementPanel)
                                    copyForwardList.get(j);

                            if ((efep.getField().getFieldID() == fieldID) &&
                                    (efep.fieldValue.getValues().size() > 0))
                            {
                                // This shares the earlier panel's field value object rather than
                                // copying it, so the new panels are built around that same value.
                                fieldValue = efep.fieldValue;
                            }
                        }
                    }
                }

                // Variable to store the locally defined field panel
                EntityFormElementPanel efep = null;

                // Check to see if the field value is empty
                if (fieldValue.getValues().size() > 0)
                {
                    // Add one panel for every value of the field
                    Vector v = (Vector) fieldValue.getValues();
                    for (int j = 0; j < v.size(); j++)
                    {
                        String l_EntityValue = (String) v.get(j);
                        // Only the first value of a field is flagged as the first component. Later
                        // values are marked as additional fields below.
                        boolean isFirstComponent = ((j > 0) ? false : true);
                        efep = new EntityFormElementPanel(fieldValue, editorView,
                                l_EntityValue, isFirstComponent, isFirstComponent,
                                entity.getEntityType());

                        // This editablePortion is not just the first part of the field
                        // Instead it is either the seconds or greater in the field
                        if(j > 0)
                        {
                            efep.setIsAdditionalField(true);
                        }

                        // Register the input component with the tab focus manager
                        if (prevFocusableComponent != null)
                        {
                            // Each new input is inserted after the one added just before it, so
                            // the tab order follows the order of the form. Without a preceding
                            // component the inputs are appended to the focus manager instead.
                            tabFocusManager.insert(efep.getInputComponent(), prev);
                        }
                        else
                        {
                            tabFocusManager.add(efep.getInputComponent());
                        }

                        prev = efep.getInputComponent();

                        setCopyForwardValues(efep);

                        add( efep );
                    }
                }
                else
                {
                    // Create a new pane
                    efep = new EntityFormElementPanel( fieldValue, editorView, "", true, true,
                            entity.getEntityType() );

                    if (prevFocusableComponent != null)
                    {
                        tabFocusManager.insert(efep.getInputComponent(), prev);
                    }
                    else
                    {
                        tabFocusManager.add(efep.getInputComponent());
                    }

                    prev = efep.getInputComponent();

                    setCopyForwardValues(efep);

                    add( efep );
                }

                // Remember the first and last focusable components
                if (efep != null)
                {
                    lastFocusableComponent = efep.getInputComponent();

                    // The first focusable component is only recorded when the first entry of the
                    // list is a field. If the list starts with an entity type, it is never set
                    // here.
                    if (i == 0)
                    {
                        firstFocusableComponent = efep.getInputComponent();
                    }
                }
            }
            else
            {
                // Deal with an EntityType
                EntityType selectedEntityType = entity.getEntityType();
                EntityType currentEntityType = (EntityType) fieldList.get(i);

                // Get lists of the current entity's related entities of this type
                int currentTypeID = currentEntityType.getEntityTypeID();
                Vector relatedEntities = (Vector) entity.getRelatedEntities(currentTypeID);
                boolean onePerRow = currentEntityType.isVocabulary();

                // Add the related entites to the form
                if (currentEntityType.isDependent())
                {
                    addDependedEntitiesToForm(currentEntityType, relatedEntities, onePerRow,
                            editorView);
                }
                else
                {
                    addRelatedEntitiesToForm(currentEntityType, relatedEntities, onePerRow, true,
                            editorView);
                }

                // If there will be more field and a separator is need put it there
                if((i < fieldList.size()-2 && (fieldList.get(i+1) instanceof EntityField)))
                {
                    // Add a Separator
                    add(new JSeparator());
                }
            }
        }
    }

    /**
    ** Builds a CopyForwardListContainer for this EntityFormPanel.
    */
    public CopyForwardListContainer buildCopyForwardListContainer()
    {
        return buildCopyForwardListContainer(null);
    }

    /**
    ** Builds a CopyForwardListContainer for this EntityFormPanel.
    *
    * @param cflc  A CopyForwardListContainer for all the copy forward lists to be added to.
    */
    public CopyForwardListContainer buildCopyForwardListContainer(CopyForwardListContainer cflc)
    {
        if (cflc == null)
        {
            cflc = new CopyForwardListContainer();
        }

        CopyForwardList cfl = null;

        cfl = new CopyForwardList(getEntity().getEntityType().getEntityTypeID());

        Component [] comps = getComponents();

        // Create a copy forward list
        for(int i = 0; i < comps.length; i++)
        {
            // Check the field panel
            if (comps[i] instanceof EntityFormElementPanel)
            {
                EntityFormElementPanel efep = (EntityFormElementPanel)comps[i];
                // Nothing is collected while the entity is locked out. Field panels count only
                // when their copy forward box is checked and their input is not empty.
                if((editorView.isEntityLockedOut() == false) && efep.isCopyForwardChecked() &&
                    (efep.getInputComponent().getText().length() > 0))
                {
                     cfl.add(efep);
                }
            }

            // Check a Related Entity Panel
            else if (comps[i] instanceof RelatedEntityPanel)
            {
                RelatedEntityPanel rep = (RelatedEntityPanel)comps[i];

                if((editorView.isEntityLockedOut() == false) && rep.isCopyForwardChecked() &&
                        (Entity.isTempEntityID(rep.getRelatedEntity().getEntityID()) == false))
                {
                    cfl.add(rep);
                }
            }

            // Dive inside and see if there is anything to be picked up
            else if ((comps[i] instanceof AbstractEntityFormPanel) &&
                 (comps[i] instanceof EntityFormPanel))
            {
                cflc = ((EntityFormPanel)comps[i]).buildCopyForwardListContainer(cflc);
            }
        }

        // An empty list is never added, so a container may hold no list for this entity type.
        if(cfl.size() > 0)
        {
            cflc.add(cfl);
        }

        return cflc;
    }

    /**
    ** Fills the given panel with a matching value from the 'copyForwardList', so to carry
    ** forward any appropriate fields value from the one-step-back editor.
    */
    public void setCopyForwardValues(CopyForwardController cfp)
    {
        // When the current editor is locked out, do not perform the copy forward
        // function.  (The contents of the copy forward list don't matter.)
        if ((editorView.isEntityLockedOut() == false) &&
            (((EditorView)editorView).isOkayToCopyForward()))
        {
            if (copyForwardList != null)
            {
                for (int i = 0; i < copyForwardList.size(); i++)
                {
                    // Each list entry fills at most one panel, and the method returns after the
                    // first match. Two panels for the same field therefore take successive unused
                    // entries in list order.
                    if (copyForwardList.isPanelUsed(i) == false)
                    {
                        // Check for an EditablePortion
                        if ((copyForwardList.get(i) instanceof EntityFormElementPanel) &&
                                (cfp instanceof EntityFormElementPanel))
                        {
                            EntityFormElementPanel copyforwardEFEP = (EntityFormElementPanel)
                                    copyForwardList.get(i);
                            EntityFormElementPanel currentEFEP = (EntityFormElementPanel)cfp;

                            // A plain field is matched on its field ID. A vocabulary field is
                            // matched on the entity type of its selected vocabulary entity.
                            if (copyforwardEFEP.getVocabularyEntity() == null)
                            {
                                if (currentEFEP.getField().fieldID ==
                                        copyforwardEFEP.getField().fieldID)
                                {
                                    // Set the copy forward check box
                                    currentEFEP.setCopyForwardChecked(true);

                                    // If the panel already has text, that panel replaces the list
                                    // entry so its value is the one carried on. Otherwise the
                                    // saved text is copied in. Either way the entry is marked
                                    // used.
                                    if (currentEFEP.getInputComponent().getText().length() > 0)
                                    {
                                        copyForwardList.set(i, currentEFEP);
                                    }
                                    else
                                    {
                                        // Set the text
                                        // 'cfp' is the EFEP for this editor and the text should be
                                        // set on this component.
                                        currentEFEP.getInputComponent().setText(copyforwardEFEP.
                                                getInputComponent().getText());

                                        // Mark this panel as used
                                        copyForwardList.setPanelUsed(i, true);
                                    }

                                    // Mark
                                    copyForwardList.setPanelUsed(i, true);

                                    return;
                                }
                            }
                            else
                            {
                                // Must be a vocabulary
                                // Check the parent types
                                if ((currentEFEP.getVocabularyEntity() != null) &&
                                        (currentEFEP.getVocabularyEntity().getEntityType() ==
                                        copyforwardEFEP.getVocabularyEntity().getEntityType()))
                                {
                                    // Set the copy forward check box
                                    currentEFEP.setCopyForwardChecked(true);

                                    if (currentEFEP.getInputComponent().getText().length() > 0)
                                    {
                                        copyForwardList.set(i, currentEFEP);
                                    }
                                    else
                                    {
                                        // Select the vocabulary entity
                                        // 'cfp' is the EFEP for this editor and the entity should be
                                        // set on this component.
                                        currentEFEP.entityKeySelected(copyforwardEFEP.
                                                getVocabularyEntity(), null);

                                        // Mark this panel as used
                                        copyForwardList.setPanelUsed(i, true);
                                    }

                                    // Mark
                                    copyForwardList.setPanelUsed(i, true);

                                    return;
                                }
                            }
                        }

                        // Check for a related Entity Panel
                        else if ((copyForwardList.get(i) instanceof RelatedEntityPanel) &&
                                (cfp instanceof RelatedEntityPanel))
                        {
                            RelatedEntityPanel copyforwardREP = (RelatedEntityPanel)
                                copyForwardList.get(i);
                            RelatedEntityPanel currentREP = (RelatedEntityPanel)cfp;

                            // The related entity is read here before the null check further down,
                            // so a panel without a related entity fails at this point.
                            if (currentREP.getRelatedEntity().getEntityType() ==
                                    copyforwardREP.getRelatedEntity().getEntityType())
                            {
                                // Set the copy forward check box
                                currentREP.setCopyForwardChecked(true);

                                // A panel that already holds a real related entity replaces the
                                // list entry. One holding a temporary entity takes the saved
                                // entity instead.
                                if ((currentREP.getRelatedEntity() != null) &&
                                        (Entity.isTempEntityID(currentREP.getRelatedEntity().
                                        getEntityID()) == false))
                                {
                                    copyForwardList.set(i, currentREP);
                                }
                                else
                                {
                                    // Set the related entity
                                    // 'cfp' is the REP for this editor and the entity should be
                                    // set on this component.
                                    currentREP.setRelatedEntity(copyforwardREP.getRelatedEntity());

                                    // Mark this panel as used
                                    copyForwardList.setPanelUsed(i, true);
                                }

                                // Mark
                                copyForwardList.setPanelUsed(i, true);

                                return;
                            }
                        }
                    }
                }
            }
        }
    }
}
