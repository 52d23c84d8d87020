/*
 * Appends thumbnail and sort update entries to a caller's list when a given field is among a
 * template's thumbnail or sort fields; moving a field adds no statements.
 */
package com.talrabex.insight.server.inscribe;
import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.catalog.iface.IEntityFieldEdit;
import com.talrabex.insight.server.backend.TrinityConnector;
import java.util.ArrayList;
import java.util.List;

public class MedeConnector extends TrinityConnector
{
    protected void checkForThumbSortUpdate(BaseTemplate ttem, BaseEntityField efield, List updates)
    {
		BaseEntityField[] sortFields = ttem.getSortFields();
		BaseEntityField[] tnrFields = ttem.getThumbnailFields();

		for (int i = 0; i < tnrFields.length; i++)
		{
			// Matches by ID and skips null slots; the break limits each call to one thumbnail
			// batch even if the ID repeats.
			if (tnrFields[i] != null && tnrFields[i].getID() == efield.getID())
			{
				updates.addAll(generateThumbFieldUpdate(ttem, efield, true));
				break;
			}
		}

		// This check runs independently, so a field in both sets gets thumbnail updates first,
		// then sort updates.
		for (int i = 0; i < sortFields.length; i++)
		{
			if (sortFields[i] != null && sortFields[i].getID() == efield.getID())
			{
				updates.addAll(generateSortFieldUpdate(ttem, efield, true));
				break;
			}
		}
	}

    /**
     * Moving a field produces no statements here; an empty list is returned.
     */
    protected List getFieldMoveStatements(BaseTemplate source, IEntityFieldEdit f)
    {

		return new ArrayList();
    }

}
