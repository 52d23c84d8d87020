/*
 * Stores multiview image series as serialized objects on disk, with one directory per group under
 * a root path and one file per image named from the image ID and series ID. Every read goes
 * through getMultiviewImage(String), which deserializes through InsightPkgSetterInputStream. Every
 * write goes through saveMultiviewImage, which serializes through InsightPkgRemoverOutputStream.
 * Group-wide listing and copying list the group directory with this class as the filename filter
 * and load each ".mvi" file in turn. Failures are logged through debugOut and returned as null or
 * false rather than thrown.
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

public class MultiviewImageFileManager
	implements FilenameFilter
{
	public static final String COMPONENT_NAME = "MultiviewImageFileManager";
	public static final String COMPONENT_CODE = "MVIFM";

	public static final String MVI_FILE_EXT = "mvi";
	public static final String GROUP_PREFIX = "Group-";
	public static final String IMAGE_PREFIX = "Image-";
	public static final String SERIES_PREFIX = "MviSeries-";

	/**
	 * Relative root directory used when the constructor is given null; every path below is built
	 * on it.
	 */
	protected String mviFilePath = "Multi-View-Image-Files";

	public MultiviewImageFileManager(String filePath)
	{
		if (filePath != null)
			mviFilePath = filePath;
	}

	public Vector getMviSerieses(int groupID)
	{
		debugOut("in getMviSerieses().");
		Vector mviSerieses = new Vector();

		String path = getDirectoryPath(groupID);
		debugOut("Retrieving available mvi serieses for " + path);

		File mviPath = new File(path);
		// File.list returns null when the path is not a readable directory, so a missing group
		// yields an empty result instead of an exception.
		String mviList[] = mviPath.list(this);

		if (mviList != null)
		{
			for (int i = 0; i < mviList.length; ++i)
			{
				String filename = mviList[i];
				if (filename.endsWith("." + MVI_FILE_EXT))
				{
					// getDirectoryPath ends with a separator, so appending the bare filename gives
					// a full path.
					MultiviewImageSeries mviSeries = getMultiviewImage(path + filename);
					if (mviSeries != null)
					{
						mviSerieses.addElement(mviSeries);
					}//end if
				}//end if
			}//end for
		}//end if
		// Files that fail to deserialize are skipped, so the vector can hold fewer series than
		// there are files.
		return(mviSerieses);
	}

	public MultiviewImageSeries getMultiviewImage(int groupID, long imageID, int seriesID)
	{
		debugOut("in getMviSeries().");
		// For example, group 3, image 42 and series 0 give
		// "Multi-View-Image-Files/Group-3/Image-42-MviSeries-0.mvi" with a "/" separator.
		String path = getFilePath(groupID, imageID, seriesID);
		return(getMultiviewImage(path));
	}

	public MultiviewImageSeries getMultiviewImage(String path)
	{
		MultiviewImageSeries mvi = null;

		debugOut("Finding file at " + path);
		File aFile = new File(path);

		// A missing file returns null without logging an exception.
		if (aFile.exists())
		{
			FileInputStream fis = null;
			try
			{
				fis = new FileInputStream(aFile);
				ObjectInputStream ois = new InsightPkgSetterInputStream(fis);
				// A wrong stored type raises ClassCastException, which the catch below turns into
				// a null result.
				mvi = (MultiviewImageSeries)ois.readObject();
				ois.close();
				fis.close();
			}
			catch (Exception exc)
			{
				debugOut("Exception in getMultiviewImage(): " + exc);
			}
			finally
			{
				//make sure the file streams are closed
				try
				{
					// Closing a FileInputStream that is already closed has no effect, so this
					// second close only matters when an exception skipped the one above.
					if (fis != null)
						fis.close();
				}
				catch (IOException e) { /* do nothing */ }
			}//end finally
		}//end if
		return(mvi);
	}

	public boolean saveMultiviewImage(MultiviewImageSeries mviSeries)
	{
		// The one-argument form overwrites any existing file.
		return(saveMultiviewImage(mviSeries, true));
	}

	public boolean saveMultiviewImage(MultiviewImageSeries mviSeries, boolean deletePriv)
	{
		debugOut("in saveMultiviewImage().");

		// Every series is stored under series ID 0
		int seriesID = 0;

		// The path uses the series' image ID, taken from its first slide; a series with no slides
		// reports -1 and is saved as "Image--1-MviSeries-0.mvi".
		String path = getFilePath(mviSeries.getGroupID(), mviSeries.getImageID(), seriesID);
		File aFile = new File(path);

		if (aFile.exists())
		{
			// With overwriting off, an existing file is left untouched and false is returned
			// before anything is written.
			if (!deletePriv)
				return(false);

			aFile.delete();
		}//end if
		else
		{
			String directoryPath = getDirectoryPath(mviSeries.getGroupID());
			File directory = new File(directoryPath);
			// The group directory is created only when the file did not already exist, and the
			// mkdirs result is ignored; an open failure is caught below.
			directory.mkdirs();
		}//end else

		try
		{
			FileOutputStream fos = new FileOutputStream(aFile);
			ObjectOutputStream oos = InsightPkgRemoverOutputStream.getInstance(fos);
			// The changes flag is cleared before writing, so both the stored copy and the
			// in-memory object read as unchanged.
			mviSeries.setChanges(false);
			oos.writeObject(mviSeries);
			oos.close();
			fos.close();
		}
		catch (Exception exc)
		{
			debugOut("Exception in saveMultiviewImage(): " + exc);
			return(false);
		}

		// Success is judged by the file existing after the streams close.
		return(aFile.exists());
	}

	public boolean deleteMultiviewImage(int groupID, long imageID, int seriesID)
	{
		return(deleteMultiviewImage(groupID, imageID, seriesID, true));
	}

	public boolean deleteMultiviewImage(int groupID, long imageID, int seriesID, boolean deletePriv)
	{
		debugOut("in deleteMultiviewImage().");

		String path = getFilePath(groupID, imageID, seriesID);

		debugOut("Finding file at " + path);
		File aFile = new File(path);

		// When deletePriv is false and the file exists, it is kept and false is returned. A
		// missing file makes delete return false anyway.
		if (aFile.exists() && !deletePriv)
			return(false);

		boolean deleted = aFile.delete();
		// Make a log message to show we deleted.
		if (deleted)
		{
			debugOut(path + " successfully deleted.");
		}
		else
		{
			debugOut(path + " not deleted.");
		}
		return(deleted);
	}

	public void copyMultiviewImages(int sourceGroupID, int destGroupID)
	{
		String directoryPath = getDirectoryPath(sourceGroupID);
		File mviPath = new File(directoryPath);
		String mviList[] = mviPath.list(this);

		if (mviList != null)
		{
			for (int i = 0; i < mviList.length; ++i)
			{
				String filename = mviList[i];
				if (filename.endsWith("." + MVI_FILE_EXT))
				{
					MultiviewImageSeries mviSeries = getMultiviewImage(directoryPath + filename);
					if (mviSeries != null)
					{
						// Only the loaded copy is regrouped, so the source files stay as they are.
						// Saving then writes to the destination group under series 0 and
						// overwrites any file already there.
						mviSeries.setGroupID(destGroupID);
						saveMultiviewImage(mviSeries);
					}//end if
				}//end if
			}//end for
		}//end if
	}

	public void deleteAllMultiviewImages(int groupID)
	{
		String directoryPath = getDirectoryPath(groupID);
		File mviPath = new File(directoryPath);
		// Unlike the listing methods, no filter is applied here, so every entry in the group
		// directory is deleted, not only ".mvi" files.
		String mviList[] = mviPath.list();
		File aFile;

		if (mviList != null)
		{
			for (int i = 0; i < mviList.length; ++i)
			{
				aFile = new File(directoryPath + mviList[i]);
				aFile.delete();
			}//end for
		}//end if
		// File.delete removes only an empty directory, so the group directory remains if any entry
		// above failed to delete; the results are ignored.
		mviPath.delete();
	}

	@Override
	public boolean accept(File dir, String name)
	{
		// The directory argument is ignored; only the extension decides.
		return(name != null && name.endsWith("." + MVI_FILE_EXT));
	}

	protected String getDirectoryPath(int groupID)
	{
		// Trailing separator lets callers append a filename directly.
		return(mviFilePath + File.separator + getGroupHeader(groupID) + File.separator);
	}

	protected String getFilePath(int groupID, long imageID, int seriesID)
	{
		return(getDirectoryPath(groupID) + getImageHeader(imageID) + "-" + getSeriesHeader(seriesID) + "." + MVI_FILE_EXT);
	}

	protected String getGroupHeader(int groupID)
	{
		return(GROUP_PREFIX + groupID);
	}

	protected String getImageHeader(long imageID)
	{
		return(IMAGE_PREFIX + imageID);
	}

	protected String getSeriesHeader(int seriesID)
	{
		return(SERIES_PREFIX + seriesID);
	}

	//------------------------------------------------
	// Debugging
	//------------------------------------------------
	protected synchronized void debugOut(String text)
	{
		// Messages without an explicit level go out at Debug.MEDIUM, prefixed with the component
		// code.
		Debug.debugOut(COMPONENT_CODE + ": " + text, Debug.MEDIUM);
	}

	protected synchronized void debugOut(String text, int debugLevel)
	{
		Debug.debugOut(COMPONENT_CODE + ": " + text, debugLevel);
	}
}
