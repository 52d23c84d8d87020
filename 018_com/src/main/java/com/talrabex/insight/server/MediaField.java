package com.talrabex.insight.server;

import java.io.Serializable;

/**
 * A serializable object that provides an easy communication mechanism for
 * the Insight Server because the MediaField object contains only the most
 * basic information about the field.
 *
 */


public class MediaField implements Serializable {

  static final long serialVersionUID = -8408602338337759488L;
    


    /**
     * The name of this field.
     */

    protected String fieldName;


    /**
     * The value associated with this field.
     */

    protected String fieldValue;

    /**
     * Create the media field object.
     *
     * @param name the name of this field.
     * @param value the value of this field.
     */

    public MediaField(String name, String value) {
        // Name and value are stored as given; null is accepted.
        this.fieldName = name;
        this.fieldValue = value;
    }

    /*
     * accessors.
     */

    /**
     * Get the name of this media field.
     */

    public String getName() {
        return fieldName;
    }

    /**
     * get the value of this field.
     */

    public String getValue() {
        return fieldValue;
    }

}
