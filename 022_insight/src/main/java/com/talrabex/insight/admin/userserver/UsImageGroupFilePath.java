package com.talrabex.insight.admin.userserver;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import javax.swing.ImageIcon;

/**
 * <p>
 *      Data object representing the Image Group File Path.
 * </p>
 */
 
public class UsImageGroupFilePath extends EditableDataObject
{
    /**
     *  UserServerNode containing the UsImageGroupFilePath data object.
     */
    protected UserServerNode serverNode;

    /**
     *  UserServer associated with the server node.
     */
    protected UserServer userServer;

    /**
     *  Path containing the Image Group Files.
     */
    protected String path = null;
    
    /**
     *  EditComponent to modify UsImageGroupFilePath data object.
     */
    protected UsImageGroupFilePathEditComponent editComponent = null;
    
    /**
     *  Create a new UsImageGroupFilePath.
     *  
     *  @param  serverNode  userServerNode
     */
    public UsImageGroupFilePath(UserServerNode serverNode)
    {
        this.serverNode = serverNode;
        this.userServer = serverNode.getUserServer();
        // The path is copied once at construction; later changes on the user server are not seen
        // here.
        this.path = this.userServer.getImageGroupFilePath();
    }
    
    /**
     *  Get the path containing the IGFs.
     *  
     *  @returns    path containing the IGFs
     */
    public String getPath()
    {
        return this.path;
    }

    /**
     *  String representation of the UsImageGroupFilePath object.
     *  
     *  @returns    String representation of the UsImageGroupFilePath object
     */
    public String toString()
    {
        return this.getPath();
    }
    
    /**
     *  Return the EditComponent to modify this UsImageGroupFilePath object.
     *  
     *  @returns    EditComponent to modify this UsImageGroupFilePath object
     */
    public EditComponent getEditComponent()
    {
        this.editComponent = new UsImageGroupFilePathEditComponent(this);
        this.editComponent.getPathField().setText(this.path);
        
        return this.editComponent;
    }
    
    /**
     *  Save the UsImageGroupFilePath.
     */
     public void save()
     {
        this.debugOut("Save...", 3);
        
        this.requiresCommit = false;
        
        // hasChanged is expected to set requiresCommit when the values differ, which decides the
        // branch below.
        if (this.hasChanged(this.path, this.editComponent.getPathField().getText()))
        {
            this.path = this.editComponent.getPathField().getText();
        }
        
        // Signal that the creation is complete
        this.creationCompleted = true;
        
        // If the object has changed then save it and notify the UI
        if (this.requiresCommit)
        {
            this.userServer.setImageGroupFilePath(this.path);
            // The new path is written to the server object and saved to disk before the UI node is
            // refreshed.
            this.userServer.saveToDisk();
            
            this.serverNode.imageGroupFilesNode.expandNode();
            this.serverNode.imageGroupFilesNode.updateInformationDisplay();
            // Both branches end the edit but leave editComponent set, unlike cancel, which clears
            // it.
            this.cancelEdit();
        }
        else  // Nothing new to commit to the server
        {
            this.cancelEdit();
        }
     }
     
     /**
      *  Discard the edit component and end the edit.
      */
     public void cancel()
     {
        this.debugOut("Cancel...", 3);
        this.editComponent = null;
        this.cancelEdit();
     }

     private void cancelEdit()
     {
        this.userServer.cancelEdit(this);
     }
     
     /**
      *  Return the title for the UsImageGroupFilePath.
      *  
      *  @returns    Title to be displayed.
      */
     public String getEditWindowTitle()
     {
        return "Image Group File Path";
     }
     
     /**
      *  Return the icon for the UsImageGroupFilePath.
      *  
      *  @returns    Icon to be used.
      */
    public ImageIcon getEditWindowIcon()
    {
	    return IconMaker.createImage("images/collection-server-field-groups-node-icon.gif");
    }

    /**
     *  Unique identifier of the UsImageGroupFilePath.
     *  @returns    user server name and path.
     */
	public String getUniqueIdentifier()
	{
		return this.userServer.getName() + "-" + this.getPath();
	}
	
    /**
     *  @param obj
     *  @return true if the paths are the same, otherwise false.
     */
	public boolean equals(Object obj)
	{
		if (obj instanceof UsImageGroupFilePath)
		{
			UsImageGroupFilePath tmpTag = (UsImageGroupFilePath)obj;
			
			// Equality rests only on the path; the user server is ignored. A null path throws
			// NullPointerException here.
			if (this.path.equals(tmpTag.path))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return super.equals(obj);
		}
	}

    /**
     *  Output debug info.
     *  
     *  @param output   debug information
     */    
    public static void debugOut(String output)
    {
        debugOut(output, Debug.MEDIUM);
    }
    
    /**
     *  Output debug info at the given level.
     *  
     *  @param output   debug information
     *  @param level    trigger level
     */  
    public static void debugOut(String output, int level)
    {
        Debug.debugOut("UsImageGroupFilePath: " + output, level);
    }
}
