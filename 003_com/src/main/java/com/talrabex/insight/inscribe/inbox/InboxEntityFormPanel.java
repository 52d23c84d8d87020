package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.inscribe.MedeTabFocusManager;
import com.talrabex.insight.inscribe.editor.EditorViewFieldSizer;
import com.talrabex.insight.inscribe.editor.RelatedEntityHeaderPanel;
import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityChange;
import com.talrabex.insight.server.inscribe.EntityFieldChange;
import com.talrabex.insight.server.inscribe.EntityFieldValue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JViewport;

/**
 *  Panel that lists the field values or field changes of an entity in the inbox,
 *  and provides a custom layout for its components.
 */
public class InboxEntityFormPanel extends JPanel
{
    /** Determines the space between all Entity form elements. */
    protected static final int SPACING = 0;

    /**
     * Extra vertical gap placed before each RelatedEntityHeaderPanel; getPreferredSize and
     * doLayout must apply it the same way.
     */
    protected static final int RELATED_HEADER_BUFFER_SPACE = 10;

    protected static final Color RELATED_ENTITY_BGCOLOR_1 = MedeMetalTheme.EDITOR_VIEW_OUTER_COLOR;
    protected static final Color RELATED_ENTITY_BGCOLOR_2 = MedeMetalTheme.MEDE_WINDOW_BACKGROUND;

    protected Entity entity;

    /**
     *  Debugging methods
     */
    public static void debugOut(String out) { debugOut(out, 2); } // end debugOut()
    public static void debugOut(String out, int code) { Debug.debugOut("InboxEntityFormPanel: " + out, code); } // end debugOut()

    /** Hold reference to last preferred size */
    protected Dimension lastPreferredSize = null;

    /** Tab focus manager that the input components are added to. */
    protected MedeTabFocusManager tabFocusManager;

    /** The inbox view that is using this entity form panel. */
    protected AbstractInboxView changeView;

    /** Marks this entity form panel as having no fields. */
    protected boolean isEmpty = false;


    /**
     *  Constructor for an entity without dependent entities.
     */
    public InboxEntityFormPanel(Entity entity, AbstractInboxView changeView, MedeTabFocusManager tabFocusManager)
    {
        this(entity, null, changeView, tabFocusManager);

    } // end constructor()

