package com.talrabex.insight.core.dataimport.model;

import com.talrabex.insight.core.catalog.iface.IEntityField;
import com.talrabex.insight.core.catalog.iface.ITemplate;
import com.talrabex.insight.core.util.IntegerRange;

import org.w3c.dom.Element;

/**
 * Represents the data for a single repeated or non-repeated Field of an Insight Catalog Entity Type.
 */
public class Field extends BaseLocalDocumentObject
{
    public static final String TYPE_ATTR = "type";

    /** Template containing Field elements */
    protected ITemplate template;

    /** The field from the template that this field represents. */
    protected IEntityField entityField;

    /** DOM element containing this field's data. */
    protected Element field;

    /** Parent field group element.  Needed to resolve field names. */
    protected FieldGroup parent;

    /** The data/value of this Field element.  Can be any Insight Shared Catalog datatype. */
    protected String value;

    /**
     * Constructs a Field programmatically and adds it to the given parent field group.
     *
     * @param template The catalog template containing this field.
     * @param parent Parent field group of this field.
     * @param entityField The field from the template that this field represents.
     * @param value The value of this field; it is trimmed.
     */
    public Field(ITemplate template, FieldGroup parent, IEntityField entityField, String value)
    {
        this.template = template;
        this.entityField = entityField;
        this.parent = parent;
        // A null value throws NullPointerException here, before the field is attached to the
        // parent.
        this.value = value.trim();
        // Registration with the parent happens last, so a field is only added to the group once
        // its members are set.
        parent.addField(this);
    }

    /**
     * Constructor that takes an Element representing a Field.  The important information
     * being pulled from the Element includes the type and value.  In addition, the
     * Catalog Template will be used to validate this Field.
     *
     * @param template The catalog template containing information needed to validate this field.
     * @param field Element representing field.
     * @param parent Parent field group of this field.
     *
     * @throws XMLRemoteException
     */
    public Field(ITemplate template, Element field, FieldGroup parent)
        throws XMLRemoteException
    {
        this.template = template;
        this.field = field;
        this.parent = parent;

		// Get display name from element and check to see if it exists
		// in the template.
        String type = getType();
        // The type attribute is matched first as a display name and only then as an internal name,
        // so a display name wins when both exist.
        entityField = template.getEntityFieldByDisplayName(type);
        if(entityField == null)
            entityField = template.getEntityFieldByName(type);
        if(entityField == null)
            throw new XMLRemoteException("No such Field:  no Field named '" + type +
                                         "' exists in the catalog template.");

        // Make sure the field is in the specified fieldgroup/parent.
        if(entityField.getParentEntityType() != parent.getEntityType())
            throw new XMLRemoteException("Wrong Field location:  the Field '" + type +
                                         "' does not exist in Field Group '" + parent.getType() +
                                         "' in the catalog template.");

		// Get the value from this Field and ensure it's kosher.
        value = getTextValue(field);

        // Validation runs after the value is read, so a blank or out-of-range value aborts
        // construction with an exception.
        validateFieldValue(type);
    }

    /**
     * Checks to see that a field's value is valid for the Catalog Template.  In addition,
     * the value must not be null or empty.
     *
     * @param type Type of this field.
     *
     * @throws XMLRemoteException
     */
    protected void validateFieldValue(String type)
        throws XMLRemoteException
    {
        // Don't allow blank field values.
        if(value == null || value.equals(""))
            throw new XMLRemoteException("Missing data:  a Field of type '" + type +
                                         "' has no data.  Blank field values are not allowed.");

        // Integer field type
        if(entityField.getFieldType() == 2)
        {
            try
            {
                // The value is not trimmed on this path, so surrounding whitespace makes it
                // non-numeric.
                int intValue = new Integer(value).intValue();
                // A null range means any parseable int is accepted.
                IntegerRange validRange = entityField.getIntegerRange();
                if(validRange != null &&
                   (intValue < validRange.getMinValue() ||
                    intValue > validRange.getMaxValue()))
                {
                    // The range is inclusive at both ends: with range 1 - 10, both 1 and 10 pass
                    // and 11 fails.
                    throw new XMLRemoteException("Data not in range:  the value '" + value +
                                                 "' is not within the allowed range (" +
                                                 validRange.getMinValue() + " - " +
                                                 validRange.getMaxValue() + ") of Field '" +
                                                 type + "'");
                }
            }
            catch(NumberFormatException e) // Must not be an integer
            {
                // Also covers values outside the int range, which Integer parsing rejects as well.
                throw new XMLRemoteException("Non-numeric data:  the value '" + value +
                                             "' is not a number.  The Field '" + type +
                                             "' requires integer values.");
            }
        }
    }

    /**
     * Gets the type of this Field.
     *
     * @return Type of this Field.
     */
    protected String getType()
    {
        // Assumes the type attribute is present; a missing attribute yields a NullPointerException
        // instead of an XMLRemoteException.
        return field.getAttributeNode(TYPE_ATTR).getValue();
    }

    public IEntityField getEntityField() { return entityField; }
    public String getValue() { return value; }
}
