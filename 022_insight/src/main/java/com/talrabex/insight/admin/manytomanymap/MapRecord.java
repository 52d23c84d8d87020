package com.talrabex.insight.admin.manytomanymap;

/**
 * This class contains the information about a change in the map: the type of
 * change (mapped/unmapped) and the two objects involved.
 */
public class MapRecord
{
	public static final int TYPE_MAPPED = 0;
	public static final int TYPE_UNMAPPED = 1;

	protected int mappingType;
	protected Object objA;
	protected Object objB;

	/**
	 * Creates a new MapRecord with the specified attributes
	 * @param mappingType what type of mapping change this is
	 * @param objA the first side of the map change
	 * @param objB the second side of the map change
	 */
	public MapRecord(int mappingType, Object objA, Object objB)
	{
		this.mappingType = mappingType;
		this.objA = objA;
		this.objB = objB;
	}

	/**
	 * Info accessor
	 * @return the type of mapping change
	 */
	public int getMappingType()
	{
		return mappingType;
	}

	/**
	 * Info accessor
	 * @return the first side of the map change
	 */
	public Object getObjectA()
	{
		return objA;
	}

	/**
	 * Info accessor
	 * @return the second side of the map change
	 */
	public Object getObjectB()
	{
		return objB;
	}

	/**
	 * Equality ignores mappingType and the order of the two sides: a mapped A-B record equals an
	 * unmapped B-A record.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof MapRecord)
		{
			MapRecord mapRecord = (MapRecord)obj;
			// Both records must hold non-null objects, or a NullPointerException is thrown.
			return ((getObjectA().equals(mapRecord.getObjectA()) &&
					    getObjectB().equals(mapRecord.getObjectB())) ||
						(getObjectA().equals(mapRecord.getObjectB()) &&
						  getObjectB().equals(mapRecord.getObjectA())));
		}
		else
			return super.equals(obj);
	}

	/**
	 * Like equals, independent of the order of the two sides and of mappingType.
	 */
	public int hashCode()
	{
		return getObjectA().hashCode() + getObjectB().hashCode();
	}
}
