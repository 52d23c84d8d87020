/*
 * Ant task that parses panel XML source files with a configurable SAX parser class and saves each
 * parsed element tree to an output file with the configured suffix. The task runs execute, which
 * first calls validateAttributes to check and normalise the source and destination settings. It
 * then compiles the single file, if one is set, and after that every fileset, passing each batch
 * to compile, which calls compileFile per file. The parser field is shared state: compileFile
 * replaces it before each parse, and resolveEntity reads its document locator while that parse is
 * running.
 */
package com.talrabex.insight.core.util;

import com.talrabex.insight.core.insightwizard.parser.BasicParser;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeDescriptor;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.util.FileUtils;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PanelCompiler
	extends Task
	implements EntityResolver
{
	/**
	 * The class name handed to BasicParser each time a file is compiled.
	 */
	protected String parserClass = "org.apache.xerces.parsers.SAXParser";
	protected File schema = null;
	protected File srcDir = null;
	protected String suffix = "pnl";
	protected File file = null;
	protected File destFile = null;
	protected File destDir = null;
	protected int verbose = Project.MSG_WARN;
	/**
	 * When false, missing sources and per-file compile failures are logged and the task carries
	 * on; when true, they throw BuildException.
	 */
	protected boolean failonerror = false;
	protected Vector filesets = new Vector();
	protected Hashtable fileCompileMap = new Hashtable();

	FileUtils fileUtils = FileUtils.newFileUtils();


	/**
	 * Replaced for every file in compileFile; resolveEntity depends on it pointing at the parser
	 * that is currently parsing.
	 */
	protected BasicParser parser;


	/**
	 * Runs once when the class loads, so the two mappings are registered with InsightWizardUtils
	 * before any task instance parses.
	 */
	static
	{
		InsightWizardUtils.registerInputSourceMapping("http://www.selmevia.com/xsd/lunawizard-1.1.xsd", "panels/lunawizard-1.1.xsd");
		InsightWizardUtils.registerInputSourceMapping("http://www.selmevia.com/xsd/lunawizard.xsd", "panels/lunawizard.xsd");
	}
	public PanelCompiler()
	{}

	public void setParser(String parserClass)
	{
		this.parserClass = parserClass;
	}

	public void setVerbose(int level)
	{
		verbose = level;
	}

	public void setSrcdir(File srcDir)
	{
		this.srcDir = srcDir;
	}

	public void setSchema(File schema)
	{
		this.schema = schema;
	}

	public void setDestdir(File destDir)
	{
		this.destDir = destDir;
	}

	public void setSuffix(String suffix)
	{
		this.suffix = suffix;
	}

	public void addFileset(FileSet set)
	{
		filesets.add(set);
	}

	public void setFailOnError(boolean failonerror)
	{
		this.failonerror = failonerror;
	}

	public void setFile(File file)
	{
		this.file = file;
	}

	public void execute()
		throws BuildException
	{
		File savedFile = file;
		File savedDest = destFile;
		File savedDestDir = destDir;
		FileSet savedFileSet = null;

		if(file == null && destFile != null && filesets.size() == 1)
		{
			savedFileSet = (FileSet)filesets.elementAt(0);
		}

		// This must run before the source checks because it can move a one-file fileset into file,
		// remove that fileset, and derive destDir from destFile.
		validateAttributes();

		if(file != null)
		{
			if(file.exists())
			{
				if(destFile == null)
				{
					// By default the destination is destDir plus the source's own name, and this
					// is used only for the timestamp check below.
					destFile = new File(destDir, file.getName());
				}

				// The source is skipped only when the destination is at least as new; for example,
				// a source modified at 1000 and a destination at 2000 is omitted.
				if(destFile.exists() && file.lastModified() <= destFile.lastModified())
				{
					log(file + " omitted as " + destFile + " is up to date.", Project.MSG_VERBOSE);
				}
				else
				{
					compile(file.getParentFile(), destDir, new String[]{file.getName()}, new String[]{});
				}
			}
			else
			{
				String msg = "Warning: Could not find file " + file.getAbsolutePath() + " to compile.";

				if(failonerror)
				{
					throw new BuildException(msg);
				}
				else
				{
					log(msg);
				}
			}
		}

		for(int i=0; i < filesets.size(); i++)
		{
			FileSet fs = null;
			DirectoryScanner ds = null;

			try
			{
				fs = (FileSet)filesets.elementAt(i);
				ds = fs.getDirectoryScanner(getProject());
			}
			catch(BuildException e)
			{
				// With failonerror off, only scanner errors whose message ends in " not found."
				// are skipped; every other error is rethrown.
				if(!failonerror && e.getMessage().endsWith(" not found."))
				{
					log("Warning: " + e.getMessage());
					continue;
				}
				else
				{
					throw e;
				}
			}

			// Included names are relative to the fileset's directory, so that directory becomes
			// the base against which compileFile resolves them.
			compile(fs.getDir(getProject()), destDir, ds.getIncludedFiles(), ds.getIncludedDirectories());
		}
	}

	protected void compile(File baseDir, File outDir, String[] fileNames, String[] dirNames)
		throws BuildException
	{
		// A failure for a single file stops the task when failonerror is set; otherwise it is
		// logged and the remaining files are still compiled.
		try
		{
			log("compiling " + fileNames.length + " panel source files to " + outDir);

			for(int i=0; i < fileNames.length; i++)
			{
				try
				{
					compileFile(baseDir, outDir, fileNames[i]);
				}
				catch(Throwable t)
				{
					if(failonerror)
					{
						throw new BuildException(t);
					}
					log("Warning: Could not compile " + fileNames[i] + ": " + t, Project.MSG_WARN);
				}
			}

			for(int i=0; i < dirNames.length; i++)
			{
				continue;
			}
		}
		catch(BuildException e)
		{
			throw e;
		}
	}


	protected void compileFile(File baseDir, File outDir, String file)
		throws Throwable
	{
		// A new parser is built per file, with this task as its entity resolver, so external
		// entity lookups go through resolveEntity.
		parser = new BasicParser(parserClass);
		parser.getReader().setEntityResolver(this);

		File inFile = new File(baseDir, file);
		parser.parse(inFile.getCanonicalPath());

		// The name is cut at the first ".xml", so "main.xml" becomes "main.pnl" with the default
		// suffix; a name without ".xml" makes substring throw, which compile then logs or
		// rethrows.
		String outFileName =
			file.substring(0, file.indexOf(".xml")) + "." + suffix;

		File outFile = new File(outDir, outFileName);

		new ParserTreeDescriptor(parser.getRootElement()).saveTree(outFile);
	}


	protected void validateAttributes()
		throws BuildException
	{
		// Source and destination rules are checked in order, and the first rule that fails ends
		// the task.
		if(file == null && filesets.size() == 0)
		{
			throw new BuildException("Specify at least one source - a file or a fileset.");
		}

		if(destFile != null && destDir != null)
		{
			throw new BuildException("Only one of tofile and todir may be set.");
		}

		if(destFile == null && destDir == null)
		{
			throw new BuildException("One of tofile or todir must be set.");
		}

		if(file != null && file.exists() && file.isDirectory())
		{
			throw new BuildException("Use a fileset to copy directories.");
		}

		// Call-Specific Task Checks
		//
		if(destFile != null && filesets.size() > 0)
		{
			// only one fileset allowed
			if(filesets.size() > 1)
			{
				throw new BuildException("Cannot concatenate multiple files into a single file.");
			}
			else
			{
				// The single fileset must contain exactly
				// one file (no more, no less).
				DirectoryScanner ds = ((FileSet)filesets.elementAt(0)).getDirectoryScanner(getProject());
				String[] srcFiles = ds.getIncludedFiles();

				if(srcFiles.length == 0)
				{
					throw new BuildException("Cannot perform operation from directory to file.");
				}
				else if(srcFiles.length != 1)
				{
					throw new BuildException("Cannot concatenate multiple files into a single file.");
				}
				else
				{
					// add the single source file
					if(file != null)
					{
						throw new BuildException("Cannot concatenate multiple files into a single file.");
					}
					else
					{
						// The lone fileset entry becomes the single file, and the fileset is
						// removed so the loop in execute does not compile it a second time.
						file = new File(ds.getBasedir(), srcFiles[0]);
						filesets.removeElementAt(0);
					}
				}
			}
		}

		if(destFile != null)
		{
			// After this, destDir always holds the output directory that compile writes into,
			// whichever destination attribute was given.
			destDir = fileUtils.getParentFile(destFile);
		}
	}


	public InputSource resolveEntity(String publicId, String systemId)
		throws SAXException, IOException
	{
		// Passes the public id and current line and column of the document being parsed along with
		// the requested ids.
		return InsightWizardUtils.resolveEntity(publicId, systemId, parser.getDocumentLocator().getPublicId(),
			parser.getDocumentLocator().getLineNumber(), parser.getDocumentLocator().getColumnNumber());
	}
}
