package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.inscribe.EntityKeySelectionListener;
import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.MutableInteger;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityFieldValue;
import com.talrabex.insight.server.inscribe.EntityKey;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.Component;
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
 * An EntityFormElementPanel is a panel that contains a label and a text field.
 */
public class EntityFormElementPanel extends AbstractEntityElementPanel
	implements CopyForwardController, EntityKeySelectionListener
{
	/**
	 * Action command of the new button.
	 */
	protected static String COMMAND_ADD_NEW_FIELD_OR_RELATED =
		"command-add-new-field-or-related";
	/**
	 * Action command for editing a related entity.
	 */
	protected static String COMMAND_EDIT_RELATED_ENTITY =
		"command-edit-related-entity";

	/** A checkbox that is used for copy forward purposes */
	protected JCheckBox copyFwdCheckBox;

	/** A new button **/
	protected JButton newButton;

	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	//determine whether the copy forward checkbox will be displayed
	protected boolean showCopyFwdCheckBox = true;

	protected boolean isRequired = false;

	protected boolean checkedRelated = false;

	protected boolean focusOnError = false;

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("EntityFormElementPanel: " + s, level);
	}

	/**
	 * Constructor function
	 */
	public EntityFormElementPanel(EntityFieldValue ef_value,
		AbstractEntityEditor editorview, boolean show_checkbox,
		EntityType entity_type)
	{
			this(ef_value, editorview, ef_value.getValue(), true, show_checkbox, entity_type);
	}

	public EntityFormElementPanel(EntityFieldValue ef_value, AbstractEntityEditor editorview, EntityType entity_type)
	{
		// set default behavior to allow speedsearch on value
		this(ef_value, editorview, ef_value.getValue(), true, true, entity_type);
	}

	/**
	 * Constructor function
	 */
	public EntityFormElementPanel(EntityFieldValue ef_value, AbstractEntityEditor editorview,
	String speedSearchtext, boolean allowSpeedSearch, boolean showCopyFwdCheckbox,
	EntityType entity_type )
	{
			//initialize it with the attributes specified as arguments
			super(ef_value, speedSearchtext, allowSpeedSearch, entity_type, editorview);

			showCopyFwdCheckBox = showCopyFwdCheckbox;

			//clear editor messages on mouse events on this EntityFormElementPanel
			this.addMouseListener(editorView.getDataEditorWindow().getClearMessageManager().getClearMessageMouseListener());

			// The required flag is read once here from the field definition of this entity type
			// and is not refreshed later.
			isRequired = EntityManager.getInstance().getEntityField(entity_type.getEntityTypeID(),
						field.fieldID).isRequired();

			//create and add the newButton
			newButton = MedeComponentFactory.createImageButton(MedeMetalTheme.CollapsedIcon.createCollapsedIcon(),
					MedeMetalTheme.CollapsedIcon.createCollapsedIcon(), MedeMetalTheme.CollapsedIcon.createCollapsedIcon(),
					COMMAND_ADD_NEW_FIELD_OR_RELATED, null, this);

			newButton.setToolTipText(MedeResources.ENTITY_EDITOR_DUPLICATE_TOOL_TIP_TEXT);
			
			add(newButton);

			//initialize and attach the copy forward checkbox
			copyFwdCheckBox = MedeComponentFactory.createCheckBox();


			//clear editor messages on mouse events on the checkbox
			copyFwdCheckBox.addMouseListener(editorView.getDataEditorWindow().getClearMessageManager().getClearMessageMouseListener());

			copyFwdCheckBox.setToolTipText
				(MedeResources.get(MedeResources.ENTITY_EDITOR_COPY_FORWARD_TOOL_TIP_TEXT,
					editorview.getCurrentEntity().getEntityType().getName()));

			//listen to all the important events from the components of this
			//panel so that the editor can be alerted to changes to this
			//form.
			inputComponent.addKeyListener(editorview);
			inputComponent.addFocusListener(editorview);
			vocabButton.addFocusListener(editorview);
			copyFwdCheckBox.addFocusListener(editorview);
			newButton.addFocusListener(editorview);


			// The checkbox is always added to the panel, even when hidden, so the copy forward
			// methods can still use it.
			if (!showCopyFwdCheckBox)
			{
				copyFwdCheckBox.setVisible(false);
			}
			add(copyFwdCheckBox);

			// populateFields is called last, after the buttons and the checkbox exist and the
			// listeners are attached.
			populateFields();
	}


	/**
	 * Aligns components
	 */
	public void doLayout()
	{
		fieldNameLabel.setVisible(showFieldLabel);
		int topIndent = 5;
	    int bottomIndent = 5;
		// Consecutive values of the same field sit closer together: the gap shrinks from 5 to 2
		// pixels on each side where two values meet.
		if (isNextAdditionalField(this))
		{
			bottomIndent = 2;
		}
		if (isAddtionalField)
		{
			topIndent = 2;
		}
		setBorder(new EmptyBorder(topIndent, 2, bottomIndent, 2));

		Insets insets = getInsets();
		int newX = insets.left;
		int newY = insets.top;

		int totalContentWidth = getWidth() - insets.left - insets.right;
		int totalContentHeight = 0;

		//place the copy fwd checkbox at the location
		copyFwdCheckBox.setLocation(newX, newY);

		if (copyFwdCheckBox.getHeight() > totalContentHeight)
		{
			totalContentHeight = copyFwdCheckBox.getHeight();
		}

		int besideCBX = newX+copyFwdCheckBox.getWidth()+10;

		int labelMaxX = totalContentWidth - besideCBX;

		// Non-dependent related panels lock the input when the field allows no value list and is
		// not a hierarchy.
		if (!entityField.isValueListAllowed() && !isHierarchy && getParent() instanceof RelatedEntityPanel && !entityType.isDependent())
		{
			inputComponent.setEnabled(false);
		}

		// The " *" suffix is added only once per panel, so repeated layout passes do not keep
		// adding more asterisks to the label.
		if (!checkedRelated)
		{
			// Required fields are marked only on the first value of a field, and not for related
			// or vocabulary panels unless the entity type is dependent.
			if (!isRelatedOrVocabEntity() || entityType.isDependent())
			{
				if (!isAddtionalField)
				{
					if (isRequired)
					{
						((JTextArea)fieldNameLabel).setText(((JTextArea)fieldNameLabel).getText() + " *");
					}
				}
			}

			checkedRelated = true;
		}

		//determine the size and position of the labels
		fieldNameLabel.setBounds(besideCBX, newY, labelWidth, 2);
		fieldNameLabel.doLayout();
		fieldNameLabel.setSize(fieldNameLabel.getWidth(), fieldNameLabel.getPreferredSize().height);

		if (fieldNameLabel.getHeight() > totalContentHeight)
		{
			totalContentHeight = fieldNameLabel.getHeight();
		}

		newX = besideCBX+fieldNameLabel.getWidth()+10;

		// The input takes the width left after the label, the vocabulary button, the new button, a
		// 10 pixel gap and the right inset.
		int textFieldWidth = getWidth()-vocabButton.getPreferredSize().width-10-insets.right-newX-newButton.getPreferredSize().width;

		//set the bounds for the field
		inputComponent.setBounds(newX, newY, textFieldWidth, inputComponent.getHeight());
		inputComponent.doLayout();
		inputComponent.setSize(inputComponent.getWidth(), inputComponent.getPreferredSize().height);

		if (inputComponent.getHeight() > totalContentHeight)
		{
			totalContentHeight = inputComponent.getHeight();
		}

		// The panel resizes itself to its tallest child plus insets, so its height follows the
		// wrapped label or the input.
		totalContentHeight += insets.top + insets.bottom;
		if (totalContentHeight != getHeight())
		{
			setSize(getWidth(), totalContentHeight);
		}

		newButton.setLocation(newX+inputComponent.getWidth(), newY);
		newButton.setSize(newButton.getPreferredSize().width, newButton.getPreferredSize().height);

		newX += newButton.getPreferredSize().width ;

		//show or hide the newButton depending on whether the entity allows multiple values for this field
		if (getParent() instanceof AbstractEntityFormPanel)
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

		vocabButton.setBounds(newX + inputComponent.getWidth() + 10, newY,
							vocabButton.getPreferredSize().width, vocabButton.getPreferredSize().height);
	}

	public JButton getNewButton()
	{
		return newButton;
	}

	/**
	 * Handles events triggered by components
	 */
	public void actionPerformed(ActionEvent e)
	{
		String eString = e.getActionCommand();
		debugOut("command " + eString);
		if (eString.equalsIgnoreCase(COMMAND_VOCABULARY))
		{
			openVocabulary();
		}
		else if (eString.equalsIgnoreCase(COMMAND_ADD_NEW_FIELD_OR_RELATED))
		{
			if (getParent() instanceof RelatedEntityPanel) //if this is a related entity panel then add a RelatedEntityForm
			{
				if (((RelatedEntityPanel) getParent()).getAddRelatedEntityButton() != null)
				{
					((RelatedEntityPanel) getParent()).getAddRelatedEntityButton().doClick();
				}
			}
			else if (getParent() instanceof AbstractEntityFormPanel) //check whether this is the form panel
			{
				//if this is a vocabRelatedEntityPanel then add new vocab
				if (getVocabularyEntity() != null)
				{
					editorView.createNewVocabRelatedEntity(entityType, false, (AbstractEntityFormPanel) getParent());
				}
				else if (entityField.areRepeatedValuesAllowed()) //see whether this field allows repeated values
				{
					addAdditionalFieldValue();
				}
			}
		}
	}

	protected void openVocabulary()
	{
		openVocabulary(false);
	}

	//directSearch is passed on to the vocabulary panel
	protected void openVocabulary(boolean directSearch)
	{
		//clear the rollover, otherwise the mouse-over background won't disappear
		vocabButton.getModel().setRollover(false);

		editorView.setLastFocusedPanel(this);

		if (isHierarchy)
		{
			editorView.getDataEditorWindow().openHierarchyWindow(this, field, entityType);
		}
		else
		{
			editorView.openVocabPanel(this, entityType, directSearch);
		}
	}

	/**
	 * Sets the value of the text for the speed search
	 */
	public void setSearchText(String text)
	{
		if (getParent() instanceof RelatedEntityPanel)
		{
			((RelatedEntityPanel)getParent()).setEntityByFieldValue(field, text);
		}
		else
		{
			//additional field or vocab entity panel
			if (vocabularyEntity != null)
			{
				setVocabRelatedEntityByFieldValue(field, text);
			}
			else
			{
				inputComponent.setText(text);
			}
		}
	}

	public void closeSpeedSearch()
	{
		editorView.closeVocabPanel();
	}


	public void focusLost(FocusEvent e)
	{
		editorView.setLastFocusedPanel(this);
	}

	public void focusGained(FocusEvent e)
	{
		//call the Parent
		super.focusGained(e);
		// Gaining focus removes additional field values through the parent; the parent decides
		// which values go.
		removeAdditionalFieldValues();
	}

	public void keyReleased(KeyEvent e)
	{
	}

	public void keyPressed(KeyEvent e)
	{
		// Ctrl+Enter acts like the new button: it adds a related entity form under a
		// RelatedEntityPanel, or a repeated value under a form panel.
		if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			//if this is a related entity panel then add a RelatedEntityForm
			if (getParent() instanceof RelatedEntityPanel)
			{
				if (((RelatedEntityPanel) getParent()).getAddRelatedEntityButton() != null)
				{
					((RelatedEntityPanel) getParent()).getAddRelatedEntityButton().doClick();
				}
			}
			else if (getParent() instanceof AbstractEntityFormPanel)
			{
				if (newButton != null)
				{
					newButton.doClick();
				}
			}
		}

		if ((!e.isControlDown() && e.getKeyCode() == KeyEvent.VK_ENTER) || e.getKeyCode() == KeyEvent.VK_TAB)
		{
			// Enter and Tab are consumed, so the input component never sees them, and focus is
			// moved by hand to the next enabled focusable component.
			e.consume();
			boolean foundComp = false;

			//otherwise find the next proper comp and use that
			javax.swing.JComponent nextComp = inputComponent;
			// The loop is capped at 100 steps because getNextFocusableComponent may return null,
			// in which case nextComp never advances, and a chain of disabled components may lead
			// back to itself; the cap keeps either case from looping forever.
			for (int i=0; !foundComp && i < 100; i++)
			{
				if (nextComp.getNextFocusableComponent() != null)
				{
					if (nextComp.getNextFocusableComponent().isEnabled())
					{
						nextComp.getNextFocusableComponent().requestFocus();
						foundComp = true;
					}
					else
					{
						nextComp = (javax.swing.JComponent) nextComp.getNextFocusableComponent();
					}
				}
			}
		}

		if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_F)
		{
			openVocabulary();
		}
	}

	public void keyTyped(KeyEvent e)
	{

	}

	private void addAdditionalFieldValue()
	{
		if (!(getParent() instanceof RelatedEntityPanel))
		{
			((AbstractEntityFormPanel) getParent()).addAdditionalFieldValue(this, fieldValue);
		}
	}

	public void removeAdditionalFieldValues()
	{
		if (!(getParent() instanceof RelatedEntityPanel))
		{
			((AbstractEntityFormPanel) getParent()).removeAdditionalFieldValues(this);
		}
		else
		{
			((RelatedEntityPanel) getParent()).removeAdditionalFieldValues(this);
		}
	}

	//--------------------------CopyForwardController method implementations-------------------------

	//returns whether the associated checkbox is checked or not
	public boolean isCopyForwardChecked()
	{
		return copyFwdCheckBox.isSelected();
	}

	//set whether this checkbox is checked or not
	public void setCopyForwardChecked(boolean isChecked)
	{
		copyFwdCheckBox.setSelected(isChecked);
	}

	//show or hide the checkbox
	public void showCheckBox(boolean shouldShow)
	{
		copyFwdCheckBox.setVisible(shouldShow);
	}

	/**
	 * Finds the related entity for vocab entities and stores it
	 */
	public void setVocabRelatedEntityByFieldValue(Field field, String value)
	{
		//this entity only knows two things for sure, 1. the field name to search on
		// and 2. the value we need match for that field

		//returned entity
		Entity relEntity = null;
		EntityManager eman = EntityManager.getInstance();

		// An empty value does no lookup and leaves the vocabulary entity unchanged.
		if (value.length() > 0)
		{
			//get the count of records with this value
			MutableInteger returnCount = new MutableInteger(0);

			relEntity = eman.getEntityByFieldValue(vocabularyEntity.getEntityType(),
				 					field.fieldID, value, returnCount);

			// With one match the entity is applied at once; with several the user picks one in a
			// search window, and the choice comes back through entityKeySelected.
			if (returnCount.getValue() > 0)
			{
				if (returnCount.getValue() > 1)
				{
					//if multiple instances found then open field value search window
					EntityFieldValueSearchWindow fsearch = editorView.getDataEditorWindow().openFieldValueSearchWindow();
					if (fsearch != null)
					{
						fsearch.setEntityKeySelectionListener(this);

						//try to find entity that was passed in
						//show search results if more than one
						fsearch.initSearch(vocabularyEntity.getEntityType(), field, value);
						fsearch.startSearch();
					}
					else
					{
						debugOut("Error: Failed to open EntityFieldValueSearchWindow.");
					}
				}
				else if (returnCount.getValue() == 1)
				{
					if (relEntity != null)
					{
						entityKeySelected(relEntity, this);
					}
				}
			}
		}
	}


	/**
     * Creates a new record of the related or vocabulary entity type and prefills the given field
	 * @param entityType The entity type of the field to prefill
    */
    public void createNewRecord(EntityType entityType, Field createdEntityField, String value)
    {
		// For a non-related panel without a vocabulary entity no window is opened and nothing
		// happens.
		int newentitytype = -1;

		if (getParent() instanceof RelatedEntityPanel)
		{
			newentitytype = ((RelatedEntityPanel) getParent()).getRelatedEntity().getEntityTypeID();
		}
		else
		{
			if (vocabularyEntity == null)
			{
				return;
			}
			newentitytype = vocabularyEntity.getEntityType().getEntityTypeID();
		}

		DataEditorWindow dew = editorView.getDataEditorWindow().getWorkspace().getNewEditorWindow(newentitytype);

		// add DataEditorWindow to the EditorWorkspace
		editorView.getDataEditorWindow().getWorkspace().addEditorWindow(dew, null);

		// do after add EditorWindow so builds window title correctly
		dew.newRecord();

		//set the autofill
		if (dew.getEditorView().formPanel != null)
		{
			for (Component c : ((EntityFormPanel)dew.getEditorView().formPanel).getComponents())
			{
				if (c instanceof AbstractEntityElementPanel)
				{
					AbstractEntityElementPanel fp = (AbstractEntityElementPanel) c;
					// Only the first element panel that matches both the field ID and the entity
					// type is prefilled.
					if (createdEntityField.fieldID == fp.getField().fieldID && entityType.equals(fp.getEntityType()))
					{
						fp.setText(value);
						break;
					}
				}
			}
		}
    }

	/**
	 * Returns whether this panel shows a related or vocabulary entity
	 */
	public boolean isRelatedOrVocabEntity()
	{
		return getParent() instanceof RelatedEntityPanel || vocabularyEntity != null;
	}

	public void setFocusOnError(boolean b)
	{
		focusOnError = b;
	}

	public boolean getFocusOnError()
	{
		return focusOnError;
	}

	/**
	* Returns the max width this panel needs
	* @return int
	*/
	public int getFieldWidth()
	{
		// Get original width
		int userSize = super.getFieldWidth();

		if (isRequired)
		{
			// It is a required field so use the width of the label with " *"
			JTextArea t = MedeComponentFactory.createTextAreaLabel(((JTextArea)fieldNameLabel).getText() + " *" );

			userSize = t.getPreferredSize().width;
		}
		return userSize;
	}

	public void entityKeySelected(EntityKey entityKey, Object parent)
	{
		Entity entity = null;

		// A key that is not already an Entity is resolved through EntityManager; if that gives
		// null, the vocabulary entity and the text stay unchanged.
		if (entityKey instanceof Entity)
		{
			entity = (Entity) entityKey;
		}

		if (entity == null)
		{
			 entity = EntityManager.getInstance().getEntity(entityKey);
		}

		//set the vocab entity to the entity
		if (entity != null)
		{
			vocabularyEntity = entity;

			// Only the first field value of the entity is checked, and the text is set only if it
			// belongs to this panel's field.
			EntityFieldValue evf = (EntityFieldValue) (((Vector) entity.getFieldValues()).firstElement());

			//the vocab entity should contain the value in the field from this panel
			if (evf.getFieldID() == getField().fieldID)
			{
				inputComponent.setText(evf.getValue());
			}
		}

		// The restore button is updated whether or not an entity was found.
		editorView.setRestoreButton();
	}
}
