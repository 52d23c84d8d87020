/*
 * Base Swing editor for entities of a personal collection: the entity type is looked up once from
 * the collection parameters, and changes are then read straight out of the form's component tree.
 * Validation, change collection and the restore-button check each walk the form panel's children
 * recursively. Plain field panels, vocabulary-linked panels and nested form panels for dependent
 * entities are each handled differently. Focus events trigger validation of the field panel that
 * focus just left, using lastFocusedPanel and the panel's focus-on-error flag to avoid looping
 * back into the dialog. Layout, field population, saving, deleting and lock-message display are
 * empty hooks here, and the confirmation dialogs all go through showOptionDialog.
 */
package com.talrabex.insight.client.pcm.editor;

import com.talrabex.insight.client.InsightHtmlLabel;
import com.talrabex.insight.inscribe.MedeEntityLockException;
import com.talrabex.insight.client.MedeResources;
import com.talrabex.insight.client.SearchListController;
import com.talrabex.insight.inscribe.SearchListener;
import com.talrabex.insight.client.TextStatusFlasher;
import com.talrabex.insight.client.collectionmanagement.CollectionBuildingManager;
import com.talrabex.insight.client.medemetal.MedeMetalTheme;
import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityChangeList;
import com.talrabex.insight.server.inscribe.EntityField;
import com.talrabex.insight.server.inscribe.EntityFieldValue;
import com.talrabex.insight.server.inscribe.EntityKey;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

