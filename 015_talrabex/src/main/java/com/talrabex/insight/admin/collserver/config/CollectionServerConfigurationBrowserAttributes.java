/*
 * Holds the browser display settings of one collection server configuration: four sort field IDs,
 * four thumbnail field IDs, a set of string settings and a security flag. Values come in through
 * the full constructor or setBrowserAttributes. getEditComponent copies them into a freshly built
 * editor, and save reads that editor back, keeping changed values before it either commits this
 * object or cancels the edit on the server reached through the configuration's collection. Because
 * save reads the editor's widgets, getEditComponent has to run before save. Identity (toString,
 * getName, getIndex, getUniqueIdentifier, equals) comes from the owning configuration, while
 * equalsRecord compares the stored settings themselves.
 */
package com.talrabex.insight.admin.collserver.config;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.collserver.field.CollectionServerField;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;

public class CollectionServerConfigurationBrowserAttributes extends EditableDataObject implements IndexedObject, DatabaseRecord {

	/**
	 * Field IDs start at 0, which is also what setBrowserAttributes stores when a key is absent.
	 * getEditComponent matches these IDs against each server field's getFieldId.
	 */
	protected int thumbnail1FieldID = 0;
	protected int thumbnail2FieldID = 0;
	protected int thumbnail3FieldID = 0;
	protected int thumbnail4FieldID = 0;
	protected int sort1FieldID = 0;
	protected int sort2FieldID = 0;
	protected int sort3FieldID = 0;
	protected int sort4FieldID = 0;
	/**
	 * String settings start as "" rather than null, and setBrowserAttributes keeps that by falling
	 * back to "" for absent keys.
	 */
	protected String rtlUrl = "";
	protected String rtlImage = "";
    protected String bgLoading = "";
    protected String bgMenu = "";
    protected String bgProgressOn = "";
    protected String bgProgressOff = "";
	protected String bgGroupLeft = "";
	protected String bgGroupLeftNS = "";
	protected String bgGroupRight = "";
	protected String bgGWBottom = "";
	protected String bgGWTop = "";
	protected String bgGroupLeftHtml = "";
	protected boolean browserSecurity = false;

	/**
	 * Owning configuration: it supplies every identity value and is the only route to the server
	 * used for field lists, commit and cancel.
	 */
	public CollectionServerConfiguration collectionServerConfiguration;

    /**
     * Null until getEditComponent builds it. save reads every widget from it, and cancel sets it
     * back to null.
     */
    protected CollectionServerConfigurationBrowserEditComponent editComponent = null;
	
	/**
	 * Leaves every setting at its field default, so equalsRecord against a stored record only
	 * matches if that record also holds zeros, empty strings and false.
	 */
	public CollectionServerConfigurationBrowserAttributes(CollectionServerConfiguration csc) {
	
		collectionServerConfiguration = csc;
	}

	/**
	 * Assigns each argument exactly as passed, so unlike setBrowserAttributes this path can store
	 * null strings.
	 */
	public CollectionServerConfigurationBrowserAttributes(CollectionServerConfiguration csc,
														  int thumbnail1FieldID,
														  int thumbnail2FieldID,
														  int thumbnail3FieldID,
														  int thumbnail4FieldID,
														  int sort1FieldID,
														  int sort2FieldID,
														  int sort3FieldID,
														  int sort4FieldID,
														  String rtlUrl,
														  String rtlImage,
                                                          String bgLoading,
                                                          String bgMenu,
                                                          String bgProgressOn,
                                                          String bgProgressOff,
														  String bgGroupLeft,
														  String bgGroupLeftNS,
														  String bgGroupRight,
														  String bgGWBottom,
														  String bgGWTop,
														  String bgGroupLeftHtml,
														  boolean browserSecurity) {
	
		collectionServerConfiguration = csc;
		this.thumbnail1FieldID = thumbnail1FieldID;
		this.thumbnail2FieldID = thumbnail2FieldID;
		this.thumbnail3FieldID = thumbnail3FieldID;
		this.thumbnail4FieldID = thumbnail4FieldID;
		this.sort1FieldID = sort1FieldID;
		this.sort2FieldID = sort2FieldID;
		this.sort3FieldID = sort3FieldID;
		this.sort4FieldID = sort4FieldID;
		this.rtlUrl = rtlUrl;
		this.rtlImage = rtlImage;
        this.bgLoading = bgLoading;
        this.bgMenu = bgMenu;
        this.bgProgressOn = bgProgressOn;
        this.bgProgressOff = bgProgressOff;
		this.bgGroupLeft = bgGroupLeft;
		this.bgGroupLeftNS = bgGroupLeftNS;
		this.bgGroupRight = bgGroupRight;
		this.bgGWBottom = bgGWBottom;
		this.bgGWTop = bgGWTop;
		this.bgGroupLeftHtml = bgGroupLeftHtml;
		this.browserSecurity = browserSecurity;
	}

