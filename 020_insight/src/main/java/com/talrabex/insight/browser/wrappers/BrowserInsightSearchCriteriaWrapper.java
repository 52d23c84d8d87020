package com.talrabex.insight.browser.wrappers;

/**
 * Encapsulates a search criterion in the BrowserInsight Search workspace.  Basically a
 * struct with methods for access.
 */
public class BrowserInsightSearchCriteriaWrapper
{
	/**
	 * Every field starts as "", so a getter returns "" until its setter is called. The setters
	 * store null as given, after which the getter returns null.
	 */
	protected String andOr = "";
	protected String fieldName = "";
	protected String displayName = "";
	protected String fieldType = "";
	protected String equivalence = "";
	protected String relationship = "";

	/**
	 * Default constructor.
	 */
	public BrowserInsightSearchCriteriaWrapper()
	{ }


	/**
	 * @return Returns the relationship.
	 */
	public String getRelationship()
	{
		return relationship;
	}
	/**
	 * @return Returns the equivalence.
	 */
	public String getEquivalence()
	{
		return equivalence;
	}
	/**
	 * @return Returns the fieldType.
	 */
	public String getFieldType()
	{
		return fieldType;
	}
	/**
	 * @return Returns the displayName.
	 */
	public String getDisplayName()
	{
		return displayName;
	}
	/**
	 * @return Returns the fieldName.
	 */
	public String getFieldName()
	{
		return fieldName;
	}
	/**
	 * @return Returns the andOr.
	 */
	public String getAndOr()
	{
		return andOr;
	}
	/**
	 * @param relationship The relationship to set.
	 */
	public void setRelationship( String relationship )
	{
		this.relationship = relationship;
	}
	/**
	 * @param equivalence The equivalence to set.
	 */
	public void setEquivalence( String equivalence )
	{
		this.equivalence = equivalence;
	}
	/**
	 * @param fieldType The fieldType to set.
	 */
	public void setFieldType( String fieldType )
	{
		this.fieldType = fieldType;
	}
	/**
	 * @param displayName The displayName to set.
	 */
	public void setDisplayName( String displayName )
	{
		this.displayName = displayName;
	}
	/**
	 * @param fieldName The fieldName to set.
	 */
	public void setFieldName( String fieldName )
	{
		this.fieldName = fieldName;
	}
	/**
	 * @param andOr The andOr to set.
	 */
	public void setAndOr( String andOr )
	{
		this.andOr = andOr;
	}
}
