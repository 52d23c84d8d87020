package com.talrabex.insight.admin.collserver.mpd;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.collection.Collection;
import com.talrabex.insight.admin.collserver.table.CsTableInfo;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
* Represents a Multi-page Document data object in the Insight Collection Server Administration
* application. This data object is used to represent the Multi-page Document database node in 
* the Collection Server tree and to persist configuration parameters to the Insight database.  It
* will create a CsMpdEditComponent to allow a user to change the configuration parameters of this 
* dataobject.
*/
public class CsMpd extends EditableDataObject implements DatabaseRecord, DocumentListener
{
	/** The Collection Server window instance */
	private CollectionServer collectionServer = null;

	/** The unique ID of the collection this document belongs to */
	private Integer uniqueCollectionID = null;

	//==== Collection Server MPD variables ====
	/** Name of the document */
	private String documentName = "";
	/** Unique ID in database of this node */
	private int documentId = 0;
	/** The id of a group selected in a dropdown by a user*/
	private int targetGroupId = 0;
	/** The id of a indentity field selected in a dropdown by a user*/
	private int identityFieldId = 0;
	/** Identity value typed by a user in a  text box */
	private String identityValue = "";
	/** Array of Level Names*/
	private String[] levelNames = null;
	/** Array of Level Field Id */
	private int[] levelFieldIds = null;
	/** List of Levels */
	private Vector levelInfo = new Vector();
	/** List of Groups */
	private Vector groupList = new Vector();
	/** List of Fields */
	private Vector fieldList = new Vector();
	/** List of Level Fields */
	private Vector levelfieldList = new Vector();

	//==== Edit Window variables ====
	/** The edit component */
	private CsMpdEditComponent editComponent = null;


	/**
	* Creates a CsMpd with the given parameters
	* @param  collectionServer The Collection Server instance
	* @param  documentName Name of the Document
	* @param  documentId Unique Id for the Multi Page Document
	* @param  targetGroupId Unique Id for the Group
	* @param  identityFieldId Unique Id for the Identity Field
     * @param  identityValue Identity value
	* @param  levelNames Array of Level Names
	* @param  levelFieldIds Array of Level Field Id's
	* @param  levelInfo List of Levels
	* @param  groupList List of Group
	* @param  fieldList List of Field
	*/
	public CsMpd(CollectionServer collectionServer, String documentName, int documentId, int targetGroupId, 
				 int identityFieldId, String identityValue, String[] levelNames, int[] levelFieldIds,
				 Vector levelInfo, Vector groupList,  Vector fieldList)
	{
		this.collectionServer = collectionServer;
		this.documentName = documentName;
		this.documentId = documentId;
		this.targetGroupId = targetGroupId;
		this.identityFieldId = identityFieldId;
		this.identityValue = identityValue;
		this.levelNames = levelNames;
		this.levelFieldIds = levelFieldIds;
		this.levelInfo = levelInfo;
		this.groupList = groupList;
		this.fieldList = fieldList;
	}

	/**
	* Creates a CsMpd with the given parameters
	* @param  documentId The document Index
	* @param  collectionServer The Collection Server instance
	* @param  levelInfo List of Levels
	* @param  groupList List of Groups
	* @param  fieldList List of Fields
	* @param  levelfieldList List of Level Fields
	*/
	public CsMpd(int documentId, CollectionServer collectionServer,Vector levelInfo,
				 Vector groupList, Vector fieldList,Vector levelfieldList)
	{
		this.collectionServer = collectionServer;
		this.documentId=documentId;
		this.levelInfo=levelInfo;
		this.groupList=groupList;
		this.fieldList=fieldList;
		this.levelfieldList=levelfieldList;
		// Sized from levelInfo, one slot per level; the entries start as null and 0 until save
		// fills them.
		levelNames = new String[levelInfo.size()];
		levelFieldIds = new int[levelInfo.size()];
	}

	/**
	* Creates a CsMpd of the given collection with the given parameters
	* @see #CsMpd(CollectionServer, String, int, int, int, String, String[], int[], Vector, Vector, Vector)
	*/
	public CsMpd(Integer uniqueCollectionID, Collection collection, String documentName, int documentId,
				 int targetGroupId, int identityFieldId, String identityValue, String[] levelNames,
				 int[] levelFieldIds, Vector levelInfo, Vector groupList, Vector fieldList)
	{
		this(collection.getServer(), documentName, documentId, targetGroupId, identityFieldId, identityValue,
			 levelNames, levelFieldIds, levelInfo, groupList, fieldList);
		this.uniqueCollectionID = uniqueCollectionID;
	}

