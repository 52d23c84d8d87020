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

import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JViewport;

/**
 * The panel to hold the fields for the entity currently being worked on
 */
public class InboxEntityFormPanel extends JPanel {
	/**
	 * Write debug messages to the logs
	 *
	 * @param message the string message to write
	 * @param level The debug level
	 */
	public static void debugOut(String message) {debugOut(message, Debug.MEDIUM);}
	public static void debugOut(String message, int level) {
		Debug.debugOut("InboxEntityFormPanel: " + message, level);
	}

	protected static final int SPACING = 0;
	protected static final int RELATED_HEADER_BUFFER_SPACE = 10;

	protected static final Color RELATED_ENTITY_BGCOLOR_1 = MedeMetalTheme.EDITOR_VIEW_OUTER_COLOR;
	protected static final Color RELATED_ENTITY_BGCOLOR_2 = MedeMetalTheme.MEDE_WINDOW_BACKGROUND;

	//the entity that we currently working on
	protected Entity entity;

	protected Dimension lastPreferredSize = null;

	protected MedeTabFocusManager tabFocusManager;

	protected AbstractInboxView changeView;

	protected boolean isEmpty = false;

	/**
	 * Create a new EntityFormPanel.
	 *
	 * @param entity The entity that this panel is for
	 * @param changeView The view that this panel is from
	 * @param tabFocusManager The tabfocusmanager that will handle the fields created for this entity
	 */
	public InboxEntityFormPanel(Entity entity, AbstractInboxView changeView, MedeTabFocusManager tabFocusManager) {
		// Null relatedEntities means only the entity's own fields are shown.
		this(entity, null, changeView, tabFocusManager);
	}

	/**
	 * Create a new EntityFormPanel
	 *
	 * @param entity The entity that this panel is for
	 * @param relatedEntities This is a list of Entity objects we're showing for relations of a changed entity
	 * @param changeView The view that this panel is from
	 * @param tabFocusManager The tabfocusmanager that will handle the fields created for this entity
	 */
	public InboxEntityFormPanel(Entity entity, List relatedEntities, AbstractInboxView changeView, MedeTabFocusManager tabFocusManager) {
		super(null);

		this.entity = entity;
		this.changeView = changeView;
		this.tabFocusManager = tabFocusManager;

		List fieldValues = new Vector();

		// A null entity leaves the empty Vector, so the panel is marked empty and has no fields.
		if (entity != null)
			fieldValues = entity.getFieldValues();

		if (fieldValues.size() == 0) {
			isEmpty = true;
		}

		RelatedEntityHeaderPanel relatedHeader = null;
		for (int i = 0; fieldValues != null && i < fieldValues.size(); i++) {
			EntityFieldValue fv = (EntityFieldValue)fieldValues.get(i);

			//we may have multiple values....
			if ( ((Vector)fv.getValues()).size() > 0) {
				Vector values = (Vector)fv.getValues();

				for (int k=0; k<values.size(); k++) {
					String value = (String)values.get(k);

					//create a panel for the field
					InboxEntityFormElementPanel panel = new InboxEntityFormElementPanel(fv, changeView, value, (k>0?false:true), changeView.getEntityType());

					//add the component to the tab focus
					tabFocusManager.add(panel.getInputComponent());
					panel.getInputComponent();

					add(panel);
				}
			} else {
				//create a panel for the field
				InboxEntityFormElementPanel panel = new InboxEntityFormElementPanel(fv, changeView, "", true, changeView.getEntityType());

				//add the component to the tab focus
				tabFocusManager.add(panel.getInputComponent());
				panel.getInputComponent();

				add(panel);
			}
		}

		//add in related entities
		if (relatedEntities != null) {
			for (int i=0; i<relatedEntities.size(); i++) {
				Entity e = (Entity)relatedEntities.get(i);

				// Each related entity is set apart from the one before by a separator.
				add(new JSeparator());

				List relatedFieldValues = e.getFieldValues();

				for (int j = 0; relatedFieldValues != null && j < relatedFieldValues.size(); j++) {
					EntityFieldValue fv = (EntityFieldValue)relatedFieldValues.get(j);

					//we may have multiple values....
					if ( ((Vector)fv.getValues()).size() > 0) {
						Vector values = (Vector)fv.getValues();

						for (int k=0; k<values.size(); k++) {
							String value = (String)values.get(k);

							//create a panel for the field
							InboxEntityFormElementPanel panel = new InboxEntityFormElementPanel(fv, changeView, value, (k>0?false:true), changeView.getEntityType());

							//add the component to the tab focus
							tabFocusManager.add(panel.getInputComponent());
							panel.getInputComponent();

							add(panel);
						}
					} else {
						//create a panel for the field
						InboxEntityFormElementPanel panel = new InboxEntityFormElementPanel(fv, changeView, "", true, changeView.getEntityType());

						//add the component to the tab focus
						tabFocusManager.add(panel.getInputComponent());
						panel.getInputComponent();

						add(panel);
					}
				}
			}
		}
	}

