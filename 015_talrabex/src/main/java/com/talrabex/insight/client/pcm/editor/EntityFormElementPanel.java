package com.talrabex.insight.client.pcm.editor;

import com.talrabex.insight.client.EntityKeySelectionListener;
import com.talrabex.insight.client.MedeComponentFactory;
import com.talrabex.insight.client.MedeResources;
import com.talrabex.insight.client.collectionmanagement.CollectionBuildingManager;
import com.talrabex.insight.client.medemetal.MedeMetalTheme;
import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityField;
import com.talrabex.insight.server.inscribe.EntityFieldValue;
import com.talrabex.insight.server.inscribe.EntityKey;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * EntityFormElementPanel is used by the EntityFormPanel to display data
 * from a single EntityField in an EntityFormPanel.
 *
 */
public class EntityFormElementPanel extends AbstractEntityElementPanel implements CopyForwardController, EntityKeySelectionListener
{
    public static void debugOut(String s) { debugOut(s, 2); }
    public static void debugOut(String s, int dl) { Debug.debugOut("EntityFormElementPanel: " + s, dl); }

    //Constants
    protected static String COMMAND_ADD_NEW_FIELD_OR_RELATED = "command-add-new-field-or-related";
    protected static String COMMAND_EDIT_RELATED_ENTITY = "command-edit-related-entity";

    protected JCheckBox copyFwdCheckBox;
    protected JButton newButton;
    protected boolean showCopyFwdCheckBox = true;
    protected boolean isRequired = false;
    protected boolean checkedRelated = false;
    protected boolean focusOnError = false;


    /**
     * Class constructor for converting an EntityField and its EntityFieldValue
     * into a panel for display on the EditView tab.
     *
     * @param params          The CollectionParameters for this object.
     * @param fieldValue      The EntityFieldValue being used to show the panel
     *                        on the EditView tab.
     * @param editorView      The AbstractEntityEditor view that this
     *                        form element panel is being placed into.
     * @param editable        Whether or not this panel can be edited.
     *
     */
    public EntityFormElementPanel(CollectionParameters params, EntityFieldValue fieldValue, AbstractEntityEditor editorView,
            boolean editable, EntityType entityType) throws CollectionBuildingIOException
    {
        // The two-argument defaults here are isFirstAdditionalField true and showCopyFwdCheckBox
        // taken from editable, so a non-editable panel hides the copy-forward checkbox.
        this(params, fieldValue, editorView, fieldValue.getValue(), true, editable, entityType);
    }



    /**
     * Class constructor for converting an EntityField and its EntityFieldValue
     * into a panel for display on the EditView tab.
     * <p>
     * This constructor defaults the isAdditionalField constructor parameter to
     * false (indicating that this element represents the first instance of the
     * situation where multiple values in the same field are allowed for the entity type.
     * <p>
     * This constructor also defaults the showCopyForwardCheckBox
     * constructor paramter to 'true.' (Normal EntityFormPanel behavior.)
     *
     * @param params          The CollectionParameters for this object.
     * @param fieldValue      The EntityFieldValue being used to show the panel
     *                        on the EditView tab.
     * @param editorView      The AbstractEntityEditor view that this
     *                        form element panel is being placed into.
     *
     */
    public EntityFormElementPanel(CollectionParameters params, EntityFieldValue fieldValue, AbstractEntityEditor editorView, EntityType entityType)
        throws CollectionBuildingIOException
    {
        // Both flags default to true: the first value of the field, with the copy-forward checkbox
        // shown.
        this(params, fieldValue, editorView, fieldValue.getValue(), true, true, entityType);
    }



