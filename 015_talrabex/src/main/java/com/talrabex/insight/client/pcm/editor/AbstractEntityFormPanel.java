/*
 * Builds an entity editing form as a Swing panel with no layout manager, stacking its children in
 * one column that spans the inner width, and nesting further form panels for related entities. The
 * constructor stores the parameters, entity and editor, adds a top separator for dependent entity
 * types and asks the collection building manager for the ordered fields. It passes them to
 * addValuesToForm, then fixes Tab focus order over the finished component tree. The overridden
 * doLayout positions the children and aligns label widths across every nested form panel.
 * getPreferredSize computes the panel's height and caches it per width. The add and remove
 * overloads report each change to overridable hooks.
 */
package com.talrabex.insight.client.pcm.editor;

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
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityFieldValue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

/**
 * This is a base class to build off of for entity form panels
 */
public class AbstractEntityFormPanel extends JPanel implements ActionListener, CopyForwardController, EditorViewFieldSizer {
    /**
     * Vertical gap added after each stacked child, in both doLayout and getPreferredSize.
     */
    protected static final int SPACING = 0;
    /** This is the space to make room for the -/+ buttons for adding or removing a related entity */
    protected static final int RELATED_HEADER_BUFFER_SPACE = 7;
    /**
     * Pixel height given to separators, both the top separator and any JSeparator child.
     */
    protected static final int SEPARATOR_HEIGHT = 2;

    protected static final Color RELATED_ENTITY_BGCOLOR = MedeMetalTheme.MEDE_WINDOW_BACKGROUND;
    
    
    protected Entity entity;

    
    
    
    /**
     * Logs with this class's name as prefix, at debug level 2 unless a level is given.
     */
    public static void debugOut(String s)
    {
        debugOut(s, 2);
    }
    
    public static void debugOut(String s, int debugLevel)
    {
        Debug.debugOut("AbstractEntityFormPanel: " + s, debugLevel);
    }
    
    
    /**
     * Cached result of getPreferredSize, valid only while the measured width is unchanged;
     * invalidate clears it.
     */
    protected Dimension lastPreferredSize = null;

    protected AbstractEntityEditor editorView;
    
    
    /**
     * A copy of the values in entity to speed things up.
     */
    protected List fieldValues;
    
    protected JComponent lastFocusableComponenet = null;
    
    protected JComponent firstFocusableComponent = null;

    protected JComponent lastFocusableComponent = null;
    
    protected JComponent prevFocusableComponent = null;

    protected EntityFieldValue fieldValue;
    
    /** Button for removing a dependent entity */
    protected JButton removeDependentEntityButton;
    
    /** Button for adding a new dependent entity */
    protected JButton addDependentEntityButton;
    
    /**
     * true if the entity type is dependent; a separator is then drawn at the top of the panel
     */
    protected boolean isDependent = false;

    /**
     * true if the add and remove dependent entity buttons are shown, false if not
     */
    protected boolean showAddRemoveDependent = false;

    protected JSeparator topSeparator;
    
    
    /**
     * Counts of related entities, keyed by entity type ID.
     */
    protected Hashtable relatedEntityCounts = new Hashtable();

    
    protected CollectionParameters params = null;
    

    public AbstractEntityFormPanel(CollectionParameters params, Entity entity, 
        AbstractEntityEditor editorView) 
        throws CollectionBuildingIOException
    {
        this(params, entity, editorView, null);
    }
    

