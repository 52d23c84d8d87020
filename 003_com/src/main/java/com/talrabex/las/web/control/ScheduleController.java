/*
 * Handles the form for scheduling a new task, and also provides helpers that the reschedule
 * controllers reuse. formBackingObject prefills a new SchedulerInformation from the session login,
 * flags when a publishing schedule already exists, probes header image URLs over HTTP and stores
 * the collection name in the session. referenceData revalidates the login and supplies field and
 * user group lists, keeping the field list in the session for onSubmit. onSubmit fills in display
 * names, requires the task's server and collection to match the login, and passes the task to the
 * scheduler service.
 */
package com.talrabex.las.web.control;

import com.talrabex.insight.server.Field;
import com.talrabex.las.LASException;
import com.talrabex.las.command.SchedulerInformation;
import com.talrabex.las.insight.collection.CollectionAccess;
import com.talrabex.las.security.Login;
import com.talrabex.las.service.AuthenticationService;
import com.talrabex.las.service.InsightService;
import com.talrabex.las.service.QueryService;
import com.talrabex.las.service.SchedulerService;
import com.talrabex.las.util.ExceptionUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

/**
 * Handles the form for scheduling a new task.
 */
public class ScheduleController extends SimpleFormController
{
    protected final Log logger = LogFactory.getLog(getClass());
    protected InsightService insightService = null;
    protected SchedulerService schedulerService = null;
    /**
     * Copied into each new form object and injected through its setter.
     */
    protected String directoryPath = null;
    protected String targetURL = null;
    /**
     * Base URL that the header image file names are appended to before each HTTP check.
     */
    protected String themeImageRootURL = null;
    protected AuthenticationService authenticationService = null;
    protected QueryService queryService = null;
    
    protected Object formBackingObject(HttpServletRequest request) throws Exception
    {
    	SchedulerInformation sInfo = new SchedulerInformation();
    	
        Object obj = request.getSession(true).getAttribute("login");

        // The instanceof test is also false for null; without a Login the form object is returned
        // empty.
        if (obj != null && obj instanceof Login) {
        	Login login = (Login)obj;

            // Any non-null result sets the already-scheduled flag; the schedule that was found is
            // not used otherwise.
            SchedulerInformation latestSchedulerInformation = queryService.getLatestPublishingSchedulerInformation(login.getInstitutionId(), login.getCollectionId(), login.getVcId());
            
           	if (latestSchedulerInformation != null) {
           		sInfo.setSameTaskAlreadyScheduled(true);
            }

        	sInfo.setInstitutionId(login.getInstitutionId());
            
            sInfo.setCollectionId(login.getCollectionId());

            sInfo.setVcId(login.getVcId());
            
            sInfo.setUserServerAddress(login.getUserServerAddress());

            sInfo.setDirectoryPath(directoryPath);

            sInfo.setTargetURL(targetURL);

	        setHeaderGraphicURLs(sInfo);

	        CollectionAccess cAccess = login.getCollectionAccess();

			insightService.setCollectionAccess(cAccess);

            // The collection name is read back through the collection access just set on the
            // insight service, then kept in the session for referenceData.
            String collectionName = insightService.getCollectionAccess().getMedeCollection().getCollectionName();

            sInfo.setCollectionName(collectionName);

            request.getSession(true).setAttribute("collectionName", collectionName);
        }

        return sInfo;
    }
    
    /**
     * Provides the field list, user group names, collection name and session id.
     */
    protected Map<String, Object> referenceData(HttpServletRequest request) throws Exception
    {
        Map<String, Object> refMap = new HashMap<String, Object>();

     	Object obj = request.getSession(true).getAttribute("login");
    	Login login = null;

		if (obj != null)
    	{
    		login = (Login) obj;

			CollectionAccess cAccess = login.getCollectionAccess();

            SchedulerInformation sInfo = new SchedulerInformation();

            // A fresh SchedulerInformation is passed, so the account values come from the login
            // wherever it holds no values of its own. The returned login is used only for its
            // session id; the session login is not replaced here.
            Login aLogin = RescheduleController.validateScheduleChangeAccess(authenticationService, login, sInfo);

			insightService.setCollectionAccess(cAccess);

		    List<Field> flds = insightService.getFields();
		    // Stored so populateFieldDisplayInformation can resolve display names when the form is
		    // submitted.
		    request.getSession().setAttribute("fieldList", flds);

	        refMap.put("fieldList", flds);

		    List<String> userGroupSet = insightService.getUserGroupNames();

			refMap.put("userGroupList", userGroupSet);

            // Set by formBackingObject; the model gets null if it was never stored.
            obj = request.getSession().getAttribute("collectionName");
            String collectionName = null;

            if (obj != null) {
                collectionName = (String) obj;
            }

            logger.debug("collectionName: " + collectionName);

            refMap.put("collectionName", collectionName);

            refMap.put("sessionId", aLogin.getSessionId());
        }

        return refMap;
    }

