/*
 * Holds the criteria of a multi-page document template, shows them in an edit component and, on
 * save, generates one document per matching identity value. getEditComponent copies the stored
 * group, identity field, minimum size and level settings into a new CsMpdtEditComponent and
 * listens to its level text fields. save reads those values back, validates them and calls
 * processTemplateDocument. That method queries DTVALUES for identity values with at least the
 * minimum number of objects imaged in the target group. For each value it sets IdValues, commits
 * this object through the collection's server and then increments documentId. getEditComponent
 * must run before save or getSelectedOption, since both read the component it creates.
 */
package com.talrabex.insight.admin.collserver.mpd;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.collserver.collection.Collection;
import com.talrabex.insight.admin.collserver.table.CsTableInfo;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class is used to create documents based on a specified criteria:
 * a collection group, an identity field, a minimum collection group size
 * and the level definitions.
 *
 *@see CsMpdtRecordHandler
 *@see CsMpdtEditComponent
 */

public class CsMpdTemplate extends EditableDataObject implements DatabaseRecord, DocumentListener {

	private Collection collection = null;
	private AdministeredServerConnector serverConnector = null;

	/**
	 * Key that the record handler's getRecord uses to find this template's collection node again.
	 */
	private Integer uniqueCollectionID = null;

	/**
	 * Id of the next document to write; processTemplateDocument increments it after each commit so
	 * generated documents get consecutive ids, and getIndex returns it.
	 */
	private int documentId = 0;
	private int targetGroupId = 0;
	private int identityFieldId = 0;

	/**
	 * Minimum collection group size kept as typed text; save checks that it parses as an int, and
	 * the generation query compares it with the per-value object count.
	 */
	private String minValue = "10";

	/**
	 * Parallel arrays with one slot per levelInfo entry: the level name and the table id of the
	 * field chosen for that level; a null name or the text "null" marks an unused level.
	 */
	private String[] levelNames = null;
	private int[] levelFieldIds = null;

	private Vector levelInfo = new Vector();
	private Vector groupList = new Vector();
	private Vector fieldList = new Vector();
	private Vector levelfieldList = new Vector();
	/**
	 * Rows of ISDOCUMENTS loaded by getDocuments at the start of each generation run, used both to
	 * delete old documents and to skip values that already have one.
	 */
	private Vector mpdocs = new Vector();
	private Map docmap;

	/**
	 * Identity value of the row being processed; the record handler's doInsert reads it through
	 * getIdValue, so it must be set before each commit.
	 */
	private String IdValues = null;

	private CsMpdtEditComponent editComponent = null;

	//--------------------------------------------------------------------------
	/**
	 * Constructs a new CsMpdTemplate.
	 */

	public CsMpdTemplate(Integer uniqueCollectionID, int documentId, Collection collection, Vector levelInfo, Vector groupList, Vector fieldList, Vector levelfieldList) {
		super();

		this.uniqueCollectionID = uniqueCollectionID;
		this.collection = collection;
		this.documentId = documentId;
		this.levelInfo = levelInfo;
		this.groupList = groupList;
		this.fieldList = fieldList;
		this.levelfieldList = levelfieldList;
		// The level arrays are sized once from levelInfo, and later loops index the edit
		// component's level fields with the same indexes, so both must hold levelInfo.size()
		// entries.
		levelNames = new String[levelInfo.size()];
		levelFieldIds = new int[levelInfo.size()];
	} // end of constructor()

	//--------------------------------------------------------------------------

	public Integer getUniqueCollectionID() {
		return uniqueCollectionID;

	} // end of getUniqueCollectionID()

	//--------------------------------------------------------------------------

	public Collection getCollection() {
		return collection;

	} // end of getCollection()

	//--------------------------------------------------------------------------

