/*
 * A Swing form row for one entity field: a copy-forward check box, a field label, a text input, a
 * button that adds another value for the same field, and a vocabulary button, all placed by hand
 * in doLayout. The constructor looks up whether the field is required and wires focus and key
 * listeners to the editor view. It then fills the fields. Button and key events come back through
 * actionPerformed and keyPressed. These either open the editor's vocabulary panel or ask the
 * parent form panel to add or remove extra value rows. Copy-forward state lives in the check box,
 * which the form panel reads and sets through the CopyForwardController methods.
 */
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

@SuppressWarnings("serial")
public class EntityFormElementPanel extends AbstractEntityElementPanel implements CopyForwardController, EntityKeySelectionListener
{

    /**
     * Logs at Debug.MEDIUM unless a level is given.
     */
    public static void debugOut(String message)
    {
        debugOut(message, Debug.MEDIUM);
    }

    public static void debugOut(String message, int level)
    {
        // Every message carries the class-name prefix so it can be told apart in the shared debug
        // output.
        Debug.debugOut("EntityFormElementPanel: " + message, level);
    }

    /**
     * Action command registered on newButton and matched in actionPerformed.
     */
    protected static String COMMAND_ADD_NEW_FIELD_OR_RELATED = "command-add-new-field-or-related";
    protected static String COMMAND_EDIT_RELATED_ENTITY = "command-edit-related-entity";

    protected JCheckBox copyFwdCheckBox;
    /**
     * When false, the constructor hides the check box, but it is still added to the panel.
     */
    protected boolean showCopyFwdCheckBox = true;
    protected JButton newButton;

    /**
     * Set once in the constructor; it drives the asterisk added in doLayout and the wider
     * measurement in getFieldWidth.
     */
    protected boolean isRequired = false;
    /**
     * doLayout runs many times, and this flag makes the asterisk get appended to the label text
     * only on the first pass.
     */
    protected boolean checkedRelated = false;

    protected boolean focusOnError = false;

    /**
     * Takes the row's text from fieldValue.getValue() and always shows the label.
     */
    public EntityFormElementPanel(
        CollectionParameters params,
        EntityFieldValue fieldValue,
        AbstractEntityEditor view,
        boolean showCopyFwdCheckBox,
        EntityType entityType) throws CollectionBuildingIOException
    {
        this(params, fieldValue, view, fieldValue.getValue(), true, showCopyFwdCheckBox, entityType);

    }

    /**
     * Same as the constructor above, with the copy-forward check box shown.
     */
    public EntityFormElementPanel(
        CollectionParameters params,
        EntityFieldValue fieldValue,
        AbstractEntityEditor view, EntityType entityType)
        throws CollectionBuildingIOException
    {
        this(params, fieldValue, view, fieldValue.getValue(), true, true, entityType);

    }

