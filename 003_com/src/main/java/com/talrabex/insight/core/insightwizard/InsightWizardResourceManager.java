package com.talrabex.insight.core.insightwizard;

import com.talrabex.insight.core.insightwizard.iface.InsightWizardConsts;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeDescriptor;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;
import com.talrabex.insight.core.insightwizard.parser.iface.ParserElementAllocator;
import com.talrabex.insight.core.insightwizard.parser.iface.ParserElementValidator;
import com.talrabex.insight.core.insightwizard.parser.iface.ParserTree;
import com.talrabex.insight.core.util.CoreUtilities;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Dictionary entries are stored in this Hashtable itself, so keys and values must be non-null; a
 * dictionary child without a key or value attribute makes put throw.
 */
public class InsightWizardResourceManager extends Hashtable implements InsightWizardConsts, CoreUtilities.MacroResolver
{
	//
	// Private data
	//

	/** Cache of parser tree descriptors, keyed by source name. */
	private static Hashtable parseTrees = new Hashtable();


	//
	// Public constructors
	//

	/** Default constructor */
	public InsightWizardResourceManager()
	{
		// Registers this instance as the resolver in CoreUtilities, so the most recently built
		// manager replaces any earlier one.
		CoreUtilities.setResolver(this);
		
		// The user.region property takes precedence over user.country; "US" is the fallback only
		// when neither is set.
		String countryCode = System.getProperty("user.region") != null
				? System.getProperty("user.region")
				: System.getProperty("user.country", "US");
		
		addDictionaryEntry("LANG", System.getProperty("user.language", "en"));
		addDictionaryEntry("COUNTRY", countryCode);
		// LOCALE joins language and country, for example "en" and "US" give "en_US".
		addDictionaryEntry("LOCALE", System.getProperty("user.language", "en") + "_" + countryCode);
	}


	//
	// Public methods
	//

	/**
	 * Resolves a string containing macro(s) with actual values contained within the dictionary.
	 */
	public String resolveMacroReferences(String sourceString)
	{
		if (sourceString == null)
		{
			return sourceString;
		}

		// Each pass copies the text between macros and substitutes each ${KEY}; for example
		// "${LANG}_x" with LANG "en" gives "en_x".
		int index = sourceString.indexOf("${");
		if (index >= 0)
		{
			int offset = 0;
			StringBuffer retBuffer = new StringBuffer();
			while (index >= 0)
			{
				try
				{
					// This call throws only if offset has passed index, which the loop below never
					// produces; the exception is logged and the loop continues.
					retBuffer.append(sourceString.substring(offset, index));
				}
				catch (StringIndexOutOfBoundsException e)
				{
					CoreUtilities.logException("resmgr", e);
				}
				//end try

				index += 2;
				// If there is no closing brace, indexOf returns -1, so endIndex is one less than
				// index and the substring call below throws.
				int endIndex = index + sourceString.substring(index).indexOf("}");
				String key = sourceString.substring(index, endIndex);
				// An unknown key yields null, which the buffer appends as the text "null".
				String value = getDictionaryEntry(key);

				retBuffer.append(value);

				offset = endIndex + 1;
				index = sourceString.substring(offset).indexOf("${");
				if (index >= 0)
				{
					index += offset;
				}
			} //end while

			retBuffer.append(sourceString.substring(offset));

			// The result is resolved again, so values that contain macros are expanded as well. A
			// value that refers back to itself recurses without end.
			return resolveMacroReferences(retBuffer.toString());
		} //end if

		return sourceString;
	} //end resolveMacroReferences

	/**
	 * Adds a series of key-value pairs from the dictionary parser tree element
	 * into the dictionary.
	 *
	 * One can use macro references inside the value statement of a dictionary e.g.,
	 *  <key="USER_LANGUAGE" value = "${locale}">
	 */
	public void addDictionary(ParserTreeElement element)
	{
		if (element == null)
		{
			return;
		}
		// Only elements named "dictionary" supply entries; any other element is searched
		// recursively through its children.
		if (element.getLName().equals("dictionary"))
		{
			Iterator iter = element.getChildren().iterator();
			while (iter.hasNext())
			{
				ParserTreeElement child = (ParserTreeElement) iter.next();
				String key = child.searchAttributeList("key");
				String value = child.searchAttributeList("value");
				CoreUtilities.logInfo("dictionary entry added - key: " + key + " value: " + value);
				addDictionaryEntry(key, value);
			} //end while
		}
		else
		{
			Iterator iter = element.getChildren().iterator();
			while (iter.hasNext())
			{
				ParserTreeElement child = (ParserTreeElement) iter.next();
				addDictionary(child);
			}
		}
	} //end addDictionary

	/**
	 * Adds an entry into the dictionary.
	 */
	public void addDictionaryEntry(String key, String value)
	{
		put(key, value);
	} //end addDictionaryEntry

	/**
	  * Gets an entry from the dictionary.
	  */
	public String getDictionaryEntry(String key)
	{
		// Values are stored raw and resolved each time they are read, so a macro picks up the
		// current value of the entry it names.
		return resolveMacroReferences((String) get(key));
	}

	public void loadParserTree(final String sourceName)
	{
		// Parses on a background thread; failures are only logged, and callers are not notified
		// when parsing finishes.
		Thread parserLoader = new Thread("TreeLoader")
		{
			public void run()
			{
				ParserTreeDescriptor pDesc = null;

				try
				{
					// An InsightWizardException thrown here leaves pDesc null and is logged; a
					// RuntimeException escapes the thread and ends it.
					pDesc = (ParserTreeDescriptor)getParserTree(sourceName);
					pDesc.parseTree();
				}
				catch (InsightWizardException e)
				{
					CoreUtilities.logException("resmgr", e);
				}
				//end try
			}
		}; //end preload resolver

		parserLoader.start();
	}

	/**
	  * Returns the corresponding parsertree descriptor object.
	  */
	public ParserTree getParserTree(String sourceName) throws InsightWizardException
	{
		return getParserTree(sourceName, null, null);
	}

	/**
	  * Returns the corresponding parsertree descriptor object.
	  */
	public ParserTree getParserTree(String sourceName, ParserElementAllocator allocator,
			ParserElementValidator validator) throws InsightWizardException
	{
		// The cache is static and shared by every manager, and is keyed by the name after macro
		// resolution.
		sourceName = resolveMacroReferences(sourceName);
		ParserTree theDescriptor = (ParserTree)parseTrees.get(sourceName);
		if (theDescriptor == null)
		{
			theDescriptor = new ParserTreeDescriptor(this, sourceName, allocator, validator);
			// Access is synchronized per call, but the get and put are not one atomic step, so two
			// threads can both create descriptors.
			parseTrees.put(sourceName, theDescriptor);
		}
		else if (theDescriptor.getRootNode() == null)
		{
			theDescriptor.parseTree();
		}
		//end if

		return theDescriptor;
	} //end getParserTree
} //end InsightWizardResourceManager
