/*
 * Builds and lays out a Swing form for one entity: field element panels, related-entity panels and
 * nested dependent-entity forms, plus optional add and remove buttons for the dependent entity
 * itself. The panel has no layout manager, so doLayout stacks children top to bottom, and
 * getPreferredSize measures them the same way, caching the result per width until invalidate
 * clears it. Every child added or removed through the overridden add and remove methods updates a
 * per-type count in relatedEntityCounts. Those counts then show or hide add buttons against the
 * allowed instance limit. The outermost form aligns label widths across all nested forms on each
 * layout, and copy-forward panels are appended when the editor view allows it.
 */
package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.InsightMede;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.MedeTabFocusManager;
import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityFieldValue;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JViewport;

/**
 * As an EditorViewFieldSizer this panel reports width 0 and ignores setFieldWidth; label widths
 * reach its children through setMaxLabelSize instead.
 */
public class AbstractEntityFormPanel extends JPanel implements ActionListener, CopyForwardController, EditorViewFieldSizer {
	/**
	 * Vertical gap added after each child, both in layout and in the preferred height; at 0
	 * children touch.
	 */
	protected static final int SPACING = 0;
	/**
	 * Extra gap placed above related panels and counted once more for the dependent button row, so
	 * layout and measured height stay in step.
	 */
	protected static final int RELATED_HEADER_BUFFER_SPACE = 7;
	/**
	 * Height given to the top separator and to any JSeparator child after it lays itself out.
	 */
	protected static final int SEPARATOR_HEIGHT = 2;
	protected static final Color RELATED_ENTITY_BGCOLOR = MedeMetalTheme.MEDE_WINDOW_BACKGROUND;

	protected Entity entity;

	/**
	 * Sends a message to Debug prefixed with the class name, at MEDIUM level unless the
	 * two-argument form is used.
	 */
	public static void debugOut(String s) {
		debugOut(s, Debug.MEDIUM);

	}
	public static void debugOut(String s, int level) {
		Debug.debugOut("AbstractEntityFormPanel: " + s, level);
	}

	/**
	 * Cached preferred size, reused while the measured width is unchanged; invalidate sets it back
	 * to null.
	 */
	protected Dimension lastPreferredSize = null;

	protected MedeTabFocusManager tabFocusManager;
	protected AbstractEntityEditor editorView;
	protected List fieldValues;
	protected JComponent lastFocusableComponenet = null;

	protected EntityFieldValue fieldValue;

	protected JButton removeDependentEntityButton;
	protected JButton addDependentEntityButton;

	/**
	 * Taken from the entity type in the constructor; controls whether the top separator and the
	 * dependent button row are shown.
	 */
	protected boolean isDependent = false;
	/**
	 * True only for a dependent entity when the user has the entity map privilege and the instance
	 * limit is not exactly 1.
	 */
	protected boolean showAddRemoveDependent = false;

	protected JComponent firstFocusableComponent = null;
	protected JComponent lastFocusableComponent = null;
	/**
	 * Handed to editorView.removeDependentEntity when this form is removed, together with this
	 * form's input components.
	 */
	protected JComponent prevFocusableComponent = null;

	protected JSeparator topSeparator;

	protected ClearMessageManager clearMessageManager;

	/**
	 * Keyed by the entity type ID turned into a String, holding Integer counts of children of that
	 * type.
	 */
	protected Hashtable relatedEntityCounts = new Hashtable();

	public AbstractEntityFormPanel(Entity e, AbstractEntityEditor v, MedeTabFocusManager m) {
		this(e, v, m, null);
	}