    /**
     * Field elements for the entity come first, then each dependent entity's fields after a
     * JSeparator. Each value panel's input area is also added to the tab focus manager in order.
     */
    public InboxEntityFormPanel(Entity entity, List dependentEntities, AbstractInboxView changeView, MedeTabFocusManager tabFocusManager)
    {
        super(null);

        this.entity = entity;
        this.changeView = changeView;
        this.tabFocusManager = tabFocusManager;

        // A null entity falls back to an empty list, so the panel is marked empty and no field
        // elements are added.
        List fieldValues = new java.util.Vector();
        if(entity != null)
        {
            fieldValues = entity.getFieldValues();
        } // end if()

        //A panel without field values is marked as empty.
        if(fieldValues.size() == 0)
            isEmpty = true;

        JComponent lastFocusableComponenet = null;
        // Iterate the field values and add each Component returned from the factory to this container.
        for(int i=0; (fieldValues != null && i < fieldValues.size()); i++)
        {
            EntityFieldValue fieldValue = (EntityFieldValue)fieldValues.get(i);

            // If fieldValue is a listed fieldValue:
            if(((Vector)fieldValue.getValues()).size() > 0)
            {
                Vector additionalFieldValues = (Vector)fieldValue.getValues();

                for(int j = 0; j < additionalFieldValues.size(); j++)
                {
                    String fieldValueText = (String)additionalFieldValues.get(j);

                    // For example, values "a","b","c" give three rows, and only the first row
                    // carries the field name.
                    boolean showLabel = (j > 0) ? false : true;     //Only show the label for the firs set of the multiple amounts.

                    //Create a different panel for individual value.
                    InboxEntityFormElementPanel iefep = new InboxEntityFormElementPanel(
                        fieldValue,
                        changeView,
                        fieldValueText,
                        showLabel,
                        changeView.getEntityType() );
                    tabFocusManager.add(iefep.getInputComponent());
                    lastFocusableComponenet = iefep.getInputComponent();
                    add(iefep);
                } // end for()
            } // end if(is listed)

            // Else, not a listed field, just show normal comp.
            else
            {
                //Create a different panel for individual value.
                InboxEntityFormElementPanel iefep = new InboxEntityFormElementPanel(
                    fieldValue,
                    changeView,
                    "",
                    true,
                    changeView.getEntityType() );
                tabFocusManager.add(iefep.getInputComponent());
                lastFocusableComponenet = iefep.getInputComponent();
                add(iefep);
            } // end if(not a listed field)
        } // end for(fieldValues.size())


        if(dependentEntities != null)
        {
            for( int x = 0; x < dependentEntities.size(); x++ )
            {
                Entity depEntity = (Entity)dependentEntities.get(x);

                //Start table for the next related entity.
                add( new JSeparator() );

                // Dependent entities are separated by a JSeparator but get no header panel.
                List depFieldValues = depEntity.getFieldValues();

                //These are the InboxEntityFormElementPanels for the current dep Entity.
                for(int i=0; (depFieldValues != null && i < depFieldValues.size()); i++)
                {
                    EntityFieldValue fieldValue = (EntityFieldValue)depFieldValues.get(i);

                    // If fieldValue is a listed fieldValue:
                    if(((Vector)fieldValue.getValues()).size() > 0)
                    {
                        Vector additionalFieldValues = (Vector)fieldValue.getValues();

                        for(int j = 0; j < additionalFieldValues.size(); j++)
                        {
                            String fieldValueText = (String)additionalFieldValues.get(j);

                            boolean showLabel = (j > 0) ? false : true;     //Only show the label for the firs set of the multiple amounts.

                            //Create a different panel for individual value.
                            InboxEntityFormElementPanel iefep = new InboxEntityFormElementPanel(
                                fieldValue,
                                changeView,
                                fieldValueText,
                                showLabel,
                                changeView.getEntityType() );
                            tabFocusManager.add(iefep.getInputComponent());
                            lastFocusableComponenet = iefep.getInputComponent();
                            add(iefep);
                        } // end for()
                    } // end if(is listed)

                    // Else, not a listed field, just show normal comp.
                    else
                    {
                        //Create a different panel for individual value.
                        InboxEntityFormElementPanel iefep = new InboxEntityFormElementPanel(
                            fieldValue,
                            changeView,
                            "",
                            true,
                            changeView.getEntityType() );
                        tabFocusManager.add(iefep.getInputComponent());
                        lastFocusableComponenet = iefep.getInputComponent();
                        add(iefep);
                    } // end if(not a listed field)
                } // end for(fieldValues.size())
            } // end for(depEntities.size())
        } // end if(!= null)

    } // end constructor()


