/*
 * Table cell value pairing an entity with a display string, plus a merge flag that starts as FALSE
 * and is set by the merge table model.
 */
package com.talrabex.insight.inscribe.entitymerge;

import com.talrabex.insight.inscribe.editor.TableRowEntity;
import com.talrabex.insight.server.inscribe.Entity;

public class EntityMergeTableRowEntity extends TableRowEntity
{
	protected Boolean selectedForMerge = Boolean.FALSE;

	public EntityMergeTableRowEntity(Entity entity, String value)
	{
		super(entity, value);
	}

	public Boolean getSelectedForMerge()
	{
		return selectedForMerge;
	}

	public void setSelectedForMerge(Boolean b)
	{
		selectedForMerge = b;
	}

}