	public AbstractEntityFormPanel(Entity e, AbstractEntityEditor v, MedeTabFocusManager mgr, JComponent prevFocusableComponent) {
		// A null layout manager means nothing positions children except the doLayout override
		// below.
		super(null);
		this.entity = e;
		this.editorView = v;
		this.tabFocusManager = mgr;
		this.prevFocusableComponent = prevFocusableComponent;

		// Looks up how many instances of this entity's type the editor's entity type allows; a
		// limit of 1 hides the add and remove buttons.
		int relatedEntityInstancesAllowed = v.entityManager.getRelatedEntityInstancesAllowed(editorView.getEntityType(), entity.getEntityType());

		clearMessageManager = editorView.getDataEditorWindow().getClearMessageManager();

		isDependent = entity.getEntityType().isDependent();
		showAddRemoveDependent = isDependent && InsightMede.PRIVILEGES.entityMapPriv() && relatedEntityInstancesAllowed != 1;

		if (showAddRemoveDependent) {
			// The remove button uses the expanded icon and the add button the collapsed icon; both
			// send their command to actionPerformed on this panel.
			removeDependentEntityButton = MedeComponentFactory.createImageButton(MedeMetalTheme.ExpandedIcon.createExpandedIcon(),
			MedeMetalTheme.ExpandedIcon.createExpandedIcon(),
			MedeMetalTheme.ExpandedIcon.createExpandedIcon(),
			AbstractEntityEditor.COMMAND_REMOVE_DEPENDENT_ENTITY,
			null, this);

			addDependentEntityButton = MedeComponentFactory.createImageButton(MedeMetalTheme.CollapsedIcon.createCollapsedIcon(),
			MedeMetalTheme.CollapsedIcon.createCollapsedIcon(),
			MedeMetalTheme.CollapsedIcon.createCollapsedIcon(),
			AbstractEntityEditor.COMMAND_ADD_DEPENDENT_ENTITY,
			null, this);

			removeDependentEntityButton.setToolTipText(MedeResources.get(MedeResources.ENTITY_EDITOR_REMOVE_RELATED_TOOL_TIP_TEXT, e.getEntityType().getName()));
			addDependentEntityButton.setToolTipText(MedeResources.get(MedeResources.ENTITY_EDITOR_ADD_RELATED_TOOL_TIP_TEXT, e.getEntityType().getName()));

			// These adds pass through the add override, but a JButton matches no branch of
			// componentAdded, so the counts are untouched.
			add(removeDependentEntityButton);
			add(addDependentEntityButton);
		}

		// Add the separator to the top
		topSeparator = new JSeparator();
		// The separator is built either way but only added for dependent entities; doLayout checks
		// the same flag before placing it.
		if (isDependent)
			add(topSeparator);

		fieldValues = entity.getFieldValues();

		// addValuesToForm runs only when an ordered list comes back; in this class it just closes
		// the vocabulary panel and child windows.
		List orderedFields = EntityManager.getInstance().getOrderedFieldsAndEntityTypes(e.getEntityTypeID());

		if (orderedFields != null)
			addValuesToForm(orderedFields);
	}

	/**
	 * Read by a parent form's updateDependentEntityButtons; null when the buttons were never
	 * created.
	 */
	public JButton getAddDependentEntityButton() {
		return addDependentEntityButton;
	}

	public Dimension getPreferredSize() {
		return getPreferredSize(false);
	}

	/**
	 * Width comes from the viewport extent when the panel sits in a JViewport, otherwise from its
	 * current width. A caller passing true bypasses the cache, which lets nested forms and field
	 * changes force a fresh measure.
	 */
	public Dimension getPreferredSize(boolean fromParent) {
		Dimension size = getSize();
		if(getParent() instanceof JViewport)
			size.width = ((JViewport)getParent()).getExtentSize().width;

		if(lastPreferredSize != null && size.width == lastPreferredSize.width && !fromParent)
			return lastPreferredSize;

		Insets insets = getInsets();
		// Height starts at the top and bottom insets and grows by each child's measured height.
		// For example, an element of 20, a RelatedEntityPanel of 40 and a nested form preferring
		// 60 give 20 + (7 + 40) + (60 + 10) = 137.
		size.height = insets.top + insets.bottom;
		int innerWidth = size.width - insets.left - insets.right;
		Component[] components = getComponents();
		for(int i = 0; i < components.length; i++) {
			// Let the components recalculate their height based on the width of the component.
			components[i].setSize(innerWidth,0);
			components[i].doLayout();

			if(components[i] instanceof RelatedEntityPanel)
				size.height += RELATED_HEADER_BUFFER_SPACE;

			// Nested forms are re-measured with their cache bypassed, plus a fixed 10 pixels below
			// each.
			if (components[i] instanceof AbstractEntityFormPanel) {
				size.height += ((AbstractEntityFormPanel)components[i]).getPreferredSize(true).height + 10;
			}
			else
				size.height += (components[i].getHeight() + SPACING);
		}

		if (isDependent && addDependentEntityButton != null)
			size.height += RELATED_HEADER_BUFFER_SPACE
			             + addDependentEntityButton.getPreferredSize().height;

		// Cached by reference, so the next call at the same width returns this same object.
		lastPreferredSize = size;
		return size;
	}

