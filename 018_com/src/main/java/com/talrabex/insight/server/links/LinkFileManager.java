/*
 * Stores each LinkData as one Java-serialized file per image region under a root directory, and
 * reads, lists and deletes those files. Paths come from getDirectoryPath and getFilePath, which
 * join the collection header, an optional user-group directory, the image header and the region
 * header. getLinks, saveLink and deleteLink first pass each built path through
 * isWithinLinkFilePath and refuse anything whose canonical form leaves the root. Writing uses
 * InsightPkgRemoverOutputStream and reading the matching InsightPkgSetterInputStream, and the
 * class acts as its own FilenameFilter for ".link" files.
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
 * A manager for reading and writing user link files on local disk.
 *
 * <p>The files are arranged in the following hierarchical pattern for file header and
 *   directory name recovery:</p>
 *
 *<BR>Collection Header
 *<DL>
 *<DD><code>getInstitutionID() + "-" + getCollectionID() + "-" + getVCID()</code>
 *</DL>
 *
 *<BR>UserGroup Header
 *<DL>
 *<DD><code>groupName + "-" + groupCodeKey</code>
 *</DL>
 *<p> Note that UserGroup headers go beneath the collection
 *  heading in the hierarchy, but are optional.</p>
 *
 *<BR>Image Header
 *<DL>
 *<DD><code>"Image-" + &lt;id&gt;</code>
 *</DL>
 *<p> Image headers go beneath collection headers in the
 *  hierarchy</p>
 *
 *  <BR>Region Header
 *  <DL>
 *  <DD><code>"Region-" + getRegion().x + "-" + getRegion().y + "-" + getRegion().width + "-" + getRegion().height</code>
 *  </DL>
 *  <p> Region headers are part of the link file name, which resides in an image directory.</p>
 *
 *<BR>An example directory recovery path would then be:
 *  getDirectoryPath(key, null, null, imageID) ==> <code>Link-Image-Files/Inst1-Coll1-NA/Image-1234/</code>
 *
 *<P>An example link retrieval path would then be:
 *       getFilePath(key, null, null, imageID, region) ==> <code>Link-Image-Files/Inst1-Coll1-NA/Image-1234/Image-1234-Region-113-233-333-500.link</code>
 *
 */
public class LinkFileManager implements FilenameFilter
{
	/**
	 * COMPONENT_CODE prefixes every debug message written through debugOut.
	 */
	public static final String COMPONENT_NAME = "LinkFileManager";
	public static final String COMPONENT_CODE = "LFM";

    // this is the default filepath to the location of the link files
	public static final String DEFAULT_LINK_FILE_PATH = "Link-Image-Files";

	public static final String LINK_FILE_EXT = "link";

	public static final String INSTITUTION_PREFIX 	= "InstID-";
	public static final String COLLECTION_PREFIX 	= "CollID-";
	public static final String VC_PREFIX 		= 		"VCID-";
	/**
	 * Used both to build image directory names and to pick which entries getLinks descends into.
	 */
	public static final String IMAGE_PREFIX  = 		"Image-";
	public static final String REGION_PREFIX = 		"Region-";

	public static void debugOut(String text)
	{
		// Messages without an explicit level are logged at Debug.HIGH.
		debugOut(text, Debug.HIGH);
	}

	public static void debugOut(String text, int debugLevel)
	{
		Debug.debugOut(COMPONENT_CODE + ": " + text, debugLevel);
	}

	public static String getCollectionHeader(CollectionKey key)
	{
		// For a LinkData key with IDs Inst1 and Coll1 and no VC ID, this gives "Inst1-Coll1-NA",
		// because LinkData.getVCID substitutes "NA".
		return (key.getInstitutionID() + "-" + key.getCollectionID() + "-" + key.getVCID());
	}

	public static String getUserGroupHeader(String groupName, String groupCodeKey)
	{
		return groupName + "-" + groupCodeKey;
	}

	public static String getImageHeader(long imageID)
	{
		return IMAGE_PREFIX + imageID;
	}

	public static String getRegionHeader(Rectangle region)
	{
		// region must be non-null; for (113, 233, 333, 500) the result is
		// "Region-113-233-333-500".
		return REGION_PREFIX + region.x + "-" + region.y + "-" + region.width + "-" + region.height;
	}



	/**
	 * Root prepended to every built path; a relative root resolves against the process working
	 * directory.
	 */
	protected String linkFilePath = DEFAULT_LINK_FILE_PATH;

	public LinkFileManager(String filePath)
	{
		// A null argument keeps DEFAULT_LINK_FILE_PATH.
		if (filePath != null)
		{
			this.linkFilePath = filePath;
		}
	}