	/**
	 * Every setting is replaced, not merged: an absent key resets it to 0, "" or false. For
	 * example, a table holding only sort1FieldID = 7 leaves sort1FieldID at 7 and every other ID
	 * at 0. Present values must be an Integer, String or Boolean as cast, or a ClassCastException
	 * stops the method part-way.
	 */
	public void setBrowserAttributes(Hashtable in) {
	
		thumbnail1FieldID = (in.get("thumbnail1FieldID") != null) ? ((Integer)in.get("thumbnail1FieldID")).intValue() : 0;
		thumbnail2FieldID = (in.get("thumbnail2FieldID") != null) ? ((Integer)in.get("thumbnail2FieldID")).intValue() : 0;
		thumbnail3FieldID = (in.get("thumbnail3FieldID") != null) ? ((Integer)in.get("thumbnail3FieldID")).intValue() : 0;
		thumbnail4FieldID = (in.get("thumbnail4FieldID") != null) ? ((Integer)in.get("thumbnail4FieldID")).intValue() : 0;
		sort1FieldID = (in.get("sort1FieldID") != null) ? ((Integer)in.get("sort1FieldID")).intValue() : 0;
		sort2FieldID = (in.get("sort2FieldID") != null) ? ((Integer)in.get("sort2FieldID")).intValue() : 0;
		sort3FieldID = (in.get("sort3FieldID") != null) ? ((Integer)in.get("sort3FieldID")).intValue() : 0;
		sort4FieldID = (in.get("sort4FieldID") != null) ? ((Integer)in.get("sort4FieldID")).intValue() : 0;
		rtlUrl = (in.get("rtlUrl") != null) ? (String)in.get("rtlUrl") : "";
		rtlImage = (in.get("rtlImage") != null) ? (String)in.get("rtlImage") : "";
		bgLoading = (in.get("bgLoading") != null) ? (String)in.get("bgLoading") : "";
		bgMenu = (in.get("bgMenu") != null) ? (String)in.get("bgMenu") : "";
		bgProgressOn = (in.get("bgProgressOn") != null) ? (String)in.get("bgProgressOn") : "";
		bgProgressOff = (in.get("bgProgressOff") != null) ? (String)in.get("bgProgressOff") : "";
		bgGroupLeft = (in.get("bgGroupLeft") != null) ? (String)in.get("bgGroupLeft") : "";
		bgGroupLeftNS = (in.get("bgGroupLeftNS") != null) ? (String)in.get("bgGroupLeftNS") : "";
		bgGroupRight = (in.get("bgGroupRight") != null) ? (String)in.get("bgGroupRight") : "";
		bgGWBottom = (in.get("bgGWBottom") != null) ? (String)in.get("bgGWBottom") : "";
		bgGWTop = (in.get("bgGWTop") != null) ? (String)in.get("bgGWTop") : "";
		bgGroupLeftHtml = (in.get("bgGroupLeftHtml") != null) ? (String)in.get("bgGroupLeftHtml") : "";
		browserSecurity = (in.get("browserSecurity") != null) ? ((Boolean)in.get("browserSecurity")).booleanValue() : false;
	}

	
	/**
	 * Shows the institution ID, or "" when no configuration is attached.
	 */
	public String toString() {
	
		return (collectionServerConfiguration != null) ? collectionServerConfiguration.institutionID : "";
	}

	public String getName() {
	
		return (collectionServerConfiguration != null) ? collectionServerConfiguration.collectionName : "";
	}

