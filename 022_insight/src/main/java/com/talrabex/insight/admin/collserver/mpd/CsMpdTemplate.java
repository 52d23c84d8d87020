/*
 * Holds one multi-page document template for a collection server: a target collection group, an
 * identity field, a minimum page count, and a name and field for each level. getEditComponent
 * builds a fresh CsMpdtEditComponent and loads the stored values into it. save reads those values
 * back, checks the level names and then runs processTemplateDocument. That method queries each
 * identity value whose objects have enough images in the group and commits this object once per
 * value. The object also listens to the level name fields, enabling a level's field box only while
 * its name is non-empty, so getEditComponent must run before save, getSelectedOption or the
 * listener callbacks.
 */
package com.talrabex.insight.admin.collserver.mpd;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.collserver.CollectionServer;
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

public class CsMpdTemplate extends EditableDataObject implements DatabaseRecord, DocumentListener
{
    /**
     * Supplies the database connector and query generator, and receives the commitDataObject and
     * cancelEdit calls.
     */
    private CollectionServer collectionServer = null;

    /**
     * Refreshed from collectionServer by every getDatabaseConnector or getQueryGenerator call.
     */
    private AdministeredServerConnector serverConnector = null;

    /**
     * Also serves as the record index and unique identifier; processTemplateDocument raises it by
     * one after each commit, so consecutive generated documents get consecutive ids.
     */
    private int documentId = 0;

    private int targetGroupId = 0;

    private int identityFieldId = 0;

    /**
     * Kept as the text typed in the editor; processTemplateDocument parses it before it is used in
     * a query.
     */
    private String minValue = "10"; // default count

    /**
     * One slot per levelInfo entry, where null marks a level without a name; save fills the slots
     * from the level text fields.
     */
    private String[] levelNames = null;

    /**
     * Parallel to levelNames; holds the table id chosen in each level combo box, 0 until the first
     * save.
     */
    private int[] levelFieldIds = null;

    private Vector levelInfo = new Vector();

    private Vector groupList = new Vector();

    private Vector fieldList = new Vector();

    private Vector levelfieldList = new Vector();

    /**
     * ISDocuments rows read by getDocuments, one map per stored document keyed by column name.
     */
    private Vector mpdocs = new Vector();

    /**
     * Scratch map reused by getDocuments for the row being read.
     */
    private Map docmap;

    /**
     * Identity value of the query row currently being committed, exposed through getIdValue.
     */
    private String IdValues = null;

    /**
     * Set by getEditComponent and cleared by cancel; the document listener callbacks check it for
     * null before touching widgets.
     */
    private CsMpdtEditComponent editComponent = null;

    /**
     * Only sizes the level arrays from levelInfo; the group, identity field and level settings
     * keep their defaults until save reads them from the editor.
     */
    public CsMpdTemplate(int documentId, CollectionServer collectionServer, Vector levelInfo,
        Vector groupList, Vector fieldList, Vector levelfieldList)
    {
        this.collectionServer = collectionServer;
        this.documentId = documentId;

        this.levelInfo = levelInfo;
        this.groupList = groupList;
        this.fieldList = fieldList;
        this.levelfieldList = levelfieldList;

        levelNames = new String[levelInfo.size()];
        levelFieldIds = new int[levelInfo.size()];
    }