	public EditComponent getEditComponent() {

		int index = 0;
		int fieldId = 0;

		// A new component is built from the shared lists on each call and replaces the old one,
		// which is why this object registers itself as a listener again below.
		editComponent = new CsMpdtEditComponent(fieldList, levelfieldList, groupList, levelInfo, targetGroupId);

		JTextField[] levelTextFields = editComponent.getLevelTextFields();
		JComboBox[] levelComboBoxes = editComponent.getLevelComboBoxes();

		if (levelNames != null) {
			for (int i=0; i< levelNames.length; i++){
				// A level name stored as the literal text "null" is shown as an empty field.
				if ("null".equals(levelNames[i])) {
					levelTextFields[i].setText("");
				} else {
					levelTextFields[i].setText(levelNames[i]);
				}
			}
		}

		if (levelFieldIds != null) {
			for (int i=0; i< levelFieldIds.length; i++){
				fieldId = levelFieldIds[i];
				// Selects the combo entry whose table id equals the stored field id; if nothing
				// matches, the combo is left as the component built it.
				for (index=0; index<fieldList.size(); index++) {
					if (((CsTableInfo)(fieldList.elementAt(index))).getTableId() == fieldId) {
						levelComboBoxes[i].setSelectedItem(fieldList.elementAt(index));
						break;
					}
				}
			}
		}

		JComboBox collectionGroup = editComponent.getCollectionGroup();
		// Search-Select the collectionGroup
		for (int i = 0; i < groupList.size(); i++) {
			if (((CsTableInfo) groupList.elementAt(i)).getTableId() == targetGroupId) {
				collectionGroup.setSelectedItem(groupList.elementAt(i));
				break;
			}
		}

		JComboBox identityField = editComponent.getIdentityField();
		// Search-Select the identityField
		for (int i = 0; i < fieldList.size(); i++) {
			if (((CsTableInfo) fieldList.elementAt(i)).getTableId() == identityFieldId) {
				identityField.setSelectedItem(fieldList.elementAt(i));
				break;
			}
		}

		editComponent.getminValue().setText(minValue);

		JTextField[] levelTextFields1 = editComponent.getLevelTextFields();
		// This object listens to every level text field so that typing or deleting text enables or
		// disables the matching combo box through insertUpdate and removeUpdate.
		for (int i=0; i<levelTextFields1.length; i++){
			levelTextFields1[i].getDocument().addDocumentListener(this);
		}

		// Initial state follows the same rule as the listener: a level's field combo is enabled
		// only while its name field has text, so a blank level 2 leaves combo 2 disabled.
		for(int i=0;i<levelComboBoxes.length;i++){
			levelComboBoxes[i].setEnabled(levelTextFields[i].getText().length() > 0);
		}

		return editComponent;
	} // end of getEditComponent()

	//--------------------------------------------------------------------------