	/**
	* Creates a new CsMpd of the given collection
	* @see #CsMpd(int, CollectionServer, Vector, Vector, Vector, Vector)
	*/
	public CsMpd(Integer uniqueCollectionID, int documentId, Collection collection, Vector levelInfo,
				 Vector groupList, Vector fieldList, Vector levelfieldList)
	{
		this(documentId, collection.getServer(), levelInfo, groupList, fieldList, levelfieldList);
		this.uniqueCollectionID = uniqueCollectionID;
	}

	/**
	* Returns the unique ID of the collection this document belongs to.
	*/
	public Integer getUniqueCollectionID()
	{
		return uniqueCollectionID;
	}

	/**
	* Returns the component that will display fields that allow the user
	* to change the properties of this DataObject.
	* @return       EditComponent The Edit Componenet
	*/

	public EditComponent getEditComponent()
	{
		// A new component is built on every call, and the listeners added below are attached to
		// it.
		editComponent = new CsMpdEditComponent(fieldList, levelfieldList, groupList, levelInfo, targetGroupId);

		//Populate GUI Components
		editComponent.getDocumentName().setText(documentName);
		JTextField[] levelTextFields=editComponent.getLevelTextFields();
		JComboBox[] levelComboBoxes=editComponent.getLevelComboBoxes();
		editComponent.getDocumentName().setInputVerifier(new NonEmptyJTextComponentVerifier());
		if(levelNames!=null)
		{
			//set level name to text field and level id to its corresponding combo box
			for(int ii=0; ii< levelNames.length; ii++)
			{
				// The literal string "null" as stored in the database is shown as an empty field.
				if ("null".equals(levelNames[ii]))
				{
					levelTextFields[ii].setText("");
				}
				else
				{
					levelTextFields[ii].setText(levelNames[ii]);
				}
			}
		}
		if(levelFieldIds!=null)
		{
			for (int ii=0; ii< levelFieldIds.length; ii++)
			{
				int levelId=levelFieldIds[ii];
				// A level whose id matches no field keeps the combo box's default selection.
				for (int jj=0; jj<fieldList.size(); jj++)
				{
					if (((CsTableInfo)fieldList.elementAt(jj)).getTableId()==levelId)
					{
						levelComboBoxes[ii].setSelectedItem(fieldList.elementAt(jj));
						break; //interrupt inner loop only
					}
				}
			}
		}
		//set the previously selected group to Collection group combo box
		JComboBox collectionGroup=editComponent.getCollectionGroup();
		for(int jj=0; jj<groupList.size(); jj++)
		{
			if (((CsTableInfo)groupList.elementAt(jj)).getTableId()==targetGroupId)
			{
				collectionGroup.setSelectedItem(groupList.elementAt(jj));
				break; //interrupt inner loop only
			}
		}
		//set the previously selected identity field to identity field combo box
		JComboBox identityField=editComponent.getIdentityField();
		for(int jj=0; jj<fieldList.size(); jj++)
		{
			if (((CsTableInfo)fieldList.elementAt(jj)).getTableId()==identityFieldId)
			{
				identityField.setSelectedItem(fieldList.elementAt(jj));
				break; //interrupt inner loop only
			}
		}
		//set the previously selected identity field to identity field text field
		editComponent.getIdentityValue().setText(identityValue);
		// Add listeners for the document model of the level text fields
		JTextField[] ltf = editComponent.getLevelTextFields();
		// Listeners keep each level combo box enabled only while its text field is non-empty.
		for (int ii=0; ii<ltf.length; ii++)
		{
			ltf[ii].getDocument().addDocumentListener(this);
		}
		//Turn ON or OFF levelComboBox based on whether corresponding levelTextField is filled or not
		for(int ii=0; ii< levelComboBoxes.length; ii++)
		{
			levelComboBoxes[ii].setEnabled(levelTextFields[ii].getText().length()>0);
		}
		return editComponent;
	}