    public EditComponent getEditComponent()
    {
        // A new editor is built on every call, and save, getSelectedOption and the listeners read
        // whichever one was built last.
        editComponent = new CsMpdtEditComponent(fieldList, levelfieldList, groupList, levelInfo,
            targetGroupId);

    	editComponent = editComponent;

    	JTextField[] levelTextFields = editComponent.getLevelTextFields();
    	JComboBox[] levelComboBoxes	= editComponent.getLevelComboBoxes();

        // The editor presets each text field from levelInfo, and this loop overwrites it with the
        // stored name; a slot still null, as after construction, leaves the field empty because
        // JTextComponent.setText treats null as no text.
        if (levelNames != null)
        {
            for (int i = 0; i < levelNames.length; i++)
            {
                if (levelNames.equals("null"))
                    levelTextFields[i].setText("");
                else
                    levelTextFields[i].setText(levelNames[i]);
            }
        }

        // Each stored level field id is looked up by table id in fieldList, and the first match is
        // selected in that level's combo box; an id with no match leaves the box as the editor set
        // it.
        if (levelFieldIds != null)
        {
            for (int i = 0; i < levelFieldIds.length; i++)
            {
                int fieldId = levelFieldIds[i];
                for (int j = 0; j < fieldList.size(); j++)
                {
                    if (((CsTableInfo) fieldList.elementAt(j)).getTableId() == fieldId)
                    {
                        levelComboBoxes[i].setSelectedItem(fieldList.elementAt(j));
                        break;
                    }
                }
            }
        }


        // Reselects the stored target group by table id; if no group matches, the editor's own
        // initial choice stays.
        JComboBox collectionGroup = editComponent.getCollectionGroup();
        for (int i = 0; i < groupList.size(); i++)
        {
            if (((CsTableInfo) groupList.elementAt(i)).getTableId() == targetGroupId)
            {
                collectionGroup.setSelectedItem(groupList.elementAt(i));
                break;
            }
        }

        // Same lookup for the identity field, by table id within fieldList.
        JComboBox identityField = editComponent.getIdentityField();
        for (int i = 0; i < fieldList.size(); i++)
        {
            if (((CsTableInfo) fieldList.elementAt(i)).getTableId() == identityFieldId)
            {
                identityField.setSelectedItem(fieldList.elementAt(i));
                break;
            }
        }
        editComponent.getminValue().setText(minValue);

        // Registering this object as a listener lets insertUpdate and removeUpdate react to later
        // typing in the level names.
        JTextField[] textFields	= editComponent.getLevelTextFields();
    	for (int i = 0; i < textFields.length; i++)
    	{
    		textFields[i].getDocument().addDocumentListener(this);
    	}

    	// Sets the initial enabled state, because the listener fires only on later edits: a row
    	// whose name is empty starts with a disabled field combo box.
    	for (int i = 0; i < levelComboBoxes.length; i++)
    	{
    		levelComboBoxes[i].setEnabled(levelTextFields[i].getText().length() > 0);
    	}

    	return editComponent;
    }

    /**
     * Copies the editor's state into this object and validates the level names;
     * processTemplateDocument runs only when both checks pass. A failed check or a -1 result ends
     * in cancelEdit, while a successful run returns without it.
     */
    public void save()
    {
        boolean noLevelName = true;
        boolean valid = true;
        requiresCommit = false;

        // Both combo boxes need a selected item here, because the table id is read straight from
        // the selection.
        targetGroupId = ((CsTableInfo) editComponent.getCollectionGroup().getSelectedItem()).getTableId();
        identityFieldId = ((CsTableInfo) editComponent.getIdentityField().getSelectedItem()).getTableId();
        minValue = editComponent.getminValue().getText();
        JTextField[] levelTextFields = editComponent.getLevelTextFields();
        JComboBox[] levelComboBoxes = editComponent.getLevelComboBoxes();
        editComponent.getWriteOption();


        // A table id is taken for every level, even one whose name is blank, so a disabled row
        // still records its combo box choice.
        if (levelFieldIds != null)
        {
            for (int i = 0; i < levelComboBoxes.length; i++)
            {
                levelFieldIds[i] =
                    ((CsTableInfo) levelComboBoxes[i].getSelectedItem()).getTableId();
            }
        }

        if (levelNames != null)
        {
            for (int i = 0; i < levelNames.length; i++)
            {
                // A blank row sets levelNames[i] to null, so a name cleared in the field is
                // removed.
                String name = levelTextFields[i].getText().trim();
                if (name != null && name.length() > 0)
                {
                    levelNames[i] = name;
                    noLevelName = false;
                }
                else
                    levelNames[i] = null;
            }
        }

        // at least one Level name is required
        if (noLevelName )
        {
            JOptionPane
                .showMessageDialog(
                    null,
                    "At least one level definition is required.\nLevel definition should start from Level 1",
                    "Template Validation Warning", JOptionPane.ERROR_MESSAGE);

            valid = false;
        }

         // levels start from 1.
        if (!noLevelName && levelNames[0] == null)
        {
            JOptionPane.showMessageDialog(null,
                "Level definition should start from Level 1",
                "Template Validation Warning", JOptionPane.ERROR_MESSAGE);

            valid = false;
        }

        if (valid)
        {
            // mpd writing/editing starts here
            if (processTemplateDocument() < 0)
            {
                JOptionPane.showMessageDialog(null,
                "No match for the specified criteria.\nNo documents were generated."
                , "Template Validation Warning", JOptionPane.ERROR_MESSAGE);
                collectionServer.cancelEdit(this);
                return;
            }

        }
        else
            collectionServer.cancelEdit(this);
    }

