/*
 * Builds or loads the tree of ParserTreeElement nodes for a named panel source. During
 * construction, a name with no dot gets ".xml" or ".pnl" depending on the static recompile flag. A
 * ".xml" source is reparsed through a reflectively loaded parser unless a readable ".pnl" file
 * with the same base name exists on disk. A ".pnl" source is deserialized directly. saveTree
 * writes the root with Java serialization in the format that readTree reads back.
 */
package com.talrabex.insight.core.insightwizard.parser;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.InsightWizardResourceManager;
import com.talrabex.insight.core.insightwizard.iface.InsightWizardConsts;
import com.talrabex.insight.core.insightwizard.parser.iface.InsightWizardParser;
import com.talrabex.insight.core.insightwizard.parser.iface.ParserElementAllocator;
import com.talrabex.insight.core.insightwizard.parser.iface.ParserElementValidator;
import com.talrabex.insight.core.insightwizard.parser.iface.ParserStatus;
import com.talrabex.insight.core.insightwizard.parser.iface.ParserTree;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;
import com.talrabex.insight.core.util.CoreUtilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;

public class ParserTreeDescriptor implements InsightWizardConsts, ParserTree, ParserStatus
{
	/**
	 * Read once when the class loads; it chooses the default extension and decides whether ".xml"
	 * sources may be compiled at all.
	 */
	private static boolean dynamicRecompile = InsightWizardUtils.checkCompile();

	String sourceName;
	String compiledName;
	ParserTreeElement root;

	ParserElementAllocator allocator;
	ParserElementValidator validator;

	long elapsedTime;
	Throwable parsingError;

	InsightWizardResourceManager resMgr;

	public static boolean isDynamicallyRecompiling()
	{
		return dynamicRecompile;
	}


	public ParserTreeDescriptor(InsightWizardResourceManager resMgr, String sourceName,
	ParserElementAllocator allocator, ParserElementValidator validator)
	throws InsightWizardException
	{
		this.resMgr = resMgr;
		this.sourceName = sourceName;
		this.allocator = allocator;
		this.validator = validator;
		buildParserTree();
	}


	/**
	 * Wraps an already built element as the root; the source name, allocator and validator stay
	 * null and buildParserTree is not run.
	 */
	public ParserTreeDescriptor(ParserTreeElement element)
	{
		this.root = element;
	}


	private void buildParserTree()
	throws InsightWizardException
	{
		// Any dot anywhere counts as an extension, so "dir.v2/panel" is left as is, matches
		// neither branch below, and root stays null.
		if(sourceName.indexOf(".") < 0)
		{
			if(dynamicRecompile)
			{
				sourceName = sourceName+".xml"; //append .xml
			}
			else
			{
				sourceName = sourceName+".pnl"; //append .pnl
			}
		}

		// The match ignores case, so "Main.XML" takes this branch, and the substring below strips
		// the last four characters, giving "Main.pnl".
		if(sourceName.toLowerCase().endsWith(".xml"))
		{
			String origSource = sourceName;

			// With recompiling disabled, an explicit ".xml" name is rejected before any compiled
			// ".pnl" file is looked for.
			if(!dynamicRecompile)			
				throw new InsightWizardException("unable to compile source panel due to environment restriction");				
			
			String newName = sourceName.substring(0, sourceName.length() -".xml".length());
			newName = newName + ".pnl";

			compiledName = InsightWizardUtils.convertURIToFSPath(newName);
			File compiledVersion = new File(compiledName);

			// An existing compiled file is always used in place of the ".xml" source; the two
			// files' timestamps are not compared.
			if(compiledVersion.exists() && compiledVersion.canRead())
			{
				//we have a saved compiled version... read the tree from this file
				readTree("file:\\"+compiledName);
				InsightWizardUtils.logInfo("loaded compiled resource: " + compiledName);
				return;
			}

			//otherwise fall through
			parseTree();
		}
		else if(sourceName.toLowerCase().endsWith(".pnl"))
		{
			//try to deserialize the original tree.
			readTree();
			InsightWizardUtils.logInfo("loaded compiled resource: " + sourceName);
		}
	}


