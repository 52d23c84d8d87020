/*
 * Builds a Swing form for one entity, stacking its field panels and any nested forms of this class
 * top to bottom without a layout manager. The constructor fetches the ordered fields for the
 * collection's entity type, hands them to addValuesToForm, and then wires Tab and Shift+Tab
 * through the editable text fields. getPreferredSize computes the height by laying each child out
 * at the available width, and caches the result until the width changes or invalidate is called.
 * doLayout places the children, and a form whose parent is not another form first gives every
 * field label the widest label width found at any depth. The add and remove overrides report
 * changes to componentAdded and componentRemoved, and a table keyed by entity type id counts
 * related entities.
 */
package com.talrabex.insight.client.pcm.editor;

import com.talrabex.insight.client.personalcollections.editor.EditorViewFieldSizer;
import com.talrabex.insight.client.MedeComponentFactory;
import com.talrabex.insight.client.MedeResources;
import com.talrabex.insight.client.collectionmanagement.CollectionBuildingManager;
import com.talrabex.insight.client.medemetal.MedeMetalTheme;
import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.core.insightwizard.gui.UIMapManager;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityFieldValue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

public class AbstractEntityFormPanel extends JPanel
	implements ActionListener, CopyForwardController, EditorViewFieldSizer
{
    /**
     * Logs through Debug at MEDIUM priority, with the class name prefixed by the two-argument
     * overload.
     */
    public static void debugOut(String msg)
    {
        debugOut(msg, Debug.MEDIUM);
    }

    public static void debugOut(String msg, int priority)
    {
        Debug.debugOut("AbstractEntityFormPanel: " + msg, priority);
    }

    /**
     * Vertical gap added after each child, both in doLayout and in the preferred-height sum.
     */
    protected static final int SPACING = 0;

    /**
     * Extra height reserved above the add/remove buttons of a dependent form when getPreferredSize
     * sums its children.
     */
    protected static final int RELATED_HEADER_BUFFER_SPACE = 7;

    /**
     * Height given to the top separator and to any JSeparator child in doLayout.
     */
    protected static final int SEPARATOR_HEIGHT = 2;

    protected static final Color RELATED_ENTITY_BGCOLOR =
            MedeMetalTheme.MEDE_WINDOW_BACKGROUND;

    /**
     * Result of the last full getPreferredSize pass; it is returned again while the width is
     * unchanged, and invalidate clears it.
     */
    protected Dimension lastPreferredSize = null;

    protected AbstractEntityEditor editorView;

    protected Entity entity;

    protected List fieldValues;

    protected JComponent lastFocusableComponenet = null;

    protected EntityFieldValue fieldValue;

    protected JButton removeDependentEntityButton;

    protected JButton addDependentEntityButton;

    /**
     * Comes from the entity type; it decides whether the top separator is added and laid out and
     * whether button space is reserved.
     */
    protected boolean isDependent = false;

    /**
     * The constructor sets this to false before testing it, so this class does not build the
     * add/remove buttons and doLayout skips placing them.
     */
    protected boolean showAddRemoveDependent = false;

    protected JComponent firstFocusableComponent = null;

    protected JComponent lastFocusableComponent = null;

    protected JComponent prevFocusableComponent = null;

    protected JSeparator topSeparator;

    // holds the entity type and counts for related entities.
    protected Hashtable relatedEntityCounts = new Hashtable();

    /**
     * Supplies the collection building manager and object that the constructor uses to find the
     * ordered fields, and is passed to each field panel added later.
     */
    protected CollectionParameters params = null;

    /**
     * Same as the four-argument constructor, with no previous focusable component.
     */
    public AbstractEntityFormPanel(CollectionParameters params,
            Entity entity, AbstractEntityEditor editorView)
            throws CollectionBuildingIOException
    {
        this(params, entity, editorView, null);
    }

    public AbstractEntityFormPanel(CollectionParameters params,
            Entity entity, AbstractEntityEditor editorView,
            JComponent prevFocusableComponent)
            throws CollectionBuildingIOException
    {
        // A null layout manager means child positions come only from the doLayout override below.
        super(null);

        this.params = params;
        this.entity = entity;
        this.editorView = editorView;
        this.prevFocusableComponent = prevFocusableComponent;


        int dependentEntityInstancesAllowed = 1;

        isDependent = entity.getEntityType().isDependent();

        // currently, no Dependent Related Entities are allowed.
        showAddRemoveDependent = false;
        if (showAddRemoveDependent)
        {
            // Both buttons use this panel as their listener, so their command strings arrive in
            // actionPerformed.
            removeDependentEntityButton =
                    MedeComponentFactory.createImageButton(
                    MedeMetalTheme.ExpandedIcon.createExpandedIcon(),
                    MedeMetalTheme.ExpandedIcon.createExpandedIcon(),
                    MedeMetalTheme.ExpandedIcon.createExpandedIcon(),
                    AbstractEntityEditor.COMMAND_REMOVE_DEPENDENT_ENTITY,
                    null, this);

            addDependentEntityButton =
                    MedeComponentFactory.createImageButton(
                    MedeMetalTheme.CollapsedIcon.createCollapsedIcon(),
                    MedeMetalTheme.CollapsedIcon.createCollapsedIcon(),
                    MedeMetalTheme.CollapsedIcon.createCollapsedIcon(),
                    AbstractEntityEditor.COMMAND_ADD_DEPENDENT_ENTITY,
                    null, this);
            removeDependentEntityButton.setToolTipText(
                    MedeResources.get(
                    MedeResources.ENTITY_EDITOR_REMOVE_RELATED_TOOL_TIP_TEXT,
                    entity.getEntityType().getName()));
            addDependentEntityButton.setToolTipText(
                    MedeResources.get(
                    MedeResources.ENTITY_EDITOR_ADD_RELATED_TOOL_TIP_TEXT,
                    entity.getEntityType().getName()));

            add(removeDependentEntityButton);
            add(addDependentEntityButton);
        }

        // Set before setupTabCycleRoot runs, because that walk copies this background onto buttons
        // and read-only text fields.
        setBackground(UIMapManager.getStyle("default").getBackground()
                );

        // The separator is always created but only added for dependent forms; doLayout positions
        // it only under the same condition.
        topSeparator=new JSeparator();
        if (isDependent)
        {
            add(topSeparator);
        }

        fieldValues = entity.getFieldValues();

        CollectionBuildingManager cbm = params.getCollectionBuildingManager();
        CollectionBuildingObject cbo = params.getCollectionBuildingObject();

        // The list comes from the personal-collection entity type of the current collection
        // object; if it is null, no fields are added, no tab keys are set and the panel is not a
        // focus cycle root.
        List orderedFields = cbm. getOrderedFieldsAndEntityTypes(
                cbm.getPersonalCollectionEntityType(cbo));
        if (orderedFields != null)
        {
            // This must run before setupTabCycleRoot, which only sees children that have already
            // been added.
            addValuesToForm(orderedFields);

            // this panel is its own focus cycle root, so the tab keys
            // are set up here.
            setupTabCycleRoot(this);

            setFocusCycleRoot(true);
        }

    }

    /**
     * Walks the component tree depth-first. Editable text fields get Tab/Shift+Tab traversal and a
     * lowered border, buttons and read-only text fields are taken out of focus and given this
     * panel's background, and any other JComponent, including nested forms, is searched in turn.
     * Components that are not JComponents are left alone.
     */
    protected void setupTabCycleRoot(Component parent)
    {
        if (parent instanceof JComponent)
        {
            Component[] kiddies = ((JComponent)parent).getComponents();

            for (int ix=0; ix<kiddies.length; ix++)
            {
                // The editable test comes first so that read-only text components fall through to
                // the third branch rather than being handled with the buttons.
                boolean shouldSet = kiddies[ix] instanceof JTextComponent &&
                                    ((JTextComponent)kiddies[ix]).isEditable();

                if (shouldSet)
                {
                    setupTabCycleArea(kiddies[ix]);
                    ((JTextComponent)kiddies[ix]).setBorder(
                        InsightWizardUtils.getBorderStyle("lowered"));
                }
                else if(kiddies[ix] instanceof AbstractButton)
                {
                    kiddies[ix].setFocusable(false);

                    ((AbstractButton)kiddies[ix]).setBackground(getBackground());
                }
                else if(kiddies[ix] instanceof JTextComponent)
                {
                    kiddies[ix].setFocusable(false);

                    ((JTextComponent)kiddies[ix]).setBackground(getBackground());
                }
                else
                {
                    setupTabCycleRoot(kiddies[ix]);
                }
            }
        }
    }

    /**
     * Copies the component's current forward and backward key sets, because the sets AWT returns
     * cannot be modified, then adds plain Tab forward and Shift+Tab backward before installing the
     * copies.
     */
    protected void setupTabCycleArea(Component inputComponent)
    {
        // set the forward focus traversal keys
        Set newForwardKeys = new HashSet(inputComponent.getFocusTraversalKeys(
                KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
        newForwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
        inputComponent.setFocusTraversalKeys(
                    KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, newForwardKeys);

        // set the backward focus traversal keys
        Set newBackwardKeys = new HashSet(inputComponent.getFocusTraversalKeys(
                KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
        newBackwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK));
        inputComponent.setFocusTraversalKeys(
                    KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, newBackwardKeys);
    }

    public JButton getAddDependentEntityButton()
    {
        return addDependentEntityButton;
    }

    public Dimension getPreferredSize()
    {
        // Uses the cached size when the width has not changed.
        return getPreferredSize(false);
    }

    /**
     * Passing true skips the cache and forces a full pass; nested forms are always measured that
     * way.
     */
    public Dimension getPreferredSize(boolean overRideLast)
    {
        // getSize returns a new Dimension, so editing it below does not resize the panel; inside a
        // scroll pane, the width is the viewport's visible width instead.
        Dimension size = getSize();
        if (getParent() instanceof JViewport)
		    size.width = ((JViewport)getParent()).getExtentSize().width;

        if (lastPreferredSize != null && size.width == lastPreferredSize.width && !overRideLast)
            return lastPreferredSize;

        // Height starts at the top and bottom insets and grows by each child's height. Example:
        // with zero insets, children 20 and 20 high and a nested form whose preferred height is
        // 50, the total is 20 + 20 + (50 + 10) = 100.
        Insets insets = getInsets();
        size.height = insets.top + insets.bottom;
        int width = size.width - insets.left - insets.right;

        Component[] components = getComponents();
        for (int i = 0; i < components.length; ++i)
        {
            // setSize zeroes the child's height, so the height read afterwards is whatever the
            // child holds once its own doLayout has run at this width.
            components[i].setSize(width, 0);
            components[i].doLayout();
            if (components[i] instanceof AbstractEntityFormPanel)
                size.height += ((AbstractEntityFormPanel)components[i]).getPreferredSize(true).height
                    + SPACING + 10;   //dependent forms need some more space
            else
                size.height += components[i].getHeight() + SPACING;
        }

        // Dependent forms with an add button reserve room for the button row plus
        // RELATED_HEADER_BUFFER_SPACE.
        if (isDependent && addDependentEntityButton != null)
        {
            size.height += (RELATED_HEADER_BUFFER_SPACE+addDependentEntityButton.getPreferredSize().height);
        }


        // The cached object is the one returned, and it remains in use until the width changes,
        // invalidate runs or a caller passes true.
        lastPreferredSize = size;
        return size;
    }

    /**
     * Clears the cache so that the next getPreferredSize call recomputes even at the same width.
     */
    public void invalidate()
    {
        lastPreferredSize = null;
        super.invalidate();
    }

    /**
     * Places the separator first for dependent forms, then stacks every child except the buttons
     * and separator at full inner width, each starting directly below the previous one.
     */
    public void doLayout()
    {
        Insets insets = getInsets();
        int xPos = insets.left;
        int yPos = insets.top;
        int width = getWidth() - insets.left - insets.right;

        int height = getHeight() - insets.top - insets.bottom;

        Component[] components = getComponents();

        if(isDependent && topSeparator!=null)
        {
            topSeparator.setBounds(xPos, yPos, width, SEPARATOR_HEIGHT);
            yPos+=SEPARATOR_HEIGHT;
        }

        //the top-level form adjusts the entity field lengths,
        //including those of nested forms
        if(!(getParent() instanceof AbstractEntityFormPanel))
        {
            setEntityFieldSpacing(components);
        }

        // The button row sits 5 pixels below the top, or below the separator when there is one;
        // its x offset comes later from the first field panel's input.
        int buttonXPos = 0;
        int buttonYPos = yPos + 5;

        if (showAddRemoveDependent)
        {
            yPos += (addDependentEntityButton.getPreferredSize().height + 3);
        }

        for (int i = 0; i < components.length; ++i)
        {
            if (components[i] != addDependentEntityButton && components[i] != removeDependentEntityButton
                && components[i] != topSeparator)
            {
                // setBounds comes first so a nested form measures its preferred height against
                // this width, since its parent is not a viewport.
                components[i].setBounds(xPos, yPos, width, 0);

                if(components[i] instanceof AbstractEntityFormPanel)
                    components[i].setSize(
                        components[i].getPreferredSize().width,
                        components[i].getPreferredSize().height);

                components[i].doLayout();
                components[i].setVisible(true);
                // A separator child may end up with some other height after its doLayout, so it is
                // forced back to SEPARATOR_HEIGHT.
                if(components[i] instanceof JSeparator)
                    components[i].setSize(width,SEPARATOR_HEIGHT);
                yPos += (components[i].getHeight() + SPACING);

                // The button x offset is taken only once, from the first field panel whose input
                // is not at x = 0.
                if (showAddRemoveDependent && buttonXPos == 0
                    && components[i] instanceof AbstractEntityElementPanel)
                    buttonXPos = (int)((AbstractEntityElementPanel)components[i]).getInputComponent().getLocation().getX();
            }
        }
        if (showAddRemoveDependent)
        {
            addDependentEntityButton.setBounds(xPos + buttonXPos, buttonYPos, addDependentEntityButton.getPreferredSize().width, addDependentEntityButton.getPreferredSize().height);
            // The remove button starts two add-button widths to the right of the add button's left
            // edge.
            removeDependentEntityButton.setBounds(xPos + buttonXPos + addDependentEntityButton.getWidth() *2,
                        buttonYPos, removeDependentEntityButton.getPreferredSize().width, removeDependentEntityButton.getPreferredSize().height);
        }
    }

    /**
     * Two passes: the widest label width is found across all nesting levels, then applied
     * everywhere so the inputs line up in a column.
     */
    private void setEntityFieldSpacing(Component[] components)
    {
        int maxLabelWidth = 0;

        //test amount of space reserved for the field labels
        maxLabelWidth = getMaxLabelSize(components);

        setMaxLabelSize(components,maxLabelWidth);
    }

    /**
     * Returns the largest getFieldWidth of any field panel here or in any nested form, or 0 when
     * there are none. Example: labels of 80 here and 120 in a nested form give 120.
     */
    private int getMaxLabelSize(Component[] components)
    {

        int maxLabelWidth = 0;

        for (int i = 0; i < components.length; ++i)
        {
            if (components[i] instanceof AbstractEntityElementPanel
                        && ((EditorViewFieldSizer)components[i]).getFieldWidth() >maxLabelWidth)
                maxLabelWidth =((EditorViewFieldSizer)components[i]).getFieldWidth();

            if (components[i] instanceof AbstractEntityFormPanel)
            {
                Component[] efpComponents = ((AbstractEntityFormPanel)components[i]).getComponents();
                int efpWidth = getMaxLabelSize(efpComponents);
                if(efpWidth > maxLabelWidth)
                    maxLabelWidth = efpWidth;

            }

        }

        return maxLabelWidth;
    }

    /**
     * Pushes the width to every non-form EditorViewFieldSizer and recurses into nested forms.
     * Forms are skipped in the first branch because their own setFieldWidth ignores the value.
     */
    public void setMaxLabelSize(Component[] components, int maxLabelWidth)
    {
        for (int j = 0; j < components.length; ++j)
        {
            if(components[j] instanceof EditorViewFieldSizer &&
                       !(components[j] instanceof AbstractEntityFormPanel))
            {
                ((EditorViewFieldSizer)components[j]).setFieldWidth(maxLabelWidth);
            }
            else if(components[j] instanceof AbstractEntityFormPanel)
            {
                Component[] efpComponents = ((AbstractEntityFormPanel)components[j]).getComponents();
                ((AbstractEntityFormPanel)components[j]).setMaxLabelSize(efpComponents,maxLabelWidth);
            }
        }
    }

    /**
     * Inserts a new field panel directly after the given one, so a panel at index 2 gets its new
     * sibling at 3; if the component is not a direct child, nothing happens.
     */
    public void addAdditionalFieldValue(AbstractEntityElementPanel component,
            EntityFieldValue fieldValue)
            throws CollectionBuildingIOException
    {
        int index = InsightUtilities.getObjectIndex(getComponents(), component);

        if (index > -1)
        {
            EntityFormElementPanel efep =
                    new EntityFormElementPanel(params, fieldValue, editorView,
                    "", false, false, entity.getEntityType());

			add(efep, (index+1));
            // The flag lets removeAdditionalFieldValues drop this panel again once its text is
            // empty.
            efep.setIsAdditionalField(true);
            efep.doLayout();

            // The width is unchanged, so without the override argument the cached height, which
            // lacks the new row, would be reused; the parent form is re-measured for the same
            // reason.
            getPreferredSize( true );

            if(getParent() instanceof AbstractEntityFormPanel)
                ((AbstractEntityFormPanel)getParent()).getPreferredSize( true );

            doLayout();
            editorView.refreshScrollPane();

            // Focus moves to the new input only after layout and the scroll pane refresh, so the
            // field is already placed.
            efep.getInputComponent().requestFocus();
        }
    }

    /**
     * Removes every direct child field panel that is flagged as additional and has empty input
     * text, except the given one. It loops over a snapshot array, so removals do not shift the
     * loop. Size and layout are refreshed only if something was removed.
     */
    public void removeAdditionalFieldValues(AbstractEntityElementPanel component)
    {
        Component[] components = getComponents();

        boolean wasAComponentRemoved = false;

        for (int i = 0; i < components.length; ++i)
        {

            if (components[i] instanceof AbstractEntityElementPanel)
            {

                AbstractEntityElementPanel removeComponent =
                        ((AbstractEntityElementPanel)components[i]);

                if (component != removeComponent &&
                        removeComponent.getIsAdditionalField() &&
                        removeComponent.getInputComponent().getText().
                        length() < 1)
                {

                    // Looks up the index against the current child list, which earlier removals in
                    // this loop may have shortened.
                    int index = InsightUtilities.getObjectIndex(getComponents(),
                            removeComponent);

                    if (index > -1)
                    {

                        AbstractEntityElementPanel previousComponent =
                                (AbstractEntityElementPanel)(getComponent(index -
                                1));

                        remove(removeComponent);
                        wasAComponentRemoved = true;
                    }
                }

            }
        }

        if (wasAComponentRemoved)
        {
            getPreferredSize(true);

            doLayout();
            editorView.refreshScrollPane();
        }
    }

    public Entity getEntity()
    {
        return entity;
    }

    public void setEntity(Entity entity)
    {
        this.entity = entity;
    }

    /**
     * Returns the index of the first field panel, other than removeComponent, whose vocabulary
     * entity has the same entity type id, or -1 if there is none. removeComponent must have a
     * vocabulary entity whenever some other panel has one, because that comparison dereferences
     * it.
     */
    public int findAddtionalVocabEntityByType(Component[] components,
            AbstractEntityElementPanel removeComponent)
    {
        int foundOtherIndex = -1;

        for (int counter = 0; foundOtherIndex < 0 && counter < components.length;
                ++counter)
        {
            if ((components[counter] instanceof AbstractEntityElementPanel) &&
                    ((AbstractEntityElementPanel)components[counter]).
                    getVocabularyEntity() != null &&
                    removeComponent != components[counter] &&
                    removeComponent.getVocabularyEntity().getEntityTypeID() ==
                    ((AbstractEntityElementPanel)components[counter]).
                    getVocabularyEntity().getEntityTypeID())
            {

                foundOtherIndex = counter;

            }
        }

        return foundOtherIndex;
    }

    /**
     * The constructor calls this with the ordered field list; in this class it only closes the
     * editor's vocabulary panel and does not use the list.
     */
    protected void addValuesToForm(List allValues)
            throws CollectionBuildingIOException
    {
        editorView.closeVocabPanel();
    }

    /**
     * Checks only direct child field panels, not those inside nested forms; a form with no field
     * panels counts as empty.
     */
    public boolean areAllFieldElementsEmpty()
    {
        Component[] components = getComponents();

        for (int i = 0; i < components.length; ++i)
        {
            if (components[i] instanceof AbstractEntityElementPanel &&
                    ((AbstractEntityElementPanel)components[i]).
                    getInputComponent().getText().length() > 0)
                return false;
        }

        return true;
    }

    /**
     * The remove command asks the editor to set its restore button when the editor is an
     * EditorView. The remove command is matched case-sensitively and the add command
     * case-insensitively, and the add branch does nothing.
     */
    public void actionPerformed(ActionEvent evt)
    {
        String command = evt.getActionCommand();
        // deal with adding and removing sections of a dependent form
        debugOut(command);

        if (command.equals(AbstractEntityEditor.COMMAND_REMOVE_DEPENDENT_ENTITY))
        {
            Vector focusableComponents = new Vector();
            Component[] components = getComponents();
            for (int i = 0; i < components.length; ++i)
                if (components[i] instanceof AbstractEntityElementPanel)
                    focusableComponents.add(((AbstractEntityElementPanel)components[i]).getInputComponent());
            if (editorView instanceof EditorView)
            	((EditorView)editorView).setRestoreButton();
        }
        else if (command.equalsIgnoreCase(AbstractEntityEditor.COMMAND_ADD_DEPENDENT_ENTITY))
        {
        }
    }

    /**
     * True if any direct child EntityFormElementPanel has copy-forward checked; nested forms are
     * not searched.
     */
    public boolean isCopyForwardChecked()
    {
        Component[] components = getComponents();
        for (int i = 0; i < components.length; ++i)
        {
            if (components[i] instanceof EntityFormElementPanel &&
                    ((EntityFormElementPanel)components[i]).isCopyForwardChecked())
                return true;
        }
        return false;
    }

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

    /**
     * Forms ignore the label width and report 0; they take part in label sizing only through the
     * recursion in getMaxLabelSize and setMaxLabelSize.
     */
    public void setFieldWidth(int width)
    {
    }

    public int getFieldWidth()
    {
        return 0;
    }

    /**
     * Keys are the type id written as a decimal string, so 42 is stored under "42"; an id with no
     * entry counts as 0.
     */
    protected int getRelatedEntityCount(int entityTypeID)
    {
        Integer count = (Integer)relatedEntityCounts.get(
                entityTypeID + "");

        int countValue = 0;

        if (count != null)
        {
        	countValue = count.intValue();
        }

        return countValue;
    }

    /**
     * Stores the count plus one and returns the new value, so the first call for a type returns 1.
     */
    protected int incrementRelatedEntityCount(int entityTypeID)
    {
        Integer count = (Integer)relatedEntityCounts.get(
                entityTypeID + "");

        int countValue = 0;

        if (count != null)
        {
        	countValue = count.intValue();
        }

		count = new Integer(++countValue);

		relatedEntityCounts.put(entityTypeID + "", count);

		return countValue;
    }

    /**
     * Never goes below zero. A stored 1 becomes 0, a stored 0 is written back unchanged, and a
     * type with no entry stays absent and returns 0.
     */
    protected int decrementRelatedEntityCount(int entityTypeID)
    {
		Integer count = (Integer)relatedEntityCounts.get(
                entityTypeID + "");

        int countValue = 0;

        if (count != null)
        {
        	countValue = count.intValue();
        }

        if (countValue > 0)
        {
        	count = new Integer(--countValue);
        }

        // Hashtable does not accept null values
        if (count != null)
        {
            relatedEntityCounts.put(entityTypeID + "", count);
        }

        return countValue;
    }

    /**
     * Hook run after a child is added through the add overrides below; empty in this class.
     */
    protected void componentAdded(Component comp)
    {
    }

    /**
     * Hook run after a child is removed through remove(Component); empty in this class.
     */
    protected void componentRemoved(Component comp)
    {
    }

    protected void updateRelatedEntityButtons(int relatedEntityTypeID)
    {
    }

    protected void updateDependentEntityButtons(int relatedEntityTypeID)
    {
    }

    /**
     * The superclass add runs first, so the component is already a child when componentAdded runs;
     * only the add overloads declared here call the hook.
     */
    public Component add(Component comp)
    {
        Component toReturn = super.add(comp);
        componentAdded(comp);
        return toReturn;
    }

    public Component add(Component comp,int index)
    {
        Component toReturn = super.add(comp,index);
        componentAdded(comp);
        return toReturn;
    }

    /**
     * The component is detached before componentRemoved runs.
     */
    public void remove(Component comp)
    {
	    super.remove(comp);
	    componentRemoved(comp);
    }
}