    public EntityFormElementPanel(
        CollectionParameters params,
        EntityFieldValue fieldValue,
        AbstractEntityEditor view,
        String fieldValueText,
        boolean showLabel,
        boolean showCopyFwdCheckBox,
        EntityType entityType)
        throws CollectionBuildingIOException
    {

        // The superclass must run first, because inputComponent, vocabButton, fieldNameLabel and
        // field are inherited and used below.
        super(params, fieldValue, fieldValueText, showLabel, entityType, view);
        this.showCopyFwdCheckBox = showCopyFwdCheckBox;

        CollectionBuildingManager cbm = params.getCollectionBuildingManager();
        CollectionBuildingObject cbo = params.getCollectionBuildingObject();

        // The required flag comes from the field definition on the collection's personal
        // collection entity type, looked up by this field's ID, not from the entityType argument.
        isRequired = cbm.getEntityField(cbm.getPersonalCollectionEntityType(cbo), field.fieldID).isRequired();

        // All three button states use the same collapsed icon. Passing this as listener routes
        // clicks to actionPerformed with COMMAND_ADD_NEW_FIELD_OR_RELATED.
        newButton = MedeComponentFactory.createImageButton(
            MedeMetalTheme.CollapsedIcon.createCollapsedIcon(),
            MedeMetalTheme.CollapsedIcon.createCollapsedIcon(),
            MedeMetalTheme.CollapsedIcon.createCollapsedIcon(),
            COMMAND_ADD_NEW_FIELD_OR_RELATED, null, this);
        newButton.setToolTipText(MedeResources.ENTITY_EDITOR_DUPLICATE_TOOL_TIP_TEXT);
        add(newButton);


        copyFwdCheckBox = MedeComponentFactory.createCheckBox();
        // The tooltip text is filled with the name of the current entity's type.
        copyFwdCheckBox.setToolTipText(MedeResources.get(MedeResources.ENTITY_EDITOR_COPY_FORWARD_TOOL_TIP_TEXT, view.getCurrentEntity().getEntityType().getName()));
        // The editor view listens to keys and focus on every child control, so it sees activity
        // anywhere in the row.
        inputComponent.addKeyListener(view);
        inputComponent.addFocusListener(view);
        vocabButton.addFocusListener(view);
        copyFwdCheckBox.addFocusListener(view);
        newButton.addFocusListener(view);
        // A hidden check box keeps its width, so doLayout still moves the label right by that
        // width plus spacing.
        if (!showCopyFwdCheckBox)
            copyFwdCheckBox.setVisible(false);

        add(copyFwdCheckBox);
        // Runs last, after every child component exists.
        populateFields();

    }

