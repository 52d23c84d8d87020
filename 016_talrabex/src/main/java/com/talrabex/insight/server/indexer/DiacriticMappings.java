package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * This maps single characters to replacement characters, loaded from the numbered properties
 * DiacriticMapping1, DiacriticMapping2 and so on.
 */
public class DiacriticMappings
{

	//////////////////////////////////////////////////////////////////////
	////////////////////// STATIC CONSTANTS //////////////////////////////
	//////////////////////////////////////////////////////////////////////

	public static final int DEFAULT_DEBUG_LEVEL = 3;
	/**
	 * This is resolved once, when the class loads.
	 */
	public static final String PROPS_FILE = InsightUtilities.getUserDirFilepath("DiacriticMappings.dat");

	//////////////////////////////////////////////////////////////////////
	///////////////////// STATIC METHODS /////////////////////////////////
	//////////////////////////////////////////////////////////////////////

	/**
	 *	Loads the mappings from the default properties file (PROPS_FILE).
	 *
	 *	@return A Properties loaded from the default properties file.
	 */
	public static Properties loadProperties()
	{
		return loadProperties(PROPS_FILE);
	}

	/**
	 *	Loads the mappings from the given file, or returns null if no file is given.
	 */
	public static Properties loadProperties(File filepath)
	{
		// A null file leaves properties null, so the instance ends up with no mappings and
		// normalize returns its input unchanged.
		if(filepath != null)
		{
			return loadProperties(filepath.getPath());
		}

		return null;
	}

	public static Properties loadProperties(String filepath)
	{
		return InsightUtilities.loadProperties(filepath);
	}

	///// Test Code /////

	public static void main(String[] args)
	{

		// Turn debugging ON
		Debug.setDebugLevel(DEFAULT_DEBUG_LEVEL);

		// This test entry point uses the default properties file.
		DiacriticMappings mappings = new DiacriticMappings();
		if(mappings.hasMappings())
		{
			// If there are arguments, normalize the first argument
			if(args.length > 0)
			{
				debugOut("Normalized: "+mappings.normalize(args[0]));
			}
			// If there isn't an argument, be "helpful"
			else
			{
				debugOut("No arguments given.");
			}
		}
		else
		{
			debugOut("No mappings were created.");
		}

	}  // end main

	public static void debugOut(String message)
	{
		Debug.debugOut("DiacriticMappings: "+message, DEFAULT_DEBUG_LEVEL);
	}

	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut("DiacriticMappings: "+message, debugLevel);
	}


	//////////////////////////////////////////////////////////////////////
	//////////////////// INSTANCE VARIABLES //////////////////////////////
	//////////////////////////////////////////////////////////////////////

	protected Properties properties;
	protected Hashtable mappings;
	protected int debugLevel = DEFAULT_DEBUG_LEVEL;

	// Speed parameters.
	protected char lowestKey = 65535;

	//////////////////////////////////////////////////////////////////////
	////////////////////////// CONSTRUCTORS //////////////////////////////
	//////////////////////////////////////////////////////////////////////

	public DiacriticMappings()
	{
		this(loadProperties());

	}

	public DiacriticMappings(File propsFile)
	{
		this(loadProperties(propsFile));

	}

	/**
	 * A null Properties leaves mappings null; hasMappings then returns false and normalize copies
	 * characters through unchanged.
	 */
	public DiacriticMappings(Properties properties)
	{
		this.properties = properties;

		if(this.properties != null)
		{
			debugOut("Building diacritic mappings.");

			String aString;
			Character key;
			Character value;

			// Create the hashtable to contain the mappings
			mappings = new Hashtable(150);

			// Loop counter for the mappings
			int counter = 1;

			// Look up the mapping for the current loop counter
			while((aString = properties.getProperty("DiacriticMapping"+counter)) != null)
			{
				// The key is the first character of the mapping, the value the third.

				// Create the key
				key = extractKey(aString);

				// Create the value
				value = extractValue(aString);

				// If either one isn't there then stop processing
				if((key == null || value == null))
				{
					// extractKey and extractValue return null only for a null string, which the
					// loop condition already excludes, so in practice this break is not reached.
					break;
				}

				// The lowest key gets its value
				if(key.charValue() < lowestKey)
				{
					lowestKey = key.charValue();
				}

				// Put the mapping in to the hashtable
				mappings.put(key, value);

				// Increment the loop counter
				counter++;
			}

			// -- Print out what the mappings are to make sure it is working -- //
			if(mappings != null)
			{
				// Print a helpful message to let folks know that the characters
				// in the prompt may be displayed wrong
				debugOut("The loaded mappings (as hexadecimal Unicode values):");
				debugOut("  NOTE: The command prompt will display most special");
				debugOut("        characters wrong.  Rely on the hex values for");
				debugOut("        verfication.");
				debugOut("");

				// Print out each mapping -- the original followed by the value it's
				// mapped to
				Character mapping;
				Character mappedValue;
				// The output order follows the Hashtable order, not the property numbering.
				Enumeration mappingsEnum = mappings.keys();
				while(mappingsEnum.hasMoreElements())
				{
					mapping = (Character)mappingsEnum.nextElement();
					mappedValue = (Character)mappings.get(mapping);
					debugOut("    "+mapping+" ("+Integer.toHexString(mapping.charValue())+") -> "
							+mappedValue+" ("+Integer.toHexString(mappedValue.charValue())+")");
				}
			}
			// -- End Print out what the mappings are to make sure it is working -- //
		}
	}

	protected Character extractKey(String mappingExpression)
	{
		Character key = null;

		if(mappingExpression != null)
		{
			key = new Character(mappingExpression.charAt(0));
		}

		return key;

	}

	protected Character extractValue(String mappingExpression)
	{
		Character value = null;

		if(mappingExpression != null)
		{
			value = new Character(mappingExpression.charAt(2));
		}

		return value;

	}

	public String normalize(String sourceText)
	{
		if(InsightUtilities.isNonEmpty(sourceText))
		{
			// The length never changes because each character maps to exactly one character; the
			// extra 2 is only spare capacity.
			StringBuffer normalizedText = new StringBuffer(sourceText.length() + 2);

			for(int i = 0; i < sourceText.length(); i++)
			{
				Character pattern = new Character(sourceText.charAt(i));

				// If the pattern is too low to perform mappings, then just append it
				if(pattern.charValue() < lowestKey || mappings == null)
				{
					normalizedText.append(pattern.charValue());
				}
				// The pattern is high enough to check
				else
				{
					Character mapping = (Character)mappings.get(pattern);

					// If this particular character _has_ a mapping, then append
					// the mapping to the text
					if(mapping != null)
					{
						normalizedText.append(mapping.charValue());
					}
					// If there was not a mapping for the character, then append
					// the character as-is
					else
					{
						normalizedText.append(pattern.charValue());
					}
				}
			}

			return(normalizedText.toString());

		}
		else
		{
			// Null and empty input both give an empty string.
			return("");
		}

	}

	public boolean hasMappings()
	{
		boolean hasMappings = false;

		// If the mappings hashtable is null or empty, then there aren't any mappings
		if(mappings != null && mappings.size() > 0)
		{
			hasMappings = true;
		}

		return hasMappings;

	}

}
