package com.talrabex.las.util.quartz;

import java.util.ArrayList;
import java.util.List;

import org.quartz.JobDataMap;

/**
 * The QuartzDataMapper class provides general utility functions on JobDataMap related things.
 *
 * 
 */
public class QuartzDataMapper {

	/**Populate the JobDataMap object with a specified array of String type of values. As there is no API
	 * method provided by Quartz API to add an array type of object into JobDataMap directly, this method
	 * adds all elements in the String type array to the JobDataMap by appending a POSITION number
	 * to the original key. It is required to implement an counterpart method to retrieve such an array
	 * object from the JobDataMap. <br>
	 * <b>Note</b>: Not null key value and input array of values are required.
	 * @param dataMap The JobDataMap to add (key, a String-type values) into.
	 * @param key The key name of the String array to be added into JobDataMap.
	 * @param values The String array to be added into JobDataMap.
	 */
	public static void populateArrayFields (JobDataMap dataMap, String key, String []values) {
		// Populate the String array into JobDataMap only if the key and the values is not null.
		if (key != null && values != null && values.length > 0) {
			// Populate the String array into JobDataMap.
			for (int i = 0; i < values.length; i++) {
				// A key "ids" with values {"x","y"} is stored as "ids_0"="x" and "ids_1"="y";
				// entries left over from a longer earlier array are not removed.
				dataMap.put (key + "_" + i, values[i]);
			}
		}

	}
	
	/**Construct the String array object from the JobDataMap instance, using a specified key.
	 * @param dataMap The source JobDataMap object.
	 * @param key used to retrieve the values from the JobDataMap.
	 * @return String array object constructed from the JobDateMap. This method returns null if
	 * no String object can be retrieved from the JobDataMap object with the given key.
	 */
	public static String[] constructFieldArray (JobDataMap dataMap, String key) {
		String[] fieldArray = null;
		List<String> fieldList = new ArrayList<String>();
		String fieldName = null;
		int i = 0;
		// Reading stops at the first missing index, so a gap such as ids_0 and ids_2 without ids_1
		// returns only the first value.
		while ((fieldName = dataMap.getString(key + "_" + i) ) != null) {
			fieldList.add(fieldName);
			i++;
		}
		
		// An empty result gives null rather than an empty array, so callers must check for null.
		if (fieldList.size() > 0)
			fieldArray = fieldList.toArray (new String[fieldList.size()]);
		
		return fieldArray;
	}
}
