/*
 * Authenticates users in two steps around a shared SessionManager. validate(Login) checks the
 * login's credentials, and any collection it selects, through a CollectionAccess, then registers
 * the login to obtain a session id. validate(sessionId, userAddress) later exchanges that id for
 * the stored Login by removing it from the manager, so each id can be redeemed once. It can also
 * require the caller's address to match the address stored on the login. The session manager must
 * be injected before either validate call.
 */
package com.talrabex.las.security;

import com.talrabex.las.LASException;
import com.talrabex.las.insight.collection.CollectionAccess;
import com.talrabex.las.service.AuthenticationService;
import com.talrabex.las.service.SessionManager;
import com.talrabex.las.util.ExceptionUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LASAuthenticationService implements AuthenticationService
{
    //*************************************************************************
    // Properties
    //*************************************************************************
    protected final Log logger = LogFactory.getLog(getClass());
    /**
     * When true, redeeming a session id also requires the supplied user address to equal the
     * Login's stored user address; by default only the session id is checked.
     */
    protected boolean validateRemoteAddress = false;
    //*************************************************************************
    // Members
    //*************************************************************************
    // A session manager that this authentication service will use to validate
    // with.
    private SessionManager sessionManager = null;

    //*************************************************************************
    // Public Methods
    //*************************************************************************
    //---- Interface AuthenticationService

    public Login validate( String sessionId, String userAddress ) throws LASException
    {
        // Validate against the session manager.
        Login login = sessionManager.removeSessionId( sessionId );
        logger.info("validate(..) sessionId = " + sessionId);
        logger.info("validate(..) login = " + login);
        logger.info("validate(..) userAddress = " + userAddress);
        logger.info("validate(..) login userAddress = " + (login != null ? login.getUserAddress() : null));
        logger.info("validate(..) validateRemoteAddress = " + validateRemoteAddress);
        
        // Logging only: records the address mismatch before the combined check below handles the
        // same case. userAddress must be non-null whenever the flag is on and a login was found,
        // since equals is called on it.
        if ((validateRemoteAddress)&&(login != null)&&(!userAddress.equals(login.getUserAddress()))) {
            logger.info("validate(..) userAddress (" + userAddress + ") is not equal to login userAddress (" + login.getUserAddress() + ")");
        }

        // An unknown or already-redeemed id (null from removeSessionId), or a different address
        // while the flag is on, goes to ExceptionUtil with key error.invalid-login-from-studio.
        // Otherwise the last access time is refreshed. The login was taken out of the manager
        // above and is not put back here.
        if( login == null ||
            validateRemoteAddress &&
            !userAddress.equals( login.getUserAddress() ) )
        {
            // Invalid login
            ExceptionUtil.throwLASException( "error.invalid-login-from-studio" );
        }
        else
        {
            // Set latest access time
            login.setLastAccessTime( System.currentTimeMillis() );
        }

        return( login );
    }
    
    /**
     * Authenticates with the login's user name, password and user server address, reusing the
     * login's CollectionAccess when it already has one.
     */
    public String validate( Login login ) throws LASException
    {
      CollectionAccess cAccess = login.getCollectionAccess();
      if (cAccess == null) {
          cAccess = new CollectionAccess();
      }

      cAccess.setInsightUsername( login.getUserName() );
      cAccess.setInsightPassword( login.getPassword() );
      cAccess.setUserServerAddress( login.getUserServerAddress() );
      
      logger.info("validate(..): user = " + cAccess.getInsightUsername());
      logger.info("validate(..): user server address = " + cAccess.getuserServerAddress());
      
      // first validate user
      try {
        cAccess.authenticateUser();
      }
      catch ( Exception se ) {
          se.printStackTrace();
          ExceptionUtil.throwLASException( "error.invalid-login" );
      }
      
      // then validate collection
      if (login.getInstitutionId() != null && login.getCollectionId() != 0 && login.getVcId() != null)
      {
          // A collection is selected only when institution id and vc id are non-null and
          // collection id is non-zero; for institution "abc", collection 12 and vc "v1", the id is
          // passed as the string "12".
          cAccess.addSelectedCollection( login.getInstitutionId(), Long.toString( login.getCollectionId() ), login.getVcId() );
          try {
            cAccess.createEntityAccess();
          }
          catch ( LASException le ) {
              // An LASException from entity access passes through unchanged; any other failure is
              // reported under error.invalid-collection-selected.
              throw le;
          }
          catch ( Exception e ) {
              e.printStackTrace();
              ExceptionUtil.throwLASException( "error.invalid-collection-selected" );
          }
      }
      
      // Attached before registering so the stored Login carries its authenticated access;
      // addSessionId assigns the fresh session id that the return line reads back.
      login.setCollectionAccess( cAccess );
      sessionManager.addSessionId( login );
      
      return( login.getSessionId() );
    }

    public SessionManager getSessionManager() { return( sessionManager ); }
    public void setSessionManager( SessionManager theSessionManager )
    {
        sessionManager = theSessionManager;
    }
    
    public boolean getValidateRemoteAddress() { return( validateRemoteAddress ); }
    public void setValidateRemoteAddress( boolean b )
    {
        validateRemoteAddress = b;
    }
}