	/**
	 * Parses the configuration's collectionID as the index. Any exception is swallowed and yields
	 * 0, including a non-numeric ID or a null configuration: "42" gives 42 and "A7" gives 0.
	 */
	public int getIndex() {

		int index = 0;
		try {
			index = Integer.parseInt(collectionServerConfiguration.collectionID);
		}
		catch (Exception e) {}

		return index;
	}
	
	/**
	 * Example: institution "X", collection "12" and vc "3" give "X-12-3-B". The trailing "B"
	 * separates this record from others built on the same configuration, such as the institution
	 * ID record, which ends in "I".
	 */
	public String getUniqueIdentifier() {
	
		if (collectionServerConfiguration != null)
		{
			return collectionServerConfiguration.institutionID + "-" +
				   collectionServerConfiguration.collectionID + "-" +
				   collectionServerConfiguration.vcID + "-" +
				   "B";
		}
		else
		{
			return "";
		}
	}

	/**
	 * Builds a new editor on every call and replaces any earlier one, so save always reads the
	 * editor returned most recently. The field list comes from the server for the configuration's
	 * nativeStandardID, and each field goes into all eight combo boxes in the same order.
	 */
	public com.talrabex.insight.admin.EditComponent getEditComponent() {

		editComponent = new CollectionServerConfigurationBrowserEditComponent();
		// Needs the configuration, its collection and its server to be non-null, or this line
		// throws before any widget is filled.
		Vector vFields = collectionServerConfiguration.getCollection().getServer().getFields(new Integer(collectionServerConfiguration.nativeStandardID));

		int i;
		for (i = 0; i < vFields.size(); i++) {
			CollectionServerField csf = (CollectionServerField)vFields.elementAt(i);
			int fieldID = csf.getFieldId();
			String fieldName = csf.getFieldName();

			// The same field object goes into all four sort boxes, so each box's selection is
			// checked separately against its own stored ID.
			editComponent.getSort1ComboBox().addItem(csf);
			editComponent.getSort2ComboBox().addItem(csf);
			editComponent.getSort3ComboBox().addItem(csf);
			editComponent.getSort4ComboBox().addItem(csf);

			// Selection happens while items are still being added. A stored ID that matches no
			// field has its default selection cleared after the loop, so save keeps the stored ID.
			if (sort1FieldID == fieldID) editComponent.getSort1ComboBox().setSelectedItem(csf);
			if (sort2FieldID == fieldID) editComponent.getSort2ComboBox().setSelectedItem(csf);
			if (sort3FieldID == fieldID) editComponent.getSort3ComboBox().setSelectedItem(csf);
			if (sort4FieldID == fieldID) editComponent.getSort4ComboBox().setSelectedItem(csf);

			editComponent.getThumbnail1ComboBox().addItem(csf);
			editComponent.getThumbnail2ComboBox().addItem(csf);
			editComponent.getThumbnail3ComboBox().addItem(csf);
			editComponent.getThumbnail4ComboBox().addItem(csf);

			if (thumbnail1FieldID == fieldID) editComponent.getThumbnail1ComboBox().setSelectedItem(csf);
			if (thumbnail2FieldID == fieldID) editComponent.getThumbnail2ComboBox().setSelectedItem(csf);
			if (thumbnail3FieldID == fieldID) editComponent.getThumbnail3ComboBox().setSelectedItem(csf);
			if (thumbnail4FieldID == fieldID) editComponent.getThumbnail4ComboBox().setSelectedItem(csf);
		}

		// Example: sort1FieldID 9 with fields 4 and 5 leaves field 4 shown by default. Because 4
		// differs from 9, the box is cleared. In save, the null selection then throws inside the
		// try block, and sort1FieldID stays at 9.
		if (editComponent.getSort1ComboBox().getSelectedItem() != null && ((CollectionServerField)editComponent.getSort1ComboBox().getSelectedItem()).getFieldId() != sort1FieldID) editComponent.getSort1ComboBox().setSelectedItem(null);
		if (editComponent.getSort2ComboBox().getSelectedItem() != null && ((CollectionServerField)editComponent.getSort2ComboBox().getSelectedItem()).getFieldId() != sort2FieldID) editComponent.getSort2ComboBox().setSelectedItem(null);
		if (editComponent.getSort3ComboBox().getSelectedItem() != null && ((CollectionServerField)editComponent.getSort3ComboBox().getSelectedItem()).getFieldId() != sort3FieldID) editComponent.getSort3ComboBox().setSelectedItem(null);
		if (editComponent.getSort4ComboBox().getSelectedItem() != null && ((CollectionServerField)editComponent.getSort4ComboBox().getSelectedItem()).getFieldId() != sort4FieldID) editComponent.getSort4ComboBox().setSelectedItem(null);
		if (editComponent.getThumbnail1ComboBox().getSelectedItem() != null && ((CollectionServerField)editComponent.getThumbnail1ComboBox().getSelectedItem()).getFieldId() != thumbnail1FieldID) editComponent.getThumbnail1ComboBox().setSelectedItem(null);
		if (editComponent.getThumbnail2ComboBox().getSelectedItem() != null && ((CollectionServerField)editComponent.getThumbnail2ComboBox().getSelectedItem()).getFieldId() != thumbnail2FieldID) editComponent.getThumbnail2ComboBox().setSelectedItem(null);
		if (editComponent.getThumbnail3ComboBox().getSelectedItem() != null && ((CollectionServerField)editComponent.getThumbnail3ComboBox().getSelectedItem()).getFieldId() != thumbnail3FieldID) editComponent.getThumbnail3ComboBox().setSelectedItem(null);
		if (editComponent.getThumbnail4ComboBox().getSelectedItem() != null && ((CollectionServerField)editComponent.getThumbnail4ComboBox().getSelectedItem()).getFieldId() != thumbnail4FieldID) editComponent.getThumbnail4ComboBox().setSelectedItem(null);

		// Text fields take the stored strings as they are, so a null passed to the full
		// constructor reaches setText unchanged.
		editComponent.getRtlUrlField().setText(rtlUrl);
		editComponent.getRtlImageField().setText(rtlImage);

		editComponent.getBgLoadingField().setText(bgLoading);
		editComponent.getBgMenuField().setText(bgMenu);
		editComponent.getBgProgressOnField().setText(bgProgressOn);
		editComponent.getBgProgressOffField().setText(bgProgressOff);
		editComponent.getBgGroupLeftField().setText(bgGroupLeft);
		editComponent.getBgGroupLeftNSField().setText(bgGroupLeftNS);
		editComponent.getBgGroupRightField().setText(bgGroupRight);
		editComponent.getBgGWBottomField().setText(bgGWBottom);
		editComponent.getBgGWTopField().setText(bgGWTop);

		editComponent.getBgGroupLeftHtmlField().setText(bgGroupLeftHtml);

		// The checkbox mirrors browserSecurity, and save reads it back with isSelected.
		editComponent.getSecurityCheckBox().setSelected(browserSecurity);

		editComponent.getSort1ComboBox().requestFocus();
    	return editComponent;
	}

