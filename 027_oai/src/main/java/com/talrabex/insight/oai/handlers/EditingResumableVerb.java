/*
 * Renders a paged verb response by filling a request skeleton, sending it through the OAI request
 * handler and reading paging data back from the reply. renderResponse drives the flow: it reuses
 * or creates the resumption token and asks the subclass for skeleton arguments. It then parses the
 * reply in updateResumptionToken to learn the set size and advance the offset, and lets the
 * subclass write the records. setDocumentBuilder must be called before rendering, because parsing
 * locks on that builder and uses it.
 */
package com.talrabex.insight.oai.handlers;

import com.talrabex.insight.oai.BasicResumptionToken;
import com.talrabex.insight.oai.OAIResumptionToken;
import com.talrabex.insight.oai.iface.IOAIRequestHandler;
import com.talrabex.insight.oai.iface.IOAISkeletonManager;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRequestHandler;
import com.talrabex.insight.oai.iface.IResumptionToken;
import com.talrabex.insight.oai.util.InvalidTokenException;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * EditingResumableVerb is a 'super case' of BaseResumableVerb that prepares its
 * requests via an IOAISkeletonManager
 * <p>
 */

public abstract class EditingResumableVerb extends BaseResumableVerb
{
	protected DocumentBuilder builder;
	protected IOAISkeletonManager requestManager;

	protected EditingResumableVerb(String verb, IOAISkeletonManager reqManager)
	{
		super(verb);
		this.requestManager = reqManager;
	}

	protected IOAISkeletonManager getRequestManager()
	{
		return requestManager;
	}

	protected BasicResumptionToken createResumptionToken(
								IRequestHandler request,
								String tokenKey) throws InvalidTokenException
	{
    	return (new OAIResumptionToken((IOAIRequestHandler)request, tokenKey));
	}

	protected boolean renderResponse(
						IRequestHandler request,
						List errors,
						Map arguments,
						IPropertySource propSource,
						PrintWriter out)
	{
		Document document;
		OAIResumptionToken token = (OAIResumptionToken)request.getRequestObject("$$resumptionTokenKey$$");

		// No token was stored by an earlier resumption check, so a first page is started from the
		// request arguments. It uses the configured page size, and the all-collections set when no
		// set is given.
		if( token == null )
		{
			String set = (String) arguments.get("set");

            if (set == null)
            {
            	set = "collection:-1:ALL:-1:-1";
            }

			token = new OAIResumptionToken(
					Integer.parseInt(propSource.getProperty("fetch.pagesize")),
					(String) arguments.get("metadataPrefix"),
					set);

			// Stored on the request so later steps in the same request work on this same token.
			request.setRequestObject("$$resumptionTokenKey$$", token);
		}

		String xmlContent = getRequestManager().prepare(
									getArgumentList(
											token,
											(IOAIRequestHandler)request,
											arguments));

		try
		{
			xmlContent = ((IOAIRequestHandler)request).processRequest(xmlContent);
			out.println("<" + verbName + ">");
			document = updateResumptionToken(xmlContent, token);
			insertResults(document, token, (IOAIRequestHandler)request, arguments, out);

            // A token is printed only while records remain. For example, an offset of 50 against a
            // set size of 120 prints one, while an offset of 120 ends the list.
            if (token.getResumptionOffset() < token.getSetSize())
            {
    	    	out.println("<resumptionToken>" + token.getTokenKey() +
    		                "</resumptionToken>");
            }

	        out.println("</" + verbName + ">");
		}
		catch(Exception e)
		{
			// Any failure in processing the request or writing the results is logged, and the
			// render reports failure.
			logger.writeError("oai.process.result.exception", e);
			return false;
		}

		return errors.size() == 0;
	}



	public void setDocumentBuilder(DocumentBuilder builder)
	{
		this.builder = builder;
	}

	protected Document updateResumptionToken(String content, IResumptionToken token)
	{
		Document document = null;

		try
		{
			// DocumentBuilder is not thread-safe, so parsing is serialized on the shared builder.
			synchronized (builder)
			{
				// The content is encoded as UTF-8 bytes before parsing.
				document = builder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("UTF-8"))));
			}

			// The size is read only while the token still holds -1. It comes from the
			// matchingRecordCount attribute of the first collectionResultSet element.
			if (token.getSetSize() == -1)
			{
				Element rootElement = document.getDocumentElement();
				NodeList nl = rootElement.getElementsByTagName("collectionResultSet");
				Node rsnode = nl.item(0);
				NamedNodeMap nnm = rsnode.getAttributes();
				Node recordCountNode = nnm.getNamedItem("matchingRecordCount");
                token.setSetSize(Long.parseLong(recordCountNode.getNodeValue()));
			}

			token.incrementOffset();
		}
		catch (Exception e)
		{
			// On failure the offset is not advanced, and the returned document may be null.
			logger.writeError("oai.process.result.exception", e);
		}

		return document;
	}

	protected abstract Object[] getArgumentList(IResumptionToken token, IOAIRequestHandler request, Map arguments);

	protected abstract void insertResults(
						Document document,
						IResumptionToken token,
						IOAIRequestHandler request,
						Map arguments,
						PrintWriter out);

}
