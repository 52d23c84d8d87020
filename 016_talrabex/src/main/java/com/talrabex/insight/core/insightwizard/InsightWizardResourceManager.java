/*
 * Keeps a string dictionary, stored in the Hashtable this class extends, that expands ${key}
 * macros for the program, plus a cache of parser trees shared by all instances. The constructor
 * installs each new instance as the CoreUtilities macro resolver and seeds LANG, COUNTRY and
 * LOCALE; addDictionary adds entries from dictionary elements of a parsed tree. Tree names are
 * macro-expanded before lookup, and loadParserTree parses a cached tree on its own thread.
 */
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
 * This class maintains dictionary of resources, parser trees that act in
 * an input definitional manner in the creation of all InsightWizard elements
 * when called by the InsightWizard creation mechanism.
 */

public class InsightWizardResourceManager extends Hashtable implements InsightWizardConsts,
																	   CoreUtilities.MacroResolver
{
	/**
	 * Static, so one cache keyed by the expanded source name serves every manager and is also read
	 * from loader threads.
	 */
	private static Hashtable parseTrees = new Hashtable();

	public InsightWizardResourceManager()
	{
		CoreUtilities.setResolver(this);
		String countryCode = null;

		// user.region takes priority over user.country, and with neither set the country is US, so
		// language en gives LOCALE en_US.
		if(System.getProperty("user.region") != null)
		{
			countryCode = System.getProperty("user.region");
		}
		else
		{
			countryCode = System.getProperty("user.country", "US");
		}

		addDictionaryEntry("LANG", System.getProperty("user.language", "en"));
		addDictionaryEntry("COUNTRY", countryCode);
		addDictionaryEntry("LOCALE",System.getProperty("user.language", "en") + "_" + countryCode);
	}

	public String resolveMacroReferences(String sourceString)
	{
		// Each ${key} is replaced by its entry, itself expanded by getDictionaryEntry, and the
		// whole result is expanded again until no ${ remains. Example: with LANG=en, "${LANG}_x"
		// reads key LANG between offsets 2 and 6, appends en, moves offset to 7 and appends _x. A
		// key with no entry appends the text null, since the lookup yields null and StringBuffer
		// appends that as text.
		if((sourceString != null) && (sourceString.indexOf("${") >= 0))
		{
			int offset = 0;
			int index = sourceString.indexOf("${");
			StringBuffer retBuffer = new StringBuffer();

			while(index >= 0)
			{
				try
				{
					retBuffer.append(sourceString.substring(offset, index));
				}
				catch(StringIndexOutOfBoundsException e)
				{
					CoreUtilities.logException("resmgr", e);
				}

				index += 2;
				int endIndex = index + sourceString.substring(index).indexOf("}");
				String key = sourceString.substring(index, endIndex);
				String value = getDictionaryEntry(key);
				retBuffer.append(value);
				offset = endIndex + 1;
				// This index is relative to offset, hence the shift below.
				index = sourceString.substring(offset).indexOf("${");
				
				if(index >= 0)
				{
					index += offset;
				}
			}

			retBuffer.append(sourceString.substring(offset));
			return resolveMacroReferences(retBuffer.toString());
		}

		return sourceString;
	}

	public void addDictionary(ParserTreeElement element)
	{
		if(element != null)
		{
			// Children of a dictionary element are read as entries from their key and value
			// attributes; any other element is only searched deeper.
			if(element.getLName().equals("dictionary"))
			{
				Iterator iter = element.getChildren().iterator();
				ParserTreeElement child = null;
				String key = null;
				String value = null;

				while(iter.hasNext())
				{
					child = (ParserTreeElement) iter.next();
					key = child.searchAttributeList("key");
					value = child.searchAttributeList("value");
					CoreUtilities.logInfo("dictionary entry added - key: " + key + " value: " + value);
					addDictionaryEntry(key,value);
				}
			}
			else
			{
				Iterator iter = element.getChildren().iterator();
				ParserTreeElement child = null;

				while(iter.hasNext())
				{
					child = (ParserTreeElement) iter.next();
					addDictionary(child);
				}
			}
		}

		return;
	}

	public void addDictionaryEntry(String key, String value)
	{
		// Hashtable rejects a null key or value with NullPointerException; a repeated key replaces
		// the earlier value.
		put(key, value);
	}

	public String getDictionaryEntry(String key)
	{
		return resolveMacroReferences((String) get(key));
	}

	public void loadParserTree(final String sourceName)
	{
		// parses the named tree on a background thread
		Thread treeLoader = new Thread("TreeLoader")
		{
			public void run()
			{
				try
				{
					// The cast relies on getParserTree creating ParserTreeDescriptor instances; a
					// parse failure is only logged.
					ParserTreeDescriptor parserTree = (ParserTreeDescriptor)getParserTree(sourceName);
					parserTree.parseTree();
				}
				catch(InsightWizardException e)
				{
					CoreUtilities.logException("resmgr", e);
				}
			}
		};

		treeLoader.start();
	}

	public ParserTree getParserTree(String sourceName) throws InsightWizardException
	{
		return getParserTree(sourceName, null, null);
	}

	public ParserTree getParserTree(String sourceName, ParserElementAllocator allocator, ParserElementValidator validator)
		throws InsightWizardException
	{
		// The name is resolved before the lookup, as the put below stores it under that name.
		sourceName = resolveMacroReferences(sourceName);
		ParserTree theDescriptor = (ParserTree)parseTrees.get(sourceName);

		// Only the first request for a name builds the descriptor, so later allocator and
		// validator arguments are ignored; a cached tree with no root yet is parsed here on the
		// caller's thread.
		if(theDescriptor == null)
		{

			theDescriptor = new ParserTreeDescriptor(this, sourceName, allocator, validator);
			parseTrees.put(sourceName,theDescriptor);
		}
		else
		{
			if(theDescriptor.getRootNode() == null)
			{
				theDescriptor.parseTree();
			}
		}

		return theDescriptor;
	}
} // InsightWizardResourceManager