    /**
     * Probes a header image named from the institution, collection and vc ids, plus a default
     * image. If both are reachable and differ, the specific one becomes the header and the list is
     * [specific, default]. If only the default is reachable, it becomes the header and the list
     * has one entry. If neither is reachable, both the header URL and the list are left unset.
     */
    protected void setHeaderGraphicURLs(SchedulerInformation sInfo)
    {
        String filename = "luna-" + sInfo.getInstitutionId() + "-" + sInfo.getCollectionId() + "-" + sInfo.getVcId() +  ".jpg";
        String headerGraphicURL = createHeaderGraphicURL(filename);
        String defaultURL = createHeaderGraphicURL("luna-default-header.jpg");
        List<String> tempList = new ArrayList<String>();

        if (headerGraphicURL != null)
        {
            sInfo.setHeaderGraphicURL(headerGraphicURL);
            tempList.add(headerGraphicURL);
        }

        // Skips the default when it equals the specific URL, so the list never holds the same URL
        // twice.
        if (defaultURL != null && ! defaultURL.equals(headerGraphicURL))
        {
            if (sInfo.getHeaderGraphicURL() == null)
            {
                sInfo.setHeaderGraphicURL(defaultURL);
            }

            tempList.add(defaultURL);
        }

        if (tempList.size() > 0)
        {
            int i = 0;
            String[] availableThemes = new String[tempList.size()];

            for (String s : tempList) {
                availableThemes[i++] = s;
            }

            logger.debug("availableThemes length is: " + availableThemes.length);

            sInfo.setAvailableHeaderGraphicURLs(availableThemes);
        }
    }

