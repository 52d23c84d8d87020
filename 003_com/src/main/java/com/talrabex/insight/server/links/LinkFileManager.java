package com.talrabex.insight.server.links;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.io.InsightPkgRemoverOutputStream;
import com.talrabex.insight.server.io.InsightPkgSetterInputStream;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 *	An object that handles the file access and maintenance.  It allows
 *	for two modes of access:  1) retrieving links from the collection / group
 *	specified by a CollectionKey, and; 2) retrieving links from the collection /
 *	group & image ID specified by a CollectionKey and ImageID.
 *
 *<p><hr><pre>
 *
 *<br>Note that links are stored relative to the root directory for the
 *	LinkFileManager.
 *
 *<br>Under this directory, files are organized by collection/group and code key/image ID.
 *	Link files are then stored accordingly, named by image ID and region.
 *
 *<br>The LinkFileManager takes a String as an argument at CTOR which
 *	represents the root path under which link files will be saved.
 *
 *<br>
 *
 *</pre></hr>
 */
public class LinkFileManager implements FilenameFilter
{
	/////***** CONSTANTS *****/////
	/** name of this class */
	public static final String COMPONENT_NAME = "LinkFileManager";
	/** code used to identify this class */
	public static final String COMPONENT_CODE = "LFM";
	/** default path at which link files are stored */
	public static final String DEFAULT_LINK_FILE_PATH = "Link-Image-Files";
	/** link file extension */
	public static final String LINK_FILE_EXT = "link";
	/** prefix for institution ID fragment */
	public static final String INSTITUTION_PREFIX = "InstID-";
	/** prefix for collection ID fragment */
	public static final String COLLECTION_PREFIX  = "CollID-";
	/** prefix for VC ID fragment */
	public static final String VC_PREFIX = "VCID-";
	/** prefix for image fragment */
	public static final String IMAGE_PREFIX = "Image-";
	/** prefix for region fragment */
	public static final String REGION_PREFIX = "Region-";


    /////***** DEBUG *****/////
	public static void debugOut(String text)
	{
		debugOut(text, 3);
	}


    public static void debugOut(String text, int level)
    {
        Debug.debugOut(COMPONENT_CODE + ": " + text, level);
    }


	////////// STATIC ///////////////
	/**
	 *	Given a CollectionKey returns the first part of the path for a link file
	 *	stored as [InstId-Collid-VCId].
	 *
	 *<br>
	 *
	 *<br>
	 *	@param key the collection key
	 */
	public static String getCollectionHeader(CollectionKey key)
	{
		// This also forms the collection part of link codes in LinkCodeGenerator, so changing the
		// format changes both directory names and inventory keys. Example: "I1-C2-NA".
		return key.getInstitutionID()
			+ "-"
			+ key.getCollectionID()
			+ "-"
			+ key.getVCID();
	}

	/**
	 *	Given a groupName and a groupCodeKey returns the second part of the
	 *	path for a link file stored as [groupName]-[groupCodeKey].
	 *
	 *<br>
	 *
	 *<br>
	 *	@param groupName the name of the group
	 *	@param groupCodeKey the authentication key of the group
	 */
	public static String getUserGroupHeader(String groupName, String groupCodeKey)
	{
		return groupName + "-" + groupCodeKey;
	}

	/**
	 *	Given an imageID returns the third part of the path for a link file
	 *	as Image-[imageID].
	 *
	 *<br>
	 *
	 *<br>
	 *	@param imageID the imageID of the image for which the links are associated with
	 */
	public static String getImageHeader(long imageID)
	{
		return IMAGE_PREFIX+imageID;
	}

	/**
	 *	Returns a unique ID string for the input region.
	 *
	 *<br>
	 *
	 *<br>
	 *	@param region the region
	 */
	public static String getRegionHeader(Rectangle region)
	{
		// Example: Rectangle(10,20,30,40) gives "Region-10-20-30-40". Negative values add extra
		// dashes. The region must be non-null.
		return REGION_PREFIX
			+ region.x + "-"
			+ region.y + "-"
			+ region.width + "-"
			+ region.height;
	}


	///////// MEMBERS ////////////
	/** the root of the directory at which link files are stored */
	protected String linkFilePath = DEFAULT_LINK_FILE_PATH;


    ///////////// CONSTRUCTOR /////////////////
    /**
     *	The constructor takes the root path of link files and stores it
     *	in an internal String.  If the path is null the default path
     *	is used.
     *
     *<br>
     *
     *<br>
     */
	public LinkFileManager(String rootPath)
	{
		// if it's not null, set the root path
		if (rootPath != null) this.linkFilePath = rootPath;
	}


