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

/**
 * ParserTreeDescriptor  is a wrapper for the root node of the
 * uidl document.<p>
 *
 * This class handles runtime instantiation of the parser, and compiling
 * and resolution of resources.<br>
 * Resource resolution works like so:
 * For an .xml source, the compiled version (.pnl) beside it is looked up.
 * If the .pnl exists and is readable, then it is loaded.
 * Otherwise the xml document is compiled.<br>
 * If dynamic compilation is disabled, an exception is thrown since we're
 * unable to compile the uidl document (xml).<p>
 */

public class ParserTreeDescriptor extends Object implements InsightWizardConsts, ParserTree, ParserStatus {

	/**
	 * Read once when the class loads and shared by every instance, so later environment changes
	 * have no effect.
	 */
	private static boolean dynamicRecompile = InsightWizardUtils.checkCompile();
	String sourceName;          // contains the URI (absolute) file name
	String compiledName;        // contains absolute filespec
	ParserTreeElement root;     // rooted parser tree
	ParserElementAllocator allocator;  // element allocation factory
	ParserElementValidator validator;  // xml validator
	long elapsedTime;
	Throwable parsingError;
	InsightWizardResourceManager resMgr;

	public static boolean isDynamicallyRecompiling() { return dynamicRecompile; }

	/**
	 * The tree is built here, so construction fails when neither a compiled copy nor a permitted
	 * compile is available.
	 */
	public ParserTreeDescriptor(InsightWizardResourceManager resMgr, String sourceName, ParserElementAllocator allocator, ParserElementValidator validator) throws InsightWizardException {
		this.resMgr = resMgr;
		this.sourceName = sourceName;
		this.allocator = allocator;
		this.validator = validator;
		buildParserTree();
	}

	/**
	 * Wraps an existing tree with no source, allocator or validator; parseTree returns at once
	 * because root is already set.
	 */
	public ParserTreeDescriptor(ParserTreeElement element)
	{ root = element; }

	private void buildParserTree() throws InsightWizardException {
		// Any dot counts, even one in a directory name: "a.b/main" gets no extension and so ends
		// neither in .xml nor .pnl. A name with another extension loads nothing and root stays
		// null.
		if (sourceName.indexOf(".") < 0) {
			if (dynamicRecompile) sourceName += ".xml";
			else sourceName += ".pnl";
		}
	// an xml source is loaded from its compiled copy when one is readable
		if (sourceName.toLowerCase().endsWith(".xml")) {
			String origSource = sourceName;
			{
				// "panels/main.xml" looks for "panels/main.pnl", converted to a filesystem path
				// for the existence check.
				String newName = sourceName.substring(0, sourceName.length() - ".xml".length()) + ".pnl";
				compiledName = InsightWizardUtils.convertURIToFSPath(newName);
				File compiledVersion = new File(compiledName);
				if (compiledVersion.exists() && compiledVersion.canRead()) {
					readTree("file:\\" + compiledName);
					InsightWizardUtils.logInfo("loaded compiled resource: " + compiledName);
					return;
				}
				else if (dynamicRecompile) {
				// compile from source if dynamic recompile enabled
						parseTree();
					}
				else throw new InsightWizardException("unable to compile source panel due to environment restriction");
			}
		}
		else if (sourceName.toLowerCase().endsWith(".pnl")) {
			readTree();
			InsightWizardUtils.logInfo("loaded compiled resource: " + sourceName);
		}
	}

	public void parseTree() throws InsightWizardException
	{
		// Returns early once a tree exists, so repeated calls neither reparse nor replace a loaded
		// compiled tree.
		if (root != null) return;
		InsightWizardUtils.logInfo("compiling source document: " + sourceName);
		InsightWizardParser parser = loadParser();
		parser.parse(sourceName);
		root = parser.getRootElement();
	}


	public ParserElementAllocator getElementAllocator()
	{ return allocator; }

	public ParserElementValidator getElementValidator()
	{ return validator; }

	public ParserTreeElement getRootNode()
	{ return root; }

	public String getSourceName()
	{ return sourceName; }

	public boolean hadParsingError()
	{ return (parsingError != null); }

	public Throwable getParsingError()
	{ return parsingError; }

	public long getElapsedTime()
	{ return elapsedTime; }

	public void saveTree(String uri) throws InsightWizardException {
		String outfileName = InsightWizardUtils.convertURIToFSPath(uri);
		saveTree(new File(outfileName));
	}

	/**
	 * Writes root with Java serialization; readTree expects exactly this single-object format.
	 */
	public void saveTree(File outputFile) throws InsightWizardException {
		try {
			ObjectOutputStream s;
			File parentDir = outputFile.getParentFile();
			if (!parentDir.exists()) parentDir.mkdirs();
			FileOutputStream out = new FileOutputStream(outputFile);
			s = new ObjectOutputStream(out);
			s.writeObject(root);
			s.flush();
			s.close();
			InsightWizardUtils.logInfo("wrote compiled resource to: " + outputFile.getCanonicalPath());
		}
		catch (Throwable e) { throw new InsightWizardException(e); }
	}

	public void readTree() throws InsightWizardException {
		readTree(sourceName);
	}

	public void readTree(String uri) throws InsightWizardException {
		try {
			ObjectInputStream s = new ObjectInputStream(new BufferedInputStream(InsightWizardUtils.readToBytes(uri)));
			// The stream must hold one ParserTreeElement; any other object type fails the cast and
			// is rethrown wrapped.
			root = (ParserTreeElement) s.readObject();
			s.close();
		}
		catch (Throwable e)
		{
			CoreUtilities.logWarning("ParserTreeDescriptor: " + e.getLocalizedMessage());
			throw new InsightWizardException(e);
		}
	}

	/**
	 * Created lazily on first compile and reused by this descriptor afterwards.
	 */
	private InsightWizardParser parser = null;
	private Constructor theConstructor = null;

	private InsightWizardParser loadParser() throws InsightWizardException
	{
		if (parser == null)
		{
			try
			{
			// make sure we have a constructor to use
				if (theConstructor == null)
					theConstructor = Class.forName("com.talrabex.insight.core.insightwizard.parser.BasicParser").getConstructor(new Class[]{
						ParserElementAllocator.class,
						ParserElementValidator.class});

			// instantiate the parser
				parser = (InsightWizardParser)theConstructor.newInstance(new Object[]{ allocator, validator });
			}
			catch(Throwable e)
			{
				throw new InsightWizardException("unable to dynamically load xml parser: com.talrabex.insight.core.insightwizard.parser.BasicParser");
			}
		}
		return(parser);
	}


}