	public void invalidate() {
		// Dropping the cache makes the next getPreferredSize recompute every child's height.
		lastPreferredSize = null;
		super.invalidate();
	}

	public void doLayout() {
		Insets insets = getInsets();
		int x = insets.left;
		int y = insets.top;
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;

		Component[] components = getComponents();


		// The separator takes the top 2 pixels, and everything else starts below it.
		if (isDependent && topSeparator != null) {
			topSeparator.setBounds(x, y, width, SEPARATOR_HEIGHT);
			y += SEPARATOR_HEIGHT;
		}

		// Only the outermost form aligns labels; nested forms are reached through the recursion in
		// getMaxLabelSize and setMaxLabelSize.
		if(!(this.getParent() instanceof AbstractEntityFormPanel))
			setEntityFieldSpacing(components);

		int buttonXLoc = 0;
		// The buttons sit 5 pixels below the separator, and y then skips the button height plus 3
		// so fields start under them.
		int buttonYLoc = y + 5;

		if (showAddRemoveDependent) {
			y += addDependentEntityButton.getPreferredSize().height + 3;
		}

		for (int i = 0; i < components.length; i++) {
			// The buttons and the top separator were placed already or are placed after the loop,
			// so the stacking loop skips them.
			if (components[i] == addDependentEntityButton || components[i] == removeDependentEntityButton || components[i] == topSeparator)
				continue;

			if (components[i] instanceof RelatedEntityHeaderPanel ||
			components[i] instanceof RelatedEntityPanel) {
				y += RELATED_HEADER_BUFFER_SPACE;
			}

			// Each child gets full inner width and height 0, and its own doLayout sets its real
			// height. A nested form is then resized to its preferred size, which uses the width
			// just given.
			components[i].setBounds(x, y, width, 0);
			if (components[i] instanceof AbstractEntityFormPanel) {
				components[i].setSize(components[i].getPreferredSize().width, components[i].getPreferredSize().height);
			}

			components[i].doLayout();

			components[i].setVisible(true);

			if (components[i] instanceof JSeparator) {
				// Separators are forced back to the fixed height after their layout, so y advances
				// by exactly 2 for each.
				components[i].setSize(width,SEPARATOR_HEIGHT);
			}

			y += (components[i].getHeight() + SPACING);

			// The buttons line up with the x of the first element panel's input component, taken
			// relative to that element. For example, an input at 120 with a 16-pixel add button
			// puts add at 120 and remove at 120 + 32 = 152.
			if (showAddRemoveDependent && buttonXLoc == 0 && components[i] instanceof AbstractEntityElementPanel)
				buttonXLoc =
				(int)(((AbstractEntityElementPanel)components[i]).getInputComponent().getLocation().getX());
		}

		if (showAddRemoveDependent) {
			addDependentEntityButton.setBounds(x + buttonXLoc, buttonYLoc,
					addDependentEntityButton.getPreferredSize().width, addDependentEntityButton.getPreferredSize().height);
			removeDependentEntityButton.setBounds(x + buttonXLoc + (addDependentEntityButton.getWidth() * 2), buttonYLoc,
					removeDependentEntityButton.getPreferredSize().width, removeDependentEntityButton.getPreferredSize().height);
		}
	}

	private void setEntityFieldSpacing(Component[] components) {
		// Two passes: find the widest label in the whole nested tree, then push that width to
		// every field so the columns line up.
		int maxSize = getMaxLabelSize(components);

		setMaxLabelSize(components, maxSize);
	}

	/**
	 * Returns the largest getFieldWidth among element panels, recursing into nested forms; 0 when
	 * there are none.
	 */
	private int getMaxLabelSize(Component[] components) {
		int maxWidth = 0;

		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof AbstractEntityElementPanel && ((EditorViewFieldSizer)components[i]).getFieldWidth() > maxWidth) {
				maxWidth = ((EditorViewFieldSizer)components[i]).getFieldWidth();
			}