	/**
	* Commits the Data Object changes to the database.
	*/
	public void save()
	{
		boolean levelsFilled = true, isValidated = true;
		String name = null;

		debugOut("Save...",Debug.HIGH);

		//check user input and see if anything has changed before updating
		requiresCommit = false;

		//Save Document Name
		if (hasChanged(documentName,editComponent.getDocumentName().getText()))
		{
			documentName=editComponent.getDocumentName().getText();
		}
		//Save List of Groups
		CsTableInfo groupId=(CsTableInfo)editComponent.getCollectionGroup().getSelectedItem();
		// Throws NullPointerException if no group is selected; the identity and level combo boxes
		// below behave the same way.
		if (hasChanged(targetGroupId, groupId.getTableId()))
		{
			targetGroupId=groupId.getTableId();
		}
		//Save Identity Field
		CsTableInfo identId=(CsTableInfo)editComponent.getIdentityField().getSelectedItem();
		if (hasChanged(identityFieldId, identId.getTableId()))
		{
			identityFieldId=identId.getTableId();
		}
		//Save Identity Value
		if (hasChanged(identityValue,editComponent.getIdentityValue().getText()))
		{
			identityValue=editComponent.getIdentityValue().getText();
		}
		//Save Level Text fields and Combo Boxes
		JTextField[] levelTextFields=editComponent.getLevelTextFields();
		JComboBox[] levelComboBoxes=editComponent.getLevelComboBoxes();
		if(levelFieldIds!=null)
		{
			// Loops over the combo boxes but indexes levelFieldIds, so the two arrays must be at
			// least as long as each other.
			for (int ii=0; ii< levelComboBoxes.length; ii++)
			{
				if (hasChanged(levelFieldIds[ii],((CsTableInfo)(levelComboBoxes[ii].getSelectedItem())).getTableId()))
				{
					//if there's atleast 1 change in levels
					levelFieldIds[ii]=((CsTableInfo)(levelComboBoxes[ii].getSelectedItem())).getTableId();
				}
			}
		}
		if(levelNames!=null)
		{
			for(int ii=0; ii< levelNames.length; ii++)
			{
				// name is set on every iteration, from the edited text or the level's current name.
				if (hasChanged(levelNames[ii],levelTextFields[ii].getText()))
				{
					name = levelTextFields[ii].getText().trim();
				}
				else
				{
					name = levelNames[ii];
				}
				if(name != null && name.length() > 0)
				{
					levelNames[ii] = name;
					// The flag really means "no level filled yet"; it is cleared once any level
					// gets a non-empty name.
					levelsFilled = false; //At least level one needs to be filled, Otherwise display message
				}
			}
		}
		if (levelsFilled) //At least level one needs to be filled, Otherwise display message
		{
			JOptionPane.showMessageDialog(null,"At least one level definition is required.\nLevel definition should start from Level 1", "Template Validation Warning",  JOptionPane.ERROR_MESSAGE);
			isValidated = false;
		}

		// Level 1 must be set; with levels filled only from level 2 on, validation fails.
		if (!levelsFilled && levelNames[0] == null)
		{
			JOptionPane.showMessageDialog(null,"Level definition should start from Level 1", "Template Validation Warning",  JOptionPane.ERROR_MESSAGE);
			isValidated = false;
		}

		// Commit or cancel happens through the collection server either way; requiresCommit stays
		// false here.
		if(isValidated)
			collectionServer.commitDataObject(this);
		else
			collectionServer.cancelEdit(this);

	}

	/**
	* Cancels the Data Object changes to the database.
	*/
	public void cancel()
	{
		editComponent = null;
		collectionServer.cancelEdit(this);
	}