    /////////////// MAIN METHODS //////////////////
	/**
	 *	Returns a vector of stored Links for a collection specified by the
	 *	CollectionKey. This will look for all links for the collection.
	 *
	 *<br>
	 *
	 *<br>
	 */
	public Vector getLinks(CollectionKey key)
	{
		return getLinks(key, null, null);
	}


	/**
	 *	Returns a vector of stored Links for a grpup specified by the
	 *	group name and group authentication key. This will look for all
	 *	links for this group.
	 *
	 *<br>
	 *
	 *<br>
	 */
	public Vector getLinks(CollectionKey key, String groupName, String groupCodeKey)
	{

		debugOut("in getLinks().");
		// build a list of all the links
		Vector toReturn = new Vector();

		// grab the root directory name appropriate for this collection
		String path = getDirectoryPath(key, groupName, groupCodeKey);

		// Canonical containment stops names that contain ".." or separators from reaching outside
		// the root. Such requests yield an empty result.
		if (!isUnderLinkFilePath(path))
		{
			debugOut("Directory " + path + " is not under " + linkFilePath);
			return toReturn;
		}

		debugOut("Retrieving available links from root directory " + path);

		File linkPath = new File(path);

		// get a list of the links files available in this directory
		String[] linkList = linkPath.list();
		String filename = null;
		File imageDir = null;
		Vector links = null;

		// for each filename...
		for (int i = 0; (linkList != null) && (i < linkList.length); i++)
		{
			// get the filename
			filename = linkList[i];

			debugOut("Checking filename: " + filename);

			// if this file starts with Image, then it's an image directory
			if (filename.startsWith(IMAGE_PREFIX))
			{
				// attempt the open the image directory file
				imageDir = new File(path + filename);

				debugOut("Investigating " + imageDir.getPath());

				// if it is a directory, then it may hold link files
				if (imageDir.isDirectory())
				{
					// The image header is the directory name itself, so each subdirectory is
					// re-listed through the per-image overload.
					debugOut(imageDir.getPath() +
								" indicates an eligible directory.");

					// retrieve all links in this image dir for this group
					links = getLinks(key, groupName, groupCodeKey, filename);

					// save the links to our linklist
					for (int j = 0; (links != null) && (j < links.size()); j++)
						toReturn.addElement(links.elementAt(j));
				}
			}
		}

		return toReturn;
	}


	/**
	 *	Returns a vector of stored Links for a collection given
	 *	an image ID.
	 *
	 *<br>
	 *
	 *<br>
	 */
	public Vector getLinks(CollectionKey key, long imageID)
	{
		return getLinks(key, null, null, imageID);
	}


	/**
	 *	Returns a vector of stored Links for a collection given
	 *	an image ID.
	 *	This will search in the specified group of the specified
	 *	collection.
	 *
	 *<br>
	 *
	 *<br>
	 */
	public Vector getLinks(CollectionKey key, String groupName,
								String groupCodeKey, long imageID)
	{
		return getLinks(key, groupName, groupCodeKey, getImageHeader(imageID));
	}


	/**
	 *	Returns a vector of stored Links for a collection given
	 *	an image header.
	 *	This will search in the specified group of the specified
	 *	collection.
	 *
	 *<br>
	 *
	 *<br>
	 */
	public Vector getLinks(CollectionKey key, String groupName,
								String groupCodeKey, String imageHeader)
	{
		debugOut("in getLinks().");

		// build a list of all the links
		Vector links = new Vector();

		// grab the root directory name appropriate for this collection
		// and image combo
		String path = getDirectoryPath(key, groupName, groupCodeKey, imageHeader);

		if (!isUnderLinkFilePath(path))
		{
			debugOut("Directory " + path + " is not under " + linkFilePath);
			return links;
		}

		debugOut("Retrieving available links for " + path);

		File linkPath = new File(path);

		// get a list of the links available for this image in this collection
		String[] linkList = linkPath.list(this);
		String filename = null;
		LinkData aLink = null;

		// for each filename...
		for (int i = 0; (linkList != null) && (i < linkList.length); i++)
		{
			// get the filename
			filename = linkList[i];

			// if this file ends with .link, then it's a link
			if (filename.endsWith("." + LINK_FILE_EXT))
			{
				// load the link
				aLink = getLink(path + filename);
				if(aLink != null)
				{
					// set the group name and group code
					aLink.setGroupName(groupName);
					aLink.setGroupCodeKey(groupCodeKey);
					// and then save the link to our vector
					links.addElement(aLink);
				}
			}
		}

		return links;
	}