    /**
     * Class constructor for converting an EntityField and its EntityFieldValue
     * into a panel for display on the EditView tab.
     * <p>
     * This constructor allows paramters that are needed when multiple values
     * of the same field occur for the entity type. For example, this
     * constructor would be used for subsequent instances of an already displayed
     * field. It could also be used if the normal 'copy forward' checkbox was
     * meant to be ommited.
     *
     * @param params          The CollectionParameters for this object.
     * @param fieldValue      The EntityFieldValue being used to show the panel
     *                        on the EditView tab.
     * @param editorView      The AbstractEntityEditor view that this
     *                        form element panel is being placed into.
     * @param initialValue    Initial value to set in the data value component.
     * @param isFirstAdditionalField Whether or not this element represents
     *                        the first instance of the situation where multiple
     *                        values in the same field are allowed for the
     *                        entity type.
     * @param showCopyFwdCheckBox true for normal behavior in which the copy
     *                        forward checkbox is shown.
     *
     */
    public EntityFormElementPanel(CollectionParameters params, EntityFieldValue fieldValue, AbstractEntityEditor editorView,
            String initialValue, boolean isFirstAdditionalField, boolean showCopyFwdCheckBox, EntityType entityType)
        throws CollectionBuildingIOException
    {
        super(params, fieldValue, initialValue, isFirstAdditionalField, entityType, editorView);

        this.showCopyFwdCheckBox = showCopyFwdCheckBox;

        CollectionBuildingManager collectionBuilder = params.getCollectionBuildingManager();

        // Required-ness is read from the personal collection's entity type definition of this
        // field ID, not from the EntityType passed in.
        EntityType entType = collectionBuilder.getPersonalCollectionEntityType(params.getCollectionBuildingObject());
        EntityField entField = collectionBuilder.getEntityField(entType, this.field.fieldID);
        this.isRequired = entField.isRequired();

        // use same collapse icons for all icons
        newButton = MedeComponentFactory.createImageButton(
                               MedeMetalTheme.CollapsedIcon.createCollapsedIcon(),
                               MedeMetalTheme.CollapsedIcon.createCollapsedIcon(),
                               MedeMetalTheme.CollapsedIcon.createCollapsedIcon(),
                               COMMAND_ADD_NEW_FIELD_OR_RELATED, null, this);
        newButton.setToolTipText(MedeResources.ENTITY_EDITOR_DUPLICATE_TOOL_TIP_TEXT);
        add(newButton);

        copyFwdCheckBox = MedeComponentFactory.createCheckBox();
        copyFwdCheckBox.setToolTipText(MedeResources.get(MedeResources.ENTITY_EDITOR_COPY_FORWARD_TOOL_TIP_TEXT, 
        		editorView.getCurrentEntity().getEntityType().getName()));

        // The editor view listens for keys and focus on every child, so it can track which panel
        // was last focused.
        inputComponent.addKeyListener(editorView);
        inputComponent.addFocusListener(editorView);
        vocabButton.addFocusListener(editorView);
        copyFwdCheckBox.addFocusListener(editorView);
        newButton.addFocusListener(editorView);

        // The checkbox is always created and added even when hidden, because doLayout and the
        // copy-forward accessors use it unconditionally.
        if (!showCopyFwdCheckBox)
        {
            copyFwdCheckBox.setVisible(false);
        }

        add(copyFwdCheckBox);

        // Runs last, after the buttons and listeners exist.
        populateFields();
    }


    public void doLayout()
    {
        fieldNameLabel.setVisible(showFieldLabel);

        // Set the border for this panel
        int topPadding = 5;
        int bottomPadding = 5;
        // An additional value directly below shrinks the bottom gap to 2, and being an additional
        // value shrinks the top gap to 2, so repeated values sit close together.
        if (isNextAdditionalField(this)) { bottomPadding = 2; }
        if (this.isAddtionalField) { topPadding = 2; }
        setBorder(new javax.swing.border.EmptyBorder(topPadding, 2, bottomPadding, 2));

        Insets insets = getInsets();
        int x = insets.left;
        int y = insets.top;
        int width = getWidth() - insets.left - insets.right;
        int maxHeight = 0;

        copyFwdCheckBox.setLocation(x, y);
        if (copyFwdCheckBox.getHeight() > maxHeight)
        {
            maxHeight = copyFwdCheckBox.getHeight();
        }

        // The hidden checkbox still reserves its width plus a 10 pixel gap, so labels stay aligned
        // between rows with and without it.
        x = x + (copyFwdCheckBox.getWidth() + 10);
        width = width - x;
        
        if ( (!entityField.isValueListAllowed()) &&
             (!isHierarchy) )
        {
        }


        // checkedRelated makes the " *" marker be appended once; doLayout runs repeatedly and
        // would otherwise add another asterisk each pass.
        if (!checkedRelated)
        {
            if ( (!isRelatedOrVocabEntity() || entityType.isDependent()) &&
                 (!isAddtionalField) && (isRequired))
            {
                ((JTextArea)fieldNameLabel).setText(((JTextArea)fieldNameLabel).getText() + " *");
            }
            
            checkedRelated = true;
        }

        // The height of 2 is provisional; after laying out at the given label width the height is
        // reset to the preferred height, so wrapped text grows the label.
        fieldNameLabel.setBounds(x, y, labelWidth, 2);
        fieldNameLabel.doLayout();
        fieldNameLabel.setSize(fieldNameLabel.getWidth(), fieldNameLabel.getPreferredSize().height);

        if (fieldNameLabel.getHeight() > maxHeight)
        {
            maxHeight = fieldNameLabel.getHeight();
        }

        x = x + (fieldNameLabel.getWidth() + 10);

        // The input takes whatever width remains after the label, the vocab and plus buttons and a
        // 10 pixel gap. For example, width 500, x 200, button widths 20 each and right inset 2
        // give 500-20-10-2-200-20 = 248.
        int inputComponentWidth = getWidth() - vocabButton.getPreferredSize().width
                - 10 - insets.right - x - newButton.getPreferredSize().width;
        inputComponent.setBounds(x, y, inputComponentWidth, inputComponent.getHeight());
        inputComponent.doLayout();

        inputComponent.setSize(inputComponent.getWidth(),
                inputComponent.getPreferredSize().height);

        if (inputComponent.getHeight() > maxHeight)
        {
            maxHeight = inputComponent.getHeight();
        }

        // If the new height is different, tell the container to grow too...
        int newHeight = maxHeight + insets.top + insets.bottom;
	    // The panel's own height follows its tallest child plus insets, so a growing text area
	    // enlarges the row.
	    if ((newHeight) != getHeight())
	    {
    	    setSize(getWidth(), newHeight);
        }

        // Place the plus button
        newButton.setLocation(x + inputComponent.getWidth(), y);
        newButton.setSize(newButton.getPreferredSize().width, newButton.getPreferredSize().height);

        x += (newButton.getPreferredSize().width);

        // The plus button appears only inside an entity form panel, for a field without a
        // vocabulary entity that allows repeated values. With a vocabulary entity set, its
        // visibility is left as it was.
        if(getParent() instanceof AbstractEntityFormPanel)
        {
            if (getVocabularyEntity() == null)
            {
                if (entityField.areRepeatedValuesAllowed())
                {
                    newButton.setVisible(true);
                    newButton.setEnabled(true);
                }
                else
                {
                    newButton.setVisible(false);
                    newButton.setEnabled(false);
                }
            }
        }
        else
        {
            newButton.setEnabled(false);
            newButton.setVisible(false);
        }

        // Place the vocab button
        vocabButton.setBounds(x + inputComponent.getWidth() + 10, y,
            vocabButton.getPreferredSize().width, vocabButton.getPreferredSize().height);
    }


