package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.io.File;

import javax.swing.ImageIcon;

/**
 * Holds the directory pair for a batch's LPS; its string form is the end path relative to the
 * start path.
 */
public class CcMediaBatchLpsDirStructure extends EditableDataObject
{
	protected CollectionServer collectionServer;
	protected CcMediaBatch batch;
	protected String startPath = "";
	protected String endPath = "";
	protected CcMediaBatchLpsDirStructureEditComponent editComponent = null;
	
	
	public CcMediaBatchLpsDirStructure(CollectionServer collectionServer, CcMediaBatch batch, String startPath, String endPath)
	{
		this.collectionServer = collectionServer;
		this.batch = batch;
		// Nulls become empty strings so subtractFilePaths and the edit fields never see null.
		this.startPath = (startPath==null ? "" : startPath);
		this.endPath = (endPath==null ? "" : endPath);
	}
	
	
	public String toString()
	{
		// For example a start of C:\img and an end of C:\img\a\b shows as a/b.
		return subtractFilePaths(startPath, endPath);
	}
	
	
	public String getStartPath()
	{
		return startPath;
	}
	
	
	public String getEndPath()
	{
		return endPath;
	}
	
	
	// strips the parent path from the child path; the remainder is returned with fwd slashes as directory separator
	public static String subtractFilePaths(String parentPath, String childPath)
	{
		// If the child is not under the parent, the child is returned unchanged, with its native
		// separators.
		String result = childPath;
		// The prefix test ignores case, so C:\IMG matches c:\img\x.
		if(childPath.toUpperCase().startsWith(parentPath.toUpperCase()))
		{
			try{ result = childPath.substring(parentPath.length()); }
			catch(Exception e){}
			// The length check keeps a single separator when it is all that is left, so a path
			// equal to its parent plus a separator gives the separator itself.
			while(result.startsWith(""+ File.separator) && result.length() > 1)
				result = result.substring(1);
			while(result.endsWith(""+ File.separator) && result.length() > 1)
				result = result.substring(0, result.length() - 1);
			// Stored form always uses '/', and getEditComponent turns it back to the native
			// separator for display.
			result = result.replace(File.separatorChar, '/');
		}
		
		return result;
	}
	
	
	public EditComponent getEditComponent()
	{
		editComponent = new CcMediaBatchLpsDirStructureEditComponent();
		editComponent.getStartPathField().setText(startPath.replace('/', File.separatorChar));
		editComponent.getEndPathField().setText(endPath.replace('/', File.separatorChar));
		editComponent.getStartPathField().selectAll();
		editComponent.getStartPathField().requestFocus();
		return editComponent;
	}


	/**
	 * This method is called by admin to save the edited object.
	 */
	public void save()
	{
		debugOut("Save...", Debug.HIGH);
		// hasChanged is expected to set requiresCommit, so it is reset first to show only this
		// edit's changes.
		requiresCommit = false;
		if(hasChanged(startPath , editComponent.getStartPathField().getText()))
			startPath = editComponent.getStartPathField().getText();
		if(hasChanged(endPath , editComponent.getEndPathField().getText()))
			endPath = editComponent.getEndPathField().getText();

		creationCompleted = true;
		if(requiresCommit)
		{
			// The batch copy is refreshed only when a path changed, so a save with no change
			// leaves batch.lpsDir alone.
			batch.lpsDir = toString();
			batch.updateEditComponentLpsDir();
		}
		// Save also closes the editor through cancelEdit, the same call cancel uses.
		collectionServer.cancelEdit(this);
	}


	/**
	 * Cancels the edit of this object.
	 */
	public void cancel()
	{
		debugOut("Cancel...", Debug.HIGH);
		editComponent = null;
		collectionServer.cancelEdit(this);
	}


	public String getEditWindowTitle()
	{
		return "LPS Directory Structure";
	}


	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/collection-server-connection-pools-node-icon.gif");
	}


	/**
	 * Gets a string that uniquely identifies this object and any Insight admin component related
	 * to this object.
	 *
	 * @return String - A string that uniquely Identifies the object and the object's Insight admin component if it is created
	 */
	public String getUniqueIdentifier()
	{ return batch.getUniqueIdentifier() +"-LPSDIR"; }


	public static void debugOut( String message)
	{ debugOut( message, Debug.MEDIUM); }


	public static void debugOut( String message, int debugLevel)
	{ Debug.debugOut( "CcMediaBatchLpsDirStructure: " + message, debugLevel);  }
}
