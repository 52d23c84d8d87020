/*
 * Maps IPTC metadata fields onto descriptive-data field names and writes values through a
 * MetadataTool. The constructor stores the tool, the configuration and the list of known field
 * names, then calls init, which builds eighteen Iptc descriptors and hands each to put. put
 * decides which name the descriptor is filed under in iptcMap, or whether it is left out. Callers
 * then call setValue with a field name and value, which passes each matching key and type to the
 * tool; update is delegated to the tool as well.
 */
package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.util.metadata.Iptc;
import com.talrabex.insight.server.util.metadata.tool.MetadataTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DataInformationIptcHelper
{
	/**
	 * Property whose value replaces the default standard name "CDWA" when a Properties object is
	 * supplied.
	 */
	public static final String STANDARD_NAME_FOR_IPTC 	= "StandardNameForIPTCMappings";

	public static final String IPTC_MAPPING				= "";

	protected MetadataTool metadataTool 				= null;
	/**
	 * Field name to a List of Iptc descriptors; one name can hold several descriptors when more
	 * than one IPTC field is mapped to it.
	 */
	protected Map iptcMap 								= null;
	protected String standardName 						= "CDWA";
	protected List standardFieldsFromDB 				= null;
	/**
	 * Set by put when a configured mapping names a field missing from standardFieldsFromDB;
	 * reported by isInvalidIptcMappingSpecified.
	 */
	protected boolean isInvalidIptcMappingSpecified 	= false;

	protected Properties properties						= null;

	public DataInformationIptcHelper(MetadataTool tool, Properties props, List sffdb)
	{
		this.metadataTool = tool;
		// With null props, properties stays null, so put always files descriptors under their
		// default names.
		if (props != null)
		{
			// Replaces the default outright; if the property is absent, standardName becomes null
			// and put falls back to default names.
			standardName = props.getProperty(STANDARD_NAME_FOR_IPTC);
			properties = props;
		}
		standardFieldsFromDB = sffdb;
		// Must run after the fields above are set, because put reads standardName, properties and
		// standardFieldsFromDB.
		init();
	}

	protected Map populateStandardFieldFromConfig(Properties currentProperties)
	{
		HashMap hMap = new HashMap();

		// The same eighteen property names that init passes to put; a missing property gives a
		// null value in the returned map.
		String [] iptcFields = {"ObjectType","ObjectAttribute", "ObjectName",
								"Subject","Category","Keywords",
								"LocationName","ReferenceNumber","Byline",
								"BylineTitle","CountryName","Headline",
								"Credit","Source","Copyright",
								"Caption","ImageType","ImageOrientation"};

		for (int i=0; i< iptcFields.length;i++)
		{
			String name = currentProperties.getProperty(iptcFields[i]);
			hMap.put(iptcFields[i], name);
		}
		return hMap;
	}

	protected void init()
	{
		// A fresh map on each call, so calling init again discards earlier mappings.
		iptcMap = new HashMap();

		//"OBJECT/WORK-TYPE"
		Iptc iptc = new Iptc();
		// Every descriptor built here gets an Iptc.Application2 key and type "String".
		iptc.setKey("Iptc.Application2.ObjectType");
		iptc.setType("String");
		put("ObjectType", "OBJECT/WORK-TYPE", iptc);

		//"OBJECT/WORK-COMPONENTS"
		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.ObjectAttribute");
		iptc.setType("String");
		put("ObjectAttribute", "OBJECT/WORK-COMPONENTS", iptc);

		//"TITLES OR NAMES"
		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.ObjectName");
		iptc.setType("String");
		put("ObjectName", "TITLES OR NAMES", iptc);

		//"SUBJECT MATTER-DESCRIPTION"
		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.Subject");
		iptc.setType("String");
		put("Subject", "SUBJECT MATTER-DESCRIPTION", iptc);

		//"SUBJECT MATTER-IDENTIFICATION-INDEX TERMS"
		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.Category");
		iptc.setType("String");
		put("Category", "SUBJECT MATTER-IDENTIFICATION-INDEX TERMS",iptc);

		//"SUBJECT MATTER-DESCRIPTION-INDEXING TERMS"
		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.Keywords");
		iptc.setType("String");
		put("Keywords", "SUBJECT MATTER-DESCRIPTION-INDEXING TERMS",iptc);

		//"PLACE/LOCATIONS IDENTIFICATIONS"
		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.LocationName");
		iptc.setType("String");
		put("LocationName", "PLACE/LOCATIONS IDENTIFICATIONS",iptc);

		//"CURRENT LOCATION-REPOSITORY NUMBER"
		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.ReferenceNumber");
		iptc.setType("String");
		put("ReferenceNumber", "CURRENT LOCATION-REPOSITORY NUMBER",iptc);

		//"CREATION-CREATOR-IDENTITY"
		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.Byline");
		iptc.setType("String");
		put("Byline", "CREATION-CREATOR-IDENTITY",iptc);

		//"CREATION-CREATOR-ROLE"
		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.BylineTitle");
		iptc.setType("String");
		put("BylineTitle", "CREATION-CREATOR-ROLE",iptc);

		//"CREATION-PLACE/ORIGINAL LOCATION"
		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.CountryName");
		iptc.setType("String");
		put("CountryName", "CREATION-PLACE/ORIGINAL LOCATION",iptc);

		//"RELATED TEXTUAL REFERENCES-IDENTIFICATION"
		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.Headline");
		iptc.setType("String");
		put("Headline", "RELATED TEXTUAL REFERENCES-IDENTIFICATION",iptc);

		//"CREATION-COMMISSION-COMMISSIONER"
		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.Credit");
		iptc.setType("String");
		put("Credit", "CREATION-COMMISSION-COMMISSIONER",iptc);

		//"OWNERSHIP/COLLECTING HISTORY-OWNER"
		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.Source");
		iptc.setType("String");
		put("Source", "OWNERSHIP/COLLECTING HISTORY-OWNER",iptc);

		//"COPYRIGHT/RESTRICTIONS"
		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.Copyright");
		iptc.setType("String");
		put("Copyright", "COPYRIGHT/RESTRICTIONS",iptc);

		//"DESCRIPTIVE NOTE"
		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.Caption");
		iptc.setType("String");
		put("Caption", "DESCRIPTIVE NOTE",iptc);

		//"RELATED VISUAL DOCUMENTATION-IMAGE FORMAT"
		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.ImageType");
		iptc.setType("String");
		put("ImageType", "RELATED VISUAL DOCUMENTATION-IMAGE FORMAT",iptc);

		//"ORIENTATION/ARRANGEMENT"
		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.ImageOrientation");
		iptc.setType("String");
		put("ImageOrientation", "ORIENTATION/ARRANGEMENT",iptc);
	}

	/**
	 * Looks up the descriptors filed under name and calls metadataTool.set once for each one whose
	 * key, type and value are all non-empty. Problems are only logged: an unknown name, a missing
	 * key or type, or an empty value are skipped, not thrown. Exceptions from metadataTool.set
	 * propagate to the caller.
	 */
	public void setValue(String name, String value)
		throws Exception
	{
		Object o = iptcMap.get(name);
		if ( o != null )
		{
			List list = (List)o;
			if (list != null)
			{
				Iterator it = list.iterator();
				if (it != null)
				{
					while(it.hasNext())
					{
						Iptc iptc = (Iptc)it.next();
						String key = iptc.getKey();
						if (key == null  || key.length() == 0)
						{
							debugOut("DataInformationIptcHelper: " +
									 "setValue(String, String): " +
									 "key not defined for the name: " +
									  name);
						}
						String type = iptc.getType();
						if (type == null || type.length() == 0)
						{
							debugOut("DataInformationIptcHelper: " +
									 "setValue(String, String): " +
									 "type not defined for the name: " +
									  name + ", the key: " + key);
						}

						// Checked inside the loop, so an empty value is logged once per
						// descriptor.
						if (value == null || value.length() == 0)
						{
							debugOut("DataInformationIptcHelper: " +
								 "setValue(String, String): " +
								 "value is not set.");
						}
						//
						// Only if the key, type and value are specified then set the value
						// in the metadata tool.
						//
						if (key != null  && key.length() > 0)
						{
							if (type != null && type.length() > 0)
							{
								if (value != null && value.length() > 0)
								{
									metadataTool.set(key, type, value);
								}
							}
						}
					}
				}
			}
		}
		else
		{
			debugOut("DataInformationIptcHelper: setValue(String, String): " +
									 "name not defined: " +
									 name);
		}
	}

	/**
	 * Chooses the map name for one descriptor. With no standard name, properties or field list,
	 * defName is used. Otherwise the property named by IPTC_MAPPING plus propName is read. If it
	 * names a field in standardFieldsFromDB, the descriptor goes there. If it is missing, or names
	 * an unknown field (which also sets the invalid flag), defName is used only when standardName
	 * is "CDWA". Any other standard drops the descriptor, and setValue cannot reach it.
	 */
	protected void put(String propName, String defName, Iptc iptc)
	{
		if (standardName == null || properties == null || standardFieldsFromDB == null)
		{
			putInIptcMap(defName, iptc);
		}
		else
		{
			String standardFieldName = properties.getProperty(IPTC_MAPPING + propName);
			if (standardFieldName != null)
			{
				if (standardFieldsFromDB.contains(standardFieldName))
				{
					putInIptcMap(standardFieldName, iptc);
					debugOut("override(String, String): " +
									 "Mapped IPTC " + propName + " to " + standardFieldName);
				}
				else
				{
					isInvalidIptcMappingSpecified = true;
					debugOut("override(String, String): " +
									 "in config., an invalid field name, " +
									 standardFieldName + " was specified for IPTC: "
									 + propName);
					if ("CDWA".equals(standardName))
					{
						putInIptcMap(defName, iptc);
						debugOut("override(String, String): " +
									 "default CDWA: " + defName +
									 " has been set for IPTC: " + defName);
					}
				}
			}
			else
			{
				debugOut("override(String, String): " +
									 "no overring field name for IPTC: "
									 + propName);
				if ("CDWA".equals(standardName))
				{
					putInIptcMap(defName, iptc);
					debugOut("override(String, String): " +
									 "default CDWA: " + defName +
									 " has been set for IPTC: ");
				}
			}
		}
	}

	/**
	 * Appends rather than replaces, so two IPTC fields mapped to the same name are both written by
	 * setValue.
	 */
	protected void putInIptcMap(String name, Iptc iptc)
	{
		Object o = iptcMap.get(name);
		List list = null;
		if (o == null)
		{
			list = new ArrayList();
			list.add(iptc);
			iptcMap.put(name, list);
		}
		else
		{
			list = (List)o;
			list.add(iptc);
		}
	}

	public boolean isInvalidIptcMappingSpecified()
	{
		return isInvalidIptcMappingSpecified;
	}

	/**
	 * Delegates straight to the metadata tool; any exception propagates.
	 */
	public void update()
		throws Exception
	{
		metadataTool.update();
	}

	protected void debugOut(String message)
	{
		Debug.debugOut("DataInformationIptcHelper: " + message);
	}

}
