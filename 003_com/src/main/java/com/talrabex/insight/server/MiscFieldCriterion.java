package com.talrabex.insight.server;

/**
 * <p>Title: MiscFieldCriterion</p>
 *
 * <p>Description: A Field Criterion for retrieving the misc media of an object.</p>
 */
public class MiscFieldCriterion extends MediaFetchFieldCriterion
{
	static final long serialVersionUID = 8893521780684846533L;

	/**
	 * Public and not final, so any caller can change the type string for every instance.
	 */
	public static String MEDIA_TYPE_STRING = "misc";

  public MiscFieldCriterion (int booleanOp)
  {
    super();
    this.booleanOperator = booleanOp;
    fcType = 14;
  } // end constructor

	/**
	 * Only the boolean operator is compared, so any two misc criteria with the same operator are
	 * equal.
	 */
	public boolean equals (Object obj)
	{
		if (obj == null) return false;
		if (obj instanceof MiscFieldCriterion) {
			MiscFieldCriterion fc = (MiscFieldCriterion) obj;
			return (this.booleanOperator == fc.booleanOperator);
		} else {
			return false;
		}
	}

	public String toString ()
	{
		StringBuffer build = new StringBuffer ();
		build.append ("Fetch: [MISCs]");
		return build.toString ();
	}

	public String getMediaTypeString() {
		return MEDIA_TYPE_STRING;
	}
} // end class MiscFieldCriterion
