/*
 * Renders OAI responses over the handler's collections. render drives a verb handler the same way
 * BaseRequestHandler does, buffering the body so that a failure is replaced by the verb's error
 * list. During a request it serves properties from the request and then the configuration, and it
 * maps OAI set specs to and from the collection keys given by the inherited
 * getUniqueCollectionKey. Datestamps come from the collections' created timestamps;
 * getEarliestDatestamp fetches these from the servers for collections that lack one and stores
 * them back on the shared collection objects.
 */
package com.talrabex.insight.oai;

import com.talrabex.insight.oai.iface.IMessageWriter;
import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IOAIRequestHandler;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IVerbHandler;
import com.talrabex.insight.oai.iface.IViewRenderer;
import com.talrabex.insight.oai.util.Assert;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.xml.InsightRequestHandler;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;

public class OAIRequestHandler extends InsightRequestHandler implements IViewRenderer, IPropertySource,
	IOAIConstants, IOAIRequestHandler
{
	protected IVerbHandler verbHandler;

	protected HttpServletRequest activeRequest;

	protected Properties configProps;

	protected IMessageWriter logger = IMessageWriter.NULL_MESSAGE_WRITER;

	protected List collections;

	protected HashMap requestContextMap;

	OAIRequestHandler(IMessageWriter logger, Properties configProps, List collections, String collXMLPath, String desiredKeytype, String metaPrefix,
		EntityResolver resolver) throws SAXException
	{
		super(collections, collXMLPath, null, desiredKeytype, metaPrefix, true);

		nameSpace = "insight";

		this.logger = logger;

		this.configProps = configProps;

		this.collections = collections;

		// Entities met by the inherited reader are resolved through the given resolver.
		reader.setEntityResolver(resolver);
	}
	// end OAIRequestHandler()

	public void setVerbHandler(IVerbHandler verbHandler)
	{
		this.verbHandler = verbHandler;

		// A fresh map for each verb handler, so request objects never carry over from a previous
		// verb.
		requestContextMap = new HashMap();
	}
	// end setVerbHandler()

	public void render(Map model, HttpServletRequest activeRequest, HttpServletResponse response) throws Exception
   	{
		long renderStart = System.currentTimeMillis();

		this.activeRequest = activeRequest;

		// The content type is set before getWriter so that the writer's encoding follows the
		// charset it names.
		response.setContentType(verbHandler.getResponseContentType());

		PrintWriter out = response.getWriter();

		verbHandler.renderResponseHeader(out);

		// The body is buffered so that a failed verb or a failed write sends the error list
		// instead of a partial body.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
		PrintWriter sub = new PrintWriter(baos);

		Map argumentMap = new HashMap();

		Enumeration enumer = activeRequest.getParameterNames();
		String key    = null;
		String curVal = null;

		// getParameter keeps only the first value of a repeated parameter.
		while(enumer.hasMoreElements())
		{
			key = (String)enumer.nextElement();
			curVal = activeRequest.getParameter(key);
			argumentMap.put(key, curVal);
		}

		Vector responseErrors = new Vector();
		boolean success = verbHandler.render(this, responseErrors, argumentMap, this, sub);

		if (success)
		{
			sub.flush();
			// checkError flushes and reveals write failures, which PrintWriter otherwise swallows.
			if (!sub.checkError())
			{
				out.print(baos.toString());
				sub.close();
			}
			else
			{
				verbHandler.renderErrorList(out, responseErrors);
			}
		}
		else
		{
			verbHandler.renderErrorList(out, responseErrors);
		}

		verbHandler.renderResponseFooter(out);

		long elapsed = System.currentTimeMillis() - renderStart;
		logger.writeInfo("oai.process.result.timing", new Object[] { elapsed + "" });
   	}
	// end render()

 	public String getProperty(String name)
   	{
		return getProperty(name, null);
   	}
	// end getProperty()

 	public String getProperty(String name, String defaultValue)
   	{
		// Request parameters override configuration, so ?metadataPrefix=oai_dc wins over a
		// configured value; defaultValue is used only when neither has the name.
		if(name.equals("$$requesturl$$"))
			return activeRequest.getRequestURL().toString();
		String ret = activeRequest.getParameter(name);
		if(ret == null)
		{
			ret = configProps.getProperty(name, defaultValue);
		}
		return ret;
   	}
	// end getProperty()

 	public Object getObject(String name)
	{
		// Only the handler itself is served; unlike BaseRequestHandler, the request and response
		// cannot be reached through this lookup.
		if(name.equals("$$requesthandler$$"))
			return this;
 		return null; // no other objects are served
	}
	// end getObject()

	public Enumeration propertyNames()
	{
 		return null; // configuration properties are not exposed at this level
	}
	// end propertyNames()

 	public void setConfigurationProperties(Properties configProps)
	{
		this.configProps = configProps;
	}
	// setConfigurationProperties()

	public Object getRequestObject(String key)
	{
		return requestContextMap.get(key);
	}
	// end getRequestObject()

	public Object setRequestObject(String key, Object object)
	{
		return requestContextMap.put(key, object);
	}
	// end setRequestObject()

	public List getCollectionList()
	{
		return collections;
	}
	// end getCollectionList()

	public boolean isValidCollectionID(String setSpec)
	{
		// The comparison happens after translation: collection:srv:news becomes srv::news and must
		// equal some collection's unique key, found by a linear scan.
		Assert.notNull(setSpec);

		setSpec = translateSetSpecToCID(setSpec);

		for(Iterator iter = collections.iterator(); iter.hasNext();)
		{
 			TrinityCollectionInfo curTCI = (TrinityCollectionInfo)iter.next();

			String cid = getUniqueCollectionKey(curTCI);

			if(setSpec.equals(cid))
			{
				return true;
			}
		}
		return false;
	}
	// end isValidCollectionID()

  	public boolean isValidMetadataPrefix(String prefix)
	{
		return ((prefix != null) && ((prefix.equals("oai_dc")) || (prefix.equals("insight"))));
	}
	// end isValidMetadataPrefix()

	public String getEarliestDatestamp()
    {
		// 99991231 is a sentinel above any real yyyyMMdd value, so the first timestamp found
		// always replaces it.
		String currEarliest = "99991231";
		int    earliestVal  = Integer.parseInt(currEarliest);
		String datestamp  = null;

		// the earliest yyyyMMdd prefix of the collections' created timestamps
		for(int i = 0; i < collections.size(); i++)
		{
			TrinityCollectionInfo tci = (TrinityCollectionInfo)collections.get(i);
			// a collection whose configuration info no request has fetched yet gets its created timestamp from it
			if (tci.getCreatedTimestamp() == null)
			{
				InsightSmartClient isc = new InsightSmartClient(tci);
				if (isc.areConnectionsGood())
				{
					tci.setCreatedTimestamp(isc.getConfigurationInfo(tci, isc.getCommonStandard()).getCreatedTimestamp());
				}
				// Connections are closed whether or not they were good; if they were not, the
				// timestamp stays null and the next call asks the server again.
				isc.closeConnections();
			}
			datestamp = tci.getCreatedTimestamp();
			if ((datestamp != null))
			{
				// the day of the timestamp (the servers write yyyy-MM-dd HH:mm:ss) as yyyyMMdd;
				// shorter strings throw, as do non-digit prefixes.
				datestamp = datestamp.replace("-", "").substring(0,8);
				// 2004-03-15 10:20:30 becomes 20040315 10:20:30, is cut to 20040315, and as an int
				// compares in date order with the current earliest.
				if(Integer.parseInt(datestamp) < earliestVal)
				{
					currEarliest = datestamp;
					earliestVal  = Integer.parseInt(datestamp);
				}
			}
		}

		// no collection has a created timestamp
		if(currEarliest.equals("99991231"))
		{
			currEarliest = "19700101";
		}

 		return currEarliest;
	}
	// end getEarliestDatestamp()

	public String translateSetSpecToCID(String setSpec)
    {
		Assert.notNull(setSpec);

		// The collection: prefix is optional, and each single colon becomes a double colon, so
		// collection:srv:news gives srv::news.
		if (setSpec.startsWith("collection:"))
		{
			setSpec = setSpec.substring("collection:".length());
		}

		return setSpec.replaceAll(":", "::");
	}
	// end translateSetSpecToCID()

	public String generateSetSpec(TrinityCollectionInfo tciCurrent)
	{
		// The reverse mapping: key srv::news gives collection:srv:news.
		return "collection:" + getUniqueCollectionKey(tciCurrent).replaceAll("::", ":");
	}
	// end generateSetSpec()

	public String translateCIDToMapping(String cid, String metadataPrefix)
	{
		Assert.notNull(cid);
		Assert.notNull(metadataPrefix);

		// Only oai_dc is renamed, to DublinCore; any other prefix is returned unchanged as the
		// mapping name.
		if (metadataPrefix.equals("oai_dc"))
		{
			return "DublinCore";
		}
		else
		{
			return metadataPrefix;                         // Assume a user-defined mapping
		}
	}
	// end translateCIDToMapping()

	public TrinityCollectionInfo getTCIForCID(String collid)
	{
 		TrinityCollectionInfo tci = null;

		// Looks the key up in the inherited collectionMap; getObjectDate treats a null result as
		// an unknown collection.
		Object obj = collectionMap.get(collid);

		tci = (TrinityCollectionInfo)obj;

		return tci;
	}
	// getTCIForCID()

	public String getObjectDate(String cid, String metadataPrefix, String collectionSetSpec)
    {
		TrinityCollectionInfo tci = null;

		tci = getTCIForCID(cid);

		if((tci != null) && (tci.getCreatedTimestamp() != null))
		{
			return tci.getCreatedTimestamp().replace("-", "").substring(0, 8);   // its day, as getEarliestDatestamp gives it
		}
		else // collection creation ts is unknown, use earliest datestamp from all sets
		{
			return getEarliestDatestamp();
		}
	}
	// end getObjectDate
}
// end OAIRequestHandler
