package com.talrabex.insight.server;

/**
 * <code>KeywordsFieldCriterion</code> is the field criterion for keywords.
 */

public class KeywordsFieldCriterion
	extends FieldCriterion
{
	//// Protected Variables ////////////

	/**
	 * Fixed serialVersionUID so that serialized QueryBuilder
	 * preferences remain compatible.
	 */
	static final long serialVersionUID = -1087914451385425047L;

	//// Constructors ///////////////////

	/**
	 * Constructor for use if booleanOperator and relationship
	 * are to be set directly.
	 *
	 */
	public KeywordsFieldCriterion()
	{
		// The no-argument form uses boolean operator 1, which toString prints as AND; the
		// relationship is 0.
		this(1);
	}

	/**
	 * Constructor for use if booleanOperator and relationship
	 * are to be set directly.
	 *
	 */
	public KeywordsFieldCriterion(int booleanOp)
    {
		this(booleanOp, 0);
	}

	/**
	 * Constructor for use if booleanOperator and relationship
	 * are to be set directly.
	 *
	 */
	public KeywordsFieldCriterion(int booleanOp, int relation)
    {
		super();

		booleanOperator = booleanOp;
		relationship = relation;

		// Type code 13 tells this criterion apart from the other FieldCriterion subclasses.
		fcType = 13;
    }

	//// Public Methods /////////////////

	/**
	 * For humans.
	 */
	public String toString()
	{
		StringBuffer build = new StringBuffer();

		// Only 0 prints as OR; any other operator value prints as AND.
		if (booleanOperator == OR)
			build.append("OR ");
		else
			build.append("AND ");

		// The keyword text is printed in quotes, so a null equivalence shows as "null".
		build.append("KEYWORDS: \"" + equivalence + "\"");

		return build.toString();
	}

}