	/**
	 *	Retrieves a stored link based on exact input fields.
	 *
	 *<br>
	 *
	 *<br>
	 */
	public LinkData getLink(String path)
	{
		LinkData link = null;

		// store the path here
		debugOut("Finding file at " + path);

		// open the file using the path name
		File aFile = new File(path);

		FileInputStream fis = null;

		// if there is a file, read the link from it
		if (aFile.exists())
		{
			try
			{
				fis = new FileInputStream(aFile);
				ObjectInputStream ois =
					new InsightPkgSetterInputStream(fis);

				// The stream's class must be LinkData or a subclass. Any failure, including a
				// ClassCastException, is logged and yields null.
				link = (LinkData)ois.readObject();
				ois.close();
				fis.close();
			}
			catch (Exception exc)
			{
				debugOut("Exception in getLink(): " + exc);
			}
			finally
			{
				try
				{
					// Closing fis again is harmless after a successful close. This also covers the
					// path where construction of the object stream failed.
					if (fis != null) fis.close();
				}
				catch (IOException ex1)
				{}
			}
		}

		return link;
	}


	/**
	 *	Saves a passed in Link to its designated path on disk.  The Link
	 *	is written with an ObjectOutputStream.
	 *
	 *<br>
	 *
	 *<br>
	 */
	public boolean saveLink(LinkData link)
	{
		return saveLink(link, null, null);
	}


	/**
	 *	Saves a passed in Link to its designated path on disk.  The Link
	 *	is written with an ObjectOutputStream.
	 * 	This method also accounts for the user group and key of the passed in link.
	 *
	 *<br>
	 *
	 *<br>
	 */
	public boolean saveLink(LinkData link, String groupName, String groupCodeKey)
	{
		return saveLink(link, groupName, groupCodeKey, true);
	}


	/**
	 *	Saves a passed in Link to its designated path on disk.  The Link
	 *	is written with an ObjectOutputStream.
	 * 	This method also accounts for the user group and key of the passed in link.
	 *
	 *<br>
	 *
	 *<br>
	 */
	public boolean saveLink(LinkData link, String groupName, String groupCodeKey,
		boolean deletePriv)
	{
		debugOut("in saveLink().");

		File aFile = null;

		try
		{

			// use the Link's fields to figure out the location of its file
			String path = getFilePath(link, groupName, groupCodeKey, link.getImageID(), link.getRegion());

			if (!isUnderLinkFilePath(path))
			{
				debugOut("File " + path + " is not under " + linkFilePath);
				return false;
			}

			aFile = new File(path);

			// check if there's already a file here
			if (aFile.exists())
			{
				// if so, remove it
				if (deletePriv) aFile.delete();
				else return false;
			}
			else
			{
				String directoryPath = this.getDirectoryPath(link, groupName, groupCodeKey, link.getImageID());
				File directory = new File(directoryPath);
				// Parent directories are created only when the file is new. An existing file
				// implies the directory already exists.
				directory.mkdirs();
			}

			// create a FOS to the location of the new file
			FileOutputStream fos = new FileOutputStream(aFile);

			// and an OOS to transform the Link to bytes
			ObjectOutputStream oos = InsightPkgRemoverOutputStream.getInstance(fos);

			// and write the link out!
			oos.writeObject(link);

			oos.close();
			fos.close();
		}
		catch (Exception exc)
		{
			debugOut("Exception in saveLink(): " + exc);
			return false;
		}

		// Success is reported as the file existing after the write. Streams are not closed if
		// writeObject throws.
		return aFile.exists();
	}


	/**
	 *	Deletes a passed in Link, by location, from its designated path on disk.
	 *
	 *<br>
	 *
	 *<br>
	 */
	public boolean deleteLink(CollectionKey key, long imageID, Rectangle region)
	{
		return deleteLink(key, null, null, imageID, region);
	}


	/**
	 *	Deletes a passed in Link, by location, from its designated path on disk.
	 *	This method also accounts for the user group and key of the passed in link.
	 *
	 *<br>
	 *
	 *<br>
	 */
	public boolean deleteLink(CollectionKey key, String groupName, String groupCodeKey,
		long imageID, Rectangle region)
	{
		return deleteLink(key, groupName, groupCodeKey, imageID, region, true);
	}


