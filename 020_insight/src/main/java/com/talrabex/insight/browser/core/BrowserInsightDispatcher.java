/*
 * Routes the application's requests to a fixed set of page handlers and names the start handler as
 * the fallback. The constructor only obtains a component log, and the handlers are built later in
 * installHandlers. That method casts the shared application to BrowserInsightApplication, creates
 * each handler around that same instance, keeps it in its own protected field and registers it
 * with addHandler. The handler fields therefore hold nothing until installHandlers has run.
 * Exception stack traces are never exposed to users, whatever handler is active.
 */
package com.talrabex.insight.browser.core;

import com.talrabex.insight.browser.handlers.ArtistBioHandler;
import com.talrabex.insight.browser.handlers.CopyToFormHandler;
import com.talrabex.insight.browser.handlers.CopyToHandler;
import com.talrabex.insight.browser.handlers.DataHandler;
import com.talrabex.insight.browser.handlers.DataImageHandler;
import com.talrabex.insight.browser.handlers.DataViewTabsHandler;
import com.talrabex.insight.browser.handlers.DeleteImageHandler;
import com.talrabex.insight.browser.handlers.DetailedInfoHandler;
import com.talrabex.insight.browser.handlers.DetailedMediaInfoHandler;
import com.talrabex.insight.browser.handlers.ExitHandler;
import com.talrabex.insight.browser.handlers.GlobalHandler;
import com.talrabex.insight.browser.handlers.GlobalImageWorkspaceHandler;
import com.talrabex.insight.browser.handlers.GroupListHandler;
import com.talrabex.insight.browser.handlers.GroupWindowHandler;
import com.talrabex.insight.browser.handlers.GroupWorkspaceHandler;
import com.talrabex.insight.browser.handlers.ImageDataPrintHandler;
import com.talrabex.insight.browser.handlers.ImagePrintHandler;
import com.talrabex.insight.browser.handlers.ImageRetrieveHandler;
import com.talrabex.insight.browser.handlers.LoadImageWorkspaceHandler;
import com.talrabex.insight.browser.handlers.LoadingHandler;
import com.talrabex.insight.browser.handlers.LoginHandler;
import com.talrabex.insight.browser.handlers.MenuHandler;
import com.talrabex.insight.browser.handlers.MiscHandler;
import com.talrabex.insight.browser.handlers.MultimediaHandler;
import com.talrabex.insight.browser.handlers.NewGroupHandler;
import com.talrabex.insight.browser.handlers.ProcessLoginHandler;
import com.talrabex.insight.browser.handlers.RedirectorHandler;
import com.talrabex.insight.browser.handlers.SearchByDataField3Handler;
import com.talrabex.insight.browser.handlers.SearchByDataField4Handler;
import com.talrabex.insight.browser.handlers.SearchByDataField5Handler;
import com.talrabex.insight.browser.handlers.SearchByDataFieldHandler;
import com.talrabex.insight.browser.handlers.SearchByPickableHandler;
import com.talrabex.insight.browser.handlers.SelectCollectionHandler;
import com.talrabex.insight.browser.handlers.SessionHandler;
import com.talrabex.insight.browser.handlers.StartHandler;
import com.talrabex.insight.browser.handlers.StaticPageHandler;
import com.talrabex.insight.browser.handlers.SubmitCopyToHandler;
import com.talrabex.insight.browser.handlers.SubmitNewGroupHandler;
import com.techempower.ComponentLog;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;

/**
 *	This dispatcher controls all the major pages of the application, and
 *  delegates responsibility to the other handlers.
 *
 */

