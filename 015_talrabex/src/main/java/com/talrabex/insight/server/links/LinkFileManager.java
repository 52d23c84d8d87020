/*
 * Stores each link as a serialized object in its own .link file, under a directory tree rooted at
 * linkFilePath: collection header, then an optional user-group header, then the image header.
 * getDirectoryPath builds those directories and passes each generated segment through
 * checkPathSegment, and getFilePath appends the file name. getLinks walks the image directories
 * and reads each file through getLink, while saveLink and deleteLink locate a single file through
 * getFilePath. Read and write failures are logged through debugOut and become a null or false
 * result.
 */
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
 * <p>Title: LinkFileManager</p> <p>Description: An adapter between file storage and data structure for the Links
 * feature. Stores Insight Link data in .link files. The following directory structure is used to hold the .link
 * files:</p> <p>linkFilePath / collection header / [group name-group code key /] Image-id /
 * Image-id-Region-x-y-width-height.link</p>
 */

public class LinkFileManager
	implements java.io.FilenameFilter
{
	/** Component Name: LinkFileManager. */
	public static final String COMPONENT_NAME = "LinkFileManager";

	/** Component Code: LFM. */
	public static final String COMPONENT_CODE = "LFM";

	/**
	 * Root directory kept when the constructor is given null.
	 */
	public static final String DEFAULT_LINK_FILE_PATH = "Link-Image-Files";
	public static final String LINK_FILE_EXT = "link";
	public static final String INSTITUTION_PREFIX = "InstID-";
	public static final String COLLECTION_PREFIX = "CollID-";
	public static final String VC_PREFIX = "VCID-";
	public static final String IMAGE_PREFIX = "Image-";
	public static final String REGION_PREFIX = "Region-";

	/**
	 * Defaults to debug level 3.
	 */
	public static void debugOut(String text) {

		debugOut(text, 3);
	}

	public static void debugOut(String text, int level) {

		Debug.debugOut(COMPONENT_CODE + ": " + text, level);
	}

	/**
	 * Example: institution 5, collection 12, VC 3 gives "5-12-3", used as the first directory
	 * below linkFilePath.
	 */
	public static String getCollectionHeader(CollectionKey collKey) {

		return collKey.getInstitutionID() + "-" + collKey.getCollectionID() + "-" + collKey.getVCID();
	}

	public static String getUserGroupHeader(String groupName, String groupCodeKey) {

		return groupName + "-" + groupCodeKey;
	}

	public static String getImageHeader(long imageID) {

		return IMAGE_PREFIX + imageID;
	}

	/**
	 * Example: Rectangle(10, 20, 30, 40) gives "Region-10-20-30-40", so each region of an image
	 * maps to its own file.
	 */
	public static String getRegionHeader(Rectangle region) {

		return REGION_PREFIX + region.x + "-" + region.y + "-" + region.width + "-" + region.height;
	}

	/**
	 * Replaced only when the constructor receives a non-null path.
	 */
	protected String linkFilePath = DEFAULT_LINK_FILE_PATH;

	public LinkFileManager(String linkFilePath) {

		if (linkFilePath != null) {

			this.linkFilePath = linkFilePath;
		}
	}

	public Vector getLinks(CollectionKey collKey) {

		return getLinks(collKey, null, null);
	}

	/**
	 * Collects the links of every image in a collection, or in one group within it, by delegating
	 * each image directory to the image-header overload and concatenating the results.
	 */
	public Vector getLinks(CollectionKey collKey, String groupName, String groupCodeKey) {

		debugOut("in getLinks().");

		Vector links = new Vector();
		String directoryPath = getDirectoryPath(collKey, groupName, groupCodeKey);
		Vector linksInCurrentImage = null;
		File currImageDir = null;

		debugOut("Retrieving available links from root directory " + directoryPath);

		// list() returns null when the directory is missing or unreadable; the loop guard then
		// yields an empty Vector.
		String[] rootFiles = (new File(directoryPath)).list();

		// Locate directories that start with IMAGE_PREFIX.
		// Each of these directories should contain at least one link file.

		for (int i = 0; (rootFiles != null) && (i < rootFiles.length); ++i) {

			debugOut("Checking filename: " + rootFiles[i]);

			if (rootFiles[i].startsWith(IMAGE_PREFIX)) {

				// directoryPath already ends with File.separator, so plain concatenation forms a
				// valid child path.
				currImageDir = new File(directoryPath + rootFiles[i]);

				debugOut("Investigating " + currImageDir.getPath());

				if (currImageDir.isDirectory()) {

					debugOut(currImageDir.getPath() + " indicates an eligible directory.");
					// Passes the directory name itself as the image header, so the per-image path
					// matches exactly what was listed.
					linksInCurrentImage = getLinks(collKey, groupName, groupCodeKey, rootFiles[i]);

					for (int j = 0; (linksInCurrentImage != null) && (j < linksInCurrentImage.size()); ++j) {

						links.addElement(linksInCurrentImage.elementAt(j));
					}
				}
			}
		}

		return links;
	}

	public Vector getLinks(CollectionKey collKey, long imageID) {

		return getLinks(collKey, null, null, imageID);
	}

	public Vector getLinks(CollectionKey collKey, String groupName, String groupCodeKey, long imageID) {

		return getLinks(collKey, groupName, groupCodeKey, getImageHeader(imageID));
	}

	public Vector getLinks(CollectionKey collKey, String groupName, String groupCodeKey, String imageHeader) {

		debugOut("in getLinks().");

		Vector links = new Vector();
		String directoryPath = getDirectoryPath(collKey, groupName, groupCodeKey, imageHeader);
		LinkData tmpLink = null;

		debugOut("Retrieving available links for " + directoryPath);

		// The filter in accept already limits the listing to .link names; the check below repeats
		// that test.
		String[] linkFiles = (new File(directoryPath)).list(this);

		for (int i = 0; (linkFiles != null) && (i < linkFiles.length); ++i) {

			if (linkFiles[i].endsWith("." + LINK_FILE_EXT)) {

				tmpLink = getLink(directoryPath + linkFiles[i]);

				if (tmpLink != null) {

					// Group values come from the lookup arguments, so links read from the
					// collection-level tree get null for both.
					tmpLink.setGroupName(groupName);
					tmpLink.setGroupCodeKey(groupCodeKey);

					links.addElement(tmpLink);
				}
			}
		}

		return links;
	}

	/**
	 * Returns null when the file is missing, or on any exception, including a ClassCastException
	 * when the stored object is not a LinkData.
	 */
	public LinkData getLink(String filePath) {

		LinkData tmpLink = null;

		debugOut("Finding file at " + filePath);

		File locatedFile = new File(filePath);

		if (locatedFile.exists()) {

			FileInputStream fis = null;

			try {

				fis = new FileInputStream(locatedFile);

				// get object from file

				ObjectInputStream objInFile = new InsightPkgSetterInputStream(fis);

				tmpLink = (LinkData)objInFile.readObject();

				// close file

				objInFile.close();
				// The finally block closes fis again; a second close on a FileInputStream has no
				// effect.
				fis.close();
			}
			catch (Exception e) {

				debugOut("Exception in getLink(): " + e);
			}
			finally {

				try {

					if (fis != null) {

						fis.close();
					}
				}
				catch (java.io.IOException ioe) {

				}
			}
		}

		return tmpLink;
	}

	public boolean saveLink(LinkData link) {

		return saveLink(link, null, null);
	}

	public boolean saveLink(LinkData link, String groupName, String groupCodeKey) {

		return saveLink(link, groupName, groupCodeKey, true);
	}

	/**
	 * Returns false when the file exists and allowOverwrite is false, or when any exception
	 * occurs; otherwise it reports whether the file exists after writing.
	 */
	public boolean saveLink(LinkData link, String groupName, String groupCodeKey, boolean allowOverwrite) {

		debugOut("in saveLink().");

		FileOutputStream fos = null;
		File locatedFile = null;

		try {

			// If this file already exists, delete it to allow for overwriting.

			String filePath = getFilePath(link, groupName, groupCodeKey, link.getImageID(), link.getRegion());

			locatedFile = new File(filePath);

			if (locatedFile.exists()) {

				if (allowOverwrite) {

					// The FileOutputStream below then creates the file afresh.
					locatedFile.delete();
				}
				else {

					return false;
				}
			}
			else {

				// File does not already exist; store file in appropriate
				// subdirectories. Create directories if necessary.

				String directoryPath = getDirectoryPath(link, groupName, groupCodeKey, link.getImageID());
				File linkDir = new File(directoryPath);

				// Needed only when the file is new; an existing file means its directories are
				// already present. If mkdirs fails, the stream constructor throws and false is
				// returned.
				linkDir.mkdirs();
			}

			// Create file; get a file pointer to it.

			fos = new FileOutputStream(locatedFile);

			// Write object to disk.

			ObjectOutputStream insightPkgRemover = InsightPkgRemoverOutputStream.getInstance(fos);

			insightPkgRemover.writeObject(link);

			insightPkgRemover.close();
			fos.close();
		}
		catch (Exception e) {

			debugOut("Exception in saveLink(): " + e);

			return false;
		}

		return locatedFile.exists();
	}

	public boolean deleteLink(CollectionKey collKey, long imageID, Rectangle region) {

		return deleteLink(collKey, null, null, imageID, region);
	}

	public boolean deleteLink(CollectionKey collKey, String groupName, String groupCodeKey, long imageID,
			Rectangle region) {

		return deleteLink(collKey, groupName, groupCodeKey, imageID, region, true);
	}

	/**
	 * With mustExist true, deletion is always attempted. The result is File.delete's outcome, and
	 * false when no attempt is made.
	 */
	public boolean deleteLink(CollectionKey collKey, String groupName, String groupCodeKey, long imageID,
			Rectangle region, boolean mustExist) {

		debugOut("in deleteLink().");

		// Path segments are checked here with no catch, so an invalid header throws out of this
		// method.
		String filePath = getFilePath(collKey, groupName, groupCodeKey, imageID, region);
		boolean deleted = false;

		debugOut("Finding file at " + filePath);

		File toDelete = new File(filePath);

		if (!toDelete.exists() || mustExist) {

			deleted = toDelete.delete();

			if (deleted) {

				debugOut(filePath + " successfully deleted.");
			}
			else {

				debugOut(filePath + " not deleted.");
			}
		}

		return deleted;
	}

	/**
	 * Delegates clearing of the whole linkFilePath tree to InsightUtilities.cleanDirectory and
	 * returns its result.
	 */
	public boolean clearLinks() {

		return InsightUtilities.cleanDirectory(linkFilePath, false, true, true);
	}

	/**
	 * <p>Description: Implement FilenameFilter.accept() to filter only files with the correct LINK_FILE_EXT
	 */

	public boolean accept(File dir, String name) {

		// Null names are rejected before endsWith is called.
		return (name != null) && name.endsWith("." + LINK_FILE_EXT);
	}

	protected String getDirectoryPath(CollectionKey collKey, String groupName, String groupCodeKey, long imageID) {

		return getDirectoryPath(collKey, groupName, groupCodeKey, getImageHeader(imageID));
	}

	protected String getDirectoryPath(CollectionKey collKey, String groupName, String groupCodeKey) {

		return getDirectoryPath(collKey, groupName, groupCodeKey, null);
	}

	/**
	 * The group segment is added only when both groupName and groupCodeKey are non-null; if either
	 * is null, the collection-level tree is used. Example: root "Link-Image-Files", collection
	 * "5-12-3", no group, image 7 gives "Link-Image-Files/5-12-3/Image-7/" on a system whose
	 * separator is "/". The result always ends with a separator.
	 */
	protected String getDirectoryPath(CollectionKey collKey, String groupName, String groupCodeKey, String imageHeader) {

		String collectionHeader = checkPathSegment(getCollectionHeader(collKey));

		if (imageHeader != null) {

			// Called only for its validation, since it returns its argument unchanged or throws.
			checkPathSegment(imageHeader);
		}

		if ((groupName != null) && (groupCodeKey != null)) {

			return linkFilePath + File.separator + collectionHeader + File.separator
					+ checkPathSegment(getUserGroupHeader(groupName, groupCodeKey)) + File.separator
					+ ((imageHeader == null) ? "" : imageHeader + File.separator);
		}
		else {

			return linkFilePath + File.separator + collectionHeader + File.separator
					+ ((imageHeader == null) ? "" : imageHeader + File.separator);
		}
	}

	/**
	 * Rejects any segment that contains '/', '\\', the platform separator or a NUL character, and
	 * also "." and "..", so a header cannot add or climb directory levels. A null segment throws
	 * NullPointerException.
	 */
	private static String checkPathSegment(String segment) {

		if ((segment.indexOf('/') >= 0) || (segment.indexOf('\\') >= 0) || (segment.indexOf(File.separatorChar) >= 0)
				|| (segment.indexOf('\0') >= 0) || segment.equals(".") || segment.equals("..")) {

			throw new IllegalArgumentException("Invalid path segment: " + segment);
		}

		return segment;
	}

	protected String getFilePath(CollectionKey collKey, String groupName, String groupCodeKey, long imageID,
			Rectangle region) {

		// Example: image 7 and region (10, 20, 30, 40) give the file name
		// "Image-7-Region-10-20-30-40.link" inside that image's directory.
		return getDirectoryPath(collKey, groupName, groupCodeKey, imageID) + getImageHeader(imageID) + "-"
				+ getRegionHeader(region) + "." + LINK_FILE_EXT;
	}
}