    /**
     *  Constructor for a list of entity field changes.
     */
    public InboxEntityFormPanel(List entityChanges, AbstractInboxView changeView, MedeTabFocusManager tabFocusManager)
    {
        super(null);

        this.changeView = changeView;
        this.tabFocusManager = tabFocusManager;

        if(entityChanges != null)
        {
            //Sort the changes by entity type and then by entity ID so changes of the same entity
            //are together and an HR can be placed between groups of fieldchanges.
            Comparator entityChangeComparator = new Comparator()
            {
                public int compare(Object obj1, Object obj2)
                {
                    EntityChange change1 = (EntityChange)obj1;
                    EntityChange change2 = (EntityChange)obj2;

                    // Equal type and ID compare as 0. Equal type with a different ID returns only
                    // 1 or -1, never 0, so the order stays consistent.
                    if(change1.getEntityTypeID() == change2.getEntityTypeID() && change1.getEntityID() == change2.getEntityID())
                        return 0;
                    else if(change1.getEntityTypeID() != change2.getEntityTypeID())   //Checks the entityType
                        return (change1.getEntityTypeID()- change2.getEntityTypeID());
                    else
                        return ((change1.getEntityID() > change2.getEntityID()) ? 1 : -1);   //Checks the entityID

                } // end compare()
            };
            Collections.sort(entityChanges, entityChangeComparator);
        } // end if()

        JComponent lastFocusableComponenet = null;
        java.util.Vector deletedFieldLabelsDisplayed = new java.util.Vector();
        java.util.Vector newFieldLabelsDisplayed = new java.util.Vector();
        java.util.Vector unknownFieldLabelsDisplayed = new java.util.Vector();

        // The -1 sentinel means no separator is added before the first change group.
        Entity lastChangeEntity = new Entity(-1, -1L);
        // Iterate the field changes and add each Component returned from the factory to this container.
        for(int i=0; (entityChanges != null && i < entityChanges.size()); i++)
        {
            EntityFieldChange fieldChange = (EntityFieldChange)entityChanges.get(i);

            Entity currentChangeEntity = new Entity(fieldChange.getEntityTypeID(), fieldChange.getEntityID());
            if(lastChangeEntity.getEntityTypeID() != -1 && lastChangeEntity.getEntityID() != -1)
            {
                // After sorting, one JSeparator is added each time the type or ID differs from the
                // previous change.
                if(currentChangeEntity.compareTo(lastChangeEntity) != 0)
                {
                    //Start table for the next related entity.
                    add( new JSeparator() );
                } // end if()
            } // end if()
            lastChangeEntity = currentChangeEntity;


            //Show each field's label only once per change type.
            boolean showLabel = false;
            // Labels are tracked per change type, so the same field can show its name once under
            // new, once under deleted and once under unknown.
            String fieldID = fieldChange.getFieldID()+"";
            switch(fieldChange.getChangeType())
            {
                case EntityChange.CHANGE_TYPE_UNKNOWN:
                    if(!unknownFieldLabelsDisplayed.contains(fieldID))
                    {
                        unknownFieldLabelsDisplayed.addElement(fieldID);
                        showLabel = true;
                    } // end if(!contains)
                    break;
                case EntityChange.CHANGE_TYPE_NEW:
                    if(!newFieldLabelsDisplayed.contains(fieldID))
                    {
                        newFieldLabelsDisplayed.addElement(fieldID);
                        showLabel = true;
                    } // end if(!contains)
                    break;
                case EntityChange.CHANGE_TYPE_DELETED:
                    if(!deletedFieldLabelsDisplayed.contains(fieldID))
                    {
                        deletedFieldLabelsDisplayed.addElement(fieldID);
                        showLabel = true;
                    } // end if(!contains)
                    break;
                default:
                    break;
            } //end switch(changetype)

            // If the change has a value, show it.
            if(fieldChange.getValueChange() != null)
            {
                String changeValueText = fieldChange.getValueChange();

                InboxEntityFormElementPanel iefep = new InboxEntityFormElementPanel(
                    fieldChange,
                    changeView,
                    changeValueText,
                    showLabel,
                    changeView.getEntityType() );
                tabFocusManager.add(iefep.getInputComponent());
                lastFocusableComponenet = iefep.getInputComponent();
                add(iefep);
            } // end if(!= null)

            // Else just show the new field value as a blank field.
            else
            {
                //Create a different panel for individual value.
                InboxEntityFormElementPanel iefep = new InboxEntityFormElementPanel(
                    fieldChange,
                    changeView,
                    "",
                    showLabel,
                    changeView.getEntityType() );
                tabFocusManager.add(iefep.getInputComponent());
                lastFocusableComponenet = iefep.getInputComponent();
                add(iefep);
            } // end if(no value)
        } // end for(entityChanges.size())

    } // end constructor()


