/*
 * Tracks the live client sessions of one pool and splits its session limit between per-group
 * reserves and a shared communal allotment. setUserGroups adopts the groups whose pool ID matches
 * this pool, caps their summed reserves at the limit and caches that sum. addNewSession,
 * renewSession, removeSession and checkForTimeouts then add or drop UserGroupConnection entries in
 * the sessions Vector. Each add or drop moves either the group's own reserve counter or
 * COMMUNAL_COUNTER, and the availability checks compare those counters against the reserves and
 * the remaining limit.
 */
package com.talrabex.insight.server.usergroup;

import com.talrabex.insight.server.InsightSmartServer;
import com.talrabex.insight.server.links.LinkCodeGenerator;

import java.util.Enumeration;
import java.util.Vector;

public class UserGroupConnectionPool
{
    protected int poolID;
    protected String poolName;

    /**
     * -- This member var is used to basically "undo" a change of the
     * -- sessionLimit, restoring the limit that was in place before the
     * -- last call to setSessionLimit() (see rollback()).
     */
    protected int lastConnectionLimit = 0;

    protected int maxConnections;
    protected Vector sessions = new Vector();
    /**
     * Counts sessions opened without a reserved slot; it is shared by all groups in this pool,
     * while reserved sessions count on each group's own reserveCounter.
     */
    protected UserGroupReserveCounter COMMUNAL_COUNTER = new UserGroupReserveCounter();
    /**
     * Cached sum of member reserves, rebuilt only by setUserGroups and
     * getRequestedReserveCount(true).
     */
    protected int totalReserveRequests = 0;
    protected Vector userGroups = new Vector();
    protected int timeoutMinutes;
    protected InsightSmartServer serverParent;

    public UserGroupConnectionPool(int poolID, String poolName, int maxConnections, InsightSmartServer serverParent)
    {
        this.poolID = poolID;
        this.poolName = poolName;
        this.maxConnections = maxConnections;
        this.serverParent = serverParent;
        this.lastConnectionLimit = maxConnections;
    }

    public void setTimeoutMinutes(int timeoutMinutes) {
        this.timeoutMinutes = timeoutMinutes;
    }

    public int getTimeoutMinutes() {
        return timeoutMinutes;
    }

    public int getPoolID() {
        return poolID;
    }

    public String getPoolName() {
        return poolName;
    }
    public void setPoolName(String name) {
        poolName = name;
    }

    public int getSessionCount() {
        return sessions.size();
    }
    public int getSessionLimit() {
        return maxConnections;
    }

    /**
     * Only one previous value is kept, so 10, then setSessionLimit(8), then setSessionLimit(6),
     * then rollback() gives 8. Reserves already assigned are not re-capped to the new limit.
     */
    public void setSessionLimit(int maxConnections) {
        lastConnectionLimit = this.maxConnections;
        this.maxConnections = maxConnections;
    }

    public int getUserGroupCount() {
        return userGroups.size();
    }

    public void rollback() {
        maxConnections = lastConnectionLimit;
    }

    /**
     * Pools built with the same ID compare equal even if their names or limits differ.
     */
    public boolean equals(Object obj) {
        if (obj instanceof UserGroupConnectionPool) {
            UserGroupConnectionPool pool = (UserGroupConnectionPool)obj;
            return poolID == pool.getPoolID();
        } // fi
        return super.equals(obj);
    } // end equals()


    /**
     * Vector.contains and indexOf call key.equals(element), so lookups and duplicate checks rely
     * on this key's equals matching a UserGroupConnection.
     */
    public UserGroupConnectionKey getKey(String ipAddress, String localIPAddress, UserGroup userGroup) {
        return new UserGroupConnectionKey(ipAddress, localIPAddress, userGroup);
    }

    public int getRequestedReserveCount() {
        return getRequestedReserveCount(false);
    }

