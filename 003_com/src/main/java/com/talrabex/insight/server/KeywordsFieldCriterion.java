package com.talrabex.insight.server;

/**
 * <p>Title: KeywordsFieldCriterion</p>
 *
 * <p>Description: A Field Criterion for retrieving the keywords of an object.</p>
 */
public class KeywordsFieldCriterion extends FieldCriterion
{
	static final long serialVersionUID = -1087914451385425047L;

  public KeywordsFieldCriterion ()
  {
    this (1);
  } // end constructor

  public KeywordsFieldCriterion (int booleanOp)
  {
    this (booleanOp, 0);
  } // end constructor

  /**
   * A relation of 0 and a boolean operator of 1 are the defaults used by the shorter constructors.
   */
  public KeywordsFieldCriterion (int booleanOp, int relation)
  {
    super();
    this.booleanOperator = booleanOp;
    this.relationship = relation;
    fcType = 13;
  } // end constructor

	public String toString ()
	{
		StringBuffer build = new StringBuffer ();
		// Only 0 prints as OR; any other operator value prints as AND.
		if (booleanOperator == 0) {
			build.append ("OR ");
		} else {
			build.append ("AND ");
		}
		build.append ("KEYWORDS: \"" + equivalence + "\"");
		return build.toString ();
	}

} // end class KeywordsFieldCriterion
