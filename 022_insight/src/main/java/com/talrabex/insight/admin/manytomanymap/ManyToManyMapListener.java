package com.talrabex.insight.admin.manytomanymap;

/**
 * This interface is to be used in conjunction with the ManyToManyMap when listening for the
 * notification that a map has been altered.
 */
public interface ManyToManyMapListener
{
	/**
	 * This method will get called when a map has been altered.
	 * @param mapRecord the state information that has been altered
	 */
	public void mapStateAltered(MapRecord mapRecord);
}
