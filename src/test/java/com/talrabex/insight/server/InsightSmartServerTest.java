/*
 * Runs each test against the collection server through a new InsightSmartClient: connect checks
 * the connections, starts one session and loads the standard's configuration before every test,
 * and close drops the connections after it. Searches go through the All Images group, whose
 * GroupInformation is element 1 of the Vector openGroup returns, and a GroupListener carrying that
 * group is passed to every thumbnail or unique-value request. Tests that write to the collection
 * database through ServerTestSupport.execute undo the write in finally, as the other tests count
 * on the sample's three records.
 */
package com.talrabex.insight.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.inscribe.EntityChangeList;
import com.talrabex.insight.server.inscribe.EntityKeyWrapper;
import com.talrabex.insight.server.inscribe.MedeConnector;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.presentation.PresentationFileManager;
import com.talrabex.insight.server.usergroup.IPAddressCollection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The collection server's jobs over its socket protocol, through InsightSmartClient on
 * 127.0.0.1, for the indexed sample collection.
 */
public class InsightSmartServerTest
{
	private static final String STANDARD = "Sample Collection";

	private TrinityCollectionInfo collection;
	private InsightSmartClient client;

	@Before
	public void connect() throws Exception
	{
		ServerTestSupport.startCollectionServer();
		collection = ServerTestSupport.sampleCollection();
		client = new InsightSmartClient(collection);
		assertTrue(client.areConnectionsGood());
		// One session is expected for the one collection the client was made for.
		assertEquals(1, client.startSessions().size());
		client.getConfigurationInfo(collection, STANDARD);
	}

	@After
	public void close()
	{
		client.closeConnections();
	}

	/** A listener for the search of one opened group, as a results window is. */
	static class GroupListener implements ResultsProgressListener
	{
		/**
		 * The progress callbacks below are empty; returning this group from getGroupInfo is all
		 * the listener provides to the requests it is passed to.
		 */
		final GroupInformation group;

		GroupListener(GroupInformation group) { this.group = group; }

		public GroupInformation getGroupInfo() { return group; }
		public void serverContacted(boolean reset) {}
		public void findingPage() {}
		public void setResultCounts(int numAdditions, int totalCount) {}
		public void setResultProgress(int progressPercentage) {}
		public void resultLoadComplete() {}
		public void resultLoadFailed() {}
	}

	private InsightSmartClientResults[] search(Object... criteria)
	{
		// Opened afresh on each call; element 1 of the reply is the group, as with
		// openInitialGroups below.
		GroupInformation group = (GroupInformation)client.openGroup("All Images", collection, collection.getVCID(), 0, true).get(1);
		FieldMapping title = field(0);
		Vector listeners = new Vector(Arrays.asList(new GroupListener(group)));
		// Asks with the arguments 0 and 10 and only the title field, so fieldData[0] of each
		// result is its title, which titles reads.
		return client.getThumbnails(0, 10, "", new FieldMapping[] { title }, new ArrayList(Arrays.asList(criteria)), 0, listeners);
	}

	/** The fields of the collection's standard, as the field list gives them. */
	private Vector fields()
	{
		// Each call asks the server for the list again; the first element of the reply holds the
		// mappings.
		return ((FieldListResult)client.getFieldList(STANDARD).firstElement()).fieldMappings;
	}

	private FieldMapping field(int index)
	{
		return (FieldMapping)fields().get(index);
	}

	private static List titles(InsightSmartClientResults[] results)
	{
		List titles = new ArrayList();
		// Valid only for results fetched with the title as their sole field, as search fetches
		// them.
		for (int i = 0; i < results.length; i++) titles.add(results[i].fieldData[0]);
		return titles;
	}

	@Test
	public void givesTheConfigurationAndFieldList()
	{
		TrinityCollectionInfo info = client.getConfigurationInfo(collection, STANDARD);
		assertEquals(Integer.valueOf(1), info.getUniqueCollectionID());
		assertEquals("All Images", info.getInitialGroupOpen());
		// Four fields, and field 0 is the title that search and titles depend on.
		assertEquals(4, fields().size());
		assertEquals("Title", field(0).fieldDisplayName);
	}

	@Test
	public void searchesTheGroupByKeywordAndByField()
	{
		InsightSmartClientResults[] all = search();
		// With no criteria all three records of the group come back.
		assertEquals(3, all.length);
		assertTrue(all[0].getThumbnailUrl().endsWith("/sample/harbour.jpg") || all[0].getThumbnailUrl().endsWith(".jpg"));

		KeywordsFieldCriterion keyword = new KeywordsFieldCriterion(FieldCriterion.AND, FieldCriterion.CONTAINS);
		keyword.setEquivalence(new StringCriterionValue("fisherman"));
		assertEquals(Arrays.asList("Portrait of a Fisherman"), titles(search(keyword)));

		FieldCriterion byCreator = new FieldCriterion(FieldCriterion.AND, FieldCriterion.EQUALTO, new StringCriterionValue("Mary Rowe"));
		// Field 1 holds the creator; two of the three records share the one given, so two results
		// come back.
		byCreator.setFieldMapping(field(1));
		assertEquals(2, search(byCreator).length);
	}

