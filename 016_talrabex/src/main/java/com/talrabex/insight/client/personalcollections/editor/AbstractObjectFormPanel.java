package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.pcm.editor.CopyForwardController;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.lunametal.LunaMetalTheme;
import com.talrabex.insight.client.personalcollections.PersonalCollectionManager;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JViewport;

/*
 * The non-leaf visual component of the object editor.  Displays the
 * form fields for an object and handles adding and removing of
 * grouped field values.
 */
public class AbstractObjectFormPanel extends JPanel implements ActionListener, CopyForwardController
{
	// ***************** Class Attributes******************

	protected static final int SPACING = 0;
	/**
	 * Zero at present, so related headers get no extra space.
	 */
	protected static final int RELATED_HEADER_BUFFER_SPACE = 0; // A buffer before the label and text field for the related labels.
	protected static final int SEPARATOR_HEIGHT = 2;
	protected static final Color RELATED_ENTITY_BGCOLOR = LunaMetalTheme.MEDE_WINDOW_BACKGROUND;

	protected static final int GROUPED_PANEL_TOP_SPACING = 10;

	// ***************** Class Methods*******************

	// **************** Debugging ******************

	/**
	 * Throws useful debug output
	 */
	public static void debugOut(String str)
	{
		debugOut(str, Debug.MEDIUM);
	}

	public static void debugOut(String str, int indentLevel)
	{
		Debug.debugOut("AbstractObjectFormPanel: "+str, indentLevel);
	}

	protected Dimension lastPreferredSize = new Dimension();

	protected TabFocusManager tabFocusManager;
	protected AbstractObjectEditor editorView;
	protected List fieldValues;

	protected JComponent lastFocusableComponenet = null;

	protected FieldValue fieldValue;

	protected JButton removeDependentEntityButton,
		addDependentEntityButton;

	protected boolean isGrouped = false;
	protected boolean showAddRemoveDependent = false;

	// used to control tab traveral.
	protected JComponent firstFocusableComponent = null;
	protected JComponent lastFocusableComponent = null;
	protected JComponent prevFocusableComponent = null;

	protected JSeparator topSeparator;

	protected ClearMessageManager clearMessageManager;
	protected ObjectDataRecord objectDataRecord = null;

	// these variables are used when this ObjectFormPanel is a group
	protected int groupID = -1;
	protected int groupingInstanceID = -1;

	/**
	 * Builds the form from the field standard: all field mapping groups if
	 * groupID is negative, otherwise only the group with the given ID.
	 */

	public AbstractObjectFormPanel(ObjectDataRecord objectDataRecord, AbstractObjectEditor editorView,
		TabFocusManager tabFocusManager,boolean isGrouped,int groupID ,int grouping)
	{
		this(objectDataRecord,editorView,tabFocusManager,null,isGrouped,groupID,grouping);
	}