			if (components[i] instanceof AbstractEntityFormPanel) {
				Component[] dependentFormComponents = ((AbstractEntityFormPanel)components[i]).getComponents();
				int dependentFormWidth = getMaxLabelSize(dependentFormComponents);
				if (dependentFormWidth > maxWidth)
					maxWidth = dependentFormWidth;
			}
		}

		return maxWidth;
	}

	/**
	 * Every sizer child gets the width except nested forms, which are recursed into so their own
	 * fields get it too.
	 */
	public void setMaxLabelSize(Component[] components, int size) {
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof EditorViewFieldSizer &&
				!(components[i] instanceof AbstractEntityFormPanel))
			  ((EditorViewFieldSizer)components[i]).setFieldWidth(size);
			else if (components[i] instanceof AbstractEntityFormPanel) {
				Component[] dependentFormComponents = ((AbstractEntityFormPanel)components[i]).getComponents();
				((AbstractEntityFormPanel)components[i]).setMaxLabelSize(dependentFormComponents, size);
			}
		}
	}

	/**
	 * Inserts a blank EntityFormElementPanel right after formElem and links its input into the tab
	 * chain after formElem's input. Nothing happens when formElem is not a child.
	 */
	public void addAdditionalFieldValue(AbstractEntityElementPanel formElem, EntityFieldValue fval) {
		int indexLoc = InsightUtilities.getObjectIndex(getComponents(), formElem);

		if (indexLoc > -1) {
			EntityFormElementPanel formElement =
				new EntityFormElementPanel(fval, editorView, "", false, false,  entity.getEntityType());

			tabFocusManager.insert(formElement.getInputComponent(), formElem.getInputComponent());

			add(formElement, indexLoc + 1);
			formElement.setIsAdditionalField(true);

			formElement.doLayout();

			// Both this panel and its parent form are re-measured with the cache bypassed before
			// relayout and the scroll pane refresh, so the new row gets space.
			getPreferredSize(true);
			if (getParent() instanceof AbstractEntityFormPanel)
				((AbstractEntityFormPanel)getParent()).getPreferredSize(true);

			doLayout();
			editorView.refreshScrollPane();

			formElement.getInputComponent().requestFocus();
		}
	}

	/**
	 * First pass: removes every empty additional field other than formElem, unlinking each from
	 * the tab chain after the component before it. The index is looked up again in the live
	 * children because earlier removals shift positions.
	 */
	public void removeAdditionalFieldValues(AbstractEntityElementPanel formElem) {
		boolean removedAny = false;
		Component[] components = getComponents();

		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof AbstractEntityElementPanel) {
				AbstractEntityElementPanel entityFormComp = (AbstractEntityElementPanel)components[i];

				if (formElem != entityFormComp && entityFormComp.getIsAdditionalField() &&
				  entityFormComp.getInputComponent().getText().length() < 1) {
					int indexLoc = InsightUtilities.getObjectIndex(getComponents(), entityFormComp);

					if (indexLoc > -1) {
						AbstractEntityElementPanel prevElem = (AbstractEntityElementPanel)getComponent(indexLoc - 1);

						tabFocusManager.remove(entityFormComp.getInputComponent(), prevElem.getInputComponent());
						remove(entityFormComp);
						removedAny = true;
					}
				}
			}
		}

		// Second pass: an empty vocabulary field other than formElem is removed when another field
		// of the same vocabulary type remains. For example, with empty A first and formElem B
		// after it, A is removed and B, now first, shows its label.
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof AbstractEntityElementPanel &&
			  ((AbstractEntityElementPanel)components[i]).getVocabularyEntity() != null) {
				AbstractEntityElementPanel entityElem = (AbstractEntityElementPanel)components[i];

				if (formElem != entityElem &&
				    entityElem.getInputComponent().getText().length() < 1) {
					// Returns the first other vocabulary field of the same entity type still in the
					// panel. If there is none, this field is the only one of its type and it is
					// kept but given a fresh new vocabulary entity instead.
					Component[] current = getComponents();
					int indexLoc = findAddtionalVocabEntityByType(current, entityElem);

					if (indexLoc > -1) {
						int newIndexLoc = InsightUtilities.getObjectIndex(current, entityElem);

						if (newIndexLoc > -1) {
							// When the survivor sits after the removed field it becomes the first
							// of its group, so it gets the label and, in an EntityFormPanel, the
							// checkbox.
							if (indexLoc > newIndexLoc) {
								((AbstractEntityElementPanel)current[indexLoc]).setShowLabel(true);
					    	if (this instanceof EntityFormPanel)
					    	  ((EntityFormElementPanel)current[indexLoc]).showCheckBox(true);
					    }

							AbstractEntityElementPanel prevElem = (AbstractEntityElementPanel)getComponent(newIndexLoc - 1);
							tabFocusManager.remove(entityElem.getInputComponent(), prevElem.getInputComponent());
							remove(entityElem);
							removedAny = true;
						}
					}
					else
						entityElem.setVocabularyEntity(EntityManager.getInstance().getNewEntity(entityElem.getVocabularyEntity().getEntityTypeID()));
				}
			}
		}



		// Layout and scroll pane are refreshed only when something was removed.
		if (removedAny) {
			getPreferredSize(true);
			doLayout();
			editorView.refreshScrollPane();
		}
	}

	public Entity getEntity() {
		return entity;
	}

	/**
	 * Replaces only the reference; the fields already shown and the counts are not rebuilt.
	 */
	public void setEntity(Entity entity) {
		this.entity = entity;
	}

	/**
	 * Returns the index of the first other element panel whose vocabulary entity has the same type
	 * ID as vocabEntityElem's, or -1 if there is none.
	 */
	public int findAddtionalVocabEntityByType(Component[] entityElems, AbstractEntityElementPanel vocabEntityElem) {
		int foundLoc = -1;
		int i = 0;

		while (foundLoc < 0 && i < entityElems.length) {
			if (entityElems[i] instanceof AbstractEntityElementPanel &&
			    ((AbstractEntityElementPanel)entityElems[i]).getVocabularyEntity() != null &&
				  vocabEntityElem != entityElems[i] &&
			    vocabEntityElem.getVocabularyEntity().getEntityTypeID() == ((AbstractEntityElementPanel)entityElems[i]).getVocabularyEntity().getEntityTypeID()) {
				foundLoc = i;
			}
			i++;
		}
		return foundLoc;
	}

	protected void addValuesToForm(List orderedFields) {
		// Closing the vocabulary panel and child windows keeps them from pointing at fields this
		// form is about to rebuild.
		editorView.closeVocabPanel();
		editorView.getDataEditorWindow().closeChildWindows();
	}

	/**
 	 * if v contains entities already, they are added, if not, a single "new" entity will be added
	 */
	public void addRelatedEntitiesToForm(EntityType et, Vector v,  boolean addVocabEntity, boolean editable, AbstractEntityEditor editorView) {
		EntityType entityType = entity.getEntityType();

		// Each given entity becomes either a vocabulary field built from its first field value or
		// a RelatedEntityPanel. The local entity and fieldValue shadow the fields of the same
		// names.
		if(v != null && v.size() > 0) {
			for(int i = 0; i < v.size(); i++) {
				Entity entity = (Entity)v.get(i);

				EntityFieldValue fieldValue = null;
			  Vector fieldValues = new Vector();

				if (addVocabEntity) {
					fieldValues = (Vector)entity.getFieldValues();
					fieldValue = (EntityFieldValue)fieldValues.firstElement();

					String value = fieldValue.getValue();
					// Only the first vocabulary field gets true for the fourth argument and
					// copy-forward registration; later ones are marked additional, which lets
					// removeAdditionalFieldValues drop them when empty.
					EntityFormElementPanel formElement = new EntityFormElementPanel(fieldValue, editorView, value, (i <= 0), editable, entity.getEntityType());
					formElement.setVocabularyEntity(entity);

					if (i > 0)
						formElement.setIsAdditionalField(true);
					else if (this instanceof EntityFormPanel)
					  ((EntityFormPanel)this).setCopyForwardValues(formElement);

					tabFocusManager.add(formElement.getInputComponent());
					add(formElement);
				} else {
					fieldValues = (Vector)entity.getFieldValues();
					RelatedEntityPanel relatedPanel = new RelatedEntityPanel(entity, fieldValues, this.editorView, this, tabFocusManager, null);

					if (this instanceof EntityFormPanel)
					  ((EntityFormPanel)this).setCopyForwardValues(relatedPanel);

					add(relatedPanel);
				}

			}

		} else {

			// With a null or empty vector, one blank entity of type et is created so the form
			// always shows at least one slot.
			Entity newEntity = EntityManager.getInstance().getNewEntity(et.getEntityTypeID());

			EntityFieldValue fieldValue = null;
			Vector fieldValues = new Vector();

			if (addVocabEntity) {
				fieldValues = (Vector)newEntity.getFieldValues();
				fieldValue = (EntityFieldValue)fieldValues.firstElement();

				EntityFormElementPanel formElement = new EntityFormElementPanel(fieldValue, editorView, "", true,  editable, newEntity.getEntityType());
				formElement.setVocabularyEntity(newEntity);
				tabFocusManager.add(formElement.getInputComponent());

				if (this instanceof EntityFormPanel)
				  ((EntityFormPanel)this).setCopyForwardValues(formElement);

				add(formElement);
			} else {
				RelatedEntityPanel relatedPanel = new RelatedEntityPanel(newEntity, newEntity.getFieldValues(), this.editorView, this, tabFocusManager, null);

				if (this instanceof EntityFormPanel)
				  ((EntityFormPanel)this).setCopyForwardValues(relatedPanel);

				add(relatedPanel);
			}
		}


		/** Add copy forward entities **/
		if (this instanceof EntityFormPanel &&
		    ((EditorView)this.editorView).isOkayToCopyForward()) {
			// Unused copy-forward related panels of type et are appended and marked used, so later
			// calls for the same type do not add them again.
			CopyForwardList list = ((EntityFormPanel)this).copyForwardList;
			for (int i = 0; list != null && i < list.size(); i++) {
				if (!list.isPanelUsed(i) && list.get(i) instanceof RelatedEntityPanel) {
					if (((RelatedEntityPanel)list.get(i)).getRelatedEntityTypeID() == et.getEntityTypeID()) {
						add((RelatedEntityPanel)list.get(i));
						list.setPanelUsed(i, true);
					}
				}
			}
		}
	}

	/** To handle EntityForm panels of EntityForm panels **/
	public void addDependedEntitiesToForm(EntityType et, Vector existingEntities, boolean editable, AbstractEntityEditor editorView) {
		// Each existing entity gets a nested form of the same kind as this one; for other
		// subclasses nothing is added.
		if (existingEntities != null && existingEntities.size() > 0) {
			for (int i = 0; i < existingEntities.size(); i++) {
				if (this instanceof EntityFormPanel)
					add(new EntityFormPanel((Entity)existingEntities.get(i), this.editorView, tabFocusManager));
				else if (this instanceof TableFormPanel)
					add(new TableFormPanel((Entity)existingEntities.get(i), this.editorView, tabFocusManager));
			}
		} else {
			//if those didn't exist, create a new panel of the dependent entity type
			Entity newEntity = EntityManager.getInstance().getNewEntity(et.getEntityTypeID());

			if (this instanceof EntityFormPanel)
				add(new EntityFormPanel(newEntity, this.editorView, tabFocusManager));
			else if (this instanceof TableFormPanel)
				add(new TableFormPanel(newEntity, this.editorView, tabFocusManager));
		}

		if (this instanceof EntityFormPanel &&
		    ((EditorView)this.editorView).isOkayToCopyForward()) {
			CopyForwardListContainer listContainer =
				((EditorView)this.editorView).getCopyForwardListContainer();

			// Each non-null list returned adds one blank nested form, so the loop ends only once
			// getList returns null.
			CopyForwardList list = listContainer.getList(et.getEntityTypeID(), true, false);
			while (list != null) {
				Entity newEntity = EntityManager.getInstance().getNewEntity(et.getEntityTypeID());
				add(new EntityFormPanel(newEntity, this.editorView, tabFocusManager));
				list = listContainer.getList(et.getEntityTypeID(), true, false);
			}
		}

	}

	/**
	 * Returns false at the first element with text or the first related panel holding a
	 * non-temporary entity. Nested forms are not inspected, and a panel with no children counts as
	 * empty.
	 */
	public boolean areAllFieldElementsEmpty() {
		Component[] comp = getComponents();

		for(int i = 0; i < comp.length; i++) {
			if(comp[i] instanceof AbstractEntityElementPanel) {
				if(((AbstractEntityElementPanel)comp[i]).getInputComponent().getText().length() > 0)
					return false;
			}
			else if (comp[i] instanceof RelatedEntityPanel) {
				RelatedEntityPanel relatedPanel = (RelatedEntityPanel)comp[i];

				if (relatedPanel.getRelatedEntity() != null && !Entity.isTempEntityID(relatedPanel.getRelatedEntity().getEntityID()))
					return false;

			}
		}

		return true;
	}

	//for the button on the panels
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		debugOut(command);
		// The message alert is cleared before either command is handled.
		clearMessageManager.alert();
		if(command.equals(AbstractEntityEditor.COMMAND_REMOVE_DEPENDENT_ENTITY)) {
			// Only this form's own element inputs are collected, not those of nested forms, and
			// handed to the editor along with the focus target before this form.
			Vector components = new Vector();
			Component[] compArray = getComponents();

			for (int i = 0; i < compArray.length; i++) {
				if (compArray[i] instanceof AbstractEntityElementPanel)
					components.add(((AbstractEntityElementPanel)compArray[i]).getInputComponent());
			}

			editorView.removeDependentEntity(this, prevFocusableComponent, components);

			/** If copy forward view, set the restore button **/
			if (editorView instanceof EditorView)
				((EditorView)editorView).setRestoreButton();
		}
		else if(command.equalsIgnoreCase(AbstractEntityEditor.COMMAND_ADD_DEPENDENT_ENTITY)) {
			//create a new panel for that entity type
			editorView.createNewDependentEntity(entity.getEntityType());
		}
	}

	/**
	 * True when any direct EntityFormElementPanel child has copy forward checked.
	 */
	public boolean isCopyForwardChecked() {
		Component[] comps = getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof EntityFormElementPanel &&
			  ((EntityFormElementPanel)comps[i]).isCopyForwardChecked())
				return true;
		}

		return false;
	}

	public void setCopyForwardChecked(boolean b) {

	}

	public JComponent getLastFocusableComponent() {
		return lastFocusableComponent;
	}

	public JComponent getFirstFocusableComponent() {
		return firstFocusableComponent;
	}

	//EditorViewFieldSizer Methods

	public void setFieldWidth(int width) {

	}

	/**
	 * Always 0, so this form never widens the shared label column.
	 */
	public int getFieldWidth() {
		return 0;
	}

	/**
	 * Returns 0 for a type ID that has no entry yet.
	 */
	protected int getRelatedEntityCount ( int relatedEntityTypeID) {
		Integer relatedEntityCount = (Integer)relatedEntityCounts.get(relatedEntityTypeID + "");
		int count = 0;

		if (relatedEntityCount != null)
			count = relatedEntityCount.intValue();

		return count;
	}

	/**
	 * Stores and returns the new count; the first call for a type stores 1.
	 */
	protected int incrementRelatedEntityCount ( int relatedEntityTypeID) {
		Integer relatedEntityCount = (Integer)relatedEntityCounts.get(relatedEntityTypeID + "");
		int count = 0;

		if (relatedEntityCount != null)
			count = relatedEntityCount.intValue();

		relatedEntityCount = new Integer(++count);
		relatedEntityCounts.put(relatedEntityTypeID + "", relatedEntityCount);

		return count;
	}

	/**
	 * The count never drops below zero; at zero the stored value is put back unchanged.
	 */
	protected int decrementRelatedEntityCount ( int relatedEntityTypeID) {
		Integer relatedEntityCount = (Integer)relatedEntityCounts.get(relatedEntityTypeID + "");
		int count = 0;

		if (relatedEntityCount != null)
			count = relatedEntityCount.intValue();

		if (count > 0)
			relatedEntityCount = new Integer(--count);

		relatedEntityCounts.put(relatedEntityTypeID + "", relatedEntityCount);

		return count;
	}

	/**
	 * Classifies the child by type: related panels by related type ID, vocabulary fields by
	 * vocabulary type, nested forms by entity type. Element panels are tested before form panels,
	 * and other children change nothing.
	 */
	protected void componentAdded(Component comp) {
		if (comp != null && comp instanceof RelatedEntityPanel) {
			incrementRelatedEntityCount(((RelatedEntityPanel)comp).getRelatedEntityTypeID());
			// Called after super.add, so the count already includes the new child; with a limit of
			// 3, adding the third panel hides the add buttons on all three.
			updateRelatedEntityButtons(((RelatedEntityPanel)comp).getRelatedEntityTypeID());
		} else if (comp instanceof AbstractEntityElementPanel &&
		  ((AbstractEntityElementPanel)comp).getVocabularyEntity() != null) {
		 	incrementRelatedEntityCount(((AbstractEntityElementPanel)comp).getVocabularyEntity().getEntityTypeID());
			updateRelatedEntityButtons(((AbstractEntityElementPanel)comp).getVocabularyEntity().getEntityTypeID());
		} else if (comp != null && comp instanceof AbstractEntityFormPanel) {
			incrementRelatedEntityCount(((AbstractEntityFormPanel)comp).getEntity().getEntityTypeID());
			updateDependentEntityButtons(((AbstractEntityFormPanel)comp).getEntity().getEntityTypeID());
		}
	}

	protected void componentRemoved(Component comp) {
		if (comp != null && comp instanceof RelatedEntityPanel) {
			decrementRelatedEntityCount(((RelatedEntityPanel)comp).getRelatedEntityTypeID());
			updateRelatedEntityButtons(((RelatedEntityPanel)comp).getRelatedEntityTypeID());
		} else if (comp instanceof AbstractEntityElementPanel &&
		  ((AbstractEntityElementPanel)comp).getVocabularyEntity() != null) {
		 	decrementRelatedEntityCount(((AbstractEntityElementPanel)comp).getVocabularyEntity().getEntityTypeID());
			updateRelatedEntityButtons(((AbstractEntityElementPanel)comp).getVocabularyEntity().getEntityTypeID());
		} else if (comp != null && comp instanceof AbstractEntityFormPanel) {
			decrementRelatedEntityCount(((AbstractEntityFormPanel)comp).getEntity().getEntityTypeID());
			updateDependentEntityButtons(((AbstractEntityFormPanel)comp).getEntity().getEntityTypeID());
		}
	}

	protected void updateRelatedEntityButtons(int relatedEntItyTypeID) {
		// A limit of 0 or less leaves the buttons as they are; otherwise they are shown and
		// enabled only while the count is below the limit.
		int instancesAllowed = editorView.entityManager.getRelatedEntityInstancesAllowed(entity.getEntityTypeID(), relatedEntItyTypeID);

		if (instancesAllowed > 0) {
			int count = getRelatedEntityCount(relatedEntItyTypeID);
			boolean showButtons = count < instancesAllowed;

			Component[] comps = getComponents();
			for (int i = 0; i < comps.length; i++) {
				if (comps[i] instanceof RelatedEntityPanel) {
					if (((RelatedEntityPanel)comps[i]).getRelatedEntityTypeID() == relatedEntItyTypeID &&
					    ((RelatedEntityPanel)comps[i]).getAddRelatedEntityButton() != null) {
						((RelatedEntityPanel)comps[i]).getAddRelatedEntityButton().setEnabled(showButtons);
						((RelatedEntityPanel)comps[i]).getAddRelatedEntityButton().setVisible(showButtons);
					}

				} else if (comps[i] instanceof EntityFormElementPanel &&
					  ((EntityFormElementPanel)comps[i]).getVocabularyEntity() != null &&
				    ((EntityFormElementPanel)comps[i]).getVocabularyEntity().getEntityTypeID() == relatedEntItyTypeID &&
				    ((EntityFormElementPanel)comps[i]).getNewButton() != null) {
					((EntityFormElementPanel)comps[i]).getNewButton().setEnabled(showButtons);
					((EntityFormElementPanel)comps[i]).getNewButton().setVisible(showButtons);
			  }
			}
		}
	}

	protected void updateDependentEntityButtons(int dependentEntItyTypeID) {
		// Same rule as for related panels, applied to the add dependent buttons of nested forms of
		// that type.
		int instancesAllowed = editorView.entityManager.getRelatedEntityInstancesAllowed(entity.getEntityTypeID(), dependentEntItyTypeID);

		if (instancesAllowed > 0) {
			int count = getRelatedEntityCount(dependentEntItyTypeID);
			boolean showButtons = count < instancesAllowed;

			Component[] comps = getComponents();
			for (int i = 0; i < comps.length; i++) {
				if (comps[i] instanceof AbstractEntityFormPanel &&
				  ((AbstractEntityFormPanel)comps[i]).getEntity().getEntityTypeID() == dependentEntItyTypeID &&
				  ((AbstractEntityFormPanel)comps[i]).getAddDependentEntityButton() != null) {
					((AbstractEntityFormPanel)comps[i]).getAddDependentEntityButton().setEnabled(showButtons);
					((AbstractEntityFormPanel)comps[i]).getAddDependentEntityButton().setVisible(showButtons);
			  }
			}
		}
	}

	/**
	 * Only these two add methods and remove(Component) keep the counts current; other add
	 * overloads of Container do not pass through here.
	 */
	public Component add(Component component) {
		component = super.add(component);

		componentAdded(component);

		return component;
	}

	public Component add(Component component, int index) {
		component = super.add(component, index);

		componentAdded(component);

		return component;
	}

	public void remove(Component component) {
		// The count update runs after the component has left the panel, so updated buttons reflect
		// the smaller count.
		super.remove(component);
		componentRemoved(component);
	}
}