	/**
	 * Create a new EntityFormPanel from a list of field changes
	 *
	 * @param fieldChanges The list of EntityFieldChange objects to show
	 * @param changeView The view that this panel is from
	 * @param tabFocusManager The tabfocusmanager that will handle the fields created for these changes
	 */
	public InboxEntityFormPanel(List fieldChanges, AbstractInboxView changeView, MedeTabFocusManager tabFocusManager) {
		super(null);

		this.changeView = changeView;
		this.tabFocusManager = tabFocusManager;

		//group the changes by entity type, then by entity
		if (fieldChanges != null) {
			// Sorts the caller's list in place so changes of one entity sit together, ordered by
			// type ID then entity ID.
			Collections.sort(fieldChanges, new Comparator() {
				public int compare(Object first, Object second) {
					EntityChange firstChange = (EntityChange)first;
					EntityChange secondChange = (EntityChange)second;
					if (firstChange.getEntityTypeID() == secondChange.getEntityTypeID()
							&& firstChange.getEntityID() == secondChange.getEntityID()) {
						return 0;
					}
					if (firstChange.getEntityTypeID() != secondChange.getEntityTypeID()) {
						// Difference of IDs; this can overflow only if the type IDs are very far
						// apart.
						return firstChange.getEntityTypeID() - secondChange.getEntityTypeID();
					}
					return firstChange.getEntityID() > secondChange.getEntityID() ? 1 : -1;
				}
			});
		}

		Object unused = null;

		//field ids already labelled, per change type
		Vector removedFieldIDs = new Vector();
		Vector addedFieldIDs = new Vector();
		Vector otherFieldIDs = new Vector();

		// The -1 marker means no entity yet, so no separator comes before the first group.
		Entity lastEntity = new Entity(-1, -1L);
		for (int i = 0; fieldChanges != null && i < fieldChanges.size(); i++) {
			EntityFieldChange fc = (EntityFieldChange)fieldChanges.get(i);
			Entity currentEntity = new Entity(fc.getEntityTypeID(), fc.getEntityID());

			//separate the changes of different entities
			if (lastEntity.getEntityTypeID() != -1 && lastEntity.getEntityID() != -1L && currentEntity.compareTo(lastEntity) != 0) {
				add(new JSeparator());
			}
			lastEntity = currentEntity;

			//only the first field of each id and change type shows its name
			boolean showFieldName = false;
			// Labels are tracked per change type, so the same field can be named once as changed,
			// once as added and once as removed.
			String fieldKey = fc.getFieldID() + "";
			switch (fc.getChangeType()) {
				case EntityChange.CHANGE_TYPE_UNKNOWN:
					if (!otherFieldIDs.contains(fieldKey)) {
						otherFieldIDs.addElement(fieldKey);
						showFieldName = true;
					}
					break;
				case EntityChange.CHANGE_TYPE_NEW:
					if (!addedFieldIDs.contains(fieldKey)) {
						addedFieldIDs.addElement(fieldKey);
						showFieldName = true;
					}
					break;
				case EntityChange.CHANGE_TYPE_DELETED:
					if (!removedFieldIDs.contains(fieldKey)) {
						removedFieldIDs.addElement(fieldKey);
						showFieldName = true;
					}
					break;
				// Unknown change types never show the field name.
				default:
					break;
			}

			if (fc.getValueChange() != null) {
				String value = fc.getValueChange();

				//create a panel for the field
				InboxEntityFormElementPanel panel = new InboxEntityFormElementPanel(fc, changeView, value, showFieldName, changeView.getEntityType());

				//add the component to the tab focus
				tabFocusManager.add(panel.getInputComponent());
				panel.getInputComponent();

				add(panel);
			} else {
				//create a panel for the field
				InboxEntityFormElementPanel panel = new InboxEntityFormElementPanel(fc, changeView, "", showFieldName, changeView.getEntityType());

				//add the component to the tab focus
				tabFocusManager.add(panel.getInputComponent());
				panel.getInputComponent();

				add(panel);
			}
		}
	}

