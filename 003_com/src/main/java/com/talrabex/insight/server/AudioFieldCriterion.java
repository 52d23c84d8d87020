package com.talrabex.insight.server;

/**
 * This class represents an AudioFieldCriterion.
 * AudioFieldCriterions have no values (other than "" and null). It is useful in that
 * that it tells the querying engine to only bring back audio media values.
 */
public class AudioFieldCriterion extends MediaFetchFieldCriterion
{
	/**
	 * Changing this breaks deserialization of instances written with the current value.
	 */
	static final long serialVersionUID = -4203333086844010627L;

    public static String MEDIA_TYPE_STRING = "audio";

    /**
     * The main constructor.
     */
    public AudioFieldCriterion(int booleanOp)
    {
        // Only the boolean operator distinguishes instances; equality compares nothing else.
        this.booleanOperator = booleanOp;
        this.fcType = 2;
    } //end Constructor


    public boolean equals(Object obj) {
		if(obj == null) return false;
		if(obj instanceof AudioFieldCriterion) {
			AudioFieldCriterion fc = (AudioFieldCriterion)obj;
			// Two audio criteria are equal when their boolean operators match, whatever other
			// state they hold.
			return booleanOperator == fc.booleanOperator;
		}

		return false;
	} //end equals


	/**
	 * A useful string representation.
	 */
	public String toString() {
		return "Fetch: " + "[" + "AUDIO" + "]";
	} //end toString

	/**
	 *   Return the string value to use for a media type.
	 */
	@Override
	public String getMediaTypeString()
	{
		return MEDIA_TYPE_STRING;
	}

} //end class AudioFieldCriterion
