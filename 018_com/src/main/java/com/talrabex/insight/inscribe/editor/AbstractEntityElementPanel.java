package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.client.LongDocument;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.InsightMede;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.SearchListController;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityField;
import com.talrabex.insight.server.inscribe.EntityFieldValue;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 *  This class is inherited from and used to define a single row in the entity editor of the DataEditor.
 *  The default behavior provided here is fine tuned by sub-classes to create different types of rows.
 *
 */
public abstract class AbstractEntityElementPanel extends JPanel implements ActionListener, SearchListController, FocusListener, EditorViewFieldSizer, KeyListener
{
    protected static int SPACING = 10;
    protected static ImageIcon VOCAB_IMAGE = IconMaker.createImage("images/vocab-icon.gif");
    protected static ImageIcon ROLLOVER_VOCAB_IMAGE = IconMaker.createImage("images/rollover-vocab-icon.gif");
    protected static ImageIcon HEIRARCHY_IMAGE = IconMaker.createImage("images/heirarchy-icon.gif");
    protected static ImageIcon ROLLOVER_HEIRARCHY_IMAGE = IconMaker.createImage("images/rollover-heirarchy-icon.gif");


    protected int labelWidth = 0;
    protected boolean showFieldLabel = true;
    protected boolean isHierarchy = false;
    protected boolean isAddtionalField = false;
    protected boolean isReadOnly = false;
    protected Field field;
    protected EntityField entityField = null;
    protected EntityFieldValue fieldValue;
    protected EntityType entityType;
    protected String fieldValueText;
    protected AbstractEntityEditor editorView;
    protected Map metaData = null;
    protected Entity vocabularyEntity;
    protected ClearMessageManager clearMessageManager;

    protected JComponent fieldNameLabel;
    protected JButton vocabButton;
    protected JTextArea inputComponent;

    protected static String COMMAND_VOCABULARY = "command-vocabulary";

    /**
     * Constructor from a given field name, value and entity.
     *
     */
    public AbstractEntityElementPanel(EntityFieldValue fieldValue, EntityType eType, AbstractEntityEditor editorView)
    {
        this(fieldValue, fieldValue.getValue(), true, eType, editorView);
    }

    /**
     * Constructor from a given field name, value and entity.
     */
    public AbstractEntityElementPanel(EntityFieldValue fieldValue, String fieldValueString, boolean isVisible, EntityType eType, AbstractEntityEditor entityFormPanel)
    {
        // A null layout manager leaves child placement to subclasses, since doLayout below is
        // empty.
        super((LayoutManager)null);

        this.entityType = eType;
        this.fieldValue = fieldValue;
        this.fieldValueText = fieldValueString;
        this.field = fieldValue.getField();
        this.editorView = entityFormPanel;
        this.showFieldLabel = isVisible;
        // Every panel shares the editor window's manager, so focusing or clicking any field
        // notifies the same set of listeners.
        this.clearMessageManager = entityFormPanel.getDataEditorWindow().getClearMessageManager();
        this.setOpaque(false);

        fieldNameLabel = MedeComponentFactory.createTextAreaLabel(fieldValue.getField().fieldDisplayName + ":");
        fieldNameLabel.setVisible(this.showFieldLabel);
        fieldNameLabel.addMouseListener(entityFormPanel.getDataEditorWindow().getClearMessageManager().getClearMessageMouseListener());
        inputComponent = MedeComponentFactory.createTextArea();
        inputComponent.addFocusListener(this);
        inputComponent.addMouseListener(entityFormPanel.getDataEditorWindow().getClearMessageManager().getClearMessageMouseListener());

        // The hierarchy button is only offered for fields of the editor's own entity type; fields
        // of other types fall back to the vocabulary button even if a hierarchy is named.
        boolean isMainEntityType = eType.equals( entityFormPanel.getEntityType() );

        // check for hierarchy
        if (field.hierarchyName != null && field.hierarchyName.length() > 0 && isMainEntityType )
        {
            // The rollover image is passed twice, once for the rollover state and once for the
            // pressed state.
            vocabButton = SimpleComponent.createImageButton(
                HEIRARCHY_IMAGE,
                ROLLOVER_HEIRARCHY_IMAGE,
                ROLLOVER_HEIRARCHY_IMAGE,
                COMMAND_VOCABULARY);

            vocabButton.setToolTipText(MedeResources.ENTITY_EDITOR_HIERARCHY_ICON_TOOL_TIP_TEXT);

            // This flag is read again further down, so it must be set before the value-list check
            // runs.
            isHierarchy = true;
        }
        else
        {
            vocabButton = SimpleComponent.createImageButton(
                VOCAB_IMAGE,
                ROLLOVER_VOCAB_IMAGE,
                ROLLOVER_VOCAB_IMAGE,
                COMMAND_VOCABULARY);

            vocabButton.setToolTipText(MedeResources.ENTITY_EDITOR_SPEED_SEARCH_ICON_TOOL_TIP_TEXT);
        }

        vocabButton.addMouseListener(entityFormPanel.getDataEditorWindow().getClearMessageManager().getClearMessageMouseListener());
        vocabButton.addActionListener(this);
        inputComponent.addKeyListener(this);

        // long valued fields get a document restricted to long input
        if (field.fieldType == Field.TYPE_INTEGER)
        {
            // Swapping the document after construction drops any text already set, which is why
            // populateFields sets the value later instead of the constructor.
            inputComponent.setDocument(new LongDocument());
        }

        add(inputComponent);
        add(fieldNameLabel);
        add(vocabButton);

        // This lookup must come after entityType and fieldValue are set; the read-only and
        // value-list checks below use the returned field.
        entityField = EntityManager.getInstance().getEntityField(entityType.getEntityTypeID(), fieldValue.getFieldID());

        // don't allow user to edit field if specified
        if( (entityField.isReadOnly()) || (!InsightMede.PRIVILEGES.entityEditPriv()) )
        {
            inputComponent.setEnabled(false);

            vocabButton.setVisible(false);
            vocabButton.setEnabled(false);
        }

        // disable the vocabulary button if no value list or heirarchy is defined
        if ( !entityField.isValueListAllowed() && !isHierarchy )
        {
            vocabButton.setVisible(false);
            vocabButton.setEnabled(false);
        }
    }