    /**
     * Without recalculation this returns the cached total. Recalculating sums the groups' current
     * reserves without the cap that setUserGroups applies.
     */
    public int getRequestedReserveCount(boolean recalculate) {
        if (recalculate) {
            totalReserveRequests = 0;
            for (int i = 0; i < userGroups.size(); i++)
                totalReserveRequests += ((UserGroup)userGroups.elementAt(i)).getConnectionReserve();
        } // fi
        return totalReserveRequests;
    }

    /**
     * A null list leaves the current groups untouched; otherwise the list is rebuilt from scratch.
     */
    public void setUserGroups(Vector userGroupList)
    {
        if (userGroupList != null) {
            totalReserveRequests = 0;
            userGroups.removeAllElements();
            UserGroup aUserGroup;
            for (int i = 0; i < userGroupList.size(); i++) {
                aUserGroup = (UserGroup)userGroupList.elementAt(i);
                if (poolID == aUserGroup.getPoolID()) {
                    aUserGroup.setConnectionPool(this);
                    // An existing counter is kept, so reserved sessions already open stay counted
                    // when the list is reapplied.
                    if (aUserGroup.reserveCounter == null)
                        aUserGroup.reserveCounter = new UserGroupReserveCounter();

                    // Disallow adding to the max. Make sure and constrain the
                    // reserve to the sessionLimit()
                    if (totalReserveRequests + aUserGroup.getConnectionReserve() > maxConnections)
                        aUserGroup.setConnectionReserve(maxConnections - totalReserveRequests);

                    // Caps apply in list order: with a limit of 10 and reserves of 6 then 7, the
                    // second is cut to 4 and any later group gets 0.
                    totalReserveRequests += aUserGroup.getConnectionReserve();

                    userGroups.addElement(aUserGroup);
                } // fi
            } // rof
        } // fi
    }
    /**
     * The cached reserve total is not reduced here; getRequestedReserveCount(true) recomputes it.
     */
    public void removeUserGroup(UserGroup userGroup) {
        if (userGroup != null && userGroups.contains(userGroup)) {
            UserGroupConnection ugc;
            for (int i = 0; i < sessions.size(); i++) {
                ugc = (UserGroupConnection)sessions.elementAt(i);
                if (ugc.getUserGroup().equals(userGroup)
                        && removeSession(ugc.getIPAddress(), ugc.getLocalIPAddress(), userGroup))
                    i--; // the next session has moved into this slot
            } // rof

            // Sessions must be dropped before the pool ID and counter are cleared, because
            // adjustReserveCount ignores a group that no longer matches and would leave its
            // counter raised.
            userGroups.removeElement(userGroup);
            userGroup.setPoolID(-1);
            userGroup.setConnectionPool(null);

            // Clear the old reserveCounter since the UserGroup
            // might still be sitting around.
            userGroup.reserveCounter = null;
        } // fi
    } // end removeUserGroup()

    public int getFilledReserveCount(UserGroup userGroup) {
        if (userGroup != null && userGroup.getPoolID() == poolID && userGroup.reserveCounter != null)
            return userGroup.reserveCounter.count;
        return -1; // null argument, or unmanaged user group
    }

    /**
     * With a reserve of 3, counts 0 to 2 answer true and 3 answers false.
     */
    public boolean areReservedSessionsAvailable(UserGroup userGroup) {
        if (userGroup != null && userGroup.getPoolID() == poolID && userGroup.reserveCounter != null)
            return userGroup.reserveCounter.count < userGroup.getConnectionReserve();
        return false; // null argument, or unmanaged user group
    }

    /**
     * With a limit of 10 and reserves of 3 and 4, this stays true while COMMUNAL_COUNTER is below
     * 3.
     */
    public boolean areCommunalSessionsAvailable() {
        return COMMUNAL_COUNTER.count < (maxConnections - getRequestedReserveCount());
    }

    /**
     * A group outside this pool, or one without a counter, changes no counter, so its sessions sit
     * in the Vector uncounted.
     */
    protected void adjustReserveCount(UserGroup userGroup, boolean increment, boolean reservedConnection)
    {
        if ((userGroup != null) && (userGroup.getPoolID() == poolID) && (userGroup.reserveCounter != null))
        {
            UserGroupReserveCounter counter = COMMUNAL_COUNTER;

            // if we're not using a reserved connection, adjust the communal counter
            if(reservedConnection)
                counter = userGroup.reserveCounter;

            if (increment)
                counter.inc();
            else
                counter.dec();
        }
    }