	public Vector getLinks(CollectionKey key)
	{
		return getLinks(key, null, null);
	}

	public Vector getLinks(CollectionKey key, String groupName, String groupCodeKey)
	{
		debugOut("in getLinks().");
		Vector toReturn = new Vector();

		// With no image header the path stops at the collection or group directory but keeps its
		// trailing separator, so appending an entry name below yields a valid child path.
		String path = getDirectoryPath(key, groupName, groupCodeKey);
		debugOut("Retrieving available links from root directory " + path);

		if (!isWithinLinkFilePath(path))
		{
			debugOut(path + " is not beneath " + linkFilePath);
			return toReturn;
		}

		File linkPath = new File(path);
		// list returns null when the path is not a readable directory, which the loop guard treats
		// as empty.
		String[] linkList = linkPath.list();

		String filename = null;
		File imageDir = null;

		Vector links = null;
		for (int i = 0; (linkList != null) && (i < linkList.length); i++)
		{
			filename = linkList[i];
			debugOut("Checking filename: " + filename);


			// Only Image- entries are searched, so an ungrouped lookup never descends into
			// user-group directories that sit beside them.
			if (filename.startsWith(IMAGE_PREFIX))
			{
				imageDir = new File(path + filename);
				debugOut("Investigating " + imageDir.getPath());

				if (imageDir.isDirectory())
				{
					debugOut(imageDir.getPath() + " indicates an eligible directory.");
					// The directory name is passed as the image header, so the nested call
					// rebuilds exactly this directory's path.
					links = getLinks(key, groupName, groupCodeKey, filename);

					for (int j = 0; (links != null) && (j < links.size()); j++)
					{
						toReturn.addElement(links.elementAt(j));
					}
				}
			}
		}

		return toReturn;
	}

	public Vector getLinks(CollectionKey key, long imageID)
	{
		return getLinks(key, null, null, imageID);
	}

	public Vector getLinks(CollectionKey key, String groupName, String groupCodeKey, long imageID)
	{
		return getLinks(key, groupName, groupCodeKey, getImageHeader(imageID));
	}

	public Vector getLinks(CollectionKey key, String groupName, String groupCodeKey, String imageHeader)
	{
		debugOut("in getLinks().");
		Vector links = new Vector();

		String path = getDirectoryPath(key, groupName, groupCodeKey, imageHeader);
		debugOut("Retrieving available links for " + path);

		if (!isWithinLinkFilePath(path))
		{
			debugOut(path + " is not beneath " + linkFilePath);
			return links;
		}

		File linkPath = new File(path);
		// The listing is already filtered by accept to ".link" names.
		String[] linkList = linkPath.list(this);

		for (int i = 0; (linkList != null) && (i < linkList.length); i++)
		{
			String filename = linkList[i];

			if (filename.endsWith("." + LINK_FILE_EXT))
			{
				// Files that fail to load come back null and are skipped rather than ending the
				// listing.
				LinkData aLink = getLink(path + filename);

				if (aLink != null)
				{
					// Group fields stored in the file are overwritten with the group being listed,
					// which is null for ungrouped lookups.
					aLink.setGroupName(groupName);
					aLink.setGroupCodeKey(groupCodeKey);
					links.addElement(aLink);
				}
			}
		}

		return links;
	}

	/**
	 * Returns null when the file is missing or when any exception occurs, including a file holding
	 * an object that is not a LinkData.
	 */
	public LinkData getLink(String path)
	{
		LinkData link = null;

		debugOut("Finding file at " + path);

		File aFile = new File(path);

		if (aFile.exists())
		{
			FileInputStream fis = null;
			try
			{
				fis = new FileInputStream(aFile);
				ObjectInputStream ois = new InsightPkgSetterInputStream(fis);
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
				// Closing a FileInputStream that is already closed has no effect, so this second
				// close is only for the exception path.
				try {if (fis != null) {fis.close();}} catch (IOException e) {}
			}
		}

		return link;
	}

	public boolean saveLink(LinkData link)
	{
		return saveLink(link, null, null);
	}

	public boolean saveLink(LinkData link, String groupName, String groupCodeKey)
	{
		return saveLink(link, groupName, groupCodeKey, true);
	}

