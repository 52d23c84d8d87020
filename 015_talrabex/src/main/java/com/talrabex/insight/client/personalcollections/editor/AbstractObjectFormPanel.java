package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.lunametal.LunaMetalTheme;
import com.talrabex.insight.client.personalcollections.TabFocusManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMappingGroup;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.FieldValueGroup;
import com.talrabex.insight.server.ObjectDataRecord;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JViewport;

/**
 * The AbstractObjectFormPanel class is the parent class of the object form panels. An object form lays out its object
 * elements in a vertical list, with options for the user to add and remove groups of field values.
 */
public class AbstractObjectFormPanel extends JPanel implements ActionListener, CopyForwardController

{
	public static void debugOut(String msg) {
		debugOut(msg, 2);
	}

	public static void debugOut(String msg, int debugLevel) {
		Debug.debugOut("AbstractObjectFormPanel: " + msg, debugLevel);
	}

	protected static final int SPACING = 0;

	protected static final int RELATED_HEADER_BUFFER_SPACE = 0;
	protected static final int SEPARATOR_HEIGHT = 2;
	protected static final Color RELATED_ENTITY_BGCOLOR = LunaMetalTheme.MEDE_WINDOW_BACKGROUND;
	protected static final int GROUPED_PANEL_TOP_SPACING = 10;

	protected Dimension lastPreferredSize = new Dimension();

	protected TabFocusManager tabFocusManager;
	protected AbstractObjectEditor editorView;
	protected List fieldValues;
	protected JComponent lastFocusableComponenet = null;
	protected FieldValue fieldValue;
	protected JButton removeDependentEntityButton;
	protected JButton addDependentEntityButton;
	protected boolean isGrouped = false;
	protected boolean showAddRemoveDependent = false;
	protected JComponent firstFocusableComponent = null;
	protected JComponent lastFocusableComponent = null;
	protected JComponent prevFocusableComponent = null;
	protected JSeparator topSeparator;
	protected ClearMessageManager clearMessageManager;
	protected ObjectDataRecord objectDataRecord = null;
	protected int groupID = -1;
	protected int groupingInstanceID = -1;

	/**
	 * The constructor for the AbstractObjectFormPanel
	 *
	 * @param objectDataRecord The object data record for this form.
	 * @param editorView       A reference to the editor view
	 * @param tabFocusManager  The tabFocusManager which manages the focus when changing between editor forms
	 * @param isGrouped        True for storage field groupings and when add addtional field link has been pressed
	 * @param groupID          thr field group ID if this is a new group. -1 if this panel is for all field groups
	 */
	public AbstractObjectFormPanel(ObjectDataRecord objectDataRecord, AbstractObjectEditor editorView, TabFocusManager tabFocusManager, boolean isGrouped, int groupID, int groupingInstanceID) {
		this(objectDataRecord, editorView, tabFocusManager, null, isGrouped, groupID, groupingInstanceID);
	}