	@Test
	public void givesTheCaptionOfAValueHoldingALinkAndALoneBracket() throws Exception
	{
		// a title with a link (its text is shown) and a '<' at its end
		String title = "Wheat Field <a href=\"http://example.org/\">map</a> <";
		// The value holds no single quote, so it can sit inside the SQL string literal as is.
		ServerTestSupport.execute(ServerTestSupport.COLLECTION_DB, "UPDATE DTVALUES SET ValueText = '" + title
			+ "' WHERE FieldID = 1 AND ValueText = 'Wheat Field'");
		try
		{
			KeywordsFieldCriterion keyword = new KeywordsFieldCriterion(FieldCriterion.AND, FieldCriterion.CONTAINS);
			keyword.setEquivalence(new StringCriterionValue("wheat"));
			// The anchor's tags are dropped and its text map kept, while the trailing '<', which
			// opens no tag, stays: the caption becomes Wheat Field map <.
			assertEquals(Arrays.asList("Wheat Field map <"), titles(search(keyword)));
		}
		finally
		{
			// Restores the sample title so the other tests still find it.
			ServerTestSupport.execute(ServerTestSupport.COLLECTION_DB, "UPDATE DTVALUES SET ValueText = 'Wheat Field'"
				+ " WHERE FieldID = 1 AND ValueText = '" + title + "'");
		}
	}

	@Test
	public void theCollectionWindowsNewGroupHoldsTheWholeCollection()
	{
		// as the client's collection window opens: a new temporary group for the VCID, then its search
		Vector infos = client.openInitialGroups();
		// Element 1 of the two is the new group, as with openGroup.
		assertEquals(2, infos.size());
		GroupInformation group = (GroupInformation)infos.get(1);
		assertTrue(group.getGroupID() > 0);
		// Three is every record of the collection, so the new group covers all of it.
		assertEquals(3, client.getImageCount(group));
		Vector listeners = new Vector(Arrays.asList(new GroupListener(group)));
		// An empty criteria list, so again all three records come back.
		InsightSmartClientResults[] all = client.getThumbnails(0, 10, "", new FieldMapping[] { field(0) }, new ArrayList(), 0, listeners);
		assertEquals(3, all.length);
		for (int i = 0; i < all.length; i++)
		{
			// the thumbnail URLs carry the media profile's server path (IRPROFILE 1 -> IRSPS 1) and the LPS folder
			assertTrue(all[i].getThumbnailUrl(), all[i].getThumbnailUrl().startsWith("http://127.0.0.1:8080/media/thumbs/sample/"));
		}

		// a free text search (the client's keyword box) sends the words as an Object[]; a new search
		// drops the group's last distribution first, as the results window does
		group.setThumbnailDistribution(null);
		InsightSmartClientResults[] found = client.getThumbnails(0, 10, "", new FieldMapping[] { field(0) }, new FieldMapping[0],
			new ArrayList(Arrays.asList("fisherman")), false, 0, listeners);
		assertEquals(Arrays.asList("Portrait of a Fisherman"), titles(found));

		// a new group the user makes stays empty once it holds media of its own
		GroupInformation mine = (GroupInformation)client.newGroup().get(1);
		// A group the user creates is counted by its own media: one added record gives a count of
		// 1, not the collection's 3.
		assertTrue(client.addImage(mine.getGroupID(), 101, false, false, 0, collection));
		assertEquals(1, client.getImageCount(mine));
	}

