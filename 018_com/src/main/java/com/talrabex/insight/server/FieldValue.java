package com.talrabex.insight.server;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
* The FieldValue class represents a combination of the value and field of an 
* insight object. The variable <code>field</code> is the field object and 
* <code>value</code> is the actual value of that field for the given
* insight object.  The <code>displayName</code> variable is the display name of
* the field.
*/
public class FieldValue implements Serializable 
{
    static final long serialVersionUID = 5437401361857398616L;   

    /**
    * Used to indicate default divider type
    */
    public static final int DEFAULT_DIVIDER = 0;
    
    /**
    * Used to indicate no divider
    */
    public static final int NO_DIVIDER = 1;
    
    /**
    * Field for a field value object
    */
    public Field      field = null;
    
    /**
    * Field mapping for a field value object - used when we want to preserve
    * the mapping for a field rather than save the whole object
    */
    public FieldMapping fieldMapping = null;
    
    /**
    * Field value
    */
    public String     value = "";
    
    /**
    * Field values
    */
    protected Vector   values = new Vector(1);
    
    /**
    * Field id
    */
    protected int      fieldID = -1;

    /**
    * Field display name
    */
    public String     displayName = "";

    /**
    * Is this a field group name?
    */
    public boolean    isFieldGroupName = false;
    /**
     * No constructor sets this flag; it stays false unless it is assigned directly.
     */
    public boolean    isFieldGroupHeader = false;
    
    /**
    * Divider type for this field when displayed
    */
    public int        dividerType = DEFAULT_DIVIDER;

    
    /**
    * Instantiates a new FieldValue object
    *
    * @param fieldDisplayName The display name of the value to be stored
    * @param fieldValue The value to be stored
    * @param isFieldGroupName Should this made into a field group header?
    */
    public FieldValue(String fieldDisplayName, String fieldValue,
                      boolean isFieldGroupName)
    {
        // The field ID is -1 until a later setFieldID call.
        this(-1, fieldDisplayName, fieldValue, isFieldGroupName);
    }
    

    /**<p>
    * Instantiates a new FieldValue object
    *
    * @param realFieldID The field id of the field to be stored
    * @param fieldDisplayName The display name of the field to be stored
    * @param fieldValue The value to be stored
    * @param isFieldGroupName Should this made into a field group header?
    * </p>
    */
    public FieldValue(int realFieldID, String fieldDisplayName, String fieldValue, boolean isFieldGroupName)
    {
        // Delegating with a null field leaves the ID at -1, so it is set afterwards from
        // realFieldID.
        this(null, fieldDisplayName, fieldValue, isFieldGroupName);
        setFieldID(realFieldID);
    }
    

    /** 
    * <p>Instantiates a new FieldValue object</p>
    *
    * @param f               the field to store in this value.
    * @param value           the value to store.
    */
    public FieldValue(Field f, String value)
    {
         this(f, "", value, false);
    }
    
    /** 
    * <p>Instantiates a new FieldValue object</p>
    *
    * @param f              the field to store in this value.
    * @param displayName    the display name to store for this field
    * @param value          the value to store.
    * @param isFieldGroupName Should this made into a field group header?
    */
    public FieldValue(Field f, String displayName,
                      String value, boolean isFieldGroupName)
    {
        this.field = f;
        // value keeps the untrimmed input, including empty or null, while values only holds the
        // trimmed, non-empty form.
        this.value = value;
        this.displayName = displayName;
        this.isFieldGroupName = isFieldGroupName;
        
        addValue(value);        
        
        if (f != null) {
            setFieldID(f.getFieldID());
        }
    }
    
    
    /**
    * This method adds a value for this field if its not already stored.
    *
    * @param value The value to add for this field
    * @return the value that was added
    */
    public String addValue(String value)
    {
        if(value != null){
           // Values are trimmed before the check, so " a " and "a" count as the same value and
           // whitespace-only input is not stored.
           value = value.trim();
           if(value.length() > 0){
               // values can be null after deserializing data written without it, so it is
               // recreated here.
               if(values == null){
                   values = new Vector(1);
               }

               if(!values.contains(value)){
                   values.add(value);
               }
           }
       }
       // Returns the trimmed string even when it was a duplicate or empty and so was not stored.
       return value;
    }
    
    
    /**
    * This method sets the field id
    *
    * @param fieldID the field id
    */
    public void setFieldID(int fieldID)
    {
        this.fieldID = fieldID;
    }
    
    
    /**
    * This method sets the field mapping for this field value object - used when we want to 
    * preserve the mapping for a field rather than save the whole object
    *
    * @param mapping The field mapping we want to preserve
    */
    public void setFieldMapping(FieldMapping mapping)
    {
        this.fieldMapping = mapping;
    }
    

    /**
    * This method gets the field id
    *
    * @return int the field id
    */
    public int getFieldID()
    {
        return fieldID;
    }
    

    /**
    * This method gets the field
    *
    * @return Field the field object
    */
    public Field getField()
    {
        return field;
    }
    
    
    /**
    * This method gets the field mapping for this field value object, if one exists
    *
    * @return FieldMapping the field mapping object for this field, or null if none exists
    */
    public FieldMapping getFieldMapping()
    {
        return fieldMapping;
    }
    
    
    /**
    * Returns the first stored value, or null if none is stored.
    * @return String
    */
    public String getValue()
    {
        String v = null;
        
        // This reads the first stored value, not the value field; a blank value gives null here
        // even though value may be "".
        if(values != null && values.size() != 0)
        {
            v = (String) values.get(0);
        }
        
        return v;
    }
    
    public List getValues()
    {
       // Returns the live list, which may be null; changes made by the caller bypass addValue's
       // trimming and duplicate check.
       return values;
    }
}
