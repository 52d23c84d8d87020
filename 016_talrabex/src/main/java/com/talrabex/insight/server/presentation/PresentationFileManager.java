/*
 * Stores presentations, which are ImageSeries objects, as serialized files under a root directory
 * with one subdirectory per group, each file named from its series name. Each group may also hold
 * a properties list file of series names that getPresentationNames uses as a cache: it is built
 * from the loaded presentations when absent, and savePresentation and deletePresentation delete it
 * so the next request rebuilds it. Reading goes through InsightPkgSetterInputStream and writing
 * through InsightPkgRemoverOutputStream; I/O and deserialization errors are logged and reported as
 * null or false.
 */
package com.talrabex.insight.server.presentation;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.EnhancedProperties;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.io.InsightPkgRemoverOutputStream;
import com.talrabex.insight.server.io.InsightPkgSetterInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Vector;

//=====
//= Class:			PresentationFileManager
// DESCRIPTION:		This component deals with the retrieval and storage
//					of presentations.
//=====
public class PresentationFileManager implements FilenameFilter
{
	public static final String COMPONENT_NAME = "PresentationFileManager";
	public static final String COMPONENT_CODE = "PresentationFileManager";
	public static final String PRES_FILE_EXT  = "prs";
	public static final String LIST_FILE_EXT  = "lst";

	public static final String GROUP_PREFIX		= "Group-";
	public static final String SERIES_PREFIX	= "Presentation-";
	/**
	 * The index is appended to this key, giving presentation.0, presentation.1 and so on, both
	 * when the list file is written and when it is read.
	 */
	public static final String PRESENTATION_KEY	= "presentation.";

	public static void debugOut(String message)
	{
		Debug.debugOut(COMPONENT_NAME + ": " + message, 2);
	}

	public static void debugOut(String message, int level)
	{
		Debug.debugOut(COMPONENT_NAME + ": " + message, level);
	}

	//==== Member Variables

	protected String presFilePath = "Presentation-Files";

	//==== Constructor

	public PresentationFileManager(String directoryPath)
	{
		// A null path keeps the default relative name, which File resolves against the process
		// working directory.
		if (directoryPath != null)
		{
			presFilePath = directoryPath;
		}
	}

	public List getPresentationNames(int groupID)
	{
		// First check for the presentation list file
		EnhancedProperties props = getPropertyFile(groupID);

		List names = new Vector(0);

		// No list file yet, so every presentation in the group is deserialized to get its name; a
		// group with none writes nothing and returns an empty list.
		if (props == null)
		{
			debugOut("Creating presentation list file.");

			// A list file doesn't exist so we need to create one
			Vector presentations = getPresentations(groupID);
			if (InsightUtilities.isNonEmpty(presentations))
			{
				// The returned properties are read below straight away, so names are available
				// even if storing the file failed.
				props = savePropertyFile(groupID, presentations);
			}
		}
		else
		{
			debugOut("Presentation list file found.");
		}

		// Now obtain the list of names from the file
		if (props != null)
		{
			int count = 0;
			String name = null;

			// Reads keys from index 0 upward and stops at the first value
			// InsightUtilities.isNonEmpty rejects, so names after a gap are never read; with keys
			// 0 and 1 set and 2 absent, two names come back.
			while (InsightUtilities.isNonEmpty(name = props.getProperty(PRESENTATION_KEY + count)))
			{
				names.add(name);
				count++;
			}
		}

		return names;
	}

	public Vector getPresentations(int groupID)
	{
		debugOut("in getPresentations().");

		Vector presList  = new Vector();
		String dirPath = getDirectoryPath(groupID);

		debugOut("Retrieving available presentations for " + dirPath);

		File dir = new File(dirPath);
		// list(this) returns only .prs names, or null when the group directory does not exist,
		// which leaves the Vector empty.
		String[] files = dir.list(this);

		if (files != null)
		{
			for (int count = 0; count < files.length; count++)
			{
				String filename = files[count];
				if (filename.endsWith("." + PRES_FILE_EXT))
				{
					// dirPath ends with a separator, so the filename is appended; files that fail
					// to load return null and are skipped.
					ImageSeries pres = getPresentation(dirPath + filename);
					if (pres != null)
					{
						presList.addElement(pres);
					}
				}
			}
		}

		return presList;
	}