    public void cancel()
    {
        // unregister the edit component
        editComponent = null;
        collectionServer.cancelEdit(this);
    }

    public ImageIcon getEditWindowIcon()
    {
        return IconMaker.createImage("images/collection-server-mpd-node-icon.gif");
    }

    public int getIndex()
    {
        return documentId;
    }

    /**
     * Compares the group id, the identity id, the minimum count text and each level slot by index.
     * Two level names count as different only when both are non-null and unequal, so null against
     * "Pages" still matches. The other template's arrays are indexed up to this object's lengths,
     * and a record that is not a CsMpdTemplate leaves same at true.
     */
    public boolean equalsRecord(DatabaseRecord record)
    {
        boolean same = true;

        if (record instanceof CsMpdTemplate)
        {
        	CsMpdTemplate template = (CsMpdTemplate) record;

            if (targetGroupId != template.getTargetGroupId())
                same = false;
            if (identityFieldId != template.getIdentityFieldId())
                same = false;

            if (!EditableDataObject.stringsAreEqual(minValue, template.getminValue()))
                same = false;

            String[] levelNames = template.getLevelNames();
            for (int i = 0; i < this.levelNames.length; i++)
            {
                if (this.levelNames[i] != null
                    && levelNames[i] != null
                    && !this.levelNames[i].equals(levelNames[i]))
                    same = false;
            }

            int[] levelFieldIds = template.getLevelFieldIds();
            for (int i = 0; i < this.levelFieldIds.length; i++)
            {
                if (this.levelFieldIds[i] != levelFieldIds[i])
                    same = false;
            }
        }

        return same;
    }

    public String getEditWindowTitle()
    {
        return new String("Multi-Page Template");
    }

    /**
     * Follows documentId, so it changes each time processTemplateDocument commits a document.
     */
    public String getUniqueIdentifier()
    {
        return "" + getIndex();
    }

    /**
     * Attribute changes leave the text length unchanged, so there is nothing to update here.
     */
    public void changedUpdate(DocumentEvent event)
    {
    }

    /**
     * Finds the row whose document fired the event and enables its combo box once that name is
     * non-empty. removeUpdate does the same on deletion, so clearing a name disables its box.
     */
    public void insertUpdate(DocumentEvent event)
    {
    	if (editComponent != null)
    	{
            JTextField[] levelTextFields = editComponent.getLevelTextFields();
            JComboBox[] levelComboBoxes = editComponent.getLevelComboBoxes();

    		for (int i = 0; i < levelTextFields.length; i++)
    		{
    			if (event.getDocument() == levelTextFields[i].getDocument())
    			{
    				levelComboBoxes[i].setEnabled(levelTextFields[i].getText().length() > 0);
    			}
    		}
    	}
    }

    public void removeUpdate(DocumentEvent event)
    {
    	if (editComponent != null)
    	{
            JTextField[] levelTextFields = editComponent.getLevelTextFields();
            JComboBox[] levelComboBoxes = editComponent.getLevelComboBoxes();

    		for (int i = 0; i < levelTextFields.length; i++)
    		{
    			if (event.getDocument() == levelTextFields[i].getDocument())
    			{
    				levelComboBoxes[i].setEnabled(levelTextFields[i].getText().length() > 0);
    			}
    		}
    	}
    }

    public int getDocumentId()
    {
        return this.documentId;
    }

    public int getTargetGroupId()
    {
        return this.targetGroupId;
    }

    public int getIdentityFieldId()
    {
        return this.identityFieldId;
    }

    public String[] getLevelNames()
    {
        return this.levelNames;
    }

    public int[] getLevelFieldIds()
    {
        return this.levelFieldIds;
    }

    public Vector getLevelInfo()
    {
        return levelInfo;
    }

    public Vector getGroupList()
    {
        return groupList;
    }

    public Vector getFieldList()
    {
        return fieldList;
    }

   /**
    * Reads the remove-and-recreate checkbox, so an editor must already have been built by
    * getEditComponent.
    */
   public boolean getSelectedOption()
    {
        return editComponent.getWriteOption().isSelected();
    }

    public String getminValue()
    {
        return this.minValue;
    }

    public String getIdValue()
    {
        return this.IdValues;
    }

