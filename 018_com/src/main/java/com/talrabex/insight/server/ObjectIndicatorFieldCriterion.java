package com.talrabex.insight.server;

/**
 * <code>ObjectIndicatorFieldCriterion</code> is the field criterion for object indicators.
 */

public class ObjectIndicatorFieldCriterion
	extends FieldCriterion
{
	//// Protected Variables ////////////

	/**
	 * Fixed serialVersionUID so that serialized QueryBuilder
	 * preferences remain compatible.
	 */
	static final long serialVersionUID = 1273401204339948936L;

	protected long objectID;
	protected long imageID;

	//// Constructors ///////////////////

	/**
	 * Use this constructor if the chosen image constitutes the complete search.
	 * The image should then be added using setImageID().
	 */
	public ObjectIndicatorFieldCriterion()
	{
		// The default operator is 0 (OR), and the object and image IDs start at 0.
		this(0);
	}

	/**
	 * Use this constructor if the chosen image is part of an existing
	 * query built by the user.
	 * In this case, the image must be set using setImageID().
	 */
	public ObjectIndicatorFieldCriterion(int booleanOp)
    {
		this(booleanOp, 0, 0);
	}

	public ObjectIndicatorFieldCriterion(long objectID, long imageID)
	{
		this(0, objectID, imageID);
	}

	public ObjectIndicatorFieldCriterion(int booleanOp, long objectID, long imageID)
	{
		super();

		booleanOperator = booleanOp;

		// Type code 6 marks the single-object indicator criterion.
		fcType = 6;

		setObjectID(objectID);
		setImageID(imageID);
	}

	//// Public Methods /////////////////

	public void setObjectID(long objectID)
	{
		this.objectID = objectID;
	}

	public void setImageID(long imageID)
	{
		this.imageID = imageID;
	}

	public long getObjectID()
	{
		return objectID;
	}

	public long getImageID()
	{
		return imageID;
	}

	/**
	 * Equal if boolean operator, object ID and image ID all match.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;

		if (obj instanceof ObjectIndicatorFieldCriterion)
		{
			ObjectIndicatorFieldCriterion fc = (ObjectIndicatorFieldCriterion)obj;

			// All three fields must match. The ID fields are read through getters, so a subclass
			// override of them would change this comparison.
			return   (booleanOperator == fc.booleanOperator) &&
					 (getObjectID() == fc.getObjectID()) &&
	                  (getImageID() == fc.getImageID());
		}

		return false;
	}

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

		build.append("[ObjectID: " + getObjectID() + ", ImageID: " + getImageID() + "]");

		return build.toString();
	}

}
