/*
 * Exercises the administration tool's collection server objects against a database built once from
 * a sample SQL script. The setup connects a collection server node and keeps its server, its
 * connector, the collection with ID 1 and that collection's catalog template for every test. Most
 * tests commit or edit an object through the server, the connector or an edit component, then read
 * it back through the same API or by querying the database directly. The database is created only
 * once for the class, so rows written by one test stay for the others, and expected IDs such as
 * the next media group ID assume the sample data.
 */
package com.talrabex.insight.admin.collserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.admin.AdminTestSupport;
import com.talrabex.insight.admin.catalog.CatalogTemplate;
import com.talrabex.insight.admin.collserver.collection.Collection;
import com.talrabex.insight.admin.collserver.collection.PersonalCollectionAccessSettingsConfigurationEditComponent;
import com.talrabex.insight.admin.collserver.config.CollectionServerConfiguration;
import com.talrabex.insight.admin.collserver.config.CollectionServerConfigurationVisualAttributes;
import com.talrabex.insight.admin.collserver.field.CollectionServerField;
import com.talrabex.insight.admin.collserver.field.CollectionServerFieldEditComponent;
import com.talrabex.insight.admin.collserver.field.CollectionServerFieldRecordHandler;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeApprovalLevels;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeApprovalLevelsEditComponent;
import com.talrabex.insight.admin.collserver.join.CcJoinManager;
import com.talrabex.insight.admin.collserver.join.CcJoinRecord;
import com.talrabex.insight.admin.collserver.join.CcJoinSubNode;
import com.talrabex.insight.admin.collserver.join.CcJoinsEditComponent;
import com.talrabex.insight.admin.collserver.mediacreation.CsMediaGroup;
import com.talrabex.insight.admin.collserver.mpd.CsMpd;
import com.talrabex.insight.admin.collserver.mpd.CsMpdEditComponent;
import com.talrabex.insight.admin.collserver.table.CcTableRecord;
import com.talrabex.insight.admin.collserver.vocab.CsVocabValue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A collection's settings — its configuration, fields, source tables, joins, media groups and approval
 * levels — as the collection server node's tree reads and commits them.
 */
public class CollectionSettingsTest
{
	/**
	 * The same name serves for creating the database and for the direct queries and inserts.
	 */
	private static final String DB = "admin_test_collection_settings";
	/**
	 * Used both as the collection key in API calls and as UniqueCollectionID in the SQL.
	 */
	private static final Integer COLLECTION = Integer.valueOf(1);

	private static CollectionServer server;
	private static CollectionServerConnector connector;
	private static Collection collection;
	private static CatalogTemplate template;

	@BeforeClass
	public static void connect() throws Exception
	{
		AdminTestSupport.createCollectionDatabase(DB, "6.1", "com/talrabex/insight/admin/sample-collection.sql");
		CollectionServerNode node = AdminTestSupport.connectedCollectionServer(DB);
		server = node.getCollectionServer();
		connector = server.getCollectionServerConnector();
		collection = node.getCollectionNode(COLLECTION).getCollection();
		// The template is found through the collection's template ID, so the field test adds to
		// the template this collection uses.
		template = node.getCatalogTemplateNode(collection.getTemplateID()).getTemplate();
	}

	@Test(timeout = 60000)
	public void readsTheCollectionConfiguration() throws Exception
	{
		// the collection's configuration, beside the "Personal Collections" entry
		CollectionServerConfiguration sample = null;
		// The configurations come back untyped and are scanned by name; with no "Sample" entry,
		// sample stays null and the next line throws NullPointerException.
		for (Object configuration : server.getConfigurations(COLLECTION, true))
		{
			if ("Sample".equals(((CollectionServerConfiguration)configuration).getName()))
				sample = (CollectionServerConfiguration)configuration;
		}
		assertEquals(1, sample.getNativeStandardID());
		// The collection ID is held as the string "1", not the Integer used elsewhere.
		assertEquals("1", sample.getCollectionID());
	}