    /**
     * Prefixes the class name to the message; the one-argument form below uses debug level 3.
     */
    protected void debugOut(String str, int level)
    {
        Debug.debugOut("CsMpdTemplate: " + str, level);
    }

    protected void debugOut(String str)
    {
        Debug.debugOut("CsMpdTemplate: " + str, 3);
    }

    /**
     * Returns -1 when the minimum count is not a number or no identity value qualifies. Otherwise
     * it returns 1. Existing documents are read before any deletion, so in edit mode mpdocs
     * reflects the stored documents. The minimum count is parsed before any deletion, so an
     * unparsable count removes nothing.
     */
    private int processTemplateDocument()
    {

        // Stored level field ids, passed on to findExistingDocument for each result row.
        int[] levelFieldIds = getLevelFieldIds();

    	getDocumentId();

        mpdocs = getDocuments();

        // the minimum count goes into the SQL text, so only a number is accepted
        int minCount;
        try
        {
            minCount = Integer.parseInt(getminValue().trim());
        }
        catch (NumberFormatException e)
        {
            return -1;
        }

        // Remove-and-recreate mode deletes each ISDocuments row read above by its DocumentID. It
        // then deletes the group image entries flagged as multi-page series and every row of
        // IRImageToDocumentMap before new documents are written.
        if (getSelectedOption() == true)  // if remove & recreate
        {
            DatabaseConnector databaseConnector = getDatabaseConnector();
            for (int i=0; i < mpdocs.size(); i++ )
            {
                Map map = (Map) mpdocs.get(i);
                //del ISDocuments
                databaseConnector.setQuery("DELETE ISDocuments WHERE DocumentID = "
                    + map.get("DocumentID") + "");
                databaseConnector.runQuery();
            }

            // remove the IRGroupImageMap entries of multi-page series
            databaseConnector.setQuery("DELETE FROM IRGroupImageMap WHERE MpdSeries = 1");
            databaseConnector.runQuery();
            //del IRImageToDocument Map
            databaseConnector.setQuery("DELETE FROM IRImageToDocumentMap");
            databaseConnector.runQuery();

            databaseConnector.close();
        }

        getDatabaseConnector();
        // A fresh connector and generator build the selection query after the deletion connector
        // has been closed.
        DatabaseConnector databaseConnector = getDatabaseConnector();
        SqlQueryGenerator queryGenerator = getQueryGenerator();

         // Selects ValueText from DTValues, limited to values of the chosen identity field that
         // also pass the page count test below.
         queryGenerator.addTable("DTValues", null, "ValueText");

        queryGenerator.appendToWhere( "(DTValues.FieldID= " + getIdentityFieldId() + ")");

        // number of images of the value's objects in the target group
        String subQuery =
            "SELECT COUNT(*) "
                + "FROM DTValueToObject, IRObjectImageMap, IRGroupImageMap "
                + "WHERE DTValues.ValueID = DTValueToObject.ValueID "
                + "AND IRGroupImageMap.GroupID = "
                + getTargetGroupId()
                + " AND "
                + "IRObjectImageMap"
                + ".ImageID = "
                + "IRGroupImageMap"
                + ".ImageID"
                + " AND "
                + "DTValueToObject"
                + ".ObjectID = "
                + "IRObjectImageMap"
                + ".ObjectID";

        // Example: with minCount 10, a value whose objects have 12 images in the target group
        // yields (10 <= (12)) and is kept, while one with 9 images is dropped.
        queryGenerator.appendToWhere("(" + minCount + " <= (" + subQuery + "))");

        databaseConnector.setQuery(queryGenerator.getQuery());

        try
        {
            databaseConnector.runQuery();

            if (databaseConnector.more())
            {
                while (databaseConnector.more())
                {
                    // IdValues and documentId hold the current row's values during each
                    // commitDataObject call.
                    IdValues = databaseConnector.getFieldByName("ValueText");

                    if (getSelectedOption() == true)
                    {
                        collectionServer.commitDataObject(this);
                        this.documentId++;
                    }
                    else  //  if edit
                    {
                        // In edit mode a value is committed only when no stored document already
                        // matches it; a matched value is skipped and documentId stays unchanged.
                        if (false
                            == findExistingDocument(getIdentityFieldId(), levelNames, levelFieldIds,
                                mpdocs, databaseConnector.getFieldByName("ValueText")))
                        {
                            collectionServer.commitDataObject(this);
                            this.documentId++;
                        }
                    }
                    databaseConnector.next(); // move the result pointer to next
                }
                databaseConnector.close();
                // Returns 1 once any row matched, even when edit mode committed nothing.
                return 1;
            }

            else    // no match for the document criteria
            {
                databaseConnector.close();
                // An empty result returns -1, which save reports as no match.
                return -1;
            }

        }
        catch (Exception e)
        {
            // Any failure in the query or the commit loop also returns -1, so save shows the
            // no-match warning and cancels the edit.
            debugOut("Exception in mpdt doInsert()");
            e.printStackTrace();
            return -1;
        }
        finally
        {
            databaseConnector.close();
        }
    }

