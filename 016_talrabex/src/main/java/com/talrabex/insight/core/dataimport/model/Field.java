/*
 * Represents one field value inside a field group and ties it to a catalog field definition.
 * Direct construction trims the value and adds the field to its parent group without validation.
 * The XML path resolves the element's 'type' attribute to a catalog field, first by display name
 * and then by name, and requires that field to belong to the parent group's entity type. It then
 * reads the element text and validates it.
 */
package com.talrabex.insight.core.dataimport.model;

import com.talrabex.insight.core.catalog.iface.IEntityField;
import com.talrabex.insight.core.catalog.iface.ITemplate;
import com.talrabex.insight.core.util.IntegerRange;

import org.w3c.dom.Element;

public class Field extends BaseLocalDocumentObject {
    
    /**
     * The 'type' attribute.
     */
    public static final String TYPE_ATTR = "type";

    /**
     * Construct a Field directly and add it to its parent.
     */
    public Field(ITemplate template, FieldGroup parent, IEntityField entityField, String value) {
        this.template = template;
        this.entityField = entityField;
        this.parent = parent;
        // The value must be non-null; only surrounding whitespace is removed, and no range or
        // blank check runs on this path.
        this.value = value.trim();
        
        parent.addField(this);
    }

    /**
     * Construct a Field from the XML Document.
     */
    public Field(ITemplate template, Element field, FieldGroup parent) throws XMLRemoteException {
        this.template = template;
        this.field = field;
        this.parent = parent;
        
        // The element must carry a 'type' attribute, because getAttributeNode returns null when it
        // is absent.
        String type = getType();
        
        //Find the EntityField
        this.entityField = template.getEntityFieldByDisplayName(type);
        // A display-name match wins; the internal name is tried only when no display name matches.
        if (this.entityField == null)
            this.entityField = template.getEntityFieldByName(type);
        
        // Make sure it exists
        if (this.entityField == null)
            throw new XMLRemoteException("No such Field:  no Field named '" + type + "' exists in the catalog template.");
        
        // Make sure it is below the right FieldGroup
        if (this.entityField.getParentEntityType() != parent.getEntityType())
            throw new XMLRemoteException("Wrong Field location:  the Field '" + type + "' " +
            		"does not exist in Field Group '" + parent.getType() + "' in the catalog template.");
        
        // Save the value
        this.value = getTextValue(field);
        
        // Validate the value
        validateFieldValue(type);
    }
    
    /**
     * Example: for an integer field (type 2) with range 1 to 10, "" fails as missing data, "abc"
     * fails as non-numeric, "12" fails as out of range, and "1" or "10" pass because both ends of
     * the range are inclusive.
     */
    protected void validateFieldValue(String type) throws XMLRemoteException {
        if (this.value == null || this.value.equals(""))
            throw new XMLRemoteException("Missing data:  a Field of type '" + type + "' " +
        			"has no data.  Blank field values are not allowed.");
        
        // If it's an Integer value (field type 2) check to make sure it's within the proper range
        if (this.entityField.getFieldType() == 2) {
            try {
                // Text beyond the int range also throws NumberFormatException, so it is reported
                // as non-numeric rather than out of range.
                int intValue = new Integer(this.value);
                IntegerRange validRange = this.entityField.getIntegerRange();
                // With no range defined, any value that parses as an int is accepted.
                if (validRange != null) {
                    if (intValue < validRange.getMinValue() || intValue > validRange.getMaxValue()) {
			        throw new XMLRemoteException("Data not in range:  the value '" + value + "' is not within the " +
			        							 "allowed range (" + validRange.getMinValue() + " - " +
			        							 validRange.getMaxValue() + ") of Field '" + type + "'");                    
                    }
                }
            } catch (NumberFormatException e) {
                throw new XMLRemoteException("Non-numeric data:  the value '" + value + "' is not a number." +
        		  "  The Field '" + type + "' requires integer values.");
            }
        }
    }
    
    protected String getType() {
        return this.field.getAttributeNode(TYPE_ATTR).getValue();
    }

    public IEntityField getEntityField() {
        return this.entityField;
    }

    public String getValue() {
        return this.value;
    }

    protected ITemplate template;
    protected IEntityField entityField;
    /**
     * Null for fields built directly, so getType only works on fields read from XML.
     */
    protected Element field;
    protected FieldGroup parent;
    protected String value;
}