    public JButton getNewButton()
    {
        return newButton;
    }


    //--ACTION LISTENER METHOD------------------------------------------------------
    public void actionPerformed(ActionEvent ae)
    {
        String command = ae.getActionCommand();

        debugOut("command " + command);

        if (command.equalsIgnoreCase(COMMAND_VOCABULARY)) {
            openVocabulary();

            // The 'new' button adds another value only if the field allows repeated values.
        } else if (command.equalsIgnoreCase(COMMAND_ADD_NEW_FIELD_OR_RELATED)) {

            // The same conditions as the layout visibility rule are checked again, since doClick
            // from ctrl-enter can reach here regardless of visibility.
            if ((getParent() instanceof AbstractEntityFormPanel)
                && (getVocabularyEntity() == null))
            {
                if(this.entityField.areRepeatedValuesAllowed())
                {
                    try {
                        addAdditionalFieldValue();
                    }
                    catch (CollectionBuildingIOException cbEx) {
                        // The failure is only logged, and no value is added.
                        debugOut("Exception adding new value.");
                    }
                }
            }
        }
    }


    protected void openVocabulary()
    {
        vocabButton.getModel().setRollover(false);
        editorView.setLastFocusedPanel(this);

        // Call vocabulary only if no hierarchy option is selected, otherwise
        // hierarchy is taking the full screen area.
        if (!isHierarchy) {
            editorView.openVocabPanel(this, entityType);
        }
    }


    /** Used to set the textfield text after an element is selected in the
     *  speedSearch text field.
     */
    public void setSearchText(String entityText)
    {
        //Set the Entity/value text.
        inputComponent.setText(entityText);    }


    /** Closes speedSearch.
     */
    public void closeSpeedSearch()
    {
        editorView.closeVocabPanel();
    }


    //FocusListener Implementation
    public void focusLost(FocusEvent fe)
    {
        editorView.setLastFocusedPanel(this);
    }


    //FocusListener Implementation
    public void focusGained(FocusEvent fe)
    {
        super.focusGained(fe);
        // The vocabulary panel is cleared only when focus moves here from a different panel.
        if (editorView.getLastFocusedPanel() != this)
        {
            editorView.clearVocabPanel();
        }
        // Every focus gain inside an entity form panel asks the parent to remove this panel's
        // additional field values.
        if (getParent() instanceof AbstractEntityFormPanel)
        {
            removeAdditionalFieldValues();
        }
    }


    public void keyReleased(KeyEvent ke)
    {
    }


