package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.collectionmanager.util.CollectionLunaTheme;
import com.talrabex.insight.collectionmanager.util.CollectionTheme;
import com.talrabex.insight.collectionmanager.util.LASClientCommunication;
import com.talrabex.insight.collectionmanager.util.LASClientFileUpload;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.DefaultTheme;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import javax.swing.ImageIcon;

public class CollectionLunaThemeDetails extends CollectionThemeDetails {

    // Generated serial version UID
	static final long serialVersionUID = 3931011786481580991L;

	public CollectionLunaThemeDetails(UINode uiNode, CollectionParameters params)
	{
		super(uiNode, params);
		// The save button state is set as soon as the page is built.
		fireEnableSaveButtonEvent();
	}
	
	protected DefaultTheme createTheme()
	{
		return new CollectionLunaTheme("", "");
	}

    /*------------------------------ UI Components ------------------------------*/

    // Complex Component List protocol
	public List getThemeList()
	throws InsightWizardException
	{
		
		setValid(isValid());
		
		return convertListToListElements(
				prepend(CollectionTheme
					.getAvailableThemes(CollectionLunaTheme.LUNA_THEME_DIR),
					THEME_NAME_LIT));
	}
				
    /**
     *  Returns the image to be used on the Theme preview UI Component
     *
     * @return The Preview Image as ImageIcon
     */
    public ImageIcon getPreviewImage()
    {
    	return super.getPreviewImage();
	}
	
	protected void fireEnableSaveLunaButtonEvent(boolean enabled)
	{
		if (theme != null)
		{
			// Save is enabled only when requested, a preview image exists and the theme name is
			// not blank.
			createAndFireEnableEvent("event_btn_save", enabled && theme.getPreviewImage() != null && !theme.getName().trim().equals(""));
		}
	}
			
	/**
	 * Primary processing handler for Luna Themes
	 *
	 * @param e  the event that initiated this task
	 */
	public void onThemeSelect(IWEventBase e)
	throws InsightWizardException
	{	
		onThemeSelect(CollectionLunaTheme.LUNA_THEME_DIR, e);
	}	

	/**
	 * 	Overrides selectTheme in CollectionThemeDetails to add
	 * the enablement of the Save button.
	 */
	protected void selectTheme(String dirName, String name)
	{
		// The false flag is passed to the base selection, and the save button is enabled after
		// every selection.
		selectTheme(dirName, name, false);
		fireEnableSaveLunaButtonEvent(true);
	}
			
    /*--------------- Theme Actions that need implementation --------------*/

	/*
	 * After the theme is saved, a copy of its background image is
	 *  uploaded to the server
	 */
	protected void afterSaveTheme(DefaultTheme theme, String name)
	{ 
		File imageFile = new File(theme.getThemeImagesDir(CollectionLunaTheme.LUNA_THEME_DIR, theme, false));
		CoreUtilities.logInfo("Accessing LUNA Publisher to upload the image of " +  imageFile.getAbsolutePath());

		try
		{
	    	// The background image is first copied to a per-collection file name and that copy is
	    	// uploaded; errors are logged and do not stop the save.
	    	String imageFilePath = copySelectedImageFile(theme.getBGImageSource());
	    	uploadLunaThemeFile(".", new String[] {imageFilePath});
		}
		catch(Exception e)
		{
			CoreUtilities.logError(e.getMessage());
			e.printStackTrace();
		}
	}

/**
 * Copy the image file from the source to the Luna theme directory
 * 
 * @param sourceImageFile
 * @return the image file path
 * @throws Exception
 */
protected String copySelectedImageFile(String sourceImageFile) 
throws Exception
{
    FileInputStream      fis  = null;
    BufferedInputStream  bis  = null;
    FileOutputStream     fos = null;
    BufferedOutputStream bos = null;

    TrinityCollectionInfo tci = params.getCollectionBuildingObject().getTCI();

    String instID = tci.getInstitutionID();
    String collID = tci.getCollectionID();
    String vcID = tci.getVCID();

	// Construct a local image file name in the format of luna-InstID-collectionId-vcid.jpg
    String lunafile = CollectionLunaTheme.LUNA_THEME_DIR + System.getProperty("file.separator") + "luna-" + instID + "-" + collID + "-" + vcID + ".jpg";
	try 
    {
		// Init the input and output stream
        fis  = new FileInputStream(new File(sourceImageFile));
        bis  = new BufferedInputStream(fis);
        fos = new FileOutputStream(new File(lunafile));
        bos = new BufferedOutputStream(fos);
        
        byte[] buf = new byte[1024];
        int i = 0;

        // copy the file
        CoreUtilities.logInfo("Start coping file from " + sourceImageFile + " to " + lunafile);
        // Copies in 1024-byte blocks until end of stream; only the count read is written for the
        // last partial block.
        while ((i = bis.read(buf)) != -1) 
        {
            bos.write(buf, 0, i);
        }
    } 
	finally 
    {
        // Buffered streams are closed before the streams they wrap so buffered bytes are flushed
        // first.
        if (bos != null) bos.close();
        if (fos != null) fos.close();
        if (bis != null) bis.close();
        if (fis != null) fis.close();
    }
	return lunafile;
}

	/**
	* 	Saves the currently selected theme to disk
	*
	* @param  e    the event that initiated this task
	*/
	public void onSaveLunaTheme(IWEventBase e)
	throws InsightWizardException
	{
		super.onSaveTheme(CollectionLunaTheme.LUNA_THEME_DIR,e );		
	}

protected void uploadLunaThemeFile(String dest, String[] paths) 
throws Exception
{
    // Nothing is uploaded, and no LAS session is opened, when there are no paths.
    if (paths == null || paths.length == 0) 
    {
        return;
    }
    TrinityCollectionInfo tci = params.getCollectionBuildingObject().getTCI();
	
	// Get a session id from the LAS login
	String sessionId = LASClientCommunication.getSessionIdFromLAS(InsightConstants.LAS_LOGIN_URL, tci);
	
    LASClientFileUpload upload = new LASClientFileUpload();
    
    if(upload == null){
    	CoreUtilities.logError("uploadLunaThemeFile: check if commons-httpclient-3.x.jar, commons-codec-1.3.jar and commons-logging.jar are in lib and are listed in the lax.");
    }
    // The session ID is passed as a query parameter on the upload URL.
    upload.setTargetURL(InsightConstants.LAS_THEME_UPLOAD_URL + "?sessionId=" + sessionId.trim() );
	
	CoreUtilities.logInfo("Uploading file with URL: " + upload.getTargetURL());
	
    upload.write(dest, paths);
}      

	protected boolean applyChanges()
	{
		// This page never applies changes; themes are stored through the save action instead.
		return false;
	}

	/*==================================== Debugging ===================================*/

	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	public static void debugOut(String msg, int debugLevel)
	{
		if(msg == null)	{ msg = "null"; }
		Debug.debugOut("CollectionIndexRequest: "+msg, debugLevel);
	}
}