	@Test(timeout = 60000)
	public void addsTablesAndJoinsThem() throws Exception
	{
		// A new table record takes the connector's next valid table ID.
		CcTableRecord creators = new CcTableRecord(collection, connector.getNextValidTableRecordID(), "CREATORS", false, 0,
			false, "", "");
		server.commitDataObject(creators);
		List names = new ArrayList();
		CcTableRecord objects = null;
		// Collects all table names in the order the server returns them and keeps the OBJECTS
		// record as the join's start.
		for (Object table : server.getTableRecords(collection))
		{
			names.add(((CcTableRecord)table).getTableName());
			if (((CcTableRecord)table).getTableName().equals("OBJECTS")) objects = (CcTableRecord)table;
		}
		// The sample's OBJECTS table comes first and the new CREATORS table after it.
		assertEquals("[OBJECTS, CREATORS]", names.toString());

		CcJoinManager joins = connector.getJoinManager(collection, 1);
		// The join starts at OBJECTS.Creator and ends at CREATORS.Name, with the manager's own
		// join type.
		joins.addJoin(new CcJoinRecord(COLLECTION, joins.getNextJoinID(), objects, "Creator", creators, "Name",
			joins.getJoinsType()));
		connector.saveJoins(joins);
		// read back, the join is turned round so that its path ends at the primary object table
		List stored = connector.getJoinManager(collection, 1).getJoins();
		assertEquals(1, stored.size());
		// Read back, the start field is "Name" and the end is the OBJECTS table, the reverse of
		// how the join was added.
		assertEquals("Name", ((CcJoinRecord)stored.get(0)).getStartFieldName());
		assertEquals(objects.getTableID(), ((CcJoinRecord)stored.get(0)).getEndTableID());
	}

	@Test(timeout = 60000)
	public void editingAChainedJoinShowsItsOwnStartTable() throws Exception
	{
		// PLACES -> CREATORS -> OBJECTS: the second join starts at the table the first one ends at
		CcTableRecord objects = new CcTableRecord(collection, 1, "OBJECTS", false, 0, true, "ObjectID", "");
		CcTableRecord creators = new CcTableRecord(collection, 2, "CREATORS", false, 0, false, "", "");
		CcTableRecord places = new CcTableRecord(collection, 3, "PLACES", false, 0, false, "", "");
		// Join 1 runs from table 3 (PLACES, field Place) to table 2 (CREATORS, field Name).
		CcJoinRecord toCreators = new CcJoinRecord(COLLECTION, 1, 3, "Place", 2, "Name", 2, 1);
		// Join 2 runs from table 2 (CREATORS, field Creator) to table 1 (OBJECTS, field ObjectID).
		CcJoinRecord toObjects = new CcJoinRecord(COLLECTION, 2, 2, "Creator", 1, "ObjectID", 0, 1);
		CcJoinManager joins = new CcJoinManager(collection, new ArrayList(Arrays.asList(toCreators, toObjects)),
			new ArrayList(Arrays.asList(objects, creators, places)), 1, 2);
		// The anonymous subclass reaches the protected joinEditPanel and takes its first component
		// as the start-table combo box, so this depends on that panel's layout.
		var edit = new CcJoinsEditComponent(server, joins)
		{
			JComboBox startTable()
			{
				return (JComboBox)joinEditPanel.getComponent(0);
			}
		};
		// Editing the first join fills the panel with PLACES; the second edit must replace that
		// with its own start table, CREATORS.
		edit.editJoin(new CcJoinSubNode(toCreators, edit));
		edit.editJoin(new CcJoinSubNode(toObjects, edit));
		assertEquals("CREATORS", ((CcTableRecord)edit.startTable().getSelectedItem()).getTableName());
	}

	@Test(timeout = 60000)
	public void aJoinKeepsTheTableIDsItsTableListLacks() throws Exception
	{
		// Table 9 is not among the collection's tables, while table 1 is OBJECTS.
		CcJoinRecord join = new CcJoinRecord(COLLECTION, 7, 1, "Creator", 9, "Name", 0, 1);
		// After the table list is set, the known start table gets its name and the unknown end
		// table ID 9 is still kept.
		join.setTables(server.getTableRecords(collection));
		assertEquals("OBJECTS", join.getStartTableName());
		assertEquals(9, join.getEndTableID());
	}

	@Test(timeout = 60000)
	public void savingSettingsAfterACancelledColourPickKeepsTheColour() throws Exception
	{
		CollectionServerConfiguration sample = null;
		for (Object configuration : server.getConfigurations(COLLECTION, true))
		{
			if ("Sample".equals(((CollectionServerConfiguration)configuration).getName()))
				sample = (CollectionServerConfiguration)configuration;
		}
		// The visual attributes are reached through the configuration's field directly.
		CollectionServerConfigurationVisualAttributes visual = sample.visualAttributes;
		// The stored red is kept, and the new colour's red is one more, wrapped by % 256, so it
		// always differs; 255 becomes 0.
		int red = sample.getBackgroundColorR();
		// The edit component is created before setNewColor and cancel act on it.
		visual.getEditComponent();
		visual.setNewColor(null, new Color((red + 1) % 256, 0, 0));
		visual.cancel();
		// reopened, the editor shows the stored colour, and saving it keeps that colour
		visual.getEditComponent();
		visual.save();
		assertEquals(red, sample.getBackgroundColorR());
	}