    public AbstractEntityFormPanel(CollectionParameters params, Entity entity, 
        AbstractEntityEditor editorView, JComponent prevFocusableComponent) 
        throws CollectionBuildingIOException
    {
        // A null layout manager leaves all positioning to the overridden doLayout below.
        super(null);
        
        this.params = params;
        this.entity = entity;
        this.editorView = editorView;
        this.prevFocusableComponent = prevFocusableComponent;
        boolean isRestrictedLen = true;

        // Only dependent entity types get the top separator, and only they reserve separator
        // height in doLayout.
        isDependent = this.entity.getEntityType().isDependent();
        
        showAddRemoveDependent = false;
        
        
        if(showAddRemoveDependent)
        {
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
            
            removeDependentEntityButton
                .setToolTipText(MedeResources.get(
                    MedeResources.ENTITY_EDITOR_REMOVE_RELATED_TOOL_TIP_TEXT, 
                    entity.getEntityType().getName()));
            addDependentEntityButton
                .setToolTipText(MedeResources.get(
                    MedeResources.ENTITY_EDITOR_ADD_RELATED_TOOL_TIP_TEXT, 
                    entity.getEntityType().getName()));
            
            
            
            add(removeDependentEntityButton);
            add(addDependentEntityButton);
        }
        
        
        // The panel takes the background of the "default" style, and setupTabCycleRoot later
        // copies it to buttons and read-only text.
        setBackground(UIMapManager.getStyle("default").getBackground());
        
        
        topSeparator = new JSeparator();
        if(isDependent)
        {
            add(topSeparator);
        }
        
        fieldValues = entity.getFieldValues();
        
        CollectionBuildingManager builder = params.getCollectionBuildingManager();
        
        // The field order comes from the personal collection entity type of the current collection
        // object, not from the entity's own list of values.
        List orderedFields = builder.getOrderedFieldsAndEntityTypes(
            builder.getPersonalCollectionEntityType(params.getCollectionBuildingObject()));
        
        // With no ordered fields the form stays empty and no focus traversal is set up.
        if(orderedFields != null)
        {
            addValuesToForm(orderedFields);
            
            // This must run after addValuesToForm, because it walks only the components that
            // already exist.
            setupTabCycleRoot(this);
            // Makes Tab traversal cycle within this panel instead of leaving it.
            setFocusCycleRoot(true);
        }
    }

    
    
    /**
     * Walks the component tree depth first. Editable text fields become Tab stops with a lowered
     * border. Buttons and read-only text are taken out of the focus order and painted with this
     * panel's background. Any other JComponent, nested form panels included, is searched
     * recursively. Text components are never descended into.
     */
    protected void setupTabCycleRoot(Component container)
    {
        if (container instanceof JComponent) {

            Component[] elements = ((JComponent)container).getComponents();
            for(int i = 0; i < elements.length; i++)
            {
                // The editable test has to come first, so that only read-only text reaches the
                // later JTextComponent branch.
                boolean editableText = elements[i] instanceof JTextComponent
                                       && ((JTextComponent)elements[i]).isEditable();

                if (editableText) {
                    setupTabCycleArea(elements[i]);
                    ((JTextComponent)elements[i]).setBorder(InsightWizardUtils.getBorderStyle("lowered"));
                }
                else if (elements[i] instanceof AbstractButton) {
                    elements[i].setFocusable(false);
                    ((AbstractButton)elements[i]).setBackground(getBackground());
                }
                else if (elements[i] instanceof JTextComponent) {
                    elements[i].setFocusable(false);
                    ((JTextComponent)elements[i]).setBackground(getBackground());
                }
                else if(elements[i] instanceof JComponent) {
                    setupTabCycleRoot(elements[i]);
                }
            }
        }
    }

