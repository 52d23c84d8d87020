package com.talrabex.insight.inscribe.entitymediamap;

/**
 * Called once for each recorded change, after the change is added to the history.
 */
public interface ManyToManyMapListener
{
	/**
	 * Notification to the map listeners that something has changed in
	 * the underlying map.
	 * @param changed is the MapRecord that changed.  getMappingType() is the 
	 * operation upon the necessary Objects in the Object A and Object B properties.
	 */
	public void mapStateAltered(MapRecord changed);
}