    /**
     * Nothing written in this method sets requiresCommit back to true. Whether the branch at the
     * end commits therefore depends on what the hasChanged calls record.
     */
    public void save() {
        
		debugOut("Save...", Debug.HIGH);

		requiresCommit = false;

		// Each combo box is read in its own try block. An empty selection makes the cast result
		// null and getFieldId throw, which is swallowed, so that ID keeps its old value and the
		// remaining boxes are still read.
		try
		{
			int selFieldID = ((CollectionServerField)editComponent.getSort1ComboBox().getSelectedItem()).getFieldId();
			if (hasChanged(sort1FieldID, selFieldID)) sort1FieldID = selFieldID;
		}
		catch (Exception e) {}
		
		try
		{
			int selFieldID = ((CollectionServerField)editComponent.getSort2ComboBox().getSelectedItem()).getFieldId();
			if (hasChanged(sort2FieldID, selFieldID)) sort2FieldID = selFieldID;
		}
		catch (Exception e) {}
		
		try
		{
			int selFieldID = ((CollectionServerField)editComponent.getSort3ComboBox().getSelectedItem()).getFieldId();
			if (hasChanged(sort3FieldID, selFieldID)) sort3FieldID = selFieldID;
		}
		catch (Exception e) {}
		
		try
		{
			int selFieldID = ((CollectionServerField)editComponent.getSort4ComboBox().getSelectedItem()).getFieldId();
			if (hasChanged(sort4FieldID, selFieldID)) sort4FieldID = selFieldID;
		}
		catch (Exception e) {}

		try
		{
			int selFieldID = ((CollectionServerField)editComponent.getThumbnail1ComboBox().getSelectedItem()).getFieldId();
			if (hasChanged(thumbnail1FieldID, selFieldID)) thumbnail1FieldID = selFieldID;
		}
		catch (Exception e) {}

		try
		{
			int selFieldID = ((CollectionServerField)editComponent.getThumbnail2ComboBox().getSelectedItem()).getFieldId();
			if (hasChanged(thumbnail2FieldID, selFieldID)) thumbnail2FieldID = selFieldID;
		}
		catch (Exception e) {}

		try
		{
			int selFieldID = ((CollectionServerField)editComponent.getThumbnail3ComboBox().getSelectedItem()).getFieldId();
			if (hasChanged(thumbnail3FieldID, selFieldID)) thumbnail3FieldID = selFieldID;
		}
		catch (Exception e) {}

		try
		{
			int selFieldID = ((CollectionServerField)editComponent.getThumbnail4ComboBox().getSelectedItem()).getFieldId();
			if (hasChanged(thumbnail4FieldID, selFieldID)) thumbnail4FieldID = selFieldID;
		}
		catch (Exception e) {}

		// Text fields are read twice per setting: once for the comparison and again for the
		// assignment, which happens only when hasChanged reports a difference.
		if (hasChanged(rtlUrl, editComponent.getRtlUrlField().getText())) rtlUrl = editComponent.getRtlUrlField().getText();
		if (hasChanged(rtlImage, editComponent.getRtlImageField().getText())) rtlImage = editComponent.getRtlImageField().getText();
		if (hasChanged(bgLoading, editComponent.getBgLoadingField().getText())) bgLoading = editComponent.getBgLoadingField().getText();
		if (hasChanged(bgMenu, editComponent.getBgMenuField().getText())) bgMenu = editComponent.getBgMenuField().getText();
		if (hasChanged(bgProgressOn, editComponent.getBgProgressOnField().getText())) bgProgressOn = editComponent.getBgProgressOnField().getText();
		if (hasChanged(bgProgressOff, editComponent.getBgProgressOffField().getText())) bgProgressOff = editComponent.getBgProgressOffField().getText();
		if (hasChanged(bgGroupLeft, editComponent.getBgGroupLeftField().getText())) bgGroupLeft = editComponent.getBgGroupLeftField().getText();
		if (hasChanged(bgGroupLeftNS, editComponent.getBgGroupLeftNSField().getText())) bgGroupLeftNS = editComponent.getBgGroupLeftNSField().getText();
		if (hasChanged(bgGroupRight, editComponent.getBgGroupRightField().getText())) bgGroupRight = editComponent.getBgGroupRightField().getText();
		if (hasChanged(bgGWBottom, editComponent.getBgGWBottomField().getText())) bgGWBottom = editComponent.getBgGWBottomField().getText();
		if (hasChanged(bgGWTop, editComponent.getBgGWTopField().getText())) bgGWTop = editComponent.getBgGWTopField().getText();
		if (hasChanged(bgGroupLeftHtml, editComponent.getBgGroupLeftHtmlField().getText())) bgGroupLeftHtml = editComponent.getBgGroupLeftHtmlField().getText();

		// The security flag goes through the same hasChanged check as the other settings, using
		// its boolean form.
		if (hasChanged(browserSecurity, editComponent.getSecurityCheckBox().isSelected())) browserSecurity = editComponent.getSecurityCheckBox().isSelected();

		// Set before the branch, so it holds whether the edit ends in a commit or a cancel.
		creationCompleted = true;
		// Unchanged settings cancel the edit on the same server instead of committing an identical
		// record.
		if (requiresCommit) {
	
		    collectionServerConfiguration.getCollection().getServer().commitDataObject(this);
		}
		else  {
	
		    collectionServerConfiguration.getCollection().getServer().cancelEdit(this);
		}
    }
    