	/**
	 * The constructor for the AbstractObjectFormPanel
	 *
	 * @param objectDataRecord        The object data record for this form.
	 * @param editorView              A reference to the editor view
	 * @param tabFocusManager         The tabFocusManager which manages the focus when changing between editor forms
	 * @param prevFocusableComponent  The component that had the focus before this form
	 * @param isGrouped               True for storage field groupings and when add addtional field link has been
	 *                                pressed
	 * @param groupID                 thr field group ID if this is a new group. -1 if this panel is for all field
	 *                                groups
	 * @param groupingInstanceID      The grouping instance this form shows
	 */
	public AbstractObjectFormPanel(ObjectDataRecord objectDataRecord, AbstractObjectEditor editorView, TabFocusManager tabFocusManager, JComponent prevFocusableComponent, boolean isGrouped, int groupID, int groupingInstanceID) {
		super((LayoutManager) null);

		this.editorView = editorView;
		this.tabFocusManager = tabFocusManager;
		this.prevFocusableComponent = prevFocusableComponent;
		this.objectDataRecord = objectDataRecord;
		this.isGrouped = isGrouped;
		this.groupID = groupID;
		this.groupingInstanceID = groupingInstanceID;
		boolean canAddFieldToRelated = true;
		clearMessageManager = editorView.getPersonalCollectionEditor().getClearMessageManager();

		// canAddFieldToRelated is always true, so the add and remove buttons exist exactly when
		// isGrouped is set.
		showAddRemoveDependent = (isGrouped && canAddFieldToRelated);

		if (showAddRemoveDependent) {
			removeDependentEntityButton = SimpleComponent.createImageButton(LunaMetalTheme.ExpandedIcon.createExpandedIcon(), LunaMetalTheme.ExpandedIcon.createExpandedIcon(), LunaMetalTheme.ExpandedIcon.createExpandedIcon(), AbstractObjectEditor.COMMAND_REMOVE_FIELD_GROUPING, null, this);
			addDependentEntityButton = SimpleComponent.createImageButton(LunaMetalTheme.CollapsedIcon.createCollapsedIcon(), LunaMetalTheme.CollapsedIcon.createCollapsedIcon(), LunaMetalTheme.CollapsedIcon.createCollapsedIcon(), AbstractObjectEditor.COMMAND_ADD_FIELD_GROUPING, null, this);
			removeDependentEntityButton.setToolTipText(InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_REMOVE_RELATED_TOOL_TIP_TEXT", null, null, "Remove grouped values"));
			addDependentEntityButton.setToolTipText(InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_ADD_RELATED_TOOL_TIP_TEXT", null, null, "Add grouped values"));
			add(removeDependentEntityButton);
			add(addDependentEntityButton);
			topSeparator = new JSeparator();
			// Always true here, since this block runs only when isGrouped holds.
			if (this.isGrouped) {
				add(topSeparator);
			}
		}

		FieldStandard fieldStandard = editorView.getPersonalCollectionEditor().getPersonalCollectionManager().getFieldStandard();

		Vector fieldMappingGroups = new Vector(); // all field groups
		// A negative groupID loads every group from the field standard. Otherwise the vector holds
		// just the one group with that ID.
		if (this.groupID < 0) {
			fieldMappingGroups = fieldStandard.getFieldMappingGroups();
		}
		else {
			fieldMappingGroups.add(fieldStandard.getFieldMappingGroupByID(groupID));
		}

		// A null result from getFieldMappingGroups leaves the form without field elements.
		if (fieldMappingGroups != null) {
			addValuesToForm(fieldMappingGroups);
		}
	}

	/**
	 * Gets the preferredSize attribute of the AbstractObjectFormPanel object
	 *
	 * @return The preferredSize value
	 */
	public Dimension getPreferredSize() {
		return getPreferredSize(false);
	}

	/**
	 * Gets the preferredSize attribute of the AbstractObjectFormPanel object
	 *
	 * @param ignoreCache true to recompute the size even if the width has not changed
	 *
	 * @return The preferredSize value
	 */
	public Dimension getPreferredSize(boolean ignoreCache) {
		// getSize returns a new Dimension, so changing d below does not resize the panel itself.
		Dimension d = getSize();

		// it is important that we resize the panel to fit the
		// extent size of the viewport before we do any layout
		// computations.
		if (getParent() instanceof JViewport) {
			d.width = ((JViewport) getParent()).getExtentSize().width;
		}

		// If the size has not changed and we have computed this dimension before
		// return the cached value.
		if ((d.width == lastPreferredSize.width) && !ignoreCache) {
			return lastPreferredSize;
		}

		Insets insets = getInsets();

		d.height = (insets.top + insets.bottom);

		int width = d.width - insets.left - insets.right;

		Component[] comps = getComponents();

		for (int i = 0; i < comps.length; i++) {
			// Each child gets the full inner width and zero height, then lays itself out so its
			// getHeight reflects content wrapped to that width.
			comps[i].setSize(width, 0);
			comps[i].doLayout();
			if (comps[i] instanceof AbstractObjectFormPanel) {
				// A nested form panel adds its freshly computed height plus 10. This is in
				// addition to the getHeight added on the next line.
				d.height += ((AbstractObjectFormPanel) comps[i]).getPreferredSize(true).height + GROUPED_PANEL_TOP_SPACING;
			}

			d.height += (comps[i].getHeight() + SPACING);
		}

		if (isGrouped) {
			// This reserves the add/remove button row, for example 7 + a 16px button = 23 pixels.
			d.height += (7 + addDependentEntityButton.getPreferredSize().height);
		}

		lastPreferredSize = d;

		return d;
	}

	/**
	 * Invoked when the panel must be layd out
	 */
	public void doLayout() {
		Insets insets = getInsets();
		int x = insets.left;
		int y = insets.top;

		int width = (int) (getWidth() - insets.left - insets.right);
		int height = (int) (getHeight() - insets.top - insets.bottom);

		// The add and remove buttons are indented to line up with the
		// input field of the first element panel.
		Component[] comps = getComponents();

		if (isGrouped) {
			// The separator takes the top 2 pixels of a grouped panel.
			topSeparator.setBounds(x, y, width, SEPARATOR_HEIGHT);
			y += SEPARATOR_HEIGHT;
		}

		// Only the outermost form measures the widest label across all nested forms and pushes it
		// down, so labels line up across groups.
		if (!(getParent() instanceof AbstractObjectFormPanel)) {
			setEntityFieldSpacing(comps);
		}

		int addAdditionalFieldButtonIndent = 0;
		// The buttons sit 5px below the separator. Then y skips the button height plus 3, so the
		// elements start below the buttons.
		int addButtonY = y + 5;

		if (showAddRemoveDependent) {
			y += (addDependentEntityButton.getPreferredSize().getHeight() + 3);
		}

		for (int i = 0; i < comps.length; i++) {
			if (((comps[i] != addDependentEntityButton) && (comps[i] != removeDependentEntityButton) && (comps[i] != topSeparator))) {
				// A child starts with zero height so its own doLayout can decide how tall it is.
				comps[i].setBounds(x, y, width, 0);

				if (comps[i] instanceof AbstractObjectFormPanel) {
					comps[i].setSize(comps[i].getPreferredSize().width, comps[i].getPreferredSize().height);
				}

				comps[i].doLayout();
				comps[i].setVisible(true);

				if (comps[i] instanceof JSeparator) {
					comps[i].setSize(width, SEPARATOR_HEIGHT);
				}

				y += (comps[i].getHeight() + SPACING);

				// The indent comes from the input x of the first element panel, so the buttons
				// line up with the input column. It stays 0 when there is no element panel.
				if (showAddRemoveDependent && (addAdditionalFieldButtonIndent == 0) && (comps[i] instanceof AbstractObjectElementPanel)) {
					addAdditionalFieldButtonIndent = (int) ((AbstractObjectElementPanel) comps[i]).getInputComponent().getLocation().getX();
				}
			}
		}

		if (showAddRemoveDependent) {
			addDependentEntityButton.setBounds(x + addAdditionalFieldButtonIndent, addButtonY, (int) addDependentEntityButton.getPreferredSize().width, (int) addDependentEntityButton.getPreferredSize().height);
			// The remove button is offset by two add-button widths, which leaves a gap of one
			// button width between them.
			removeDependentEntityButton.setBounds(x + addAdditionalFieldButtonIndent + (addDependentEntityButton.getWidth() * 2), addButtonY, (int) removeDependentEntityButton.getPreferredSize().width, (int) removeDependentEntityButton.getPreferredSize().height);
		}

	}

	private void setEntityFieldSpacing(Component[] comps) {
		int maxLabelSize = 0;
		maxLabelSize = getMaxLabelSize(comps);
		setMaxLabelSize(comps, maxLabelSize);
	}

	private int getMaxLabelSize(Component[] comps) {
		int maxLabelSize = 0;

		for (int i = 0; i < comps.length; i++) {
			// Element panels report their label width. Nested form panels are searched recursively
			// so one maximum covers the whole tree.
			if (comps[i] instanceof AbstractObjectElementPanel && ((EditorViewFieldSizer) comps[i]).getFieldWidth() > maxLabelSize) {
				maxLabelSize = ((EditorViewFieldSizer) comps[i]).getFieldWidth();
			}
			// recursively get size
			if (comps[i] instanceof AbstractObjectFormPanel) {
				Component[] comps2 = ((AbstractObjectFormPanel) comps[i]).getComponents();
				int checkSize = getMaxLabelSize(comps2);
				if (checkSize > maxLabelSize) {
					maxLabelSize = checkSize;
				}
			}
		}

		return maxLabelSize;
	}

	public void setMaxLabelSize(Component[] comps, int maxLabelSize) {
		for (int i = 0; i < comps.length; i++) {
			// Form panels are skipped here because their setFieldWidth does nothing. Their
			// children are reached by recursion instead.
			if (comps[i] instanceof EditorViewFieldSizer && !(comps[i] instanceof AbstractObjectFormPanel)) {
				((EditorViewFieldSizer) comps[i]).setFieldWidth(maxLabelSize);
			}

			if ((comps[i] instanceof AbstractObjectFormPanel)) {
				Component[] comps2 = ((AbstractObjectFormPanel) comps[i]).getComponents();
				((AbstractObjectFormPanel) comps[i]).setMaxLabelSize(comps2, maxLabelSize);
			}

		}
	}

	/**
	 * Adds the field groups to the form. This base version only closes the vocabulary panel.
	 *
	 * @param groups A vector of field groups
	 */
	protected void addValuesToForm(Vector groups) {
		editorView.closeVocabPanel();
	}

	/**
	 * Adds a form panel for each grouped value of a field group to the form
	 *
	 * @param groupID           The group id used to look up copy forward lists
	 * @param values            The field value groups to add
	 * @param fieldMappingGroup The field group the values belong to
	 * @param editor            A reference to the editor view
	 */
	public void addGroupedValuesToForm(int groupID, Vector values, FieldMappingGroup fieldMappingGroup, AbstractObjectEditor editor) {
		// This starts at 1 and is used for the single empty panel when there are no values. The
		// copy-forward panels below then keep incrementing it.
		int groupingInstanceID = 1;

		final int fieldGroupID = fieldMappingGroup.getFieldGroupID();

		if (values != null && (values.size() > 0)) {
			for (int valueIndex = 0; valueIndex < values.size(); valueIndex++) {
				ObjectDataRecord currObjectDataRecord = new ObjectDataRecord();
				FieldValueGroup fieldValueGroup = (FieldValueGroup) values.get(valueIndex);
				currObjectDataRecord.setFieldValues(fieldValueGroup.getFieldValues());
				groupingInstanceID = fieldValueGroup.getGrouping();
				add(new ObjectFormPanel(currObjectDataRecord, editorView, tabFocusManager, true, fieldGroupID, groupingInstanceID++));
			}
		}
		else {
			ObjectDataRecord objDataRecord = new ObjectDataRecord();
			add(new ObjectFormPanel(objDataRecord, editorView, tabFocusManager, true, fieldGroupID, groupingInstanceID++));
		}

		// if this is the top level form and copy forward is okay, then add 
		// remaining copy forward grouped fields.  

		if (this instanceof ObjectFormPanel) {
			if (((EditorView) editorView).isOkayToCopyForward()) {
				ObjectDataRecord currObjectDataRecord = null;
				CopyForwardListContainer copyForwardListContainer = ((EditorView) editorView).getCopyForwardListContainer();
				CopyForwardList list = copyForwardListContainer.getList(groupID, true, false);
				// The loop ends only when getList returns null, and each pass adds one empty
				// grouped panel.
				while (list != null) {
					currObjectDataRecord = new ObjectDataRecord();
					add(new ObjectFormPanel(currObjectDataRecord, editorView, tabFocusManager, true, fieldGroupID, groupingInstanceID++));
					list = copyForwardListContainer.getList(groupID, true, false);
				}
			}
		}

	}

	/**
	 * Checks if all of the field elements contain empty values.
	 *
	 * @return True if all of the field elements contain empty values
	 */
	public boolean areAllFieldElementsEmpty() {
		Component comps[] = getComponents();

		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof AbstractObjectElementPanel) {
				// Any non-empty text, whitespace included, makes the form non-empty. Only direct
				// element panels are checked, not nested forms.
				if (((AbstractObjectElementPanel) comps[i]).getInputComponent().getText().length() > 0) {
					return false;
				}
			}
		}
		return true;
	}

