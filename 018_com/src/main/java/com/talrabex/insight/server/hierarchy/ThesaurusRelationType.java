package com.talrabex.insight.server.hierarchy;

import java.io.Serializable;

/**
 * Represents the vocabulary terms that are related.
 * The <code>ThesaurusRelationType</code> encapsulates thesauri relations identified by
 * its relation type ID and relation type abbreviation.<br>
 *
 * Constructor description:
 *
 * @param relationTypeID The ID of this relation type.
 * @param name The name of this relation.
 * @param abbreviation The abbreviation for this relation.
 * @param description The description of this relation.
 *
 */
public class ThesaurusRelationType implements Serializable
{
    static final long serialVersionUID = 6530058301010842880L;


	// Public Variables //

	public static final String RT = "RT";

	public static final String UF = "UF";

	/**
	 * The abbreviation for USE is the full word "USE", not a two-letter code like the others.
	 */
	public static final String U = "USE";

	public static final String BT = "BT";

	public static final String NT = "NT";


	// Public Final Variables //

	public static final int UNKNOWN = 0;

	public static final int RELATED_TERM = 1;

	public static final int USED_FOR = 2;

	public static final int USE = 3;

	public static final int BROADER_TERM = 4;

	public static final int NARROWER_TERM = 5;


	// Static Methods//

	/** 
	 * Static method that returns the integer value of an abbreviation.
	 * The integer value represents one of the constants defined in this class.
	 */
	public static int getTypeCode(String abbr)
	{
		if (abbr != null)
		{
			// Matching ignores case, so "bt" and "BT" both map to BROADER_TERM; null or unknown
			// text yields UNKNOWN.
			if (abbr.equalsIgnoreCase(RT))
				return RELATED_TERM;
			else if (abbr.equalsIgnoreCase(UF))		
				return USED_FOR;
			else if (abbr.equalsIgnoreCase(U))
				return USE;
			else if (abbr.equalsIgnoreCase(BT))
				return BROADER_TERM;
			else if (abbr.equalsIgnoreCase(NT))
				return NARROWER_TERM;
		}
		
		return UNKNOWN;
	}

	
	// Returns the inverse of the relation type ID passed in
	public static int getInverseTypeCode(int typeCode)	
	{
		// USE/USED_FOR and BROADER/NARROWER are paired inverses; RELATED_TERM is its own inverse;
		// anything else, including UNKNOWN, gives UNKNOWN.
		switch(typeCode)
		{
			case USE:
				return USED_FOR;
			case USED_FOR:
				return USE;
			case BROADER_TERM:
				return NARROWER_TERM;
			case NARROWER_TERM:
				return BROADER_TERM;
			case RELATED_TERM:
				return RELATED_TERM;
		}
		
		return UNKNOWN;
	}


    // Protected Variables //

    protected int relationTypeID;

    protected String name;

    protected String abbreviation;

    protected String description;
    
    // Construction //

    public ThesaurusRelationType()
    {
    }

    public ThesaurusRelationType(int relationTypeID,String name,
		String abbreviation, String description)
    {
        this.relationTypeID = relationTypeID;
        // Nulls become empty strings so equals can call equalsIgnoreCase on abbreviation without a
        // null check.
        this.name = (name != null)?name:"";
        this.abbreviation = (abbreviation != null)?abbreviation:"";
        this.description = (description != null)?description:"";
    }


	// Public Methods //

    public boolean equals(Object compareTo)
	{
		if(compareTo instanceof ThesaurusRelationType)
		{
			// The no-arg constructor leaves abbreviation null; two null abbreviations are equal.
			return this.relationTypeID == ((ThesaurusRelationType)compareTo).relationTypeID &&
				(this.abbreviation == null ? ((ThesaurusRelationType)compareTo).abbreviation == null
					: this.abbreviation.equalsIgnoreCase(((ThesaurusRelationType)compareTo).abbreviation));
		}
		else
			return super.equals(compareTo);
	}

	public int hashCode()
	{
		return relationTypeID;
	}
    
    public int getRelationTypeID()
    {
        return relationTypeID;
    }

    public String getName()
    {
        return name;
    }

    public String getAbbreviation()
    {
        return abbreviation;
    }

    public String getDescription()
    {
        return description;
    }

	/** Returns the integer value of this abbreviation */
	public int getTypeCode()
	{
		return ThesaurusRelationType.getTypeCode(abbreviation);
	}
}
