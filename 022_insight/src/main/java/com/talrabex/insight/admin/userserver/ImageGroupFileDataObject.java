/*
 * Represents one image group file of a user group as an editable admin object. The parsed
 * ImageGroupFile is fetched from the server node and cached. getEditComponent fills a fresh form
 * with the file's name, author, modification time, image count, presentations and the names of the
 * collections its images belong to. save only acts after getEditComponent has run and the file has
 * loaded: it renames the file through the user server when the name field differs, and it always
 * ends the edit through cancel.
 */
package com.talrabex.insight.admin.userserver;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.userserver.collection.UserServerCollection;
import com.talrabex.insight.admin.userserver.usergroup.UsUserGroupNode;
import com.talrabex.insight.admin.userserver.usergroup.UserServerUserGroup;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageGroupFile;
import com.talrabex.insight.server.ImageInGroup;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;

public class ImageGroupFileDataObject extends EditableDataObject {
	
    protected UsUserGroupNode userGroupNode;
    protected UserServerNode serverNode;
    protected UserServerUserGroup userGroup;
    protected File igfFile;
    /**
     * Cached result of getImageGroupFile; stays null until a load succeeds.
     */
    protected ImageGroupFile igf;
	/**
	 * Set by getEditComponent, read by save and cleared by cancel.
	 */
	protected ImageGroupFileEditComponent editComponent;
    
	public static void debugOut(String s) {
		ImageGroupFileDataObject.debugOut(s, 2);
	}
	
	public static void debugOut(String s, int level) {
		Debug.debugOut("ImageGroupFileDataObject: " + s, level);
	}	
	
    public ImageGroupFileDataObject(UsUserGroupNode userGroupNode, UserServerUserGroup userGroup, File igfFile) {
        this.userGroupNode = userGroupNode;
        this.serverNode = userGroupNode.getServerNode();
        this.userGroup = userGroup;
        this.igfFile = igfFile;
    }
    
    public String getName() {
        // This lower-cased name feeds toString, the window title and the unique identifier, so
        // names that differ only in case look the same there.
        return igfFile.getName().toLowerCase();
    }
    
    public String getLastModified() {
		// File.lastModified gives 0 for a missing file, which formats as the epoch instant in
		// local time.
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date(igfFile.lastModified()));
    }
    
    public String toString() {
        return getName();
    }

    public ImageGroupFile getImageGroupFile() {
        // When the server returns null, nothing is cached and the next call asks again.
        if(igf == null) {
            igf = serverNode.getImageGroupFile(userGroup.getName(), userGroup.getCodeKey(), igfFile.getName());
        }

        return igf;
    } 
    
    public void updateInformationDisplay() {
        userGroupNode.updateInformationDisplay();
    }
    
    protected Vector getCollections() {
        Vector out = new Vector();

        if(this.getImageGroupFile() != null) {
            Vector curs = igf.getImagesInGroup();
            Vector allColls = serverNode.getUserServer().getCollections();
            String currColl;

            // Resolves each image to a collection name and skips duplicates, keeping first-seen
            // order. Example: images in collections A, A and B give [A, B]. A null or empty image
            // list gives an empty vector.
            for(int i = 0; (curs != null) && (i < curs.size()); i++) {
                currColl = getCollectionName(allColls, (ImageInGroup)curs.get(i));
                
                if(!out.contains(currColl))
                    out.add(currColl);
            }
        }

        return out;
    }

    protected String getCollectionName(Vector allCollections, CollectionKey currKey) {
        // When no known collection agrees with the key, the key string is used; otherwise the
        // first agreeing collection wins.
        String out = currKey.toKeyString();
        UserServerCollection currColl;

        for(int i = 0; (allCollections != null) && (i < allCollections.size()); i++) {
            currColl = (UserServerCollection)allCollections.get(i);

            if(CollectionKeyDistributor.keysAgree(currColl, currKey)) {
                out = currColl.getName();
                break;
            }	    
        }

        return out;
    }

	public String getUniqueIdentifier() {
		return new StringBuffer().append(userGroup.getName()).append("-").append(userGroup.getCodeKey()).append("-").append(
			this.getName()).toString();			
	}    
    
	public EditComponent getEditComponent() { 
        // Each call builds a new form and replaces any earlier one held in the field.
        editComponent = new ImageGroupFileEditComponent();
	
        if(this.getImageGroupFile() != null) {
            editComponent.getIgfNameField().setText(igf.getGroupName());
            editComponent.getAuthorField().setText(igf.getCreatorName());
            editComponent.getLastModifiedField().setText(getLastModified());
            
            editComponent.getImageCountField().setText((igf.getImagesInGroup() == null) ? 
				"0" : igf.getImagesInGroup().size() + "");

            Vector seriesList = igf.getImageSerieses();
            if(seriesList != null) {
                // The label reads "Presentation:" only for exactly one entry and "Presentations:"
                // for zero or several. If the series list is null, the label and list keep their
                // defaults.
                editComponent.getPresentationsLabel().setText("Presentation" + ((seriesList.size() == 1) ? "" : "s")
					+ ":");
                editComponent.getPresentationsList().setListData(seriesList);
            }

            Vector collList = this.getCollections();
            editComponent.getCollectionsLabel().setText("Collection" + ((collList.size() == 1) ? "" : "s") + ":");
            editComponent.getCollectionsList().setListData(collList);
        }
				
		return editComponent;
    }
	
	public void save() {
		debugOut("Save " + this.toString() + ".");
		// requiresCommit is reset here and set again only when the name changed. A failed rename
		// shows a warning, and the display is refreshed whether or not the rename worked.
		requiresCommit = false;
		if((igf != null) && (editComponent != null)) {
			if(this.hasChanged(igf.getGroupName(), editComponent.getIgfNameField().getText())) {
				debugOut("Changes? true");
				requiresCommit = true;
				if(!serverNode.getUserServer().renameImageGroupFile(userGroup.getName(), userGroup.getCodeKey(), igf, 
					editComponent.getIgfNameField().getText())) {
						
					InsightAdministrator.showWarningDialog(this.editComponent, new StringBuffer("Could not rename '").
						append(igf.getGroupName()).append("' to '").append(editComponent.getIgfNameField().getText()).
						append("'.").toString(), "Image Group File Rename Error");
				}
				this.updateInformationDisplay();
			}
		}
		
		// Every path reaches this line, so the form is dropped and the user server's edit ends
		// even when nothing was saved.
		this.cancel();
	}

	public void cancel() {
		editComponent = null;
		serverNode.getUserServer().cancelEdit(this);	
	}
    
	public String getEditWindowTitle() {
		return new StringBuffer("View/Rename - ").append(this.getName()).toString();
	}
	
	public ImageIcon getEditWindowIcon()  {
		return IconMaker.createImage("images/us-image-group-file-node-icon.gif");
	}    
}