	public ObjectDataRecord getObjectDataRecord() {
		return objectDataRecord;
	}

	public int getGroupingInstanceID() {
		return groupingInstanceID;

	}

	public int getGroupID() {
		return groupID;
	}

	/**
	 * Invoked when an action occurs.
	 *
	 * @param actEvt The action event that occured
	 */
	public void actionPerformed(ActionEvent actEvt) {
		final String command = actEvt.getActionCommand();

		debugOut(command);

		clearMessageManager.alert();

		if (command.equals(AbstractObjectEditor.COMMAND_REMOVE_FIELD_GROUPING)) {
			// Only the input areas of direct element panels are passed, so the editor can handle
			// their focus on removal.
			Vector componentList = new Vector();
			Component comps[] = getComponents();

			for (int i = 0; i < comps.length; i++) {
				if (comps[i] instanceof AbstractObjectElementPanel) {
					componentList.add(((AbstractObjectElementPanel) comps[i]).getInputComponent());
				}
			}
			editorView.removeGroup(this, prevFocusableComponent, componentList);

			if (editorView instanceof EditorView) {
				((EditorView) editorView).setRestoreButton();
			}
		}
		else if (command.equalsIgnoreCase(AbstractObjectEditor.COMMAND_ADD_FIELD_GROUPING)) {
			// groupID is the id of the group this panel is grouping. If it is -1,
			// then all groups are needed. Otherwise, get just the group id we need
			editorView.createNewGrouping(groupID);
		}
	}

	public boolean isCopyForwardChecked() {
		Component[] comps = getComponents();
		for (int index = 0; index < comps.length; index++) {
			if ((comps[index] instanceof ObjectFormElementPanel) && (((ObjectFormElementPanel) comps[index]).isCopyForwardChecked())) {
				return true;
			}
		}
		return false;
	}

	public void setCopyForwardChecked(boolean isChecked) {
	}

	public JComponent getLastFocusableComponent() {
		return lastFocusableComponent;
	}

	public JComponent getFirstFocusableComponent() {
		return firstFocusableComponent;
	}

	public void setFieldWidth(int fw) {
	}

	public int getFieldWidth() {
		return 0;
	}
}