	public void save() {

		// Stays 1 until some level name is non-blank, then becomes 0; it drives both level checks
		// below.
		int hasLevelName = 1;
		String s = null;
		boolean valid = true;

		requiresCommit = false;

		// The selected items are CsTableInfo entries, and their table ids become the stored
		// criteria.
		targetGroupId = ((CsTableInfo)(editComponent.getCollectionGroup().getSelectedItem())).getTableId();
		identityFieldId = ((CsTableInfo)(editComponent.getIdentityField().getSelectedItem())).getTableId();

		minValue = editComponent.getminValue().getText();

		JTextField[] levelTextFields = editComponent.getLevelTextFields();
		JComboBox[] levelComboBoxes = editComponent.getLevelComboBoxes();

		editComponent.getWriteOption();

		if (levelFieldIds != null){
			for (int i=0; i< levelComboBoxes.length; i++){
				levelFieldIds[i] = ((CsTableInfo)(levelComboBoxes[i].getSelectedItem())).getTableId();
			}
		}
		// A level name is stored only when its trimmed text is not empty. A blank field sets it to
		// null, so clearing a field clears the stored name.
		if (levelNames != null){
			for (int i=0; i< levelNames.length; i++){

				// A level name is stored only when its trimmed text is not empty; a blank field
				// stores null, so clearing a field clears the stored name.
				s = levelTextFields[i].getText().trim();
				if (s != null && s.length() > 0) {
					levelNames[i] = s ;
					hasLevelName = 0;
				} else {
					levelNames[i] = null;
				}
			}
		}

		// Example: names "" and "" leave hasLevelName at 1 and show the first message; names ""
		// and "Chapter" set it to 0 with levelNames[0] null and show the second.
		if (hasLevelName == 1){
			JOptionPane.showMessageDialog(null, "At least one level definition is required.\nLevel definition should start from Level 1", "Template Validation Warning", JOptionPane.ERROR_MESSAGE);
			valid = false;
		}

		if (hasLevelName == 0 && levelNames[0] == null) {
			JOptionPane.showMessageDialog(null, "Level definition should start from Level 1", "Template Validation Warning", JOptionPane.ERROR_MESSAGE);
			valid = false;
		}

		// The minimum size is parsed here only to reject input such as "12a";
		// processTemplateDocument parses it again when it builds the query.
		if (valid) {
			try {
				Integer.parseInt(minValue.trim());
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(null, "The minimum collection group size must be a whole number.", "Template Validation Warning", JOptionPane.ERROR_MESSAGE);
				valid = false;
			}
		}

		if (valid){
			// Only a -1 result, meaning no identity value matched, shows this message and cancels
			// the edit; a 0 from a failed run has already shown its own dialog and, like 1, falls
			// through without cancelling.
			if(processTemplateDocument( ) < 0) {
				JOptionPane.showMessageDialog(null, "No match for the specified criteria.\nNo documents were generated.", "Template Validation Warning", JOptionPane.ERROR_MESSAGE);
				collection.getServer().cancelEdit(this);
				return;
			} // no image files were found for the document criteria to replicate
		}	else {

			// Invalid input cancels the edit without generating anything, although the fields
			// above already hold the values read from the component.
			collection.getServer().cancelEdit(this);
		}

	}  // end of save()

	//--------------------------------------------------------------------------

	public void cancel() {

		// Once the component is dropped, getSelectedOption and the listeners have nothing to read
		// until getEditComponent builds a new one.
		editComponent = null;
		collection.getServer().cancelEdit(this);

	} // end of cancel()

	//--------------------------------------------------------------------------

	public ImageIcon getEditWindowIcon(){

		return IconMaker.createImage("images/collection-server-mpd-node-icon.gif");

	} // end of getEditWindowIcon()

	//--------------------------------------------------------------------------

	public int getIndex(){

		// The current document id serves as the record index and, through getUniqueIdentifier, as
		// the identifier string.
		return documentId;

	} // end of getIndex()

	//--------------------------------------------------------------------------

	public boolean equalsRecord(DatabaseRecord rec){

		// Records of any other type are reported as equal, since equal starts as true and only the
		// CsMpdTemplate branch can change it.
		boolean equal = true;
		String[] newTextField;
		int[] newComboField;

		if (rec instanceof CsMpdTemplate) {
			CsMpdTemplate rec2 = ((CsMpdTemplate)rec);

			if (targetGroupId != rec2.getTargetGroupId()) {
				equal = false;
			}
			if (identityFieldId != rec2.getIdentityFieldId()) {
				equal = false;
			}

			if (!stringsAreEqual(minValue, rec2.getminValue())) {
				equal = false;
			}

			newTextField = rec2.getLevelNames();

			// Level names count as different only when both sides are non-null, so "Book" against
			// null is still equal; the loop assumes rec2's array is at least as long as this one.
			for (int i=0; i<levelNames.length; i++) {

				if (levelNames[i] != null && newTextField[i] != null){
					if (!levelNames[i].equals(newTextField[i])) {
						equal = false;
					}
				}
			}

			newComboField = rec2.getLevelFieldIds();

			// Field ids are compared at every level, including levels that have no name.
			for (int i=0; i<levelFieldIds.length; i++) {

				if (levelFieldIds[i] != newComboField[i]) {
					equal = false;
				}
			}

		}

		return equal;

	} // end of equalsRecord()

	//--------------------------------------------------------------------------

	public String getEditWindowTitle() {

		return new String("Multi-Page Template");

	} // end of getEditWindowTitle()

	//--------------------------------------------------------------------------

