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
 * Manages the object links, source files and process lists of a media batch edit component.
 */
public class CcMediaBatchProcessListManager {
	
	public static void debugOut(String message) {
		debugOut(message, Debug.MEDIUM);
	}
	
	public static void debugOut(String message, int level) {
		Debug.debugOut("CcMediaBatchProcessListManager: " + message, level);
	}
	
	protected CcMediaBatch batch = null; 
	protected CcMediaBatchEditComponent editComponent = null;
	
	public CcMediaBatchProcessListManager(CcMediaBatch batch) {
		this.batch = batch;
		
		// A null batch leaves editComponent null, and most public methods then do nothing.
		if (batch != null) {
			this.editComponent = batch.editComponent;
		}
	}
	
	public void loadMappingFileIntoEditComponent() {
		if (editComponent == null) {
			return;
		}
		
		// The mapping file is read again on each load, and the list model is replaced, not merged.
		Vector objectLinks = getObjectLinksInMappingFile(editComponent.getMappingFileField().getText());
		DefaultListModel model = new DefaultListModel();
		for (int i = 0; i < objectLinks.size(); i++) {
			model.addElement(objectLinks.elementAt(i));
		}
		editComponent.getObjectLinksList().setModel(model);
	}

	public void addMatchToProcessList() {
		if (editComponent == null) {
			return;
		}
		
		// The selections may be null; a missing object link becomes a blank one, and a missing
		// source file adds nothing.
		addMatchToProcessList((CcMediaBatchObjectLinkItem) editComponent.getObjectLinksList().getSelectedValue(), (CcMediaBatchSourceFileItem) editComponent.getSourceFilesList().getSelectedValue()); 
	}
		
    private void addMatchToProcessList(CcMediaBatchObjectLinkItem objectLinkItem, CcMediaBatchSourceFileItem sourceFileItem) {
		if (editComponent == null) {
			return;
		}
		
    	//create a blank object link item if one not passed in
    	if (objectLinkItem == null) {
    		// Blank links let a file be processed without a mapping; when it is removed, it is not
    		// put back into the link list.
    		objectLinkItem = new CcMediaBatchObjectLinkItem("", "");
    	}
    	
    	// if we have a good object link item and source file item 
    	// then remove them from the source list and add them to the process list    	
        if ((objectLinkItem != null) && (sourceFileItem != null)) {
        	
        	// add the item to the list
            addItemToProcessList(new CcMediaBatchProcessListItem(batch, objectLinkItem, sourceFileItem));            

            // remove the source file item and object link 
            ((DefaultListModel) editComponent.getObjectLinksList().getModel()).removeElement(objectLinkItem);
            ((DefaultListModel) editComponent.getSourceFilesList().getModel()).removeElement(sourceFileItem);
        }
    }	
    
    protected void addItemToProcessList(CcMediaBatchProcessListItem item) {
		if (editComponent == null) {
			return;
		}
		
    	// Destinations are worked out when the item is added; later edits to the fields do not
    	// update items already listed.
    	String pathString = getDestinationPathForItems();
    	String fileString = getDestinationFilenameForItem(item);
    	
    	item.setDestinationPath(pathString);
    	item.setDestinationFilename(fileString);
    	
        ((DefaultListModel) editComponent.getProcessList().getModel()).addElement(item);        
    }
    
	public void removeFromProcessList() {
		if (editComponent == null) {
			return;
		}
		
		removeFromProcessList(editComponent.getProcessList().getSelectedValues());
	}
	
