/*
 * Holds the browser display settings of one collection server configuration: four sort field IDs,
 * four thumbnail field IDs, a set of text values and a security flag. Values arrive through the
 * full constructor or setBrowserAttributes, are shown for editing by getEditComponent, and are
 * read back by save, which then hands this object to the parent's collection server to commit or
 * to cancel the edit. getEditComponent must run before save, because save reads every value from
 * the component it built. Identity comes from the parent configuration, while equalsRecord
 * compares the stored values.
 */
package com.talrabex.insight.admin.collserver.config;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.field.CollectionServerField;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;

public class CollectionServerConfigurationBrowserAttributes extends EditableDataObject implements IndexedObject, 
																										DatabaseRecord
{
	/**
	 * Parent configuration; its institutionID, collectionID, vcID and collectionName feed
	 * toString, getIndex, getUniqueIdentifier, getName and the edit window title.
	 */
	public CollectionServerConfiguration collectionServerConfiguration;
	/**
	 * Taken from the parent at construction. getEditComponent, save and cancel call it, so they
	 * need a non-null parent.
	 */
	protected CollectionServer collectionServer;

	/**
	 * Field IDs that match CollectionServerField.getFieldId values. 0 is both the default and the
	 * value setBrowserAttributes uses for a missing key.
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
	 * Text settings start as empty strings, and setBrowserAttributes turns a missing key into "",
	 * but the full constructor stores whatever it is given, null included.
	 */
	protected String rtlUrl = "";
	protected String rtlImage = "";
	protected String bgLoading = "";
	protected String bgMenu = "";
	protected String bgProgressOn= "";
	protected String bgProgressOff = "";
	protected String bgGroupLeft = "";
	protected String bgGroupLeftNS = "";
	protected String bgGroupRight = "";
	protected String bgGWBottom = "";
	protected String bgGWTop = "";
	protected String bgGroupLeftHtml = "";
	protected boolean browserSecurity = false;

	/**
	 * Rebuilt on each getEditComponent call and read by save. cancel sets it back to null.
	 */
	protected CollectionServerConfigurationBrowserEditComponent editComponent = null;
	
	/**
	 * With a null parent, collectionServer stays null, and the string getters fall back to "".
	 */
	public CollectionServerConfigurationBrowserAttributes(CollectionServerConfiguration parent)
	{
		collectionServerConfiguration = parent;
		if( collectionServerConfiguration != null )
			collectionServer = parent.collectionServer;
	}

	/**
	 * Copies each argument straight into its field in the order given, with no checks. The parent
	 * handling matches the one-argument constructor.
	 */
	public CollectionServerConfigurationBrowserAttributes(CollectionServerConfiguration parent, int newThumb1FieldId, int newThumb2FieldId,int newThumb3FieldId, int newThumb4FieldId, 
		int newSort1FieldId, int newSort2FieldId, int newSort3FieldId, int newSort4FieldId, String newRtlUrl, String newRtlImage, String newBgLoading,
		String newBgMenu,String newBgProgressOn, String newBgProgressOff,String newBgGroupLeft, String newBgGroupLeftNS, String newBgGroupRight, String newBgGWBottom, String newBgGWTop, 
		String newBgGroupLeftHtml, boolean newBrowserSecurity)
	{
		collectionServerConfiguration = parent;
		if( collectionServerConfiguration != null )
			collectionServer = parent.collectionServer;

		thumbnail1FieldID = newThumb1FieldId;
		thumbnail2FieldID = newThumb2FieldId;
		thumbnail3FieldID = newThumb3FieldId;
		thumbnail4FieldID = newThumb4FieldId;
		sort1FieldID = newSort1FieldId;
		sort2FieldID = newSort2FieldId;
		sort3FieldID = newSort3FieldId;
		sort4FieldID = newSort4FieldId;
		rtlUrl = newRtlUrl;
		rtlImage = newRtlImage;
		bgLoading = newBgLoading;
		bgMenu = newBgMenu;
		bgProgressOn = newBgProgressOn;
		bgProgressOff = newBgProgressOff;
		bgGroupLeft = newBgGroupLeft;
		bgGroupLeftNS = newBgGroupLeftNS;
		bgGroupRight = newBgGroupRight;
		bgGWBottom = newBgGWBottom;
		bgGWTop = newBgGWTop;
		bgGroupLeftHtml = newBgGroupLeftHtml;
		browserSecurity = newBrowserSecurity;
	}

	/**
	 * Overwrites every setting, not just those present. A missing key resets the field to 0, "" or
	 * false. For example, a table holding only "sort1FieldID" mapped to Integer 5 gives
	 * sort1FieldID 5 and clears all the others. Values must be Integer, String or Boolean as cast,
	 * or a ClassCastException is thrown. Neither the parent nor requiresCommit is touched.
	 */
	public void setBrowserAttributes(Hashtable attributes)
	{
		thumbnail1FieldID = (attributes.get("thumbnail1FieldID") != null ? ((Integer) attributes.get("thumbnail1FieldID")).intValue() : 0) ;
		thumbnail2FieldID = (attributes.get("thumbnail2FieldID") != null ? ((Integer) attributes.get("thumbnail2FieldID")).intValue() : 0) ;
		thumbnail3FieldID = (attributes.get("thumbnail3FieldID") != null ? ((Integer) attributes.get("thumbnail3FieldID")).intValue() : 0) ;
		thumbnail4FieldID = (attributes.get("thumbnail4FieldID") != null ? ((Integer) attributes.get("thumbnail4FieldID")).intValue() : 0) ;
		sort1FieldID= (attributes.get("sort1FieldID") != null ? ((Integer) attributes.get("sort1FieldID")).intValue() : 0) ;
		sort2FieldID = (attributes.get("sort2FieldID") != null ? ((Integer) attributes.get("sort2FieldID")).intValue() : 0) ;
		sort3FieldID = (attributes.get("sort3FieldID") != null ? ((Integer) attributes.get("sort3FieldID")).intValue() : 0) ;
		sort4FieldID = (attributes.get("sort4FieldID") != null ? ((Integer) attributes.get("sort4FieldID")).intValue() : 0) ;

		rtlUrl = (String) (attributes.get("rtlUrl") != null ? (String) attributes.get("rtlUrl") : "") ;
		rtlImage = (String) (attributes.get("rtlImage") != null ? (String) attributes.get("rtlImage") : "") ;
		bgLoading = (String) (attributes.get("bgLoading") != null ? (String) attributes.get("bgLoading") : "") ;
		bgMenu = (String) (attributes.get("bgMenu") != null ? (String) attributes.get("bgMenu") : "") ;
		bgProgressOn= (String) (attributes.get("bgProgressOn") != null ? (String) attributes.get("bgProgressOn") : "") ;
		bgProgressOff = (String) (attributes.get("bgProgressOff") != null ? (String) attributes.get("bgProgressOff") : "") ;
		bgGroupLeft = (String) (attributes.get("bgGroupLeft") != null ? (String) attributes.get("bgGroupLeft") : "") ;
		bgGroupLeftNS = (String) (attributes.get("bgGroupLeftNS") != null ? (String) attributes.get("bgGroupLeftNS") : "") ;
		bgGroupRight = (String) (attributes.get("bgGroupRight") != null ? (String) attributes.get("bgGroupRight") : "") ;
		bgGWBottom = (String) (attributes.get("bgGWBottom") != null ? (String) attributes.get("bgGWBottom") : "") ;
		bgGWTop = (String) (attributes.get("bgGWTop") != null ? (String) attributes.get("bgGWTop") : "") ;
		bgGroupLeftHtml = (String) (attributes.get("bgGroupLeftHtml") != null ? (String) attributes.get("bgGroupLeftHtml") : "") ;
	
		browserSecurity = (attributes.get("browserSecurity") != null ? ((Boolean) attributes.get("browserSecurity")).booleanValue() : false) ;
	}

	/**
	 * Returns the parent's institutionID, or "" when there is no parent.
	 */
	public String toString()
	{
		return (collectionServerConfiguration != null ? collectionServerConfiguration.institutionID : "");
	}

	public String getName()
	{
		return (collectionServerConfiguration != null ? collectionServerConfiguration.collectionName : "");
	}
	
	/**
	 * Parses the parent's collectionID as a decimal int: "12" gives 12. Any failure, such as
	 * "abc", a null ID or a null parent, is caught and yields 0.
	 */
	public int getIndex()
	{
		int result = 0;
		try { result = Integer.parseInt(collectionServerConfiguration.collectionID); }
		catch(Exception e) {}
		
		return result;
	}
	
	/**
	 * Joins the parent's three IDs with "-" and adds "-B". For example, institution 7, collection
	 * 3 and vc 1 give "7-3-1-B". Without a parent it returns "".
	 */
	public String getUniqueIdentifier()
	{
		if( collectionServerConfiguration != null )
			return collectionServerConfiguration.institutionID + "-" + collectionServerConfiguration.collectionID + "-" + collectionServerConfiguration.vcID + "-B";
		else
			return "";
	}

	/**
	 * Each call builds a new component, fills it from the stored values and stores it in
	 * editComponent, replacing any earlier one.
	 */
	public EditComponent getEditComponent()
	{
		editComponent = new CollectionServerConfigurationBrowserEditComponent();
		CollectionServerField currentField;
		int id = 0;
		Vector tempCSF = collectionServer.getFields();
		// Every field is added to all eight combo boxes, in the order getFields returns them. A
		// box is selected only when its stored ID matches a field's ID. If no field matches (for
		// example a stored ID of 0 that no field has), the box is left with no selection.
		// Saving without touching the box then keeps the stored ID.
		for( int i = 0; i < tempCSF.size(); i++ )
		{
			// The first field (i == 0) clears any box whose stored ID doesn't match. Later
			// non-matching fields leave the box alone, so a match found earlier survives. For
			// example, with sort1FieldID 9 and field IDs 4, 9, 12: i=0 clears, i=1 selects field
			// 9, and i=2 keeps it. If two fields share an ID, the later one ends up selected.
			currentField = (CollectionServerField)tempCSF.elementAt(i);
			id = currentField.getFieldId();
			currentField.getFieldName();

			editComponent.getSort1ComboBox().addItem(currentField);	
			editComponent.getSort2ComboBox().addItem(currentField);	
			editComponent.getSort3ComboBox().addItem(currentField);	
			editComponent.getSort4ComboBox().addItem(currentField);	
			if( sort1FieldID == id ) editComponent.getSort1ComboBox().setSelectedItem(currentField); else if( i == 0 ) editComponent.getSort1ComboBox().setSelectedItem(null);
			if( sort2FieldID == id ) editComponent.getSort2ComboBox().setSelectedItem(currentField); else if( i == 0 ) editComponent.getSort2ComboBox().setSelectedItem(null);
			if( sort3FieldID == id ) editComponent.getSort3ComboBox().setSelectedItem(currentField); else if( i == 0 ) editComponent.getSort3ComboBox().setSelectedItem(null);
			if( sort4FieldID == id ) editComponent.getSort4ComboBox().setSelectedItem(currentField); else if( i == 0 ) editComponent.getSort4ComboBox().setSelectedItem(null);

			// thumbs
			editComponent.getThumbnail1ComboBox().addItem(currentField);
			editComponent.getThumbnail2ComboBox().addItem(currentField);
			editComponent.getThumbnail3ComboBox().addItem(currentField);
			editComponent.getThumbnail4ComboBox().addItem(currentField);
			if( thumbnail1FieldID == id ) editComponent.getThumbnail1ComboBox().setSelectedItem(currentField); else if( i == 0 ) editComponent.getThumbnail1ComboBox().setSelectedItem(null);
			if( thumbnail2FieldID == id ) editComponent.getThumbnail2ComboBox().setSelectedItem(currentField); else if( i == 0 ) editComponent.getThumbnail2ComboBox().setSelectedItem(null);
			if( thumbnail3FieldID == id ) editComponent.getThumbnail3ComboBox().setSelectedItem(currentField); else if( i == 0 ) editComponent.getThumbnail3ComboBox().setSelectedItem(null);
			if( thumbnail4FieldID == id ) editComponent.getThumbnail4ComboBox().setSelectedItem(currentField); else if( i == 0 ) editComponent.getThumbnail4ComboBox().setSelectedItem(null);
		}
		// Text fields and the check box are filled only after the combo boxes, from the current
		// field values, not from the parent.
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

		editComponent.getSecurityCheckBox().setSelected( browserSecurity );

		// Puts the focus on the first sort box when the component is shown.
		editComponent.getSort1ComboBox().requestFocus();
		
		return editComponent;
	}

	/**
	 * Reads the widgets of the component from the last getEditComponent call, so it must not run
	 * after cancel has cleared editComponent.
	 */
	public void save()
	{
		debugOut("Save...", 3);
		// requiresCommit is cleared first, so the commit branch at the end is taken only if
		// something during the comparisons below sets it again.
		requiresCommit = false;

		// Each combo box is read in its own try. With no selection (or an item that is not a
		// CollectionServerField), that box is skipped and its stored ID is kept, while the other
		// boxes are still saved.
		try
		{
			int id = ((CollectionServerField)editComponent.getSort1ComboBox().getSelectedItem()).getFieldId();
			if( hasChanged(sort1FieldID, id) )
			{
				sort1FieldID = id;
			}
		} catch( Exception e ) {}

		try
		{
			int id = ((CollectionServerField)editComponent.getSort2ComboBox().getSelectedItem()).getFieldId();
			if( hasChanged(sort2FieldID, id) )
			{
				sort2FieldID = id;
			}
		} catch( Exception e ) {}
		try
		{
			int id = ((CollectionServerField)editComponent.getSort3ComboBox().getSelectedItem()).getFieldId();
			if( hasChanged(sort3FieldID, id) )
			{
				sort3FieldID = id;
			}
		} catch( Exception e ) {}
		try
		{
			int id = ((CollectionServerField)editComponent.getSort4ComboBox().getSelectedItem()).getFieldId();
			if( hasChanged(sort4FieldID, id) )
			{
				sort4FieldID = id;
			}
		} catch( Exception e ) {}
		// thumbs
		try
		{
			int id = ((CollectionServerField)editComponent.getThumbnail1ComboBox().getSelectedItem()).getFieldId();
			if( hasChanged(thumbnail1FieldID, id) )
			{
				thumbnail1FieldID = id;
			}
		} catch( Exception e ) {}
		
		try
		{
			int id = ((CollectionServerField)editComponent.getThumbnail2ComboBox().getSelectedItem()).getFieldId();
			if( hasChanged(thumbnail2FieldID, id) )
			{
				thumbnail2FieldID = id;
			}
		} catch( Exception e ) {}
		
		try
		{
			int id = ((CollectionServerField)editComponent.getThumbnail3ComboBox().getSelectedItem()).getFieldId();
			if( hasChanged(thumbnail3FieldID, id) )
			{
				thumbnail3FieldID = id;
			}
		} catch( Exception e ) {}
		
		try
		{
			int id = ((CollectionServerField)editComponent.getThumbnail4ComboBox().getSelectedItem()).getFieldId();
			if( hasChanged(thumbnail4FieldID, id) )
			{
				thumbnail4FieldID = id;
			}
		} catch( Exception e ) {}

		// Text fields are read outside any try, so an exception here stops save before the commit
		// or cancel step.
		if( hasChanged(rtlUrl, editComponent.getRtlUrlField().getText()) )
		{
			rtlUrl = editComponent.getRtlUrlField().getText();
		}

		if( hasChanged(rtlImage, editComponent.getRtlImageField().getText()) )
		{
			rtlImage = editComponent.getRtlImageField().getText();
		}
		if( hasChanged(bgLoading, editComponent.getBgLoadingField().getText()) )
		{
			bgLoading = editComponent.getBgLoadingField().getText();
		}
		if( hasChanged(bgMenu, editComponent.getBgMenuField().getText()) )
		{
			bgMenu= editComponent.getBgMenuField().getText();
		}
		if( hasChanged(bgProgressOn, editComponent.getBgProgressOnField().getText()) )
		{
			bgProgressOn= editComponent.getBgProgressOnField().getText();
		}
		if( hasChanged(bgProgressOff, editComponent.getBgProgressOffField().getText()) )
		{
			bgProgressOff = editComponent.getBgProgressOffField().getText();
		}
		if( hasChanged(bgGroupLeft, editComponent.getBgGroupLeftField().getText()) )
		{
			bgGroupLeft= editComponent.getBgGroupLeftField().getText();
		}
		if( hasChanged(bgGroupLeftNS, editComponent.getBgGroupLeftNSField().getText()) )
		{
			bgGroupLeftNS= editComponent.getBgGroupLeftNSField().getText();
		}
		if( hasChanged(bgGroupRight, editComponent.getBgGroupRightField().getText()) )
		{
			bgGroupRight= editComponent.getBgGroupRightField().getText();
		}
		if( hasChanged(bgGWBottom, editComponent.getBgGWBottomField().getText()) )
		{
			bgGWBottom = editComponent.getBgGWBottomField().getText();
		}
		if( hasChanged(bgGWTop, editComponent.getBgGWTopField().getText()) )
		{
			bgGWTop = editComponent.getBgGWTopField().getText();
		}
		if( hasChanged(bgGroupLeftHtml, editComponent.getBgGroupLeftHtmlField().getText()) )
		{
			bgGroupLeftHtml = editComponent.getBgGroupLeftHtmlField().getText();
		}
	
		// The security flag follows the check box only when hasChanged reports a difference from
		// the stored value.
		if( hasChanged(browserSecurity, editComponent.getSecurityCheckBox().isSelected()) )
		{
			browserSecurity= editComponent.getSecurityCheckBox().isSelected();
		}

		// Set before the commit or cancel call, so the collection server sees the object as
		// completed either way.
		creationCompleted = true;

		// Nothing is committed when no comparison marked a change; the edit is ended through
		// cancelEdit instead.
		if( requiresCommit )
			collectionServer.commitDataObject(this);
		else collectionServer.cancelEdit(this);
	}

	/**
	 * Drops the edit component without copying any values, then tells the collection server the
	 * edit ended.
	 */
	public void cancel()
	{
		debugOut("Cancel...", 3);
		editComponent = null;
		collectionServer.cancelEdit(this);
	}

	/**
	 * For example, collection "Maps" gives "Maps - Browser Insight Attributes". Without a parent
	 * the title starts with " - ".
	 */
	public String getEditWindowTitle()
	{
		return (collectionServerConfiguration != null ? collectionServerConfiguration.collectionName : "") + " - Browser Insight Attributes";
	}

	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/collection-server-configurations-node-icon.gif");
	}

	/**
	 * Two attribute objects are equal when their parent configurations are equal, whatever their
	 * settings. This needs a non-null parent on the receiver. Any other type falls back to the
	 * inherited equals.
	 */
	public boolean equals(Object object)
	{
		if( object instanceof CollectionServerConfigurationBrowserAttributes )
		{
			CollectionServerConfigurationBrowserAttributes cscba = (CollectionServerConfigurationBrowserAttributes)object;
			return collectionServerConfiguration.equals(cscba.collectionServerConfiguration);
		}

		return super.equals(object);
	}

	/**
	 * Compares every stored setting but not the parent, the reverse of equals. Strings go through
	 * the inherited stringsAreEqual. A record of any other type is never equal.
	 */
	public boolean equalsRecord(DatabaseRecord record)
	{
		if( record instanceof CollectionServerConfigurationBrowserAttributes)
		{
			CollectionServerConfigurationBrowserAttributes csc = (CollectionServerConfigurationBrowserAttributes)record;

			return(
				( thumbnail1FieldID== csc.thumbnail1FieldID) &&
				( thumbnail2FieldID== csc.thumbnail2FieldID) &&
				( thumbnail3FieldID== csc.thumbnail3FieldID) &&
				( thumbnail4FieldID== csc.thumbnail4FieldID) &&
				( sort1FieldID== csc.sort1FieldID) && 
				( sort2FieldID== csc.sort2FieldID) && 
				( sort3FieldID== csc.sort3FieldID) && 
				( sort4FieldID== csc.sort4FieldID) && 
				stringsAreEqual(rtlUrl, csc.rtlUrl) && 
				stringsAreEqual(rtlImage, csc.rtlImage) && 
				stringsAreEqual(bgLoading, csc.bgLoading) && 
				stringsAreEqual(bgMenu, csc.bgMenu) && 
				stringsAreEqual(bgProgressOn, csc.bgProgressOn) && 
				stringsAreEqual(bgProgressOff, csc.bgProgressOff) && 
				stringsAreEqual(bgGroupLeft, csc.bgGroupLeft) && 
				stringsAreEqual(bgGroupLeftNS, csc.bgGroupLeftNS) && 
				stringsAreEqual(bgGroupRight, csc.bgGroupRight) && 
				stringsAreEqual(bgGWBottom, csc.bgGWBottom) && 
				stringsAreEqual(bgGWTop, csc.bgGWTop) && 
				stringsAreEqual(bgGroupLeftHtml, csc.bgGroupLeftHtml) && 
				browserSecurity == csc.browserSecurity
			);
		}

		return false;
	}

	/**
	 * The one-argument form logs at level 2. save and cancel pass level 3.
	 */
	public static void debugOut(String str) { debugOut(str, 2); }
	public static void debugOut(String str, int level) 
	{
		 // Prefixes each message with the class name so the Debug output shows where it came from.
		 Debug.debugOut("CollectionServerConfigurationBrowserAttributes: " + str, level);
	}
}
