package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Loads "DiacriticMappings.dat" from the user
 * directory and sets up mappings for each diacritic,
 * or accented character, found.
 */
public class DiacriticMappings
{

// PUBLIC CONSTANTS

	public static final int DEFAULT_DEBUG_LEVEL = 3;

    /**
     * Resolved once, when the class loads.
     */
    public static final String PROPS_FILE = InsightUtilities.getUserDirFilepath("DiacriticMappings.dat");

//
// PUBLIC METHODS
//

	/**
	* Main method for testing purposes.
	* Normalizes the first argument and prints the result.
	*/
	public static void main(String args[])
	{
		// set up debug levels
		Debug.setDebugLevel(DEFAULT_DEBUG_LEVEL);

		DiacriticMappings dcm = new DiacriticMappings();
		if(dcm.hasMappings())
		{
			if(args.length>0)
			{	debugOut("Normalized: "+dcm.normalize(args[0]));	}
			else
			{	debugOut("No arguments given.");	}
		}
		else
		{
			debugOut("No mappings were created.");
		}
	}


	/**
	* Loads the default properties file.
	*/
	public static Properties loadProperties()
	{
		return loadProperties(PROPS_FILE);
	}

	/**
	* Loads the properties file.
	*
	* @param datFile The File handle of the properties file.
	*/
	public static Properties loadProperties(File datFile)
	{	return datFile != null? loadProperties(datFile.getPath()): null;	}

	/**
	* Loads the properties file.
	*
	* @param filename The path to the .dat file.
	*/
	public static Properties loadProperties(String filename)
	{	return InsightUtilities.loadProperties(filename);	}


//
// DEBUGGING
//

	public static void debugOut(String text)
	{	Debug.debugOut("DiacriticMappings: "+text, DEFAULT_DEBUG_LEVEL);  }

	public static void debugOut(String text, int level)
	{	Debug.debugOut("DiacriticMappings: "+text, level);  }


//
// PROTECTED VARIABLES
//

	// Protected Variables //

	protected Properties properties;

	protected Hashtable mappings;

	protected int debugLevel = DEFAULT_DEBUG_LEVEL;

	/**
	 * Starts at the highest char value, so with no mappings loaded normalize only consults the
	 * table for that single character.
	 */
	protected char lowestKey = (char) 65535;


//
// CONSTRUCTORS
//

	/**
	* Loads the properties file and sets up
	* the mappings of the diacritic characters.
	*/
	public DiacriticMappings()
	{
		this(loadProperties());
	}

	/**
	* Loads the properties file and sets up
	* the mappings of the diacritic characters.
	*/
	public DiacriticMappings(File datFile)
	{
		this(loadProperties(datFile));
	}

	/**
	* Sets up the mappings of the diacritic characters
	* from the given properties.
	*/
	public DiacriticMappings(Properties props)
	{
		properties = props;

		if(properties!=null)
		{
			debugOut("Building diacritic mappings.");
			mappings = new Hashtable(150);
			String dcMapping = null;
			Character dcMappingKey = null;
			Character dcMappingValue = null;
			int mappingNumber = 1;
			// Entries are read as DiacriticMapping1, DiacriticMapping2, ... and stop at the first
			// missing number, so a gap hides all later entries.
			while(((dcMapping = properties.getProperty("DiacriticMapping"+mappingNumber)) != null))
			{
				// Each entry is read as key at index 0 and replacement at index 2, so "é=e" maps é
				// to e; values shorter than three chars throw StringIndexOutOfBoundsException.
				dcMappingKey = extractKey(dcMapping);
				dcMappingValue = extractValue(dcMapping);
				// If a mapping is null, there
				// are no more mappings.
				if((dcMappingKey == null) || (dcMappingValue==null))
				{	break;	}
				// Find the lowest key value so normalize()
				// doesn't have to make expensive tests to find out
				// if it should do a lookup for every character in a string.
				if(((int)dcMappingKey.charValue()) < ((int)lowestKey))
				{
					// Tracks the smallest key; e.g. keys 0xE9 and 0xC0 leave lowestKey at 0xC0, so
					// every char below 0xC0 skips the lookup.
					lowestKey = dcMappingKey.charValue();
				}
				// A repeated key overwrites the earlier replacement.
				mappings.put(dcMappingKey, dcMappingValue);
				mappingNumber++;
			}

			// DEBUG: DISPLAYING THE CHARACTERS LOADED:
			if(mappings != null)
			{
				debugOut("The loaded mappings (as hexadecimal Unicode values):");
				debugOut("  NOTE: The command prompt will display most special");
				debugOut("        characters wrong.  Rely on the hex values for");
				debugOut("        verfication.");
				debugOut("");
				Enumeration e = mappings.keys();
				while (e.hasMoreElements())
				{
					Character k = (Character) e.nextElement();
					Character v = (Character) mappings.get(k);
					debugOut("    "+k+" ("+Integer.toHexString(k.charValue())+") -> "+v+" ("+Integer.toHexString(v.charValue())+")");	
				}
			}

		}
	}

	/**
	* Extracts the lookup key from the mapping.
	*/
	protected Character extractKey(String mappingString)
	{
		Character c = null;
		if(mappingString != null)
		{
			// An empty property value throws here, since charAt(0) has nothing to read.
			c = new Character(mappingString.charAt(0));
		}
		return c;
	}

	/**
	* Extracts the replacement character from the mapping.
	*/
	protected Character extractValue(String mappingString)
	{
		Character c = null;
		if(mappingString != null)
		{
			c = new Character(mappingString.charAt(2));
		}
		return c;
	}

	/**
	* Normalizes the string by finding and replacing
	* diacritic, or accented, characters with their
	* non-accented equivalents.  The characters looked for
	* in the String are set in the DiacriticMappings.dat file.
	*
	* @param s String to normalize.
	*
	* @returns The string with all Diacritic characters replaced.
	*/
	public String normalize(String s)
	{
		// Null and empty input both return "", never null.
		if(InsightUtilities.isNonEmpty(s))
		{
			// Output length always equals input length, since each char maps to exactly one char.
			StringBuffer toReturn = new StringBuffer(s.length()+2);
			Character original;
			Character normalized;
			for(int i=0; i<s.length(); i++)
			{
				original = new Character(s.charAt(i));
				// Only check the hashtable if the
				// character has a high enough (int) value
				// for there to be a mapping in the hashtable.
				if(((int)(original.charValue())) >= ((int)lowestKey))
				{
					// Try and find a mapping for the original character.
					normalized = mappings!=null?(Character)mappings.get(original):null;

					// If it was found, normalized isn't null, so append
					// the mapping.
					if(normalized != null)
						toReturn.append(normalized.charValue());
					// Otherwise, it wasn't found so don't change the character.
					else
						toReturn.append(original.charValue());
				}
				// no need to check the hashtable, just append
				// the character and move on.
				else
				{
					toReturn.append(original.charValue());
				}
			}
			return toReturn.toString();
		}
		return "";
	}

	/**
	* Returns whether or not there are any mappings
	* in the hashtable.  It would only be empty if
	* the DiacriticMappings.dat file wasn't found or
	* the file doesn't have anything in it.
	*/
	public boolean hasMappings()
	{
		boolean toReturn = false;
		if(mappings != null)
		{
			if(mappings.size() > 0)
				toReturn = true;
		}
		return toReturn;
	}
}
