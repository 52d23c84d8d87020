package com.talrabex.insight.oai;

import com.talrabex.insight.oai.iface.IMessageSource;
import com.talrabex.insight.oai.iface.IMessageWriter;
import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IVerbHandler;
import com.talrabex.insight.oai.iface.IViewFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

/**
 * A base class for Spring Controllers that process OAI requests.
 * <br/><br/>
 */
public abstract class BaseController implements Controller, IOAIConstants
{

	/** The map of String verbName -> IVerbHandler object. */
	protected Map verbMap = null;

	/** A logger to write info, warning, and error messages to. */
	protected IMessageWriter logger = IMessageWriter.NULL_MESSAGE_WRITER;

	/** The configuration parameters for this controller. */
	protected Properties configProps;

	/**
	 * Held for subclasses; this class itself never reads it.
	 */
	protected IMessageSource messageSource;

	/**
	 * Supplies the per-request view; must be set before the first request or getView in subclasses
	 * throws.
	 */
	protected IViewFactory viewFactory;

	/**
	 * Spring IoC setter method.
	 * <br/><br/>
	 *
	 * @param verbList a List of IVerbHandler objects representing supported OAI verbs.
	 */
	public void setVerbMapping(List verbList)
	{
		// Keys are verb names; a later handler with the same verb name replaces an earlier one. A
		// null list throws.
		verbMap = new HashMap(verbList.size());

		for (Iterator verbIter = verbList.iterator(); verbIter.hasNext();)
		{
			IVerbHandler verbEntry = (IVerbHandler)verbIter.next();
			verbMap.put(verbEntry.getVerbName(), verbEntry);
		}
	}
	// end setVerbMapping()

	/**
	 * Spring IoC setter method.
	 * <br/><br/>
	 *
	 * @param newLogger the new logging implementation class
	 */
   	public void setLogger(IMessageWriter newLogger)
   	{
      	// A null logger falls back to the no-op writer, so callers never need a null check before
      	// logging.
      	logger = (newLogger != null ? newLogger : IMessageWriter.NULL_MESSAGE_WRITER);
   	}
   	// end setLogger()

	/**
	 * Spring IoC setter method.
	 * <br/><br/>
	 *
	 * @param configProps Properties instance containing configuration values
	 */
	public void setConfigurationProperties(Properties configProps)
	{
		this.configProps = configProps;
	}
	// end setConfigurationProperties()

	/**
	 * Spring IoC setter method.
	 * <br/><br/>
	 *
	 * @param viewFactory the factory that supplies view instances
	 */
	public void setViewFactory(IViewFactory viewFactory)
	{
		this.viewFactory = viewFactory;
	}
	// end setViewFactory()

	/**
	 * Spring IoC setter method
	 * <br/><br/>
	 * @param messageSource the new message source to use
	 */
	public void setMessageSource(IMessageSource messageSource)
	{
		this.messageSource = messageSource;
	}
	// end setMessageSource()

	/**
	 * Callback method supplied by the Controller interface. For our implementation, this will always be a dynamic
	 * view.
	 * <br/><br/>
	 *
	 * @param request the HttpServletRequest object delivered by the Spring framework
	 * @param response the HttpServletResponse object delivered by the Spring framework
	 * @return a ModelAndView instance containing the View object to use for later rendering
	 * @see org.springframework.web.servlet.mvc.Controller
	 * @see org.springframework.web.servlet.ModelAndView
	 * @see HttpServletRequest
	 * @see HttpServletResponse
	 * @throws Exception on any errors during processing
	 */
	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception
   	{
		// Delegates to the subclass; the returned OAIView is a ModelAndView, so Spring renders its
		// view afterwards.
		return getView(request, response);
	}
	// end handleRequest()

	/**
	 * Obtains the View object associated with the current request.
	 * <br/><br/>
	 *
	 * @param request the HttpServletRequest object delivered by the Spring framework
	 * @param response the HttpServletResponse object delivered by the Spring framework
	 * @return a ModelAndView instance containing the View object to use for later rendering
	 * @see org.springframework.web.servlet.mvc.Controller
	 * @see org.springframework.web.servlet.ModelAndView
	 * @see HttpServletRequest
	 * @see HttpServletResponse
	 * @throws Exception on any errors during processing
	 */
	protected abstract OAIView getView(HttpServletRequest request, HttpServletResponse response) throws Exception;
	// end getView()
}
// end BaseController