    /**
     * Adds plain Tab as a forward key and Shift+Tab as a backward key. Existing traversal keys are
     * kept, so components whose defaults leave out plain Tab, such as multi-line text areas, still
     * move focus on Tab.
     */
    protected void setupTabCycleArea(Component comp)
    {
        // The set returned by getFocusTraversalKeys cannot be modified, so it is copied into a
        // HashSet before the key is added.
        Set forwardKeys = new HashSet(comp.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
        forwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
        comp.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);

        Set backKeys = new HashSet(comp.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
        backKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK));
        comp.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backKeys);
    }
    
    public JButton getAddDependentEntityButton()
    {
        return addDependentEntityButton;
    }

    /** return the PreferredSize, if it has valid not constrained get the orginal width */
    public Dimension getPreferredSize() 
    {
        // The cached size is reused while the width stays the same.
        return getPreferredSize(false);
    }

    /**
     * The height is the sum of top and bottom insets plus each child's height once laid out at the
     * inner width. For example, with zero insets, two field rows of 20 and 30 and one nested form
     * panel of 50: 20 + 30 + (50 + 10) = 110. When forceCalc is true the cache is skipped and
     * every nested form panel is recomputed too.
     */
    public Dimension getPreferredSize(boolean forceCalc) {

        // getSize gives a new Dimension, so changing its fields below does not resize the panel.
        Dimension newDim = getSize();
        if (getParent() instanceof JViewport) {
            // Inside a scroll pane the visible width of the viewport is used, so the form wraps to
            // the view instead of to its own current width.
            newDim.width = ((JViewport)getParent()).getExtentSize().width;
        }
        
        if(lastPreferredSize != null && newDim.width == lastPreferredSize.width && !forceCalc)
        {
            return lastPreferredSize;
        }
        
        Insets insets = getInsets();
        newDim.height = insets.top + insets.bottom;
        
        int newWidth = (newDim.width - insets.left - insets.right);
        
        
        Component[] comps = getComponents();
        
        for(int x = 0; x < comps.length; x++)
        {
            // Each child is set to height 0 and laid out. The height counted is whatever the child
            // has after its own doLayout.
            comps[x].setSize(newWidth, 0);
            comps[x].doLayout();
            if(comps[x] instanceof AbstractEntityFormPanel)
            {
                // Nested form panels are recomputed with forceCalc, and 10 pixels of separation
                // are added below each one.
                newDim.height += 
                    ((AbstractEntityFormPanel)
                        comps[x]).getPreferredSize(true).height + 10;
            }
            else
            {
                newDim.height += comps[x].getHeight() + SPACING;
            }
        }
        
        //need to leave a blank area for the add button
        if(isDependent && addDependentEntityButton != null)
        {
            //add the add-delete button space
            newDim.height += 
                RELATED_HEADER_BUFFER_SPACE + addDependentEntityButton.getPreferredSize().height;
        }
        
        // The cached Dimension is the same object handed to callers.
        lastPreferredSize = newDim;
        return lastPreferredSize;
    }
    
    public void invalidate()
    {
        // Clearing the cache makes the next getPreferredSize recompute, even when the width has
        // not changed.
        lastPreferredSize = null;
        super.invalidate();
    }
    
    /**
     * Places every child at the left inset, full inner width, one below another starting under the
     * top separator. Each child lays itself out before the next y position is taken from its
     * height.
     */
    public void doLayout()
    {
        Insets insets = getInsets();
        int curX = insets.left;
        int curY = insets.top;
        int newWidth = getWidth() - insets.left - insets.right;
        int newHeight = getHeight() - insets.top - insets.bottom;
        Component[] comps = getComponents();
        int xBuff = 0;
                    
        if(isDependent)
        {
            if(topSeparator != null)
            {
                topSeparator.setBounds(curX, curY, newWidth, SEPARATOR_HEIGHT);
                curY += SEPARATOR_HEIGHT;
            }
        }

        // Only the outermost form panel aligns labels. It applies one maximum width to the whole
        // nested tree, so that nested panels do not each pick their own width.
        if(!(getParent() instanceof AbstractEntityFormPanel))
        {
            setEntityFieldSpacing(comps);
        }
        
        // vertical position of the add/remove dependent buttons
        int yBuff = curY + 5;

        if (showAddRemoveDependent) {
            curY += addDependentEntityButton.getPreferredSize().height + 3;
            // 3 for the extra spacing between expand/collapse buttons and next entity
        }

        for(int x = 0; x < comps.length; x++)
        {
            // The top separator was already placed above, so it is skipped here.
            if((comps[x] != addDependentEntityButton) 
                && (comps[x] != removeDependentEntityButton)
                && comps[x] != topSeparator)
            {
                // A child starts at full width and height 0. A nested form panel then takes its
                // preferred size, which keeps the width just set, because without a viewport
                // parent its width comes from its current size.
                comps[x].setBounds(curX, curY, newWidth, 0);

                if (comps[x] instanceof AbstractEntityFormPanel) {
                    comps[x].setSize(comps[x].getPreferredSize().width, comps[x].getPreferredSize().height);
                }
                comps[x].doLayout();
                comps[x].setVisible(true);
                // A separator would otherwise stay 0 high after setBounds, so it is given its
                // fixed height.
                if (comps[x] instanceof JSeparator) {
                    ((JSeparator)comps[x]).setSize(newWidth, SEPARATOR_HEIGHT);
                }
                curY += comps[x].getHeight() + SPACING;

                if(showAddRemoveDependent
                    && xBuff == 0
                    && comps[x] instanceof AbstractEntityElementPanel)
                {
                    xBuff = (int)(
                        ((AbstractEntityElementPanel)comps[x]).
                            getInputComponent().getLocation().getX());

                }


            }
        }
        
        if (showAddRemoveDependent) {

            addDependentEntityButton.setBounds(
                curX + xBuff, 
                yBuff, 
                addDependentEntityButton.getPreferredSize().width, 
                addDependentEntityButton.getPreferredSize().height);

            removeDependentEntityButton.setBounds(
                curX + xBuff + (addDependentEntityButton.getWidth()*2), 
                yBuff, 
                removeDependentEntityButton.getPreferredSize().width, 
                removeDependentEntityButton.getPreferredSize().height);

        }
    }
    
    /**
     * Determines and sets the label/field spacing for these entity form
     * panels by looping through all fields in the form and finding the
     * max label width.
     */
    private void setEntityFieldSpacing(Component[] topLevelComps)
    {
        int requiredMaxLabelWidth = 0;
        
        int max;
        
        max = getMaxLabelSize(topLevelComps);

        setMaxLabelSize(topLevelComps, max);
    }

    /**
     * Returns the largest getFieldWidth among element panels, searching nested form panels
     * recursively. It returns 0 when there are none.
     */
    private int getMaxLabelSize(Component[] comps)
    {
        int max = 0;
        for(int c = 0; c < comps.length; c++)
        {
            if(comps[c] instanceof AbstractEntityElementPanel)
            {
                    if(((EditorViewFieldSizer)comps[c]).getFieldWidth() > max)
                    {
                        max = ((EditorViewFieldSizer)comps[c]).getFieldWidth();
                    }
            }

            if(comps[c] instanceof AbstractEntityFormPanel)
            {
                int toss2 = getMaxLabelSize(((AbstractEntityFormPanel)comps[c]).getComponents());

                if(toss2 > max)
                {
                    max = toss2;
                }

            }
        }
        return max;
    }

    /**
     * Form panels are excluded from the first branch even though they are sizers, because their
     * setFieldWidth does nothing. The width is instead pushed down to their children.
     */
    public void setMaxLabelSize(Component[] comps, int width)
    {        
        for(int c = 0; c < comps.length; c++)
        {
            if(comps[c] instanceof EditorViewFieldSizer
                && !(comps[c] instanceof AbstractEntityFormPanel))
            {
                ((EditorViewFieldSizer)comps[c]).setFieldWidth(width); 
            }
            else 
            if(comps[c] instanceof AbstractEntityFormPanel)
            {
                Component[] comps2 = ((AbstractEntityFormPanel)comps[c]).getComponents();

                ((AbstractEntityFormPanel)comps[c]).setMaxLabelSize(comps2, width);
            }
        }
    }
    
    /**
     * Inserts a new additional field row holding fieldValue directly after entityPanel. If
     * entityPanel is at index 2, the new row goes to index 3. Nothing happens when entityPanel is
     * not a direct child.
     */
    public void addAdditionalFieldValue(AbstractEntityElementPanel entityPanel, EntityFieldValue fieldValue) 
        throws CollectionBuildingIOException
    {
        int index = InsightUtilities.getObjectIndex(getComponents(), entityPanel);

        if(index > -1)
        {
            EntityFormElementPanel fieldPanel =
                new EntityFormElementPanel(
                        params, 
                        fieldValue,
                        editorView,
                        "",
                        false,
                        false,
                        entity.getEntityType());

            add(fieldPanel, index + 1);
            
            fieldPanel.setIsAdditionalField(true);

            fieldPanel.doLayout();

            // Forced recalculation here and in a parent form panel replaces cached heights that do
            // not yet include the new row.
            getPreferredSize(true);
            if(getParent() instanceof AbstractEntityFormPanel) {
                ((AbstractEntityFormPanel)getParent()).getPreferredSize(true);
            }
            doLayout();
            // After the layout is redone, the scroll pane is refreshed and the new row's input
            // takes focus.
            editorView.refreshScrollPane();
            fieldPanel.getInputComponent().requestFocus();
        }
    }
    


    /**
     * Removes every direct child element panel, other than entityPanel, that is marked as an
     * additional field and whose input text is empty.
     */
    public void removeAdditionalFieldValues(AbstractEntityElementPanel entityPanel) 
    {
        Component[] comps = getComponents();
        AbstractEntityElementPanel entityPanel2;
        int index;

        boolean doit = false;
        
        // The loop runs over an array taken before any removal, so removing children does not skip
        // entries. The index is looked up again against the current children.
        for(int x = 0; x < comps.length; x++)
        {
            if(comps[x] instanceof AbstractEntityElementPanel)
            {
                entityPanel2 = (AbstractEntityElementPanel)comps[x];

                if(entityPanel != entityPanel2 
                    && entityPanel2.getIsAdditionalField() 
                    && entityPanel2.getInputComponent().getText().length() < 1)
                {
                    index = InsightUtilities.getObjectIndex(getComponents(), entityPanel2);

                    if(index > -1)
                    {
                        AbstractEntityElementPanel prevPanel =
                            (AbstractEntityElementPanel)getComponent(index-1);
                                                
                        remove(entityPanel2);

                        doit = true;
                    }
                }
            }
        }
        
        // Layout is redone only when at least one row was removed.
        if(doit)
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
     * Returns the index in comps of the first element panel, other than entityPanel, whose
     * vocabulary entity has the same entity type ID as entityPanel's, or -1 if there is none. The
     * loop condition stops at the first match.
     */
    public int findAddtionalVocabEntityByType(Component[] comps, AbstractEntityElementPanel entityPanel)
    {
        int index = -1;

        for(int x = 0; (index < 0) && (x < comps.length); x++)
        {
            if(comps[x] instanceof AbstractEntityElementPanel)
            {
                if(
                    ((AbstractEntityElementPanel)comps[x]).getVocabularyEntity() != null
                    && entityPanel != comps[x]
                    && entityPanel.getVocabularyEntity().getEntityTypeID() == 
                        ((AbstractEntityElementPanel)comps[x]).getVocabularyEntity().getEntityTypeID())
                {
                    index = x;
                }
            }
        }
        
        return index;
    }

    protected void addValuesToForm(List fieldValues) 
        throws CollectionBuildingIOException
    {
        // This base version builds no fields. It only closes the editor's vocabulary panel.
        editorView.closeVocabPanel();
    }


    /**
     * true if none of the field elements on this panel contain any text
     */
    public boolean areAllFieldElementsEmpty()
    { 
        // Only direct child element panels are checked, not those inside nested form panels. A
        // panel with no element children counts as empty.
        Component[] comps = getComponents();
                
        for(int x = 0; x < comps.length; x++)
        {
            if(comps[x] instanceof AbstractEntityElementPanel)
            {
                if(
                    ((AbstractEntityElementPanel)comps[x]).getInputComponent().getText().length() > 0)
                {
                    return false;
                }
            }
        }

        return true;
    }
    
    
    
    ////////////// action handling  /////////////// 
    
    public void actionPerformed(ActionEvent e)
    {
        // The command string comes from the dependent entity buttons, which register this panel as
        // their listener.
        String cmd = e.getActionCommand();
        debugOut(cmd);
        
        if(cmd.equals(AbstractEntityEditor.COMMAND_REMOVE_DEPENDENT_ENTITY))
        {
            Vector removeEntityHierarchy = new Vector();
            
            Component[] comps = getComponents();
            
            for(int x = 0; x < comps.length; x++)
            {
                if(comps[x] instanceof AbstractEntityElementPanel)
                {
                    removeEntityHierarchy.add(
                        ((AbstractEntityElementPanel)comps[x]).getInputComponent());
                }
            }
            
            // The restore button is set only when the editor is an EditorView.
            if(editorView instanceof EditorView)
            {
                ((EditorView)editorView).setRestoreButton();
            }
        }
        else 
        if(cmd.equalsIgnoreCase(AbstractEntityEditor.COMMAND_ADD_DEPENDENT_ENTITY))
        {
        }
    }



    /* ------ CopyForwardController ----- */

    public boolean isCopyForwardChecked()
    {
        // True as soon as any direct child EntityFormElementPanel has copy forward checked. Nested
        // form panels are not searched.
        Component[] comps = getComponents();
        
        for(int c = 0; c < comps.length; c++)
        {
            if(comps[c] instanceof EntityFormElementPanel)
            {
                if(((EntityFormElementPanel)comps[c]).isCopyForwardChecked())
                {
                    return true;
                }
            }
        }
        
        return false;
    }

    public void setCopyForwardChecked(boolean checked)
    {

    }


    /* ------ end CopyForwardController ----- */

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

    /**
     * Returning 0 keeps a form panel from widening labels as a sizer. Label widths come only from
     * element panels, through getMaxLabelSize.
     */
    public int getFieldWidth()
    {
        return 0;
    }
    
    /**
     * A type with no recorded count reads as 0.
     */
    protected int getRelatedEntityCount(int typeID)
    {
        Integer count = (Integer)relatedEntityCounts.get(typeID + "");
        int c = 0;
        
        if(count != null)
        {
            c = count.intValue();
        }
        
        return c;
    }

    
    /**
     * A missing count starts at 0, so the first increment for a type stores and returns 1.
     */
    protected int incrementRelatedEntityCount(int typeID)
    {
        Integer count = (Integer)relatedEntityCounts.get(typeID + "");
        int c = 0;
        
        if(count != null)
        {
            c = count.intValue();
        }

        c++;
        
        count = new Integer(c);

        relatedEntityCounts.put(typeID + "", count);
        
        return c;
    }

    /**
     * The count never goes below 0. A decrement at 0 stores the same value and returns 0.
     */
    protected int decrementRelatedEntityCount(int typeID)
    {
        Integer count = (Integer)relatedEntityCounts.get(typeID + "");
        int c = 0;
        
        if(count != null)
        {
            c = count.intValue();
        }
        
        if(c > 0)
        {
            c--;
            count = new Integer(c);
        }
            
        relatedEntityCounts.put(typeID + "", count);
        
        return c;
    }

    /**
     * Called after each insertion made through the add overloads below. It does nothing here and
     * exists to be overridden.
     */
    protected void componentAdded(Component comp)
    {
        
    }
    
    protected void componentRemoved(Component comp)
    {
        
    }

    /**
     * Num is the number of related entity
     */
    protected void updateRelatedEntityButtons(int num)
    {
    }
    
    protected void updateDependentEntityButtons(int num)
    {
    }



    /* ------ Container manipulation overrides for detecting additions ----- */
    public Component add(Component comp) 
    {
        // The hook runs after the component is in the container, so overrides can already see it
        // among the children.
        Component compX = super.add(comp);
        componentAdded(comp);
        
        return compX;
    }
    
    public Component add(Component comp, int index) 
    {
        Component compX = super.add(comp, index);
        componentAdded(comp);

        return compX;
    }
    
    /**
     * Only removals through this overload reach componentRemoved, which runs after the component
     * is gone.
     */
    public void remove(Component comp) 
    {
        super.remove(comp);
        componentRemoved(comp);
    }
    /* ------ end Container manipulation overrides for detecting additions ----- */


}