    /**
     *  Overloading the Component.getPreferredSize() to use the width already expressed for it,
     *  event if its panel is not currently visible.
     */
    public Dimension getPreferredSize() { return getPreferredSize(false); }
    /**
     * overRideLast forces a fresh measurement even when the width matches the cached size.
     */
    public Dimension getPreferredSize(boolean overRideLast)
    {
        // getSize() returns a new Dimension, so changing it here does not resize the panel.
        Dimension size = this.getSize();

        //Inside a viewport, use the width of the visible extent.
        if(getParent() instanceof JViewport)
            size.width = ((JViewport)getParent()).getExtentSize().width;

        // The measure pass resizes and lays out every child, so it is skipped while the width is
        // unchanged; invalidate clears this cache.
        if(lastPreferredSize != null && size.width == lastPreferredSize.width && !overRideLast)
            return lastPreferredSize;


        Insets insets = getInsets();
        size.height = insets.top + insets.bottom;
        int width = size.width - insets.left - insets.right;


        Component[] components = getComponents();
        for(int i=0; i < components.length; i++)
        {
            //Related entity headers and separators get extra space.
            if(components[i] instanceof RelatedEntityHeaderPanel)
                size.height += (components[i].getHeight() + (RELATED_HEADER_BUFFER_SPACE));
            else if(components[i] instanceof JSeparator)
                size.height += 2;

            // Each child's height comes from its own doLayout, as InboxEntityFormElementPanel
            // resizes itself to fit its wrapped text.
            components[i].setSize(width, 0);   //0 height, doLayout() sets the real height
            components[i].doLayout();

            size.height += (components[i].getHeight() + SPACING);
        } // end for(components.length)

        lastPreferredSize = size;
        return size;

    } // end getPreferredSize()

    public void invalidate()
    {
        // The cached size is dropped on every invalidate so the next getPreferredSize measures
        // again.
        lastPreferredSize = null;
        super.invalidate();
    } // end invalidate()

    /**
     *  Method overridden to layout component in its panel.
     */
    public void doLayout()
    {
        Insets insets = getInsets();
        int xPos = insets.left;
        int yPos = insets.top;
        int width = getWidth() - insets.left - insets.right;
        int height = getHeight() - insets.top - insets.bottom;
        int componentHeight;

        Component[] components = getComponents();
        // Labels are aligned before placing the children, because each element's doLayout uses the
        // label width it was given.
        setEntityFieldSpacing(components);

        for(int i=0; i < components.length; i++)
        {
            if(components[i] instanceof RelatedEntityHeaderPanel)
                yPos += RELATED_HEADER_BUFFER_SPACE;

            componentHeight = 0;    //Default to 0 height
            //Check to see if this is a separator and make its height 2 px.

            if(components[i] instanceof JSeparator)
                componentHeight = 2;

            // A zero height is a starting point; the child's doLayout below sets its real height,
            // which sets the next yPos.
            components[i].setBounds(xPos, yPos, width, componentHeight);
            components[i].doLayout();  //Put the wrap factor into place
            components[i].setVisible(true);
            yPos += (components[i].getHeight() + SPACING);
        } // end for(components.length)
    } // end doLayout()


    /**
     *  Sets the label width of all field components to the widest label of the form elements.
     */
    private void setEntityFieldSpacing(Component[] components)
    {
        int maxLabelWidth = 0;

        for(int i=0; i < components.length; i++)
        {
            //If this component is a Panel made specifically to layout entityFields, border and all its contained elements
            if(components[i] instanceof InboxEntityFormElementPanel)
            {
                // Only form element panels are measured here, but every EditorViewFieldSizer gets
                // the width below.
                if(((EditorViewFieldSizer)(components[i])).getFieldWidth() > maxLabelWidth)
                    maxLabelWidth = ((EditorViewFieldSizer)(components[i])).getFieldWidth();

            } // end if()
        } //end for(c.length)

        for(int j=0; j < components.length; j++)
        {
            if(components[j] instanceof EditorViewFieldSizer)
                ((EditorViewFieldSizer)components[j]).setFieldWidth(maxLabelWidth);
        } // end for(all components)
    } // end setEntityFieldSpacing()

} // end class InboxEntityFormPanel