    /**
     * Only drops the editor; the stored settings are untouched because save never ran, and the
     * server is told the edit was cancelled.
     */
    public void cancel() {
        
		debugOut("Cancel...", Debug.HIGH);
        editComponent = null;
        collectionServerConfiguration.getCollection().getServer().cancelEdit(this);
    }

	/**
	 * Without a configuration, the title starts with an empty name followed by the fixed suffix.
	 */
	public String getEditWindowTitle() {

		return (collectionServerConfiguration != null ? collectionServerConfiguration.collectionName : "") + " - Browser Insight Attributes";
	}

	/**
	 * Uses the same icon path as the institution ID record.
	 */
	public ImageIcon getEditWindowIcon() {

		return IconMaker.createImage("images/collection-server-configurations-node-icon.gif");
	}

	/**
	 * Two attribute objects are equal when their configurations are equal, whatever their
	 * settings. Setting-by-setting comparison is left to equalsRecord, and other types fall back
	 * to the superclass.
	 */
	public boolean equals(Object configObject) {

		if (configObject instanceof CollectionServerConfigurationBrowserAttributes) {

			CollectionServerConfigurationBrowserAttributes browserAttributes = (CollectionServerConfigurationBrowserAttributes)configObject;
			return collectionServerConfiguration.equals(browserAttributes.collectionServerConfiguration);
		}

		return super.equals(configObject);
	}

