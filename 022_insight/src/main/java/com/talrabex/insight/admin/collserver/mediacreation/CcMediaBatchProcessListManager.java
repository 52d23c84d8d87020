package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.client.media.MediaFileMetadata;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.EnhancedProperties;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;

/**
 *  This class manages the process list component of
 *  the media batch edit component.
 */
public class CcMediaBatchProcessListManager
{

	// debug stuff

	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}

	public static void debugOut(String s, int debugLevel)
	{
		Debug.debugOut("CcMediaBatchProcessListManager: " + s, debugLevel);
	}

	protected static String[] imageFileExtensions = { "JPG", "JPEG", "TIF", "TIFF" };

	//
	//	Instance variables

	protected CcMediaBatch batch = null;
	protected CcMediaBatchEditComponent editComponent = null;


	/** Constructor */
	public CcMediaBatchProcessListManager(CcMediaBatch batch)
	{
		this.batch = batch;
		if (batch != null)
		{
			editComponent = batch.editComponent;
		}
	}

	/** Loads the object links in the mapping file into the object links list. */
	public void loadMappingFileIntoEditComponent()
	{
		// Does nothing without an edit component, so a manager built with a null batch is inert
		// here.
		if (editComponent == null) { return; }

		// A blank or unreadable mapping file path gives an empty vector, so the list is replaced
		// by an empty model rather than left as it was.
		Vector objectLinkVector = getObjectLinksInMappingFile(editComponent.getMappingFileField().getText());
		DefaultListModel objectLinksModel = new DefaultListModel();

		for (int i = 0; i < objectLinkVector.size(); i++)
		{
			objectLinksModel.addElement(objectLinkVector.elementAt(i));
		}

		editComponent.getObjectLinksList().setModel(objectLinksModel);
	}

	/**
	 * Adds the selected object link and the selected source file
	 * as a match to the process list.
	 */
	public void addMatchToProcessList()
	{
		if (editComponent == null) { return; }

		// The casts rely on these lists holding only object link and source file items; with
		// nothing selected getSelectedValue returns null.
		CcMediaBatchObjectLinkItem objectLinkItem = (CcMediaBatchObjectLinkItem)editComponent.getObjectLinksList().getSelectedValue();
		CcMediaBatchSourceFileItem sourceFileItem = (CcMediaBatchSourceFileItem)editComponent.getSourceFilesList().getSelectedValue();
		addMatchToProcessList(objectLinkItem, sourceFileItem);
	}

	// add the selected source file to the process list.
	// 'objectLinkItem' may be null.
	private void addMatchToProcessList(CcMediaBatchObjectLinkItem objectLinkItem, CcMediaBatchSourceFileItem sourceFileItem)
	{
		if (editComponent == null) { return; }

		// make sure we don't pass in a null object.
		if (objectLinkItem == null)
		{
			// A placeholder link with empty source and object lets a source file be queued without
			// an object; removing it later skips returning it because its link is empty.
			objectLinkItem = new CcMediaBatchObjectLinkItem("", "");
		}

		// Only the source file can still be null here, which makes this a no-op when no file is
		// selected.
		if (objectLinkItem == null || sourceFileItem == null) { return; }

		CcMediaBatchProcessListItem item = new CcMediaBatchProcessListItem(batch, objectLinkItem, sourceFileItem);

		// The item is queued before its link and file are taken out of their lists; the removals
		// go by equals on the item objects.
		addItemToProcessList(item);

		DefaultListModel objectLinksModel = (DefaultListModel)editComponent.getObjectLinksList().getModel();
		DefaultListModel sourceFilesModel = (DefaultListModel)editComponent.getSourceFilesList().getModel();

		objectLinksModel.removeElement(objectLinkItem);

		sourceFilesModel.removeElement(sourceFileItem);
	}

	// place the given process list item into the process list with a good path & destination.
	protected void addItemToProcessList(CcMediaBatchProcessListItem item)
	{
		if (editComponent == null) { return; }

		// Path and filename are set before the item enters the list, so the list never shows an
		// item without a destination.
		String destPath = getDestinationPathForItems();
		String filename = getDestinationFilenameForItem(item);
		item.setDestinationPath(destPath);
		item.setDestinationFilename(filename);

		((DefaultListModel)editComponent.getProcessList().getModel()).addElement(item);
	}

	/**
	 * Remove the selected items from the process list and return
	 * their object links and source files to their lists.
	 */
	public void removeFromProcessList()
	{
		if (editComponent == null) { return; }

		// getSelectedValues returns an empty array when nothing is selected, so nothing is
		// removed.
		Object[] values = editComponent.getProcessList().getSelectedValues();
		removeFromProcessList(values);
	}

	/**
	 * Remove the given items from the process list and return
	 * their object links and source files to their lists.
	 * @param removedItems The items to remove
	 */
	protected void removeFromProcessList(Object[] removedItems)
	{
		if (editComponent == null) { return; }

		if (removedItems != null)
		{
			for (int i = 0; i < removedItems.length; i++)
			{
				// Assumes the process list only ever holds process list items; anything else
				// raises ClassCastException.
				CcMediaBatchProcessListItem item = (CcMediaBatchProcessListItem)removedItems[i];

				// only items with element status 0 can be removed.
				if (item.getBatchElementStatus() != 0) { continue; }

				((DefaultListModel)editComponent.getProcessList().getModel()).removeElement(item);

				// put the item's object link back in the object links list.
				if (	item.getObjectLinkItem().getObjectLink() != null
					&&	item.getObjectLinkItem().getObjectLink().length() > 0)
				{
					((DefaultListModel)editComponent.getObjectLinksList().getModel()).addElement(item.getObjectLinkItem());
				}

				// put the item's sourcefile back in the source files list
				((DefaultListModel)editComponent.getSourceFilesList().getModel()).addElement(item.getSourceFileItem());
			}
		}
	}
	/**
	 * 	Add the given file or contents of the given directory to the source files list.
	 *	@param sourceLocation The file or directory
	 */
	public void addSourceFiles(File sourceLocation)
	{
		// Unlike the other entry points there is no editComponent check, so this throws if the
		// manager has no edit component.
		if (sourceLocation == null) { return; }

		// get the model of the list component if it's
		// already set, or create a new one.
		DefaultListModel model = (DefaultListModel)editComponent.getSourceFilesList().getModel();
		if (model == null)
		{
			model = new DefaultListModel();
		}

		// if the source location is a single file, add it to the model.
		// if the source location is a directory, iterate over its files.
		if ( ! sourceLocation.isDirectory())
		{
			// A single file is added straight into the list's current model; the model is only set
			// again in the directory case.
			model.addElement(new CcMediaBatchSourceFileItem(sourceLocation));
		}
		else
		{
			// iterate over the regular files in the location.
			File[] files = sourceLocation.listFiles(new NormalFileFilter());
			// listFiles returns null when the directory can't be read, in which case nothing is
			// added.
			if (files != null)
			{
				for (int i = 0; i < files.length; i++)
				{
					model.addElement(new CcMediaBatchSourceFileItem(files[i]));
				}
				editComponent.getSourceFilesList().setModel(model);
			}
		}
	}

	/** Automatically match image files and object links */
	public void matchObjectsAndMedia()
	{
		// Like addSourceFiles this assumes an edit component exists.
		DefaultListModel objectModel = (DefaultListModel)editComponent.getObjectLinksList().getModel();
		DefaultListModel fileModel = (DefaultListModel)editComponent.getSourceFilesList().getModel();

		// iterate over every object
		for (Enumeration e = objectModel.elements(); e.hasMoreElements(); )
		{
			CcMediaBatchObjectLinkItem objectLinkItem = (CcMediaBatchObjectLinkItem)e.nextElement();
			// Matching is by the link's source file name against the file name without extension,
			// ignoring case; "IMG01" matches "img01.tif".
			String objectName = objectLinkItem.sourceFileName;

			// iterate over every file and try and find a matching file.
			// the last match wins, unless a match with a non-image extension is found first.
			CcMediaBatchSourceFileItem foundFile = null;
			Enumeration fileEnum = fileModel.elements();
			while (fileEnum.hasMoreElements())
			{
				CcMediaBatchSourceFileItem potentialSrcFile = (CcMediaBatchSourceFileItem)fileEnum.nextElement();
				if (potentialSrcFile.getFileNameWithoutExtension().equalsIgnoreCase(objectName))
				{
					// this is a match; stop searching if its extension is a non-image one.
					foundFile = potentialSrcFile;
					// A non-image extension ends the search at once; otherwise a later file with
					// the same base name replaces an earlier one.
					if (MediaFileMetadata.NON_IMAGE_FILE_EXTS.contains(potentialSrcFile.getFileExtension())) { break; }
				}
			}

			// if we found the match, add it to the process list.
			if (foundFile != null)
			{
				// the addMatch call removes the matched object & file from the objectModel and
				// the fileModel, respectively.
				addMatchToProcessList(objectLinkItem, foundFile);
				// reset the enumeration for the object link list because we've modified it, and
				// restart the object-searching iteration.
				e = objectModel.elements();
			}
		}
	}

	/**
	 * 	Scans the given mapping file for object links. Returns a vector
	 *	of object link items.
	 *	@param mappingFilePath The mapping file
	 */
	public static Vector getObjectLinksInMappingFile(String mappingFilePath)
	{
		Vector objectLinksVector = new Vector();

		// Null or blank paths yield an empty vector rather than an exception.
		if (mappingFilePath == null || mappingFilePath.trim().length() <= 0) { return objectLinksVector; }

		EnhancedProperties mappingProperties = new EnhancedProperties();
		try
		{
			FileInputStream fis = new FileInputStream(mappingFilePath);
			mappingProperties.load(fis);
			// If load throws, the stream is not closed; the catch only logs and returns what has
			// been collected so far, which is empty.
			fis.close();
		}
		catch (Exception e)
		{
			debugOut("Exception while loading mapping properties: " + e);
			return objectLinksVector;
		}

		String source = null;
		String object = null;
		CcMediaBatchObjectLinkItem objectLinkItem = null;

		// keysInOrder keeps the file's key order, so the object links list follows the mapping
		// file.
		Iterator it = mappingProperties.keysInOrder();
		while (it.hasNext())
		{
			source = (String)it.next();
			// Each key is the source name and its value the object link; a missing value becomes
			// "".
			object = mappingProperties.getProperty(source, "");

			objectLinkItem = new CcMediaBatchObjectLinkItem(source, object);
			objectLinksVector.addElement(objectLinkItem);
		}

		return objectLinksVector;
	}

	/**
	 * 	Returns a list of file objects that represent the image files in the
	 *	given directory.
	 *	@param directory The directory to search
	 */
	public static File[] getImageFilesInDirectory(String directory)
	{
		// Null gives null, and so does a directory listFiles can't read; callers must check for
		// null.
		if (directory == null) { return null; }

		return (new File(directory)).listFiles(new CcMediaBatchProcessListManager.ImageFileFilter());
	}

	/**
	 * 	Returns a list of <code>CcMediaBatchSourceFileItem</code> objects that refer
	 *	to the image files in the given directory.
	 *	@param directory The directory to search
	 */
	public static Vector getImageFileItemsInDirectory(String directory)
	{
		Vector items = new Vector();

		File[] files = getImageFilesInDirectory(directory);

		if (files == null) { return items; }

		for (int i = 0; i < files.length; i++)
		{
			items.addElement(new CcMediaBatchSourceFileItem(files[i]));
		}

		return items;
	}

	/**
	 * 	Append the SPS placeholder onto the destination path specified
	 *	by the user.
	 */
	protected String getDestinationPathForItems()
	{
		if (editComponent == null) { return ""; }

		// Each part gets a trailing separator, e.g. "out" + placeholder + "lps" gives
		// "out/<placeholder>/lps/" on Unix.
		return appendSeparatorIfNeeded(editComponent.getDestinationField().getText()) +
			   appendSeparatorIfNeeded(CcMediaBatchProcessListItem.SPS_PLACEHOLDER) +
			   appendSeparatorIfNeeded(editComponent.getLpsDirectoryField().getText());
	}

	protected String getDestinationFilenameForItem(CcMediaBatchProcessListItem item)
	{
		if (editComponent == null) { return ""; }
		// Throws if no profile is selected in the combo box.
		return item.getDestinationFilename(((CcBatchProfile)editComponent.getProfileComboBox().getSelectedItem()).preserveFilenames);
	}

	protected static String appendSeparatorIfNeeded(String p)
	{
		// Throws NullPointerException on a null argument.
		return p.endsWith(File.separator) ? p : p + File.separator;
	}

	//
	//	File filter classes

	/** Accept only image files (jpg or tif). */
	public static class ImageFileFilter implements FileFilter
	{
		public boolean accept(File maybeFile)
		{
			return isImageFile(maybeFile);
		}
	}

	/** Accept only regular, non-directory files from the directory listing. */
	public static class NormalFileFilter implements FileFilter
	{
		public boolean accept(File f)
		{
			return f.isFile();
		}
	}

	/** Utility method to determine if the given file is an image or not. */
	public static boolean isImageFile(File f)
	{
		try
		{
			if (f.isDirectory()) { return false; }

			// get the file extension.
			String filename = f.getName();
			// With no dot, lastIndexOf gives -1 so the whole name is treated as the extension;
			// "jpg" with no dot counts as an image.
			String ext = filename.substring(filename.lastIndexOf('.') + 1);

			// the file is an image if the extension matches any of the supported file extensions.
			for (int i = 0; i < imageFileExtensions.length; i++)
			{
				if (ext.equalsIgnoreCase(imageFileExtensions[i])) { return true; }
			}

			return false;
		}
		catch (Exception e)
		{
			debugOut("Exception in isImageFile(): " + e);
			return false;
		}
	}
}
