package com.talrabex.insight.dataimport.sources;

import com.talrabex.insight.dataimport.DataImportUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.log4j.Logger;

/**
 * The default import source: XML files, one record document or record list document per file.
 * <pre>
 *   -source &lt;file or folder&gt;   the file, or the folder whose *.xml files are read (sorted by name)
 *                               (property import.source when the option is not given)
 *   -done &lt;folder&gt;             move committed files here (property import.doneDir; default: leave them)
 *   -failed &lt;folder&gt;           move failed files here (property import.failedDir; default: leave them)
 * </pre>
 * Every outcome is also appended to the status file (property import.statusFile, default
 * import-status.log in the working folder): {@code OK <file>} or {@code FAILED <file> <reason>}.
 */
public class FileImportSource implements ImportSource
{
	static Logger log = Logger.getLogger("com.talrabex.insight.dataimport.sources.FileImportSource");

	public static final String SOURCE_OPTION = "source";
	public static final String DONE_OPTION = "done";
	public static final String FAILED_OPTION = "failed";

	public static final String SOURCE_PROP = "import.source";
	public static final String DONE_DIR_PROP = "import.doneDir";
	public static final String FAILED_DIR_PROP = "import.failedDir";
	public static final String STATUS_FILE_PROP = "import.statusFile";

	/**
	 * The files of the current source in read order; next is the index of the first file not yet
	 * handed out.
	 */
	private List<File> files = new ArrayList<File>();
	private int next;
	private File doneDir;
	private File failedDir;
	private File statusFile;
	/**
	 * Running totals for this source object; setSource does not reset them.
	 */
	private int succeeded;
	private int failed;

	public FileImportSource()
	{
	}

	public void init(Options options)
	{
		options.addOption(SOURCE_OPTION, true, "record XML file, or folder of *.xml record files");
		options.addOption(DONE_OPTION, true, "folder the committed files are moved to");
		options.addOption(FAILED_OPTION, true, "folder the failed files are moved to");
	}

	/**
	 * A command-line option wins over its property; without -done or -failed the files stay where
	 * they are.
	 */
	public void init(CommandLine line)
	{
		Properties p = DataImportUtilities.getProps();
		String source = value(line, SOURCE_OPTION, p.getProperty(SOURCE_PROP));
		String done = value(line, DONE_OPTION, p.getProperty(DONE_DIR_PROP));
		String fail = value(line, FAILED_OPTION, p.getProperty(FAILED_DIR_PROP));
		// A relative name resolves against the working folder.
		statusFile = new File(p.getProperty(STATUS_FILE_PROP, "import-status.log"));
		doneDir = done == null ? null : new File(done);
		failedDir = fail == null ? null : new File(fail);
		setSource(source == null ? null : new File(source));
	}

	private static String value(CommandLine line, String option, String dflt)
	{
		// A null line leaves only the properties.
		if (line != null && line.hasOption(option))
			return line.getOptionValue(option);
		return dflt;
	}

	/** Sets the file or folder to read (the folder's *.xml files, sorted by name). */
	public void setSource(File source)
	{
		// A new source starts again from its first file.
		files = new ArrayList<File>();
		next = 0;
		if (source == null)
		{
			log.error("no import source given (-" + SOURCE_OPTION + " or " + SOURCE_PROP + ")");
			return;
		}
		if (source.isDirectory())
		{
			// The suffix test ignores case, so *.XML counts too; subfolders are not read.
			File[] list = source.listFiles((dir, name) -> name.toLowerCase().endsWith(".xml"));
			if (list != null)
			{
				// Files compare by path name, so file10.xml sorts before file2.xml.
				Arrays.sort(list);
				files.addAll(Arrays.asList(list));
			}
		}
		else if (source.isFile())
			files.add(source);
		else
			log.error("import source not found: " + source);
		log.info(files.size() + " record file(s) in " + source);
	}

	public HashMap<String, String> getBatch(int size)
	{
		LinkedHashMap<String, String> batch = new LinkedHashMap<String, String>();
		// A size of 0 or less still takes one file, so the loop always moves on; the batch is
		// empty only once every file was handed out.
		while (next < files.size() && batch.size() < Math.max(size, 1))
		{
			File f = files.get(next++);
			try
			{
				// The key is the file path, which markSuccess and markFailed need to move the
				// file.
				batch.put(f.getPath(), new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			}
			catch (IOException e)
			{
				// An unreadable file is reported at once, left out of the batch and never read
				// again.
				markFailed(f.getPath(), "unreadable: " + e.getMessage());
			}
		}
		return batch;
	}

	public void markSuccess(String key)
	{
		succeeded++;
		status("OK " + key);
		move(key, doneDir);
	}

	public void markFailed(String key, String message)
	{
		failed++;
		status("FAILED " + key + " " + message);
		move(key, failedDir);
	}

	/**
	 * Only logs; the counts cover every batch since construction.
	 */
	public void markSuccess()
	{
		log.info("batch closed: " + succeeded + " record file(s) imported, " + failed + " failed so far");
	}

	public int getSucceeded()
	{
		return succeeded;
	}

	public int getFailed()
	{
		return failed;
	}

	private void status(String line)
	{
		// Appends and closes per line; a failed write is only logged and the import goes on.
		try (PrintWriter w = new PrintWriter(new FileWriter(statusFile, true)))
		{
			w.println(line);
		}
		catch (IOException e)
		{
			log.error("cannot write " + statusFile + ": " + e.getMessage());
		}
	}

	private void move(String key, File dir)
	{
		if (dir == null || key == null || key.length() == 0)
			return;
		File f = new File(key);
		// A key that is no longer a file, for example one already moved, is left alone.
		if (!f.isFile())
			return;
		try
		{
			dir.mkdirs();
			// A file of the same name already in the folder is overwritten.
			Files.move(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e)
		{
			log.error("cannot move " + f + " to " + dir + ": " + e.getMessage());
		}
	}
}