	public AbstractObjectFormPanel(ObjectDataRecord objectDataRecord, AbstractObjectEditor editorView,
		TabFocusManager tabFocusManager, JComponent prevFocusableComponent,boolean isGrouped, int groupID, int grouping)
	{
		super(null);

		this.editorView = editorView;
		this.tabFocusManager = tabFocusManager;
		this.prevFocusableComponent = prevFocusableComponent;
		this.objectDataRecord = objectDataRecord;
		this.isGrouped = isGrouped;
		this.groupID = groupID;
		this.groupingInstanceID = grouping;

		boolean addGroupPriv = true;
		clearMessageManager = editorView.getPersonalCollectionEditor().getClearMessageManager();

		// addGroupPriv is always true, so the add and remove buttons appear exactly when the panel
		// is grouped.
		showAddRemoveDependent = isGrouped && addGroupPriv ;

		if (showAddRemoveDependent)
		{
			// The expanded icon marks remove and the collapsed icon marks add.
			removeDependentEntityButton = SimpleComponent.createImageButton(LunaMetalTheme.ExpandedIcon.createExpandedIcon(),
				LunaMetalTheme.ExpandedIcon.createExpandedIcon(), LunaMetalTheme.ExpandedIcon.createExpandedIcon(),
				AbstractObjectEditor.COMMAND_REMOVE_FIELD_GROUPING, null, this);
			addDependentEntityButton = SimpleComponent.createImageButton(LunaMetalTheme.CollapsedIcon.createCollapsedIcon(),
				LunaMetalTheme.CollapsedIcon.createCollapsedIcon(), LunaMetalTheme.CollapsedIcon.createCollapsedIcon(),
				AbstractObjectEditor.COMMAND_ADD_FIELD_GROUPING, null, this);
			removeDependentEntityButton.setToolTipText(InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_REMOVE_RELATED_TOOL_TIP_TEXT", null,null, "Remove grouped values"));
			addDependentEntityButton.setToolTipText(InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_ADD_RELATED_TOOL_TIP_TEXT", null,null, "Add grouped values"));

			add(removeDependentEntityButton);
			add(addDependentEntityButton);

			topSeparator = new JSeparator();
			// Always true inside this branch, so a grouped panel always gets a top separator.
			// doLayout and getPreferredSize rely on topSeparator and the buttons existing when
			// isGrouped is true.
			if (this.isGrouped)
				add(topSeparator);
		}
		PersonalCollectionManager pcManager = editorView.getPersonalCollectionEditor().getPersonalCollectionManager();
		FieldStandard standard = pcManager.getFieldStandard();

		Vector orderedFields = new Vector();
		// A negative groupID builds the whole form; otherwise the form holds just one mapping
		// group, as used for each grouped instance.
		if (this.groupID < 0)
			orderedFields = standard.getFieldMappingGroups();
		else
		{
			FieldMappingGroup fmg = standard.getFieldMappingGroupByID(groupID);
			orderedFields.add(fmg);
		}

		// A null group list from the standard leaves the form empty.
		if (orderedFields != null)
			addValuesToForm(orderedFields);
	}

	/**
	 * Gets the prefered size of this panel.  The result is cached and reused
	 * while the width is unchanged.
	 */
	public Dimension getPreferredSize()
	{
		return getPreferredSize(false);
	}

	public Dimension getPreferredSize(boolean overRideLast)
	{
		// getSize returns a new Dimension, so changing it below does not resize the panel.
		Dimension size = getSize();

		// Inside a scroll pane, the viewport's visible width is used, so the form fits the view
		// and wraps instead of growing sideways.
		if (getParent() instanceof JViewport)
			size.width = ((JViewport)getParent()).getExtentSize().width;

		// The cached size is reused when the width is unchanged. overRideLast forces a fresh
		// measure, which nested panels need because their children may have changed.
		if ((size.width == lastPreferredSize.width)&&(!overRideLast))
			return lastPreferredSize;

		Component[] components = null;
		Insets insets = this.getInsets();
		int i;

		size.height = insets.top + insets.bottom;

		int width = size.width - insets.left - insets.right;

		components = this.getComponents();

		for (i = 0; i < components.length; i++)
		{
			// Each child is given the width with zero height, and doLayout then sets its real
			// height for that width.
			components[i].setSize(width, 0);
			components[i].doLayout();
			if (components[i] instanceof AbstractObjectFormPanel)
			{
				// Nested form panels add their own recomputed height plus top spacing on top of
				// the component height added below.
				size.height += ((AbstractObjectFormPanel)components[i]).getPreferredSize(true).height + GROUPED_PANEL_TOP_SPACING;
			}
			size.height += components[i].getHeight() + SPACING;
		}
		if ((isGrouped))
			size.height += SEPARATOR_HEIGHT+5 + addDependentEntityButton.getPreferredSize().height;

		// The cache key is the width of this size, so a later call at the same width returns it
		// without measuring again.
		lastPreferredSize = size;
		return size;
	}

	/**
	 * The main method that lays out all the components on the panel.  Sets
	 * the bounds for each of the components contained by this class by iterating
	 * through those components.
	 */
	public void doLayout()
	{
		int i;
		Component[] components = null;
		Insets insets = this.getInsets();
		int xPos = insets.left;
		int yPos = insets.top;
		int buttonXPos = 0;
		int buttonYPos;
		int width = this.getWidth() - insets.left - insets.right;
		int height = this.getHeight() - insets.top - insets.bottom;

		components = this.getComponents();

		if (isGrouped)
		{
			topSeparator.setBounds(xPos, yPos , width, SEPARATOR_HEIGHT);
			yPos += SEPARATOR_HEIGHT;
		}

		// Only the outermost form sizes labels, and the size recursion covers nested forms, so all
		// labels share one width.
		if (! (this.getParent() instanceof AbstractObjectFormPanel))
			setEntityFieldSpacing(components);

		// The buttons sit 5 pixels under the separator, and fields start below the button row plus
		// 3 pixels.
		buttonYPos = yPos + 5;

		if (showAddRemoveDependent)
			yPos += addDependentEntityButton.getPreferredSize().getHeight() + 3;

		for (i = 0; i < components.length; i++)
		{
			// The buttons and top separator are placed separately, so the loop skips them.
			if ((components[i] != addDependentEntityButton) &&
					(components[i] != removeDependentEntityButton) &&
					(components[i] != topSeparator))
			{
				// Zero height first; the child's own doLayout then sets its real height, and that
				// height decides the next yPos.
				components[i].setBounds(xPos, yPos, width, 0);

				if (components[i] instanceof AbstractObjectFormPanel)
				{
					components[i].setSize(components[i].getPreferredSize().width, components[i].getPreferredSize().height);
				}
				components[i].doLayout();
				components[i].setVisible(true);

				if (components[i] instanceof JSeparator)
					components[i].setSize(width,SEPARATOR_HEIGHT);

				yPos += components[i].getHeight() + SPACING;
				// The buttons line up with the x position of the first element's input area.
				if ((showAddRemoveDependent) && (buttonXPos == 0) && (components[i] instanceof AbstractObjectElementPanel))
					buttonXPos = (int) ((AbstractObjectElementPanel) components[i]).getInputComponent().getLocation().getX();

			}
		}

		if (showAddRemoveDependent)
		{
			addDependentEntityButton.setBounds(xPos + buttonXPos, buttonYPos, addDependentEntityButton.getPreferredSize().width, addDependentEntityButton.getPreferredSize().height);
			// The remove button sits one add button width to the right of the add button's right
			// edge.
			removeDependentEntityButton.setBounds(xPos + buttonXPos + (addDependentEntityButton.getWidth()*2), buttonYPos, removeDependentEntityButton.getPreferredSize().width, removeDependentEntityButton.getPreferredSize().height);
		}

	}

	/**
	 * Handles calling the methods for setting the correct field space size.
	 * The method will give all the values in a given ObjectFormPanel the same
	 * label field width, based on the maximum label field size in the total
	 * field listings.
	 */
	private void setEntityFieldSpacing(Component[] components)
	{
		int maxLabelWidth = 0;

		maxLabelWidth = getMaxLabelSize(components);
		setMaxLabelSize(components, maxLabelWidth);
	}

	/**
	 * Parses the set of children components and determines the largest
	 * field name label width.  Recurses into any nested ObjectFormPanels.
	 */
	private int getMaxLabelSize(Component[] components)
	{
		int maxLabelWidth = 0;
		for (int i = 0; i < components.length; i++)
		{
			if (components[i] instanceof AbstractObjectElementPanel)
			{
				// Only element panels count toward the width. A form panel's own getFieldWidth
				// returns 0, so nested forms are searched through their children instead.
				if (((EditorViewFieldSizer) components[i]).getFieldWidth() > maxLabelWidth)
					maxLabelWidth = ((EditorViewFieldSizer) components[i]).getFieldWidth();
			}
			if (components[i] instanceof AbstractObjectFormPanel)
			{
				Component[] efpComponents = ((AbstractObjectFormPanel) components[i]).getComponents();
				int efpWidth = getMaxLabelSize(efpComponents);
				if (efpWidth > maxLabelWidth)
					maxLabelWidth = efpWidth;
			}
		}
		return maxLabelWidth;
	}

	/**
	 * Parses the set of children components and sets the label
	 * field size for those components.  Recurses into any nested
	 * ObjectFormPanels.
	 */
	public void setMaxLabelSize(Component[] components, int maxLabelWidth)
	{
		for (int j = 0; j < components.length; j++)
		{
			// Form panels also implement EditorViewFieldSizer but ignore setFieldWidth, so they
			// are recursed into instead.
			if ((components[j] instanceof EditorViewFieldSizer) && (!(components[j] instanceof AbstractObjectFormPanel)))
			{
				((EditorViewFieldSizer) components[j]).setFieldWidth(maxLabelWidth);
			}
			else if (components[j] instanceof AbstractObjectFormPanel)
			{
				Component[] efpComponents = ((AbstractObjectFormPanel) components[j]).getComponents();
				((AbstractObjectFormPanel) components[j]).setMaxLabelSize(efpComponents, maxLabelWidth);
			}
		}
	}

	/**
	 * Adds the values to the form.  This base implementation only closes the
	 * vocabulary panel; the rest is left to derivatives of this class.
	 */
	protected void addValuesToForm(Vector allValues)
	{
		editorView.closeVocabPanel();
	}

	/**
	 * This helper method is used to add The grouped field values for a given grouped FieldMappingGroup.
	 * It iterates through vector of the FieldValueGroups and creates an ObjectFormPanel (which is always
	 * a grouped object) for each.  In the end it adds them to this ObjectForm Panel.
	 * @param groups Vector of FieldValueGroups
	 */
	public void addGroupedValuesToForm(int groupType, Vector groups, FieldMappingGroup fmg, AbstractObjectEditor editor)
	{
		ObjectFormPanel groupFieldPanel;
		ObjectDataRecord groupODR;
		int groupID = fmg.getFieldGroupID();
		// Starts at 1, so a default grouping created when there are no groups gets instance ID 1.
		int lastGroupingID =1;

		// If there are related fields to be added to this field, iterate through them
		// and add them to this ObjectFormPanel
		if ((groups != null) && (groups.size() > 0))
		{
			for (int i = 0; i < groups.size(); i++)
			{
				groupODR = new ObjectDataRecord();
				FieldValueGroup fvg = (FieldValueGroup) groups.get(i);
				Vector groupValues = fvg.getFieldValues();
				groupODR.setFieldValues(groupValues);
				int instanceID = fvg.getGrouping();
				lastGroupingID = instanceID + 1;

				// Each stored value group becomes a grouped child panel that keeps that group's
				// grouping instance ID.
				groupFieldPanel = new ObjectFormPanel(groupODR, editorView,tabFocusManager, true, groupID, instanceID);
				add(groupFieldPanel);
			}

		}

		else	// Add a default element
		{
			groupODR = new ObjectDataRecord();
			// Post-increment: this panel gets 1, and later copy-forward panels get 2, 3 and so on.
			int instanceID = lastGroupingID++;
			groupFieldPanel = new ObjectFormPanel(groupODR, editorView,tabFocusManager, true, groupID, instanceID);
			add(groupFieldPanel);
		}
		//After adding the default element the copyforward container may have data to add
		if ((this instanceof ObjectFormPanel) && (((EditorView) editorView).isOkayToCopyForward()))
		{
			 CopyForwardListContainer cfc = ((EditorView) editorView).getCopyForwardListContainer();
			 // Each list that getList returns adds one empty grouping, so the loop stops only when
			 // getList returns null.
			 while (cfc.getList(groupType, true, false) != null)
			 {
				 groupODR = new ObjectDataRecord();
				 int instanceID = lastGroupingID++;
				 groupFieldPanel = new ObjectFormPanel(groupODR, editorView,tabFocusManager, true, groupID, instanceID);
				 add(groupFieldPanel);
			 }
		 }

	}

	/**
	 * @return <b>true</b> if all ObjectFormElement elements of this Object are
	 * empty.  That is, this ObjectForm probably has no entry data.  <b>false</b>
	 * otherwise.
	 */
	public boolean areAllFieldElementsEmpty()
	{
		Component[] components = getComponents();

		for (int i = 0; i < components.length; i++)
		{
			if (components[i] instanceof AbstractObjectElementPanel)
			{
				// Only direct element children are checked; text inside nested form panels is not
				// looked at.
				if (((AbstractObjectElementPanel) components[i]).getInputComponent().getText().length() > 0)
					return false;
			}
		}

		return true;
	}

	/**
	 * Returns the ObjectDataRecord associated with this object.
	 */
	public ObjectDataRecord getObjectDataRecord()
	{
		return objectDataRecord;
	}

	/**
	 * @return The Grouping ID associated with this Object Form Grouping.
	 */
	public int getGroupingInstanceID()
	{
		return groupingInstanceID;
	}

	/**
	 * @return the Group ID associated with this Object Form Grouping.
	 */
	public int getGroupID()
	{
		return groupID;
	}

	/**
	 * Handles events from the add and remove grouping buttons
	 */
	public void actionPerformed(ActionEvent evt)
	{
		String command = evt.getActionCommand();

		debugOut(command);
		clearMessageManager.alert();
		if (command.equals(AbstractObjectEditor.COMMAND_REMOVE_FIELD_GROUPING))
		{
			Vector focusableComponents = new Vector();
			Component[] components;

			components = this.getComponents();

			for (int i = 0; i < components.length; i++)
			{
				if (components[i] instanceof AbstractObjectElementPanel)
					focusableComponents.add(((AbstractObjectElementPanel) components[i]).getInputComponent());
			}

			// The input areas are passed to the editor, which needs them when removing the group.
			editorView.removeGroup(this,prevFocusableComponent,focusableComponents);

			if (editorView instanceof EditorView)
				((EditorView) editorView).setRestoreButton();
		}
		else if (command.equalsIgnoreCase(AbstractObjectEditor.COMMAND_ADD_FIELD_GROUPING))
		{
			editorView.createNewGrouping(groupID);
		}
	}

	/**
	 * @return true if any of the children copy forward check boxes are checked.
	 */
	public boolean isCopyForwardChecked()
	{
		Component[] components = getComponents();

		for (int i = 0; i < components.length; i++)
		{
			if (components[i] instanceof ObjectFormElementPanel)
			{
				if (((ObjectFormElementPanel)components[i]).isCopyForwardChecked())
					return true;
			}
		}
		return false;
	}

	/**
	 * Not used
	 */
	public void setCopyForwardChecked(boolean selected)
	{
	}

	public JComponent getLastFocusableComponent()
	{
		return lastFocusableComponent;
	}

	public JComponent getFirstFocusableComponent()
	{
		return firstFocusableComponent;
	}

	public void setFieldWidth(int width)
	{
	}

	public int getFieldWidth()
	{
		return 0;
	}

}