public abstract class AbstractEntityEditor
  extends AbstractEditorView
  implements SearchListener, KeyListener, FocusListener
{

	public static void debugOut(String msg)
	{
		// Messages without an explicit level are logged at Debug.MEDIUM.
		debugOut(msg, Debug.MEDIUM);
	}

	public static void debugOut(String msg, int verbosity)
	{
		// Every message gets the "EditorView: " prefix so editor output can be told apart in the
		// shared debug log.
		Debug.debugOut("EditorView: " + msg, verbosity);
	}

	/**
	 * Scroll pane holding the form; refreshScrollPane assumes a view has been set on its viewport.
	 */
	protected JScrollPane formScroller = null;

	protected EditorViewBottomPanel bottomPanel = null;

	/**
	 * Root of the component tree that validation, change registration and restore checks walk; it
	 * stays null until assigned outside the constructor, and the methods that use it either check
	 * for null or pass it on.
	 */
	protected AbstractEntityFormPanel formPanel = null;

	protected JPanel vocabPanel = null;
	protected JSplitPane splitPane = null;
	protected SpeedSearchTabPanel speedScrollPane = null;



	/**
	 * Set by openVocabPanel and cleared by closeVocabPanel before each doLayout(true), so layout
	 * code can read whether the vocabulary side panel should be shown.
	 */
	protected boolean showVocab = false;

	protected boolean isChangesSaved = true;
	/**
	 * Set by lockEntity according to whether the server lock was obtained, and cleared again by
	 * inheritIntraLock.
	 */
	protected boolean entityLockedOut = false;

	protected EntityType entityType = null;
	protected List entityFields = null;

	/**
	 * Entity that saveEntity builds its change list from and that isSavedChangesWarning unlocks on
	 * the server.
	 */
	protected Entity currentEntity = null;
	protected EntityThumbnail currentThumbnail = null;
	protected int currentEntityIndex = 0;
	protected int totalRecords = 0;
  /**
   * Panel that focus was last in; focusGained validates it when focus moves elsewhere.
   */
  protected SearchListController lastFocusedPanel = null;
  protected Dimension lastSize = new Dimension();

  protected CollectionParameters params = null;
  protected boolean requiredFieldPresent = false;
  /**
   * Set to true just before a focus-driven single-field validation and reset to false once that
   * validation passes or its error dialog closes.
   */
  protected boolean inErrorDialog = false;
  protected boolean isMultipleSelected = false;
  /**
   * Created lazily by the first flashMessages call and reused after that, including after
   * stopFlashingMessages.
   */
  protected TextStatusFlasher statusFlasher;

	protected static int VOCAB_WIDTH = 242;
	protected static int MINIMUM_LEFT_WIDTH = 300;

	protected static int TOP_PANEL_HEIGHT = 40;
	protected static int BOTTOM_PANEL_HEIGHT = 110;
  protected static int MIDDLE_PANEL_MIN_HEIGHT = 22; 

  protected static String COMMAND_FIRST_RECORD = "command-goto-first-record";
  protected static String COMMAND_PREV_RECORD = "command-goto-prev-record";
  protected static String COMMAND_NEXT_RECORD = "command-goto-next-record";
  protected static String COMMAND_LAST_RECORD = "command-goto-last-record";
  protected static String COMMAND_SAVE = "command-editor-view-save";
  protected static String COMMAND_DELETE = "command-editor-view-delete";
  protected static String COMMAND_NEW = "command-editor-view-new";
  protected static String COMMAND_RESTORE = "command-editor-view-restore";

	protected static String COMMAND_NEW_RELATED_ENTITY = "command-editor-new-related-entity";
	protected static String COMMAND_REMOVE_RELATED_ENTITY = "command-editor-remove-related-entity";
	protected static String COMMAND_REMOVE_DEPENDENT_ENTITY = "command-editor-remove-dependent-entity";
	protected static String COMMAND_ADD_DEPENDENT_ENTITY = "command-editor-add-dependent-entity";

	/**
	 * If looking up the entity type throws CollectionBuildingIOException, the exception is caught,
	 * so entityType, entityFields, bottomPanel and formScroller keep their null defaults. The form
	 * panel is not created here.
	 */
	public AbstractEntityEditor(CollectionParameters parms, String name)
  {
		super(name);
    try
    {
       this.params = parms;

      entityType = parms.getCollectionBuildingManager().
        getPersonalCollectionEntityType(parms.getCollectionBuildingObject());

      entityFields = entityType.getEntityFields();

      bottomPanel = new EditorViewBottomPanel(this);

      formScroller = new JScrollPane();
      // The scroller only scrolls vertically, so the form has to fit the available width.
      formScroller.setVerticalScrollBarPolicy(
        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      formScroller.setHorizontalScrollBarPolicy(
        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    }
    catch (CollectionBuildingIOException exc) {}
	}

  /**
   * Checks a form panel and any nested non-empty form panels in component order, stops at the
   * first invalid field, shows its message and moves focus to that field. For a top-level,
   * non-dependent entity with duplicate checking enabled, it then asks the manager whether the
   * change list duplicates an existing record. Returns true only if every check passes.
   */
  public boolean isFormValid(
    AbstractEntityFormPanel panel,
    EntityChangeList changes)
    throws CollectionBuildingIOException
  {
    CollectionBuildingManager cbm = params.getCollectionBuildingManager();
    CollectionBuildingObject cbo = params.getCollectionBuildingObject();
    AbstractEntityElementPanel elementPanel = null;
    AbstractEntityElementPanel requiredPanel = null;
    StringBuffer errorMessage = new StringBuffer();
    Component[] components = panel.getComponents();
    for(int i = 0; i < components.length; i++)
    {
      if(components[i] instanceof AbstractEntityElementPanel)
      {
        elementPanel = (AbstractEntityElementPanel)components[i];

        // Any element panel linked to a vocabulary entity is skipped here, and checking moves on
        // to the next panel.
        if(elementPanel.getVocabularyEntity() != null) //related entity
        {
          continue;
        }
        else
        {
          // The required check is skipped for additional fields, and it can also be relaxed below
          // when the field repeats.
          boolean checkRequired = !elementPanel.getIsAdditionalField();
          String value = elementPanel.getInputComponent().getText();
          EntityType panelEntityType = entityType;
          EntityType entityFieldType = 
            cbm.getPersonalCollectionEntityType(cbo);
          EntityField entityField = 
            cbm.getEntityField(
              entityFieldType,
              elementPanel.getField().fieldID);

          // An empty required field may be one copy of a repeating field. If another
          // non-vocabulary panel with the same fieldID has text, this empty copy is not checked
          // for being required. For example, with two Author panels where the first is filled and
          // the second is empty, the second passes with checkRequired false.
          if(value.length() == 0 && entityField.isRequired())
          {
            Component[] requiredComponents = panel.getComponents();
            for(int m = 0; m < components.length; m++)
            {
              if(requiredComponents[m] instanceof AbstractEntityElementPanel &&
                ((AbstractEntityElementPanel)requiredComponents[m]).
                  getVocabularyEntity() 
                  == null)
              {
                requiredPanel = 
                  (AbstractEntityElementPanel)requiredComponents[m];
                if(requiredPanel.getField().fieldID 
                  == elementPanel.getField().fieldID && requiredPanel 
                  != elementPanel)
                {
                  if(requiredPanel.getInputComponent().getText().length() > 0)
                  {
                    checkRequired = false;
                  } 
                } 
              } 
            } 
          } 

          // errorMessage is one shared buffer for the whole walk; the manager fills it when
          // validation fails, and it is shown as is.
          if(!cbm.isEntityFieldValueValid(
            cbo,
            entityType,
            elementPanel.getField().fieldID,
            value,
            checkRequired,
            errorMessage,
            true))
          {
            boolean isDateField = elementPanel.getField().isDate();
            debugOut("show warning for entity type " + panelEntityType);
            // Date-field errors are shown through an HTML label; all other errors are shown as
            // plain dialog text.
            if(!isDateField)
            {
              validateErrorDialog(errorMessage.toString());
            }
            else
            {
              validateHtmlErrorDialog(errorMessage.toString());
            }
            elementPanel.getInputComponent().requestFocus();
            return false;
          }
        }
      } 
      else if (components[i] instanceof AbstractEntityFormPanel 
        && !((AbstractEntityFormPanel)components[i]).
        areAllFieldElementsEmpty())
      {
        if(!isFormValid((AbstractEntityFormPanel)components[i], changes))
        {
          return false;
        }
      }
    } 

    // The duplicate check needs a change list, so callers that pass null skip it.
    if (changes != null && 
      !(panel.getEntity().getEntityType().isDependent()) &&
      panel.getEntity().getEntityType().isDupeCheckEnabled())
    {
      if (cbm.isDuplicateEntity(cbo, changes))
      {
        // The duplicate message is appended after any text already in the buffer and names the
        // display name of the current entity's type.
        errorMessage.append(MedeResources.get(
          MedeResources.ENTITY_EDITOR_DUPLICATE_RECORD,
          currentEntity.getEntityType().getDisplayName()));
        validateErrorDialog(errorMessage.toString());
        return false;
      }
    }
        
    return true;
  }


  /**
   * Validates one field panel on its own, for focus changes. A panel inside a nested form whose
   * fields are all empty is accepted without checking. On failure the panel is marked
   * focus-on-error before focus is requested back, so the focusGained that follows clears the flag
   * instead of validating again.
   */
  public boolean isSingleElementValid(
    EntityFormElementPanel elementPanel)
      throws CollectionBuildingIOException
  {
    CollectionBuildingManager cbm = params.getCollectionBuildingManager();
    CollectionBuildingObject cbo = params.getCollectionBuildingObject();
    if((elementPanel.getParent() instanceof AbstractEntityFormPanel)  && 
       (((AbstractEntityFormPanel)elementPanel.getParent()).
       areAllFieldElementsEmpty()))
    {
      inErrorDialog = false;
      return true;
    }
    StringBuffer errorMessage = new StringBuffer();
    elementPanel.getEntityType();
    boolean checkRequired = !elementPanel.getIsAdditionalField();
    String value = elementPanel.getInputComponent().getText();

    if(!cbm.isEntityFieldValueValid(
       cbo,
       entityType,
       elementPanel.getField().fieldID,
       value,
       checkRequired,
       errorMessage,
       false))
    {
      boolean isDateField = elementPanel.getField().isDate();
      if(!isDateField)
      {
        validateErrorDialog(errorMessage.toString());
      }
      else
      {
        validateHtmlErrorDialog(errorMessage.toString());
      }
      elementPanel.setFocusOnError(true);
      elementPanel.getInputComponent().requestFocusInWindow();
      return false;
    }
    inErrorDialog = false;
    return true;
  }

  /**
   * Shows a single "OK" choice and returns the index picked, which is 0, or -1 if the dialog is
   * closed. inErrorDialog is cleared once the dialog returns.
   */
  public int validateErrorDialog(String errorMessage)
  {
    Object[] choices =
    {
      "OK", };

    int dialog = showOptionDialog(
      this,
      errorMessage,
      MedeResources.ENTITY_EDITOR_VALIDATION_ERROR_TITLE,
      JOptionPane.YES_NO_OPTION,
      JOptionPane.WARNING_MESSAGE,
      null,
      choices,
      choices[0]);
    inErrorDialog = false;
    return dialog;
  }

  public int validateHtmlErrorDialog(String errorMessage)
  {
    Object[] choices =
    {
      "OK", };

    // Sets the label text appearance before the label is created, so the HTML error message uses
    // the theme's text font and color.
    InsightHtmlLabel.setTextAppearance(MedeMetalTheme.TEXT_FONT, MedeMetalTheme.TEXT_COLOR);
    InsightHtmlLabel errorLabel = new InsightHtmlLabel(errorMessage);
    errorLabel.setBounds(0,0,300,100);

    int dialog = showOptionDialog(
      this,
      errorLabel,
      MedeResources.ENTITY_EDITOR_VALIDATION_ERROR_TITLE,
      JOptionPane.YES_NO_OPTION,
      JOptionPane.WARNING_MESSAGE,
      null,
      choices,
      choices[0]);
    inErrorDialog = false;
    return dialog;
  }

	public int deleteWarnDialog(String entityTypeName)
  {
    return deleteWarnDialog(entityTypeName, 1); 
	} 

	/**
	 * With number above 1 the message carries the count; otherwise it carries the type name. The
	 * default button is "No", and because the choices start with "Yes", a returned 0 matches
	 * JOptionPane.YES_OPTION.
	 */
	public int deleteWarnDialog(String entityTypeName, int number)
	{
		Object[] choices =
    {
      "Yes", "No", };
    String warningMessage = "";
    if(number > 1)
    {
      warningMessage = 
				MedeResources.get(
          MedeResources.ENTITY_EDITOR_VIEW_DELETE_WARNING_MULTI,
		      (new Integer(number)).toString());
    }
    else
    {
      warningMessage = 
	  		MedeResources.get(
          MedeResources.ENTITY_EDITOR_VIEW_DELETE_WARNING,
				  entityTypeName);
    } 
			  
		return showOptionDialog(
				this,
        warningMessage,
					MedeResources.ENTITY_EDITOR_VIEW_DELETE_TITLE,
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,
					choices,
					choices[1]);
	}

  /**
   * Asks before deleting an entity that other records reference. For more than one reference, both
   * the type name and the count are put into the message, for example {"Book", "3"}.
   */
  public int deleteReferencedEntityDialog(String entityTypeName, int number)
  {
    Object[] choices =
    {
      "Yes", "No", };

    String warningMessage = "";

    if(number > 1)
    {
      String[] parms = 
      {
        entityTypeName, 
        (new Integer(number)).toString() 
        };

      warningMessage = 
        MedeResources.get(
          MedeResources.ENTITY_EDITOR_DELETE_REFERENCED_ENTITY_WARNING_MULTI,
          parms);
    } 
    else 
    {
      warningMessage = 
        MedeResources.get(
          MedeResources.ENTITY_EDITOR_DELETE_REFERENCED_ENTITY_WARNING,
          entityTypeName);
    } 

    return showOptionDialog(
      this,
      warningMessage,
      MedeResources.ENTITY_EDITOR_DELETE_REFERENCED_ENTITY_TITLE,
      JOptionPane.YES_NO_OPTION,
      JOptionPane.WARNING_MESSAGE,
      null,
      choices,
      choices[1]);
  }

  /**
   * Two-part message made of the related type name and the entity name; the default button is
   * "No".
   */
  public int removeRelatedEntityWarnDialog(
    String relatedEntityTypeName, String entityName)
  {
    Object[] choices =
    {
      "Yes", "No", };
	  String[] entityNames = 
    {
		  relatedEntityTypeName,
			entityName };
    String warningMessage = 
			MedeResources.get(
				MedeResources.ENTITY_EDITOR_VIEW_REMOVE_RELATED_WARNING,
				entityNames);
    return showOptionDialog(
		  this,
			warningMessage,
			MedeResources.ENTITY_EDITOR_VIEW_REMOVE_RELATED_TITLE,
			JOptionPane.YES_NO_OPTION,
			JOptionPane.WARNING_MESSAGE,
			null,
			choices,
			choices[1]);
  }

  public int restoreWarnDialog(String entityTypeName)
  {
    Object[] choices =
    {
      "Yes", "No", };
    String warningMessage = 
      MedeResources.get(
        MedeResources.ENTITY_EDITOR_VIEW_RESTORE_WARNING,
        entityTypeName);

    return showOptionDialog(
      this,
      warningMessage,
      MedeResources.ENTITY_EDITOR_VIEW_RESTORE_TITLE,
      JOptionPane.YES_NO_OPTION,
      JOptionPane.WARNING_MESSAGE,
      null,
      choices,
      choices[1]);
  }

  /**
   * All dialogs in this class are raised here, so overriding this one method changes or intercepts
   * every prompt. With custom option arrays, the return value is the index of the chosen entry, or
   * JOptionPane.CLOSED_OPTION.
   */
  public int showOptionDialog(
    Component parentComponent, Object message, String title, int optionType,
    int messageType, Icon icon, Object[] options, Object initialValue)
  {
    return JOptionPane.showOptionDialog(
      parentComponent,
      message,
      title,
      optionType,
      messageType,
      icon,
      options,
      initialValue);
  }

  public EntityType getEntityType()
  {
    return entityType;
  }

	public void refreshScrollPane()
  {
		// The view is laid out first, so that validate and the scroll-bar repaints pick up its new
		// preferred size.
		formScroller.getViewport().getView().doLayout();
		formScroller.invalidate();
		formScroller.validate();
		formScroller.repaint();
		formScroller.getVerticalScrollBar().repaint();
		formScroller.getHorizontalScrollBar().repaint();
	} 

	public boolean isEntityLockedOut()
  {
		return entityLockedOut;
	}
  
	public void setEntityLockedOut(boolean locked)
  {
		entityLockedOut = locked;
	} 

	protected void showMessage(Component parentComponent, String title, String message)
  {
		JOptionPane.showMessageDialog(parentComponent, message, title, JOptionPane.WARNING_MESSAGE);
	}

	public void restoreEntity()
		throws CollectionBuildingIOException
  {
	  // Fields are repopulated only after the user confirms. populateFields is empty here, so what
	  // is restored depends on the subclass override.
	  if(restoreWarnDialog(entityType.getDisplayName()) == JOptionPane.YES_OPTION)
    {
			populateFields();
    }
	} 

	protected void populateFields()
		throws CollectionBuildingIOException
  {
	}

	protected void populateFields(Entity entity)
		throws CollectionBuildingIOException
  {
	}

  public EntityThumbnail getCurrentThumbnail()
  {
    return currentThumbnail;
  }

  public Entity getCurrentEntity()
  {
    return currentEntity;
  }

  public int getTotalRecords()
  {
    return totalRecords;
  }

  public int getCurrentEntityIndex()
  {
    return currentEntityIndex;
  }
 
  /**
   * Keeps the flag and the bottom panel's required label in step, so set it only through this
   * method.
   */
  public void setRequiredFieldPresent(boolean present)
  {
    requiredFieldPresent = present;
    bottomPanel.setRequiredLabelVisible(present);
  }

  public boolean getRequiredFieldPresent()
  {
    return requiredFieldPresent; 
  } 

  public void searchStarted(Object notifier) 
  {
  } 

  public void searchFinished(Object notifier)
  {
  } 
  public void receiveResults(Object[] results, int totalResults, Object notifier)
  {
      
  } 
  
  public SearchListController getLastFocusedPanel()
  {
    return lastFocusedPanel;
  }

  public void setLastFocusedPanel(SearchListController panel)
  {
    lastFocusedPanel = panel;
  }

	/**
	 * speedScrollPane is not assigned in this class, so it must be set before this method is
	 * called. The flag is set before doLayout so the layout includes the vocabulary panel.
	 */
	public void openVocabPanel(AbstractEntityElementPanel elementPanel, 
		EntityType entityType)
  {
    showVocab = true;
    speedScrollPane.startSpeedSearch(elementPanel, entityType);
    doLayout(true);
    refreshScrollPane();
	}

	public void closeVocabPanel()
  {
    showVocab = false;
    doLayout(true);
	}

  public void clearVocabPanel()
  {
    speedScrollPane.clearList();
    doLayout(true);
  }

	public void doLayout(boolean doingDetail)
  {
	}

  /**
   * Returns true and clears the locked-out state when the manager grants the lock. A lock refusal
   * passes the exception on for its message, while a communication failure uses a fixed message;
   * in both cases the editor is marked locked out and false is returned.
   */
  protected boolean lockEntity(EntityKey entityKey) 
  { 
    boolean obtainedLock = true; 
    CollectionBuildingManager cbm = params.getCollectionBuildingManager(); 
    CollectionBuildingObject cbo = params.getCollectionBuildingObject(); 
    try 
    { 
      cbm.lockEntity(cbo, entityKey); 
      setEntityLockedOut(false); 
    } 
    catch (MedeEntityLockException e) 
    { 
      setLockExceptionText(e); 
      setEntityLockedOut(true); 
      obtainedLock = false; 
    } 
    catch (CollectionBuildingIOException e) 
    { 
      setLockExceptionText("Error communicating with server.");
      setEntityLockedOut(true); 
      obtainedLock = false; 
    } 

    return obtainedLock; 

  } 

  /**
   * The change list starts from the given entity, is filled from the current form contents, and
   * then compares the two through detectChanges, after which isChanged reflects any difference.
   */
  public EntityChangeList getEntityChangeList(Entity entity)
  {
		EntityChangeList entityChanges = new EntityChangeList(entity);
		registerEntityChanges(entityChanges, formPanel);
    entityChanges.detectChanges(); 
    return entityChanges;

  } 

  /**
   * Walks the form's children in order. A plain field panel registers its text, plus a Hashtable
   * of metadata when the panel has any. A vocabulary panel with non-blank text registers its
   * vocabulary entity as related. A non-empty nested form registers its entity and recurses into
   * that entity's own change list.
   */
  public void registerEntityChanges(
    EntityChangeList entityChanges,
    AbstractEntityFormPanel formPanel)
  {
    if(formPanel != null)
    {
      Component[] components = formPanel.getComponents();
      for(int i = 0; i < components.length; i++)
      {
        if(components[i] instanceof AbstractEntityElementPanel && 
          ((AbstractEntityElementPanel)components[i]).
					getVocabularyEntity() == null)
			  {
				  AbstractEntityElementPanel entityElementPanel = 
            (AbstractEntityElementPanel)components[i];
			    int fieldID = entityElementPanel.getField().fieldID;
			    String value = entityElementPanel.getInputComponent().getText();
			    Hashtable hierarchyTable = null;

			    if(entityElementPanel.getMetaData() != null)
			    {
				    hierarchyTable = (Hashtable) entityElementPanel.getMetaData();
			    }
					if(entityChanges != null)
					{
			    	entityChanges.registerFieldValue(fieldID, value, hierarchyTable);
					}
			  }
			  else if(
					components[i] instanceof AbstractEntityElementPanel && 
					((AbstractEntityElementPanel)components[i]).
					getVocabularyEntity() != null)
			  {
				  if(InsightUtilities.isNonEmpty(((AbstractEntityElementPanel)
					  components[i]).getInputComponent().getText()))
				  {
					  entityChanges.registerRelatedEntity(
						((AbstractEntityElementPanel)components[i]).
				    	getVocabularyEntity());
					}
			  }
			  else if(components[i] instanceof AbstractEntityFormPanel)
			  {
          AbstractEntityFormPanel entityFormPanel = 
						(AbstractEntityFormPanel)components[i];
          if(!entityFormPanel.areAllFieldElementsEmpty())
          {
				    Entity relatedDependentEntity = entityFormPanel.getEntity();
				    entityChanges.registerRelatedEntity(relatedDependentEntity);
				    EntityChangeList relatedChangeList = 
				  	entityChanges.getRelatedChangeList(relatedDependentEntity);
				    registerEntityChanges(relatedChangeList, entityFormPanel);
				  }
			  }
			}
    }
  }

  /**
   * Returns YES_OPTION, NO_OPTION or CANCEL_OPTION for the caller to decide whether to leave the
   * record. With no form panel, or no changes, the current entity is unlocked and NO_OPTION is
   * returned without asking.
   */
  public int isSavedChangesWarning()
  {
    CollectionBuildingManager cbm = params.getCollectionBuildingManager();
    CollectionBuildingObject cbo = params.getCollectionBuildingObject();
    try
	  {
			if(formPanel != null)
			{
				EntityChangeList entityChanges = 
					getEntityChangeList(formPanel.getEntity());
				if (entityChanges.isChanged())
				{
					// Button indexes 0, 1 and 2 match YES_OPTION, NO_OPTION and CANCEL_OPTION, so
					// the returned index can be compared directly. Closing the dialog returns -1,
					// which falls through to the cancel branch.
					Object[] choices =
					{ "Yes", "No", "Cancel" }; 
		    	String warningMessage = 
						MedeResources.get(
							MedeResources.ENTITY_EDITOR_SAVE_CHANGES_WARNING,
							entityType.getDisplayName()); 

		    	int choice = showOptionDialog(
						this,
						warningMessage, 
					  MedeResources.ENTITY_EDITOR_SAVE_CHANGES_TITLE,
						JOptionPane.YES_NO_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE,
						null, 
            choices,
						choices[1]);
  
					if(choice == JOptionPane.YES_OPTION)
					{
						// A failed save turns the answer into a cancel, and the entity stays
						// locked so the user can keep editing.
						if(!saveEntity(entityChanges))
						{
								choice = JOptionPane.CANCEL_OPTION;
								return choice;
						}
						else
						{
            	cbm.unlockEntity(cbo, currentEntity);
      			}
					}
  
					else if(choice == JOptionPane.NO_OPTION)
					{
       			// Choosing No discards the edits by repopulating the form from the current entity,
       			// and then releases the lock.
       			populateFields(currentEntity);	
						cbm.unlockEntity(cbo, currentEntity);
					}
					else
					{
						choice = JOptionPane.CANCEL_OPTION;
	    			return choice;
					}
    			return choice;
				}
				else
				{
					cbm.unlockEntity(cbo, currentEntity);
          return JOptionPane.NO_OPTION;
				}
			}
			else
			{
				cbm.unlockEntity(cbo, currentEntity);
        return JOptionPane.NO_OPTION;
			}
		}
		catch(CollectionBuildingIOException exc)
		{
			return JOptionPane.CANCEL_OPTION;
		}
  }

  /**
   * Returns YES_OPTION without asking when there is no form panel or no pending change. Otherwise
   * the user is warned, with the field name and hierarchy name, and the default answer is No.
   */
  public int getHierarchyNodeCreationWarning(
    String pValue, 
    String pHierarchyName,
    String fieldName)
  {
    int choice = JOptionPane.YES_OPTION;
    if(formPanel != null) 
    {
	    EntityChangeList entityChanges = getEntityChangeList(formPanel.getEntity());
	    if(entityChanges.isChanged()) 
      {
        String[] values = 
        { 
          fieldName,
          pHierarchyName
        };
        String warningMessage = 
          MedeResources.get(
            MedeResources.ENTITY_EDITOR_NEW_HIERARCHY_NODE_WARNING,
            values);

        Object[] choices =
        { "Yes", "No", };
        choice = showOptionDialog(
          this,
          warningMessage,
          MedeResources.ENTITY_EDITOR_SAVE_CHANGES_TITLE,
          JOptionPane.YES_NO_OPTION,
          JOptionPane.WARNING_MESSAGE,
          null,
          choices,
          choices[1]);
      }
    }
    return choice;
  } 

  protected void setLockExceptionText(MedeEntityLockException e)
  {
  }

  public void setLockExceptionText(String text)
  {
  }

  public void setLockExceptionText(String text, EntityKey entity)
  {
  }

  protected boolean saveEntity()
    throws CollectionBuildingIOException
  {
    // Both the no-argument save and saveEntityClicked build the change list from currentEntity
    // against the current form. The base saveEntity(EntityChangeList) returns true without saving
    // anything.
    return saveEntity(getEntityChangeList(currentEntity));
  } 

  protected boolean saveEntity(EntityChangeList entityChanges)
    throws CollectionBuildingIOException
  {
    return true;
  } 

  protected boolean saveEntityClicked()
    throws CollectionBuildingIOException
  {
    return saveEntity(getEntityChangeList(currentEntity));
  } 

  protected void deleteEntity()
    throws CollectionBuildingIOException {} 

  protected void newEntity() {} 

  public void keyReleased(KeyEvent e)
  {
		// Any key release in a text area inside a field panel rechecks whether the form differs
		// from the stored entity.
		if(e.getSource() instanceof JTextArea)
		{
			JTextArea inputComponent = (JTextArea)e.getSource();
			if(inputComponent.getParent() instanceof EntityFormElementPanel)
		  {
				EntityFormElementPanel parent = 
					(EntityFormElementPanel)inputComponent.getParent();
       
										
					setRestoreButton();
			}
		}
	
  } 
  public void keyPressed(KeyEvent e)
  {
  } 
  public void keyTyped(KeyEvent e)
  {
  }
  public void focusGained(FocusEvent e)
  {
		if(e.getSource() instanceof JComponent)
    {
			if(e.getSource() instanceof JTextArea)
			{
				JTextArea inputComponent = (JTextArea)e.getSource();
				if(inputComponent.getParent() instanceof EntityFormElementPanel)
			  {
					EntityFormElementPanel parent = 
						(EntityFormElementPanel)inputComponent.getParent();
       
										
					setRestoreButton();
				} 
			} 
			// Validation only starts after some panel has been focused before. Focus moving into
			// another field panel validates the previous panel, and focus moving within the same
			// panel triggers validation only when it lands on something other than its vocab
			// button or input component.
			if (lastFocusedPanel != null)
			{
				JComponent component = (JComponent)e.getSource();
				if(component.getParent() instanceof EntityFormElementPanel)
				{
					EntityFormElementPanel parent = 
						(EntityFormElementPanel)component.getParent();
				  // If the panel has just been sent focus by a failed validation, the flag is
				  // cleared instead, so the error dialog does not open again right away.
				  if(!parent.getFocusOnError())
				  {
						if(lastFocusedPanel instanceof EntityFormElementPanel) 
						{
							try
							{
								if(parent.equals(lastFocusedPanel))
								{
								  if(!(e.getSource().equals(parent.vocabButton)) && 
									  !(e.getSource().equals(parent.getInputComponent()))) 
									{
									  inErrorDialog = true;
										isSingleElementValid(
 									    (EntityFormElementPanel)lastFocusedPanel);
									} 
								}
								else
								{
									inErrorDialog = true;
									isSingleElementValid(
 										(EntityFormElementPanel)lastFocusedPanel);
								} 
							}
							catch (CollectionBuildingIOException exc) 
							{
								debugOut("Excepction validating single element.");
							}
						} 
					}
					else
					{
						parent.setFocusOnError(false);
					} 
				} 
			} 
    } 
  }
  public void focusLost(FocusEvent e)
  {
  }

  protected void setRestoreButtonState(boolean enable) {}

  protected boolean setRestoreButton()
  {
		return(setRestoreButton(formPanel, currentEntity));
  }

  /**
   * Compares each plain field panel's text with the stored values of the same field on
   * restoreEntity, enables the restore button and returns true at the first difference, and
   * recurses into nested form panels against their own entities.
   */
  protected boolean setRestoreButton(
                      AbstractEntityFormPanel restorePanel, 
                      Entity restoreEntity)
  {
		boolean changeFound = false;
    
	  EntityFormElementPanel efep;
    EntityFieldValue entityValue;
    Vector fieldValues;

    if(restorePanel != null)
    {
			Component[] components = restorePanel.getComponents();
			Field lastField = null;
      int dupFieldIndex = 0;
			for(int i=0; i < components.length; i++)
			{
        if(components[i] instanceof EntityFormElementPanel)
			  {
          efep = (EntityFormElementPanel)components[i];
	        if(efep.getVocabularyEntity() == null)
	        {
				    String value = 
					  efep.getInputComponent().getText();
            Field field = efep.getField();
						entityValue = restoreEntity.getFieldValue(field.fieldID, false);
	          // A field with no stored values counts as changed only when its panel now has text.
	          if(entityValue == null || entityValue.getValues() == null ||
		         ((Vector)entityValue.getValues()).size() <= 0)
	          { 
  	          if(value.length() > 0)
                {
                    setRestoreButtonState(true);
                    return true;
                }
            }
            else
            {
  	          fieldValues = (Vector)entityValue.getValues();
              // Consecutive panels that share the same Field object are copies of a repeating
              // field, and each is compared with the next stored value. For stored values
              // ["x","y"], the first panel is checked against index 0 and the second, with
              // dupFieldIndex at 1, against "y"; a third copy would pass the end of the list and
              // count as a change.
              if(field == lastField) // If repeating fields present.
              {
                dupFieldIndex++;

                if(dupFieldIndex >= fieldValues.size())
                {
                    setRestoreButtonState(true);
                    return true;
                }
    	          else if(!((String)fieldValues.get(dupFieldIndex)).equals(value))
					        {
                    setRestoreButtonState(true);
                    return true; // changes
                }
             }
             else
             {
               if(!((String)fieldValues.get(0)).equals(value))
					     {
                   setRestoreButtonState(true);
                   return true;
               }
             }
            }
          
            if(lastField != null && lastField != field) // Checking whether the previous
            {                                           // repeating field has stored values left over
              entityValue = restoreEntity.getFieldValue(lastField.fieldID, false);
              if(entityValue != null && entityValue.getValues() != null &&
                 ((Vector)entityValue.getValues()).size() > 0)
	            {
                // When the field changes, the previous repeating field is checked for stored
                // values with no panel left to show them. With 3 stored values but only 2 panels,
                // dupFieldIndex is 1, and 1 + 1 < 3 shows that a value was removed.
                if((dupFieldIndex + 1) < (((Vector)entityValue.getValues()).size()))
                {
                   setRestoreButtonState(true);
                   return true;
                }
              }
              dupFieldIndex = 0;
            }
              lastField = field;
            }
           }
          
          if(components[i] instanceof AbstractEntityFormPanel)
          {
            Entity depEntity = 
                ((AbstractEntityFormPanel)components[i]).getEntity();

            if(setRestoreButton(
			         (AbstractEntityFormPanel)components[i], depEntity))
            {
	            return true;
            }
          }
				}
	   
      // Reaching this point means no early return found a difference, so the restore button is
      // disabled and false is returned.
      if(changeFound) 
        setRestoreButtonState(true);
      else 
        setRestoreButtonState(false);
      }
		return changeFound;
  }

	/**
	 * Clears the locked-out state and reloads the fields, without asking the server for a lock.
	 */
	public void inheritIntraLock()
		throws CollectionBuildingIOException
  {
		setEntityLockedOut(false);
		populateFields();
	}

  public boolean isMultipleSelected()
  {
    return isMultipleSelected;
  }

  public void setMultipleSelected(boolean multi)
  {
    isMultipleSelected = multi;
  }

  public JTextArea getActionStatusLabel()
  {
    return bottomPanel.getActionStatusLabel();
  } 

  public void flashMessages(String[] messages)
  {
    flashMessages(messages, false);
  }

  /**
   * The first call creates the flasher on the bottom panel's status label, using the messages, the
   * value 500 and the repaint flag. Later calls only swap the messages and restart the existing
   * flasher, so a repaintImmediately passed then has no effect.
   */
  public void flashMessages(String[] messages, boolean repaintImmediately)
  {
    if(statusFlasher == null)
    {
      // No flasher exists yet in this branch, so this call only clears the status label text.
      stopFlashingMessages();
      statusFlasher = 
        new TextStatusFlasher(
          getActionStatusLabel(), messages, 500, repaintImmediately);
    }
    else
    {
      statusFlasher.setMessages(messages);
      statusFlasher.setKeepGoing(true); 
    } 

  } 

  /**
   * The flasher is stopped but kept, so the next flashMessages reuses it; the status text is
   * cleared either way.
   */
  public void stopFlashingMessages()
  {
    if(statusFlasher != null) 
    {
      statusFlasher.stopFlasher();
    } 
    getActionStatusLabel().setText(""); 
  }

  /**
   * Returns true when reference checking is off for the type, when nothing references the entity,
   * or when the user confirms deleting a referenced entity. It returns false when the user
   * declines or the reference count cannot be fetched.
   */
  protected boolean shouldPerformReferencedEntityDeletion(Entity pEntity)
  {
    try
    {
      CollectionBuildingManager cbm = params.getCollectionBuildingManager();
      CollectionBuildingObject cbo = params.getCollectionBuildingObject();
      boolean returnValue = false;
      EntityType type = pEntity.getEntityType();
      if(type.isRefCheckEnabled())
      {
        int referenceCount = cbm.getReferencedEntityCount(cbo, pEntity);
        if(referenceCount > 0)
        {
          if(deleteReferencedEntityDialog(
            type.getDisplayName(), 
            referenceCount) == JOptionPane.YES_OPTION)
          {
            returnValue = true;
          } // if
        }
        else
        {
          returnValue = true;
        }
      }
      else
      {
        returnValue = true;
      }
      return returnValue;
    }
    catch (CollectionBuildingIOException exc)
    {
      return false;
    }
  }

} // class AbstractEntityEditor