    /**
     * Null text leaves the input untouched, so a missing value never replaces what the component
     * already shows.
     */
    protected void populateFields()
    {
        if (fieldValueText != null)
        {
            inputComponent.setText(fieldValueText);
        }
    }

    /**
     * Overrides the basic JPanel layout; does nothing here.
     */
    public void doLayout()
    {
    }

    /**
     * This is the implemented action handling method; does nothing here.
     *
     * @param event the action event that occured
     */
    public void actionPerformed(ActionEvent event)
    {
    }

    //*****************************************************************************************************************
    // SEARCH LISTENER INTERFACE

    /**
     * This method gets the current, valid search text of the entity field panel.
     *
     * @return String which is the search text.
     */
    public String getSearchText()
    {
        return inputComponent.getText();
    }

    /**
     * This method is not used in this class.
     */
    public void setSearchText(java.lang.String searchText)
    {
    }

    /**
     * Returns the field of this panel (required by SearchListController).
     */
    public Field getField()
    {
        return field;
    }

    /**
     * This class cannot close the speed search, therefore this method does not do anything (needed for interface).
     */
    public void closeSpeedSearch()
    {
    }

    /**
     * Called when the input component loses the focus; does nothing here.
     */
    public void focusLost(FocusEvent event)
    {
    }

    /**
     * Called when the input component gains the focus; clears any status/error messages.
     */
    public void focusGained(FocusEvent event)
    {
        // Any focus on the input clears status and error messages, the same as a mouse press.
        clearMessageManager.alert();
    }

    /**
     * This method sets the width for which this panels component labels should be before wrapping
     * @param labelWidth the int for which the labels should not exceed the width of before attempting to wrapp text.
     */
    public void setLabelWidth(int labelWidth)
    {
        // cache for later use
        this.labelWidth = labelWidth;
    }

   /**
     * This method get the width of Horizonal space needed for displaying all of the field labels in their entire line
     * @return returns the int value of horizontal from paint start to last position, of all the field names.
     *
     */
    public int getFieldWidth()
    {
        // The preferred width is a double and is truncated, not rounded, so 120.9 becomes 120.
        return new Double(fieldNameLabel.getPreferredSize().getWidth()).intValue();
    }

    /**
     * This method sets the width for the field names, which forces the java text area compnent to
     * wrapp automaticly when this is reached.
     * @param fieldWidth the int length of what the field name should wrap to take up no more than the spaused int value
     *
     */
    public void setFieldWidth(int fieldWidth)
    {
        // This only caches the width in labelWidth; no wrapping or layout is triggered here.
        setLabelWidth(fieldWidth);
    }

    public void keyReleased(KeyEvent event)
    {
    }

    public void keyPressed(KeyEvent event)
    {
    }

    public void keyTyped(KeyEvent event)
    {
    }

//**************************************************************************************************
// ADDITIONAL FIELDS METHODS