	/**
	 * Compares all 21 settings: IDs and the flag with ==, strings through stringsAreEqual. The
	 * configuration itself is not compared, and a record of any other type gives false.
	 */
	public boolean equalsRecord(DatabaseRecord record) {
	
		if (record instanceof CollectionServerConfigurationBrowserAttributes) {

			CollectionServerConfigurationBrowserAttributes dbCCBA = (CollectionServerConfigurationBrowserAttributes)record;
			return (thumbnail1FieldID == dbCCBA.thumbnail1FieldID &&
				    thumbnail2FieldID == dbCCBA.thumbnail2FieldID &&
				    thumbnail3FieldID == dbCCBA.thumbnail3FieldID &&
				    thumbnail4FieldID == dbCCBA.thumbnail4FieldID &&
				    sort1FieldID == dbCCBA.sort1FieldID &&
				    sort2FieldID == dbCCBA.sort2FieldID &&
				    sort3FieldID == dbCCBA.sort3FieldID &&
				    sort4FieldID == dbCCBA.sort4FieldID &&
					stringsAreEqual(rtlUrl, dbCCBA.rtlUrl) &&
					stringsAreEqual(rtlImage, dbCCBA.rtlImage) &&
                    stringsAreEqual(bgLoading, dbCCBA.bgLoading) &&
                    stringsAreEqual(bgMenu, dbCCBA.bgMenu) &&
                    stringsAreEqual(bgProgressOn, dbCCBA.bgProgressOn) &&
                    stringsAreEqual(bgProgressOff, dbCCBA.bgProgressOff) &&
					stringsAreEqual(bgGroupLeft, dbCCBA.bgGroupLeft) &&
					stringsAreEqual(bgGroupLeftNS, dbCCBA.bgGroupLeftNS) &&
					stringsAreEqual(bgGroupRight, dbCCBA.bgGroupRight) &&
					stringsAreEqual(bgGWBottom, dbCCBA.bgGWBottom) &&
					stringsAreEqual(bgGWTop, dbCCBA.bgGWTop) &&
					stringsAreEqual(bgGroupLeftHtml, dbCCBA.bgGroupLeftHtml) &&
					browserSecurity == dbCCBA.browserSecurity);

		}

		return false;
	}
	    
   	/**
   	 * The one-argument form logs at Debug.MEDIUM.
   	 */
   	public static void debugOut(String msg) {
    
	    debugOut(msg, Debug.MEDIUM);
    }

    /**
     * Prefixes every message with the class name before handing it to Debug at the given level.
     */
    public static void debugOut(String msg, int debugLevel) {
    
        Debug.debugOut("CollectionServerConfigurationBrowserAttributes: " + msg, debugLevel);
    }
}
