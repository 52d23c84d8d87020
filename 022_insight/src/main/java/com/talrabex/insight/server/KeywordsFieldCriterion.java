package com.talrabex.insight.server;

/******************************************************************************
 * A criterion for searching or ordering by keywords.
 */
public class KeywordsFieldCriterion extends FieldCriterion
{
    /**
     * Kept fixed so serialized criteria stay compatible.
     */
    static final long serialVersionUID = -1087914451385425047L;

    /**
     * Constructs a FieldCriterion for keywords search terms which has AND (1)
     * as the boolean operator.  CONTAINS (0) will be the relationship.
     */
    public KeywordsFieldCriterion()
        { this(1); }

    /**
     * Constructs a FieldCriterion for keywords search terms that specifies the
     * type of boolean join.  CONTAINS (0) will be the relationship.
     */
    public KeywordsFieldCriterion(int booleanJoin)
        { this(booleanJoin, 0); }

    /**
     * Constructs a FieldCriterion for keywords search terms that specifies the
     * type of boolean join and relationship.
     *
     * @param booleanJoin   One of the values from BooleanJoin.
     * @param relationship  One of the values from Relationships.
     */
    public KeywordsFieldCriterion(int booleanJoin, int relationship)
    {
        // booleanOperator, relationship and fcType are inherited from FieldCriterion.
        booleanOperator = booleanJoin;
        this.relationship = relationship;
        // keywords criterion type
        fcType = 13;
    }

    /**
     * @return a String that is good for debugging purposes that describes
     *         the content of this criterion.
     */ 
    public String toString()
    {
        // Any operator other than 0 prints as AND. The keyword text is printed as stored,
        // including null.
        StringBuffer temp = new StringBuffer();

        // 0 is the OR join
        if(booleanOperator == 0)
            temp.append("OR ");
        else
            temp.append("AND ");

        temp.append("KEYWORDS: \"" + equivalence + "\"");

        return temp.toString();
    }
}