	public String getUniqueIdentifier() {

		return "" + getIndex();

	} // end of getUniqueIdentifier()

	//--------------------------------------------------------------------------

	public void changedUpdate(DocumentEvent evt){
	}

	//---------------------------------------------------------------------------

	/** Implementation of in DocumentListener interface */

	public void insertUpdate(DocumentEvent evt) {

		JTextField[] levelTextFields = editComponent.getLevelTextFields();
		JComboBox[] levelComboBoxes = editComponent.getLevelComboBoxes();

		if(editComponent != null){
			// Finds the level field whose document fired the event and enables its combo only
			// while that field has text.
			for (int i=0; i< levelTextFields.length; i++){
				if(evt.getDocument() == levelTextFields[i].getDocument())
					levelComboBoxes[i].setEnabled(levelTextFields[i].getText().length() > 0);
			}
		}
	}

	//---------------------------------------------------------------------------

	/** Implementation of in DocumentListener interface */

	public void removeUpdate(DocumentEvent evt) {

		JTextField[] levelTextFields = editComponent.getLevelTextFields();
		JComboBox[] levelComboBoxes = editComponent.getLevelComboBoxes();

		if(editComponent != null){
			// Same rule as insertUpdate, so deleting the last character of a level name disables
			// its combo.
			for (int i=0; i< levelTextFields.length; i++){
				if(evt.getDocument() == levelTextFields[i].getDocument())
					levelComboBoxes[i].setEnabled(levelTextFields[i].getText().length() > 0);
			}
		}
	}

	//---------------------------------------------------------------------------



	public int getDocumentId() {
		return documentId;

	} // end of getDocumentId()

	//--------------------------------------------------------------------------

	public int getTargetGroupId() {
		return targetGroupId;

	} // end of getTargetGroupId()

	//--------------------------------------------------------------------------

	public int getIdentityFieldId() {
		return identityFieldId;

	} // end of getIdentityFieldId()

	//--------------------------------------------------------------------------

	public String[] getLevelNames() {
		return levelNames;

	} // end of getLevelNames()

	//--------------------------------------------------------------------------

	public int[] getLevelFieldIds() {
		return levelFieldIds;

	} // end of getLevelFieldIds()

	//--------------------------------------------------------------------------

	public Vector getLevelInfo() {
		return levelInfo;

	} // end of getLevelInfo()

	//--------------------------------------------------------------------------

	public Vector getGroupList() {
		return groupList;

	} // end of getGroupList()

	//--------------------------------------------------------------------------

	public Vector getFieldList() {
		return fieldList;

	} // end of getFieldList()

	//--------------------------------------------------------------------------

	public boolean getSelectedOption() {
		// Reads the write-option check box of the live edit component, so it depends on
		// getEditComponent having run since the last cancel.
		return editComponent.getWriteOption().isSelected();
	}

	//--------------------------------------------------------------------------

	public String getminValue() {
		return minValue;

	} // end of getminValue()

	//--------------------------------------------------------------------------

	public String getIdValue() {
		return IdValues;

	} // end of getIdValue()

	//--------------------------------------------------------------------------

	protected void debugOut(String message, int debugLevel) {

		Debug.debugOut("CsMpdTemplate: " + message, debugLevel);

	} // end of debugOut()

	//--------------------------------------------------------------------------

	protected void debugOut(String message) {

		Debug.debugOut("CsMpdTemplate: " + message, Debug.HIGH);

	} // end of debugOut()

	//--------------------------------------------------------------------------

	/**
	 * Iterates through the collection's documents that link to images belonging to the collection group to generate multipage documents.
	 * Returns -1 if no image files were found for the document criteria to replicate.
	 */