	/**
	* Returns the icon to display in the Window Title bar when editing this object
	* @return       ImageIcon The Window icon
    */
	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/collection-server-mpd-node-icon.gif");
	}

	/**
	*Returns an integer that uniquely identifies the object in the database.
	*@return int    The Table index value
	*/
	public int getIndex()
	{
		return documentId;
	}

	/**
	*Returns true if the given record holds the same values as this object, or if it is not a CsMpd.
	*@param databaseRecord The record to compare with
	*@return boolean true if the values are equal
	*/
	public boolean equalsRecord(DatabaseRecord databaseRecord)
	{
		// Starts true, so a record of another type counts as equal.
		boolean equals = true;

		if (!(databaseRecord instanceof CsMpd))
			return equals;

		CsMpd mpdObject = (CsMpd)databaseRecord;

		if (!stringsAreEqual(documentName,mpdObject.getDocumentName())) { equals = false; }
		if (targetGroupId!=mpdObject.getTargetGroupId()) { equals = false; }
		if (identityFieldId!=mpdObject.getIdentityFieldId()) { equals = false; }
		if (!stringsAreEqual(identityValue,mpdObject.getIdentityValue())) { equals = false; }
		String[] tmpLevelNames=mpdObject.getLevelNames();
		// Compares only positions where both names are non-null; a null on either side is skipped,
		// and the other array must be at least as long.
		for(int ii=0;ii<levelNames.length;ii++)
		{
			if(levelNames[ii] != null)
			{
				if(tmpLevelNames[ii] != null)
				{
					if(!levelNames[ii].equals(tmpLevelNames[ii]))
					{
						equals = false;
					}
				}
			}
		}
		return equals;
	}

	/**
	*Returns this DataObject's edit window title.
	* @return String to appear in the Heading of the Table
	*/
	public String getEditWindowTitle()
	{
		return new String("Multi-Page Documents");
	}

	/**
	*Returns this DataObject's title.
	* @return the document name
	*/
	public String toString()
	{
		return documentName;
	}

	/**
	* Returns this DataObject's unique identifier.
	*
	* @return       The Document index
	*/
	public String getUniqueIdentifier()
	{
		return ""+getIndex();
	}

	/**
	* Required by the DocumentListener interface.
	* @param e the event that occured
	* @see javax.swing.event.DocumentEvent
	*/
	public void changedUpdate(DocumentEvent e)
	{
	}

	/**
	* Gives notification that there was an insert into the document. The range given by the DocumentEvent
	* bounds the freshly inserted region.
	* @param e the event that occured
	* @see javax.swing.event.DocumentEvent
	*/
	public void insertUpdate(DocumentEvent e)
	{
		if (editComponent != null)
		{
			JTextField[] ltf=editComponent.getLevelTextFields();
			JComboBox[] cb=editComponent.getLevelComboBoxes();

			for (int ii=0;ii<ltf.length;ii++)
			{
				// One listener serves every level field, so the changed field is found by matching
				// its document.
				if (e.getDocument()==ltf[ii].getDocument())
				{
					cb[ii].setEnabled(ltf[ii].getText().length()>0);
				}
			}
		}
	}

	/**
	* Give notification that a portion of the document has been removed. The range is given in the event.
	* @param e the event that occured
	* @see javax.swing.event.DocumentEvent
	*/
	public void removeUpdate(DocumentEvent e)
	{
		if (editComponent != null)
		{
			JTextField[] ltf=editComponent.getLevelTextFields();
			JComboBox[] cb=editComponent.getLevelComboBoxes();

			for (int ii=0;ii<ltf.length;ii++)
			{
				if (e.getDocument()==ltf[ii].getDocument())
				{
					cb[ii].setEnabled(ltf[ii].getText().length()>0);
				}
			}
		}
	}

	//Getters
	/**
	*Returns the name of the document.
	* @return String The Document Name
	*/
	public String getDocumentName()
	{
		return documentName;
	}

	/**
	*Returns the Document Id.
	* @return int The Document Id
	*/
	public int getDocumentId()
	{
		return documentId;
	}

	/**
	*Returns the TargetGroupId of the Document.
	* @return int TargetGroupID
	*/
	public int getTargetGroupId()
	{
		return targetGroupId;
	}

	/**
	*Returns the Identity FieldId of the Document.
	* @return int Identity FieldId of the Document
	*/
	public int getIdentityFieldId()
	{
		return identityFieldId;
	}

	/**
	*Returns the Identity value of the Document.
	* @return String IdentityValue
	*/
	public String getIdentityValue()
	{
		return identityValue;
	}

	/**
	*Returns the Array of LevelNames of the Document.
	* @return String[]  LevelNames
	*/
	public String[] getLevelNames()
	{
		return levelNames;
	}

	/**
	*Returns the Array of LevelFieldIds of the Document.
	* @return int[] LevelFieldIds
	*/
	public int[] getLevelFieldIds()
	{
		return levelFieldIds;
	}

	/**
	*Returns Vector LevelInfo's.
	*@return Vector Table Level information
	*/
	public Vector getLevelInfo()
	{
		return levelInfo;
	}

	/**
	*Returns Vector GroupList's.
	*@return Vector Table Grouplist information
	*/
	public Vector getGroupList()
	{
		return groupList;
	}

	/**
	*Returns Vector FieldsList's.
	*@return Vector Table FieldsList information
	*/
	public Vector getFieldList()
	{
		return fieldList;
	}

	//Debug methods
	protected void debugOut(String s, int debugLevel)
	{
		Debug.debugOut("CsMpd: " + s, debugLevel);
	}

	protected void debugOut(String s)
	{
		Debug.debugOut("CsMpd: " + s, Debug.HIGH);
	}
	//==============================
}
