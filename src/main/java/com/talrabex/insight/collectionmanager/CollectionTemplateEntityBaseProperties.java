package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.client.pcm.PersonalCollectionsTemplateEditBasePaneModel;
import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseEntityType;
import com.talrabex.insight.core.catalog.iface.BaseTemplateElement;
import com.talrabex.insight.core.catalog.iface.IFieldProfile;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWSelectEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.TreeIconSource;
import com.talrabex.insight.core.insightwizard.gui.iface.TreeViewModel;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;
import com.talrabex.insight.core.util.CoreUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 *  The base of the Collection Manager's template entity pages: the catalog template's fields and
 *  field groups shown as a tree (the primary field group at the root), where the user selects an
 *  element, renames it, sets a field's type, and adds or deletes fields and field groups.  The
 *  subclass makes the new elements ({@link #createNewField()}, {@link #createNewFieldGroup()}).
 *  <p>
 *  Element names must not be blank and must be unique among the fields (and among the field
 *  groups) of the template; {@link #entityNames} maps each used name, lower case with the suffix
 *  "-f" for a field or "-fg" for a field group, to its element.
 */
public abstract class CollectionTemplateEntityBaseProperties extends PersonalCollectionsTemplateEditBasePaneModel
	implements CollectionConstants, CollectionManagementConsts, TreeViewModel
{
	/** Default name of a new field; a ticker number is appended. */
	protected static final String LIT_DEFAULT_FIELD_NAME = CollectionManager.getDisplayResource(DEFAULT_FIELD_NAME);

	/** Default name of a new field group; a ticker number is appended. */
	protected static final String LIT_DEFAULT_GROUP_NAME = CollectionManager.getDisplayResource(DEFAULT_GROUP_NAME);

	/** The field types offered for a field, in the order of {@link #FIELD_TYPE_NAMES}. */
	protected static final IFieldProfile[] FIELD_TYPES = {
		BaseEntityField.SHORT_TEXT,
		BaseEntityField.LONG_TEXT,
		BaseEntityField.NUMERIC,
		BaseEntityField.DATE,
		BaseEntityField.UNIQUE_ID
	};

	/** The display names of the field types. */
	protected static final String[] FIELD_TYPE_NAMES = {
		CollectionManager.getDisplayResource(FIELD_TYPE_SHORT_TEXT),
		CollectionManager.getDisplayResource(FIELD_TYPE_LONG_TEXT),
		CollectionManager.getDisplayResource(FIELD_TYPE_NUMERIC),
		CollectionManager.getDisplayResource(FIELD_TYPE_DATE),
		CollectionManager.getDisplayResource(FIELD_TYPE_UNIQUE_ID)
	};

	/** The names in use: lower case name + "-f" (field) or "-fg" (field group) to the element. */
	protected Map entityNames = new HashMap();

	/** The root of the element tree (the template's primary field group). */
	protected ElementNode rootNode = null;

	/** The selected tree node, or null. */
	protected ElementNode selectedNode = null;

	/** Tells the tree view about changed nodes. */
	protected TreeNotifier treeNotifier = null;


	public CollectionTemplateEntityBaseProperties(UINode node, CollectionParameters params)
	{
		super(node, params);
	}


	/**
	 * Creates a new field with a default name in the selected template.
	 */
	protected abstract BaseTemplateElement createNewField();

	/**
	 * Creates a new field group with a default name in the selected template.
	 */
	protected abstract BaseTemplateElement createNewFieldGroup();


	//***************************************************************************
	//Activation
	//***************************************************************************

	public void onActivate(IWEventBase event) throws InsightWizardException
	{
		super.onActivate(event);
		// The tree is rebuilt on every activation, so it shows the template selected now. Names
		// entered but not taken are dropped.
		buildTree();
	}

	public void onLateActivate(IWEventBase event) throws InsightWizardException
	{
		super.onLateActivate(event);
		fireElementEnableEvents();
		setValid(isValid());
	}

	/**
	 * Builds the element tree and the name map from the selected template.
	 */
	protected void buildTree()
	{
		// The old nodes are replaced, so the name map and the selection must not keep pointing at
		// them.
		entityNames.clear();
		selectedNode = null;
		BaseEntityType primary = (selectedTemplate == null) ? null : selectedTemplate.getPrimaryEntityType();
		// The same root object is reused once the view has it from getTreeRoot.
		// nodeStructureChanged then redraws the view.
		if (rootNode == null)
			rootNode = new ElementNode(primary);
		else
		{
			rootNode.removeAllChildren();
			rootNode.setUserObject(primary);
		}
		if (primary != null)
			addChildNodes(rootNode, primary);
		if (treeNotifier != null)
			treeNotifier.nodeStructureChanged(rootNode);
	}

	private void addChildNodes(ElementNode parentNode, BaseEntityType type)
	{
		// This registers the group's own name, including the primary group at the root.
		registerName(type);
		for (Iterator it = type.getElements().iterator(); it.hasNext();)
		{
			BaseTemplateElement element = (BaseTemplateElement)it.next();
			ElementNode node = new ElementNode(element);
			parentNode.add(node);
			if (element instanceof BaseEntityType)
				addChildNodes(node, (BaseEntityType)element);
			else
				registerName(element);
		}
	}

	/** The key of an element's name in {@link #entityNames}. */
	protected static String nameKey(String name, BaseTemplateElement element)
	{
		// For example, " Title " as a field becomes "title-f" and as a group "title-fg". A field
		// and a group may share a name, but two fields may not, ignoring case.
		return name.trim().toLowerCase().intern() + ((element instanceof BaseEntityType) ? "-fg" : "-f");
	}

	private void registerName(BaseTemplateElement element)
	{
		// Elements without a name take no key.
		if (element.getDisplayName() != null)
			entityNames.put(nameKey(element.getDisplayName(), element), element);
	}


	//***************************************************************************
	//Interface TreeViewModel
	//***************************************************************************

	public MutableTreeNode getTreeRoot()
	{
		if (rootNode == null)
			buildTree();
		return rootNode;
	}

	/**
	 * Moves and copies are always refused, so drag and drop never changes the tree.
	 */
	public boolean approveMoveRequest(Object node, Object newParent, int newIndex)
	{
		return false;
	}

	public boolean evaluateMoveRequest(Object draggedNode, Object targetNode)
	{
		return false;
	}

	public boolean approveCopyRequest(Object node, Object newParent, int newIndex)
	{
		return false;
	}

	public void setTreeNotifier(TreeNotifier notifier)
	{
		treeNotifier = notifier;
	}


	//***************************************************************************
	//Events
	//***************************************************************************

	/**
	 * The tree selection changed.
	 */
	public void onElementSelected(IWEventBase event) throws InsightWizardException
	{
		List selected = ((IWSelectEvent)event).getSelectedObjects();
		selectedNode = null;
		if (selected != null && selected.size() > 0)
		{
			// Only the first selected item counts.
			Object item = ((SelectionItem)selected.get(0)).getListObject();
			if (item instanceof ElementNode)
				selectedNode = (ElementNode)item;
		}
		fireElementEnableEvents();
		refreshUI();
	}

	/**
	 * Adds a new field to the selected field group (or to the group of the selected field).
	 */
	public void onAddField(IWEventBase event) throws InsightWizardException
	{
		addElement(createNewField());
	}

	/**
	 * Adds a new field group to the selected field group (or to the group of the selected field).
	 */
	public void onAddFieldGroup(IWEventBase event) throws InsightWizardException
	{
		addElement(createNewFieldGroup());
	}

	/**
	 * Deletes the selected element (a field group with its fields and groups), after the user
	 * confirmed it.  The primary field group cannot be deleted.
	 */
	public void onDeleteElement(IWEventBase event) throws InsightWizardException
	{
		// The root is the primary field group and is never deleted.
		if (selectedNode == null || selectedNode == rootNode)
			return;

		BaseTemplateElement element = selectedNode.getElement();
		boolean isGroup = element instanceof BaseEntityType;
		String prompt = CollectionManager.getDisplayResource(isGroup ? CONFIRM_GROUP_DELETE_PROMPT : CONFIRM_FIELD_DELETE_PROMPT);
		String title = CollectionManager.getDisplayResource(isGroup ? CONFIRM_GROUP_DELETE : CONFIRM_FIELD_DELETE);
		if (getUINode().getUIManager().showConfirmDialog(title, prompt, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;

		// Template elements are removed before the node is detached, because removeElement walks
		// the node's children. The parent is read before remove clears it.
		removeElement(selectedNode);
		ElementNode parentNode = (ElementNode)selectedNode.getParent();
		parentNode.remove(selectedNode);
		selectedNode = null;
		structureChanged(parentNode);
	}

	/** Marks the template changed and shows the parent's new children and the selection's controls. */
	private void structureChanged(ElementNode parentNode) throws InsightWizardException
	{
		setTemplateChanged(true);
		if (treeNotifier != null)
			treeNotifier.nodeStructureChanged(parentNode);
		fireElementEnableEvents();
		refreshUI();
		setValid(isValid());
	}

	/** Removes an element and, for a field group, everything below it from the template. */
	private void removeElement(ElementNode node)
	{
		// Children are removed before their group, so every element below leaves the template and
		// the name map.
		for (int i = node.getChildCount() - 1; i >= 0; i--)
			removeElement((ElementNode)node.getChildAt(i));
		BaseTemplateElement element = node.getElement();
		entityNames.remove(nameKey(element.getDisplayName(), element));
		selectedTemplate.removeElement(element);
	}

	private void addElement(BaseTemplateElement element) throws InsightWizardException
	{
		if (element == null)
		{
			logInfo("template element could not be created");
			return;
		}
		// With no selection the element goes under the root. A selected group takes it, and a
		// selected field passes it to its own group.
		ElementNode parentNode = (selectedNode == null) ? rootNode
			: (selectedNode.getElement() instanceof BaseEntityType) ? selectedNode : (ElementNode)selectedNode.getParent();
		int rc = element.setParentEntityType((BaseEntityType)parentNode.getElement());
		// A nonzero code means the element could not be placed. It is removed again because the
		// create call already put it in the template.
		if (rc != 0)
		{
			logInfo("template element " + element.getDisplayName() + " not added (" + rc + ")");
			selectedTemplate.removeElement(element);
			return;
		}
		registerName(element);
		ElementNode node = new ElementNode(element);
		parentNode.add(node);
		// The new node becomes the selection, so the name and type controls apply to it.
		selectedNode = node;
		structureChanged(parentNode);
	}

	/**
	 * Enables the element controls for the current selection.
	 */
	protected void fireElementEnableEvents()
	{
		boolean selected = (selectedNode != null);
		createAndFireEnableEvent("event_element_edit_enable", selected);
		// Delete is off for the root, and the type control is only on for fields.
		createAndFireEnableEvent("event_element_delete_enable", selected && selectedNode != rootNode);
		createAndFireEnableEvent("event_field_type_enable", selected && selectedNode.getElement() instanceof BaseEntityField);
	}


	//***************************************************************************
	//Properties of the selected element
	//***************************************************************************

	/**
	 * The name of the selected element ("" when none is selected).
	 */
	public String getElementName()
	{
		if (selectedNode == null)
			return "";
		return selectedNode.getName();
	}

	/**
	 * Renames the selected element.  A blank name, or one another field (or field group) already
	 * has, is kept on the node and marked, and the template keeps the old name.
	 */
	public void setElementName(String name) throws InsightWizardException
	{
		// A name equal to the one shown, pending or not, changes nothing.
		if (selectedNode == null || name == null || name.equals(selectedNode.getName()))
			return;

		BaseTemplateElement element = selectedNode.getElement();
		// The name is kept pending until the template takes it. A refused name stays shown and
		// marks the node as conflicting.
		selectedNode.pendingName = name;
		String trimmed = name.trim();
		// The owner may be the element itself: renaming "title" to "Title" finds the same element
		// and passes.
		Object owner = (trimmed.length() > 0) ? entityNames.get(nameKey(trimmed, element)) : null;
		if (trimmed.length() > 0 && (owner == null || owner == element))
		{
			// The old key is taken before setDisplayName changes the name it is built from.
			String oldKey = nameKey(element.getDisplayName(), element);
			// When the template refuses the name, it stays pending.
			if (element.setDisplayName(trimmed))
			{
				entityNames.remove(oldKey);
				registerName(element);
				selectedNode.pendingName = null;
				setTemplateChanged(true);
			}
		}
		if (treeNotifier != null)
			treeNotifier.nodeChanged(selectedNode);
		setValid(isValid());
	}

	/**
	 * The field types, the selected field's type selected.
	 */
	public List getFieldType()
	{
		IFieldProfile current = null;
		if (selectedNode != null && selectedNode.getElement() instanceof BaseEntityField)
			current = ((BaseEntityField)selectedNode.getElement()).getFieldProfile();
		List list = new ArrayList(FIELD_TYPES.length);
		for (int i = 0; i < FIELD_TYPES.length; i++)
			list.add(new SelectionItem(FIELD_TYPE_NAMES[i], FIELD_TYPES[i] == current));
		return list;
	}

	/**
	 * Sets the selected field's type.
	 */
	public void setFieldType(SelectionItem item) throws InsightWizardException
	{
		if (item == null || selectedNode == null || !(selectedNode.getElement() instanceof BaseEntityField))
			return;
		BaseEntityField field = (BaseEntityField)selectedNode.getElement();
		for (int i = 0; i < FIELD_TYPES.length; i++)
		{
			// The item is matched by display name, and the profile is set only when it differs, so
			// the template is not marked changed needlessly.
			if (FIELD_TYPE_NAMES[i].equals(item.getSelectorString()) && field.getFieldProfile() != FIELD_TYPES[i])
			{
				field.setFieldProfile(FIELD_TYPES[i]);
				setTemplateChanged(true);
			}
		}
	}


	//***************************************************************************
	//Validation
	//***************************************************************************

	/**
	 * Every element has a non blank name that no other element has, and every field group holds
	 * a field.
	 */
	public boolean isValid()
	{
		// There is no valid state without a primary field group.
		return rootNode != null && rootNode.getElement() != null && findInvalid(rootNode) == null;
	}

	/** The message of the first invalid element below (and with) the node, or null. */
	private String findInvalid(ElementNode node)
	{
		if (node.isConflicting())
			return (node.getName().trim().length() == 0) ? MSG_ENTITY_BLANK : MSG_ENTITY_CONFLICTS;
		// This applies to the root as well, so an empty template is invalid.
		if (node.getElement() instanceof BaseEntityType && ((BaseEntityType)node.getElement()).getEntityFields().size() == 0)
			return MSG_GROUP_NEEDS_FIELD;
		for (int i = 0; i < node.getChildCount(); i++)
		{
			String msg = findInvalid((ElementNode)node.getChildAt(i));
			if (msg != null)
				return msg;
		}
		return null;
	}

	public void setValid(boolean valid) throws InsightWizardException
	{
		super.setValid(valid);
		// Only the first problem found is shown as the status message.
		clearStatus();
		if (!valid && rootNode != null)
		{
			String msg = findInvalid(rootNode);
			if (msg != null)
				showWarningStatus(msg);
		}
		fireNextButtonEnableEvent(valid);
	}


	//***************************************************************************
	//Tree nodes
	//***************************************************************************

	/**
	 * A tree node holding a template element (a field or a field group).
	 */
	protected class ElementNode extends DefaultMutableTreeNode implements TreeIconSource
	{
		/** A name entered for the element that the template did not take (blank or in use). */
		String pendingName = null;

		ElementNode(BaseTemplateElement element)
		{
			// Groups, and a root without a template, allow children, so the root can hold them
			// once an element is set.
			super(element, element instanceof BaseEntityType || element == null);
		}

		public BaseTemplateElement getElement()
		{
			return (BaseTemplateElement)getUserObject();
		}

		public String getName()
		{
			if (pendingName != null)
				return pendingName;
			return (getElement() == null || getElement().getDisplayName() == null) ? "" : getElement().getDisplayName();
		}

		/** true when the node's name is blank or taken by another element. */
		public boolean isConflicting()
		{
			// A node conflicts exactly while a name is pending.
			return pendingName != null;
		}

		public boolean isLeaf()
		{
			// A group without children still shows as a group, not as a leaf.
			return !(getElement() instanceof BaseEntityType);
		}

		public Icon getIcon(boolean selected, boolean expanded, boolean leaf, boolean hasFocus)
		{
			boolean isGroup = getElement() instanceof BaseEntityType;
			String icon = isConflicting() ? (isGroup ? ICON_ENTITY_ERROR : ICON_FIELD_ERROR) : (isGroup ? ICON_ENTITY : ICON_FIELD);
			return CoreUtilities.getIcon(icon);
		}

		public String toString()
		{
			return getName();
		}
	}
}
