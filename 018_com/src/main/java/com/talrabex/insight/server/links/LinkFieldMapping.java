/*
 * Builds a searchable field mapping for links: the constructor reorders its arguments for
 * FieldMapping, then sets the display order and the date flag and marks the field searchable.
 */
package com.talrabex.insight.server.links;

import com.talrabex.insight.server.FieldMapping;

public class LinkFieldMapping
    extends FieldMapping
{
    static final long serialVersionUID = -1809103720282484365L;

    public LinkFieldMapping( int _dataType, String _fieldName, String _fieldDisplayTitle,
        int _displayOrder, boolean isDate) {

        super(_fieldName, _fieldDisplayTitle, _dataType, 1);
        displayOrder = _displayOrder;
        setDate( isDate );
        dataFieldSearchable = true;
    }
}
