/*
 * Starts the web test server once, derives the collection key and its set name, pins the
 * collection's creation timestamp, and records the first Identify answer. The tests then send
 * OAI-PMH requests and check the XML replies by substring or by counting an element. The last test
 * builds an object pool directly and needs no server.
 */
package com.talrabex.insight.oai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrabex.insight.oai.iface.IMessageWriter;
import com.talrabex.insight.server.ServerTestSupport;
import com.talrabex.insight.xmlgateway.WebTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The OAI-PMH repository over HTTP: the live verbs at /harvester/oai over the user's sample
 * collection, and the static repository gateway at /harvester/soai/ over a static repository
 * file the test serves.
 */
public class OAIRepositoryTest
{
	private static String cid;
	private static String setKey;
	private static String set;
	/**
	 * Captured in class setup just after the timestamp update, so it holds the earliest datestamp
	 * as first reported.
	 */
	private static String firstIdentify;

	@BeforeClass
	public static void start() throws Exception
	{
		WebTestSupport.start();
		cid = WebTestSupport.collectionKey();
		// A key of the form X::Y::Z becomes X:Y:Z in set names and in resumption tokens, while
		// identifiers keep the double colons.
		setKey = cid.replaceAll("::", ":");
		set = "collection:" + setKey;
		// The repository reports this timestamp as its earliest datestamp and as every record's
		// datestamp, as the dating test shows.
		ServerTestSupport.execute(ServerTestSupport.COLLECTION_DB,
			"UPDATE IRCOLLECTIONCONFIGURATIONINFO SET CreatedTimestamp = '2021-03-04 05:06:07' WHERE UniqueCollectionID = 1");
		// the repository's first answer
		firstIdentify = oai("verb=Identify");
	}

	/**
	 * Fails immediately on any HTTP status other than 200, so the error test expects OAI errors
	 * inside the body of a successful response.
	 */
	private static String oai(String query) throws Exception
	{
		String[] response = WebTestSupport.get("/harvester/oai?" + query);
		assertEquals("200", response[0]);
		return response[1];
	}

	@Test
	public void describesTheRepositoryItsFormatsAndSets() throws Exception
	{
		String identify = oai("verb=Identify");
		assertTrue(identify, identify.contains("<repositoryName>Insight OAI Repository</repositoryName>"));
		assertTrue(identify, identify.contains("<baseURL>" + WebTestSupport.baseUrl + "/harvester/oai</baseURL>"));
		String formats = oai("verb=ListMetadataFormats");
		assertTrue(formats, formats.contains("<metadataPrefix>oai_dc</metadataPrefix>") && formats.contains("<metadataPrefix>insight</metadataPrefix>"));
		String sets = oai("verb=ListSets");
		assertTrue(sets, sets.contains("<setSpec>" + set + "</setSpec>\n<setName>Sample Collection</setName>"));
	}

	@Test
	public void advertisesTheDublinCoreNamespaceItsRecordsUse() throws Exception
	{
		String formats = oai("verb=ListMetadataFormats");
		assertTrue(formats, formats.contains("<metadataNamespace>http://purl.org/dc/elements/1.1/</metadataNamespace>"));
	}

	@Test
	public void listsIdentifiersPageByPage() throws Exception
	{
		String all = oai("verb=ListIdentifiers&metadataPrefix=oai_dc&set=" + set);
		// Splitting on an element and subtracting one counts its occurrences: three headers give
		// four pieces.
		assertEquals(all, 3, all.split("<header>").length - 1);
		assertTrue(all, all.contains("<identifier>oai:" + cid + ":2:102</identifier>"));
		assertFalse(all, all.contains("<resumptionToken>"));
		// a page of two from the second record on, and the token for the rest
		String page = oai("verb=ListIdentifiers&resumptionToken=resume::1::2::-1::oai_dc::" + setKey);
		assertEquals(page, 2, page.split("<header>").length - 1);
		assertFalse(page, page.contains("oai:" + cid + ":3:103"));
		// Starting at 0 with a page of 2, the returned token moves the start to 2, keeps 2, and
		// puts 3 where the request had -1, matching the three headers of the full listing.
		page = oai("verb=ListIdentifiers&resumptionToken=resume::0::2::-1::oai_dc::" + setKey);
		assertTrue(page, page.contains("<resumptionToken>resume::2::2::3::oai_dc::" + setKey + "</resumptionToken>"));
	}

	@Test
	public void givesRecordsInDublinCoreAndInsightFormats() throws Exception
	{
		String records = oai("verb=ListRecords&metadataPrefix=oai_dc&set=" + set);
		assertEquals(records, 3, records.split("<record>").length - 1);
		assertTrue(records, records.contains("<dc:title>Wheat Field</dc:title>\n<dc:creator>John Penn</dc:creator>\n<dc:date>1890</dc:date>"));
		String record = oai("verb=GetRecord&metadataPrefix=oai_dc&identifier=oai:" + cid + ":1:101");
		assertTrue(record, record.contains("<identifier>oai:" + cid + ":1:101</identifier>"));
		assertTrue(record, record.contains("<dc:title>Harbour at Dawn</dc:title>"));
		assertFalse(record, record.contains("Wheat"));
		record = oai("verb=GetRecord&metadataPrefix=insight&identifier=oai:" + cid + ":1:101");
		// The insight format wraps the record in an object element that carries the collection key
		// as its cid attribute.
		assertTrue(record, record.contains("<object xmlns=\"http://www.selmevia.com/support/xsd/oai/1.0/\" cid=\"" + cid + "\""));
		assertTrue(record, record.contains("<value order=\"1\">Fishing boats leave the harbour in the morning mist</value>"));
	}

