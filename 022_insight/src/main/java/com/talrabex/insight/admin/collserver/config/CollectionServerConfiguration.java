/*
 * Holds one collection's configuration record for the admin tool and moves it between three forms:
 * a property table, public fields, and a Swing edit component. Values start from client defaults
 * and may then be overwritten from the table, while the visual and browser attribute objects load
 * their own share of that table and are edited in separate dialogs. getEditComponent must build
 * the form before save reads it back. save copies changed values into the fields, then either
 * commits through the collection server or cancels, and both save and cancel close any open
 * attribute dialogs.
 */
package com.talrabex.insight.admin.collserver.config;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditDialog;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.NodeChildDeterminant;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.mediacreation.CsMediaGroup;
import com.talrabex.insight.admin.collserver.profile.CollectionServerProfile;
import com.talrabex.insight.client.DefaultCollectionConfiguration;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * A record is found in indexes by getIndex, matched by getUniqueIdentifier, and shown in the tree
 * through getNodeChildName and getNodeChildIndex; the remaining public getters let callers read
 * the visual and browser attributes without handling those objects.
 */
public class CollectionServerConfiguration
    extends EditableDataObject
    implements IndexedObject, DatabaseRecord, NodeChildDeterminant
{
    /**
     * The position of each entry equals the stored initialActivity value, so value 1 is shown and
     * selected as the second entry; getEditComponent and save both rely on this index mapping.
     */
    protected static final String[] initialActivityOptions = new String[] { "0 - None", "1 - Search Menu" };
    public static final int MAX_LOCALE_CODE_LENGTH = 5;
    /**
     * Placeholder collection ID for a configuration not yet stored; getIndex turns it into 0.
     */
    public static final String NEW_COLLECTION_ID = "0";
    
    /**
     * Back-reference used to list media groups and profiles, to commit or cancel edits, and to
     * find cached dialogs; it is set once in the constructor.
     */
    protected CollectionServer collectionServer;
    
    /**
     * These three IDs together form getUniqueIdentifier, joined with dashes.
     */
    public String institutionID;
    public String collectionID;
    public String vcID;

    /**
     * Copies of the IDs as they were when loaded, kept so that getOriginalUniqueIdentifier still
     * names the stored record after save has changed the current IDs.
     */
    public String originalInstitutionID;
    public String originalCollectionID;
    public String originalVcID;

    public String collectionName;
    /**
     * The int flags below (displayArtistStories, initialGroupROnly, fastScaling) hold 0 or 1 and
     * map to check boxes; save writes only 1 or 0 into them.
     */
    public int initialActivity;
    public String initialGroupOpen;
    public int displayArtistStories;
    /**
     * Used as the tree child index; save refreshes it from the collection ID field whenever that
     * field changes to a number.
     */
    public int userCollection;
    public int largeThumbnailThreshold;
    public int dragSpeedCoefficient;
    public int initialGroupROnly;
    public String helpGroup;
    public String helpImage;
    public int simultaneousIWLoads;
    public int simultaneousGWLoads;
    public int fastScaling;
    public String shortDescription;
    public String longDescriptionUrl;
    public int thumbCacheProfileId;
    public String remoteLaunchBaseURL;
    public String remoteLaunchHyperlinkTemplate;
    
    /**
     * Each of the three "Enabled" flags decides whether getEditComponent keeps the matching fields
     * on the form and whether save reads them back; when a flag is off, the stored value is left
     * untouched.
     */
    public boolean localeEditingEnabled;
    public String languageCode;
    public String countryCode;
    
    public boolean copyrightStmtEnabled;
    public String copyrightStmt;
    
    public boolean forceCollectionNameEnabled;
    public boolean forceCollectionName;

    /**
     * Sub-records created by the constructor with a back-reference to this object; each has its
     * own dialog and its own equalsRecord, which this class's equalsRecord also calls.
     */
    public CollectionServerConfigurationVisualAttributes visualAttributes;
    public CollectionServerConfigurationBrowserAttributes browserAttributes;
    /**
     * Rebuilt by each getEditComponent call and cleared by cancel; save reads every value from it,
     * so save needs a live component.
     */
    public CollectionServerConfigurationEditComponent editComponent;
    
    /**
     * Profile created from the form's create button, kept so that cancel can close its dialog and
     * drop it.
     */
    protected CollectionServerProfile newProfile;
    protected boolean fromProperties;
    
    /**
     * Fills every field with a default, most from DefaultCollectionConfiguration; boolean defaults
     * become 1 or 0, and the scale mode default becomes fastScaling 1 only when it equals 2.
     */
    public CollectionServerConfiguration(CollectionServer collectionServer)
    {
        institutionID = "";
        collectionID = NEW_COLLECTION_ID;
        vcID = "NA";
        
        originalInstitutionID = "";
        originalCollectionID = NEW_COLLECTION_ID;
        originalVcID = "NA";
        
        collectionName = DefaultCollectionConfiguration.COLLECTION_NAME;
        initialActivity = DefaultCollectionConfiguration.INITIAL_ACTIVITY;
        initialGroupOpen = DefaultCollectionConfiguration.INITIAL_GROUP_OPEN;
        displayArtistStories = DefaultCollectionConfiguration.DISPLAY_ARTIST_STORIES ? 1 : 0;
        userCollection = 0;
        largeThumbnailThreshold = DefaultCollectionConfiguration.LARGE_THUMBNAIL_THRESHOLD;
        dragSpeedCoefficient = DefaultCollectionConfiguration.DRAG_SPEED_COEFFICIENT;
        initialGroupROnly = DefaultCollectionConfiguration.INITIAL_GROUP_RONLY ? 1 : 0;
        helpGroup = DefaultCollectionConfiguration.HELP_GROUP;
        helpImage = DefaultCollectionConfiguration.HELP_IMAGE;
        simultaneousIWLoads = DefaultCollectionConfiguration.SIMULTANEOUS_IW_LOADS;
        simultaneousGWLoads = DefaultCollectionConfiguration.SIMULTANEOUS_GW_LOADS;
        fastScaling = (DefaultCollectionConfiguration.IMAGE_SCALE_MODE == 2) ? 1 : 0;
        shortDescription = DefaultCollectionConfiguration.SHORT_DESCRIPTION;
        longDescriptionUrl = DefaultCollectionConfiguration.LONG_DESCRIPTION_URL;
        thumbCacheProfileId = 0;
        remoteLaunchBaseURL = "";
        remoteLaunchHyperlinkTemplate = "";
            
        localeEditingEnabled = true;
        languageCode = "en";
        countryCode = "US";

        copyrightStmtEnabled = true;
        copyrightStmt = "";
        forceCollectionNameEnabled = true;
        forceCollectionName = false;
        
        // The attribute objects are built last, after every field of this object has been
        // assigned.
        this.collectionServer = collectionServer;
        
        visualAttributes = new CollectionServerConfigurationVisualAttributes(this);
        browserAttributes = new CollectionServerConfigurationBrowserAttributes(this);
    }
    
    /**
     * Starts from the defaults and then overwrites every field from the table, so defaults survive
     * only in the attribute objects and only where those objects choose to keep them.
     */
    public CollectionServerConfiguration(CollectionServer collectionServer, Hashtable configurationProperties)
    {
        this(collectionServer);
        
        setConfigurationProperties(configurationProperties);
    }

    /**
     * Loads all fields from a table of typed values: Strings for text, Integers for numeric flags
     * and Booleans for switches. A missing key yields "", 0 or false, which differs from the
     * constructor defaults; for example, a missing "languageCode" gives "" rather than "en", and a
     * missing "localeEditingEnabled" gives false. A value of the wrong type makes its cast throw
     * ClassCastException.
     */
    public void setConfigurationProperties(Hashtable configurationProperties)
    {
        fromProperties = true;

        //sets the visualAttributes and browserAttributes from the configurationProperties
        visualAttributes.setVisualAttributes(configurationProperties);
        // The attribute objects read their own keys from the same table before this object's
        // fields are assigned.
        browserAttributes.setBrowserAttributes(configurationProperties);
        
        //sets instance variables

        institutionID = configurationProperties.get("institutionID") != null ? (String) configurationProperties.get("institutionID") : "";
        // An absent collection ID falls back to NEW_COLLECTION_ID, so a table without one still
        // gives a record that getIndex maps to 0.
        collectionID = configurationProperties.get("collectionID") != null ? (String) configurationProperties.get("collectionID") : NEW_COLLECTION_ID;
        vcID = configurationProperties.get("vcID") != null ? (String) configurationProperties.get("vcID") : "NA";
    
        // Copying the loaded IDs here fixes the original identity; later edits change only the
        // current IDs.
        originalInstitutionID = institutionID;
        originalCollectionID = collectionID;
        originalVcID = vcID;
        
        collectionName = configurationProperties.get("collectionName") != null ? (String) configurationProperties.get("collectionName") : "";
        initialActivity = configurationProperties.get("initialActivity") != null ? ((Integer) configurationProperties.get("initialActivity")).intValue() : 0;
        initialGroupOpen = configurationProperties.get("initialGroupOpen") != null ? (String) configurationProperties.get("initialGroupOpen") : "";
        displayArtistStories = configurationProperties.get("displayArtistStories") != null ? ((Integer) configurationProperties.get("displayArtistStories")).intValue() : 0;
        userCollection = configurationProperties.get("userCollection") != null ? ((Integer) configurationProperties.get("userCollection")).intValue() : 0;
        largeThumbnailThreshold = configurationProperties.get("largeThumbnailThreshold") != null ? ((Integer) configurationProperties.get("largeThumbnailThreshold")).intValue() : 0;
        dragSpeedCoefficient = configurationProperties.get("dragSpeedCoefficient") != null ? ((Integer) configurationProperties.get("dragSpeedCoefficient")).intValue() : 0;
        initialGroupROnly = configurationProperties.get("initialGroupROnly") != null ? ((Integer) configurationProperties.get("initialGroupROnly")).intValue() : 0;
        helpGroup = configurationProperties.get("helpGroup") != null ? (String) configurationProperties.get("helpGroup") : "";
        helpImage = configurationProperties.get("helpImage") != null ? (String) configurationProperties.get("helpImage") : "";
        simultaneousIWLoads = configurationProperties.get("simultaneousIWLoads") != null ? ((Integer) configurationProperties.get("simultaneousIWLoads")).intValue() : 0;
        simultaneousGWLoads = configurationProperties.get("simultaneousGWLoads") != null ? ((Integer) configurationProperties.get("simultaneousGWLoads")).intValue() : 0;
        remoteLaunchBaseURL = configurationProperties.get("remoteLaunchBaseURL") != null ? (String)configurationProperties.get("remoteLaunchBaseURL") : "";
        remoteLaunchHyperlinkTemplate = configurationProperties.get("remoteLaunchHyperlinkTemplate") != null ? (String)configurationProperties.get("remoteLaunchHyperlinkTemplate") : "";
        fastScaling = configurationProperties.get("fastScaling") != null ? ((Integer) configurationProperties.get("fastScaling")).intValue() : 0;
        shortDescription = configurationProperties.get("shortDescription") != null ? (String) configurationProperties.get("shortDescription") : "";
        longDescriptionUrl = configurationProperties.get("longDescriptionUrl") != null ? (String) configurationProperties.get("longDescriptionUrl") : "";
        thumbCacheProfileId = configurationProperties.get("thumbCacheProfileId") != null ? ((Integer) configurationProperties.get("thumbCacheProfileId")).intValue() : 0;

        localeEditingEnabled = configurationProperties.get("localeEditingEnabled") != null ? ((Boolean) configurationProperties.get("localeEditingEnabled")).booleanValue() : false;
        languageCode = configurationProperties.get("languageCode") != null ? (String) configurationProperties.get("languageCode") : "";
        countryCode = configurationProperties.get("countryCode") != null ? (String) configurationProperties.get("countryCode") : "";
        
        // These keys are capitalized, unlike the others, and must match exactly;
        // "ForceCollectionNameDisplay" feeds the forceCollectionName field.
        copyrightStmtEnabled = configurationProperties.get("CopyrightStmtEnabled") != null ? ((Boolean) configurationProperties.get("CopyrightStmtEnabled")).booleanValue() : false;
        copyrightStmt = configurationProperties.get("CopyrightStatement") != null ? (String) configurationProperties.get("CopyrightStatement") : "";
        forceCollectionNameEnabled = configurationProperties.get("ForceCollectionNameEnabled") != null ? ((Boolean) configurationProperties.get("ForceCollectionNameEnabled")).booleanValue() : false;
        forceCollectionName = configurationProperties.get("ForceCollectionNameDisplay") != null ? ((Boolean) configurationProperties.get("ForceCollectionNameDisplay")).booleanValue() : false;
    }

    /**
     * Shows only the institution ID, not the collection name that getName returns.
     */
    public String toString()
    {
        return institutionID;
    }

    public String getName()
    {
        return collectionName;
    }
    
    public String getInstitutionID()
    {
        return institutionID;
    }
    
    public String getCollectionID()
    {
        return collectionID;
    }

    public String getVCID()
    {
        return vcID;
    }

    /**
     * Parses the collection ID as an int, and any parse failure yields 0; for example, "12" gives
     * 12, while "abc" or the new-record ID "0" both give 0.
     */
    public int getIndex()
    {
    	int collID = 0;
    	try {
    		collID = Integer.parseInt(collectionID);
    	} catch (Exception ncxcn){};
    	
    	return collID;
    }

    public String getNodeChildName()
    {
        return collectionName;
    }

    public int getNodeChildIndex()
    {
        return userCollection;
    }

    /**
     * Joins the current IDs with dashes, so the constructor defaults produce "-0-NA"; dialogs for
     * this record are looked up by this key.
     */
    public String getUniqueIdentifier()
    {
        return "" +
            institutionID + "-" +
            collectionID + "-" +
            vcID;
    }

    /**
     * Same format as getUniqueIdentifier but built from the IDs captured at load time, so it stays
     * fixed while the current IDs are edited.
     */
    public String getOriginalUniqueIdentifier()
    {
        return "" +
            originalInstitutionID + "-" +
            originalCollectionID + "-" +
            originalVcID;
    }

    /**
     * Builds a fresh edit component on every call, stores it in editComponent for save and the
     * new-profile button, and fills each field from the current values. Combo boxes are filled
     * here: initial activity from the fixed options, the initial group from the server's media
     * groups, and the thumb cache profile from the profiles of this collection. Optional field
     * groups are removed when their Enabled flag is off.
     */
    public EditComponent getEditComponent()
    {
        editComponent = new CollectionServerConfigurationEditComponent(this);

        //assigns the current values to the fields in editComponent

        editComponent.getInstitutionIdField().setText(institutionID);
        editComponent.getCollectionIdField().setText(collectionID);
        editComponent.getVCIdField().setText(vcID);

        editComponent.getCollectionNameField().setText(collectionName);
        editComponent.getShortDescriptionField().setText(shortDescription);
        editComponent.getLongDescriptionUrlField().setText(longDescriptionUrl);

        for (int i=0; i<initialActivityOptions.length; i++)
        {
            editComponent.getInitialActivityComboBox().addItem(initialActivityOptions[i]);
        }

        // An out-of-range value such as 5 selects nothing rather than throwing, leaving the combo
        // box at whatever it selects by itself.
        if (initialActivity >= 0 && initialActivity < initialActivityOptions.length)
        {
            editComponent.getInitialActivityComboBox().setSelectedItem(initialActivityOptions[initialActivity]);
        }

        // Each group name is added in server order; the stored initialGroupOpen is selected only
        // if it exactly equals one of those names.
        Vector mediaGroups = collectionServer.getMediaGroups(1);

        for (int i=0; i<mediaGroups.size(); i++)
        {
            String mediaGroupName = ((CsMediaGroup) mediaGroups.elementAt(i)).getName();
            editComponent.getInitialGroupOpenComboBox().addItem(mediaGroupName);

            if (initialGroupOpen.equals(mediaGroupName))
            {
                editComponent.getInitialGroupOpenComboBox().setSelectedItem(initialGroupOpen);
            }
        }

        editComponent.getInitialGroupReadOnlyCheckBox().setSelected(initialGroupROnly == 1);
        editComponent.getDisplayArtistStoriesCheckBox().setSelected(displayArtistStories == 1);
        editComponent.getLargeThumbnailThresholdField().setText("" + largeThumbnailThreshold);
        editComponent.getDragSpeedCoefficientField().setText("" + dragSpeedCoefficient);
        editComponent.getHelpGroupField().setText(helpGroup);
        editComponent.getHelpImageField().setText(helpImage);
        editComponent.getSimultaneousIWLoadsField().setText("" + simultaneousIWLoads);
        editComponent.getSimultaneousGWLoadsField().setText("" + simultaneousGWLoads);
        editComponent.getRemoteLaunchBaseURLField().setText(remoteLaunchBaseURL);
        editComponent.getRemoteLaunchHyperlinkTemplateField().setText(remoteLaunchHyperlinkTemplate);


        // A collection ID that cannot be parsed becomes -1 for this lookup, unlike getIndex (0)
        // and createNewProfileButtonPressed (0).
        int idToFind = -1;
        try {
        	idToFind = Integer.parseInt(collectionID);
        } catch (Exception cnfe){};
        
        Vector profiles = collectionServer.getProfiles(idToFind);
       
        // When profiles exist, the create button is removed and each profile ID is offered as
        // text; the stored thumbCacheProfileId is selected by comparing it as a string, so 7
        // matches "7". With no profiles, the combo box stays empty and the create button remains.
        if (profiles != null && profiles.size() > 0){
        	editComponent.removeCreateProfileButton();
        	for (int i=0;i<profiles.size();i++){
        		String thisID = ""+((CollectionServerProfile)profiles.elementAt(i)).getProfileId();
        		editComponent.getThumbCacheProfileIdComboBox().addItem(thisID);
        		if (thisID.equals("" + thumbCacheProfileId))
        			editComponent.getThumbCacheProfileIdComboBox().setSelectedItem(thisID);
        	}
        }
        
        editComponent.getFastScalingCheckBox().setSelected(fastScaling == 1);
        
        if (localeEditingEnabled)
        {
            editComponent.getLanguageCodeField().setText(languageCode);
            editComponent.getCountryCodeField().setText(countryCode);
        }
        else
        {
            editComponent.removeLocaleFields();
        }
        
        if (copyrightStmtEnabled)
        {
            editComponent.getCopyrightStmtField().setText(copyrightStmt);
        }
        else
        {
            editComponent.removeCopyrightStmtFields();
        }
        
        if (forceCollectionNameEnabled)
        {
            editComponent.getForceCollectionNameCheckBox().setSelected(forceCollectionName);
        }
        else
        {
            editComponent.removeForceCollectionNameFields();
        }

        // Selecting the name text means the first typing replaces it.
        editComponent.getCollectionNameField().selectAll();

        return editComponent;
    }
    
    /**
     * sets CollectionServer Config instance variables to the values from the editComponent fields
     * commits the config to the collectionServer if requiresCommit = true,
     * otherwise cancels editing process on collectionServer
     * closes the visualAttributesDialog and the browserAttributesDialog
     */
    public void save()
    {
        debugOut("Save...", 3);
        
        // Reset before any comparison; nothing in this method sets it true directly, so after the
        // hasChanged calls its value decides between commit and cancel below.
        requiresCommit = false;
        
        //if this instance variable has changed
        //then set it to the value in CollectionServerConfigurationEditComponent
        
        if (hasChanged(institutionID, editComponent.getInstitutionIdField().getText()))
        {
            institutionID = editComponent.getInstitutionIdField().getText();
        }
        // A changed collection ID also updates userCollection when the text is a number, for
        // example "42" gives 42; non-numeric text leaves userCollection at its old value while
        // collectionID takes the text.
        if (hasChanged(collectionID, editComponent.getCollectionIdField().getText()))
        {
            collectionID = editComponent.getCollectionIdField().getText();
            try {
        	    userCollection = Integer.parseInt(editComponent.getCollectionIdField().getText());
            } catch (Exception cnfe) {};
        }
        if (hasChanged(vcID, editComponent.getVCIdField().getText()))
        {
            vcID = editComponent.getVCIdField().getText();
        }
        if (hasChanged(collectionName, editComponent.getCollectionNameField().getText()))
        {
            collectionName = editComponent.getCollectionNameField().getText();
        }
        if (hasChanged(shortDescription, editComponent.getShortDescriptionField().getText()))
        {
            shortDescription = editComponent.getShortDescriptionField().getText();
        }
        if (hasChanged(longDescriptionUrl, editComponent.getLongDescriptionUrlField().getText()))
        {
            longDescriptionUrl = editComponent.getLongDescriptionUrlField().getText();
        }
        // The combo index is compared as text with the stored value, and it is kept only when it
        // falls inside the options array; an index of -1, meaning nothing selected, leaves
        // initialActivity unchanged.
        if (hasChanged("" + initialActivity, editComponent.getInitialActivityComboBox().getSelectedIndex() + ""))
        {
            int option = editComponent.getInitialActivityComboBox().getSelectedIndex();

            if (option >= 0 && option < initialActivityOptions.length)
            {
                initialActivity = option;
            }
        }
        // The selected item is null when the group list is empty, and the cast then stores null.
        if (hasChanged(initialGroupOpen, editComponent.getInitialGroupOpenComboBox().getSelectedItem()))
        {
            initialGroupOpen = (String) editComponent.getInitialGroupOpenComboBox().getSelectedItem();
        }
        if (hasChanged("" + initialGroupROnly, (editComponent.getInitialGroupReadOnlyCheckBox().isSelected() ? "1" : "0")))
        {
            initialGroupROnly = editComponent.getInitialGroupReadOnlyCheckBox().isSelected() ? 1 : 0;
        }
        if (hasChanged("" + displayArtistStories, (editComponent.getDisplayArtistStoriesCheckBox().isSelected() ? "1" : "0")))
        {
            displayArtistStories = editComponent.getDisplayArtistStoriesCheckBox().isSelected() ? 1 : 0;
        }

        // For each numeric text field, text that fails to parse, such as "12a" or an empty field,
        // is ignored and the old value stays, without any message.
        if (hasChanged("" + largeThumbnailThreshold, editComponent.getLargeThumbnailThresholdField().getText()))
        {
            String largeThumbnailThresholdString = editComponent.getLargeThumbnailThresholdField().getText();

            try
            {
                largeThumbnailThreshold = Integer.parseInt(largeThumbnailThresholdString);
            }
            catch (Exception e) {}
        }

        if (hasChanged("" + dragSpeedCoefficient, editComponent.getDragSpeedCoefficientField().getText()))
        {
            String dragSpeedCoefficientString = editComponent.getDragSpeedCoefficientField().getText();

            try
            {
                dragSpeedCoefficient = Integer.parseInt(dragSpeedCoefficientString);
            }
            catch (Exception e) {}
        }

        if (hasChanged(helpGroup, editComponent.getHelpGroupField().getText()))
        {
            helpGroup = editComponent.getHelpGroupField().getText();
        }
        if (hasChanged(helpImage, editComponent.getHelpImageField().getText()))
        {
            helpImage = editComponent.getHelpImageField().getText();
        }

        if (hasChanged("" + simultaneousIWLoads, editComponent.getSimultaneousIWLoadsField().getText()))
        {
            String simultaneousIWLoadsString = editComponent.getSimultaneousIWLoadsField().getText();

            try
            {
                simultaneousIWLoads = Integer.parseInt(simultaneousIWLoadsString);
            }
            catch (Exception e) {}

        }

        if (hasChanged("" + simultaneousGWLoads, editComponent.getSimultaneousGWLoadsField().getText()))
        {
            String simultaneousGWLoadsString = editComponent.getSimultaneousGWLoadsField().getText();

            try
            {
                simultaneousGWLoads = Integer.parseInt(simultaneousGWLoadsString);
            }
            catch (Exception e) {}
        }
        
        if (hasChanged(remoteLaunchBaseURL, editComponent.getRemoteLaunchBaseURLField().getText()))
        {
            remoteLaunchBaseURL = editComponent.getRemoteLaunchBaseURLField().getText();
        }
        if (hasChanged(remoteLaunchHyperlinkTemplate, editComponent.getRemoteLaunchHyperlinkTemplateField().getText()))
        {
            remoteLaunchHyperlinkTemplate = editComponent.getRemoteLaunchHyperlinkTemplateField().getText();
        }
        
        // When no profiles were listed, the selected item is null; Integer.parseInt(null) throws
        // NumberFormatException, which is caught, so the old profile ID stays.
        if (hasChanged("" + thumbCacheProfileId, editComponent.getThumbCacheProfileIdComboBox().getSelectedItem()))
        {
            String thumbCacheProfileIdString = (String) editComponent.getThumbCacheProfileIdComboBox().getSelectedItem();

            try
            {
                thumbCacheProfileId = Integer.parseInt(thumbCacheProfileIdString);
            }
            catch (Exception e) {}
        }

        if (hasChanged("" + fastScaling, (editComponent.getFastScalingCheckBox().isSelected() ? "1" : "0")))
        {
            fastScaling = editComponent.getFastScalingCheckBox().isSelected() ? 1 : 0;
        }
        
        // Fields removed from the form for a disabled flag are not read, so their stored values
        // pass through unchanged.
        if (localeEditingEnabled)
        {
            if (hasChanged(languageCode, editComponent.getLanguageCodeField().getText()))
            {
                languageCode = editComponent.getLanguageCodeField().getText();
            }
            
            if (hasChanged(countryCode, editComponent.getCountryCodeField().getText()))
            {
                countryCode = editComponent.getCountryCodeField().getText();
            }
        }
        
        if (copyrightStmtEnabled)
        {
            if (hasChanged(copyrightStmt, editComponent.getCopyrightStmtField().getText()))
            {
                copyrightStmt = editComponent.getCopyrightStmtField().getText();
            }
        }
        
        if (forceCollectionNameEnabled)
        {
            if (hasChanged(forceCollectionName, editComponent.getForceCollectionNameCheckBox().isSelected()))
            {
                forceCollectionName = editComponent.getForceCollectionNameCheckBox().isSelected();
            }
        }
        
        // Marked complete whether or not anything changed, before the server is asked to commit or
        // cancel.
        creationCompleted = true;
        
        // Committing hands this object to the server; otherwise the edit is cancelled, so an
        // unchanged record is never written.
        if (requiresCommit)
        {
            collectionServer.commitDataObject(this);
        }
        else
        {
            collectionServer.cancelEdit(this);
        }
        
        // Any open attribute dialog is found in the server's dialog cache by the attribute
        // object's unique identifier and is cancelled, so those dialogs never outlive the main
        // form.
        if (visualAttributes != null)
        {
            EditDialog visualAttributesEditDialog = (EditDialog) (collectionServer.getEditDialogCache(visualAttributes)).get(visualAttributes.getUniqueIdentifier());

            if (visualAttributesEditDialog != null)
            {
                visualAttributesEditDialog.cancel();
            }
        }
        
        if (browserAttributes != null)
        {
            EditDialog browserAttributesEditDialog = (EditDialog) (collectionServer.getEditDialogCache(browserAttributes)).get(browserAttributes.getUniqueIdentifier());

            if (browserAttributesEditDialog != null)
            {
                browserAttributesEditDialog.cancel();
            }
        }
    }

    /**
     * cancels editing on the collectionServer and closes the visualAttributesDialog,
     * the browserAttributesDialog and the dialog of a newly created profile
     */
    public void cancel()
    {
        debugOut("Cancel...", 3);
        
        editComponent = null;

        // The server is told first, then the child dialogs are closed, in the same lookup manner
        // as save.
        collectionServer.cancelEdit(this);

        if (visualAttributes != null)
        {
            EditDialog visualAttributesEditDialog = (EditDialog) (collectionServer.getEditDialogCache(visualAttributes)).get(visualAttributes.getUniqueIdentifier());

            if (visualAttributesEditDialog != null)
            {
                visualAttributesEditDialog.cancel();
            }
        }

        if (browserAttributes != null)
        {
            EditDialog browserAttributesEditDialog = (EditDialog) (collectionServer.getEditDialogCache(browserAttributes)).get(browserAttributes.getUniqueIdentifier());

            if (browserAttributesEditDialog != null)
            {
                browserAttributesEditDialog.cancel();
            }
        }

        // Unlike save, cancel also closes the dialog of a profile created from this form and
        // forgets that profile.
        if (newProfile != null)
        {
            EditDialog newProfileEditDialog = (EditDialog) (collectionServer.getEditDialogCache(newProfile)).get(newProfile.getUniqueIdentifier());

            if (newProfileEditDialog != null)
            {
                newProfileEditDialog.cancel();
            }

            newProfile = null;
        }
    }

    public String getEditWindowTitle()
    {
        return collectionName;
    }

    public ImageIcon getEditWindowIcon()
    {
        // The icon is loaded from a fixed resource path on each call.
        return IconMaker.createImage("images/collection-server-configurations-node-icon.gif");
    }

    /**
     * Editing the attributes goes through the server, which opens their dialog; save and cancel
     * later find that dialog in the server's cache to close it.
     */
    public void showVisualAttributesDialog()
    {
        collectionServer.editDataObject(visualAttributes);
    }

    public void showBrowserAttributesDialog()
    {
        collectionServer.editDataObject(browserAttributes);
    }

    /**
     * Creates a profile for this collection with the next profile ID from the server's connector
     * and adds it to the server. An unparsable collection ID gives collection 0. The profile
     * receives the current edit component, so showing the form first keeps that reference
     * non-null, and newProfile is kept so that cancel can close its dialog.
     */
    public void createNewProfileButtonPressed()
    {
        int idToFind = 0;

        try
        {
            idToFind = Integer.parseInt(collectionID);
        }
        catch (Exception e) {}

        int newProfileId = collectionServer.getCollectionServerConnector().getNextValidProfileID();

        newProfile = new CollectionServerProfile(collectionServer, newProfileId, idToFind, true, true);
        newProfile.configurationEditComponent = editComponent;

        collectionServer.addDataObject(newProfile);
    }

    /**
     * Two configurations are equal when their collection IDs match as strings, whatever their
     * other fields; other objects fall back to the inherited equality.
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof CollectionServerConfiguration)
        {
            CollectionServerConfiguration collectionServerConfiguration = (CollectionServerConfiguration) obj;
            return stringsAreEqual(collectionID, collectionServerConfiguration.collectionID);
        }
        else
        {
            return super.equals(obj);
        }
    }

    /**
     * Compares stored values field by field for record matching, including userCollection and
     * thumbCacheProfileId, and delegates to both attribute objects. Locale codes count only when
     * this side has locale editing enabled, so the result can depend on which object is the
     * receiver. Any object that is not a CollectionServerConfiguration gives false.
     */
    public boolean equalsRecord(DatabaseRecord databaseRecord)
    {
        if (databaseRecord instanceof CollectionServerConfiguration)
        {
            CollectionServerConfiguration collectionServerConfiguration = (CollectionServerConfiguration) databaseRecord;
            
            boolean locales = true;
            if (localeEditingEnabled)
            {
                locales = stringsAreEqual(languageCode, collectionServerConfiguration.languageCode)
                    && stringsAreEqual(countryCode, collectionServerConfiguration.countryCode);
            }
            
            return
                stringsAreEqual(institutionID, collectionServerConfiguration.institutionID) &&
                stringsAreEqual(collectionID, collectionServerConfiguration.collectionID) &&
                stringsAreEqual(vcID, collectionServerConfiguration.vcID) &&
                stringsAreEqual(collectionName, collectionServerConfiguration.collectionName) &&
                initialActivity == collectionServerConfiguration.initialActivity &&
                stringsAreEqual(initialGroupOpen, collectionServerConfiguration.initialGroupOpen) &&
                displayArtistStories == collectionServerConfiguration.displayArtistStories &&
                userCollection == collectionServerConfiguration.userCollection &&
                largeThumbnailThreshold == collectionServerConfiguration.largeThumbnailThreshold &&
                dragSpeedCoefficient == collectionServerConfiguration.dragSpeedCoefficient &&
                initialGroupROnly == collectionServerConfiguration.initialGroupROnly &&
                stringsAreEqual(helpGroup, collectionServerConfiguration.helpGroup) &&
                stringsAreEqual(helpImage, collectionServerConfiguration.helpImage) &&
                simultaneousIWLoads == collectionServerConfiguration.simultaneousIWLoads &&
                simultaneousGWLoads == collectionServerConfiguration.simultaneousGWLoads &&
                stringsAreEqual(remoteLaunchBaseURL, collectionServerConfiguration.remoteLaunchBaseURL) &&
                stringsAreEqual(remoteLaunchHyperlinkTemplate, collectionServerConfiguration.remoteLaunchHyperlinkTemplate) &&
                fastScaling == collectionServerConfiguration.fastScaling &&
                stringsAreEqual(shortDescription, collectionServerConfiguration.shortDescription) &&
                stringsAreEqual(longDescriptionUrl, collectionServerConfiguration.longDescriptionUrl) &&
                thumbCacheProfileId == collectionServerConfiguration.thumbCacheProfileId &&
                locales &&
                visualAttributes.equalsRecord(collectionServerConfiguration.visualAttributes) &&
                browserAttributes.equalsRecord(collectionServerConfiguration.browserAttributes);
        }
        else
        {
            return false;
        }
    }

    /**
     * Each visual-attribute getter reads the matching field from visualAttributes, returning 0 or
     * "" if that object is null; the constructor always creates it, so the fallback applies only
     * if it is later set to null.
     */
    public int getVerticalBarX()
    {
        return visualAttributes != null ? visualAttributes.verticalBarX : 0;
    }

    public int getHorizontalBarY()
    {
        return visualAttributes != null ? visualAttributes.horizontalBarY : 0;
    }

    public int getBackgroundColorR()
    {
        return visualAttributes != null ? visualAttributes.backgroundColorR : 0;
    }

    public int getBackgroundColorG()
    {
        return visualAttributes != null ? visualAttributes.backgroundColorG : 0;
    }

    public int getBackgroundColorB()
    {
        return visualAttributes != null ? visualAttributes.backgroundColorB : 0;
    }

    public int getDefaultViewResolution()
    {
        return visualAttributes != null ? visualAttributes.defaultViewResolution : 0;
    }

    public int getGroupTopInset()
    {
        return visualAttributes != null ? visualAttributes.groupTopInset : 0;
    }

    public int getGroupLeftInset()
    {
        return visualAttributes != null ? visualAttributes.groupLeftInset : 0;
    }

    public int getGroupSpacingH()
    {
        return visualAttributes != null ? visualAttributes.groupSpacingH : 0;
    }

    public int getGroupSpacingV()
    {
        return visualAttributes != null ? visualAttributes.groupSpacingV : 0;
    }

    public int getMenuXPosition()
    {
        return visualAttributes != null ? visualAttributes.menuXPosition : 0;
    }

    public int getMaximumWindows()
    {
        return visualAttributes != null ? visualAttributes.maximumWindows : 0;
    }

    public int getInterWindowSpacing()
    {
        return visualAttributes != null ? visualAttributes.interWindowSpacing : 0;
    }

    public int getMinImageWindowSizeWidth()
    {
        return visualAttributes != null ? visualAttributes.minImageWindowSizeWidth : 0;
    }

    public int getMinImageWindowSizeHeight()
    {
        return visualAttributes != null ? visualAttributes.minImageWindowSizeHeight : 0;
    }

    public String getBgUrl()
    {
        return visualAttributes != null ? visualAttributes.bgUrl : "";
    }

    public int getMacWidthAdjustment()
    {
        return visualAttributes != null ? visualAttributes.macWidthAdjustment : 0;
    }
    
    /**
     * Each browser-attribute getter reads from browserAttributes in the same way, falling back to
     * 0, "" or false.
     */
    public int getSort1FieldID()
    {
        return browserAttributes != null ? browserAttributes.sort1FieldID : 0;
    }

    public int getSort2FieldID()
    {
        return browserAttributes != null ? browserAttributes.sort2FieldID : 0;
    }

    public int getSort3FieldID()
    {
        return browserAttributes != null ? browserAttributes.sort3FieldID : 0;
    }

    public int getSort4FieldID()
    {
        return browserAttributes != null ? browserAttributes.sort4FieldID : 0;
    }

    public int getThumbnail1FieldID()
    {
        return browserAttributes != null ? browserAttributes.thumbnail1FieldID : 0;
    }

    public int getThumbnail2FieldID()
    {
        return browserAttributes != null ? browserAttributes.thumbnail2FieldID : 0;
    }

    public int getThumbnail3FieldID()
    {
        return browserAttributes != null ? browserAttributes.thumbnail3FieldID : 0;
    }

    public int getThumbnail4FieldID()
    {
        return browserAttributes != null ? browserAttributes.thumbnail4FieldID : 0;
    }

    public String getRtlUrl()
    {
        return browserAttributes != null ? browserAttributes.rtlUrl : "";
    }

    public String getRtlImage()
    {
        return browserAttributes != null ? browserAttributes.rtlImage : "";
    }

    public String getBgLoading()
    {
        return browserAttributes != null ? browserAttributes.bgLoading : "";
    }

    public String getBgMenu()
    {
        return browserAttributes != null ? browserAttributes.bgMenu : "";
    }

    public String getBgProgressOn()
    {
        return browserAttributes != null ? browserAttributes.bgProgressOn : "";
    }

    public String getBgProgressOff()
    {
        return browserAttributes != null ? browserAttributes.bgProgressOff : "";
    }

    public String getBgGroupLeft()
    {
        return browserAttributes != null ? browserAttributes.bgGroupLeft : "";
    }

    public String getBgGroupLeftNS()
    {
        return browserAttributes != null ? browserAttributes.bgGroupLeftNS : "";
    }

    public String getBgGroupRight()
    {
        return browserAttributes != null ? browserAttributes.bgGroupRight : "";
    }

    public String getBgGWBottom()
    {
        return browserAttributes != null ? browserAttributes.bgGWBottom : "";
    }

    public String getBgGWTop()
    {
        return browserAttributes != null ? browserAttributes.bgGWTop : "";
    }

    public String getBgGroupLeftHtml()
    {
        return browserAttributes != null ? browserAttributes.bgGroupLeftHtml : "";
    }

    public boolean getBrowserSecurity()
    {
        return browserAttributes != null ? browserAttributes.browserSecurity : false;
    }
    
    public String getCopyrightStmt()
    {
        return copyrightStmt;
    }
    
    /**
     * Returns the stored flag even when forceCollectionNameEnabled is off, in which case the value
     * is the one loaded or defaulted, never one edited.
     */
    public boolean forceCollectionName()
    {
        return forceCollectionName;
    }
    
    /**
     * Logs at level 2 unless a level is given; every message is prefixed with the class name so it
     * can be told apart in the shared debug output.
     */
    public static void debugOut(String message)
    {
        debugOut(message, 2);
    }

    public static void debugOut(String message, int level)
    {
        Debug.debugOut("CollectionServerConfiguration: " + message, level);
    }
    
}