    /**
     * Places children left to right (check box, label, input, new button, vocabulary button), then
     * sizes this panel to its tallest child plus insets.
     */
    public void doLayout()
    {
        fieldNameLabel.setVisible(showFieldLabel);

        int SPACING = 10;
        int topSpacing = 5;
        int bottomSpacing = 5;
        // Rows that belong to the same multi-valued field sit closer together: the gap is 2 pixels
        // instead of 5 above an additional row and below a row followed by one.
        if (isNextAdditionalField(this))
        {
            bottomSpacing = 2;
        }
        if (isAddtionalField)
        {
            topSpacing = 2;
        }
        setBorder(new EmptyBorder(topSpacing, 2, bottomSpacing, 2));

        Insets insets = getInsets();
        int xPos = insets.left;
        int yPos = insets.top;
        int width = getWidth() - insets.left - insets.right;
        int maxCompHeight = 0;



        copyFwdCheckBox.setLocation(xPos, yPos);
        if (copyFwdCheckBox.getHeight() > maxCompHeight)
            maxCompHeight = copyFwdCheckBox.getHeight();
        xPos += copyFwdCheckBox.getWidth() + SPACING;
        width = width - xPos;

        if (!this.entityField.isValueListAllowed() && !this.isHierarchy)
        {
        }

        if (!checkedRelated)
        {
            // isRelatedOrVocabEntity returns false in this class, so the asterisk is added only
            // for a required field on a row that is not additional, unless a subclass overrides
            // that method.
            if ((!isRelatedOrVocabEntity() || entityType.isDependent()) && !isAddtionalField && isRequired)
            {
                ((JTextArea)fieldNameLabel).setText(((JTextArea)fieldNameLabel).getText() + " *");
            }
            checkedRelated = true;
        }

        // The label gets labelWidth and a 2-pixel height and is laid out. It is then given its
        // preferred height, so wrapped text makes it taller.
        fieldNameLabel.setBounds(xPos, yPos, labelWidth, 2);
        fieldNameLabel.doLayout();
        fieldNameLabel.setSize(fieldNameLabel.getWidth(), fieldNameLabel.getPreferredSize().height);
        if (fieldNameLabel.getHeight() > maxCompHeight)
            maxCompHeight = fieldNameLabel.getHeight();
        xPos += fieldNameLabel.getWidth() + SPACING;
        // The input gets whatever is left. Example: panel width 500, insets 2, check box 20, label
        // 100 gives xPos 142; with a vocabulary button of 20 and a new button of 16, width =
        // 500-20-10-2-142-16 = 310.
        width = getWidth() - vocabButton.getPreferredSize().width - SPACING - insets.right - xPos - newButton.getPreferredSize().width;

        inputComponent.setBounds(xPos, yPos, width, inputComponent.getHeight());
        inputComponent.doLayout();
        // The old height is kept for the first layout pass, then replaced with the preferred
        // height so a multi-line input can grow.
        inputComponent.setSize(inputComponent.getWidth(), inputComponent.getPreferredSize().height);
        if (inputComponent.getHeight() > maxCompHeight)
            maxCompHeight = inputComponent.getHeight();


        int nextHeight = maxCompHeight + insets.top + insets.bottom;
        // Resizing only on a change avoids a new layout pass when the height is already right.
        if (nextHeight != getHeight())
        {
            setSize(getWidth(), nextHeight);
        }




        newButton.setLocation(xPos + inputComponent.getWidth(), yPos);
        newButton.setSize(newButton.getPreferredSize().width, newButton.getPreferredSize().height);

        // Moving xPos past the new button puts the vocabulary button after the input, the new
        // button and one SPACING gap.
        xPos += newButton.getPreferredSize().width;

        // the new button is only offered inside an entity form panel; otherwise
        // make sure it is disabled and invisible
        if (getParent() instanceof AbstractEntityFormPanel)
        {
            // When a vocabulary entity is set, the new button keeps whatever visibility it already
            // had.
            if (getVocabularyEntity() == null)
            {

                // Offered only for fields that allow repeated values.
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

        vocabButton.setBounds(
            xPos + inputComponent.getWidth() + SPACING, yPos,
            vocabButton.getPreferredSize().width,
            vocabButton.getPreferredSize().height);
    }

    public JButton getNewButton()
    {
        return newButton;
    }

    /**
     * Commands are compared ignoring case. COMMAND_VOCABULARY is inherited.
     */
    public void actionPerformed(ActionEvent evt)
    {

        String command = evt.getActionCommand();
        debugOut("command " + command);
        if (command.equalsIgnoreCase(COMMAND_VOCABULARY))
        {
            openVocabulary();
        }
        else if (command.equalsIgnoreCase(COMMAND_ADD_NEW_FIELD_OR_RELATED))
        {
            // The same conditions that decide the button's visibility in doLayout are checked
            // again, so Ctrl+Enter cannot add a row where the button would be hidden.
            if (getParent() instanceof AbstractEntityFormPanel && getVocabularyEntity() == null)
            {
                if (entityField.areRepeatedValuesAllowed())
                {
                    try
                    {

                        addAdditionalFieldValue();
                    }
                    catch (CollectionBuildingIOException exc)
                    {
                        // On failure the event is only logged, and no row is added.
                        debugOut("Exception adding new value.");
                    }

                }
            }
        }

    }

    protected void openVocabulary()
    {

        // Rollover is cleared so the button does not stay highlighted. This panel is recorded as
        // last focused so the editor knows which row the vocabulary panel serves. Hierarchy fields
        // open nothing.
        vocabButton.getModel().setRollover(false);
        editorView.setLastFocusedPanel(this);
        if (!isHierarchy)
        {

            editorView.openVocabPanel(this, entityType);
        }

    }

    public void setSearchText(String searchText)
    {
        inputComponent.setText(searchText);
    }

    public void closeSpeedSearch()
    {
        editorView.closeVocabPanel();
    }

    public void focusLost(FocusEvent e)
    {
        // Recording the panel on focus loss lets focusGained on another row tell that focus came
        // from elsewhere.
        editorView.setLastFocusedPanel(this);
    }

    public void focusGained(FocusEvent e)
    {
        super.focusGained(e);
        // The vocabulary panel is cleared only when focus arrives from a different panel, so
        // returning from it keeps its contents.
        if (editorView.getLastFocusedPanel() != this)
        {
            editorView.clearVocabPanel();
        }

        // remove the additional field(s), if any, for this element
        removeAdditionalFieldValues();
    }

    public void keyReleased(KeyEvent e)
    {}

    /**
     * Ctrl+Enter clicks the new button, following the same path as a mouse click. Plain Enter is
     * consumed and moves focus forward. Ctrl+F opens the vocabulary.
     */
    public void keyPressed(KeyEvent e)
    {


        if (e.isControlDown() && (e.getKeyCode() == KeyEvent.VK_ENTER) && (getParent() instanceof AbstractEntityFormPanel)
            && newButton != null)
        {
            newButton.doClick();
        }

        if (!e.isControlDown() && e.getKeyCode() == KeyEvent.VK_ENTER)
        {
            e.consume();
            boolean foundEnabled = false;
            JComponent theComponenent = inputComponent;
            // Walks the getNextFocusableComponent chain, skipping disabled components, for at most
            // 100 steps. If the chain ends in null, focus does not move.
            for (int escapeIndex = 0; !foundEnabled && escapeIndex < 100; escapeIndex++)
            {
                if (theComponenent.getNextFocusableComponent() != null)
                {
                    if (theComponenent.getNextFocusableComponent().isEnabled())
                    {
                        foundEnabled = true;
                        theComponenent.getNextFocusableComponent().requestFocus();
                    }
                    else
                        theComponenent = (JComponent)theComponenent.getNextFocusableComponent();
                }
            }
        }

        if (e.isControlDown() && (e.getKeyCode() == KeyEvent.VK_F))
            openVocabulary();

    }

    public void keyTyped(KeyEvent e)
    {}

    private void addAdditionalFieldValue() throws CollectionBuildingIOException
    {
        ((AbstractEntityFormPanel)this.getParent()).addAdditionalFieldValue(this, fieldValue);
    }

    public void removeAdditionalFieldValues()
    {
        if (getParent() instanceof AbstractEntityFormPanel)
            ((AbstractEntityFormPanel)this.getParent()).removeAdditionalFieldValues(this);
    }

    public boolean isCopyForwardChecked()
    {
        return copyFwdCheckBox.isSelected();
    }

    public void setCopyForwardChecked(boolean selected)
    {
        copyFwdCheckBox.setSelected(selected);
    }

    public void showCheckBox(boolean show)
    {
        copyFwdCheckBox.setVisible(show);
    }

    public boolean isRelatedOrVocabEntity()
    {
        // Fixed at false here, so it never blocks the required-field asterisk in doLayout.
        return false;
    }

    public void setFocusOnError(boolean set)
    {
        focusOnError = set;
    }

    public boolean getFocusOnError()
    {
        return focusOnError;
    }

    public int getFieldWidth()
    {

        int fieldWidth = super.getFieldWidth();

        // a required field's label carries an asterisk, so measure it with one
        if (isRequired)
        {
            // Measures a fresh label that includes the asterisk, so the caller's label column
            // leaves room for it.
            JTextArea label = MedeComponentFactory.createTextAreaLabel(((JTextArea)fieldNameLabel).getText() + " *");
            fieldWidth = label.getPreferredSize().width;
        }
        return fieldWidth;
    }

    // Called when an entity key has been selected for this element
    public void entityKeySelected(EntityKey key, Object notifier)
    {

        try
        {
            CollectionBuildingManager cbm = params.getCollectionBuildingManager();
            CollectionBuildingObject cbo = params.getCollectionBuildingObject();
            Entity newEntity = null;

            // A key that is already an Entity is used directly. Otherwise the entity is loaded
            // through the collection building manager.
            if (key instanceof Entity)
                newEntity = (Entity)key;

            if (newEntity == null)
                newEntity = cbm.getEntity(cbo, key);

            if (newEntity != null)
            {
                // Setting vocabularyEntity changes behaviour elsewhere: doLayout and
                // actionPerformed stop offering extra rows, and copy forward matches this row by
                // entity type.
                vocabularyEntity = newEntity;
                Vector fieldValues = (Vector)newEntity.getFieldValues();
                EntityFieldValue fieldValue = (EntityFieldValue)fieldValues.firstElement();
                // Text is copied only when the entity's first field value belongs to this row's
                // field.
                if (fieldValue.getFieldID() == getField().fieldID)
                {
                    inputComponent.setText(fieldValue.getValue());
                }
            }

            // Called whether or not an entity was found, as long as no exception was thrown.
            editorView.setRestoreButton();
        }
        catch (CollectionBuildingIOException exc)
        {}
    }

}
