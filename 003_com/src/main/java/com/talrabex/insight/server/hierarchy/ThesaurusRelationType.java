package com.talrabex.insight.server.hierarchy;

import java.io.Serializable;

/**
 * A class representing the relationship type found in a thesaurus collection.
 *
 **/

public class ThesaurusRelationType implements Serializable
{
	static final long serialVersionUID = 6530058301010842880L;

	public static final String RT = "RT";
	public static final String UF = "UF";
	/**
	 * The constant name differs from its value: "USE" is the abbreviation matched.
	 */
	public static final String U = "USE";
	public static final String BT = "BT";
	public static final String NT = "NT";

	public static final int UNKNOWN = 0;
	public static final int RELATED_TERM = 1;
	public static final int USED_FOR = 2;
	public static final int USE = 3;
	public static final int BROADER_TERM = 4;
	public static final int NARROWER_TERM = 5;

	protected int relationTypeID;
	protected String name;
	protected String abbreviation;
	protected String description;

	/**
	* Common helper that gets the type of the relationship asssociated with the
	* given abbreviation
	*
	* @param abbr abbreviation of the relationship type
	*
	* @return the appropriate int that corresponds to the type defined in this class.UNKNOWN is returned
	* 				if there is an unknown type found.
	*/
	public static int getTypeCode(String abbr)
	{
		if( abbr != null )
		{
			// Matching ignores case, so "bt" gives BROADER_TERM. Unmatched or null input gives
			// UNKNOWN.
			if( abbr.equalsIgnoreCase(RT) )
				return RELATED_TERM;
			else if( abbr.equalsIgnoreCase(UF) )
				return USED_FOR;
			else if( abbr.equalsIgnoreCase(U) )
				return USE;
			else if( abbr.equalsIgnoreCase(BT) )
				return BROADER_TERM;
			else if( abbr.equalsIgnoreCase(NT) )
				return NARROWER_TERM;
		}

		return UNKNOWN;
	}

	/**
	* Get the reverse relationship code.
	*
	* @param relationCode the relationship code to get the inverse of
	*	@return the inverse of the value supplied. UNKNOWN if none is found.
	*/
	public static int getInverseTypeCode(int relationCode)
	{
		// Related term is its own inverse. Used-for and use swap, as do broader and narrower; any
		// other code gives UNKNOWN.
		switch( relationCode )
		{
			case RELATED_TERM:
				return RELATED_TERM;
			case USED_FOR:
				return USE;
			case USE:
				return USED_FOR;
			case BROADER_TERM:
				return NARROWER_TERM;
			case NARROWER_TERM:
				return BROADER_TERM;
		}

		return UNKNOWN;
	}

	/**
	 * Creates a ThesaurusRelationType with default values for fields.
	 */
	public ThesaurusRelationType()
	{
	}

	/**
	 * Creates a ThesaurusRelationType object with the provided information.
	 *
	 * @param relationTypeID the identifier for the entity on the database of
	 * 			this thesaurus relation type.
	 * @param name the name of the type.
	 * @param abbreviation the abbreviation on screen of the relationship
	 * 		type.
	 * @param description the description of this relationship information.
	 */
	public ThesaurusRelationType(int relationTypeID, String name, String abbreviation, String description)
	{
		this.relationTypeID = relationTypeID;
		// Nulls become empty strings so equals and getTypeCode can call methods on these fields
		// safely.
		this.name = (name != null ? name : "");
		this.abbreviation = (abbreviation != null ? abbreviation : "");
		this.description = (description != null ? description : "");
	}

	/**
	 * Compares this object with the specified object for equality.  Returns true if
	 *  the provided object is a <code>ThesaurusRelationType</code> and is equal
	 * 	to this object.  Equality is determined by the relation type ID and the
	 * 	abbreviation's value only.  The description and the name are not used.
	 *
	 * @param compareTo the object to compare against.
	 *
	 * @return true if compareTo is equal to this object.
	 */
	public boolean equals(Object compareTo)
	{
		// Abbreviation comparison ignores case. hashCode is not overridden, so equal objects used
		// as hash keys may still land in different buckets.
		if(compareTo instanceof ThesaurusRelationType)
			return ( (this.relationTypeID == ((ThesaurusRelationType)compareTo).relationTypeID) &&
					(this.abbreviation == null ? ((ThesaurusRelationType)compareTo).abbreviation == null
						: this.abbreviation.equalsIgnoreCase(((ThesaurusRelationType)compareTo).abbreviation)));
		else
			return super.equals(compareTo);
	}

	/**
	 * Gets the ID of the linkable entity on the database to this thesaurus
	 * relation type.
	 *
	 * @return the ID of the linkable entity to this thesaurus relation type.
	 */
	public int getRelationTypeID()
	{
		return relationTypeID;
	}

	/**
	 * Gets the name of this thesaurus relation type.
	 *
	 * @return the name of this thesaurus relation type.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Gets the abbreviation for this relation type.  This abbrevation
	 * should match one of the type codes available in this class; if it
	 * does not, its type code is UNKNOWN.
	 *
	 * @return the abbreviation for this thesaurus relation type.
	 */
	public String getAbbreviation()
	{
		return abbreviation;
	}

	/**
	 * Gets any descriptive information specific to this thesaurus relation
	 * type.
	 *
	 * @return	any descriptive information specific to this thesaurus relation
	 * 			type.
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * Gets the type code from the abbreviation of this thesaurus relation type.
	 *
	 * @return the type code for this thesaurus relation type as in the list of
	 * 			values defined in this class.
	 */
	public int getTypeCode()
	{
		return getTypeCode(abbreviation);
	}


}