	public void parseTree()
	throws InsightWizardException
	{
		// Repeated calls are no-ops once a root exists, whether it came from parsing,
		// deserialization or the element constructor.
		if(root != null) return; //parsed already

		InsightWizardUtils.logInfo("compiling source document: " + sourceName);
		InsightWizardParser parser = loadParser();
		parser.parse(sourceName);
		// The parser keeps its own result; the tree is only taken from it after parse returns
		// without throwing.
		root = parser.getRootElement();
	}


	public ParserElementAllocator getElementAllocator()
	{
		return this.allocator;
	}


	public ParserElementValidator getElementValidator()
	{
		return this.validator;
	}



	public ParserTreeElement getRootNode()
	{
		return root;
	}


	public String getSourceName()
	{
		return sourceName;
	}


	public boolean hadParsingError()
	{
		return parsingError != null;
	}


	public Throwable getParsingError()
	{
		return parsingError;
	}


	public long getElapsedTime()
	{
		return elapsedTime;
	}


	public void saveTree(String uri)
	throws InsightWizardException
	{
		String outfileName = InsightWizardUtils.convertURIToFSPath(uri);
		saveTree(new File(outfileName));
	}


	public void saveTree(File outputFile)
	throws InsightWizardException
	{
		try
		{
			//make the dir...
			File parentDir = outputFile.getParentFile();
			// getParentFile is null for a bare file name, which then resolves against the working
			// directory.
			if(parentDir != null && !parentDir.exists()) parentDir.mkdirs();

			FileOutputStream fileOut = new FileOutputStream(outputFile);
			ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
			// Serializes every node reachable from root, which includes children, attribute
			// vectors and parent links.
			objectOut.writeObject(root);
			objectOut.flush();
			objectOut.close();
			InsightWizardUtils.logInfo("wrote compiled resource to: "+outputFile.getCanonicalPath());
		}
		catch(Throwable e)
		{
			throw new InsightWizardException(e);
		}
	}

	public void readTree()
	throws InsightWizardException
	{
		// Treats the source name itself as the URI of the serialized tree.
		readTree(sourceName);
	}

	public void readTree(String uri)
	throws InsightWizardException
	{
		try
		{
			ObjectInputStream in =
				new ObjectInputStream(new BufferedInputStream(InsightWizardUtils.readToBytes(uri)));

			// A stream holding some other class fails the cast here; that failure is logged and
			// wrapped like any read error.
			root = (ParserTreeElement) in.readObject();
			in.close();
		}
		catch(Throwable e)
		{
			CoreUtilities.logWarning("ParserTreeDescriptor: "+ e.getLocalizedMessage());
			throw new InsightWizardException(e);
		}
	}


	/**
	 * Cached after the first load, so later parses reuse the allocator and validator captured at
	 * that time.
	 */
	private InsightWizardParser parser = null;
	private Constructor theConstructor = null;

	private InsightWizardParser loadParser()
	throws InsightWizardException
	{
		if(parser == null)
		{
			try
			{
				if(theConstructor == null)
				{
					//class should be in the same directory...

					theConstructor = Class.forName("com.talrabex.insight.core.insightwizard.parser.BasicParser").getConstructor(
						new Class [] {
							ParserElementAllocator.class,
							ParserElementValidator.class
						});
				}
				// The argument order must match the (allocator, validator) signature looked up
				// above.
				parser = (InsightWizardParser) theConstructor.newInstance(
						new Object [] { allocator, validator });
			}
			catch(Throwable e)
			{
				throw new InsightWizardException("unable to dynamically load xml parser: com.talrabex.insight.core.insightwizard.parser.BasicParser");
			}
		}
		return parser;
	}

}
