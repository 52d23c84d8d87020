/*
 * Renders one OAI response through a verb handler. render writes the verb's header straight to the
 * servlet response, buffers the verb's body, then writes either that body or the verb's error
 * list, and ends with the footer. While rendering, the handler answers the verb's property and
 * object lookups from the active request first and the configuration second. setVerbHandler must
 * run before render and before any request-object call, because it sets the handler and creates
 * the map they use.
 */
package com.talrabex.insight.oai;

import com.talrabex.insight.oai.iface.IMessageWriter;
import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRequestHandler;
import com.talrabex.insight.oai.iface.IVerbHandler;
import com.talrabex.insight.oai.iface.IViewRenderer;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;

public class BaseRequestHandler implements IViewRenderer, IPropertySource, IOAIConstants, IRequestHandler
{
	protected IVerbHandler verbHandler;

	/**
	 * Set by render and read by getProperty and getObject, so those lookups need render to have
	 * started.
	 */
	protected HttpServletRequest activeRequest;

	protected HttpServletResponse activeResponse;

	protected Properties configProps;

	protected IMessageWriter logger = IMessageWriter.NULL_MESSAGE_WRITER;

	/**
	 * Scratch map behind setRequestObject and getRequestObject; every setVerbHandler call replaces
	 * it with an empty one.
	 */
	protected HashMap requestContextMap;

	protected String parserClassName;

	protected EntityResolver resolver;

	BaseRequestHandler(IMessageWriter logger, Properties configProps, String parserClassName, EntityResolver resolver)
		throws SAXException
	{
		this.logger = logger;

		this.configProps = configProps;

		this.parserClassName = parserClassName;

		this.resolver = resolver;
	}

	public void setVerbHandler(IVerbHandler verbHandler)
	{
		this.verbHandler = verbHandler;

		requestContextMap = new HashMap();
	}

	public void render(Map model, HttpServletRequest activeRequest, HttpServletResponse response) throws Exception
   	{
		long renderStart = System.currentTimeMillis();

		this.activeRequest = activeRequest;
		this.activeResponse = response;

		// The content type is set before getWriter so that the writer's encoding can follow the
		// charset it names.
		response.setContentType(verbHandler.getResponseContentType());

		PrintWriter out = response.getWriter();

		verbHandler.renderResponseHeader(out);

		// The body goes to an in-memory buffer. If the verb fails or the buffer writer reports an
		// error, none of the body reaches the client and the error list is written in its place.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
		PrintWriter sub = new PrintWriter(baos);

		Map argumentMap = new HashMap();

		Enumeration enumer = activeRequest.getParameterNames();
		String key    = null;
		String curVal = null;

		// getParameter gives only the first value of a repeated parameter, so ?set=a&set=b passes
		// set=a to the verb.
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
			// checkError flushes and reports whether any write to the buffer failed, since
			// PrintWriter swallows IOExceptions.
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
		if(name == null)
			return defaultValue;

		// A request parameter beats the configuration, so ?limit=10 wins over a configured limit
		// of 50; the default applies only when neither has the name.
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
		// Three reserved names expose this handler and the request and response stored by the
		// latest render; any other name gives null.
		if(name.equals("$$requesthandler$$"))
			return this;
		if(name.equals("$$request$$"))
			return activeRequest;
		if(name.equals("$$response$$"))
			return activeResponse;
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

	public boolean isValidMetadataPrefix(String prefix)
	{
		return ((prefix != null) && ((prefix.equals("oai_dc")) || (prefix.equals("insight"))));
	}
	// end isValidMetadataPrefix()

	public String getEarliestDatestamp()
    {
		// Nothing here supplies timestamps, so the sentinel is always replaced and the method
		// returns 19700101.
		String currEarliest = "99991231";
		Integer.parseInt(currEarliest);

		if(currEarliest.equals("99991231"))
		{
			currEarliest = "19700101";
		}

 		return currEarliest;
	}
	// end getEarliestDatestamp()
}