    private void addAdditionalFieldValue()
    {
    }

    public void removeAdditionalFieldValue()
    {
    }

//**************************************************************************************************
// ACCESSOR METHODS

    /**
     * This method is used to return the current (valid) search text from the entity field panel.
     *
     * @return String which is the validated tag field.
     */
    public String getText()
    {
        return inputComponent.getText();
    }

    /**
     * This method is used to set the current text from the entity field panel.
     *
     */
    public void setText(String textToSet)
    {
        inputComponent.setText(textToSet);
    }

    /**
     *  This method returns the input component that is part of this input panel.
     *
     */
    public JTextArea getInputComponent()
    {
        return this.inputComponent;
    }

    /**
     * This will be used for working with the focus.
     * @return the last focusable component for this panel
     */
    public JComponent getLastFocusableComponent()
    {
        return getInputComponent();
    }

    /**
     * This method is used to disable components when the user is setting the mode to read only.
     */
    public void disableComponents()
    {
        inputComponent.setEnabled(false);
        vocabButton.setVisible(false);
        vocabButton.setEnabled(false);
    }

    /**
     * This is used to set whether or not this field is part of an additional field value select set.
     * @param isAdditional marks whether the field is an additional field or not
     */
    public void setIsAdditionalField(boolean isAdditional)
    {
        this.isAddtionalField = isAdditional;
    }

    /**
     * This is used to get whether or not this field is part of an additional field value select set.
     * @returns boolean value represents whether the field is an additional field or not
     */
    public boolean getIsAdditionalField()
    {
        return isAddtionalField;
    }

    /**
     * This is used to set the vocabulary entity if one exists for this ElementPanel
     * @param vocabularyEntity This value can be null in the case that no vocabulary exists for that EntityTypeField
     */
    public void setVocabularyEntity(Entity vocabularyEntity)
    {
        this.vocabularyEntity = vocabularyEntity;
    }

    /**
     * This is used to return the vocabulary entity if one exists for this ElementPanel
     */
    public Entity getVocabularyEntity()
    {
        return vocabularyEntity;
    }

    /**
     * This is used to set whether or not to show the label for this field
     * @param showLabel set the state to showing or hidiing the field label.
     */
    public void setShowLabel(boolean showLabel)
    {
        this.showFieldLabel = showLabel;
    }

    /**
     * This is used to get the entity type to which this panel belongs
     */
    public EntityType getEntityType()
    {
        return entityType;
    }

    /**
     * Determines if the component which is being passed is an additional field, and if the next component
     * is also an additional field of the same type.
     * @param aPanel The Entity panel that is being positionally evaluated.
     * @return true if this component is an additional field and the immediately following component that
     * is an EntityFormElementPanel and is of the same field too.
     */
    public boolean isNextAdditionalField(AbstractEntityElementPanel aPanel)
    {
        // Outside a form panel there are no sibling rows to compare, so the result is false.
        if (this.getParent() instanceof AbstractEntityFormPanel)
        {
            // The index is found by searching the parent's current children, so it reflects the
            // order at the moment of the call.
            int elementPanelIdx = InsightUtilities.getObjectIndex(this.getParent().getComponents(), aPanel),
                componentsCount = this.getParent().getComponents().length;
            Component[] components = this.getParent().getComponents();

            // Guards the last row: when the panel is the final child, no next component exists and
            // the result is false.
            if (elementPanelIdx + 1 < componentsCount)
            {
                // The check is for EntityFormElementPanel, but the cast is to the abstract base,
                // so any form element panel qualifies.
                if (components[elementPanelIdx + 1] instanceof EntityFormElementPanel)
                {
                    AbstractEntityElementPanel elementPanel = (AbstractEntityElementPanel)components[elementPanelIdx + 1];

                    // Only the field IDs are compared, so two adjacent values of the same field
                    // count as a continuing additional field.
                    if (aPanel.getField().fieldID == elementPanel.getField().fieldID)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * This is used to set some meta data about the editorview.
     * @param metaData The meta data map that is being assigned to this panel.
     */
    public void setMetaData(Map metaData)
    {
        this.metaData = metaData;
    }

    /**
     * This is used to get the data editor's meta data.
     * @return Returns a map filled with meta data items.
     */
    public Map getMetaData()
    {
        return metaData;
    }


    //*****************************************************************************************************************
    // DEBUGGING

    public static void debugOut(String text)
    {
        debugOut(text, Debug.MEDIUM);
    }

    public static void debugOut(String text, int debugLevel)
    {
        String debugText = "AbstractEntityElementPanel: " + text;
        Debug.debugOut(debugText, debugLevel);
    }
}