	/**
	 * deletePriv false means an existing file is left untouched and false is returned.
	 */
	public boolean saveLink(LinkData link, String groupName, String groupCodeKey, boolean deletePriv)
	{
		debugOut("in saveLink().");
		String path;
		File aFile = null;
		try
		{
			// The link itself supplies the collection key, while the group comes from the
			// arguments rather than the link's own group fields; a null region throws here and
			// ends in a false return.
			path = getFilePath(link, groupName, groupCodeKey, link.getImageID(), link.getRegion());

			if (!isWithinLinkFilePath(path))
			{
				debugOut(path + " is not beneath " + linkFilePath);
				return false;
			}

			aFile = new File(path);

			if (aFile.exists())
			{
				if (deletePriv)
				{
					aFile.delete();
				}
				else
				{
					return false;
				}
			}
			else
			{
				// Directories are created only when the file is absent; if creation fails, opening
				// the output stream throws and the method returns false.
				String directoryPath = getDirectoryPath(link, groupName, groupCodeKey, link.getImageID());
				File directory = new File(directoryPath);
				directory.mkdirs();
			}

			FileOutputStream fos = new FileOutputStream(aFile);
			ObjectOutputStream oos = InsightPkgRemoverOutputStream.getInstance(fos);
			oos.writeObject(link);

			oos.close();
			fos.close();
		}
		catch (Exception exc)
		{
			debugOut("Exception in saveLink(): " + exc);
			return false;
		}

		// Success is judged by whether the file exists after writing.
		return aFile.exists();
	}

	public boolean deleteLink(CollectionKey key, long imageID, Rectangle region)
	{
		return deleteLink(key, null, null, imageID, region);
	}

	public boolean deleteLink(CollectionKey key, String groupName, String groupCodeKey, long imageID, Rectangle region)
	{
		return deleteLink(key, groupName, groupCodeKey, imageID, region, true);
	}

	public boolean deleteLink(CollectionKey key, String groupName, String groupCodeKey, long imageID, Rectangle region, boolean deletePriv)
	{
		debugOut("in deleteLink().");
		String path = getFilePath(key, groupName, groupCodeKey, imageID, region);

		debugOut("Finding file at " + path);

		if (!isWithinLinkFilePath(path))
		{
			debugOut(path + " is not beneath " + linkFilePath);
			return false;
		}

		File aFile = new File(path);

		// Returns true only when a file existed and was removed; a missing file makes delete
		// return false.
		if (aFile.exists() && !deletePriv)
		{
			return false;
		}

		boolean deleted = aFile.delete();

		if (deleted)
		{
			debugOut (path + " successfully deleted.");
		}
		else
		{
			debugOut (path + " not deleted.");
		}

		return deleted;
	}

	public boolean clearLinks()
	{
		// Delegates to InsightUtilities.cleanDirectory on the root, passing its three flags
		// unchanged, and returns its result.
		return InsightUtilities.cleanDirectory(linkFilePath, false, true, true);
	}

	public boolean accept(File dir, String name)
	{
		return (name != null && name.endsWith("." + LINK_FILE_EXT));
	}

	private boolean isWithinLinkFilePath(String path)
	{
		try
		{
			// Canonical forms resolve ".", ".." and symbolic links, so "Link-Image-Files/../other"
			// is refused; the separator on basePrefix stops a sibling such as "Link-Image-Files2"
			// from matching "Link-Image-Files".
			String base = new File(linkFilePath + File.separator).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(basePrefix);
		}
		catch (IOException e)
		{
			// A path that cannot be resolved counts as outside the root.
			return false;
		}
	}

	protected String getDirectoryPath (CollectionKey key, String groupName, String groupCodeKey, long imageID)
	{
		return getDirectoryPath(key, groupName, groupCodeKey, getImageHeader(imageID));
	}

	protected String getDirectoryPath (CollectionKey key, String groupName, String groupCodeKey)
	{
		return getDirectoryPath(key, groupName, groupCodeKey, (String)null);
	}

	protected String getDirectoryPath (CollectionKey key, String groupName, String groupCodeKey, String imageHeader)
	{
		// The group directory is used only when both values are non-null; if only one is supplied,
		// both are ignored and the ungrouped path is built.
		if ((groupName != null) && (groupCodeKey != null))
		{
			return linkFilePath
				+ File.separator
				+ getCollectionHeader(key)
				+ File.separator
				+ getUserGroupHeader(groupName, groupCodeKey)
				+ File.separator
				+ ((imageHeader == null) ? "" : (imageHeader + File.separator));
		}
		else
		{
			return linkFilePath
				+ File.separator
				+ getCollectionHeader(key)
				+ File.separator
				+ ((imageHeader == null) ? "" : (imageHeader + File.separator));
		}
	}

	protected String getFilePath(CollectionKey key, String groupName, String groupCodeKey, long imageID, Rectangle region)
	{
		// The image header appears twice, as directory and file name, giving for example
		// ".../Image-1234/Image-1234-Region-113-233-333-500.link".
		return getDirectoryPath(key, groupName, groupCodeKey, imageID)
				+ getImageHeader(imageID)
				+ "-"
				+ getRegionHeader(region)
				+ "."
				+ LINK_FILE_EXT;
	}
}
