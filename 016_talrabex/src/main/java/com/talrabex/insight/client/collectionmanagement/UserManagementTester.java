/*
 * Runs a fixed sequence of seventeen checks against a remote security server's user, group and
 * share management, printing each check's elapsed time. main calls test once per code in ascending
 * order, and each call opens a fresh InsightUserClient, configures the shared InsightUserManager
 * singleton from that client's settings, then runs one case of a switch. Within a case, helper
 * results are chained: the list helpers return key lists that the "all" helpers walk, and the
 * create helpers return keys that the remove and membership helpers take. enter and exit bracket
 * only the step being measured, so setup and cleanup calls fall outside the printed time. The
 * client is closed in a finally block after every test, and any helper throws TestFailureException
 * when the server's answer does not match the request.
 */
package com.talrabex.insight.client.collectionmanagement;

import com.talrabex.insight.client.security.InsightUserManager;
import com.talrabex.insight.client.security.iface.IAuthorizationEntityKey;
import com.talrabex.insight.client.security.iface.IAuthorizationGroup;
import com.talrabex.insight.client.security.iface.IShare;
import com.talrabex.insight.client.security.iface.IShareAuthorizationKey;
import com.talrabex.insight.client.security.iface.IUser;
import com.talrabex.insight.client.security.iface.SecurityCallbackHandler;
import com.talrabex.insight.client.security.iface.SecurityServerConnectionException;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.security.InsightSecuritySettings;

import java.util.Iterator;
import java.util.List;

/**
 * Implements SecurityCallbackHandler so that `this` can be handed to every userManager call as the
 * callback; the manager obtains credentials through getUsername and getPassword, which both return
 * null here.
 */