	@Test(timeout = 60000)
	public void savingJoinsKeepsTheJoinsOfOtherCollections() throws Exception
	{
		// A join row of collection 2 is written straight to ISJOINS, outside the connector.
		AdminTestSupport.execute(DB, "INSERT INTO ISJOINS (JoinID, UniqueCollectionID, StartTableID, StartFieldName, EndTableID, "
			+ "EndFieldName, JoinType) VALUES (90, 2, 1, 'Creator', 1, 'Name', 1)");
		// Saving collection 1's joins must not delete join 90 of collection 2.
		connector.saveJoins(connector.getJoinManager(collection, 1));
		assertEquals("[90]", AdminTestSupport.query(DB, "SELECT JoinID FROM ISJOINS WHERE UniqueCollectionID = 2").toString());
	}

	@Test(timeout = 60000)
	public void refreshRecordsNoDuplicateCollections() throws Exception
	{
		// A full refresh reloads the server node's collections before the duplicate check.
		server.getServerNode().fullRefresh();
		assertTrue(server.getServerNode().getCollectionsWithDuplicateUIDAndVCIDEntries().isEmpty());
	}

	@Test(timeout = 60000)
	public void addsAMediaGroup() throws Exception
	{
		int groupID = connector.getNextValidMediaGroupID();
		// The expected next group ID 2 rests on the sample data.
		assertEquals(2, groupID);
		server.commitDataObject(new CsMediaGroup(server, COLLECTION, groupID, "Highlights", 0, 0, "NA", null, null));
		List names = new ArrayList();
		for (Object group : server.getMediaGroups(COLLECTION))
			names.add(((CsMediaGroup)group).getName());
		assertTrue(names.toString(), names.contains("Highlights"));
	}

	@Test(timeout = 60000)
	public void addsAFieldToTheTemplate() throws Exception
	{
		// as the template's "New Field" command builds it once its fields node is shown, filled in
		// through its edit component (record type and field group: the first, "Object")
		server.getFields(collection.getTemplateID());
		CollectionServerFieldRecordHandler fields = connector.getFieldHandler();
		CollectionServerField field = new CollectionServerField(template, connector.getNextValidFieldID(),
			fields.getTableNames(), fields.getHierarchyValues(), fields.getJoinNames(CollectionServerNode.JOIN_MODE_INSIGHT),
			fields.getFieldGroupNames(), fields.getEntityTypeNames());
		CollectionServerFieldEditComponent edit = (CollectionServerFieldEditComponent)field.getEditComponent();
		edit.getFieldName().setText("Medium");
		edit.getFieldDisplayName().setText("Medium");
		// Display order is given as text, as a user types it.
		edit.getDisplayOrder().setText("3");
		field.save();

		List names = new ArrayList();
		for (Object stored : server.getFields(collection.getTemplateID()))
			names.add(((CollectionServerField)stored).getFieldName());
		assertTrue(names.toString(), names.contains("Medium"));
		// the new field belongs to the record type chosen with it, over that type's table
		assertEquals("[1 1 1]", AdminTestSupport.query(DB, "SELECT CONCAT(e.EntityTypeID, ' ', e.FieldTableID, ' ', f.FieldGroupID) "
			+ "FROM ISENTITYFIELDS e JOIN IRFIELDS f ON f.FieldID = e.FieldID WHERE e.FieldID = 3").toString());
	}

	@Test(timeout = 60000)
	public void changesTheApprovalLevels() throws Exception
	{
		// Level 2 commits only to inverted data and level 3 only to source data.
		AdminTestSupport.execute(DB, "INSERT INTO IRAPPROVALLEVELS (UniqueCollectionID, ApprovalLevel, CommitToInvertedData, "
			+ "CommitToSourceData) VALUES (1, 2, 1, 0), (1, 3, 0, 1)");
		// The approval levels come back as a Vector, and only its first element is edited.
		CcMedeApprovalLevels levels = (CcMedeApprovalLevels)server.getMedeApprovalLevels(COLLECTION).firstElement();
		CcMedeApprovalLevelsEditComponent edit = (CcMedeApprovalLevelsEditComponent)levels.getEditComponent();
		assertEquals("2", edit.getInvertedDataApprovalLevelField().getText());
		assertEquals("3", edit.getSourceDataApprovalLevelField().getText());

		// Both levels are set to 4, so one level now commits to both kinds of data.
		edit.getInvertedDataApprovalLevelField().setText("4");
		edit.getSourceDataApprovalLevelField().setText("4");
		levels.save();
		// one level that commits to both is stored as one row
		assertEquals("[4 1 1]", AdminTestSupport.query(DB, "SELECT CONCAT(ApprovalLevel, ' ', CommitToInvertedData, ' ', "
			+ "CommitToSourceData) FROM IRAPPROVALLEVELS WHERE UniqueCollectionID = 1").toString());
		// The levels are fetched from the server again, so the edit component shows what was
		// stored.
		edit = (CcMedeApprovalLevelsEditComponent)((CcMedeApprovalLevels)server.getMedeApprovalLevels(COLLECTION).firstElement())
			.getEditComponent();
		assertEquals("4", edit.getSourceDataApprovalLevelField().getText());
	}

