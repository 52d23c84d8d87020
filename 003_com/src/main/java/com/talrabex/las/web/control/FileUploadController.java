/*
 * Accepts an upload in two phases. First, validate turns the sessionId request parameter into a
 * Login and requires user-management permission. Then the injected FileUploadService initializes,
 * writes the request content and finalizes its indexes, in that order. A validation failure
 * answers 401 and an upload failure answers 500, each rethrown as a ServletException. On success,
 * the "file-upload-complete" view gets the start time under "now".
 */
package com.talrabex.las.web.control;

import com.talrabex.las.LASException;
import com.talrabex.las.insight.collection.CollectionAccess;
import com.talrabex.las.security.Login;
import com.talrabex.las.service.AuthenticationService;
import com.talrabex.las.service.FileUploadService;
import com.talrabex.las.util.ExceptionUtil;
import com.talrabex.las.util.io.InsightReader;
import com.talrabex.las.util.io.InsightWriter;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

public class FileUploadController implements Controller {

    protected final Log logger = LogFactory.getLog(this.getClass());

    // injected
    protected InsightReader zipStreamReader = null;
    protected InsightWriter dirFileWriter = null;
    protected FileUploadService  fileUploadService = null;
    protected AuthenticationService authenticationService = null;

    // taken from the validated login
    protected String institutionId = null;
    protected long collectionId;
    protected String vcId = null;


    public ModelAndView handleRequest(HttpServletRequest request,
                                      HttpServletResponse response) 
                                      throws ServletException, 
                                             IOException 
    {
        // Captured before validation, so the page shows when the request started rather than when
        // the upload ended.
        String now = (new Date()).toString();

        try {
            validate(request);
        } catch (Exception e) {
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            e.printStackTrace();
            throw new ServletException(e);
        }

        try {
            fileUploadService.init();
            fileUploadService.write(request);
            fileUploadService.finalizeIndexes();
        } catch (Exception e) {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            e.printStackTrace();
            throw new ServletException(e);
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("now", now);

		return new ModelAndView("file-upload-complete", "map", map);
	}
        
    protected void validate(HttpServletRequest request) throws LASException {

        String sessionId = request.getParameter("sessionId");
        logger.debug("sessionId present: " + (sessionId != null));

        Login login = null;
        try {
            // The service receives both the sessionId and the caller's remote address, and a
            // rejection arrives as LASException.
            login = authenticationService.validate(sessionId, request.getRemoteAddr());
            // An existing session gets a new id before the login is stored, so an id issued before
            // validation does not carry the authenticated login. changeSessionId needs a session
            // to exist, hence the check.
            if (request.getSession(false) != null) {
            	request.changeSessionId();
            }
            request.getSession(true).setAttribute("login", login);
            this.institutionId = login.getInstitutionId();
            this.collectionId = login.getCollectionId();
            this.vcId = login.getVcId();
        } catch (LASException e) {
            // When the service rejects the sessionId, a login already in the session still counts;
            // otherwise the original error is rethrown. getSession() creates a session if none
            // exists, and that new session has no login.
            Object obj = request.getSession().getAttribute("login");
            if (obj == null) {
                throw e;
            } else {
                login = (Login) obj;
            }
        }

        boolean userCanManageUsers = false;
        if (login != null) {
            CollectionAccess cAccess = login.getCollectionAccess();
            userCanManageUsers = cAccess.userCanManageUsers();
        } else {
            ExceptionUtil.throwLASException("error.invalid-login");
        }

        // A login reaching this point is non-null, and without user-management permission the
        // upload is refused.
        if (!userCanManageUsers) {
            ExceptionUtil.throwLASException("error.need-user-account-manage-permission");
        } else {
            logger.debug("validate(..): the user can manage users = " + userCanManageUsers);
        }
    }


    public FileUploadService getFileUploadService(){
        return this.fileUploadService;
    }
    
    public void setFileUploadService(FileUploadService theFileUploadService){
        this.fileUploadService =
            theFileUploadService;
    }

    public AuthenticationService getAuthenticationService(){
        return this.authenticationService;
    }

    public void setAuthenticationService(AuthenticationService service){
        this.authenticationService = service;
    }

  
}