	protected void removeFromProcessList(Object[] objects) {
		if (editComponent == null) {
			return;
		}
		
        if (objects != null) {
            // go through the selected items and add them back to the lists they were 
        	// selected from; only items with status 0 (unprocessed) are removed
            for (int i = 0; i < objects.length; i++) {
                CcMediaBatchProcessListItem item = (CcMediaBatchProcessListItem) objects[i];
                
                // Items with a nonzero status were already processed and stay listed, and nothing
                // is returned to the source lists for them.
                if (item.getBatchElementStatus() == CcMediaBatchElement.NOT_PROCESSED) {                
	                ((DefaultListModel) editComponent.getProcessList().getModel()).removeElement(item);               
	                	
	                // don't add matches with empty object links back to the list
	                // they should have been user-added
	                if ((item.getObjectLinkItem().getObjectLink() != null) && (item.getObjectLinkItem().getObjectLink().length() > 0)) {
	                	((DefaultListModel) editComponent.getObjectLinksList().getModel()).addElement(item.getObjectLinkItem());             
	                }
	
	                ((DefaultListModel) editComponent.getSourceFilesList().getModel()).addElement(item.getSourceFileItem());              
                }
            }
        }
	}
	
	
	/**
	 * editComponent is not checked here, so a manager without a batch throws NullPointerException.
	 */
	public void addSourceFiles(File selectedFile) {
		if (selectedFile == null) {
			return;
		}
		
		// add them to the sources files list 
		DefaultListModel model = (DefaultListModel) editComponent.getSourceFilesList().getModel();
		if (model == null) {
			model = new DefaultListModel();
		}
					
		// if the user selects a directory then add all the regular files in that dir
		if (selectedFile.isDirectory()) {
			// get the files in the selected directory and add them to the source 
			// files list
        	File[] sourceFiles = selectedFile.listFiles(new NormalFileFilter());
        	
        	// listFiles returns null on an I/O error, and then nothing is added.
        	if (sourceFiles != null) {
	        	for (int i = 0; i < sourceFiles.length; i++) {
		            model.addElement(new CcMediaBatchSourceFileItem(sourceFiles[i]));
	        	}
	
	        	// The model is set only in the directory case; a single file is added straight
	        	// into the current model.
	        	editComponent.getSourceFilesList().setModel(model);
        	}
		} else {
        	model.addElement(new CcMediaBatchSourceFileItem(selectedFile));
		}
	}
	
	public void matchObjectsAndMedia() {
		DefaultListModel objectsModel = (DefaultListModel) editComponent.getObjectLinksList().getModel();
		DefaultListModel sourceFilesModel = (DefaultListModel) editComponent.getSourceFilesList().getModel();
        Enumeration objectLinksEnum = objectsModel.elements();
        
        // every time we add a match we should get a new enumeration because the model has changed
        while (objectLinksEnum.hasMoreElements()) {
        	// get the next object link
            CcMediaBatchObjectLinkItem objectItem = 
            	(CcMediaBatchObjectLinkItem) objectLinksEnum.nextElement();
            // The link's filename is compared without its extension and ignoring case.
            String objectFilename = objectItem.sourceFileName;
            
            // by default it is null, if we find a match then it will be set to a valid value
            CcMediaBatchSourceFileItem sourceFileItem = null;
            
            // The scan restarts over every source file for each link, so the cost is links times
            // files.
            Enumeration sourcesEnum = sourceFilesModel.elements();
            while (sourcesEnum.hasMoreElements()) {
            	CcMediaBatchSourceFileItem nextSourceItem = (CcMediaBatchSourceFileItem) sourcesEnum.nextElement();
            	
	            if (nextSourceItem.getFileNameWithoutExtension().equalsIgnoreCase(objectFilename)) {
	            	sourceFileItem = nextSourceItem;
	            	
	            	// a match with a non-image extension is taken at once;
	            	// otherwise the last matching file is used
	            	if (MediaFileMetadata.NON_IMAGE_FILE_EXTS.contains(nextSourceItem.getFileExtension())) {
	            		// MediaFileMetadata.NON_IMAGE_FILE_EXTS decides which extensions stop the
	            		// search, so each link takes the first such file, or else the last
	            		// matching file in list order.
	            		break;
	            	}
	            }
            }
            
            // if we got a match add it on down, and reset the enumeration
            if (sourceFileItem != null) {

                //add the items to the full list
                addMatchToProcessList(objectItem, sourceFileItem);   
            	
                // reset the enumeration, because we took an item out of the object links list
                // and now the model has changed
                objectLinksEnum = objectsModel.elements();                
            }
        }
	}
	
	
    //---------------------------------------------------------------------------------
    // Static methods for loading object links and source files given their containing 
	// files and directories
    //---------------------------------------------------------------------------------   
	
	
    public static Vector getObjectLinksInMappingFile(String mappingFilePath) {
    	Vector objectLinksVector = new Vector();
    	
    	// A null or blank path gives an empty list and never opens a file.
    	if ((mappingFilePath == null) || (mappingFilePath.trim().length() <= 0)) {
    		return objectLinksVector;
    	}
    	
        EnhancedProperties props = new EnhancedProperties();
        try {
            FileInputStream mappingFileInputStream = new FileInputStream(mappingFilePath); 
            props.load(mappingFileInputStream);
            // An exception in load skips close(), so the stream stays open until collected.
            mappingFileInputStream.close();
        } catch (Exception e) {
        	debugOut("Exception while loading mapping properties: " + e);
        	return objectLinksVector;
        }

        // populate the list box with the keys and values from the properties file
        for (Iterator iterator = props.keysInOrder(); iterator.hasNext();) {
            String objectLink = (String) iterator.next();
            String objectFilename = props.getProperty(objectLink, "");
            objectLinksVector.addElement(new CcMediaBatchObjectLinkItem(objectFilename, objectLink));
         }
        
        return objectLinksVector;    	
    }
    
    
    