	private int processTemplateDocument(){

		int[] fieldids = getLevelFieldIds();

		int docId = getDocumentId();

		// Existing documents are loaded first, because both the deletions below and the duplicate
		// checks in the loop use them.
		this.mpdocs = getDocuments();

		// With the write option set, every loaded ISDOCUMENTS row is deleted by its id, and the
		// group-image rows with MpdSeries 1 and all image-to-document rows are removed, before the
		// documents are generated again.
		if (getSelectedOption() == true) {

			DatabaseConnector datCon = getDatabaseConnector();

			for (int j=0; j<mpdocs.size(); j++){
				Map doc = (Map)mpdocs.get(j);
				datCon.setQuery("DELETE ISDOCUMENTS WHERE DocumentID = " + doc.get("DocumentID") + "");
				datCon.runUpdateQuery();
			}
			datCon.setQuery("DELETE FROM IRGROUPIMAGEMAP WHERE MpdSeries = 1");
			datCon.runUpdateQuery();
			datCon.setQuery("DELETE FROM IRIMAGETODOCUMENTMAP");
			datCon.runUpdateQuery();
			datCon.close();
		}

		this.getDatabaseConnector();
		DatabaseConnector datCon = getDatabaseConnector();
		SqlQueryGenerator sqlGen = getQueryGenerator();
		sqlGen.addTable("DTVALUES", null, "ValueText");
		sqlGen.appendToWhere("(DTVALUES.FieldID= "+ getIdentityFieldId() +")");

		// Correlated subquery that counts, for the outer DTVALUES row, the value-to-object links
		// whose objects have an image in the target group.
		String sub1= "SELECT COUNT(*) FROM DTVALUETOOBJECT, IROBJECTIMAGEMAP, IRGROUPIMAGEMAP " +
			"WHERE DTVALUES.ValueID = DTVALUETOOBJECT.ValueID" +
			" AND IRGROUPIMAGEMAP.GroupID = "+ getTargetGroupId() +
			" AND " + "IROBJECTIMAGEMAP" + ".ImageID = " + "IRGROUPIMAGEMAP" + ".ImageID" +
			" AND " + "DTVALUETOOBJECT" + ".ObjectID = " + "IROBJECTIMAGEMAP" + ".ObjectID";

		// Example: a minimum of 10 and group 7 add (10 <= (SELECT COUNT(*) ... GroupID = 7 ...)),
		// which keeps only identity values found on at least ten objects imaged in that group.
		sqlGen.appendToWhere("(" + Integer.parseInt(getminValue().trim()) + " <= (" + sub1 + "))");

		datCon.setQuery(sqlGen.getQuery());

		try {
			datCon.runQuery();

			// When no value matches, the method closes the connector and returns -1, which save
			// reports as no match.
			if (datCon.more() == true) {

				while(datCon.more() == true) {
					// Set before committing because the insert reads the value back through
					// getIdValue.
					IdValues = datCon.getFieldByName("ValueText");


					if (getSelectedOption() == true) {

						// Overwrite mode commits every value, since the old documents were deleted
						// above.
						collection.getServer().commitDataObject(this);

						// The next commit gets the next id; starting at 40, three matching values
						// produce documents 40, 41 and 42.
						documentId++;

					} else  {

						// Otherwise a value is committed only when no loaded document has the same
						// identity field, the same value ignoring case and the same first two
						// level field ids.
						if (false == findExistingDocument(getIdentityFieldId(),  levelNames, levelFieldIds, mpdocs, datCon.getFieldByName("ValueText"))){

							collection.getServer().commitDataObject(this);

							documentId++;
						}
					}

					datCon.next();
				}//end of while loop
				datCon.close();

				return 1;
			} else {
				datCon.close();
				return -1;
			}

		} catch (Exception e) {
			// A failure stops the loop part-way, so documents committed before it remain; the
			// method returns 0, which save does not treat as a no-match.
			debugOut("Exception in mpdt doInsert()");
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "An error occurred while generating documents.\nSome documents may not have been generated.", "Template Generation Error", JOptionPane.ERROR_MESSAGE);
			return 0;
		} finally {
			datCon.close();
		}

	}//end of processTemplateDocument()

	//--------------------------------------------------------------------------

	/**
	 * Returns all the rows of ISDOCUMENTS on the associated database,
	 * each as a Map, in a Vector.
	 */

	private Vector getDocuments() {

		Vector docs = new Vector();

		DatabaseConnector datCon = getDatabaseConnector();
		SqlQueryGenerator sqlGen = getQueryGenerator();

		// Only the columns needed by the delete loop and by findExistingDocument are read, ordered
		// by DocumentID.
		sqlGen.addTable("ISDOCUMENTS", null, new String[]{"DocumentID", "DocumentName", "IdentityFieldID", "IdentityValue", "LevelFieldID1", "LevelFieldID2"});
		sqlGen.addOrderBy("ISDOCUMENTS", "DocumentID");
		datCon.setQuery(sqlGen.getQuery());
		datCon.runQuery();

		try {

			if (datCon.more()) {
				while (datCon.more()) {

					// Each row gets a new map; the docmap field only ever refers to the latest
					// one.
					docmap = new HashMap();
					docmap.put("DocumentID", new Integer(datCon.getIntegerFieldByName("DocumentID")));
					docmap.put("DocumentName", datCon.getFieldByName("DocumentName"));
					docmap.put("IdentityFieldID", new Integer(datCon.getIntegerFieldByName("IdentityFieldID")));
					docmap.put("IdentityValue", datCon.getFieldByName("IdentityValue"));
					docmap.put("LevelFieldID1", new Integer(datCon.getIntegerFieldByName("LevelFieldID1")));
					docmap.put("LevelFieldID2", new Integer(datCon.getIntegerFieldByName("LevelFieldID2")));

					docs.addElement(docmap);
					datCon.next();
				}
			}
			datCon.close();
		} catch (Exception e) {
			// On a read error, the rows collected so far are still returned.
			System.out.println("Exception in getDocuments()");
			e.printStackTrace();
		} finally {
			datCon.close();
		}
		return docs;
	}

	//--------------------------------------------------------------------------

	/**
	 * Identifies the existing documents criteria based on ISDOCUMENTS.
	 * Returns true if the specified parameters apply to either
	 * one of the existing documents.
	 */

	private boolean findExistingDocument(int fieldID, String[] levelnames, int[] levelfieldIDs, Vector mpddocs,String fieldValue){

		String s = fieldValue;

		boolean bstatus = false;

		Map record = null;
		int FieldID = 0;
		String IdentifierValue = null;
		int LevelFieldID1 = 0;
		int LevelFieldID2 = 0;

		for (int j=0; j<mpddocs.size(); j++){

			record = (Map)mpddocs.get(j);

			IdentifierValue = (String)record.get("IdentityValue");
			FieldID = ((Integer)record.get("IdentityFieldID")).intValue();
			LevelFieldID1 = ((Integer)record.get("LevelFieldID1")).intValue();
			LevelFieldID2 = ((Integer)record.get("LevelFieldID2")).intValue();

			// Only the first two level field ids are compared, so levelfieldIDs needs at least two
			// entries; a stored row with field 5, value "ABC" and levels 3 and 4 matches a
			// candidate with field 5, value "abc" and levels {3, 4, 9}.
			if (fieldID == FieldID && true == s.equalsIgnoreCase(IdentifierValue) && levelfieldIDs[0] == LevelFieldID1 && levelfieldIDs[1] == LevelFieldID2) {

				bstatus = true;
				break;
			}

		}

		return bstatus;
	}

	//--------------------------------------------------------------------------

	/**
	 * Gets a DatabaseConnector from the collection server's connector.
	 */

	public DatabaseConnector getDatabaseConnector() {

		// The server connector is looked up again on every call, from the collection's current
		// server.
		this.serverConnector = collection.getServer().getCollectionServerConnector();
		return serverConnector.getDatabaseConnector();

	} // end of getDatabaseConnector()

	//--------------------------------------------------------------------------

	/**
	 * Gets the default <code>SqlQueryGenerator</code> from the collection
	 * server's connector. This is a convience method that exposes the
	 * AdministeredServerConnector's <code>getQueryGenerator()</code> method.
	 */
	public SqlQueryGenerator getQueryGenerator() {
		this.serverConnector = collection.getServer().getCollectionServerConnector();
		return serverConnector.getQueryGenerator();
	} // END getQueryGenerator()

} // end of class CsMpdTemplate
