package com.talrabex.insight.oai.handlers;

import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.oai.BasicResumptionToken;
import com.talrabex.insight.oai.iface.IMessageWriter;
import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IOAIError;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRegistry;
import com.talrabex.insight.oai.iface.IRequestHandler;
import com.talrabex.insight.oai.iface.IVerbHandler;
import com.talrabex.insight.oai.util.StaticRepository;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * BaseVerbHandler is the super class for all OAI verb handlers.  All verb handlers implement
 * a common (abstract) interface, IVerbHandler, extending this class to provide a
 * non-shared contract between a provider and the specific services (verbs) which can
 * be requested of the provider.
 * <p>
 */

public abstract class BaseVerbHandler implements IVerbHandler, IOAIConstants
{
	/** The name of this verb */
	protected String verbName;
	/** Property resource for this verb */
	protected IPropertySource propSource;
	/** The buffer controlling error logging for this provider */
	protected IMessageWriter logger = IMessageWriter.NULL_MESSAGE_WRITER;

	/**
	 * We manage our own error types as <code>IOAIError</code> objects, allowing for a common
	 * interface throughout the OAI-PMH service.  However, we do not allow for our external
	 * processors to manage these error components.
	 */
	protected class OAIError implements IOAIError
	{
		private String errorCode;
		private String errorMessage;

		public OAIError(String code, String message)
		{
			errorCode = code;
			errorMessage = message;
		}

		public String getErrorCode()
		{
			return errorCode;
		}

		public String getErrorMessage()
		{
			return errorMessage;
		}
	}

	protected BaseVerbHandler(String name)
	{
		verbName = name;
	}

	/**
	 * The no-argument constructor always throws, so every handler must pass its verb name.
	 */
	protected BaseVerbHandler()
	{
		throw new RuntimeException("invalid bean instantiation");  // developer error if we use this
	}

	public void setLogger(IMessageWriter logger)
	{
		// A null logger is swapped for the null writer so later logger calls never need a null
		// check.
		this.logger = logger != null ? logger : IMessageWriter.NULL_MESSAGE_WRITER;
	}

	public String getResponseContentType()
	{
		return "text/xml; charset=UTF-8";
	}

	public String getVerbName()
	{
		return verbName;
	}

	public boolean render(
						IRequestHandler request,
						List errors,
						Map arguments,
						IPropertySource propSource,
						PrintWriter out) throws IOException
	{
		this.propSource = propSource;

		// Request parameters are written before validation, so the request element appears even
		// when the request fails.
		insertRequestParameters(propSource.getProperty("$$requesturl$$"), arguments, out);

		// Short-circuit: renderResponse runs only when validation passes.
		return isValidRequest(request, errors, arguments, propSource) &&
			   renderResponse(request, errors, arguments, propSource, out);
	}

	protected void insertRequestParameters(String baseURL, Map arguments, PrintWriter out)
	{
		int i = 0;

		out.println("<request");

		for (Iterator it = arguments.keySet().iterator(); it.hasNext();)
		{
			String key = (String) it.next();
			String value = (String) arguments.get(key);

			// Attributes are separated by single spaces; for example, with two arguments the
			// output is "k1='v1' k2='v2'". A null value is printed as "null".
			out.print((i++>0?" ":"") + escapeXml(key) + "='" + escapeXml(value) + "'");
		}

		out.println(">" + escapeXml(baseURL) + "</request>");
	}

	/**
	 * Escapes XML markup characters so request data cannot break the response document.
	 */
	private static String escapeXml(String text)
	{
		// Null is passed through, so callers printing it get the text "null".
		if (text == null)
		{
			return null;
		}

		StringBuffer escaped = new StringBuffer(text.length());

		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);

