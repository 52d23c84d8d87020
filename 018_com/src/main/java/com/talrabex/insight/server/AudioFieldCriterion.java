/*
 * Represents an audio fetch criterion: its equality depends only on the boolean operator, and it
 * reports the shared audio media type string.
 */
package com.talrabex.insight.server;

public class AudioFieldCriterion extends MediaFetchFieldCriterion
{
    static final long serialVersionUID = -4203333086844010627L;

    public static String MEDIA_TYPE_STRING = "audio";

    public AudioFieldCriterion(int _booleanOperator)
    {
	booleanOperator     = _booleanOperator;
	fcType              = 2;
    }
    
    public boolean equals(Object o)
    {
        if (o == null) {
            return false;
        }
        if (o instanceof AudioFieldCriterion) {
            AudioFieldCriterion tmpFC = (AudioFieldCriterion) o;
            // Only the operator is compared, so any two audio criteria built with the same
            // operator are equal.
            return 
                (booleanOperator == tmpFC.booleanOperator);
        }
        else {
            return false;
        }
    }

    public java.lang.String toString()
    {
        return "Fetch: [AUDIO]";
    }


    public String getMediaTypeString()
    {
       // Reads the static field, so all instances report the same value.
       return MEDIA_TYPE_STRING;
    }
    
}