	/*
	* This dynamically sets the preferred size based on the components
	* in the component list and the amount of space available the
	* horizontal direction.
	*/
	public Dimension getPreferredSize() { return getPreferredSize(false); }

	public Dimension getPreferredSize(boolean forcePreferred) {
		Dimension sz = getSize();

		// inside a viewport, use its visible width
		if (getParent() instanceof JViewport)
			sz.width = ((JViewport)getParent()).getExtentSize().width;

		// Reuses the cached size while the width is unchanged; invalidate clears the cache and
		// forcePreferred bypasses it.
		if (lastPreferredSize!=null && sz.width==lastPreferredSize.width && !forcePreferred) {
			return lastPreferredSize;
		}

		Insets insets = getInsets();
		sz.height = insets.top + insets.bottom;

		int availWidth = sz.width - insets.left - insets.right;

		Component[] comps = this.getComponents();
		for(int i=0; i<comps.length; i++){
			if (comps[i] instanceof RelatedEntityHeaderPanel) {
				sz.height += (comps[i].getHeight()+RELATED_HEADER_BUFFER_SPACE);
			} else if (comps[i] instanceof JSeparator) {
				sz.height += 2;
			}
			// Each child is laid out at the available width with zero height, so its doLayout
			// picks its own height before it is added up.
			comps[i].setSize(availWidth, 0);
			comps[i].doLayout();
			sz.height += comps[i].getHeight() + SPACING;
		}
		lastPreferredSize = sz;

		return sz;
	}

	public void invalidate() {
		// Dropping the cache makes the next getPreferredSize measure again after the components
		// change.
		lastPreferredSize = null;
		super.invalidate();
	}

	public void doLayout() {
		Insets insets = getInsets();
		int x = insets.left;
		int y = insets.top;
		int availWidth = getWidth() - insets.left - insets.right;
		int availHeight = getHeight() - insets.top - insets.bottom;

		Component[] comps = getComponents();
		// Labels are aligned before layout so every field's value column starts at the same x.
		setEntityFieldSpacing(comps);
		for(int i=0; i<comps.length; i++)
		{
			if (comps[i] instanceof RelatedEntityHeaderPanel) {
				y += RELATED_HEADER_BUFFER_SPACE;
			}

			int h = 0;
			// Separators get a fixed height of 2; other children work out their height in their
			// own doLayout.
			if (comps[i] instanceof JSeparator) h = 2;

			comps[i].setBounds(x, y, availWidth, h);
			comps[i].doLayout();
			comps[i].setVisible(true);
			y += comps[i].getHeight() + SPACING;
		}
	}

	/**
	* Gives all field labels the width of the widest one; used during doLayout()
	*/
	private void setEntityFieldSpacing(Component[] comps) {
		int maxWidth = 0;
		for(int i=0; i<comps.length; i++)
		{
			if(comps[i] instanceof InboxEntityFormElementPanel)
			{
				// Only element panels set the widest width, but every EditorViewFieldSizer child
				// is given it.
				if(((EditorViewFieldSizer)comps[i]).getFieldWidth() > maxWidth)
					maxWidth = ((EditorViewFieldSizer)comps[i]).getFieldWidth();
			}
		}
		for(int i=0; i<comps.length; i++)
		{
			if(comps[i] instanceof EditorViewFieldSizer)
				((EditorViewFieldSizer)comps[i]).setFieldWidth(maxWidth);
		}
	}


}
