/*
 * Shows one related entity inside an entity editor as a panel with no layout manager: a top
 * separator, a row holding a copy-forward checkbox and add, remove and edit buttons, then a column
 * of element panels, one per field flagged for related-entity display. The constructor builds
 * those element panels for the entity and, recursively, for its child entities, threading each
 * input component into the shared tab focus manager just after the previous one. Button clicks
 * come back to actionPerformed, which hands the work to the editor view or opens a new editor
 * window. Choosing a different entity keeps the existing element panels and only rewrites their
 * text through rePopulateFields. doLayout positions everything by hand and finally resizes the
 * panel to the height that getPreferredSize computes by laying out the element panels again.
 */
package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.inscribe.EntityKeySelectionListener;
import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.InsightMede;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.MedeTabFocusManager;
import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.MutableInteger;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityField;
import com.talrabex.insight.server.inscribe.EntityFieldValue;
import com.talrabex.insight.server.inscribe.EntityKey;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class RelatedEntityPanel
        extends JPanel implements EditorViewFieldSizer, ActionListener,
                                  CopyForwardController,
                                  EntityKeySelectionListener
{


    /**
     * Logs at Debug.MEDIUM through the two-argument form below.
     */
    public static void debugOut(String msg)
    {
        debugOut(msg, Debug.MEDIUM);
    }


    /**
     * Prefixes the message with the class name so the shared debug output shows where it came
     * from.
     */
    public static void debugOut(String msg, int debugLevel)
    {
        Debug.debugOut("RelatedEntityPanel: "+msg, debugLevel);
    }


	/**
	 * Vertical gap added below each element panel, both when sizing in getPreferredSize and when
	 * placing in doLayout; at 0 the panels sit flush.
	 */
	protected static final int SPACING = 0;
    protected static final int TOP_SPACING = 10;
    /**
     * Height given to the top separator; doLayout starts the button row 5 pixels below it.
     */
    protected static final int SEPARATOR_HEIGHT = 2;

    protected static final ImageIcon PASSIVE_CLOSE_ICON = IconMaker.createImage("images/passive-close-icon.gif");
    protected static final ImageIcon ROLLOVER_CLOSE_ICON = IconMaker.createImage("images/rollover-close-icon.gif");

    /**
     * Each of these buttons is created with this panel as its action listener, so its command
     * string reaches actionPerformed.
     */
    protected JButton removeRelatedEntityButton;
    protected JButton addRelatedEntityButton;
    protected JButton editRelatedEntityButton;

    /**
     * EntityFieldValue objects of the related entity, read by the constructor and replaced with
     * the new entity's values on each rePopulateFields.
     */
    protected List fieldValues;
    protected Entity relatedEntity;

	/** Other components that need to receive the focus in order (typically because there is no scroll pane) */
	protected MedeTabFocusManager tabFocusManager;
    /**
     * Updated each time an element panel is added, including the panels for child entities, so it
     * ends as the input of the last panel added.
     */
    protected JComponent lastFocusableComponent; //this is the last text field
    /**
     * Focus anchor given by the caller; when it is non-null, the constructor inserts inputs after
     * it instead of appending them, and it is passed on to the editor when this panel is removed.
     */
    protected JComponent prevFocusableComponent;

	/** First component needing tab focus (usually a text field) */
	protected JComponent firstFocusableComponent;
	/** Component preceeding this component in the tab focus sequence */
	protected JComponent preceedingComponent;

    protected AbstractEntityEditor editorView;
    protected AbstractEntityFormPanel parentFormPanel;
    /**
     * Holds the copy-forward state read by isCopyForwardChecked; doLayout takes it off the panel
     * when the parent is a TableFormPanel, but the box itself keeps its selection.
     */
    protected JCheckBox copyFwdCheckBox;

    protected JSeparator topSeparator;
    protected JSeparator separator;

	protected Vector elementPanels = new Vector();
    /**
     * False when exactly one instance of the related type is allowed under the parent type;
     * doLayout then leaves the add and remove buttons off the row and moves edit into their place.
     */
    protected boolean showAddRemoveButtons = true;


    /**
     * entity is the related entity shown here, and fields holds its EntityFieldValue list.
     * parentFormPanel may be null; the related type's parent is then the editor's own entity type.
     */
    public RelatedEntityPanel(
		Entity entity,
		List fields,
		AbstractEntityEditor editorView,
        AbstractEntityFormPanel parentFormPanel,
		MedeTabFocusManager tabFocusManager,
        JComponent prevFocusableComponent)
    {
		// A null layout manager means nothing positions the children automatically; the overridden
		// doLayout sets every bound.
		super(null);
        this.relatedEntity = entity;
		this.fieldValues = fields;
        this.editorView = editorView;
        this.parentFormPanel = parentFormPanel;
		this.tabFocusManager = tabFocusManager;
        this.prevFocusableComponent = prevFocusableComponent;

        // Clicks on the panel or on its checkbox go to the clear-message listener, which clears
        // the editor's status messages.
        this.addMouseListener(editorView.getDataEditorWindow().getClearMessageManager().getClearMessageMouseListener());

        copyFwdCheckBox = MedeComponentFactory.createCheckBox();
        copyFwdCheckBox.setToolTipText(
            MedeResources.get(
                MedeResources.ENTITY_EDITOR_COPY_FORWARD_TOOL_TIP_TEXT,
                    editorView.getCurrentEntity().getEntityType().getName()));

        copyFwdCheckBox.addMouseListener(editorView.getDataEditorWindow().getClearMessageManager().getClearMessageMouseListener());

        topSeparator = new JSeparator();


        // The parent type decides how many instances of the related type are allowed: the
        // enclosing form panel's entity type when there is one, else the editor's type.
        EntityType parentEntityType = editorView.getEntityType();
        if (parentFormPanel != null)
        {
            parentEntityType = parentFormPanel.getEntity().getEntityType();
        }
        // For example, a limit of 1 hides add and remove, while any other value returned, such as
        // 0 or 5, shows them.
        showAddRemoveButtons =(editorView.entityManager.getRelatedEntityInstancesAllowed(parentEntityType, entity.getEntityType())  != 1);

        // The remove button uses the expanded icon and the add button the collapsed one, each tied
        // to its command string.
        this.removeRelatedEntityButton = MedeComponentFactory.createImageButton(
                                               MedeMetalTheme.ExpandedIcon.createExpandedIcon(),
                                               null, null,
                                               AbstractEntityEditor.COMMAND_REMOVE_RELATED_ENTITY,
                                               null, this);

        this.addRelatedEntityButton = MedeComponentFactory.createImageButton(
                MedeMetalTheme.CollapsedIcon.createCollapsedIcon(),
                null, null, EntityFormElementPanel.COMMAND_ADD_NEW_FIELD_OR_RELATED,
                null,
                this);

        this.editRelatedEntityButton = MedeComponentFactory.createImageButton(
                                               MedeMetalTheme.RightArrowIcon.createIcon(),
                                               null, null,
                                               EntityFormElementPanel.COMMAND_EDIT_RELATED_ENTITY,
                                               null, this);


        removeRelatedEntityButton.setToolTipText(
                MedeResources.get(
                	MedeResources.ENTITY_EDITOR_REMOVE_RELATED_TOOL_TIP_TEXT,
					this.relatedEntity.getEntityType().getName()));
        addRelatedEntityButton.setToolTipText(
                MedeResources.get(
					MedeResources.ENTITY_EDITOR_ADD_RELATED_TOOL_TIP_TEXT,
					this.relatedEntity.getEntityType().getName()));
        editRelatedEntityButton.setToolTipText(
                MedeResources.get(
					MedeResources.ENTITY_EDITOR_EDIT_RELATED_TOOL_TIP_TEXT,
					this.relatedEntity.getEntityType().getName()));

        add(topSeparator);
        add(copyFwdCheckBox);

        if (showAddRemoveButtons)
        {
            add(removeRelatedEntityButton);
            add(addRelatedEntityButton);

        }

        add(editRelatedEntityButton);


        // Without the entity-map privilege, add and remove come off again even if they were added
        // just above; removing a component that is not a child of this container does nothing.
        if (!InsightMede.PRIVILEGES.entityMapPriv())
        {
            remove(removeRelatedEntityButton);
            remove(addRelatedEntityButton);
        }

        // The edit button is dropped when the related entity's type cannot be opened, so
        // actionPerformed never gets the edit command for that type.
        if (!EntityManager.getInstance().isEntityTypeAccessible(relatedEntity.getEntityType()))
        {
            remove(editRelatedEntityButton);
        }

		// preceedingComponent walks forward as each input joins the focus order, starting from the
		// caller's anchor.
		preceedingComponent = this.prevFocusableComponent;
		EntityField field;
		boolean displayInRelatedEntities = false;
        // The first pass clears showFirst as soon as any field has a definition flagged for
        // related-entity display; if none has one, the field at index 0 is shown anyway so the
        // panel has at least one input to fill.
        boolean showFirst = true;

		//Need to make sure that we show at least one to populate
        for (int i = 0; fieldValues != null && i < fieldValues.size(); i++)
        {
            EntityFieldValue fieldValue = (EntityFieldValue)fieldValues.get(i);

            field =	EntityManager.getInstance().getEntityField(
                    relatedEntity.getEntityType().getEntityTypeID(),
                    fieldValue.getField().getFieldID());

            if (field != null && field.isDisplayInRelatedEntities())
            {
            	showFirst = false;
            	break;
            }
		}

        // The second pass builds the element panels in list order, so focus order and vertical
        // order follow the field list.
        for (int i = 0; fieldValues != null && i < fieldValues.size(); i++)
        {
            EntityFieldValue fieldValue = (EntityFieldValue)fieldValues.get(i);

            field =	EntityManager.getInstance().getEntityField(
                relatedEntity.getEntityType().getEntityTypeID(),
                fieldValue.getField().getFieldID());

            // A field with no definition in the entity manager counts as not displayed.
            displayInRelatedEntities = false;
            if (field != null)
            {
            	displayInRelatedEntities = field.isDisplayInRelatedEntities();
            }

            // For example, with three fields where only index 2 is flagged, showFirst is false and
            // only index 2 gets a panel; with none flagged, only index 0 gets one.
            if (displayInRelatedEntities || (showFirst && i == 0))
            {

                EntityFormElementPanel elementPanel =
                    new EntityFormElementPanel(
                        fieldValue,
                        editorView,
                        false,
                        this.relatedEntity.getEntityType());

				// Without the entity-map privilege the panel is still built and shown, but its
				// components are disabled.
				if (!InsightMede.PRIVILEGES.entityMapPriv())
				{
					elementPanel.disableComponents();
				}

				// With an anchor, each input is placed right after the previous one in the focus
				// sequence; without one, inputs are appended to the end of the focus manager's
				// order.
				if (prevFocusableComponent != null)
				{
					tabFocusManager.insert(elementPanel.getInputComponent(), preceedingComponent);
				}
                else
                {
            		tabFocusManager.add(elementPanel.getInputComponent());
                }

                preceedingComponent = elementPanel.getInputComponent();

                add(elementPanel);


                lastFocusableComponent = elementPanel.getInputComponent();

				// firstFocusableComponent is set only for the field at index 0, so when the first
				// displayed field sits at a later index it stays null.
				if (i == 0)
				{
					firstFocusableComponent = elementPanel.getInputComponent();
				}
            }
        }

        // add child entities' fields
        addChildRelatedEntities(relatedEntity, preceedingComponent);
    }

    /**
     * Walks the entity types that the manager orders under the parent's type and adds element
     * panels for each non-dependent child type; the recursion then goes one level deeper from the
     * last child handled for each type.
     */
    private void addChildRelatedEntities(Entity parentEntity, JComponent component)
    {
        // A null or empty list means the parent type has no child types and nothing is added.
        Vector entityTypes = (Vector)EntityManager.getInstance().getOrderedEntityTypes(parentEntity.getEntityType().getEntityTypeID());

        if (entityTypes != null && entityTypes.size() > 0)
        {
            // for each entity type
            for (int i = 0; i < entityTypes.size(); i++)
            {
                EntityType et = (EntityType)entityTypes.get(i);
                Entity childEntity;
                // Existing children of this type on the parent; when there are none, a fresh
                // entity of the type is made so its fields still get inputs.
                Vector relatedEntities = (Vector)parentEntity.getRelatedEntities(et.getEntityTypeID());

                et.isVocabulary();
                // Dependent types are skipped entirely, with no panels and no recursion into them.
                if (et.isDependent()) continue;

                childEntity = null;
                // if related entity
                if (relatedEntities != null && relatedEntities.size() > 0)
                {
                    //for each related entity
                    for (int j = 0; j < relatedEntities.size(); j++)
                    {
                        childEntity = (Entity)relatedEntities.get(j);
                        //add field value panel
                        addChildFields(childEntity, preceedingComponent);
                    }

                }
                                                    //else create new related entity
                else
                {
                    // The new entity exists only to supply fields for the panels; this method does
                    // not attach it to the parent.
                    childEntity = EntityManager.getInstance().getNewEntity(et.getEntityTypeID());
                    addChildFields(childEntity, preceedingComponent);
                }
                // childEntity here is the last related entity of this type, or the new one, so
                // deeper types are built from that single entity.
                addChildRelatedEntities(childEntity, preceedingComponent);
            }
        }
    }

    /**
     * Adds an element panel for each field marked for related-entity display, always inserting
     * into the focus order after preceedingComponent and advancing it. A field with no
     * definition is skipped, as in the constructor.
     */
    private void addChildFields(Entity entity, JComponent component)
    {
        // Unlike the constructor, no field is shown when none is flagged; an entity with no
        // flagged fields adds no panels.
        Vector fieldValues = (Vector)entity.getFieldValues();
        EntityType et = entity.getEntityType();
        EntityField ef;

        // for each field
        for (int i = 0; fieldValues != null && i < fieldValues.size(); i++)
        {
            EntityFieldValue efv = (EntityFieldValue)fieldValues.get(i);

            // Fields are looked up under this entity's own type, so a child's fields resolve
            // against the child type, not the related type.
            ef = EntityManager.getInstance().getEntityField(
                et.getEntityTypeID(),
                efv.getField().fieldID);

            if (ef != null && ef.isDisplayInRelatedEntities())
            {
                //add element
                EntityFormElementPanel elementPanel =
                    new EntityFormElementPanel(
                        efv,
                        editorView,
                        false,
                        entity.getEntityType());
                if(!InsightMede.PRIVILEGES.entityMapPriv())
                    elementPanel.disableComponents();

                tabFocusManager.insert(elementPanel.getInputComponent(), preceedingComponent);
                preceedingComponent = elementPanel.getInputComponent();
                add(elementPanel);
                // The first-focusable reference is not changed here, so it always points at a
                // top-level field.
                this.lastFocusableComponent = elementPanel.getInputComponent();
            }
        }
    }


    /**
     * Computes height by laying out each element panel at the available width and summing their
     * heights, plus a fixed 20 pixels for the button row and separator.
     */
    public Dimension getPreferredSize()
    {
		// Component.getSize returns a new Dimension, so changing it below does not resize the
		// panel.
		Dimension size = getSize();
		if (getParent() != null)
			size.width = getParent().getWidth();
		Insets insets = getInsets();
		// For example, with zero insets and element panels that lay out to 22 and 30 pixels, the
		// height is 0 + 22 + 30 + 20 = 72.
		size.height = insets.top + insets.bottom;
		int elementWidth = size.width - insets.left - insets.right;
		Component comps[] = getComponents();
		for (int i = 0; i < comps.length; i++)
		{
			if (comps[i] instanceof AbstractEntityElementPanel)
			{
				// The zero height passed here is replaced by whatever the element panel's own
				// doLayout sets, which is the height read back next.
				comps[i].setSize(elementWidth, 0);
				comps[i].doLayout();
				size.height += comps[i].getHeight() + SPACING;
			}
		}
        size.height += 20;
		return size;
    }


	/**
	 * Places the separator, then the checkbox and buttons on one row, then stacks the element
	 * panels below at full inner width, and finally resizes this panel to its preferred height.
	 */
	public void doLayout()
	{
        // Inside a table form the copy-forward checkbox is taken off the panel on each layout;
        // removing it when it is already gone has no effect.
        if (this.getParent() instanceof TableFormPanel)
		{
            this.remove(copyFwdCheckBox);
		}

		Insets insets = getInsets();

        int x = insets.left;
        int y = insets.top;

		int elementWidth = getWidth() - insets.left - insets.right;
		int elementHeight = 0;
		int elementYInc = 0;

		int remove_x = 0;
		int remove_y = 0;
        int add_x = 0;
        int add_y = 0;
        int edit_x = 0;
        int edit_y = 0;

        Component comps[] = getComponents();

        // top separator goes above the elements
        topSeparator.setBounds(x, y, elementWidth, SEPARATOR_HEIGHT);
		y += SEPARATOR_HEIGHT;
        // The button row and checkbox sit 5 pixels below the separator, so with a top inset of 0
        // they start at y = 7.
        remove_y = y + 5;
        add_y = remove_y;
        edit_y = remove_y;

        copyFwdCheckBox.setBounds(
            x + 2,
            remove_y,
            copyFwdCheckBox.getPreferredSize().width,
            copyFwdCheckBox.getPreferredSize().height);

        // Elements start below the row by the add button's preferred height plus 3; the double
        // from getHeight is narrowed back to int by the compound assignment.
        y += addRelatedEntityButton.getPreferredSize().getHeight() + 3;

        for (int i = 0; i < comps.length; i++)
        {
            if (comps[i] instanceof AbstractEntityElementPanel)
            {
                elementYInc = SPACING;

                // As in getPreferredSize, the element panel's doLayout sets its real height, and y
                // then advances by that height.
                comps[i].setBounds(x, y, elementWidth, elementHeight);
                comps[i].doLayout();
                y += comps[i].getHeight() + elementYInc;

				// The buttons line up with the input column of the first element panel whose input
				// has a non-zero x, measured inside that element panel.
				if (remove_x == 0)
				{
					int x1 = (int)((AbstractEntityElementPanel)comps[i]).getInputComponent().getLocation().getX();
					remove_x = x1;
                    add_x = x1;
                    edit_x = x1;
				}
            }
        }

        // if show add and remove buttons
        if (showAddRemoveButtons)
        {
            // put them at the top of the panel
            addRelatedEntityButton.setBounds(
                    x + add_x,
                    add_y,
                    addRelatedEntityButton.getPreferredSize().width,
                    addRelatedEntityButton.getPreferredSize().height);

            // Remove and edit each start two button widths past the previous button's x. For
            // example, with add at x = 120 and 16-pixel buttons, remove goes at 152 and edit at
            // 184.
            removeRelatedEntityButton.setBounds(
                    addRelatedEntityButton.getX() + addRelatedEntityButton.getWidth()*2,
                    remove_y,
                    removeRelatedEntityButton.getPreferredSize().width,
                    removeRelatedEntityButton.getPreferredSize().height);

            // In the branch below, with add and remove hidden, edit takes add's slot and uses the
            // add button's preferred size.
            editRelatedEntityButton.setBounds(
                removeRelatedEntityButton.getX() + removeRelatedEntityButton.getWidth()*2,
                edit_y,
                editRelatedEntityButton.getPreferredSize().width,
                editRelatedEntityButton.getPreferredSize().height);

        }
        else
        {
            // move edit up to where the others would have been
            editRelatedEntityButton.setBounds(
                x + edit_x,
                remove_y,
                addRelatedEntityButton.getPreferredSize().width,
                addRelatedEntityButton.getPreferredSize().height);
        }

        // Setting the size here makes getPreferredSize lay out the element panels a second time.
        setSize(getWidth(), getPreferredSize().height);
	}


	/**
	 * Pushes one label width into every element panel so their input columns line up.
	 */
	public void setFieldWidth(int width)
	{
		Component comps[] = getComponents();
		for (int i = 0; i < comps.length; i++)
		{
			if (comps[i] instanceof AbstractEntityElementPanel)
				((AbstractEntityElementPanel)comps[i]).setLabelWidth(width);
		}
	}


	/**
	 * Returns the widest preferred label width among the element panels, or 0 when there are none;
	 * that value can be passed back through setFieldWidth to align labels.
	 */
	public int getFieldWidth()
	{
		Component comps[] = getComponents();
		int width = 0;
		for (int i = 0; i < comps.length; i++)
		{
			if (comps[i] instanceof AbstractEntityElementPanel &&
				((AbstractEntityElementPanel)comps[i]).fieldNameLabel.getPreferredSize().width > width)
				width = ((AbstractEntityElementPanel)comps[i]).fieldNameLabel.getPreferredSize().width;
		}
		return width;
	}


	/**
	 * Dispatches the three button commands; any other command only logs and clears messages.
	 */
	public void actionPerformed(ActionEvent e)
	{
        String command = e.getActionCommand();
		debugOut("Received command: " + command);

        // Messages are cleared before the command is handled, so a message raised while handling
        // it is not wiped at once.
        editorView.getDataEditorWindow().getClearMessageManager().alert();

        if (command.equals(EditorView.COMMAND_REMOVE_RELATED_ENTITY))
        {
			// The input components of all element panels, child ones included, go to the editor so
			// it can drop them from the focus order along with this panel.
			Vector components = new Vector();
			Component comps[] = getComponents();
			for (int i = 0; i < comps.length; i++)
			{
				if (comps[i] instanceof AbstractEntityElementPanel)
					components.add(((AbstractEntityElementPanel)comps[i]).getInputComponent());
			}

            // When this panel sits inside a form panel, that form panel is passed along so the
            // editor removes the entity from it rather than from the top level.
            if (getParent() instanceof AbstractEntityFormPanel)
            {
                editorView.removeRelatedEntity(this, prevFocusableComponent, components,
                                               (AbstractEntityFormPanel)getParent());
            }
            else
            {
                editorView.removeRelatedEntity(this, prevFocusableComponent, components);
            }

           // setRestoreButton is reached only when the editor is an EditorView; the cast would
           // fail for any other editor type.
           if (editorView instanceof EditorView) ((EditorView)editorView).setRestoreButton();
        }
        else if (command.equalsIgnoreCase(EntityFormElementPanel.COMMAND_ADD_NEW_FIELD_OR_RELATED))
        {
            // The command is compared ignoring case, unlike the other two. The new entity has the
            // same type as this one and goes into the enclosing form panel when there is one.
            if (getParent() instanceof AbstractEntityFormPanel)
            {
                editorView.createNewRelatedEntity(
                    relatedEntity.getEntityType(), (AbstractEntityFormPanel)getParent());
            }
            else
            {
                editorView.createNewRelatedEntity( relatedEntity.getEntityType());
            }

            editorView.closeVocabPanel();
        }
        else if (command.equals(EntityFormElementPanel.COMMAND_EDIT_RELATED_ENTITY))
        {
            // get a new editor window for this entity type
            DataEditorWindow dew = editorView.getDataEditorWindow().getWorkspace().getNewEditorWindow(relatedEntity.getEntityTypeID());

            // open entity in new editor window
            dew.setCurrentEntity(relatedEntity);

            // The new editor window is given the entity before it is added to the workspace, so it
            // opens already showing this related entity.
            editorView.getDataEditorWindow().getWorkspace().addEditorWindow(dew, null);
        }

	}


	public JButton getAddRelatedEntityButton() { return addRelatedEntityButton; }


	public Entity getRelatedEntity()
	{ 	return relatedEntity; }


    /**
     * Only the text of the existing element panels changes; no panel is added or removed for the
     * new entity.
     */
    public void setRelatedEntity(Entity entity)
    {
        this.relatedEntity = entity;
        rePopulateFields();
    }


    /**
     * Looks up an entity of the related type by one field value: exactly one match is applied at
     * once, several open the search window, and none leaves the panel unchanged. An empty value
     * does nothing, and a null value throws NullPointerException at the length check.
     */
    public void setEntityByFieldValue(Field field, String value)
    {
        EntityManager em = EntityManager.getInstance();

        if (value.length() > 0)
        {
            // Filled by the lookup with the number of matches; the returned entity is used only
            // when the count is exactly 1.
            MutableInteger mNumResults = new MutableInteger(0);
            Entity entity = em.getEntityByFieldValue(relatedEntity.getEntityType(), field.fieldID, value, mNumResults);

            // At least one entity was found.
            if(mNumResults.getValue() > 0)
            {
                // Multiple matches found, open Entity window with results.
                if(mNumResults.getValue() > 1)
                {
                    EntityFieldValueSearchWindow fieldValueSearchWindow = editorView.getDataEditorWindow().openFieldValueSearchWindow();
                    if(fieldValueSearchWindow != null)
                    {
                        // The search is started again only when lastSearched returns false for
                        // this panel, type, field and value; the window then reports the user's
                        // choice through entityKeySelected.
                        if(!fieldValueSearchWindow.lastSearched(this, relatedEntity.getEntityType(), field, value))
                        {
                            fieldValueSearchWindow.setEntityKeySelectionListener(this);
                            fieldValueSearchWindow.initSearch(relatedEntity.getEntityType(), field, value);
                            fieldValueSearchWindow.startSearch();
                        }
                    } else
                    {
                        debugOut("Error: Failed to open EntityFieldValueSearchWindow.");
                    }
                }
                else if(mNumResults.getValue() == 1 && entity != null)
                {
                    // This panel passes itself as the selector, just as the search window path
                    // does.
                    entityKeySelected(entity, this);
                }
            }
        }
    }


    // clears the fields, then fills them from the related entity and its children
    protected void rePopulateFields()
    {
        // Clearing first means a panel whose field is missing from the new entity ends up blank
        // rather than keeping the old text.
        clearFields();

        if (relatedEntity != null)
        {
            // Top-level values match element panels by field ID alone, so a child panel with the
            // same field ID can take the value here before repopulateChildEntities runs.
            fieldValues = relatedEntity.getFieldValues();

            Component comps[] = getComponents();

            for (int i = 0; fieldValues != null && i < fieldValues.size(); i++)
            {
                EntityFieldValue fieldValue = (EntityFieldValue)fieldValues.get(i);
                for (int x = 0; x < comps.length; x++)
                {
                    if (comps[x] instanceof AbstractEntityElementPanel)
                    {
                        AbstractEntityElementPanel aep = (AbstractEntityElementPanel)comps[x];
                        if (fieldValue.getFieldID() == aep.getField().fieldID)
                        {
                            aep.setText(fieldValue.getValue());
                        }
                    }
                }
            }

            // Child values are written after the top-level ones, so for child panels the child
            // entity's value wins when both have the field.
            repopulateChildEntities(relatedEntity);
        }

        // The restore button is refreshed even when relatedEntity is null and the fields are only
        // cleared.
        editorView.setRestoreButton();
    }


    /**
     * Walks every related entity of the parent, depth first, and writes each field value into the
     * panels whose field ID and entity type both match; the type is compared by reference.
     */
    private void repopulateChildEntities(Entity parentEntity)
    {
        Component comps[] = getComponents();
        Vector relatedEntities = (Vector)parentEntity.getRelatedEntities();
        // populate fields
        for (int i = 0; relatedEntities != null && i < relatedEntities.size(); i++)
        {
            Entity childEntity = (Entity)relatedEntities.get(i);
            Vector fieldValues = (Vector)childEntity.getFieldValues();
            EntityType et = childEntity.getEntityType();

            for (int j = 0; fieldValues != null && j < fieldValues.size(); j++)
            {
                EntityFieldValue fieldValue = (EntityFieldValue)fieldValues.get(j);
                for (int x = 0; x < comps.length; x++)
                {
                    if (comps[x] instanceof AbstractEntityElementPanel)
                    {
                        AbstractEntityElementPanel aep = (AbstractEntityElementPanel)comps[x];
                        if (fieldValue.getFieldID() == aep.getField().fieldID &&
                            et == aep.getEntityType())
                        {
                            aep.setText(fieldValue.getValue());
                        }
                    }
                }
            }
            // When several children share a type, each later child overwrites the earlier one, so
            // a shared panel ends with the last child's value.
            repopulateChildEntities(childEntity);
        }
    }

    /**
     * Blanks every element panel, including those built for child entities.
     */
    protected void clearFields()
    {
        Component comps[] = getComponents();

        for (int x = 0; comps != null && x < comps.length; x++)
        {
            if (comps[x] instanceof AbstractEntityElementPanel)
            {
                AbstractEntityElementPanel aep = (AbstractEntityElementPanel)comps[x];
                aep.setText("");
            }
        }
    }

    public int getRelatedEntityTypeID()
	{	return relatedEntity.getEntityTypeID(); }


	/** Last component needing tab focus (usually a text field) */
    public JComponent getLastFocusableComponent()
	{	return lastFocusableComponent; }

	/** First component needing tab focus (usually a text field) */
	public JComponent getFirstFocusableComponent()
	{	return firstFocusableComponent; }


	/**
	 * The panel argument is ignored and null is passed on; the parent must be an
	 * AbstractEntityFormPanel or the cast fails.
	 */
	public void removeAdditionalFieldValues(AbstractEntityElementPanel panel)
	{
        ((AbstractEntityFormPanel)getParent()).removeAdditionalFieldValues(null);
	}


	/**
	 * The copy-forward state lives only in the checkbox; these two methods read and set it
	 * directly.
	 */
	public boolean isCopyForwardChecked()
	{	return copyFwdCheckBox.isSelected(); }

	public void setCopyForwardChecked(boolean checked)
	{	copyFwdCheckBox.setSelected(checked); }



	/**
	 * EntityKeySelectionListener interface implementation.
	 * Makes the selected entity the related entity of this
	 * panel and repopulates the fields from it.
	 */
	public void entityKeySelected(EntityKey key, Object selector)
	{
		// The key may already be an Entity, as from setEntityByFieldValue; otherwise it is
		// resolved through the entity manager.
		Entity entity = null;

		if (key instanceof Entity)
			entity = (Entity)key;

		// If the lookup finds nothing, the current entity and field text stay as they are.
		if (entity == null)
			entity = EntityManager.getInstance().getEntity(key);

        if (entity != null)
        {
            this.relatedEntity = entity;
            rePopulateFields();
        }

        // Refreshed on every call, so it runs twice when an entity is found, once here and once
        // inside rePopulateFields.
        editorView.setRestoreButton();
	}

}