	@Test
	public void givesARecordsDataAndImageFiles() throws Exception
	{
		List values = new ArrayList();
		// Record 2's values arrive as FieldValue objects; only their texts are compared.
		for (Object value : client.getFullInformation(2, collection, STANDARD)) values.add(((FieldValue)value).getValue());
		assertTrue(values.toString(), values.containsAll(Arrays.asList("Wheat Field", "John Penn", "1890")));
		Vector files = client.getImageFiles(102, collection);
		// Media 102 has two files, and file 1 of them is 192 pixels wide.
		assertEquals(2, files.size());
		ImageFile full = client.getImageFile(102, collection, 1);
		assertEquals(192, full.imageSize.width);

		// the record export's and data window's full data: the four fields of group "Description", the media's information
		ObjectDataRecord record = client.getFullObjectData(2, collection);
		FieldValueGroup description = (FieldValueGroup)record.getFieldGroupsByName("Description").get(0);
		assertEquals(4, description.getFieldValues().size());
		assertEquals("Wheat Field", description.getFieldValueByID(1).getValue());
		assertEquals("Title", description.getFieldValueByID(1).getFieldMapping().fieldName);
		// Grouped by the DublinCore mapping, field 3 of record 2 appears under the mapped name
		// Date.
		FieldValueGroup dublinCore = (FieldValueGroup)client.getFullObjectData(2, collection, "DublinCore").getGroupedFieldValues().get(0);
		assertEquals("Date=1890", dublinCore.getFieldValueByID(3).getField().fieldName + "=" + dublinCore.getFieldValueByID(3).getValue());
		MediaField photographer = (MediaField)client.getFullMediaData(101, collection, 1).getMediaFields().get(0);
		assertEquals("Photographer=Ann Lens", photographer.getName() + "=" + photographer.getValue());
		// Media 101 has one media field and 102 none, so an empty list is the expected answer for
		// 102.
		assertEquals(0, client.getFullMediaData(102, collection, 1).getMediaFields().size());

		// the data editor's record (field, value pairs from the object table); a field of another table has no pair
		ServerTestSupport.execute(ServerTestSupport.COLLECTION_DB, "INSERT INTO IRFIELDS (FieldID, FieldName, DisplayName, FieldType)"
			+ " VALUES (99, 'Nationality', 'Nationality', 1)");
		// Field 99 now exists with no value in any record, so the editor's record must leave it
		// out rather than give it a null value.
		try
		{
			List editorValues = Arrays.asList(client.getObjectData(new ObjectKeyWrapper(2, 102, false, false, collection)));
			assertTrue(editorValues.toString(), editorValues.containsAll(Arrays.asList("Wheat Field", "John Penn", "1890")));
			assertFalse(editorValues.toString(), editorValues.contains(null));
		}
		finally
		{
			ServerTestSupport.execute(ServerTestSupport.COLLECTION_DB, "DELETE FROM IRFIELDS WHERE FieldID = 99");
		}
	}

	@Test
	public void listsTheUniqueValuesOfAField()
	{
		GroupInformation group = (GroupInformation)client.openGroup("All Images", collection, collection.getVCID(), 0, true).get(1);
		FieldMapping creator = field(1);
		Vector listeners = new Vector(Arrays.asList(new GroupListener(group)));
		// Condition 0 with a null value sets no filter, so every creator is listed: three records,
		// two sharing a creator, give two values.
		CriterionValue[] values = client.getUniqueList(creator, listeners, 0, null, -1, null, null, true);
		assertEquals(2, values.length);
		// Only one creator's name begins with the prefix Jo.
		assertEquals(1, client.getUniqueList(creator, listeners, FieldCriterion.BEGINS_WITH, "Jo", -1, null, null, true).length);
	}

	@Test
	public void savesOpensAndDeletesAGroup()
	{
		GroupInformation group = (GroupInformation)client.newGroup().get(1);
		// Media 102 belongs to record 2, the one titled Wheat Field.
		assertTrue(client.addImage(group.getGroupID(), 102, false, false, 0, collection));
		assertTrue(client.saveAs(group.getGroupID(), "My Wheat", collection));
		assertTrue(client.doesGroupExist("My Wheat", collection));
		GroupInformation saved = (GroupInformation)client.openGroup("My Wheat", collection, collection.getVCID(), 0, false).get(1);
		assertEquals(1, client.getImageCount(saved));
		// The group is looked up by name and given its collection with setTci before deleteGroup,
		// the same steps used for All Images below.
		GroupInformation stored = client.getGroupInfo("My Wheat", collection);
		stored.setTci(collection);
		client.deleteGroup(new Vector(Arrays.asList(stored)));
		assertFalse(client.doesGroupExist("My Wheat", collection));
	}

	@Test
	public void keepsThePresentationsOfAGroupItDoesNotDelete()
	{
		// the collection's own group "All Images" (type 1) is not deleted, so its presentations stay
		PresentationFileManager presentations = ServerTestSupport.collectionServer().getPresFileManager();
		// Presentations are saved through the collection server itself, reached directly rather
		// than through the client.
		ImageSeries tour = new ImageSeries("Tour");
		tour.setGroupID(1);
		assertTrue(presentations.savePresentation(tour));
		try
		{
			GroupInformation all = client.getGroupInfo("All Images", collection);
			all.setTci(collection);
			client.deleteGroup(new Vector(Arrays.asList(all)));
			assertTrue(client.doesGroupExist("All Images", collection));
			// Group 1's presentation list still holds just the one saved.
			assertEquals(Arrays.asList("Tour"), presentations.getPresentationNames(1));
		}
		finally
		{
			// Removes the presentation even when an assertion failed, so group 1 has none for
			// other tests.
			presentations.deleteAllPresentations(1);
		}
	}