    /**
     * Reads every ISDocuments row, ordered by DocumentID, into a list of maps keyed by column name
     * with the id columns boxed as Integer. On an exception, the rows read so far are returned.
     */
    private Vector getDocuments()
    {
        Vector vector = new Vector();

        DatabaseConnector databaseConnector = getDatabaseConnector();
        SqlQueryGenerator queryGenerator = getQueryGenerator();
        queryGenerator.addTable("ISDocuments", null, new String[]
        {
            "DocumentID",
            "DocumentName",
            "IdentityFieldID",
            "IdentityValue",
            "LevelFieldID1",
            "LevelFieldID2"
        });

        queryGenerator.addOrderBy("ISDocuments", "DocumentID");
        databaseConnector.setQuery(queryGenerator.getQuery());
        databaseConnector.runQuery();
        try
        {
            if (databaseConnector.more())
            {
                while (databaseConnector.more())
                {
                    docmap = new HashMap();
                    docmap.put("DocumentID", new Integer(databaseConnector.getIntegerFieldByName("DocumentID")));
                    docmap.put("DocumentName", databaseConnector.getFieldByName("DocumentName"));

                    docmap.put("IdentityFieldID", new Integer(databaseConnector.getIntegerFieldByName("IdentityFieldID")));

                    docmap.put("IdentityValue", databaseConnector.getFieldByName("IdentityValue"));

                    docmap.put("LevelFieldID1", new Integer(databaseConnector.getIntegerFieldByName("LevelFieldID1")));

                    docmap.put("LevelFieldID2", new Integer(databaseConnector.getIntegerFieldByName("LevelFieldID2")));

                    vector.addElement(docmap);
                    databaseConnector.next();
                }

            }
            databaseConnector.close();
        }
        catch (Exception e)
        {
            System.out.println("Exception in getDocuments()");
            e.printStackTrace();
            return vector;
        }
        finally
        {
            databaseConnector.close();
        }
        return vector;
    }

    /**
     * Matches the identity field id, the value ignoring case, and the first two level field ids
     * against LevelFieldID1 and LevelFieldID2; no other level takes part, so levelFieldIds needs
     * at least two entries. It stops at the first match. Example: identity 5, value "a12" and
     * levels 3 and 4 match a stored row holding 5, "A12", 3, 4.
     */
    private boolean findExistingDocument(
        int identityFieldId,
        String[] levelNames,
        int[] levelFieldIds,
        Vector mpdocs,
        String IdValues)
    {
        boolean found = false;
        for (int i = 0; i < mpdocs.size(); i++)
        {
            Map map = (Map) mpdocs.get(i);

            String value1 = (String) map.get("IdentityValue");
            int fieldid0 = ((Integer) map.get("IdentityFieldID")).intValue();
            int fieldid1 = ((Integer) map.get("LevelFieldID1")).intValue();
            int fieldid2 = ((Integer) map.get("LevelFieldID2")).intValue();

            if (identityFieldId == fieldid0)
            {
                if (true == IdValues.equalsIgnoreCase(value1))
                {
                    if (levelFieldIds[0] == fieldid1)
                    {
                        if (levelFieldIds[1] == fieldid2)
                        {
                            found = true;
                            break;
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * Each call asks the collection server for its connector again and stores it in
     * serverConnector before returning that connector's database connector; getQueryGenerator does
     * the same for the query generator.
     */
    public DatabaseConnector getDatabaseConnector()
    {
        serverConnector = collectionServer.getCollectionServerConnector();
        return serverConnector.getDatabaseConnector();
    }

    public SqlQueryGenerator getQueryGenerator()
    {
        serverConnector = collectionServer.getCollectionServerConnector();
        return serverConnector.getQueryGenerator();
    }
}