	public ImageSeries getPresentation(int groupID, String seriesName)
	{
		debugOut("in getPresentation().");
		// The path is derived from the series name the same way savePresentation derives it, so a
		// name finds the file it was saved under.
		return getPresentation(getFilePath(groupID, seriesName));
	}

	public ImageSeries getPresentation(String filePath)
	{
		ImageSeries pres = null;

		debugOut("Finding file at " + filePath);

		File file = new File(filePath);

		if (file.exists())
		{
			FileInputStream in = null;

			try
			{
				in = new FileInputStream(file);
				ObjectInputStream objIn = new InsightPkgSetterInputStream(in);

				// A file holding another type fails this cast; the catch logs the stack trace and
				// the method returns null.
				pres = (ImageSeries)objIn.readObject();

				objIn.close();
				in.close();
			}
			catch (Exception e)
			{
				debugOut("Exception in getPresentation():\n" + InsightUtilities.getStackTrace(e));
			}
			finally
			{
				try
				{
					// Closes the file stream if the try failed before its own close; a repeat
					// close of a FileInputStream does nothing.
					if (in != null) in.close();
				}
				catch (IOException ioe) {}
			}
		}

		return pres;
	}

	public boolean savePresentation(ImageSeries pres)
	{
		return savePresentation(pres, true);
	}

	public boolean savePresentation(ImageSeries pres, boolean overwite)
	{
		debugOut("in savePresentation().", 3);

		// Two series names that map to the same file name under getSeriesHeader share one file, so
		// the later save replaces the earlier.
		String filePath = getFilePath(pres.getGroupID(), pres.getSeriesName());
		File file = new File(filePath);

		if (file.exists())
		{
			if (!overwite)
			{
				return false;
			}
			// The old file is removed before writing, so a failed write leaves no file at that
			// path.
			file.delete();
		}
		else
		{
			String dirPath = getDirectoryPath(pres.getGroupID());
			new File(dirPath).mkdirs();
		}

		try
		{
			FileOutputStream out = new FileOutputStream(file);
			ObjectOutputStream objOut = InsightPkgRemoverOutputStream.getInstance(out);

			// The changes flag is cleared before serializing, so both the stored copy and the
			// caller's object read as unchanged.
			pres.setChanges(false);
			objOut.writeObject(pres);

			objOut.close();
			out.close();

			// Now remove the list file so that it will be recreated
			deletePropertyFile(pres.getGroupID());
		}
		catch (Exception e)
		{
			debugOut("Exception in savePresentation():\n" + InsightUtilities.getStackTrace(e));
			return false;
		}

		// Success means the file exists after writing and after the list file was dropped.
		return file.exists();
	}

	public boolean deletePresentation(int groupID, String seriesName)
	{
		return deletePresentation(groupID, seriesName, true);
	}

	public boolean deletePresentation(int groupID, String seriesName, boolean overwrite)
	{
		debugOut("in deletePresentation().");

		String filePath = getFilePath(groupID, seriesName);

		debugOut("Finding file at " + filePath);

		File file = new File(filePath);

		// With overwrite off an existing file is kept and false returned without touching the list
		// file.
		if (file.exists() && !overwrite)
		{
			return false;
		}

		// The list file is dropped below even when this delete fails or the file never existed.
		boolean deleted = file.delete();

		if (deleted)
		{
			debugOut(filePath + " successfully deleted.");
		}
		else
		{
			debugOut(filePath + " not deleted.");
		}

		// Now remove the list file so that it will be recreated
		deletePropertyFile(groupID);

		return deleted;
	}

	public void copyPresentations(int oldGroupID, int newGroupID)
	{
		String oldDirPath = getDirectoryPath(oldGroupID);
		File dir = new File(oldDirPath);
		String[] files = dir.list(this);

		if (files != null)
		{
			for (int count = 0; count < files.length; count++)
			{
				String filename = files[count];
				if (filename.endsWith("." + PRES_FILE_EXT))
				{
					ImageSeries pres = getPresentation(oldDirPath + filename);
					if (pres != null)
					{
						pres.setGroupID(newGroupID);
						// Each save into the new group also drops that group's list file, so its
						// names are rebuilt on next request; source files stay in place.
						savePresentation(pres);
					}
				}
			}
		}
	}