public class UserManagementTester
    implements SecurityCallbackHandler
{
    /**
     * The same constant feeds both the client connection in getIUC and
     * InsightUserManager.configure, so the connection check and the manager always address one
     * server.
     */
    public static final String USER_SERVER_ADDRESS = "203.0.113.10";

    /**
     * Start time in milliseconds, written by enter and read by exit. It is static and holds a
     * single value, so timings only make sense while one test runs at a time and calls do not
     * nest.
     */
    public static long t0;

    /**
     * Stays null until configureLoginManager runs. Every helper dereferences it, so the helpers
     * work only when called from test after configuration. It is reassigned on each test call.
     */
    public static InsightUserManager userManager = null;

    /**
     * Test codes dispatched by the switch in test and printed as the test number by enter and
     * exit. A value outside 0 to 16 reaches the default branch, which still opens and closes a
     * client but runs nothing.
     */
    public static final int
        TEST_USER_LIST                  =  0,
        TEST_GROUP_LIST                 =  1,
        TEST_SHARE_LIST                 =  2,
        TEST_ALL_USERS                  =  3,
        TEST_ALL_GROUPS                 =  4,
        TEST_ALL_SHARES                 =  5,
        TEST_ADD_USER                   =  6,
        TEST_REMOVE_USER                =  7,
        TEST_ADD_GROUP                  =  8,
        TEST_REMOVE_GROUP               =  9,
        TEST_ADD_SHARE                  = 10,
        TEST_REMOVE_SHARE               = 11,
        TEST_ADD_USER_TO_GROUP          = 12,
        TEST_REMOVE_USER_FROM_GROUP     = 13,
        TEST_ADD_USER_TO_SHARE          = 14,
        TEST_REMOVE_USER_FROM_SHARE     = 15,
        TEST_SET_USER_SHARE_RIGHTS      = 16;

    /**
     * All seventeen calls share one try block, so the first caught exception skips every later
     * test. Exceptions other than the four caught types propagate out of main.
     */
    public static void main(String args[])
    {
        try {
            UserManagementTester umt = new UserManagementTester();
            umt.test(TEST_USER_LIST);
            umt.test(TEST_GROUP_LIST);
            umt.test(TEST_SHARE_LIST);
            umt.test(TEST_ALL_USERS);
            umt.test(TEST_ALL_GROUPS);
            umt.test(TEST_ALL_SHARES);
            umt.test(TEST_ADD_USER);
            umt.test(TEST_REMOVE_USER);
            umt.test(TEST_ADD_GROUP);
            umt.test(TEST_REMOVE_GROUP);
            umt.test(TEST_ADD_SHARE);
            umt.test(TEST_REMOVE_SHARE);
            umt.test(TEST_ADD_USER_TO_GROUP);
            umt.test(TEST_REMOVE_USER_FROM_GROUP);
            umt.test(TEST_ADD_USER_TO_SHARE);
            umt.test(TEST_REMOVE_USER_FROM_SHARE);
            umt.test(TEST_SET_USER_SHARE_RIGHTS);
        } catch (com.talrabex.insight.client.security.iface.SecurityServerConnectionException e) {
            e.printStackTrace();
        } catch (com.talrabex.insight.client.security.iface.AuthenticationException e) {
            e.printStackTrace();
        } catch (com.talrabex.insight.client.security.iface.AuthorizationException e) {
            e.printStackTrace();
        } catch (TestFailureException e) {
            // A TestFailureException carries the helper's mismatch text, for example "Failed to
            // delete user.", which is printed after this header.
            System.out.println("Test Failed.");
            System.out.println(e.getMessage());
        }

        // Reached after success and after each caught exception alike, so the process exit status
        // is zero in both cases.
        System.exit(0);
    }


    /**
     * Runs one check per call with its own connection, so no state carries over between codes
     * except the static userManager and t0.
     */
    public void test(int n) throws
        com.talrabex.insight.client.security.iface.AuthenticationException,
        com.talrabex.insight.client.security.iface.AuthorizationException,
        com.talrabex.insight.client.security.iface.SecurityServerConnectionException,
        TestFailureException
    {
        // setup, etc.
        InsightUserClient iuc = null;
        // Stays null for the cases that only pass it through, because every helper ignores its
        // chain parameter except allUsers, allGroups, allShares and the remove helpers, which cast
        // it.
        Object chainArg = null;
        try {
            // getIUC throws when the connection check fails. iuc is then still null, so the
            // finally block skips close and the exception reaches main.
            iuc = getIUC();
            // Must run before the switch, because every helper in the switch calls through
            // userManager.
            configureLoginManager(iuc);

            // run test.
            IAuthorizationEntityKey
                userKey, groupKey, shareKey;
                // Each case follows one pattern: prerequisites run before enter, the measured call
                // sits between enter and exit, and cleanup of anything the case created runs after
                // exit.
                switch (n) {
                    case TEST_USER_LIST :
                        enter(n);
                        getUserKeyList(chainArg);
                        exit(n);
                        return;
                    case TEST_GROUP_LIST:
                        enter(n);
                        getAuthorizationGroupKeyList(chainArg);
                        exit(n);
                        return;
                    case TEST_SHARE_LIST:
                        enter(n);
                        getShareKeyList(chainArg);
                        exit(n);
                        return;
                    // The key list is fetched and printed before enter, so the reported time
                    // covers only the per-key fetches in allUsers.
                    case TEST_ALL_USERS:
                        chainArg = getUserKeyList(chainArg);
                        enter(n);
                        allUsers(chainArg);
                        exit(n);
                        return;
                    case TEST_ALL_GROUPS:
                        chainArg = getAuthorizationGroupKeyList(chainArg);
                        enter(n);
                        allGroups(chainArg);
                        exit(n);
                        return;
                    case TEST_ALL_SHARES:
                        chainArg = getShareKeyList(chainArg);
                        enter(n);
                        allShares(chainArg);
                        exit(n);
                        return;
                    // Only the creation is timed. The removeUser call afterwards deletes the test
                    // user, and it throws TestFailureException if the server reports the deletion
                    // failed.
                    case TEST_ADD_USER:
                        enter(n);
                        chainArg = newUser(chainArg, "testAddUser");
                        exit(n);
                        removeUser(chainArg);
                        return;
                    case TEST_REMOVE_USER:
                        // The user is created untimed so that the removal is the only measured
                        // step. removeUser's Boolean result replaces chainArg but is not used
                        // afterwards.
                        chainArg = newUser(chainArg, "testRemoveUser");
                        enter(n);
                        chainArg = removeUser(chainArg);
                        exit(n);
                        return;
                    case TEST_ADD_GROUP:
                        enter(n);
                        // The literal "codeKey" is passed through as the group's code key, and
                        // only the returned name is checked in newGroup.
                        chainArg = newGroup(chainArg, "testAddGroup", "codeKey");
                        exit(n);
                        removeGroup(chainArg);
                        return;
                    case TEST_REMOVE_GROUP:
                        chainArg = newGroup(chainArg, "testRemoveGroup", "codeKey");
                        enter(n);
                        chainArg = removeGroup(chainArg);
                        exit(n);
                        return;
                    case TEST_ADD_SHARE:
                        enter(n);
                        chainArg = newShare(chainArg, "testAddShare");
                        exit(n);
                        removeShare(chainArg);
                        return;
                    case TEST_REMOVE_SHARE:
                        chainArg = newShare(chainArg, "testRemoveShare");
                        enter(n);
                        chainArg = removeShare(chainArg);
                        exit(n);
                        return;
                    case TEST_ADD_USER_TO_GROUP:
                        // The user and the group share one name, and each kind gets its own key.
                        // chainArg is still null here and is ignored by these helpers.
                        userKey = newUser(chainArg,  "testAddUserToGroup");
                        groupKey = newGroup(chainArg, "testAddUserToGroup", "codeKey");
                        enter(n);
                        addUserToGroup(chainArg, userKey, groupKey);
                        exit(n);
                        removeUser(userKey);
                        removeGroup(groupKey);
                        return;
                    case TEST_REMOVE_USER_FROM_GROUP:
                        userKey = newUser(chainArg,  "testRemoveUserFromGroup");
                        groupKey = newGroup(chainArg, "testRemoveUserFromGroup", "codeKey");
                        // The membership is created untimed as setup. addUserToGroup already
                        // verifies it on both sides, so a setup failure stops the case before
                        // enter.
                        addUserToGroup(chainArg, userKey, groupKey);
                        enter(n);
                        removeUserFromGroup(chainArg, userKey, groupKey);
                        exit(n);
                        removeUser(userKey);
                        removeGroup(groupKey);
                        return;
                    case TEST_ADD_USER_TO_SHARE:
                        userKey = newUser(chainArg,  "testAddUserToShare");
                        shareKey = newShare(chainArg, "testAddUserToShare");
                        enter(n);
                        addUserToShare(chainArg, userKey, shareKey);
                        exit(n);
                        removeUser(userKey);
                        removeShare(shareKey);
                        return;
                    case TEST_REMOVE_USER_FROM_SHARE:
                        userKey = newUser(chainArg,  "testRemoveUserFromShare");
                        shareKey = newShare(chainArg, "testRemoveUserFromShare");
                        // The link is set up untimed here too, and removeUserFromShare's
                        // empty-list checks depend on this being the only link of a freshly
                        // created user and share.
                        addUserToShare(chainArg, userKey, shareKey);
                        enter(n);
                        removeUserFromShare(chainArg, userKey, shareKey);
                        exit(n);
                        removeUser(userKey);
                        removeShare(shareKey);
                        return;
                    case TEST_SET_USER_SHARE_RIGHTS:
                        userKey = newUser(chainArg,  "testSetUserShareRights");
                        shareKey = newShare(chainArg, "testSetUserShareRights");
                        // setUserShareRights reads the user's first share authorization key, which
                        // exists only because addUserToShare has just linked this new user to one
                        // share.
                        addUserToShare(chainArg, userKey, shareKey);
                        enter(n);
                        setUserShareRights(chainArg, userKey, true, true, true);
                        exit(n);
                        removeUser(userKey);
                        removeShare(shareKey);
                        return;
                    // Unknown codes do nothing; the client opened above is still closed by the
                    // finally block.
                    default:
                        return;
                }
        } finally {
            // Runs on every return path and on exceptions, so each test closes the connection it
            // opened.
            if (iuc != null) {
                iuc.close();
            }
        }
    }

    /**
     * Fetches all user keys, prints each one, and returns the list so that the TEST_ALL_USERS case
     * can pass it to allUsers. The chain argument is not read.
     */
    public List getUserKeyList(Object chain) throws
        com.talrabex.insight.client.security.iface.AuthenticationException,
        com.talrabex.insight.client.security.iface.AuthorizationException,
        com.talrabex.insight.client.security.iface.SecurityServerConnectionException,
        TestFailureException
    {
        List rc = userManager.getUserKeys(this);
        listPrint(rc);
        return rc;
    }

    /**
     * Same as getUserKeyList for authorization group keys; its result feeds allGroups.
     */
    public List getAuthorizationGroupKeyList(Object chain) throws
        com.talrabex.insight.client.security.iface.AuthenticationException,
        com.talrabex.insight.client.security.iface.AuthorizationException,
        com.talrabex.insight.client.security.iface.SecurityServerConnectionException,
        TestFailureException
    {
        List rc = userManager.getAuthorizationGroupKeys(this);
        listPrint(rc);
        return rc;
    }

    /**
     * Same as getUserKeyList for share keys; its result feeds allShares.
     */
    public List getShareKeyList(Object chain) throws
        com.talrabex.insight.client.security.iface.AuthenticationException,
        com.talrabex.insight.client.security.iface.AuthorizationException,
        com.talrabex.insight.client.security.iface.SecurityServerConnectionException,
        TestFailureException
    {
        List rc = userManager.getShareKeys(this);
        listPrint(rc);
        return rc;
    }

    public void allUsers(Object chain) throws
        com.talrabex.insight.client.security.iface.AuthenticationException,
        com.talrabex.insight.client.security.iface.AuthorizationException,
        com.talrabex.insight.client.security.iface.SecurityServerConnectionException,
        TestFailureException
    {
        // chain must be the List returned by getUserKeyList. An empty list prints nothing, and a
        // null chain would throw NullPointerException at iterator().
        List userKeys = (List)chain;
        Iterator it = userKeys.iterator();
        while (it.hasNext()) {
            // One server round trip per key. The cast requires every list element to be an
            // IAuthorizationEntityKey.
            IUser user = userManager.getUser(this, (IAuthorizationEntityKey)it.next());
            System.out.println(user);
        }
    }

    public void allGroups(Object chain) throws
        com.talrabex.insight.client.security.iface.AuthenticationException,
        com.talrabex.insight.client.security.iface.AuthorizationException,
        com.talrabex.insight.client.security.iface.SecurityServerConnectionException,
        TestFailureException
    {
        List groupKeys = (List)chain;
        Iterator it = groupKeys.iterator();
        while (it.hasNext()) {
            // As in allUsers, each group key costs one server call, and the group object is
            // printed through its toString.
            IAuthorizationGroup group = userManager.getAuthorizationGroup(this, (IAuthorizationEntityKey)it.next());
            System.out.println(group);
        }
    }

    public void allShares(Object chain) throws
        com.talrabex.insight.client.security.iface.AuthenticationException,
        com.talrabex.insight.client.security.iface.AuthorizationException,
        com.talrabex.insight.client.security.iface.SecurityServerConnectionException,
        TestFailureException
    {
        List shareKeys = (List)chain;
        Iterator it = shareKeys.iterator();
        while (it.hasNext()) {
            // Fetches and prints each share by key, one call per element of the list from
            // getShareKeyList.
            IShare share = userManager.getShare(this, (IAuthorizationEntityKey)it.next());
            System.out.println(share);
        }
    }


    /**
     * Creates a user and checks that the server's key identifies it by the requested name. For
     * example, "testAddUser" must come back as unique identifier "testAddUser", or the test fails.
     */
    public IAuthorizationEntityKey newUser(Object chain, String name) throws
        com.talrabex.insight.client.security.iface.AuthenticationException,
        com.talrabex.insight.client.security.iface.AuthorizationException,
        com.talrabex.insight.client.security.iface.SecurityServerConnectionException,
        TestFailureException
    {
        IAuthorizationEntityKey key = userManager.addUser(this, name);
        if (!key.getUniqueIdentifier().equals(name)) {
            throw new TestFailureException("new user key is wrong");
        }
        return key;
    }

    public Boolean removeUser(Object chain) throws
        com.talrabex.insight.client.security.iface.AuthenticationException,
        com.talrabex.insight.client.security.iface.AuthorizationException,
        com.talrabex.insight.client.security.iface.SecurityServerConnectionException,
        TestFailureException
    {
        // Wraps the server's boolean result, so this method only ever returns TRUE; false becomes
        // TestFailureException. chain must be the IAuthorizationEntityKey from newUser.
        Boolean rc = new Boolean(userManager.removeUser(this, (IAuthorizationEntityKey)chain));
        if (rc.booleanValue()) return rc;
        throw new TestFailureException("Failed to delete user.");
    }

    public IAuthorizationEntityKey newGroup(Object chain, String name, String codeKey) throws
        com.talrabex.insight.client.security.iface.AuthenticationException,
        com.talrabex.insight.client.security.iface.AuthorizationException,
        com.talrabex.insight.client.security.iface.SecurityServerConnectionException,
        TestFailureException
    {
        // The name and code key are sent together, but only the name is compared against the
        // returned unique identifier.
        IAuthorizationEntityKey key = userManager.addUserGroup(this, name, codeKey);
        if (!key.getUniqueIdentifier().equals(name)) {
            throw new TestFailureException("new group key is wrong");
        }
        return key;
    }

    public Boolean removeGroup(Object chain) throws
        com.talrabex.insight.client.security.iface.AuthenticationException,
        com.talrabex.insight.client.security.iface.AuthorizationException,
        com.talrabex.insight.client.security.iface.SecurityServerConnectionException,
        TestFailureException
    {
        // As in removeUser, a false result from the server becomes TestFailureException instead of
        // a return value.
        Boolean rc = new Boolean(userManager.removeUserGroup(this, (IAuthorizationEntityKey)chain));
        if (rc.booleanValue()) return rc;
        throw new TestFailureException("Failed to delete group.");
    }

    public IAuthorizationEntityKey newShare(Object chain, String name) throws
        com.talrabex.insight.client.security.iface.AuthenticationException,
        com.talrabex.insight.client.security.iface.AuthorizationException,
        com.talrabex.insight.client.security.iface.SecurityServerConnectionException,
        TestFailureException
    {
        // Creates a share and requires its unique identifier to equal the requested name.
        IAuthorizationEntityKey key = userManager.addShare(this, name);
        if (!key.getUniqueIdentifier().equals(name)) {
            throw new TestFailureException("new user key is wrong");
        }
        return key;
    }

    public Boolean removeShare(Object chain) throws
        com.talrabex.insight.client.security.iface.AuthenticationException,
        com.talrabex.insight.client.security.iface.AuthorizationException,
        com.talrabex.insight.client.security.iface.SecurityServerConnectionException,
        TestFailureException
    {
        // chain must be the share key from newShare, and a false result is turned into a failure.
        Boolean rc = new Boolean(userManager.removeShare(this, (IAuthorizationEntityKey)chain));
        if (rc.booleanValue()) return rc;
        throw new TestFailureException("Failed to delete share.");
    }

    public Boolean addUserToGroup(Object chain, IAuthorizationEntityKey userKey, IAuthorizationEntityKey groupKey) throws
        com.talrabex.insight.client.security.iface.AuthenticationException,
        com.talrabex.insight.client.security.iface.AuthorizationException,
        com.talrabex.insight.client.security.iface.SecurityServerConnectionException,
        TestFailureException
    {
        // A true result alone is not trusted. The user and the group are re-fetched, and each side
        // must list the other. contains relies on the server's key objects being equal to the
        // local keys.
        boolean rc = userManager.addUserToGroup(this, userKey, groupKey);
        if (rc) {
            IUser user = userManager.getUser(this, userKey);
            if (!user.getAuthorizationGroupKeys().contains(groupKey)) {
                throw new TestFailureException("User group not in user obtained from server.");
            }
            IAuthorizationGroup group = userManager.getAuthorizationGroup(this, groupKey);
            if (!group.getUserKeys().contains(userKey)) {
                throw new TestFailureException("User not in group obtained from server.");
            }
        } else {
            throw new TestFailureException("Failed to add user to group.");
        }
        return Boolean.TRUE;
    }

    public Boolean removeUserFromGroup(Object chain, IAuthorizationEntityKey userKey, IAuthorizationEntityKey groupKey) throws
        com.talrabex.insight.client.security.iface.AuthenticationException,
        com.talrabex.insight.client.security.iface.AuthorizationException,
        com.talrabex.insight.client.security.iface.SecurityServerConnectionException,
        TestFailureException
    {
        // Mirror of addUserToGroup: after a true result, neither the re-fetched user nor the
        // re-fetched group may still reference the other.
        boolean rc = userManager.removeUserFromGroup(this, userKey, groupKey);
        if (rc) {
            IUser user = userManager.getUser(this, userKey);
            if (user.getAuthorizationGroupKeys().contains(groupKey)) {
                throw new TestFailureException("User group still in user obtained from server.");
            }
            IAuthorizationGroup group = userManager.getAuthorizationGroup(this, groupKey);
            if (group.getUserKeys().contains(userKey)) {
                throw new TestFailureException("User still in group obtained from server.");
            }
        } else {
            throw new TestFailureException("Failed to remove user from group.");
        }
        return Boolean.TRUE;
    }

    public Boolean addUserToShare(Object chain, IAuthorizationEntityKey userKey, IAuthorizationEntityKey shareKey) throws
        com.talrabex.insight.client.security.iface.AuthenticationException,
        com.talrabex.insight.client.security.iface.AuthorizationException,
        com.talrabex.insight.client.security.iface.SecurityServerConnectionException,
        TestFailureException
    {
        // The user is linked to the share with all three boolean flags false.
        boolean rc = userManager.addUserToShare(this, userKey, shareKey, false, false, false);
        if (rc) {
            IUser user = userManager.getUser(this, userKey);
            // Only the first entry is checked, which holds because the user was just created with
            // no other shares; an empty list would throw IndexOutOfBoundsException. Unique
            // identifiers are compared because a share authorization key is a different object
            // from the share key.
            IShareAuthorizationKey userShareKey = (IShareAuthorizationKey)user.getShareAuthorizationKeys().get(0);
            if (!userShareKey.getUniqueIdentifier().equals(shareKey.getUniqueIdentifier())) {
                throw new TestFailureException("Share not in user obtained from server.");
            }
            IShare share = userManager.getShare(this, shareKey);
            // From the share's side, its first authorization key must identify the user, again
            // compared by unique identifier.
            IShareAuthorizationKey shareUserKey = (IShareAuthorizationKey)share.getShareAuthorizationKeys().get(0);
            if (!shareUserKey.getUniqueIdentifier().equals(userKey.getUniqueIdentifier())) {
                throw new TestFailureException("User not in share obtained from server.");
            }
        } else {
            throw new TestFailureException("Failed to add user to share.");
        }
        return Boolean.TRUE;
    }

    public Boolean removeUserFromShare(Object chain, IAuthorizationEntityKey userKey, IAuthorizationEntityKey shareKey) throws
        com.talrabex.insight.client.security.iface.AuthenticationException,
        com.talrabex.insight.client.security.iface.AuthorizationException,
        com.talrabex.insight.client.security.iface.SecurityServerConnectionException,
        TestFailureException
    {
        // The checks below require both lists to be empty, not just missing this link, which works
        // only because the user and the share were created fresh with a single link.
        boolean rc = userManager.removeUserFromShare(this, userKey, shareKey);
        if (rc) {
            IUser user = userManager.getUser(this, userKey);
            if (user.getShareAuthorizationKeys().size() > 0) {
                throw new TestFailureException("User obtained from server has shares.");
            }
            IShare share = userManager.getShare(this, shareKey);
            if (share.getShareAuthorizationKeys().size() > 0) {
                throw new TestFailureException("Share obtained from server has users.");
            }
        } else {
            throw new TestFailureException("Failed to remove user from share.");
        }
        return Boolean.TRUE;
    }

    public Boolean setUserShareRights(Object chain, IAuthorizationEntityKey userKey, boolean write, boolean delete, boolean create) throws
        com.talrabex.insight.client.security.iface.AuthenticationException,
        com.talrabex.insight.client.security.iface.AuthorizationException,
        com.talrabex.insight.client.security.iface.SecurityServerConnectionException,
        TestFailureException
    {
        // Reads the user's current first share key, changes its three rights locally, sends it
        // back, then re-fetches the user to confirm the server stored them.
        IUser user = userManager.getUser(this, userKey);
        IShareAuthorizationKey rightsKey = (IShareAuthorizationKey)user.getShareAuthorizationKeys().get(0);
        rightsKey.setWrite(write);
        rightsKey.setDelete(delete);
        rightsKey.setCreate(create);
        // The whole modified key object is sent, so the server learns which share and user it
        // belongs to from the key itself.
        boolean rc = userManager.setUserShareRights(this, rightsKey);
        if (rc) {
            user = userManager.getUser(this, userKey);
            // Exactly one share key is expected. A count of zero or two means the update added or
            // lost a link rather than changing the existing one.
            if (user.getShareAuthorizationKeys().size() != 1) {
                throw new TestFailureException("User obtained from server has wrong number of share keys.");
            }
            rightsKey = (IShareAuthorizationKey)user.getShareAuthorizationKeys().get(0);
            // Each right must now be set, matching the true values the TEST_SET_USER_SHARE_RIGHTS
            // case passes.
            if (!rightsKey.isWrite()) {
                throw new TestFailureException("User obtained from server does not have write priv.");
            }
            if (!rightsKey.isDelete()) {
                throw new TestFailureException("User obtained from server does not have delete priv.");
            }
            if (!rightsKey.isCreate()) {
                throw new TestFailureException("User obtained from server does not have create priv.");
            }
        } else {
            throw new TestFailureException("Failed to set user share rights");
        }
        return Boolean.TRUE;
      }


  /**
   * Opens a client to the configured server and hands it back only when isConnectionGood reports
   * success. Otherwise it throws, which lets test skip configuration and the switch entirely.
   */
  public InsightUserClient getIUC() throws SecurityServerConnectionException
     {
         InsightUserClient iuc = new InsightUserClient(USER_SERVER_ADDRESS);

         if (iuc.isConnectionGood())
         {
             return iuc;
         }

         throw new SecurityServerConnectionException(false, true);
     }


    private void configureLoginManager(InsightUserClient iuc)
    {
        // The settings come from the live client, so the manager is configured with whatever the
        // server reports on each connection.
        InsightSecuritySettings securtyProps = iuc.getInsightSecuritySettings();

        // configure must run before getInstance, which returns the singleton built from these
        // settings. It runs again on every test, replacing the previous configuration.
        InsightUserManager.configure(USER_SERVER_ADDRESS, securtyProps);
        userManager = InsightUserManager.getInstance();
    }


    /**
     * Callback credential for the security manager; always null here.
     */
    public String getUsername()
    {
        return null;
    }


    /**
     * Callback password; always null, like getUsername.
     */
    public String getPassword()
    {
        return null;
    }


    private void enter(int n)
    {
        // Overwrites the shared start time, so a second enter before exit would discard the first
        // start.
        t0 = System.currentTimeMillis();
        System.out.println("Entered test " + n);
    }



    private void exit(int n)
    {
        // Elapsed milliseconds since the last enter; for example, t0 = 1000 and a current time of
        // 1250 print "Total time: 250".
        long delta = System.currentTimeMillis() - t0;
        System.out.println("Finished test " + n + ". Total time: " + delta );
    }



    /**
     * Prints each element on its own line using its toString. An empty list prints nothing, and a
     * null list would throw NullPointerException.
     */
    private void listPrint(List in)
    {
        Iterator it = in.iterator();
        while (it.hasNext()) {
            System.out.println(it.next());
        }
    }

}