public class BrowserInsightDispatcher extends Dispatcher
	implements BrowserInsightConstants
{

	// Handler Component Code:
	public static final String COMPONENT_CODE = "bDsp";

	/**
	 * Component log tagged with COMPONENT_CODE, assigned once in the constructor and never
	 * reassigned within this class.
	 */
	protected ComponentLog log;

	/**
	 * Each handler field below starts as null and is filled only by installHandlers, so code that
	 * reads one before that call gets null. Afterwards each field holds the same instance that was
	 * passed to addHandler.
	 */
	protected SessionHandler sessionHandler = null;
	protected ArtistBioHandler artistBioHandler = null;
	protected CopyToFormHandler copyToFormHandler = null;
	protected CopyToHandler copyToHandler = null;
	protected DataHandler dataHandler = null;
	protected DataViewTabsHandler dataViewTabsHandler = null;
	protected DataImageHandler dataImageHandler = null;
	protected DeleteImageHandler deleteImageHandler = null;
	protected DetailedInfoHandler detailedInfoHandler = null;
	protected DetailedMediaInfoHandler detailedMediaInfoHandler = null;
	protected ExitHandler exitHandler = null;
	protected GlobalHandler globalHandler = null;
	protected GlobalImageWorkspaceHandler globalImageWorkspaceHandler = null;
	protected GroupListHandler groupListHandler = null;
	protected GroupWindowHandler groupWindowHandler = null;
	protected GroupWorkspaceHandler groupWorkspaceHandler = null;
 	protected MultimediaHandler multimediaHandler = null;
	protected ImageDataPrintHandler imageDataPrintHandler = null;
	protected ImagePrintHandler imagePrintHandler = null;
	protected ImageRetrieveHandler imageRetrieveHandler = null;
	protected LoadImageWorkspaceHandler loadImageWorkspaceHandler = null;
	protected LoadingHandler loadingHandler = null;
	protected LoginHandler loginHandler = null;
	protected MenuHandler menuHandler = null;
	protected MiscHandler miscHandler = null;
	protected NewGroupHandler newGroupHandler = null;
	protected ProcessLoginHandler processLoginHandler = null;
	protected RedirectorHandler redirectorHandler = null;
	protected SearchByDataFieldHandler searchByDataFieldHandler = null;
	protected SearchByDataField3Handler searchByDataField3Handler = null;
	protected SearchByDataField4Handler searchByDataField4Handler = null;
	protected SearchByDataField5Handler searchByDataField5Handler = null;
	protected SearchByPickableHandler searchByPickableHandler = null;
	protected SelectCollectionHandler selectCollectionHandler = null;
	protected StartHandler startHandler = null;
	protected StaticPageHandler staticPageHandler = null;
	protected SubmitCopyToHandler submitCopyToHandler = null;
	protected SubmitNewGroupHandler submitNewGroupHandler = null;

	/**
	 * The default page will be used if any exception occurs or if the
	 * dispatcher is otherwise unable to determine what page is to be 
	 * rendered.
	 */
	public static final String DEFAULT_PAGE =
		"jsp-start-group-workspace.jsp";

	/**
	 * Default constructor.
	 */
	public BrowserInsightDispatcher(GeminiApplication anApplication)
	{
		// The superclass constructor runs first and receives the application, which the next line
		// then reads through the inherited application field.
		super(anApplication);

		// Looks up a log under this dispatcher's component code, so the messages written through
		// it carry that code rather than another component's.
		log = application.getLog(COMPONENT_CODE);
	}

	/**
	 * Tell whether we want stack traces shown to the user
	 */
	protected boolean showExceptionTraces()
	{
		// Always false, so exception stack traces are not shown to users.
		return false;
	}

	/**
	 * Creates and registers all request handlers, with the start handler
	 * as the default.
	 */
	protected void installHandlers()
	{
		// Every handler constructor takes a BrowserInsightApplication rather than the generic
		// GeminiApplication, so the cast is made once here. If the dispatcher was built with
		// another application type, it throws ClassCastException before any handler is registered.
		BrowserInsightApplication bApp = (BrowserInsightApplication)application;

		// Install handlers...
		sessionHandler = new SessionHandler(bApp);
		// The session handler is the first one added, and the rest follow in the order written
		// here, so the sequence of these calls is the sequence in which handlers are registered.
		addHandler(sessionHandler);
		artistBioHandler = new ArtistBioHandler(bApp);
		addHandler(artistBioHandler);
		copyToFormHandler = new CopyToFormHandler(bApp);
		addHandler(copyToFormHandler);
		copyToHandler = new CopyToHandler(bApp);
		addHandler(copyToHandler);
		dataHandler = new DataHandler(bApp);
		addHandler(dataHandler);
		dataImageHandler = new DataImageHandler(bApp);
		addHandler(dataImageHandler);
		dataViewTabsHandler = new DataViewTabsHandler(bApp);
		addHandler(dataViewTabsHandler);
		deleteImageHandler = new DeleteImageHandler(bApp);
		addHandler(deleteImageHandler);
		detailedInfoHandler = new DetailedInfoHandler(bApp);
		addHandler(detailedInfoHandler);
		detailedMediaInfoHandler = new DetailedMediaInfoHandler(bApp);
		addHandler(detailedMediaInfoHandler);
		exitHandler = new ExitHandler(bApp);
		addHandler(exitHandler);
		globalHandler = new GlobalHandler(bApp);
		addHandler(globalHandler);
		globalImageWorkspaceHandler = new GlobalImageWorkspaceHandler(bApp);
		addHandler(globalImageWorkspaceHandler);
		groupListHandler = new GroupListHandler(bApp);
		addHandler(groupListHandler);
		groupWindowHandler = new GroupWindowHandler(bApp);
		addHandler(groupWindowHandler);
		groupWorkspaceHandler = new GroupWorkspaceHandler(bApp);
		addHandler(groupWorkspaceHandler);
		multimediaHandler = new MultimediaHandler(bApp);
		addHandler(multimediaHandler);
		imageDataPrintHandler = new ImageDataPrintHandler(bApp);
		addHandler(imageDataPrintHandler);
		imagePrintHandler = new ImagePrintHandler(bApp);
		addHandler(imagePrintHandler);
		imageRetrieveHandler = new ImageRetrieveHandler(bApp);
		addHandler(imageRetrieveHandler);
		loadImageWorkspaceHandler = new LoadImageWorkspaceHandler(bApp);
		addHandler(loadImageWorkspaceHandler);
		loadingHandler = new LoadingHandler(bApp);
		addHandler(loadingHandler);
		loginHandler = new LoginHandler(bApp);
		addHandler(loginHandler);
		menuHandler = new MenuHandler(bApp);
		addHandler(menuHandler);
		miscHandler = new MiscHandler(bApp);
		addHandler(miscHandler);
		newGroupHandler = new NewGroupHandler(bApp);
		addHandler(newGroupHandler);
		processLoginHandler = new ProcessLoginHandler(bApp);
		addHandler(processLoginHandler);
		redirectorHandler = new RedirectorHandler(bApp);
		addHandler(redirectorHandler);
		// Four search-by-data-field handlers are registered side by side: the plain one and the
		// numbered 3, 4 and 5 variants. Each is a separate class and instance, so another variant
		// would need its own field, construction and addHandler call here.
		searchByDataFieldHandler = new SearchByDataFieldHandler(bApp);
		addHandler(searchByDataFieldHandler);
		searchByDataField3Handler = new SearchByDataField3Handler(bApp);
		addHandler(searchByDataField3Handler);
		searchByDataField4Handler = new SearchByDataField4Handler(bApp);
		addHandler(searchByDataField4Handler);
		searchByDataField5Handler = new SearchByDataField5Handler(bApp);
		addHandler(searchByDataField5Handler);
		searchByPickableHandler = new SearchByPickableHandler(bApp);
		addHandler(searchByPickableHandler);
		staticPageHandler = new StaticPageHandler(bApp);
		addHandler(staticPageHandler);
		submitCopyToHandler = new SubmitCopyToHandler(bApp);
		addHandler(submitCopyToHandler);
		submitNewGroupHandler = new SubmitNewGroupHandler(bApp);
		addHandler(submitNewGroupHandler);
		// The collection selection handler is added after the submit handlers rather than beside
		// the other names starting with S, so it sits near the end of the registration order, just
		// before the start handler.
		selectCollectionHandler = new SelectCollectionHandler(bApp);
		addHandler(selectCollectionHandler);
		// The start handler is added last and is also kept in startHandler so the next statement
		// can make it the default. The default handler is therefore one of the registered
		// handlers, not a separate instance.
		startHandler = new StartHandler(bApp);
		addHandler(startHandler);

		// Establish the default handler for this Dispatcher.
		this.defaultHandler = startHandler;

		// Runs only after every handler, including the default, has been added, so whatever
		// descriptions it reports cover the full set built above.
		displayHandlerDescriptions();
	}

}  // end of class BrowserInsightDispatcher
