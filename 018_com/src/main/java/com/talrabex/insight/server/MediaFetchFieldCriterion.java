package com.talrabex.insight.server;

/**
 * An abstract class (interface) used when we're looking to fetch a media types based on
 * specific metadata that they posess. 
 *
 */


public abstract class MediaFetchFieldCriterion extends FieldCriterion {
    
    /**
     * Changing this ID makes earlier serialized forms incompatible.
     */
    static final long serialVersionUID = 2661575821258579511L;

    /**
     * Gets a string representation of this object.
     *
     * @return String A string representation that we can use to create a 
     *                where clause in a query.
     */

    abstract public String toString();
    
    /**
     * Sees what type of media (AUDIO, VIDEO) that we're using this clause for.
     *
     * @returns mediaType The type of media that this clause is intended for.
     */

	abstract public String getMediaTypeString();

}
