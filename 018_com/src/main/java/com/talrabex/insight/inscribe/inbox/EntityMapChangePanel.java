/*
 * Builds a null-layout Swing panel that stacks entity-type header panels above record panels, one
 * record panel per entity or mapping change, coloured by change state. One constructor shows a
 * single entity under its type header. The other walks the related entity types of the view's
 * current entity and, for each type, shows unchanged related entities first, then the matching map
 * changes. createEntityRecordPanel builds every record panel and raises the shared
 * recordPanelHeight, so doLayout can give all record panels the same height. getPreferredSize sums
 * the child heights and caches the result per viewport width until invalidate clears it.
 */
package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedePreferences;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityChange;
import com.talrabex.insight.server.inscribe.EntityFieldValue;
import com.talrabex.insight.server.inscribe.EntityMapChange;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class EntityMapChangePanel extends JPanel
{
	/**
	 * Horizontal indent of caption text inside a record panel, added to the left inset in
	 * createEntityRecordPanel.
	 */
	protected static final int SPACING                     = 3;
	protected static final int VERTICAL_SPACING            = 0;  // pixels...
	protected static final int RELATED_HEADER_BUFFER_SPACE = 10; // pixels...
	protected static final int ENTITY_PANEL_BORDER_WIDTH   = 1;  // pixels...

	/**
	 * One-pixel white line border shared by record panels here and by
	 * EntityMapChangeTypeHeaderPanel.
	 */
	protected static final Border ENTITY_PANEL_BORDER =
		BorderFactory.createLineBorder(Color.white, ENTITY_PANEL_BORDER_WIDTH);

	/**
	 * Prefered size is different on first pass of a scroll pane, then
	 *  subsequent calls to preferred size.  So we keep track of whether or not
	 *  we've been here recently to save us calculation and stack space...
	 */
	protected Dimension lastPreferredSize = null;

	/**
	 * Source of the current entity for the list constructor; the no-argument constructor leaves it
	 * null.
	 */
	protected AbstractInboxView changeView;

	//size of each panel in the panel list...
	protected int recordPanelHeight = 0;

public EntityMapChangePanel()
{
	// A null layout manager means children are placed only by the doLayout override below, through
	// setBounds.
	super(null);
}

/**
 * Builds a panel showing the given entity under its type header.
 */
public EntityMapChangePanel(Entity currentEntity, AbstractInboxView changeView)
{
	super(null);

	this.changeView = changeView;

	//first panel should be the header, x.

	if(currentEntity != null)
	{
		// The header is added only for a non-null entity, because the header needs the entity's
		// type.
		EntityMapChangeTypeHeaderPanel headerPanel =
			new EntityMapChangeTypeHeaderPanel(currentEntity.getEntityType());

		add(headerPanel);
	}

	//now add panel describing the current entity...

	JPanel entityPanel = createEntityRecordPanel(currentEntity);
	// A null entity still yields a bordered, empty record panel, because the empty caption field
	// list produces no text areas.
	entityPanel.setBackground(AbstractInboxView.COLOR_ACTIVE);
	add(entityPanel);
	entityPanel.doLayout();
}

/**
 * Builds a panel listing the related entities of the change view's current
 * entity, grouped by related entity type, together with the pending changes.
 */
public EntityMapChangePanel(List currentEntityPreChanges,
							List currentEntityPostChanges,
							AbstractInboxView changeView)
{
	super(null);

	this.changeView = changeView;

	//current entity
	Entity currentEntity = changeView.getCurrentEntity();

	//retrieve entity from the entity manager...

	if(currentEntity != null)
	{
		// Re-fetched from EntityManager by type and ID so that its related entities are available;
		// when the lookup returns null, the view's own entity is used instead.
		currentEntity = EntityManager.getInstance()
			.getEntity(currentEntity.getEntityTypeID(), currentEntity.getEntityID());
	}

	//if that fails, try the one from the change view
	//  (this would happen if the entity doesn't exist yet...)
	if(currentEntity == null)
	{
		currentEntity = changeView.getCurrentEntity();
	}

	//now, retrieve related entity types

	List relatedEntityTypes = new Vector(0);
	if(currentEntity != null)
	{
		relatedEntityTypes = currentEntity.getEntityType().getRelatedEntityTypes();
	}

	// Headers are added lazily, at most once per type, through headerDisplayed, so a related type
	// with nothing to show gets no header at all.
	for(int typeIndex = 0;
		(relatedEntityTypes != null) && (typeIndex < relatedEntityTypes.size());
		typeIndex++)
	{
		//grab the current type...
		EntityType relatedEntityType = (EntityType)relatedEntityTypes.get(typeIndex);

		//keep track of whether or not we've shown the header for this type...
		boolean headerDisplayed = false;

		// For a dependent type, the entities shown are one level further out: the related entities
		// of each related entity of that type, flattened into one list.
		if(relatedEntityType.isDependent())
		{
			//show delete panels in here, too!
			boolean relatedEntitiesExist = false;

			//grab all related related entities
			List allRelatedRelatedEntities = new Vector(0);
			List allRelatedEntityCells =
				currentEntity.getRelatedEntities(relatedEntityType.getEntityTypeID());

			for(int entityIndex = 0;
				(allRelatedEntityCells != null) &&
				(entityIndex < allRelatedEntityCells.size());
				entityIndex++)
			{
				//grab all related entities...

				List relatedRelatedEntities =
					((Entity)allRelatedEntityCells.get(entityIndex))
						.getRelatedEntities();

				if(relatedRelatedEntities != null)
				{
					allRelatedRelatedEntities.addAll(relatedRelatedEntities);
				}
			}

			// The list returned here, computed against the post changes, is what is shown in the
			// no-change colour.
			List remainingRelatedEntityEntries =
				EntityMapChange.removeChangedEntities(
					allRelatedRelatedEntities, currentEntityPostChanges);

			for(int entityIndex = 0;
				(remainingRelatedEntityEntries != null) &&
				(entityIndex < remainingRelatedEntityEntries.size());
				entityIndex++)
			{
				if(!headerDisplayed)
				{
					EntityMapChangeTypeHeaderPanel typeHeaderPanel =
						new EntityMapChangeTypeHeaderPanel(relatedEntityType);
					add(typeHeaderPanel);
					headerDisplayed = true;
				}

				Entity currentRelatedEntity =
					(Entity)remainingRelatedEntityEntries.get(entityIndex);

				//add the entity record panel..
				JPanel entityPanel = createEntityRecordPanel(currentRelatedEntity);
				entityPanel.setBackground(AbstractInboxView.COLOR_NO_CHANGE);
				add(entityPanel);
				entityPanel.doLayout();
			}

			// Post changes are matched through isMapChangeValidForEntityType, which for a
			// dependent type compares against that type's own related types.
			for(int typeIndex2 = 0;
				(currentEntityPostChanges != null) &&
				(typeIndex2 < currentEntityPostChanges.size());
				typeIndex2++)
			{
				EntityMapChange currentChange =
					(EntityMapChange)currentEntityPostChanges.get(typeIndex2);

				if(isMapChangeValidForEntityType(currentChange, relatedEntityType))
				{
					if(!headerDisplayed)
					{
						EntityMapChangeTypeHeaderPanel typeHeaderPanel =
							new EntityMapChangeTypeHeaderPanel(relatedEntityType);
						add(typeHeaderPanel);
						headerDisplayed = true;
					}

					// This flag is set only here, so the pre changes below are shown only when no
					// post change matched this type.
					relatedEntitiesExist = true;

					//add the entity record panel..
					JPanel entityPanel = createEntityRecordPanel(currentChange);
					add(entityPanel);
					entityPanel.doLayout();
				}
			}

			if(!relatedEntitiesExist)
			{
				for(int typeIndex2 = 0;
					(currentEntityPreChanges != null) &&
					(typeIndex2 < currentEntityPreChanges.size());
					typeIndex2++)
				{
					EntityMapChange currentChange =
						(EntityMapChange)currentEntityPreChanges.get(typeIndex2);

					// Pre changes are matched by a direct comparison of type IDs rather than
					// through isMapChangeValidForEntityType.
					if(currentChange.getRelatedEntityTypeID() ==
					   relatedEntityType.getEntityTypeID())
					{
						if(!headerDisplayed)
						{
							EntityMapChangeTypeHeaderPanel typeHeaderPanel =
								new EntityMapChangeTypeHeaderPanel(relatedEntityType);
							add(typeHeaderPanel);
							headerDisplayed = true;
						}

						//add the entity record panel..
						JPanel entityPanel = createEntityRecordPanel(currentChange);
						add(entityPanel);
						entityPanel.doLayout();
					}
				}
			}

		}
		else
		{
			// For a non-dependent type, the direct related entities are filtered against the pre
			// changes, and the post changes are not consulted.
			List relatedEntityList = currentEntity.getRelatedEntities(
				relatedEntityType.getEntityTypeID());

			List remainingRelatedEntityEntries =
				EntityMapChange.removeChangedEntities(
					relatedEntityList, currentEntityPreChanges);

			for(int entityIndex = 0;
				(remainingRelatedEntityEntries != null) &&
				(entityIndex < remainingRelatedEntityEntries.size());
				entityIndex++)
			{
				if(!headerDisplayed)
				{
					EntityMapChangeTypeHeaderPanel typeHeaderPanel =
						new EntityMapChangeTypeHeaderPanel(relatedEntityType);
					add(typeHeaderPanel);
					headerDisplayed = true;
				}

				Entity currentRelatedEntity =
					(Entity)remainingRelatedEntityEntries.get(entityIndex);

				//add the entity record panel..
				JPanel entityPanel = createEntityRecordPanel(currentRelatedEntity);
				entityPanel.setBackground(AbstractInboxView.COLOR_NO_CHANGE);
				add(entityPanel);
				entityPanel.doLayout();
			}

			// Every pre change of this type is appended after the unchanged entities, and each is
			// coloured by its change type.
			for(int typeIndex2 = 0;
				(currentEntityPreChanges != null) &&
				(typeIndex2 < currentEntityPreChanges.size());
				typeIndex2++)
			{
				EntityMapChange currentChange =
					(EntityMapChange)currentEntityPreChanges.get(typeIndex2);

				if(currentChange.getRelatedEntityTypeID() ==
				   relatedEntityType.getEntityTypeID())
				{
					if(!headerDisplayed)
					{
						EntityMapChangeTypeHeaderPanel typeHeaderPanel =
							new EntityMapChangeTypeHeaderPanel(relatedEntityType);
						add(typeHeaderPanel);
						headerDisplayed = true;
					}

					//add the entity record panel..
					JPanel entityPanel = createEntityRecordPanel(currentChange);
					add(entityPanel);
					entityPanel.doLayout();
				}
			}
		}
	}
}

/**
 * A null argument gives false. An independent type matches when its own ID equals the change's
 * related type ID. A dependent type matches when any of its related types has that ID. Example: a
 * dependent type whose related types have IDs 4 and 7 accepts a change with related type 7 and
 * rejects one with related type 5.
 */
protected boolean isMapChangeValidForEntityType(EntityMapChange mapChange,
												EntityType entityType)
{
	if((mapChange == null) || (entityType == null)) return false;

	if(!entityType.isDependent())
	{
		return entityType.getEntityTypeID() == mapChange.getRelatedEntityTypeID();
	}
	else
	{
		List relatedEntityTypes = entityType.getRelatedEntityTypes();

		for(int index = 0; (relatedEntityTypes != null) && (index < relatedEntityTypes.size()); index++)
		{
			EntityType relatedType = (EntityType)relatedEntityTypes.get(index);

			if(relatedType.getEntityTypeID() == mapChange.getRelatedEntityTypeID())
			{
				return true;
			}
		}
	}

	return false;
}

/**
 * Resolves the change's related entity by key. When EntityManager does not know it, a new entity
 * of the change's related type is given the change's entity ID, so the new-record placeholder can
 * be shown. A null change returns a plain panel with no border.
 */
protected JPanel createEntityRecordPanel(EntityMapChange mapChange)
{
	if(mapChange != null)
	{
		Entity rvalue = EntityManager.getInstance().getEntity(mapChange.getRelatedEntityKey());

		if(rvalue == null)
		{
			rvalue = EntityManager.getInstance().getNewEntity(mapChange.getRelatedEntityTypeID());
			rvalue.setEntityID(mapChange.getRelatedEntityID());
		}

		return createEntityRecordPanel(rvalue, mapChange.getChangeType());
	}
	else
	{
		return new JPanel();
	}
}

protected JPanel createEntityRecordPanel(Entity entity)
{
	// A changeType of -1 matches neither case of the switch, so the caller decides the background
	// colour.
	return createEntityRecordPanel(entity, -1);
}

protected JPanel createEntityRecordPanel(Entity entity, int changeType)
{
	//local panel reference...
	JPanel someLocalPanel = new JPanel(null);

	// border...
	someLocalPanel.setBorder(ENTITY_PANEL_BORDER);

	//field(s) showing identifying data...
	List entityCaptionFields = new Vector();

	// Caption fields come from the preferences for the entity's type. A null entity leaves the
	// empty vector in place, so the fallback below runs only for a non-null entity.
	if(entity != null)
	{
		entityCaptionFields =
		MedePreferences.getInstance().getEntityPreferencesCaptionFields(entity.getEntityTypeID());
	}

	if(entityCaptionFields == null)
	{
		entityCaptionFields = new Vector();

		List changedFieldValues = entity.getFieldValues();

		for(int fieldIndex = 0;
			(changedFieldValues != null) && (fieldIndex < changedFieldValues.size()) &&
			(fieldIndex < 3);
			fieldIndex++)
		{
			// A failing cast or getField call skips that field silently; only the first three
			// values are tried, so fewer than three captions can result.
			try
			{
				EntityFieldValue changedFieldValue =
					(EntityFieldValue)changedFieldValues.get(fieldIndex);

				entityCaptionFields.add(changedFieldValue.getField());
			}
			catch(Exception fieldValueException)
			{
			};
		}
	}

	List entityCaptionFieldDataList = new Vector();

	if(entityCaptionFields != null)
	{
		// An empty caption field list adds no text, sets no background colour and leaves
		// recordPanelHeight unchanged.
		if(entityCaptionFields.size() > 0)
		{
			for(int captionFieldIndex = 0;
				captionFieldIndex < entityCaptionFields.size();
				captionFieldIndex++)
			{
				EntityFieldValue fieldValue =
					entity.getFieldValue(((Field)entityCaptionFields
						.get(captionFieldIndex)).fieldID, false);

				//a missing value is normal when entities haven't been created
				// since the last import data was inserted...
				if(fieldValue != null)
				{
					String fieldData = fieldValue.getValue();

					if(fieldData != null)
					{
						fieldData = fieldData.trim();

						// Values that are blank after trimming are dropped, so an entity can end
						// up with no caption text.
						if(fieldData.length() > 0)
						{
							entityCaptionFieldDataList.add(fieldData);
						}
					}
				}
			}


			//we now have a list of strings that describe the entity...(they're probably
			// name fields...)

			if(
				(entityCaptionFieldDataList.size() == 0) &&
				(
				EntityManager.getInstance().getEntity(
					entity.getEntityTypeID(), entity.getEntityID()) == null))
			{
				// The placeholder appears only when there is no caption text and EntityManager
				// does not know the entity by type and ID, as with the entity created in the
				// mapping-change overload.
				entityCaptionFieldDataList.add(
					MedeResources.INBOX_NEW_RECORD_PLACEHOLDER);
			}

			//add a text area per caption value to our local panel...
			Insets insets = someLocalPanel.getInsets();

			int xPos = insets.left + SPACING;
			int yPos = insets.top;
			int width = someLocalPanel.getWidth() - insets.left - insets.right -
						2 * SPACING;
			int height = someLocalPanel.getHeight() - insets.top - insets.bottom;

			for(int i = 0; i < entityCaptionFieldDataList.size(); i++)
			{
				JTextArea entityDataTextArea = MedeComponentFactory.createTextAreaLabel(
					(String)entityCaptionFieldDataList.get(i));

				// The text area gets exactly its single-line string width from the font metrics.
				int widthNeeded =
					SwingUtilities.computeStringWidth(
						Toolkit.getDefaultToolkit().getFontMetrics(entityDataTextArea.getFont()),
							entityDataTextArea.getText());

				someLocalPanel.add(entityDataTextArea);
				entityDataTextArea.setBounds(
					xPos,
					yPos,
					widthNeeded,    //the preferred width would grow outside of the border
					entityDataTextArea.getPreferredSize().height);

				// With VERTICAL_SPACING at 0, the text areas are stacked with no gap between them.
				yPos += entityDataTextArea.getPreferredSize().height + VERTICAL_SPACING;
			}

			//size the panel...
			if(recordPanelHeight < (yPos - insets.top))
			{
				// recordPanelHeight is a running maximum over every record panel this instance
				// builds. Example: panels of two and three 16-pixel lines raise it to 32 and then
				// 48, and doLayout later gives all of them 48.
				recordPanelHeight = (yPos - insets.top);
			}

			// Only new and deleted changes recolour the panel; any other value keeps the
			// background set by the caller or the default.
			switch(changeType)
			{
				case EntityChange.CHANGE_TYPE_NEW:
				{
					someLocalPanel.setBackground(AbstractInboxView.COLOR_NEW);
					break;
				}
				case EntityChange.CHANGE_TYPE_DELETED:
				{
					someLocalPanel.setBackground(AbstractInboxView.COLOR_DELETED);
					break;
				}
			}
		}
	}

	return someLocalPanel;
}

/**
 * Stacks the header and record panels vertically at full width.
 */
public void doLayout()
{
	// Headers get their text height plus VERTICAL_SPACING, and other JPanel children get
	// recordPanelHeight. Both use the full inner width, and a child that is not a JPanel is left
	// unplaced.
	Insets insets = getInsets();

	int xPos = insets.left;
	int yPos = insets.top;
	int width = getWidth() - insets.left - insets.right;
	int height = getHeight() - insets.top - insets.bottom;

	Component[] componentArray = getComponents();

	for(int componentIndex = 0; componentIndex < componentArray.length;
		componentIndex++)
	{
		if(componentArray[componentIndex] instanceof EntityMapChangeTypeHeaderPanel)
		{
			componentArray[componentIndex].setBounds(
				xPos,
				yPos,
				width,
				( (EntityMapChangeTypeHeaderPanel)componentArray[componentIndex] )
					.getTextHeight() + VERTICAL_SPACING);

			componentArray[componentIndex].doLayout();

			// The next child starts below the height actually applied, so the children stack with
			// no overlap.
			yPos += componentArray[componentIndex].getHeight();
		}
		else if(componentArray[componentIndex] instanceof JPanel)
		{
			componentArray[componentIndex].setBounds(
				xPos,
				yPos,
				width,
				recordPanelHeight);

			componentArray[componentIndex].doLayout();

			yPos += componentArray[componentIndex].getHeight();
		}
	}
}

public static void debugOut(String msg)
{
	debugOut(msg, Debug.MEDIUM);
}

public static void debugOut(String msg, int debugLevel)
{
	// Prefixes each message with the class name before passing it to Debug.
	Debug.debugOut("EntityMapChangePanel: " + msg, debugLevel);
}

/**
 * Returns the size of the view, taking into account the (possible)
 * scrollbars of the scroll pane.
 *
 * @return The preferred scrolling view size.
 */
public Dimension getPreferredSize()
{
	// The width is replaced by the viewport's extent width, so the panel tracks the scroll pane's
	// width and never needs horizontal scrolling.
	Dimension size = getSize();

	if(getParent() instanceof JViewport)
	{
		size.width = ((JViewport)getParent()).getExtentSize().width;
	}

	// The height is recomputed only when the width changes or invalidate has cleared the cache. It
	// is the top and bottom insets plus each child's current height plus VERTICAL_SPACING, so
	// doLayout must already have sized the children. Example: insets of 1 and 1, a 16-pixel header
	// and two 32-pixel records give 82.
	if((lastPreferredSize == null) || (size.width != lastPreferredSize.width))
	{
		Insets insets = getInsets();

		size.height = insets.top + insets.bottom;

		int width = size.width - insets.left - insets.right;

		Component[] componentArray = getComponents();

		for(int componentIndex = 0; componentIndex < componentArray.length;
			componentIndex++)
		{
			size.height += (componentArray[componentIndex].getHeight() + VERTICAL_SPACING);
		}

		// The cache holds the same Dimension object that is returned to the caller.
		lastPreferredSize = size;
		return size;
	}
	else
	{
		return lastPreferredSize;
	}
}

public void invalidate()
{
	// Clearing the cache makes the next getPreferredSize call recompute the height from the
	// current children.
	lastPreferredSize = null;

	super.invalidate();
}

}
