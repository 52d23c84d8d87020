/*
 * Serializable record of a user group session's outcome: start flag, timeout in minutes, group
 * name, code key and profile ID.
 */
package com.talrabex.insight.server.usergroup;

import java.io.Serializable;

public class UserGroupSessionResults implements Serializable{
    /**
     * A fixed version ID lets saved instances still deserialize after compatible changes to this
     * class.
     */
    public static final long serialVersionUID = 2634709064231858633L;
    public boolean sessionStarted = false;
    public int timeoutMinutes = 0;
    public String sessionGroupName;
    public String sessionCodeKey;
    public int profileID;
}
