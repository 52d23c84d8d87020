/*
 * Stores presentations (ImageSeries objects) as serialized files in one directory per group under
 * a base path, and keeps a per-group properties file of series names that acts as a rebuildable
 * cache. Every path comes from getDirectoryPath, getFilePath or getPropertyFilePath, giving
 * base/Group-<id>/Presentation-<cleaned name>.prs. getPresentationNames reads the list file, or
 * builds it by deserializing every .prs file when it is absent. Saving or deleting a presentation
 * removes the list file, so the next name lookup rebuilds it. Reads go through
 * InsightPkgSetterInputStream and writes through InsightPkgRemoverOutputStream, and the class
 * serves as its own FilenameFilter for .prs files.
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

public class PresentationFileManager implements FilenameFilter
{
	public static final String COMPONENT_NAME = "PresentationFileManager";
	public static final String COMPONENT_CODE = "PresentationFileManager";
	
	public static final String PRES_FILE_EXT = "prs";
	public static final String LIST_FILE_EXT = "lst";
	public static final String GROUP_PREFIX = "Group-";
	public static final String SERIES_PREFIX = "Presentation-";
	public static final String PRESENTATION_KEY = "presentation.";


	/**
	 * Logs at level 2; the two-argument form lets a caller such as savePresentation pick another
	 * level.
	 */
	public static void debugOut(String text)
	{
		Debug.debugOut(COMPONENT_CODE + ": " + text, 2);
	}

	public static void debugOut(String text, int debugLevel)
	{
		Debug.debugOut(COMPONENT_CODE + ": " + text, debugLevel);
	}


	/**
	 * Relative to the working directory unless the constructor is given a path; a null argument
	 * keeps this default.
	 */
	protected String presFilePath = "Presentation-Files";


	public PresentationFileManager(String filePath)
	{
		if( filePath != null )
		{
			this.presFilePath = filePath;
		}
	}

	/**
	 * Returns an empty Vector when the group has no list file and no readable presentations, and
	 * never returns null.
	 */
	public List getPresentationNames(int groupID)
	{
		List presNames = new Vector(0);
		EnhancedProperties props = getPropertyFile(groupID);

		if( props == null )
		{
			debugOut("Creating presentation list file.");
			// Builds the list by deserializing every presentation in the directory; the file is
			// written only when at least one was read, so an empty group is rescanned on every
			// call.
			List presentations = getPresentations(groupID);

			if( InsightUtilities.isNonEmpty(presentations) )
			{
				props = savePropertyFile(groupID, presentations);
			}
		}
		else
		{
			debugOut("Presentation list file found.");
		}

		if( props != null )
		{
			int i = 0;
			String name = null;

			// Reads presentation.0, presentation.1 and so on until a key is missing or empty; if
			// presentation.0 and presentation.2 exist but presentation.1 does not, only the first
			// name is returned.
			while( (InsightUtilities.isNonEmpty(name = props.getProperty(PRESENTATION_KEY+i))) )
			{
				presNames.add(name);
				i++;
			}
		}

		return presNames;
	}

	/**
	 * Order follows File.list, which has no defined order; files that fail to deserialize are
	 * skipped and are missing from the result.
	 */
	public Vector getPresentations(int groupID)
	{
		debugOut("in getPresentations().");
		Vector imageSerieses = new Vector();
		String filename = null;
		String path = getDirectoryPath(groupID);

		debugOut("Retrieving available presentations for " + path);
		File presPath = new File(path);
		String[] presList = presPath.list(this);

		if( presList != null )
		{
			for( int i = 0; i < presList.length; i++)
			{
				filename = presList[i];

				if( filename.endsWith("." + PRES_FILE_EXT) )
				{
					// The directory path already ends with a separator, so plain concatenation
					// yields a full file path.
					ImageSeries imageSeries = getPresentation(path+filename);

					if( imageSeries != null )
					{
						imageSerieses.addElement(imageSeries);
					}
				}
			}
		}

		return imageSerieses;
	}

	public ImageSeries getPresentation(int groupID, String seriesName)
	{
		debugOut("in getPresentation().");
		String path = getFilePath(groupID, seriesName);
		return getPresentation(path);
	}

	/**
	 * Returns null when the file is missing or anything in reading or casting throws; the
	 * exception is only logged.
	 */
	public ImageSeries getPresentation(String path)
	{
		ImageSeries imageSeries = null;
		debugOut("Finding file at " + path);
		File aFile = new File(path);

		if( aFile.exists() )
		{
			FileInputStream fis = null;
			try
			{
				fis = new FileInputStream(aFile);
				ObjectInputStream ois = new InsightPkgSetterInputStream(fis);
				imageSeries = (ImageSeries)ois.readObject();
				ois.close();
				fis.close();
			}
			catch(Exception exc)
			{
				debugOut("Exception in getPresentation():\n"+InsightUtilities.getStackTrace(exc));
			}
			finally
			{
				try{if( fis != null ) fis.close();}catch(IOException e){}
			}
		}

		return imageSeries;
	}
	
	public boolean savePresentation(ImageSeries imageSeries)
	{
		return savePresentation(imageSeries, true);
	}
	
	/**
	 * When deletePriv is false, an existing file is left untouched and false is returned.
	 * Otherwise the old file is replaced once the new one has been written.
	 */
	public boolean savePresentation(ImageSeries imageSeries, boolean deletePriv)
	{
		debugOut("in savePresentation().", 3);
		// The path comes from group id and series name, so saving a series under a new name writes
		// a new file and leaves any file under the old name in place.
		String path = getFilePath(imageSeries.getGroupID(), imageSeries.getSeriesName());
		File aFile = new File(path);
		File tmpFile = new File(path + ".tmp");

		if( aFile.exists() )
		{
			if( !deletePriv )
			{
				return false;
			}
			else
			{
				// The old file is replaced only after the new one has been written.
			}
		}
		else
		{
			// The group directory is created only when the target file is absent, because an
			// existing file implies the directory exists.
			String directoryPath = getDirectoryPath(imageSeries.getGroupID());
			File directory = new File(directoryPath);

			directory.mkdirs();
		}

		try
		{
			// Writing to path.tmp first means a failed write leaves any existing file as it was;
			// the catch block removes the partial temp file.
			FileOutputStream fos = new FileOutputStream(tmpFile);
			ObjectOutputStream oos = InsightPkgRemoverOutputStream.getInstance(fos);
			// The changes flag is cleared before writing, so the stored copy and the in-memory
			// object both read as unchanged, and it stays cleared even if the write then fails.
			imageSeries.setChanges(false);
			oos.writeObject(imageSeries);
			oos.close();
			fos.close();
			aFile.delete();
			tmpFile.renameTo(aFile);
			// Removing the list file makes the next getPresentationNames rebuild it with this
			// series included.
			deletePropertyFile(imageSeries.getGroupID());
		}
		catch(Exception exc)
		{
			debugOut("Exception in savePresentation():\n"+InsightUtilities.getStackTrace(exc));
			tmpFile.delete();
			return false;
		}

		// The result reflects only whether a file now exists at the target path.
		return aFile.exists();
	}
	
	public boolean deletePresentation(int groupID, String seriesName)
	{
		return deletePresentation(groupID, seriesName, true);
	}
	
	/**
	 * With deletePriv false only an existing file is protected; a missing file falls through,
	 * delete returns false, and the list file is still removed.
	 */
	public boolean deletePresentation(int groupID, String seriesName, boolean deletePriv)
	{
		debugOut("in deletePresentation().");
		String path = getFilePath(groupID, seriesName);
		debugOut("Finding file at " + path);
		File aFile = new File(path);
		
		if( aFile.exists() && !deletePriv)
		{
			return false;
		}

		boolean deleted = aFile.delete();

		if( deleted )
		{
			debugOut(path + " successfully deleted.");
		}
		else
		{
			debugOut(path + " not deleted.");
		}

		deletePropertyFile(groupID);
		return deleted;
	}

	/**
	 * Each source presentation is loaded, given the destination group id in memory and saved,
	 * replacing same-named files in the destination; source files are not changed and failed
	 * copies are ignored.
	 */
	public void copyPresentations(int sourceGroupID, int destGroupID)
	{
		String directoryPath = getDirectoryPath(sourceGroupID);
		File presPath = new File( directoryPath );
		String[] presList = presPath.list(this);

		if( presList != null )
		{
			for( int i = 0; i < presList.length; i++)
			{
				String filename = presList[i];

				if( filename.endsWith("." + PRES_FILE_EXT) )
				{
					ImageSeries imageSeries = getPresentation(directoryPath+filename);

					if( imageSeries != null )
					{
						imageSeries.setGroupID(destGroupID);
						savePresentation(imageSeries);
					}
				}
			}
		}
	}

	/**
	 * Uses an unfiltered listing, so the list file and any other files go too; the final directory
	 * delete returns false if anything remains, such as a non-empty subdirectory.
	 */
	public void deleteAllPresentations(int groupID)
	{
		String directoryPath = getDirectoryPath(groupID);
		File presPath = new File( directoryPath );
		String[] presList = presPath.list();
		File aFile = null;

		if( presList != null )
		{
			for( int i = 0; i < presList.length; i++)
			{
				aFile = new File(directoryPath+presList[i]);
				aFile.delete();
			}
		}

		presPath.delete();
	}

	public boolean accept(File dir, String name)
	{
		return name != null && name.endsWith("." + PRES_FILE_EXT);
	}

	public EnhancedProperties getPropertyFile(int groupID)
	{
		return InsightUtilities.getEnhancedProperties(getPropertyFilePath(groupID));
	}

	/**
	 * Returns null for an empty or null list; otherwise returns the built properties even when
	 * storing them failed, and key index i holds the name at list position i.
	 */
	public EnhancedProperties savePropertyFile(int groupID, List presentations)
	{
		if( InsightUtilities.isNonEmpty(presentations) )
		{
			String path = getPropertyFilePath(groupID);
			File aFile = new File(path);

			if( aFile.exists() )
			{
				aFile.delete();
			}
			else
			{
				String directoryPath = getDirectoryPath(groupID);
				File directory = new File(directoryPath);
				directory.mkdirs();
			}

			EnhancedProperties props = new EnhancedProperties();

			for( int i = 0; (presentations != null) && (i < presentations.size() ); i++ )
			{
				props.setProperty(PRESENTATION_KEY + i, ((ImageSeries)presentations.get(i)).getSeriesName());
			}

			try
			{
				FileOutputStream fos = new FileOutputStream(aFile);
				props.store(fos, "Group " + groupID + " Presentation List");
				fos.close();
			}
			catch(Exception exc)
			{
				debugOut("Exception in savePropertyFile(): " + exc);
			}

			return props;
		}
		return null;
	}

	/**
	 * Errors are swallowed because a missing list file only forces a rebuild later.
	 */
	public void deletePropertyFile(int groupID)
	{
		debugOut("in deletePropertyFile().");

		try
		{
			String filepath = getPropertyFilePath(groupID);

			if (InsightUtilities.isNonEmpty(filepath))
				new File(filepath).delete();
		}
		catch(Exception e)
		{}
	}

	/**
	 * Base "Presentation-Files" and group 7 give "Presentation-Files/Group-7/" on a system using
	 * "/" as separator.
	 */
	protected String getDirectoryPath(int groupID)
	{
		return new StringBuffer(presFilePath).append(File.separator).append(getGroupHeader(groupID))
			.append(File.separator).toString();
	}

	protected String getFilePath(int groupID, String seriesName)
	{
		return new StringBuffer(getDirectoryPath(groupID)).append(getSeriesHeader(seriesName))
			.append(".").append(PRES_FILE_EXT).toString();
	}

	protected String getGroupHeader(int groupID)
	{
		return new StringBuffer(GROUP_PREFIX).append(groupID).toString();
	}

	/**
	 * Series names that clean to the same string map to the same file and overwrite each other.
	 */
	protected String getSeriesHeader(String seriesName)
	{
		return new StringBuffer(SERIES_PREFIX).append(
			InsightUtilities.cleanFilename(
			InsightUtilities.convertNonAsciiCharacters(seriesName))).toString();
	}

	/**
	 * Group 7 gives ".../Group-7/presentation-names-7.lst"; its .lst extension keeps it out of
	 * accept, so it is never read as a presentation.
	 */
	protected String getPropertyFilePath(int groupID)
	{
		return new StringBuffer(getDirectoryPath(groupID)).append("presentation-names-").append(groupID)
			.append(".").append(LIST_FILE_EXT).toString();
	}

}