	/**
	 *	Deletes a passed in Link, by location, from its designated path on disk.
	 *	This method also accounts for the user group and key of the passed in link.
	 *
	 *<br>
	 *
	 *<br>
	 */
	public boolean deleteLink(CollectionKey key, String groupName, String groupCodeKey,
		long imageID, Rectangle region, boolean deletePriv)
	{
		debugOut("in deleteLink().");

		// use the Link's fields to figure out the location of its file
		String path = getFilePath(key, groupName, groupCodeKey, imageID, region);

		if (!isUnderLinkFilePath(path))
		{
			debugOut("File " + path + " is not under " + linkFilePath);
			return false;
		}

		// tell the world where the file is
		debugOut("Finding file at " + path);

		// get a file using the path indicated
		File aFile = new File(path);

		// check if the file exists
		if (aFile.exists())
		{
			// Only when the file is present does a false deletePriv refuse the delete. A missing
			// file falls through, and delete simply returns false.
			if(deletePriv == false)
				return false;
		}

		// attempt the delete; false if nothing was deleted
		boolean deleted = aFile.delete();

		if (deleted)
			debugOut(path + " successfully deleted.");
		else
			debugOut(path + " not deleted.");

		return deleted;
	}


	/**
	 *	Erases the entire contents of the current link file path.
	 *
	 *<br>
	 *
	 *<br>
	 */
	public boolean clearLinks()
	{
		return InsightUtilities.cleanDirectory(linkFilePath, false, true, true);
	}

	public boolean accept(File dir, String name)
	{
		// A null name is rejected so the filter never throws.
		return (name != null) && name.endsWith("." + LINK_FILE_EXT);
	}


	/**
	 *	Returns true if the given path lies below the root link file path.
	 */
	private boolean isUnderLinkFilePath(String path)
	{
		try
		{
			String root = new File(linkFilePath + File.separator).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// A separator is appended before the prefix test so that a sibling such as "root2"
			// does not match "root". The root itself is therefore not counted as under the root.
			String rootPrefix = root.endsWith(File.separator) ? root : root + File.separator;
			return target.startsWith(rootPrefix);
		}
		catch (IOException exc)
		{
			debugOut("Exception in isUnderLinkFilePath(): " + exc);
			return false;
		}
	}


    /////////////// HELPER / PROTECTED ///////////////
    /**
     *	Returns the directory path of a Link when passed
     *	the Link, including the imageID, group name, and group
     *	code key.
     *
     *<br>
     *
     *<br>
     */
	protected String getDirectoryPath(CollectionKey key, String groupName, String groupCodeKey,
		long imageID)
	{
		return getDirectoryPath(key, groupName, groupCodeKey, getImageHeader(imageID));
	}


	/**
	 *	Returns the directory path of a Link when passed
	 *	the Link, including the group name, and group
	 *	code key.
	 *
	 *<br>
	 *
	 *<br>
	 */
	protected String getDirectoryPath(CollectionKey key, String groupName, String groupCodeKey)
	{
		return getDirectoryPath(key, groupName, groupCodeKey, null);
	}


	/**
	 *	Returns the directory path of a Link when passed
	 *	the Link, including the group name, group
	 *	code key, and imageHeader.
	 *
	 *<br>
	 *
	 *<br>
	 */
	protected String getDirectoryPath(CollectionKey key, String groupName,
									String groupCodeKey, String imageHeader)
	{
		// make the directory path based on the root path specified in the constructor

		// if there is a group name and group code key def, then we're using a custom user group
		if ((groupName != null) && (groupCodeKey != null))
		{
			// Layout: root/instID-collID-vcID/groupName-codeKey/Image-id/. The group level is used
			// only when both group values are non-null.
			return linkFilePath
				+ File.separator
				+ getCollectionHeader(key)
				+ File.separator
				+ getUserGroupHeader(groupName, groupCodeKey)
				+ File.separator
				+ (imageHeader == null ?
					"" : (imageHeader + File.separator));
		}
		// otherwise just send back the collection path
		else
		{
			return linkFilePath
				+ File.separator
				+ getCollectionHeader(key)
				+ File.separator
				+ (imageHeader == null ?
					"" : (imageHeader + File.separator));
		}
	}


	/**
	 *	Returns the file path of a Link when passed
	 *	the Link, including the group name and group
	 *	code key.
	 *
	 *<br>
	 *
	 *<br>
	 */
	protected String getFilePath(CollectionKey key, String groupName, String groupCodeKey, long imageID, Rectangle region)
	{
		// Example: for image 5 and region (1,2,3,4), the file name is
		// "Image-5-Region-1-2-3-4.link". The image header repeats in both the directory and the
		// file name.
		return getDirectoryPath(key, groupName, groupCodeKey, imageID) +
						getImageHeader(imageID) + "-" +
						getRegionHeader(region) +
						"." + LINK_FILE_EXT;
	}

}