    public ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors) throws Exception
    {
        SchedulerInformation schedInfo = (SchedulerInformation) command;

        populateFieldDisplayInformation(request, schedInfo);

        Object obj = request.getSession(true).getAttribute("login");
    	Login login = null;

    	if (obj != null)
    	{
		    login = (Login) obj;
	    }

        // Throws a relogin error unless the task's server address and collection match the session
        // login.
        populateLoginInformation(login, schedInfo);

        String jobName = null;

        jobName = schedulerService.schedule(schedInfo);


		Map<String, Object> map = new HashMap<String, Object>();
		// True when the scheduler service returned a job name.
		map.put("scheduled", jobName != null);
		map.put("schedulerInformation", schedInfo);

		return new ModelAndView(getSuccessView(), "map", map);
    }

    protected void populateFieldDisplayInformation(HttpServletRequest request, SchedulerInformation sInfo)
    {
        // With no field list in the session, all six display-name arrays are left unchanged.
        Object obj = request.getSession().getAttribute("fieldList");

        if (obj != null)
        {
            List<Field> insightFieldList = (List<Field>) obj;

            Map<String, String> fieldDisplayNameMap = new HashMap<String, String>();

            for (Field f : insightFieldList) {
                fieldDisplayNameMap.put(f.getFieldName(), f.getFieldDisplayName());
            }

            sInfo.setWhatFieldDisplayNames(getFieldDisplayNames(sInfo.getWhatFields(), fieldDisplayNameMap));
            sInfo.setWhenFieldDisplayNames(getFieldDisplayNames(sInfo.getWhenFields(), fieldDisplayNameMap));
            sInfo.setWhereFieldDisplayNames(getFieldDisplayNames(sInfo.getWhereFields(), fieldDisplayNameMap));
            sInfo.setWhoFieldDisplayNames(getFieldDisplayNames(sInfo.getWhoFields(), fieldDisplayNameMap));
            sInfo.setTitleFieldDisplayNames(getFieldDisplayNames(sInfo.getTitleFields(), fieldDisplayNameMap));
            sInfo.setSummaryFieldDisplayNames(getFieldDisplayNames(sInfo.getSummaryFields(), fieldDisplayNameMap));
        }
    }

    /**
     * Returns null for null or empty input. Otherwise each name is looked up by position, and
     * unknown names give null entries: ["title", "x"] with the map {title: Title} gives ["Title",
     * null].
     */
    protected String[] getFieldDisplayNames(String[] fieldNames, Map<String, String> fieldDisplayNameMap)
    {
        String[] displayNames = null;

        if (fieldNames != null && fieldNames.length > 0)
        {
            displayNames = new String[fieldNames.length];

            for (int i = 0; i < fieldNames.length; i++)
            {
                displayNames[i] = fieldDisplayNameMap.get(fieldNames[i]);
            }
        }

        return displayNames;
    }
    
    protected void populateLoginInformation(Login login, SchedulerInformation schedulerInformation) throws LASException
    {
        String userServerAddress = schedulerInformation.getUserServerAddress();
        String institutionId = schedulerInformation.getInstitutionId();
        long collectionId = schedulerInformation.getCollectionId();
        String vcId = schedulerInformation.getVcId();

        // All three conditions must hold; only the credentials and server address are copied, and
        // the task's ids are kept.
        if (userServerAddress != null && userServerAddress.equals(login.getUserServerAddress()) && login.getCollectionAccess().hasCollection(institutionId, collectionId, vcId))
        {
            schedulerInformation.setUserName(login.getUserName());
            schedulerInformation.setPassword(login.getPassword());
            schedulerInformation.setUserServerAddress(login.getUserServerAddress());
        }
        else
        {
            ExceptionUtil.throwLASException("error.relogin-required" );
        }
    }

    /**
     * getResponseCode sends the request, and only a 200 status keeps the URL. Any other status
     * gives null. Any exception, such as a malformed URL when themeImageRootURL is null, is
     * printed and also gives null.
     */
    protected String createHeaderGraphicURL(String filename)
    {
        String headerGraphicURL = null;

		try
		{
            String urlStr = themeImageRootURL + "/" + filename;

			URL url = new URL(urlStr);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			int status = connection.getResponseCode();

			logger.debug("imageThemeFielExists(..) url = " + url + ", status = " + status);

			if(status == HttpURLConnection.HTTP_OK)
			{
				headerGraphicURL = urlStr;
			}
            else
            {
                logger.info("Could not reach the theme URL: " + urlStr);
            }
		}
		catch(Exception e) {
            e.printStackTrace();
        }

        logger.info("Header Graphical URL is set to: " + headerGraphicURL);

        return headerGraphicURL;
    }

    /**
     * A null login or null collection access counts as lacking permission and throws the same
     * error.
     */
    protected void verifyUserAccountPermission(SchedulerInformation schedInfo, Login theLogin) throws LASException
    {
		boolean userCanManageUsers = false;
        CollectionAccess cAccess = null;

        if (theLogin != null) {
            cAccess = theLogin.getCollectionAccess();

            if (cAccess != null) {
		        userCanManageUsers = cAccess.userCanManageUsers();
            }
	    }

	    if (!userCanManageUsers) {
		    ExceptionUtil.throwLASException("error.need-user-account-manage-permission");
        }
    }

    /**
     * Set the insight service used for accessing/processing Insight data
     *
     * @param theInsightService the service to use for Insight data access
     */
    public void setInsightService(InsightService theInsightService)
    {
        insightService = theInsightService;
    }

    /**
     * Returns insight service in use
     *
     * @return InsightService in use
     * */
    public InsightService getInsightService()
    {
        return insightService;
    }
    
    /**
     * Set the scheduler service used for scheduling tasks
     * 
     * @param theSchedulerService the service to use for Scheduling tasks
     */
    public void setSchedulerService(SchedulerService theSchedulerService)
    {
        schedulerService = theSchedulerService;
    }

    /**
     * Returns scheduler service in use
     * 
     * @return SchedulerService in use
     */
    public SchedulerService getSchedulerService() 
    {
        return schedulerService;
    }

    public void setDirectoryPath(String path)
    {
        directoryPath = path;
    }

    public String getDirectoryPath()
    {
        return(directoryPath);
    }

    public void setTargetURL(String url)
    {
        targetURL = url;
    }

    public String getTargetURL()
    {
        return(targetURL);
    }

    /**
     * Set the authentication service to use for setting login information
     *
     * @param theAuthenticationService the service to use to set login information
     */
    public void setAuthenticationService(AuthenticationService theAuthenticationService)
    {
        authenticationService = theAuthenticationService;
    }

    /**
     * Returns authentication service in use
     *
     * @return AuthenticationService in use
     * */
    public AuthenticationService getAuthenticationService()
    {
        return authenticationService;
    }

    public QueryService getQueryService()
    {
        return queryService;
    }

    public void setQueryService(QueryService queryService)
    {
        this.queryService = queryService;
    }

    public String getThemeImageRootURL()
    {
        return(themeImageRootURL);
    }

    public void setThemeImageRootURL(String url)
    {
        this.themeImageRootURL = url;
    }
}