	@Test
	public void givesTheIDOfAGroupBeyondTheFloatRange() throws Exception
	{
		// 16777217 is the first whole number a float can not hold
		ServerTestSupport.execute(ServerTestSupport.COLLECTION_DB, "INSERT INTO IRGROUPS (GroupID, Name, GroupType, VCID, UniqueCollectionID)"
			+ " VALUES (16777217, 'Large Group', 2, 'NA', 1)");
		try
		{
			// A float rounds 16777217 to 16777216, so an ID passed through a float anywhere on the
			// way would arrive one lower.
			assertEquals(16777217, client.getGroupInfo("Large Group", collection).getGroupID());
		}
		finally
		{
			ServerTestSupport.execute(ServerTestSupport.COLLECTION_DB, "DELETE FROM IRGROUPS WHERE GroupID = 16777217");
		}
	}

	@Test
	public void aBatchedSaveOfAnEntityReplacesItsPendingChanges() throws Exception
	{
		// a pending (status 1) title of work 2, saved again in a batch as an import saves
		ServerTestSupport.execute(ServerTestSupport.COLLECTION_DB, "INSERT INTO IRENTITYCHANGES (ChangeID, UniqueCollectionID,"
			+ " EntityTypeID, EntityID, FieldID, ChangeType, ChangeCategory, ChangeStatus, ApprovalLevel, ValueChange, UserID,"
			+ " ChangeTimeStamp) VALUES (900001, 1, 1, 2, 1, 1, 1, 1, 0, 'Harvest', 1, '2020-01-01')");
		try
		{
			MedeConnector mede = ServerTestSupport.collectionServer().getMedeConnector();
			SqlBatchController batch = new SqlBatchController(mede.getDatabaseConnector());
			// The change list names entity 2 of type 1 and holds no new changes; its statements go
			// to the batch, which executeRemainingCommands then runs before the query reads the
			// table.
			assertTrue(mede.saveEntityChanges(1, new EntityChangeList(new EntityKeyWrapper(1, 2)), 0, false, null, batch));
			batch.executeRemainingCommands();
			batch.setStillNeeded(false);
			// The pending row must still be there, one row with its value unchanged.
			assertEquals(Arrays.asList("Harvest"), ServerTestSupport.query(ServerTestSupport.COLLECTION_DB,
				"SELECT ValueChange FROM IRENTITYCHANGES WHERE ChangeID = 900001"));
		}
		finally
		{
			ServerTestSupport.execute(ServerTestSupport.COLLECTION_DB, "DELETE FROM IRENTITYCHANGES WHERE ChangeID = 900001");
		}
	}

	@Test
	public void answersNothingForACollectionItDoesNotHold()
	{
		// The configuration reply is reused with an unknown collection ID and no unique ID, making
		// a request for a collection the server does not hold.
		TrinityCollectionInfo other = client.getConfigurationInfo(collection, STANDARD);
		other.setCollectionID("MISSING");
		other.setUniqueCollectionID(null);
		assertNull(client.getConfigurationInfo(other, STANDARD).getUniqueCollectionID());
	}

	@Test
	public void admitsEveryAddressBetweenTheEndsOfAGroupsRange()
	{
		// The range crosses from third octet 0 to 1, so its ends cannot be compared octet by
		// octet: last octet 200 lies inside though above the upper end's 3, and last octet 0 lies
		// inside though below the lower end's 5.
		IPAddressCollection range = new IPAddressCollection("10.1.0.5 - 10.1.1.3");
		assertTrue(range.isIPAddressInRange("10.1.0.200"));
		assertTrue(range.isIPAddressInRange("10.1.1.0"));
		// These two are the neighbours just outside each end.
		assertFalse(range.isIPAddressInRange("10.1.0.4"));
		assertFalse(range.isIPAddressInRange("10.1.1.4"));
	}

	@Test
	public void aDistributionConvertedFromAFixedOneTakesANewTallyMark()
	{
		// as the client converts a fixed distribution a server sends (QueryGetter)
		DynamicThumbnailDistribution converted = DynamicThumbnailDistribution.getDynamicDistribution(new ThumbnailDistribution());
		converted.addTally(new ThumbnailTallyMark("harbour", new InsightSmartClientResults()));
		// The converted distribution must accept tally marks, so the one added is then listed.
		assertEquals(1, converted.getTallyMarks(0, 0).size());
	}
}
