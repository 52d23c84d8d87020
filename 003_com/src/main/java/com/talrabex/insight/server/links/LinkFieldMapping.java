package com.talrabex.insight.server.links;

import com.talrabex.insight.server.FieldMapping;

/**
 *	This class describes the mapping of a field in the link
 *	search fields standard.
 *
 *<br><br>LinkFieldMappings have a 'displayName' which is the name
 *	given to the field which is displayed in the client.
 *
 *	<p><hr>
 *
 */
public class LinkFieldMapping extends FieldMapping
{
	static final long serialVersionUID = -1809103720282484365L;

	public LinkFieldMapping(int fieldID, String fieldName, String displayName, int displayOrder, boolean isDate)
	{
		// The trailing 1 is passed as a fixed argument to FieldMapping. Its meaning is defined
		// there.
		super(fieldName, displayName, fieldID, 1);
		this.displayOrder = displayOrder;
		setDate(isDate);
		// Every link field is marked searchable against data, regardless of the arguments.
		dataFieldSearchable = true;
	}
}