	@Test
	public void datesTheRecordsByTheirCollectionsCreation() throws Exception
	{
		assertTrue(firstIdentify, firstIdentify.contains("<earliestDatestamp>20210304</earliestDatestamp>"));
		String identifiers = oai("verb=ListIdentifiers&metadataPrefix=oai_dc&set=" + set);
		// All three headers must carry the same datestamp, the one derived from the pinned
		// creation timestamp.
		assertEquals(identifiers, 3, identifiers.split("<datestamp>20210304</datestamp>").length - 1);
		assertTrue(oai("verb=GetRecord&metadataPrefix=oai_dc&identifier=oai:" + cid + ":2:102").contains("<datestamp>20210304</datestamp>"));
	}

	@Test
	public void answersErrorsWithTheirOAICodes() throws Exception
	{
		// Each bad request must map to its OAI-PMH error: an unknown verb, a missing verb, an
		// argument the verb does not take, an unsupported prefix, an unknown set (checked by its
		// message), an unreadable token and an unknown identifier.
		assertTrue(oai("verb=Harvest").contains("<error code=\"badVerb\">\nIllegal OAI verb: Harvest"));
		assertTrue(oai("").contains("<error code=\"badVerb\">\nThe verb argument is missing"));
		assertTrue(oai("verb=Identify&set=x").contains("<error code=\"badArgument\">\nIllegal argument: set"));
		assertTrue(oai("verb=ListIdentifiers&metadataPrefix=marc&set=" + set).contains("<error code=\"cannotDisseminateFormat\">"));
		assertTrue(oai("verb=ListRecords&metadataPrefix=oai_dc&set=collection:NONE:TEST:NA").contains("No such set: collection:NONE:TEST:NA"));
		assertTrue(oai("verb=ListIdentifiers&resumptionToken=resume::x").contains("<error code=\"badResumptionToken\">"));
		assertTrue(oai("verb=GetRecord&metadataPrefix=oai_dc&identifier=oai:" + cid + ":9:909").contains("<error code=\"idDoesNotExist\">"));
	}

	@Test
	public void servesAStaticRepositoryThroughTheGateway() throws Exception
	{
		// The gateway path takes the base URL's host and port without the scheme, then the static
		// file's path; the OAI query follows the question mark.
		String soai = "/harvester/soai/" + WebTestSupport.baseUrl.substring("http://".length()) + "/static/static-repository.xml?";
		String[] identify = WebTestSupport.get(soai + "verb=Identify");
		assertTrue(identify[1], identify[1].contains("<repositoryName>Sample Static Repository</repositoryName>"));
		String records = WebTestSupport.get(soai + "verb=ListRecords&metadataPrefix=oai_dc")[1];
		assertEquals(records, 3, records.split("<record>").length - 1);
		String record = WebTestSupport.get(soai + "verb=GetRecord&metadataPrefix=oai_dc&identifier=oai:sample:2")[1];
		assertTrue(record, record.contains("<identifier>oai:sample:2</identifier><datestamp>2024-01-02</datestamp>"));
		assertTrue(record, record.contains("<dc:title>Wheat Field</dc:title>"));
		// A start of 1 with a page of 1 yields only the second record, and the next token starts
		// at 2 with 3 in place of -1.
		String identifiers = WebTestSupport.get(soai + "verb=ListIdentifiers&resumptionToken=resume::1::1::-1::oai_dc")[1];
		assertTrue(identifiers, identifiers.contains("<identifier>oai:sample:2</identifier>") && !identifiers.contains("oai:sample:3"));
		assertTrue(identifiers, identifiers.contains("cursor=\"1\">resume::2::1::3::oai_dc</resumptionToken>"));
	}

	/** A pool that may not grow gives up after its wait timeout while all its objects are out. */
	@Test(timeout = 10000)
	public void anExhaustedPoolGivesUpAfterItsWaitTimeout() throws Exception
	{
		BaseReusableObjectFactory pool = new BaseReusableObjectFactory()
		{
			protected Object allocateNewObject(IMessageWriter logger)
			{
				return new Object();
			}
		};
		// The settings are applied before init. With one object taken, the second request must
		// throw, and any Exception counts. The 10000 ms JUnit timeout ends a run whose wait never
		// gives up.
		pool.setPoolStrategy("wait");
		pool.setWaitTimeout(200);
		pool.init();
		Object taken = pool.getObjectInstance();
		try
		{
			pool.getObjectInstance();
			fail("the pool's only object is out");
		}
		catch (Exception expected)
		{
		}
		pool.returnToPool(taken);
		// After the return, the pool hands out the same instance again rather than allocating a
		// new one.
		assertSame(taken, pool.getObjectInstance());
	}
}
