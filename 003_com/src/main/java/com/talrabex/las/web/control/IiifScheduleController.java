/*
 * Exposes a Spring multi-action controller for scheduling, running, deleting and listing IIIF
 * harvest tasks. It also reports task logs and collection details, and proxies outside JSON to the
 * browser. Scheduling requests read plain request parameters into an IiifSchedulerInfo and hand it
 * to the Quartz scheduler service, while the query service supplies existing task records and ids.
 * Collection data comes from the media collection DAO, whose public collections are matched to
 * tasks by their shared-properties URI. All collaborators are injected through the setters at the
 * end, and every handler dereferences them without null checks, so each must be wired before any
 * request arrives.
 */
package com.talrabex.las.web.control;

import com.talrabex.las.LASException;
import com.talrabex.las.command.SchedulerInformation;
import com.talrabex.las.insight.collection.CollectionAccess;
import com.talrabex.las.security.LASLogin;
import com.talrabex.las.security.Login;
import com.talrabex.las.service.AuthenticationService;
import com.talrabex.las.task.AbstractTask;
import com.talrabex.las.util.ExceptionUtil;
import com.talrabex.las.web.servlet.view.SimpleJsonView;
import com.talrabex.webadmin.distribution.PermissionSetupRequester;
import com.selmevia.insight.core.dao.MediaCollectionDao;
import com.selmevia.insight.core.dao.jdbc.JdbcCollectionDao;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.SharedExtendedCollectionProperties;
import com.selmevia.insight.core.domain.SharedMediaCollection;
import com.selmevia.insight.core.domain.logic.Maintainable;
import com.selmevia.insight.core.utils.IiifUtils;
import com.selmevia.publisher.common.dao.MediaDAO;
import com.selmevia.publisher.distribution.IiifSchedulerInfo;
import com.selmevia.publisher.distribution.quartz.IiifQuartzQueryService;
import com.selmevia.publisher.distribution.quartz.IiifQuartzSchedulerService;
import com.selmevia.publisher.distribution.task.IiifTask;
import com.selmevia.publisher.distribution.task.IiifTaskLog;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class IiifScheduleController extends MultiActionController {

	protected final Log logger = LogFactory.getLog(getClass());

	/**
	 * Creates jobs with schedule, replaces them with reschedule and removes them with
	 * deleteSchedule; the handlers choose between these based on whether a task id was supplied.
	 */
	protected IiifQuartzSchedulerService iiifSchedulerService = null;

	protected AuthenticationService authenticationService = null;

	/**
	 * Looks up existing tasks, their logs and the latest scheduler information; handleScheduleTask
	 * derives new task ids from it.
	 */
	protected IiifQuartzQueryService queryService = null;
	protected MediaCollectionDao mediaCollectionDao = null;
	protected MediaDAO publicMediaDAO = null;

	/**
	 * Used only by handleDeleteTask, and only after its login() returns true.
	 */
	protected PermissionSetupRequester permissionSetupRequester;

	/**
	 * Creates a task when the "id" parameter is absent or not a number, and otherwise reschedules
	 * the task with that id. The response body is written directly as JSON, so null is returned to
	 * stop Spring from rendering a view.
	 */
	public ModelAndView handleScheduleTask(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		final IiifSchedulerInfo schedulerInformation = new IiifSchedulerInfo();

		final String cronExp = request.getParameter("cronExp");
		final String uri = request.getParameter("uri");
		final boolean isWeekly = Boolean.parseBoolean(request.getParameter("isWeekly"));
		final String colName = request.getParameter("colName");

		final String colType = request.getParameter("colType");
		final String instName = request.getParameter("institution");
		final String taskType = request.getParameter("taskType");

		long taskId = -1;
		boolean isNew = false;
		// Try to get the task Id specified.
		try {
			// Any parseable value counts as an existing task, including 0 or negatives, and is
			// sent to reschedule rather than schedule.
			taskId = Long.parseLong(request.getParameter("id"));
		} catch (NumberFormatException e) {
			isNew = true;
			logger.info("No existing task ID provided. Assuming new task.");
		}

		if (isNew) {
			// Create the taskId
			final IiifSchedulerInfo lastSchedulerInformation = queryService.getLatestPublishingSchedulerInformation(
					null, -1L, null);
			if ((lastSchedulerInformation != null) && (lastSchedulerInformation.getTaskId() != null)) {
				// New ids continue from the latest stored task: if the latest has id 41, the new
				// task gets 42, and with no prior task it gets 1.
				taskId = lastSchedulerInformation.getTaskId() + 1;
			} else {
				taskId = 1;
			}
			logger.debug("Setting task ID to: " + taskId);
		}

		String jobName = null;
		if (StringUtils.isNotBlank(colName)) {
			schedulerInformation.setCollectionName(colName);
		}
		if (StringUtils.isNotBlank(instName)) {
			schedulerInformation.setInstitutionName(instName);
		}
		if (StringUtils.isNotBlank(colType)) {
			schedulerInformation.setCollectionType(colType);
		}
        if (StringUtils.isNotBlank(taskType)) {
            schedulerInformation.setTaskType(taskType);
        }

		schedulerInformation.setUri(uri);
		// The task name is the id as text, so id 42 gives the name "42"; handleRunTask and
		// handleDeleteTask check the execution lock under this name.
		schedulerInformation.setTaskName(String.valueOf((taskId)));
		schedulerInformation.setWeekly(isWeekly);
		schedulerInformation.setCronExpression(cronExp);
		schedulerInformation.setTaskId(taskId);

		// Check if task already exists.
		if (isNew) {
			logger.debug("Check if task already exist: " + uri);
			// The duplicate check runs only for new tasks, so a reschedule may reuse a URI that is
			// already scheduled.
			final List<IiifTask> tasks = queryService.getScheduledTaskByUri(null, null, uri, true);
			if ((tasks != null) && (tasks.size() > 0)) {
				// Answers 406 with a JSON error body and schedules nothing.
				response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
				final SimpleJsonView view = new SimpleJsonView();

				final HashMap<String, String> data = new HashMap<String, String>();
				data.put("error", "This Shared Collections Task already exists.");
				view.renderJson(data, request, response);
				logger.error("Task already exists for: " + uri);
				return null;
			}
		}
		if (isNew) {
			jobName = iiifSchedulerService.schedule(schedulerInformation);
		} else {
			jobName = iiifSchedulerService.reschedule(schedulerInformation);
		}

		final SimpleJsonView view = new SimpleJsonView();
		view.renderJson("Success", request, response);
		return null;
	}

	/**
	 * Clears the crawl history of the public collection whose shared URI matches "uri", so the
	 * next crawl starts fresh. It reports success even when the URI is blank or matches nothing.
	 */
	public ModelAndView handleResetLastCrawl(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		final String uri = request.getParameter("uri");
		final String taskId = request.getParameter("taskId");
		if (StringUtils.isNotBlank(uri)) {
			final List<MediaCollection> mcs = mediaCollectionDao.getPublicMediaCollections();
			for (final MediaCollection mc : mcs) {
				final SharedExtendedCollectionProperties props =
						(SharedExtendedCollectionProperties) mc.getExtendedCollectionProperties();
				if (StringUtils.equals(props.getUri(), uri)) {
					props.setLastCrawl(null);
					props.setLastProcessed(null);
					// The collection is saved with both timestamps cleared before its media rows
					// are deleted by collection id.
					mediaCollectionDao.saveMediaCollection(mc);
					publicMediaDAO.deleteByCollectionId(mc.getId());
					// Only the first matching collection is reset.
					break;
				}
			}
		}
		final SimpleJsonView view = new SimpleJsonView();
		view.renderJson("Sucess", request, response);
		return null;
	}

	/**
	 * Forces a task to run at once by flagging its scheduler information and passing it back to
	 * the scheduler service.
	 */
	public ModelAndView handleRunTask(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		IiifSchedulerInfo schedulerInformation = new IiifSchedulerInfo();
		long taskId = -1;
		// Try to get the task Id specified.
		try {
			taskId = Long.parseLong(request.getParameter("id"));
		} catch (NumberFormatException e) {
			logger.info("No existing task ID provided. Assuming new task.");
		}

		// Without a valid positive id the empty IiifSchedulerInfo created above is kept, and the
		// branch below calls schedule with it.
		if (taskId > 0) {
			schedulerInformation = queryService.getTaskSchedulerInformation(taskId);
		}

		if (schedulerInformation == null) {
			ExceptionUtil.throwLASException("error.specified-job-does-not-exist-for-reschedule");
		}
		final String taskName = schedulerInformation.getTaskName();
		// A task holding its execution lock cannot be rerun; the LASException aborts before
		// anything is scheduled.
		if (AbstractTask.isTaskLockUsed(taskName)) {
			ExceptionUtil.throwLASException("error.cannot-reschedule-or-delte-task-while-executing");
		}

		schedulerInformation.setRunScheduledTaskImmediately(true);

		String jobName = "";
		if (taskId < 0) {
			jobName = iiifSchedulerService.schedule(schedulerInformation);
		} else {
			jobName = iiifSchedulerService.reschedule(schedulerInformation);
		}

		final SimpleJsonView view = new SimpleJsonView();
		view.renderJson("Sucess", request, response);
		return null;
	}

	/**
	 * Removes a task's schedule, then asks the permission service to purge permissions and
	 * categories for the shared collection at the task's URI.
	 */
	public ModelAndView handleDeleteTask(HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		IiifSchedulerInfo schedulerInformation = new IiifSchedulerInfo();
		long taskId = -1;
		// Try to get the task Id specified.
		try {
			taskId = Long.parseLong(request.getParameter("id"));
		} catch (NumberFormatException e) {
			logger.error(e);
		}

		if (taskId > 0) {
			schedulerInformation = queryService.getTaskSchedulerInformation(taskId);
		}

		if (schedulerInformation == null) {
			ExceptionUtil.throwLASException("error.specified-job-does-not-exist-for-reschedule");
		}
		final String taskName = schedulerInformation.getTaskName();
		if (AbstractTask.isTaskLockUsed(taskName)) {
			ExceptionUtil.throwLASException("error.cannot-reschedule-or-delte-task-while-executing");
		}

		// The schedule is deleted before the purge, so a missing collection or a failed login()
		// leaves the schedule gone and the permissions unpurged.
		iiifSchedulerService.deleteSchedule(schedulerInformation);

		final SharedMediaCollection smc =
				mediaCollectionDao.getSharedCollection(schedulerInformation.getUri());

		if ((smc != null) && permissionSetupRequester.login()) {
			permissionSetupRequester.requestPermissionPurge(smc);
			permissionSetupRequester.requestCategoryCollectionPurge(smc);
		}

		final SimpleJsonView view = new SimpleJsonView();
		view.renderJson("Success", request, response);
		return null;
	}

	/**
	 * Builds the "iiifTaskList" view with up to 3000 tasks, each given its last run time from its
	 * collection's last crawl. It also supplies a map from URI to collection for the page.
	 */
	public ModelAndView handleListTasks(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		final ModelAndView mv = new ModelAndView("iiifTaskList");
		final List<IiifTask> taskList = queryService.getScheduledTaskList(0, 3000, true);

		final Map<String, MediaCollection> collectionMap = new HashMap<String, MediaCollection>();

		// The cast requires the injected DAO to implement Maintainable; startMaintenance and
		// endMaintenance are called back to back before the collections are read.
		Maintainable m = (Maintainable) mediaCollectionDao;

		m.startMaintenance();
		m.endMaintenance();

		final List<MediaCollection> mcs = mediaCollectionDao.getPublicMediaCollections();

		final Map<String, SharedExtendedCollectionProperties> uriPropMap =
				new HashMap<String, SharedExtendedCollectionProperties>();
		for (final MediaCollection mc : mcs) {
			final SharedExtendedCollectionProperties props =
					(SharedExtendedCollectionProperties) mc.getExtendedCollectionProperties();
			// Both maps are keyed by URI, so when two collections share a URI the one read later
			// replaces the earlier.
			uriPropMap.put(props.getUri(), props);
			collectionMap.put(props.getUri(), mc);
		}
		for (final IiifTask task : taskList) {
			// Tasks whose URI matches no public collection keep the last run time they had.
			if (uriPropMap.containsKey(task.getUri())) {
				final SharedExtendedCollectionProperties prop = uriPropMap.get(task.getUri());
				task.setLastRunTime(prop.getLastCrawl());
			}
		}
		mv.addObject("collectionMap", collectionMap);
		mv.addObject("taskList", taskList);
		return mv;
	}

	/**
	 * Returns the logs of one task as a JSON array of objects with id, time, result and notes. A
	 * missing or unparseable id leaves taskId at -1, and that value is still passed to the query.
	 */
	public ModelAndView handleListTaskLogs(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		long taskId = -1;
		// Try to get the task Id specified.
		try {
			taskId = Long.parseLong(request.getParameter("id"));
		} catch (NumberFormatException e) {
			logger.info("No existing task ID provided. Assuming new task.");
		}
		final List<IiifTaskLog> taskLogList =
				queryService.getTaskLogList(null, 50, null, taskId, "id", false);

		final List<Object> toReturn = new ArrayList<Object>();
		for (final IiifTaskLog l : taskLogList) {
			final Map<String, Object> g = new HashMap<String, Object>();
			g.put("id", l.getId());
			g.put("time", l.getEndTime().toString());
			g.put("result", l.getResult());
			g.put("notes", l.getNotes());
			toReturn.add(g);
		}

		final SimpleJsonView view = new SimpleJsonView();
		view.renderJson(toReturn, request, response);

		return null;
	}

	/**
	 * Fetches collection details from the activity stream URL and returns them as JSON.
	 */
	public ModelAndView handleCollectionInfo(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		final String url = request.getParameter("activityStreamUrl");

		final SimpleJsonView view = new SimpleJsonView();
		try {
			final Map info = IiifUtils.getCollectionInfoFromUrl(new URL(url));
			view.renderJson(info, request, response);
		} catch (final NullPointerException e) {
			logger.info("Not a valid activity stream");
			e.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			view.renderJson(new HashMap(), request, response);
		} catch (final Exception e) {
			logger.error("Could not obtain collection info", e);
			e.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return null;
	}

	/**
	 * getSession(true) creates a session if none exists. Only a "login" attribute that is a Login
	 * triggers the lookup, which flags that a task is already scheduled for that institution,
	 * collection and vcId.
	 */
	protected Object formBackingObject(HttpServletRequest request) throws Exception {
		final IiifSchedulerInfo schedulerInformation = new IiifSchedulerInfo();
		final Object obj = request.getSession(true).getAttribute("login");
		if (obj != null && (obj instanceof Login)) {
			final Login login = (Login) obj;

			final IiifSchedulerInfo latestSchedulerInformation =
					queryService.getLatestPublishingSchedulerInformation(login.getInstitutionId(),
							login.getCollectionId(), login.getVcId());

			if (latestSchedulerInformation != null) {
				schedulerInformation.setSameTaskAlreadyScheduled(true);
			}
			schedulerInformation.setUri("");
		}
		return schedulerInformation;
	}

	/**
	 * Supplies the collection name and a validated session id to the form view. An empty map is
	 * returned when no one is logged in.
	 */
	protected Map<String, Object> referenceData(HttpServletRequest request) throws Exception {
		final Map<String, Object> referenceData = new HashMap<String, Object>();

		final Object obj = request.getSession(true).getAttribute("login");

		Login login = null;
		if (obj != null) {
			// Any non-null "login" attribute is cast without a type check.
			login = (Login) obj;

			final CollectionAccess cAccess = login.getCollectionAccess();
			// check access rights
			final SchedulerInformation si = new SchedulerInformation();
			// The fresh SchedulerInformation leaves institution, server address and vcId null, so
			// they fall back to the session login's values inside validateScheduleChangeAccess;
			// collectionId falls back too whenever it is below 1.
			final Login loginForReschedule =
					validateScheduleChangeAccess(authenticationService, login, si);

			final Object cNameObj = request.getSession().getAttribute("collectionName");

			final String collectionName = cNameObj != null ? (String) cNameObj : null;
			logger.debug("collectionName: " + collectionName);
			referenceData.put("collectionName", collectionName);
			referenceData.put("sessionId", loginForReschedule.getSessionId());
		}
		return referenceData;
	}

	/**
	 * Copies the session user's credentials into the scheduler information only if it names the
	 * login's user server address and a collection the login can access. Otherwise it throws the
	 * relogin error, and a null address always leads there.
	 */
	protected void populateLoginInformation(final Login login,
			final SchedulerInformation schedulerInformation) throws LASException {
		final String userServerAddress = schedulerInformation.getUserServerAddress();
		final String institutionId = schedulerInformation.getInstitutionId();

		final long collectionId = schedulerInformation.getCollectionId();
		final String vcId = schedulerInformation.getVcId();

		if (userServerAddress != null && userServerAddress.equals(login.getUserServerAddress())
				&& login.getCollectionAccess().hasCollection(institutionId, collectionId, vcId)) {
			schedulerInformation.setUserName(login.getUserName());
			schedulerInformation.setPassword(login.getPassword());
			schedulerInformation.setUserServerAddress(login.getUserServerAddress());
		} else {
			ExceptionUtil.throwLASException("error.relogin-required");
		}
	}

	/**
	 * Throws unless the login's collection access allows managing users; a null login or null
	 * access counts as no permission.
	 */
	protected void verifyUserAccountPermission(final SchedulerInformation schedulerInformation,
			final Login login) throws LASException {
		boolean userCanManageUsers = false;

		CollectionAccess cAccess = null;

		if (login != null) {
			cAccess = login.getCollectionAccess();
			if (cAccess != null) {
				userCanManageUsers = cAccess.userCanManageUsers();
			}
		}

		if (!userCanManageUsers) {
			ExceptionUtil.throwLASException("error.need-user-account-manage-permission");
		}
	}

	/**
	 * Streams the body of a GET on the given URI straight into the servlet response. The status is
	 * set to 200 before the call, so a failed fetch still answers 200, with whatever was copied so
	 * far.
	 */
	private void processRequest(final URI uri, final HttpServletResponse response) {
		final RestTemplate restTemplate = new RestTemplate();
		response.setStatus(HttpStatus.OK.value());
		try {
			// Rebuilding the URI from toASCIIString yields a percent-encoded ASCII form of any
			// non-ASCII characters. The empty request callback adds no headers or body.
			restTemplate.execute(new URI(uri.toASCIIString()), HttpMethod.GET, requestCallback -> {
			}, responseExtractor -> {
				IOUtils.copy(responseExtractor.getBody(), response.getOutputStream());
				return null;
			});

		} catch (HttpStatusCodeException e) {
			final String errorpayload = e.getResponseBodyAsString();
			System.out.println(errorpayload);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds a fresh LASLogin for a schedule change and validates it through the authentication
	 * service. Fields missing from the scheduler information are filled from the session login:
	 * null strings fall back, and a collectionId below 1 falls back. For example, collectionId 0
	 * with a login collection of 7 validates against 7.
	 */
	public static Login validateScheduleChangeAccess(
			final AuthenticationService authenticationService, final Login login,
			final SchedulerInformation schedulerInformation) throws LASException {
		final String userName = login.getUserName();
		final String password = login.getPassword();
		final String userAddress = login.getUserAddress();

		String userServerAddress = schedulerInformation.getUserServerAddress();
		if (userServerAddress == null) {
			userServerAddress = login.getUserServerAddress();
		}
		String institutionId = schedulerInformation.getInstitutionId();
		if (institutionId == null) {
			institutionId = login.getInstitutionId();
		}

		long collectionId = schedulerInformation.getCollectionId();
		if (collectionId < 1) {
			collectionId = login.getCollectionId();
		}

		String vcId = schedulerInformation.getVcId();
		if (vcId == null) {
			vcId = login.getVcId();
		}

		final Login loginForReschedule = new LASLogin(userName, password);
		loginForReschedule.setInstitutionId(institutionId);
		loginForReschedule.setUserAddress(userAddress);
		loginForReschedule.setUserServerAddress(userServerAddress);
		loginForReschedule.setCollectionId(collectionId);
		loginForReschedule.setVcId(vcId);

		// Username and password are written into the scheduler information only after validate
		// returns without throwing.
		authenticationService.validate(loginForReschedule);
		schedulerInformation.setUserName(userName);
		schedulerInformation.setPassword(password);
		return loginForReschedule;
	}

	/**
	 * Get JSON or other file from external server as a proxy to avoid CORS issues.
	 * 
	 * @param request
	 * @param response
	 */
	public void getJson(HttpServletRequest request, HttpServletResponse response) {

		final String uri = request.getParameter("uri");
		if (StringUtils.isNotBlank(uri)) {
			try {
				// Headers must be set before processRequest writes the body, since the response is
				// committed once output starts. The wildcard origin lets pages from any origin
				// read the result.
				response.setCharacterEncoding("UTF-8");
				response.setContentType(MediaType.APPLICATION_JSON.toString());
				response.setHeader("Access-Control-Allow-Origin", "*");

				processRequest(new URI(uri), response);

				// A blank "uri" skips everything, so the response has no body and no headers set
				// here.
				response.getOutputStream().flush();
				response.getOutputStream().close();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void setAuthenticationService(final AuthenticationService theAuthenticationService) {
		this.authenticationService = theAuthenticationService;
	}

	public AuthenticationService getAuthenticationService() {
		return authenticationService;
	}

	public IiifQuartzQueryService getQueryService() {
		return queryService;
	}

	public void setQueryService(IiifQuartzQueryService queryService) {
		this.queryService = queryService;
	}

	public IiifQuartzSchedulerService getIiifSchedulerService() {
		return iiifSchedulerService;
	}

	public void setIiifSchedulerService(IiifQuartzSchedulerService iiifSchedulerService) {
		this.iiifSchedulerService = iiifSchedulerService;
	}

	/**
	 * The parameter is narrower than the field, so wiring must supply a JdbcCollectionDao.
	 */
	public void setMediaCollectionDao(JdbcCollectionDao mediaCollectionDao) {
		this.mediaCollectionDao = mediaCollectionDao;
	}

	public void setPermissionSetupRequester(PermissionSetupRequester permissionSetupRequester) {
		this.permissionSetupRequester = permissionSetupRequester;
	}


	public void setPublicMediaDAO(MediaDAO publicMediaDAO) {
		this.publicMediaDAO = publicMediaDAO;
	}

}
