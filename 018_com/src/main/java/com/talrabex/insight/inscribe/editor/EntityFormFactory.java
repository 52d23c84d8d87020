/*
 * Builds a Form of FormTextField rows from an entity's field values, either its own or those of
 * each of its related entities. Each row's input component is registered with the given focus
 * manager as the row is added, so tab order follows field order.
 */
package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.inscribe.MedeTabFocusManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityFieldValue;

import java.util.List;
import java.util.Vector;

public class EntityFormFactory
{
	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("EntityFormFactory: " + s, level);
	}

	/**
	 * Create a form for an entity.
	 *
	 */
	public static Form createForm(Entity e, MedeTabFocusManager focusManager)
	{
		Form form = new Form("");

		List evfs = e.getFieldValues();

		// A null field-value list leaves the form empty instead of failing.
		for (int i = 0; evfs != null && i < evfs.size(); i++)
		{
			EntityFieldValue ef = (EntityFieldValue)evfs.get(i);

			FormTextField ftf = new FormTextField(ef, ef.getField().fieldDisplayName, ef.getField().fieldName, ef.getValue(), true, false);
			focusManager.add(ftf.getInputComponent());
			form.add(ftf);
		}

		return form;
	}

	/**
	 * Create a form for an entity's related entities.
	 */
	public static Form createRelatedEntityForm(Entity e, MedeTabFocusManager focusManager)
	{
		Form form = new Form("");

		debugOut("rel ents " + (e.getRelatedEntities() == null ? 0 : e.getRelatedEntities().size()));

		if (e.getRelatedEntities() != null && e.getRelatedEntities().size() > 0)
		{
			// The related-entity list must be a Vector, or this cast throws.
			Vector rents = (Vector) e.getRelatedEntities();

			for (int i = 0; i < e.getRelatedEntities().size(); i++)
			{
				List evfs = ((Entity) rents.get(i)).getFieldValues();

				for (int j = 0; evfs != null && j < evfs.size(); j++)
				{
					EntityFieldValue ef = (EntityFieldValue)evfs.get(j);

					// Rows from all related entities go into one flat form, each label prefixed
					// with "related " so they stand apart from the entity's own fields.
					FormTextField ftf = new FormTextField(ef, "related " + ef.getField().fieldDisplayName, ef.getField().fieldName, ef.getValue(), true, false);
					focusManager.add(ftf.getInputComponent());
					form.add(ftf);
				}
			}
		}

		return form;
	}
}