    /**
     * A duplicate returns null and leaves the counters unchanged. Capacity is not checked here,
     * and timeoutMinutes is passed on in seconds.
     */
    public UserGroupConnection addNewSession(String ipAddress, String localIPAddress, UserGroup userGroup, boolean reservedConnection)
    {
        UserGroupConnectionKey key = getKey(ipAddress, localIPAddress, userGroup);
        if (!sessions.contains(key))
        {
            adjustReserveCount(userGroup, true, reservedConnection);
            UserGroupConnection connection = new UserGroupConnection(ipAddress, localIPAddress, userGroup, (timeoutMinutes * 60), reservedConnection);
            sessions.addElement(connection);
            return connection;
        } // fi
        return null;
    } // end addNewSession()

    /**
     * The live Vector is returned, so removals made through it skip the counters and the link
     * unpublishing.
     */
    public Vector getSessions() {
        return sessions;
    }

    public UserGroupConnection getSession(String ipAddress, String localIPAddress, UserGroup userGroup) {
        UserGroupConnectionKey key = getKey(ipAddress, localIPAddress, userGroup);
        int index = sessions.indexOf(key);
        if (index > -1)
            return (UserGroupConnection)sessions.elementAt(index);
        return null;
    } // end getSession()

    public boolean removeSession(String ipAddress, String localIPAddress, UserGroup userGroup)
    {
        UserGroupConnectionKey key = getKey(ipAddress, localIPAddress, userGroup);
        int index = sessions.indexOf(key);

        if (index > -1)
        {
            UserGroupConnection connection = (UserGroupConnection)sessions.elementAt(index);
            // release the counter of this connection's own UserGroup

            adjustReserveCount(connection.getUserGroup(), false, connection.isUsingReservedConnection());
            sessions.removeElementAt(index);

            // Links carrying this session's address header are unpublished while holding the link
            // file manager's lock.
            synchronized(serverParent.getLinkFileManager()){
              serverParent.unpublishLinksWithFragment(LinkCodeGenerator.getIPAddressHeader(connection.getIPAddress(),
                                                                          connection.getLocalIPAddress()));
            } // end syn()
            return true;
        }
        return false;
    } // end removeSession()

    /**
     * A miss adds a session that counts on COMMUNAL_COUNTER, even if the group still has reserve
     * room.
     */
    public void renewSession(String ipAddress, String localIPAddress, UserGroup userGroup)
    {
        UserGroupConnectionKey key = getKey(ipAddress, localIPAddress, userGroup);
        int index = sessions.indexOf(key);
        if (index > -1)
        {
            UserGroupConnection connection = (UserGroupConnection)sessions.elementAt(index);
            connection.heardFrom();
        }

        // If we cant find the connection, create a new, non-reserved one...
        else
            addNewSession(ipAddress, localIPAddress, userGroup, false);
    } // end renewSession()

    public void checkForTimeouts()
    {
        Enumeration en = sessions.elements();
        UserGroupConnection connection;
        int sessionCount = 0;
        int timedOutCount = 0;

        while (en.hasMoreElements()) {
            connection = (UserGroupConnection)en.nextElement();
            if (connection.isTimedOut()) {
                // The logged session count still includes this session, which is removed just
                // after.
                serverParent.logAccess(null, null, connection.getIPAddress(),
                                       connection.getLocalIPAddress(), null,
                                       connection.getGroupName(),
                                       null, null, null, null, poolName, getSessionCount()+"", "unknown", "timedout", null);
                removeSession(connection.getIPAddress(), connection.getLocalIPAddress(), connection.getUserGroup());
                timedOutCount++;
                continue;
            } // fi
            sessionCount++;
        } // elihw
    } // end checkForTimeouts()



}
