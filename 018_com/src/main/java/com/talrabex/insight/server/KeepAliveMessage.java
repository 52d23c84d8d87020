package com.talrabex.insight.server;

import java.io.Serializable;

/**
 * Message to be sent to the C++Servers to let them know that the Insight User 
 * Server is still active.
 *
 */

public class KeepAliveMessage implements Serializable {

    /**
     * Change the serial version ID whenever there is a new serialized version
     * of this class
     */

    static final long serialVersionUID = 2956298382484020655L;

       /**
     * The server is still active.
     */

    public static final int KEEP_ALIVE = 0;


    /**
     * Lets the C++Server know that it succeeded.
     */

    public static final int SUCCESS = 1;

    /**
     * Lets the C++Server know that it failed.
     */

    public static final int FAILURE = -1;
    
    /**
     * The status condition of the server.
     */
    
    protected int transmissionStatus = KEEP_ALIVE;

    public void setFailure() {
        // Callers read the status through getStatus; FAILURE is -1, SUCCESS 1 and KEEP_ALIVE 0.
        transmissionStatus = FAILURE;
    }
    
    public void setKeepAlive() {
        transmissionStatus = KEEP_ALIVE;
    }
    
    public void setSuccess() {
        transmissionStatus = SUCCESS;
    }
    
    public int getStatus() {
        return transmissionStatus;
    }

}
