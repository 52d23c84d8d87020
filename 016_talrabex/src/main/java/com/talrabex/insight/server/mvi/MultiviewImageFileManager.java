/*
 * Stores multi-view image series as serialized Java objects, one file per image and series, under
 * a root directory with one subdirectory per group. The path helpers at the bottom build every
 * location as root/Group-<group>/Image-<image>-MviSeries-<series>.mvi, so reads, saves, deletes
 * and copies agree on names. Reads go through InsightPkgSetterInputStream and writes through
 * InsightPkgRemoverOutputStream; I/O and deserialization errors are logged and reported as null or
 * false instead of thrown.
 */
package com.talrabex.insight.server.mvi;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.io.InsightPkgRemoverOutputStream;
import com.talrabex.insight.server.io.InsightPkgSetterInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

//=====
//= Class:			MultiviewImageFileManager
// DESCRIPTION:		This component deals with the retrieval and storage
//					of multi-view images.  Each group can
//					have as many mvi files as they want.
//=====
public class MultiviewImageFileManager implements FilenameFilter
{
	public static final String COMPONENT_NAME = "MultiviewImageFileManager";
	public static final String COMPONENT_CODE = "MVIFM";
	public static final String MVI_FILE_EXT	= "mvi";

	public static final String GROUP_PREFIX		= "Group-";
	public static final String IMAGE_PREFIX		= "Image-";
	public static final String SERIES_PREFIX	= "MviSeries-";

	//==== Member Variables

	protected String mviFilePath = "Multi-View-Image-Files";

	//==== Constructor

	public MultiviewImageFileManager(String directoryPath)
	{
		// A null path keeps the default relative name, which File resolves against the process
		// working directory.
		if (directoryPath != null)
		{
			mviFilePath = directoryPath;
		}
	}

	public Vector getMviSerieses(int groupID)
	{
		debugOut("in getMviSerieses().");

		Vector mviList  = new Vector();
		String dirPath = getDirectoryPath(groupID);

		debugOut("Retrieving available mvi serieses for " + dirPath);

		File mviDir = new File(dirPath);
		// list(this) filters through accept, so only .mvi names come back; it returns null when
		// the directory is missing, leaving the Vector empty.
		String[] files = mviDir.list(this);

		if (files != null)
		{
			for (int count = 0; count < files.length; count++)
			{
				String filename = files[count];
				if (filename.endsWith("." + MVI_FILE_EXT))
				{
					// dirPath already ends with a separator, so the bare filename is appended;
					// files that fail to load come back null and are skipped.
					MultiviewImageSeries mvi = getMultiviewImage(dirPath + filename);
					if (mvi != null)
					{
						mviList.addElement(mvi);
					}
				}
			}
		}

		return mviList;
	}

	public MultiviewImageSeries getMultiviewImage(int groupID, long imageID, int mviSeriesID)
	{
		debugOut("in getMviSeries().");
		return getMultiviewImage(getFilePath(groupID, imageID, mviSeriesID));
	}

	public MultiviewImageSeries getMultiviewImage(String filePath)
	{
		MultiviewImageSeries mvi = null;

		debugOut("Finding file at " + filePath);

		File mviFile = new File(filePath);

		// A missing file is not an error: the method just returns null.
		if (mviFile.exists())
		{
			FileInputStream in = null;

			try
			{
				in = new FileInputStream(mviFile);
				ObjectInputStream objIn = new InsightPkgSetterInputStream(in);

				// The cast throws ClassCastException if the file holds another type, which the
				// catch below turns into a null result.
				mvi = (MultiviewImageSeries)objIn.readObject();

				objIn.close();
				in.close();
			}
			catch (Exception e)
			{
				debugOut("Exception in getMultiviewImage(): " + e);
			}
			finally
			{
				try
				{
					// Closes the file stream when the try failed before reaching its own close; a
					// second close of a FileInputStream does nothing.
					if (in != null) in.close();
				}
				catch (IOException ioe) {}
			}
		}

		return mvi;
	}

	public boolean saveMultiviewImage(MultiviewImageSeries mvi)
	{
		return saveMultiviewImage(mvi, true);
	}

