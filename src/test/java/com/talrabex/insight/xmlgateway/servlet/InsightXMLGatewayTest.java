package com.talrabex.insight.xmlgateway.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.server.xml.InsightRequestHandler;
import com.talrabex.insight.xmlgateway.WebTestSupport;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * The XML gateway in its web app: the servlet refuses every request for want of a licence (no
 * key exists); its jobs are tried behind that check, with the request handlers its init built
 * for the user's collections, handed a request as the servlet hands it on.
 */
public class InsightXMLGatewayTest
{
	/**
	 * Points at the DTD the gateway web app serves, so the parser can resolve the doctype against
	 * the running server.
	 */
	private static String doctype;
	private static String cid;

	@BeforeClass
	public static void start() throws Exception
	{
		doctype = "<!DOCTYPE insightRequest SYSTEM \"" + WebTestSupport.start() + "/gateway/dtd/insightrequest.dtd\">";
		cid = WebTestSupport.collectionKey();
	}

	/** Hands the request to a handler of the servlet's pool, as processRequest does. */
	private static String answer(String request) throws Exception
	{
		// Wrapped as a complete document with declaration and doctype. The handler is given it
		// both as a parsed source and as the raw string.
		request = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + doctype + "<insightRequest>" + request + "</insightRequest>";
		InsightRequestHandler handler = InsightXMLGateway.getRequestHandler();
		try
		{
			StringWriter response = new StringWriter();
			handler.processRequest(new InputSource(new StringReader(request)), request, new PrintWriter(response));
			return response.toString();
		}
		finally
		{
			// Released in finally, so a failing assertion does not keep the handler out of the
			// pool for later tests.
			InsightXMLGateway.releaseRequestHandler(handler);
		}
	}

	@Test
	public void refusesEveryRequestWithoutALicence() throws Exception
	{
		// Through the servlet the licence check comes first. The HTTP status is still 200, but the
		// body carries status code 2 and no collection response.
		String[] response = WebTestSupport.post("/gateway/InsightXMLGateway", "<insightRequest><collectionRequest><listCollections/>"
			+ "</collectionRequest></insightRequest>");
		assertEquals("200", response[0]);
		assertTrue(response[1], response[1].contains("<status code=\"2\" >Exception while processing: No valid license found"));
		assertFalse(response[1].contains("<collectionResponse>"));
	}

	@Test
	public void searchesTheCollectionByKeyword() throws Exception
	{
		String response = answer("<searchRequest recordCount=\"10\" firstRecordIndex=\"1\" includeFullDataRecord=\"false\">"
			+ "<searchCollection cid=\"" + cid + "\"/><returnResultIn mappingType=\"native\"/>"
			+ "<criteria condition=\"EQUALS\">fisherman</criteria></searchRequest>");
		assertTrue(response, response.contains("matchingRecordCount=\"1\""));
		// The one match is object 3 with image 103.
		assertTrue(response, response.contains("<object cid=\"" + cid + "\" objectID=\"3\" imageID=\"103\" type=\"media\" >"));
		assertTrue(response, response.contains("<label name=\"Title\" order=\"1\" >Portrait of a Fisherman</label>"));
		assertTrue(response, response.contains("<status code=\"0\" >"));
		// the keyword on a line of its own, as a pretty-printed request has it (the parser hands the text over in pieces)
		response = answer("<searchRequest recordCount=\"10\" firstRecordIndex=\"1\" includeFullDataRecord=\"false\">"
			+ "<searchCollection cid=\"" + cid + "\"/><returnResultIn mappingType=\"native\"/>"
			+ "<criteria condition=\"EQUALS\">\n\t\tfisherman\n\t</criteria></searchRequest>");
		assertTrue(response, response.contains("matchingRecordCount=\"1\""));
	}

	@Test
	public void flagsAPageWithARecordAfterItAsNotTheLast() throws Exception
	{
		// two records carry the keyword (both by Mary Rowe); a page of one leaves one after it
		String response = answer("<searchRequest recordCount=\"1\" firstRecordIndex=\"1\" includeFullDataRecord=\"false\">"
			+ "<searchCollection cid=\"" + cid + "\"/><returnResultIn mappingType=\"native\"/>"
			+ "<criteria condition=\"EQUALS\">rowe</criteria></searchRequest>");
		// recordCount 1 from index 1 returns one of the two matches.
		assertTrue(response, response.contains("resultSetSize=\"1\" matchingRecordCount=\"2\""));
		// The page holds the first match, and the second lies after it, so the page is not flagged
		// as the last.
		assertTrue(response, response.contains("includesFirstRecord=\"true\" includesLastRecord=\"false\""));
	}

	@Test
	public void fetchesTheFullRecordOfAnObject() throws Exception
	{
		String response = answer("<dataRequest cid=\"" + cid + "\"><objectCriteria objectID=\"2\" imageID=\"102\"/>"
			+ "<returnResultIn mappingType=\"native\"/></dataRequest>");
		assertTrue(response, response.contains("<object cid=\"" + cid + "\" objectID=\"2\" imageID=\"102\""));
		assertTrue(response, response.contains("<value order=\"1\" >A field of ripe wheat under a summer sky</value>"));
		assertTrue(response, response.contains("<value order=\"1\" >1890</value>"));
		// Only object 2's record is returned; another object's title must not appear.
		assertFalse(response, response.contains("Harbour"));
	}

	@Test
	public void answersBadRequestsWithTheirStatus() throws Exception
	{
		// An unknown cid gives status 4, a missing searchCollection gives status 1, and a
		// non-numeric objectID gives status 1.
		String response = answer("<searchRequest><searchCollection cid=\"NONE::TEST::NA\"/><returnResultIn mappingType=\"native\"/></searchRequest>");
		assertTrue(response, response.contains("<status code=\"4\" >Invalid attribute &apos;cid&apos;: NONE::TEST::NA</status>"));
		response = answer("<searchRequest><returnResultIn mappingType=\"native\"/></searchRequest>");
		assertTrue(response, response.contains("<status code=\"1\" >Improper request: "));
		response = answer("<dataRequest cid=\"" + cid + "\"><objectCriteria objectID=\"x\"/></dataRequest>");
		assertTrue(response, response.contains("<status code=\"1\" >Improper request: Attribute must be numeric: x</status>"));
	}
}
