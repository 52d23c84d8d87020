package com.talrabex.insight.core.catalog.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * All state is static, so mapping errors are shared by every caller until clearMappingError() is
 * called.
 */
public class FieldMappingError 
{
	/**
	 * field error list between imported template and alredy
	 * created template 
	 */
	private static List mappingErrorList = new ArrayList();
	
	private static String standardName = null;
	private static String importedTemplateFilename = null;
	
	/**
	 * @return Returns the mappingErrorList.
	 */
	public static List getMappingErrorList() 
	{
		return mappingErrorList;
	}
	
	/**
	 * @param mappingErrorList The mappingErrorList to set.
	 */
	public static void setMappingError(List mappingErrorList) 
	{
		FieldMappingError.mappingErrorList = mappingErrorList;
	}
	
	public static void clearMappingError()
	{
		importedTemplateFilename = null;
		standardName = null; 
		// Clears whichever list was last passed to setMappingError, so that list must be mutable.
		mappingErrorList.clear();
	}
	
	/**
	 * @return Returns the importedTemplateFilename.
	 */
	public static String getImportedTemplateFilename() 
	{
		return importedTemplateFilename;
	}
	
	/**
	 * @param fileName The importedTemplateFilename to set.
	 */
	public static void setImportedTemplateFilename(String fileName) 
	{
		FieldMappingError.importedTemplateFilename = fileName;
	}
	
	/**
	 * @return Returns the standardName.
	 */
	public static String getStandardName() 
	{
		return standardName;
	}
	
	/**
	 * @param standardName The standardName to set.
	 */
	public static void setStandardName(String standardName) 
	{
		FieldMappingError.standardName = standardName;
	}
	
	public static boolean hasMappingError()
	{
		return (mappingErrorList.size() > 0);
	}
	
	public static void addMappingError(String error, String msg)
	{
		// Pairs with a null part are silently dropped; each entry stored is a String[2] of {error,
		// msg}.
		if(error != null && msg != null)
		{
			String[] errorArr = new String[2];
			errorArr[0] = error;
			errorArr[1] = msg;
			mappingErrorList.add(errorArr);
		}
	}
}
