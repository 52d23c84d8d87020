package com.talrabex.insight.server.mvi;

import com.talrabex.insight.server.MediaFetchFieldCriterion;

/**
 * Encapsulates an MVI Fetch Criterion.  Used to specify the search criteria
 * that a particular FieldChooser applies for MVIs.
 * This is a thin wrapper around the super.  Its main reason for existence
 * is to be distinct from FieldCriterion when searching among multiple
 * media types for particular values.
 */
public class MviFieldCriterion extends MediaFetchFieldCriterion
{
    static final long serialVersionUID = 4287701133765622434L;
    /**
     * This field is static and not final, so assigning it changes the value for every instance.
     */
    public static String MEDIA_TYPE_STRING = "mvi";

//===========================================================================
    public MviFieldCriterion(int booleanOp) {
        super();
        booleanOperator = booleanOp;
        // fcType 1 marks this criterion as the MVI media type.
        this.fcType = 1;
    }

//===========================================================================
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof MviFieldCriterion) {
            MviFieldCriterion fc = (MviFieldCriterion)obj;
            // Two criteria are equal when their boolean operators match; any other state inherited
            // from the superclass is ignored. hashCode is not overridden here.
            return (booleanOperator == fc.booleanOperator);
        }
        else {
            return false;
        }
    }

//===========================================================================
    public String toString() {
        return "Fetch: [MVIs]";
    }

//===========================================================================
    /**
     * Returns the String representation of the media type this criterion
     * applies to.
     *
     * @return String
     */
    public String getMediaTypeString() {
        return MEDIA_TYPE_STRING;
    }
}