			switch (c)
			{
				case '&':  escaped.append("&amp;");  break;
				case '<':  escaped.append("&lt;");   break;
				case '>':  escaped.append("&gt;");   break;
				// The apostrophe must be escaped because the attribute values above use single
				// quotes.
				case '\'': escaped.append("&apos;"); break;
				case '"':  escaped.append("&quot;"); break;
				default:   escaped.append(c);
			}
		}

		return escaped.toString();
	}

	protected abstract boolean isValidRequest(IRequestHandler request, List errors, Map arguments, IPropertySource propSource);
	protected abstract boolean renderResponse(IRequestHandler request, List errors, Map arguments, IPropertySource propSource, PrintWriter out) throws IOException;

	/**
	 * Checks to see if only 'valid' arguments are provided as the verb's parameter set.
	 * <p>
	 * @param arguments the set of parameters provided
	 * @param basicArgs the set of 'required' parameters (note this set can be empty)
	 * @param valueArgs an option set of parameters whos value must be a subset of qualifying values (note this set can be empty)
	 * @param errors the current errors collected so far
	 * @return <i>true</i> if the parameter set is valid, <i>false</i> if not
	 */

	protected boolean checkValidParameters(
						Map arguments,
						List basicArgs,
						List valueArgs,
						List errors)
	{
		for (Iterator it = arguments.keySet().iterator(); it.hasNext();)
		{
			String key = (String) it.next();

			if (!basicArgs.contains(key) && !valueArgs.contains(key))
			{
				String errorMsg = logger.getMessageSource().getMessage(
				                                                      "oai.badarg",
				                                                      new Object[] { key },
				                                                      key,
				                                                      Locale.getDefault());
				errors.add(new OAIError("badArgument", errorMsg));
			}
		}

		// This checks the whole error list, so any error added earlier also makes the result
		// false.
		return errors.size() == 0;
	}

	/**
	 * Checks to see if only 'valid' arguments are provided as the verb's parameter set,
	 * and that parameters from both 'mutually exclusive' sets are not combined.
	 * The 'verb' parameter is ignored.
	 * <p>
	 * @param arguments the set of parameters provided
	 * @param exclusiveArgs1 a sub set of parameters considered 'mutually exclusive' to any element the 'exclusiveArgs2' set
	 * @param exclusiveArgs2 a sub set of parameters considered 'mutually exclusive' to any element the 'exclusiveArgs1' set
	 * @param otherArgs further parameters allowed in the parameter set
	 * @param errors the current errors collected so far
	 * @return <i>true</i> if the parameter set is valid, <i>false</i> if not
	 */

	protected boolean checkMutallyExclusiveParameters(
						Map arguments,
						List exclusiveArgs1,
						List exclusiveArgs2,
						List otherArgs,
						List errors)
	{
		int set1 = 0;
		int set2 = 0;

		for (Iterator it = arguments.keySet().iterator(); it.hasNext();)
		{
			String key = (String) it.next();

			// The verb parameter is skipped here, unlike checkValidParameters, where it must be in
			// one of the lists.
			if (key.equals("verb"))
			{
				continue;
			}

			if(!exclusiveArgs1.contains(key) &&
				 !exclusiveArgs2.contains(key) &&
				 !otherArgs.contains(key))
			{
				String errorMsg = logger.getMessageSource().getMessage(
				                                                      "oai.badarg",
				                                                      new Object[] { key },
				                                                      key,
				                                                      Locale.getDefault());
				errors.add(new OAIError("badArgument", errorMsg));
			}

			if (exclusiveArgs1.contains(key))
			{
				set1++;
			}

			if (exclusiveArgs2.contains(key))
			{
				set2++;
			}

			// The loop stops at the first clash, so unknown arguments after that point are not
			// reported.
			if (set1 != 0 && set2 != 0)
			{
				break;
			}
		}

		if(set1 != 0 && set2 != 0)
		{
			errors.add(new OAIError("badArgument", logger.getMessageSource().getMessage("oai.clashargs")));
		}

		return errors.size() == 0;
	}

	protected Document getDocument(IPropertySource propSource,
								IRegistry registry,
								BasicResumptionToken token)
	throws IOException
	{
		StaticRepository rep;
		String requestURL = propSource.getProperty("$$requesturl$$");
		String urlPrefix  = "/harvester/soai/";
		// The text after "/harvester/soai/" is the static repository's URL without its "http://".
		// If the prefix is absent, indexOf returns -1, so the index becomes 15 and the text from
		// that position onward is used.
		int urlIndex      = requestURL.indexOf(urlPrefix) + urlPrefix.length();

		rep = registry.refreshRegistryUrl("http://" + requestURL.substring(urlIndex));

		if (token != null)
		{
			token.setSetSize(rep.getRecordCount());
		}

		return rep.getRepositoryDocument();
	}

	public void renderResponseHeader(PrintWriter out)
	{
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		out.println("");
		out.println("<OAI-PMH xmlns=\"http://www.openarchives.org/OAI/2.0/\"\n" +
		            "         xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
		            "         xsi:schemaLocation=\"http://www.openarchives.org/OAI/2.0/ " +
		            "        http://www.openarchives.org/OAI/2.0/OAI-PMH.xsd\">");
		out.println("<responseDate>" + CoreUtilities.formatUTCDateZ(System.currentTimeMillis()) + "</responseDate>");
	}

	public void renderResponseFooter(PrintWriter out)
	{
		out.println("</OAI-PMH>");
	}

	public void renderErrorList(PrintWriter out, List errors)
	{
		for (Iterator it = errors.iterator(); it.hasNext();)
		{
			IOAIError error = (IOAIError) it.next();
			// The code is written without escaping; only the message text is escaped.
			out.println("<error code=\"" + error.getErrorCode() + "\">");
			out.println(escapeXml(error.getErrorMessage()));
			out.println("</error>");
		}
	}

}