    /**
     * Handles keyboard press events for the EntityFormElementPanel.
     */
    public void keyPressed(KeyEvent ke)
    {
        // Adds a new field value if ctrl-enter is pressed
        if (ke.isControlDown() && ke.getKeyCode() == KeyEvent.VK_ENTER)
        {
            if ((getParent() instanceof AbstractEntityFormPanel) && (newButton != null))
            {
                newButton.doClick();
            }
        }
        
        // Skips to the next focusable component if enter is typed, as long as control isn't pressed
        if (!ke.isControlDown() && ke.getKeyCode() == KeyEvent.VK_ENTER)
        {
            // Enter is consumed so the editor view's own key listener does not also act on it.
            ke.consume(); // removes keypress to stop abstractEntityEditor's keylistener

            boolean done = false;
            JComponent curInput = inputComponent;
            int count = 0;
            // Walk at most 100 components looking for an enabled one
            while (!done && count < 100)
            {
            	if (curInput.getNextFocusableComponent() != null)
            	{
            		if (curInput.getNextFocusableComponent().isEnabled())
            		{
            			done = true;
            			curInput.getNextFocusableComponent().requestFocus();
            		}
            		else
            		{
                        curInput = (JComponent) curInput.getNextFocusableComponent();
            		}
            	}
            	count++;
            }
        }

        // opens vocabPanel if ctrl-f (find) is typed
        if (ke.isControlDown() && (ke.getKeyCode() == KeyEvent.VK_F))
        {
            openVocabulary();
        }
    }


    public void keyTyped(KeyEvent ke)
    {
    }


    /**
     * Adds a new additional field value using the current entity form element panel
     */
    private void addAdditionalFieldValue() throws CollectionBuildingIOException
    {
        ((AbstractEntityFormPanel)getParent()).addAdditionalFieldValue(this, fieldValue);
    }


    /**
     * Removes all associated additionalFieldValues
     */
    public void removeAdditionalFieldValues()
    {
        ((AbstractEntityFormPanel)getParent()).removeAdditionalFieldValues(this);
    }

    //CopyForwardController Implementation
    public boolean isCopyForwardChecked()
    {
        return copyFwdCheckBox.isSelected();
    }


    //CopyForwardController Implementation
    public void setCopyForwardChecked(boolean selected)
    {
        copyFwdCheckBox.setSelected(selected);
    }
    
    public void showCheckBox(boolean showCheck)
    {
        copyFwdCheckBox.setVisible(showCheck);
    }

    /**
     * Subclasses for related or vocabulary entities override this; returning false lets a required
     * plain field get the " *" marker.
     */
    public boolean isRelatedOrVocabEntity()
    {
        return false;
    }
    
    public void setFocusOnError(boolean focusOnError)
    {
        this.focusOnError = focusOnError;
    }

    public boolean getFocusOnError()
    {
        return this.focusOnError;        
    }
    
    /**
     * A required field is measured with its " *" suffix so column widths account for the marker
     * added in doLayout.
     */
    public int getFieldWidth()
    {
        int fieldWidth = super.getFieldWidth();
         
        if (isRequired)
        {
            JTextArea textArea = MedeComponentFactory.createTextAreaLabel( ((JTextArea) fieldNameLabel).
                                                                    getText() + " *");
            fieldWidth = textArea.getPreferredSize().width;  
        }
            
        return fieldWidth;
    }
    
    public void entityKeySelected(EntityKey entityKey, Object options)
    {
        try
        {
            CollectionBuildingManager collectionBuilder = this.params.getCollectionBuildingManager();
            CollectionBuildingObject cbo = this.params.getCollectionBuildingObject();

            Entity entity = null;
            // A key that is already a full Entity is used directly; otherwise it is loaded through
            // the collection building manager.
            if (entityKey instanceof Entity)
            {
                entity = (Entity) entityKey;
            }
            
            if (entity == null)
            {
                entity = collectionBuilder.getEntity(cbo, entityKey);
            }

            if (entity  != null) 
            {
                vocabularyEntity = entity;
                
                Vector fieldValues = (Vector)entity.getFieldValues();
                // Only the entity's first field value is examined, and the text is set only if
                // that value belongs to this panel's field.
                EntityFieldValue value = (EntityFieldValue)fieldValues.firstElement();
                if (value.getFieldID() == getField().fieldID)
                {
                    inputComponent.setText(value.getValue());
                }
            }
            
            // The restore button is set whether or not an entity was found; lookup errors are
            // dropped silently.
            editorView.setRestoreButton();           
        }
        catch (CollectionBuildingIOException cbEx)
        {
        }
    }

}