	public void deleteAllPresentations(int groupID)
	{
		String dirPath = getDirectoryPath(groupID);

		File dir = new File(dirPath);
		// The list is unfiltered, so the .lst file and any other files go too; the directory is
		// removed only if that leaves it empty.
		String[] files = dir.list();

		if (files != null)
		{
			for (int count = 0; count < files.length; count++)
			{
				File rm = new File(dirPath + files[count]);
				rm.delete();
			}
		}

		dir.delete();
	}

	public boolean accept(File dir, String name)
	{
		// Shared filter for the directory listings: only names ending in .prs pass, which excludes
		// the .lst list file.
		return (name != null && name.endsWith("." + PRES_FILE_EXT));
	}

	public EnhancedProperties getPropertyFile(int groupID)
	{
		// getPresentationNames treats a null result from InsightUtilities.getEnhancedProperties as
		// "no list file" and rebuilds.
		return InsightUtilities.getEnhancedProperties(getPropertyFilePath(groupID));
	}

	public EnhancedProperties savePropertyFile(int groupID, List presentations)
	{
		EnhancedProperties props = null;

		// A null or empty list writes nothing and returns null.
		if (InsightUtilities.isNonEmpty(presentations))
		{
			String filePath = getPropertyFilePath(groupID);
			File file = new File(filePath);

			if (file.exists())
			{
				file.delete();
			}
			else
			{
				String dirPath = getDirectoryPath(groupID);
				new File(dirPath).mkdirs();
			}

			props = new EnhancedProperties();

			// Add all the presentation names to the property file
			for (int count = 0; presentations != null && count < presentations.size(); count++)
			{
				// Entries must be ImageSeries; entry i is stored under presentation.i in list
				// order, matching the read loop in getPresentationNames.
				props.setProperty(PRESENTATION_KEY + count, ((ImageSeries)presentations.get(count)).getSeriesName());
			}

			// Persist the list file to disk
			try
			{
				FileOutputStream out = new FileOutputStream(file);
				// Properties.store writes the header comment line followed by the key=value pairs.
				props.store(out, "Group " + groupID + " Presentation List");
				out.close();
			}
			catch (Exception e)
			{
				// A write failure is only logged; the filled properties are still returned, so
				// callers get the names even with no file on disk.
				debugOut("Exception in savePropertyFile(): " + e);
			}
		}

		return props;
	}

	public void deletePropertyFile(int groupID)
	{
		debugOut("in deletePropertyFile().");

		// Any exception is swallowed, and deleting a missing file just returns false, so this
		// never fails loudly.
		try
		{
			String filePath = getPropertyFilePath(groupID);
			if (InsightUtilities.isNonEmpty(filePath))
			{
				new File(filePath).delete();
			}
		}
		catch (Exception e) {}
	}

	protected String getDirectoryPath(int groupID)
	{
		// The trailing separator lets callers append a filename directly, e.g.
		// Presentation-Files/Group-3/ with the default root.
		return presFilePath + File.separator +
			   getGroupHeader(groupID) + File.separator;
	}

	protected String getFilePath(int groupID, String seriesName)
	{
		return getDirectoryPath(groupID) + getSeriesHeader(seriesName) +
			   "." + PRES_FILE_EXT;
	}

	protected String getGroupHeader(int groupID)
	{
		return GROUP_PREFIX + groupID;
	}

	protected String getSeriesHeader(String seriesName)
	{
		// The series name is converted and cleaned only for the file name; the serialized object
		// and the list file keep the raw name.
		return SERIES_PREFIX + InsightUtilities.cleanFilename(InsightUtilities.convertNonAsciiCharacters(seriesName));
	}

	protected String getPropertyFilePath(int groupID)
	{
		// For group 3 with the default root this gives
		// Presentation-Files/Group-3/presentation-names-3.lst, inside the same directory as the
		// .prs files.
		return getDirectoryPath(groupID) +
			   "presentation-names-" + groupID +
			   "." + LIST_FILE_EXT;
	}
}