    /**
     * Gets an array of image File objects located in the given directory.  
     * If the given path is null or not a directory, null is returned.
     * @param filepath The directory in which to find image files
     * @return Array of image files in the directory
     * @see ImageFileFilter
     */
    public static File[] getImageFilesInDirectory(String filepath) {
    	// A path that is not a directory also gives null, because listFiles returns null for it.
    	if (filepath == null) {
    		return null;
    	}
    	
        File dir = new File(filepath);
        return dir.listFiles(new ImageFileFilter());
    }
    
    
    /**
     * Gets a Vector of CcMediaBatchSourceFileItem objects representing the image files in the 
     * given filepath.  If the given path is null or not a directory, an empty Vector is returned.
     * @param filepath The directory in which to find image files.
     * @return Vector of CcMediaBatchSourceFileItem objects ready for display in the SourceFilesList
     * @see ImageFileFilter
     * @see CcMediaBatchSourceFileItem
     */    
    public static Vector getImageFileItemsInDirectory(String filepath) {
        Vector items = new Vector();

        File[] imageFiles = getImageFilesInDirectory(filepath);

        // make sure files is okay
        if (imageFiles == null) return items;

        // wrap the files in a CcMediaSourceFileItem, used by display routines
        for (int i =0; i < imageFiles.length; i++) {
            items.addElement(new CcMediaBatchSourceFileItem(imageFiles[i]));
        }

        return items;
    }
    
        
    protected String getDestinationPathForItems() {
		if (editComponent == null) {
			return "";
		}
		
    	// The order is destination, then the SPS placeholder, then the LPS directory, each ending
    	// in a separator.
    	return appendSeparatorIfNeeded(editComponent.getDestinationField().getText())
                  + appendSeparatorIfNeeded(CcMediaBatchProcessListItem.SPS_PLACEHOLDER)
                  + appendSeparatorIfNeeded(editComponent.getLpsDirectoryField().getText());        
    }
    
    protected String getDestinationFilenameForItem(CcMediaBatchProcessListItem item) {
		if (editComponent == null) {
			return "";
		}
		
    	// This throws if no profile is selected, because getSelectedItem then returns null.
    	return item.getDestinationFilename(((CcBatchProfile) editComponent.getProfileComboBox().getSelectedItem()).preserveFilenames);
    }
 
    
    protected static String appendSeparatorIfNeeded(String str) {
        // A null string throws NullPointerException here.
        if (!str.endsWith(File.separator)) {
            str += File.separator;
        }
        
        return str;
    }
    
    //-----------------------------------
    // file filtering stuff
    //-----------------------------------
    
    protected static String[] imageFileExtensions = {
            "JPG",
            "JPEG",
            "TIF",
            "TIFF"
        };
    
    /**
     * File filter used to identify which files in a given
     * directory are image files.  Checks the extension against
     * the list found in imageFileExtensions.
     * @see imageFileExtensions
     */
    public static class ImageFileFilter implements FileFilter {
        public boolean accept(File file) {
        	return isImageFile(file);
        }
    }

    /**
     * Method tests to see if a File object is a valid Image File.  If File                                                    
     * is a directory or not considered a valid image file it will return false.                                                
     * It checks the file's extension with the extensions in imageFileExtensions.
     * Returns true if file's extension matches one of the extensions, false otherwise.
     * @param file   File object to be tested
     * @return boolean value to as whether or not this is an image.
     * @see imageFileExtensions
     */
	public static boolean isImageFile(File file) {
		try {
		    if (file.isDirectory()) {
		        return false;
		    }
		    
		    String filename = file.getName();
		    // A name with no dot gives lastIndexOf -1, so the whole name is compared as the
		    // extension.
		    String extension = filename.substring(filename.lastIndexOf('.') + 1);
		
		    for (int i = 0; i < imageFileExtensions.length; i++) {
		        if (extension.equalsIgnoreCase(imageFileExtensions[i])){
		            return true;
		        }
		    }
		    
		    return false;
		} catch (Exception e) {
		    debugOut("Exception in isImageFile(): " + e);
		    return false;
		}
	} 
    
    
    /**
     * File filter that accepts only normal files, not directories.
     */
    public static class NormalFileFilter implements FileFilter {
        public boolean accept(File file) {
        	// isFile rejects directories and also anything that does not exist.
        	return file.isFile();
        }
    }    
    

}
