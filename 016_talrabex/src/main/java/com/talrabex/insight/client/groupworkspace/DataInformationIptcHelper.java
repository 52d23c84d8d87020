/*
 * Builds a table from standard field names to lists of Iptc entries, each holding an IPTC key and
 * value type, and uses it to write field values into image metadata through a MetadataTool. The
 * constructor stores the tool, the properties and the list of field names from the database, then
 * init offers 18 IPTC tags to put. put picks each tag's field name from the configuration or a
 * built-in CDWA default, and putInIptcMap groups entries under that name. Callers then call
 * setValue per field and update, which calls the tool's update; a flag records whether the
 * configuration named a field missing from the database list.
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
	  *  Used to write Debug messages.
	  *
	  */
	 protected void debugOut(String msg)
	 {
		Debug.debugOut("DataInformationIptcHelper: " + msg);
	 }

	 /**
	  *  Property key naming the standard used for the IPTC mappings.
	  *
	  */
	 public static final String STANDARD_NAME_FOR_IPTC = 
	 	"StandardNameForIPTCMappings";
	 public static final String IPTC_MAPPING = "";

	 /** To access metadata */
	 protected MetadataTool metadataTool = null;

	 /**
	  *	Maps standard field names to lists of Iptc entries.
	  *	By default the keys are CDWA names; the configuration may
	  *	map IPTC tags to other field names.
	  */
	 protected Map iptcMap = null;

	 
	 /** 
	  * The standard name that is used to map IPTC.
	  * This value is used to decide what names to use as keys for iptcMap.
	  */
	 protected String standardName = "CDWA";

	 /**
	  * A list of standard field names stored in database.
	  */
	 protected List standardFieldsFromDB = null;

	 /**
	  * Set to true when any name in the mapping 
	  * (iptc tag -> field name of standard set) is invalid.
	  */
	 protected boolean isInvalidIptcMappingSpecified = false;
	 
	 /**
	  * Non-null only when the constructor received properties; put needs it to look up configured
	  * field names.
	  */
	 protected Properties properties = null;

	public DataInformationIptcHelper(MetadataTool metadataTool, 
					 Properties props, List thsStandardFieldNamesFromDB)
	{		
		this.metadataTool = metadataTool;
		if (props != null)
		{
		   // If props lack this key, standardName becomes null, and put then skips the
		   // configuration and always uses the CDWA default names.
		   standardName = props.getProperty(STANDARD_NAME_FOR_IPTC);

		   properties = props;			
		}
		
		standardFieldsFromDB = thsStandardFieldNamesFromDB;			  		 		 	
		// init must run last because put reads standardName, properties and standardFieldsFromDB.
		init();
	}

	/**
	 * Returns a map from each of the 18 supported tag names to its configured field name; tags
	 * with no property map to null.
	 */
	protected Map populateStandardFieldFromConfig(Properties props)
	{
		Map resultMap = new HashMap();
		
		String[] supportedMappedIptcNameTags 
		   = {"ObjectType", 
		      "ObjectAttribute", 
		      "ObjectName", 
		      "Subject", 
		      "Category", 
		      "Keywords", 
		      "LocationName", 
		      "ReferenceNumber", 
		      "Byline", 
		      "BylineTitle", 
		      "CountryName", 
		      "Headline", 
		      "Credit", 
		      "Source", 
		      "Copyright", 
		      "Caption", 
		      "ImageType", 
		      "ImageOrientation"
		   };
		   
		for (int i = 0; i < supportedMappedIptcNameTags.length; i ++)
		{
		   String value = props.getProperty(supportedMappedIptcNameTags[i]);
                   resultMap.put(supportedMappedIptcNameTags[i], value);
   				
		}
		
		return resultMap;

	}
	
	protected void init()
	{  
		// A new map on each call, so calling init again rebuilds the table instead of adding
		// duplicate entries.
		iptcMap = new HashMap();

		// Each tag gets its own Iptc object with key "Iptc.Application2." plus the tag name and
		// type "String"; the second argument to put is the CDWA field name used when the
		// configuration gives no valid override.
		Iptc iptc = new Iptc(); 
		iptc.setKey("Iptc.Application2.ObjectType");
		iptc.setType("String");
		put("ObjectType", "OBJECT/WORK-TYPE", iptc);

		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.ObjectAttribute");
		iptc.setType("String");
		put("ObjectAttribute", "OBJECT/WORK-COMPONENTS", iptc);

		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.ObjectName");
		iptc.setType("String");
		put("ObjectName", "TITLES OR NAMES", iptc);

		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.Subject");
		iptc.setType("String");
		put("Subject", "SUBJECT MATTER-DESCRIPTION", iptc);

		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.Category");
		iptc.setType("String");
		put("Category", "SUBJECT MATTER-IDENTIFICATION-INDEX TERMS", iptc);

		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.Keywords");
		iptc.setType("String");
		put("Keywords", "SUBJECT MATTER-DESCRIPTION-INDEXING TERMS", iptc);

		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.LocationName");
		iptc.setType("String");
		put("LocationName", "PLACE/LOCATIONS IDENTIFICATIONS", iptc);

		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.ReferenceNumber");
		iptc.setType("String");
		put("ReferenceNumber", "CURRENT LOCATION-REPOSITORY NUMBER",iptc); 

		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.Byline");
		iptc.setType("String");
		put("Byline", "CREATION-CREATOR-IDENTITY", iptc);

		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.BylineTitle");
		iptc.setType("String");
		put("BylineTitle", "CREATION-CREATOR-ROLE", iptc);

		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.CountryName");
		iptc.setType("String");
		put("CountryName", "CREATION-PLACE/ORIGINAL LOCATION", iptc);

		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.Headline");
		iptc.setType("String");
		put("Headline", "RELATED TEXTUAL REFERENCES-IDENTIFICATION", iptc);

		iptc = new Iptc(); 
		iptc.setKey("Iptc.Application2.Credit");
		iptc.setType("String");
		put("Credit", "CREATION-COMMISSION-COMMISSIONER", iptc);

		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.Source");
		iptc.setType("String");
		put("Source", "OWNERSHIP/COLLECTING HISTORY-OWNER", iptc);

		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.Copyright");
		iptc.setType("String");
		put("Copyright", "COPYRIGHT/RESTRICTIONS", iptc);

		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.Caption");
		iptc.setType("String");
		put("Caption", "DESCRIPTIVE NOTE", iptc);

		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.ImageType");
		iptc.setType("String");
		put("ImageType", 
		    "RELATED VISUAL DOCUMENTATION-IMAGE FORMAT", iptc);

		iptc = new Iptc();
		iptc.setKey("Iptc.Application2.ImageOrientation");
		iptc.setType("String");
		put("ImageOrientation", "ORIENTATION/ARRANGEMENT", iptc);

	}
	
	/**
	 * Writes the value to every Iptc entry mapped under name, calling metadataTool.set only when
	 * key, type and value are all non-empty; with the default CDWA names, setValue("TITLES OR
	 * NAMES", "Vase") sets Iptc.Application2.ObjectName of type String to "Vase". An unknown name
	 * or empty value is only logged, never thrown.
	 */
	public void setValue(String name, String value) throws Exception
	{
		Object obj = iptcMap.get(name);
		if (obj != null)
		{
			List iptcList = (List) obj;
			if (iptcList != null)
			{
				Iterator it = iptcList.iterator();
				if (it != null)
				{
					while (it.hasNext())
					{
						Object iptcObj = it.next();
						Iptc iptc = (Iptc) iptcObj;
						String key = iptc.getKey();
						if (key == null || key.length() == 0)
						{
							debugOut("DataInformationIptcHelper: setValue(String, String): "                                           + "key not defined for the name: "                                           + name);
						}
						String type = iptc.getType();
						if (type == null || type.length() == 0)
						{
							debugOut("DataInformationIptcHelper: setValue(String, String): "                                           + "type not defined for the name: "
                                                           + name + ", the key: " + key); 
						}

						if (value == null || value.length() == 0)
						{
							debugOut("DataInformationIptcHelper: setValue(String, String): " +						                                           "value is not set.");
						}
						
						if (key != null && key.length() > 0 &&
						 type != null && type.length() > 0 &&
						 value != null && value.length() > 0)
						{
							metadataTool.set(key, type, value);
						}
						
					}
				}
			}
		}
		else 
		{
			debugOut("DataInformationIptcHelper: setValue(String, String): "                                + "name not defined: " + name);
		}
	}
	
	/**
	 * Uses the configuration only when standardName, properties and the database list are all
	 * non-null; otherwise the tag goes under its CDWA default. A configured name that is in the
	 * database list replaces the default. One not in the list sets the invalid-mapping flag and
	 * falls back to the default only if standardName is "CDWA", as does a tag with no configured
	 * name. So under another standard with no valid mapping, the tag is left out.
	 */
	protected void put(String iptcTagName, 
	                   String defaultCDWAName, Iptc iptc )
	{
		if (standardName != null && properties != null && standardFieldsFromDB != null)
		{
		   String standardFieldNameOfConfig 
		      = properties.getProperty(""+iptcTagName);
		      
		   if (standardFieldNameOfConfig != null)
		   {
		      // check db fetched list to see if this is a valid field name

                      boolean isValid 
                       = standardFieldsFromDB.contains(standardFieldNameOfConfig);

                      // if valid then override with this name and add 
                      // to the iptc map
                      if (isValid)
                      {
                        // For example, Byline=Artist in the properties, with "Artist" in the
                        // database list, files the Byline entry under "Artist" and not under
                        // CREATION-CREATOR-IDENTITY.
                        putInIptcMap(standardFieldNameOfConfig, iptc);
                        
                        debugOut("override(String, String): Mapped IPTC "
			         + iptcTagName + " to " + standardFieldNameOfConfig);
                      }
                      else
		      {
		         isInvalidIptcMappingSpecified = true;

                         debugOut("override(String, String): in config., an "
			 + "invalid field name, " + standardFieldNameOfConfig
			 + " was specified for IPTC: " + iptcTagName);

			if ("CDWA".equals(standardName))
			{
			   putInIptcMap(defaultCDWAName, iptc);
			   debugOut("override(String, String): default CDWA: "
				+ defaultCDWAName 
				+ " has been set for IPTC: "
				+ defaultCDWAName);
			}
		      }

   		   }
		   else
		   {
		      debugOut("override(String, String): no overring field name"
		      + " for IPTC: " 
 		      + iptcTagName);

			if ("CDWA".equals(standardName))
			{
	        	  putInIptcMap(defaultCDWAName, iptc);
			  debugOut("override(String, String): default CDWA: "
				+ defaultCDWAName 
				+ " has been set for IPTC: ");
			}
		   }

		   // Returning here keeps the unconditional default below from adding the tag a second
		   // time.
		   return;
		}

		putInIptcMap(defaultCDWAName, iptc);
	}
	
	/**
	 * Appends to the list under the name, creating it first; several tags may share one field
	 * name, so setValue then writes one value to all their keys.
	 */
	protected void putInIptcMap(String standardName, Iptc iptc)
	{
	      Object obj = iptcMap.get(standardName);
	      List list = null;
	      if (obj == null)
	      {
	         list = new ArrayList();
	         list.add(iptc);
	         iptcMap.put(standardName, list);
	      }
	      else
	      {
		 list = (List) obj;
		 list.add(iptc);
	      }
	}

	/**
	 * Set only while the constructor runs init and never cleared, so this reports whether any
	 * configured mapping was rejected.
	 */
	public boolean isInvalidIptcMappingSpecified()
	{
		return isInvalidIptcMappingSpecified;
	}
	
	public void update() throws Exception
	{
		metadataTool.update();
	}
	
}
