/*
 * Builds the editing form for one object: each field mapping becomes an ObjectFormElementPanel,
 * one per stored value, and its input is chained into the tab-focus order after the previous one.
 * Each new element is also matched against a copy-forward list so that checked values from an
 * earlier entry can fill in empty inputs. Copy-forward state lives on the shared EditorView:
 * addValuesToForm fetches this panel's list from it before the loop that calls
 * setCopyForwardValues. buildCopyForwardListContainer later walks the built components, nested
 * ObjectFormPanels included, to collect the checked, non-empty elements for the next entry.
 */
package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.pcm.editor.CopyForwardController;
import com.talrabex.insight.client.personalcollections.TabFocusManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldMappingGroup;
import com.talrabex.insight.server.ObjectDataRecord;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JSeparator;

/**
 * Descriptions of an entities field controls are displayed in sub panels of this class
 *
 */
public class ObjectFormPanel extends AbstractObjectFormPanel
{
	//*******************************************************************************************
	// Public Static Methods
	//*******************************************************************************************

	public static void debugOut(String msg)
	{
		// Logs at Debug.MEDIUM, with the class name prefixed by the two-argument form.
		debugOut(msg, Debug.MEDIUM);
	}

	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("ObjectFormPanel: " + msg, level);
	}

	/**
	 * Stays null until addValuesToForm fetches it; while null, the loop in setCopyForwardValues
	 * runs zero times, so no element is prefilled.
	 */
	protected CopyForwardList copyForwardList = null;

	/**
	 * Normal Constructor
	 */
	public ObjectFormPanel(ObjectDataRecord objectDataRecord, AbstractObjectEditor editorView,
		TabFocusManager tabFocusManager, boolean isGrouped, int groupID, int grouping)
	{
		// Passing a null previous component makes addValuesToForm append each input to the tab
		// order instead of inserting it after an existing component.
		this(objectDataRecord, editorView, tabFocusManager, null, isGrouped, groupID, grouping);
	}

	public ObjectFormPanel(ObjectDataRecord objectDataRecord, AbstractObjectEditor editorView,
		TabFocusManager tabFocusManager, JComponent prevFocusableComponent, boolean isGrouped, int groupID,
		int grouping)
	{
		// For ungrouped objects the flag is cleared on the shared editor view, so
		// setCopyForwardValues skips all matching for as long as that flag stays false.
		super(objectDataRecord, editorView, tabFocusManager, prevFocusableComponent, isGrouped, groupID,
			grouping);

		//For ungrouped objects, copy forward is disabled.
		if (!isGrouped)
		{
			((EditorView)editorView).setOkayToCopyForward(false);
		}
	}

	/**
	 * Adds the values to the form panel.
	 */
	protected void addValuesToForm(Vector allValues)
	{
		super.addValuesToForm(allValues);
		// Tracks the last input added, so each new input is inserted right after the one before
		// and tab order follows the on-screen order.
		JComponent preceedingComponenet = prevFocusableComponent;
		ObjectFormElementPanel efep = null;

		CopyForwardListContainer cfc = ((EditorView)editorView).getCopyForwardListContainer();
		// Fetched before the loop because setCopyForwardValues, called for every element inside
		// it, reads this field.
		copyForwardList = cfc.getList(groupID, true, true);

		FieldMappingGroup fmg = null;
		// For a grouped panel, allValues must start with a FieldMappingGroup whose mappings
		// replace allValues, so every loop item is a FieldMapping. firstElement throws on an empty
		// vector.
		if (groupID > -1)
		{
			fmg = (FieldMappingGroup)allValues.firstElement();
			allValues = fmg.getFieldMappings();
		}

		for (int i = 0; allValues != null && i < allValues.size(); i++)
		{
			FieldMapping mapping = null;
			if (groupID > -1)
			{
				mapping = (FieldMapping)allValues.get(i);
			}
			else
			{
				// Entries may be single mappings or groups; mapping is reset each pass, while fmg
				// keeps the last group seen.
				if (allValues.get(i) instanceof FieldMappingGroup)
				{
					fmg = (FieldMappingGroup)allValues.get(i);
				}
				else if (allValues.get(i) instanceof FieldMapping)
				{
					mapping = (FieldMapping)allValues.get(i);
				}
			}

			// A plain mapping, or a group holding exactly one mapping, is rendered as an ordinary
			// field; larger groups go to the else branch.
			if (mapping != null || fmg.getFieldMappings().size() == 1)
			{
				// if we have retrieved our field, or if we want the first field in the field mapping group...
				if (mapping == null)
				{
					mapping = (FieldMapping)fmg.getFieldMappings().firstElement();
				}

				if (objectDataRecord != null)
				{
					// Looks up this record's stored values for the mapping; a null record leaves
					// fieldValue as it was.
					fieldValue = objectDataRecord.getFieldValueByFieldMapping(mapping);
				}

				efep = null;
				// Each stored value gets its own element panel. For example, three values give
				// three panels: only the first shows the label and copy-forward check, and the
				// other two are flagged as additional fields.
				if (fieldValue != null && ((Vector)fieldValue.getValues()).size() > 0)
				{
					Vector additionalFieldValues = (Vector)fieldValue.getValues();
					for (int j = 0; j < additionalFieldValues.size(); j++)
					{
						String fieldValueText = (String)additionalFieldValues.get(j);
						boolean showLabel = j > 0 ? false : true;
						boolean showCheck = showLabel;
						efep = new ObjectFormElementPanel(mapping, fieldValueText, editorView, showLabel,
							showCheck);

						if (j > 0)
						{
							efep.setIsAdditionalField(true);
						}
						// With a known previous component, inputs are inserted after it to keep
						// the surrounding order; otherwise they go to the end of the tab order.
						if (prevFocusableComponent != null)
						{
							tabFocusManager.insert(efep.getInputComponent(), preceedingComponenet);
						}
						else
						{
							tabFocusManager.add(efep.getInputComponent());
						}
						preceedingComponenet = efep.getInputComponent();
						// Copy-forward matching runs before the panel is added, so a matched empty
						// input is already filled when shown.
						setCopyForwardValues(efep);
						add(efep);
					}
				}
				else
				{
					boolean showCheck = true;
					// A field with no stored values still gets one empty panel, with both label
					// and check shown.
					efep = new ObjectFormElementPanel(mapping, "", editorView, true, showCheck);
					if (prevFocusableComponent != null)
					{
						tabFocusManager.insert(efep.getInputComponent(), preceedingComponenet);
					}
					else
					{
						tabFocusManager.add(efep.getInputComponent());
					}
					preceedingComponenet = efep.getInputComponent();
					setCopyForwardValues(efep);
					add(efep);
				}

				if (efep != null)
				{
					// The first focusable component is set only when entry 0 is a single field; a
					// group at index 0 leaves it untouched here.
					lastFocusableComponent = efep.getInputComponent();
					if (i == 0)
					{
						firstFocusableComponent = efep.getInputComponent();
					}
				}
			}
			else if (fmg.getFieldMappings().size() > 1)
			{
				// This is a field group
				int groupID = fmg.getFieldGroupID();
				// The local groupID declared just above shadows the field for the rest of this
				// branch.
				Vector groups = null;
				if (objectDataRecord != null)
				{
					groups = objectDataRecord.getFieldGroupsByID(groupID);
				}

				// Multi-field groups are rendered by the inherited helper, together with any group
				// instances the record holds for that ID.
				addGroupedValuesToForm(groupID, groups, fmg, editorView);

				// A separator is added only when at least two more entries follow and the next one
				// is not itself a multi-field group; the next entry may also be a plain mapping.
				if (i < allValues.size() - 2)
				{

					// Example: for entries [group of two fields, mapping, mapping], i=0 is below
					// 3-2=1, and the next entry is a mapping, so a separator follows the group.
					Object next = allValues.get(i + 1);
					if (next instanceof FieldMappingGroup && ((FieldMappingGroup)next).getFieldMappings().size() > 1)
					{
						continue;
					}
					JSeparator seperator = new JSeparator();
					add(seperator);
				}
			}
		}
	}

	public CopyForwardListContainer buildCopyForwardListContainer()
	{
		// Starts a new container, which the recursive overload fills.
		return buildCopyForwardListContainer(null);
	}

	public CopyForwardListContainer buildCopyForwardListContainer(CopyForwardListContainer list)
	{
		// One container is threaded through the recursion, so nested panels and this one all add
		// to the same result.
		if (list == null)
		{
			list = new CopyForwardListContainer();
		}

		ObjectFormElementPanel entityFormElementPanel = null;
		// Collects this panel's checked elements under its own group ID.
		CopyForwardList copyForwards = new CopyForwardList(groupID);
		Component[] components = getComponents();

		for (int i = 0; i < components.length; i++)
		{
			if (components[i] instanceof ObjectFormElementPanel)
			{
				entityFormElementPanel = (ObjectFormElementPanel)components[i];
				// Only elements that are both checked and hold text are carried forward.
				if (entityFormElementPanel.isCopyForwardChecked() &&
					entityFormElementPanel.getInputComponent().getText().length() > 0)
				{
					copyForwards.add(entityFormElementPanel);
				}
			}
			else if (components[i] instanceof AbstractObjectFormPanel)
			{
				// Nested ObjectFormPanels are recursed into, while other AbstractObjectFormPanel
				// subclasses are skipped. Nested lists are added before this panel's own list,
				// which is added after the loop.
				if (components[i] instanceof ObjectFormPanel)
				{
					ObjectFormPanel dep = (ObjectFormPanel)components[i];
					list = dep.buildCopyForwardListContainer(list);
				}
			}
		}

		// Panels with nothing checked contribute no empty list.
		if (copyForwards.size() > 0)
		{
			list.add(copyForwards);
		}

		return list;
	}

	public void setCopyForwardValues(CopyForwardController panel)
	{
		// Nothing is matched when the editor view has copy-forward turned off.
		if (((EditorView)editorView).isOkayToCopyForward())
		{
			ObjectFormElementPanel copyFwdElement = null;
			ObjectFormElementPanel newPanel = null;

			//go through the list and see if any of the values in the list match the panel we were passed
			for (int i = 0; copyForwardList != null && i < copyForwardList.size(); i++)
			{
				// Used slots are skipped, so each saved entry fills at most one new panel. For
				// example, two saved entries for field 7 feed the first and second field-7 panels
				// in turn.
				if (!copyForwardList.isPanelUsed(i))
				{
					if ((copyForwardList.get(i) instanceof ObjectFormElementPanel) &&
						(panel instanceof ObjectFormElementPanel))
					{
						//if so, then check the check box of the panel we were passed in
						copyFwdElement = (ObjectFormElementPanel)copyForwardList.get(i);
						newPanel = (ObjectFormElementPanel)panel;
						// Matching is by fieldID alone; the first unused entry with the same ID
						// wins.
						if (newPanel.getFieldMapping().fieldID == copyFwdElement.getFieldMapping().fieldID)
						{
							newPanel.setCopyForwardChecked(true);

							//if the text field in the panel is empty, then copy it forward
							if (newPanel.getInputComponent().getText().length() > 0)
							{
								// A new panel that already has text replaces the saved entry, so
								// its own value becomes the one carried forward.
								copyForwardList.set(i, newPanel);
							}
							else
							{
								// An empty input takes the saved element's text.
								newPanel.getInputComponent().setText(copyFwdElement.getInputComponent().getText());
								copyForwardList.setPanelUsed(i, true);
							}

							//we found our match, so break out of the loop
							copyForwardList.setPanelUsed(i, true);
							break;
						}
					}
				}
			}
		}
	}
}