	@Test(timeout = 60000)
	public void addsAMultiPageDocumentWithTwoLevels() throws Exception
	{
		// as the collection's "New Document" command builds it, its levels offered the collection's fields
		Vector fields = connector.getMpdFieldList(COLLECTION);
		// The document ID 50 is fixed, and the SQL check below uses that ID.
		CsMpd document = new CsMpd(COLLECTION, 50, collection, connector.getMpdLevelData(-1),
			connector.getMpdGroupList(COLLECTION), fields, fields);
		CsMpdEditComponent edit = (CsMpdEditComponent)document.getEditComponent();
		edit.getDocumentName().setText("Sketchbook");
		// Only the first two level names are typed; the third text field stays blank.
		edit.getLevelTextFields()[0].setText("Part");
		edit.getLevelTextFields()[1].setText("Page");
		document.save();
		// the levels left blank stay unnamed
		assertEquals("[Part Page -]", AdminTestSupport.query(DB, "SELECT CONCAT_WS(' ', LevelName1, LevelName2, "
			+ "IFNULL(LevelName3, '-')) FROM ISDOCUMENTS WHERE DocumentID = 50").toString());
	}

	@Test(timeout = 60000)
	public void deletesAMultiPageDocumentWithAllItsMedia() throws Exception
	{
		// Document 7 is inserted directly together with two image mappings, 11 and 12.
		AdminTestSupport.execute(DB, "INSERT INTO ISDOCUMENTS (DocumentID, DocumentName, TargetGroupID, LevelName1, "
			+ "LevelFieldID1) VALUES (7, 'Letters', 1, 'Letter', 1)",
			"INSERT INTO IRIMAGETODOCUMENTMAP (ImageID, DocumentID) VALUES (11, 7), (12, 7)");
		for (Object document : connector.getMpds(COLLECTION))
		{
			// The document is deleted through the connector after finding it among the
			// collection's documents by its ID.
			if (((CsMpd)document).getDocumentId() == 7) connector.deleteRecord((CsMpd)document);
		}
		// No mapping row for document 7 may remain.
		assertEquals("[]", AdminTestSupport.query(DB, "SELECT ImageID FROM IRIMAGETODOCUMENTMAP WHERE DocumentID = 7").toString());
	}

	@Test(timeout = 60000)
	public void makingAPersonalCollectionPrivateTakesReadAccessFromItsGroup() throws Exception
	{
		// shown for a personal collection that everyone may read and edit, then made private
		var edit = new PersonalCollectionAccessSettingsConfigurationEditComponent(null)
		{
			void showPermissions(int groupPrivs, int otherPrivs)
			{
				setPermissions(groupPrivs, otherPrivs);
			}
		};
		edit.showPermissions(3, 3);
		// Walks two levels of components and clicks every radio button whose text starts with
		// "Private"; each top-level component is cast to Container.
		for (Component panel : edit.getComponents())
		{
			for (Component button : ((Container)panel).getComponents())
			{
				if (button instanceof JRadioButton && ((JRadioButton)button).getText().startsWith("Private"))
					((JRadioButton)button).doClick();
			}
		}
		// Both the group's and other users' privileges end at 0.
		assertEquals(0, edit.getGroupPrivs());
		assertEquals(0, edit.getOtherPrivs());
	}

	@Test(timeout = 60000)
	public void theLastVocabularyValueOnceDeletedStaysDeleted() throws Exception
	{
		// the vocabulary of the "Creator" field, with one value, that the user then deletes
		server.getVocabValues(2);
		// The value takes the next valid vocabulary value ID for vocabulary 2.
		CsVocabValue value = new CsVocabValue(server, 2, connector.getNextValidVocabValueID(2), "A. Painter");
		server.commitDataObject(value);
		assertEquals(1, server.getVocabValues(2).size());
		server.removeDataObject(value);
		// Removing the only value leaves the vocabulary empty, not holding the deleted value
		// again.
		assertEquals(0, server.getVocabValues(2).size());
	}
}
