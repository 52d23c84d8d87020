package com.talrabex.insight.inscribe.entitymediamap;

/**
 * Records a mapping between two objects.
 */
public class MapRecord {

	//
	// Static Vars

	public static final int TYPE_MAPPED = 0;
	public static final int TYPE_UNMAPPED = 1;

	//
	// Instance Vars

	protected int mappingType;

	/**
	 * The two objects are symmetric: equals ignores their order.
	 */
	protected Object objA;
	protected Object objB;

	/**
	 * The only constructor for this data holder class.
	 *
	 * @param   mappingType - the type of map this is.
	 * @param   a - the first mapped object.
	 * @param   b - the second mapped object.
	 */
	public MapRecord(int mappingType, Object a, Object b) {
		this.mappingType = mappingType;
		objA = a;
		objB = b;
	}

	public int getMappingType() {
		return this.mappingType;
	}

	public Object getObjectA() {
		return objA;
	}

	public Object getObjectB() {
		return objB;
	}

	/**
	 * The mapping type is ignored, so a mapped and an unmapped record for the same pair are equal.
	 * Both objects must be non-null. hashCode is likewise independent of order and mapping type.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof MapRecord) {
			MapRecord rec = (MapRecord)obj;
			return (
				getObjectA().equals(rec.getObjectA()) && getObjectB().equals(rec.getObjectB()) ||
				getObjectA().equals(rec.getObjectB()) && getObjectB().equals(rec.getObjectA()));
		} else {
			return super.equals(obj);
		}
	}

	public int hashCode() {
		return getObjectA().hashCode() + getObjectB().hashCode();
	}
}