	public boolean saveMultiviewImage(MultiviewImageSeries mvi, boolean overwite)
	{
		debugOut("in saveMultiviewImage().");

		// The series ID is fixed at 0 here, so for group 7 and image 42 the file is always
		// root/Group-7/Image-42-MviSeries-0.mvi.
		String filePath = getFilePath(mvi.getGroupID(), mvi.getImageID(), 0);
		File file = new File(filePath);

		if (file.exists())
		{
			if (!overwite)
			{
				return false;
			}
			// The old file is removed before the new one is written, so a failed write leaves no
			// file at that path.
			file.delete();
		}
		else
		{
			String dirPath = getDirectoryPath(mvi.getGroupID());
			// Directories are created only when the file was absent; mkdirs returns false without
			// error if they already exist.
			new File(dirPath).mkdirs();
		}

		try
		{
			FileOutputStream out = new FileOutputStream(file);
			ObjectOutputStream objOut = InsightPkgRemoverOutputStream.getInstance(out);

			// The changes flag is cleared before writing, so both the stored copy and the caller's
			// object read as unchanged.
			mvi.setChanges(false);
			objOut.writeObject(mvi);

			objOut.close();
			out.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in saveMultiviewImage(): " + e);
			return false;
		}

		// Success means the file exists after the streams are closed.
		return file.exists();
	}

	public boolean deleteMultiviewImage(int groupID, long imageID, int mviSeriesID)
	{
		return deleteMultiviewImage(groupID, imageID, mviSeriesID, true);
	}

	public boolean deleteMultiviewImage(int mviGroup, long imageID, int seriesID, boolean overwrite)
	{
		debugOut("in deleteMultiviewImage().");

		String filePath = getFilePath(mviGroup, imageID, seriesID);

		debugOut("Finding file at " + filePath);

		File file = new File(filePath);

		// With overwrite off an existing file is kept and false returned; a missing file still
		// reaches delete, which then returns false.
		if (file.exists() && !overwrite)
		{
			return false;
		}

		boolean deleted = file.delete();

		if (deleted)
		{
			debugOut(filePath + " successfully deleted.");
		}
		else
		{
			debugOut(filePath + " not deleted.");
		}

		return deleted;
	}

	public void copyMultiviewImages(int oldGroupID, int newGroupID)
	{
		String oldDirPath = getDirectoryPath(oldGroupID);
		File mviDir = new File(oldDirPath);
		String[] files = mviDir.list(this);

		if (files != null)
		{
			for (int count = 0; count < files.length; count++)
			{
				String filename = files[count];
				if (filename.endsWith("." + MVI_FILE_EXT))
				{
					MultiviewImageSeries mvi = getMultiviewImage(oldDirPath + filename);
					if (mvi != null)
					{
						mvi.setGroupID(newGroupID);
						// Each series is saved again under the new group with overwrite on, and
						// the source files stay where they were.
						saveMultiviewImage(mvi);
					}
				}
			}
		}
	}

	public void deleteAllMultiviewImages(int groupID)
	{
		String dirPath = getDirectoryPath(groupID);

		File dir = new File(dirPath);
		// The list is unfiltered, so every file in the group directory is removed; the directory
		// itself is deleted only if that leaves it empty.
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
		// Shared filter for the directory listings: only names ending in .mvi pass.
		return (name != null && name.endsWith("." + MVI_FILE_EXT));
	}

	protected String getDirectoryPath(int groupID)
	{
		// The trailing separator lets callers append a filename directly.
		return mviFilePath + File.separator +
			   getGroupHeader(groupID) + File.separator;
	}

	protected String getFilePath(int groupID, long imageID, int seriesID)
	{
		// For example group 3, image 42, series 1 gives root/Group-3/Image-42-MviSeries-1.mvi,
		// with the platform separator between parts.
		return getDirectoryPath(groupID) + getImageHeader(imageID) +
			   "-" + getSeriesHeader(seriesID) +
			   "." + MVI_FILE_EXT;
	}

	protected String getGroupHeader(int groupID)
	{
		return GROUP_PREFIX + groupID;
	}

	protected String getImageHeader(long imageID)
	{
		return IMAGE_PREFIX + imageID;
	}

	protected String getSeriesHeader(int seriesID)
	{
		return SERIES_PREFIX + seriesID;
	}

	//==== DEBUGGING CODE ============================================================

	protected synchronized void debugOut(String message)
	{
		// Logs at level 2 under the component code; synchronized, so calls on one manager log one
		// at a time.
		Debug.debugOut(COMPONENT_CODE + ": " + message, 2);
	}

	protected synchronized void debugOut(String message, int level)
	{
		Debug.debugOut(COMPONENT_CODE + ": " + message, level);
	}
}
