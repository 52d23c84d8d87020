package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Loads single-character substitutions from a properties file and rewrites strings through them,
 * so indexed text can be compared without diacritics.
 */
public class DiacriticMappings
{
    public static final int DEFAULT_DEBUG_LEVEL = 3;

    /**
     * Return a Properties object from the default properties file.
     * @return  <CODE>Properties</CODE>
     */
    public static Properties loadProperties()
    {
        return loadProperties(PROPS_FILE);
    }

    /**
     * Return a Properties object from the given properties file.
     * @param   datFile The file to load properties from.
     * @return <CODE>Properties</CODE>
     */
    public static Properties loadProperties(File datFile)
    {
        if (datFile != null)
        {
            return (loadProperties(datFile.getPath()));
        }
        return null;
    }

    /**
     * Return a Properties object from the given properties file.
     * @param   filename The path to load properties from.
     * @return <CODE>Properties</CODE>
     */
    public static Properties loadProperties(String filename)
    {
        return (InsightUtilities.loadProperties(filename));
    }

    public static final String PROPS_FILE =
    	InsightUtilities.getUserDirFilepath("DiacriticMappings.dat");

    protected Properties properties; //the properties object initialized with the mappings data file
    protected Hashtable mappings; //the character-to-character mappings built from the properties
    protected char lowestKey = '\uffff'; //starts at the max char value so any mapping key lowers it

    /**
     * Default constructor. Loads the mappings from the default properties file.
     */
    public DiacriticMappings()
    {
        this(loadProperties());
    }

    /**
     * Constructor using a provided properties file.
     * @param   datFile A properties file.
     */
    public DiacriticMappings(File datFile)
    {
        this(loadProperties(datFile));
    }

    /**
     * Constructor. Takes a properties object and builds a hashtable of mappings from the
     * properties named DiacriticMapping1, DiacriticMapping2, and so on.  Each value holds the
     * key character at index 0 and the character it maps to at index 2.  Loading stops at the
     * first missing number in the sequence.
     */
    public DiacriticMappings(Properties props)
    {
        this.properties = props;
        // With null properties the mappings table is never created, so hasMappings returns false
        // and normalize copies input unchanged.
        if (this.properties == null)
        	return;
        debugOut("Building diacritic mappings.");
        //create the mappings
        this.mappings = new Hashtable(150);
        //get and extract the individual mappings, stopping when a gap occurs
        String dcMapping = null;
        Character dcMappingKey = null;
        Character dcMappingValue = null;
        // Numbering must be contiguous from 1: a missing DiacriticMapping number ends loading, and
        // later entries are ignored.
        for (int mappingNumber = 1; ; mappingNumber++)
        {
            dcMapping = properties.getProperty("DiacriticMapping" + mappingNumber);
            if (dcMapping == null) break;
            // A value shorter than one char throws from charAt, and one shorter than three throws
            // from extractValue; a line like "a=b" maps index 0 to index 2.
            dcMappingKey = extractKey(dcMapping);
            dcMappingValue = extractValue(dcMapping);
            // Both extractors return null only for a null string, which the previous check already
            // stops, so this break is a second guard.
            if (dcMappingKey == null || dcMappingValue == null) break;
            if (dcMappingKey.charValue() < lowestKey) this.lowestKey = dcMappingKey.charValue();
            // A repeated key replaces the earlier mapping, but lowestKey still reflects the
            // smallest key seen.
            this.mappings.put(dcMappingKey, dcMappingValue);
        }
        //output a list of the mappings if there are any
        if (this.mappings != null)
        {
            debugOut("The loaded mappings (as hexadecimal Unicode values):");
            debugOut("  NOTE: The command prompt will display most special");
            debugOut("        characters wrong.  Rely on the hex values for");
            debugOut("        verfication.");
            debugOut("");
            Character k, v;
            for (Enumeration e = this.mappings.keys(); e.hasMoreElements();)
            {
                k = (Character)e.nextElement();
                v = (Character)this.mappings.get(k);
                debugOut("    " + k + " (" + Integer.toHexString(k.charValue()) + ")"
                        + " -> " + v + " (" + Integer.toHexString(v.charValue()) + ")");
            }
        }
    }

    /**
     * Gets the mapping key char from the given property value.  Extracts
     * the key character assuming the value is of the format described in
     * the constructor.
     * @param mappingString The current mapping property value.
     * @returns The character to be mapped.
     */
    protected Character extractKey(String mappingString)
    {
        Character c = null;
        // Only index 0 is read; characters after it up to the value position are not checked.
        if (mappingString != null) c = new Character(mappingString.charAt(0));
        return (c);
    }

    /**
     * Gets the mapping value char from the given property value.  Extracts
     * the value character assuming the value is of the format described in
     * the constructor.
     * @param mappingString The current mapping property value.
     * @returns The character to map to.
     */
    protected Character extractValue(String mappingString)
    {
        Character c = null;
        // Reads index 2, so index 1 is skipped as a separator of any kind.
        if (mappingString != null) c = new Character(mappingString.charAt(2));
        return (c);
    }

    /**
     * Returns the normalized form of the given string.
     * @param s The string to normalize.
     * @return The normalized string.
     */
    public String normalize(String s)
    {
        // Null and empty input both return "" rather than null.
        if (InsightUtilities.isNonEmpty(s))
        {
            // Mappings are one char to one char, so the output length equals the input length; the
            // extra 2 is spare capacity.
            StringBuffer toReturn = new StringBuffer(s.length() + 2);
            Character original, normalized;
            for (int i = 0; i < s.length(); i++)
            {
                original = new Character(s.charAt(i));
                // The lowestKey test is a cheap filter: chars below every mapping key cannot match
                // and are copied directly.
                if (original.charValue() >= this.lowestKey && this.mappings != null)
                {
                    normalized = (Character)this.mappings.get(original);
                    if (normalized != null) toReturn.append(normalized.charValue());
					else toReturn.append(original.charValue());
                }
                else toReturn.append(original.charValue());
            }
            return (toReturn.toString());
        }
        return ("");
    }

    /**
     * Returns whether or not this object is prepared to do useful work.
     * @return Whether or not this object has mappings.
     */
    public boolean hasMappings()
    {
        boolean toReturn = false;
        // A table that exists but is empty counts as having no mappings, for example when
        // DiacriticMapping1 is absent.
        if (this.mappings != null && this.mappings.size() > 0) toReturn = true;
        return (toReturn);
    }

    /**
     * Command-line check: loads the default file and prints the normalized form of the first
     * argument.
     */
    public static void main(String args[])
    {
        Debug.setDebugLevel(DEFAULT_DEBUG_LEVEL);
        DiacriticMappings dcm = new DiacriticMappings();
        if (dcm.hasMappings())
        {
            if (args.length > 0) debugOut("Normalized: " + dcm.normalize(args[0]));
            else debugOut("No arguments given.");
        }
        else
            debugOut("No mappings were created.");
    }

    public static void debugOut(String text)
    { Debug.debugOut("DiacriticMappings: " + text, DEFAULT_DEBUG_LEVEL); }

    public static void debugOut(String text, int level)
    { Debug.debugOut("DiacriticMappings: " + text, level); }
    protected int debugLevel = DEFAULT_DEBUG_LEVEL;
}
