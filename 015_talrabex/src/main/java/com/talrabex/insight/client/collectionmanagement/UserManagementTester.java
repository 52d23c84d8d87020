/*
 * Runs a fixed series of seventeen numbered tests against a security server through the shared
 * InsightUserManager. The tests list user, group and share keys, fetch each entity, create and
 * delete users, groups and shares, and add, remove and set user rights on groups and shares. Each
 * call to test opens a new InsightUserClient, configures the static manager from that client's
 * security settings, runs one case, and closes the client in a finally block. enter and exit time
 * the tested step through the static t0. A failed check throws TestFailureException; main catches
 * it or any security exception, prints it, skips the tests that remain and exits.
 */
package com.talrabex.insight.client.collectionmanagement;

import com.talrabex.insight.client.security.InsightUserManager;
import com.talrabex.insight.client.security.iface.AuthenticationException;
import com.talrabex.insight.client.security.iface.AuthorizationException;
import com.talrabex.insight.client.security.iface.IAuthorizationEntityKey;
import com.talrabex.insight.client.security.iface.IAuthorizationGroup;
import com.talrabex.insight.client.security.iface.IShare;
import com.talrabex.insight.client.security.iface.IShareAuthorizationKey;
import com.talrabex.insight.client.security.iface.IUser;
import com.talrabex.insight.client.security.iface.SecurityCallbackHandler;
import com.talrabex.insight.client.security.iface.SecurityServerConnectionException;
import com.talrabex.insight.server.InsightUserClient;

import java.util.Iterator;
import java.util.List;

public class UserManagementTester
    implements SecurityCallbackHandler
{
    /**
     * One fixed address is used both to open each InsightUserClient and to configure the manager.
     */
    public static final String USER_SERVER_ADDRESS = "203.0.113.139";

    /**
     * Start time in milliseconds, written by enter and read by exit; since it is a single static
     * value, a second enter before exit would overwrite it.
     */
    public static long t0;
    /**
     * Null until configureLoginManager runs, then replaced on every test call; the helper methods
     * read it, so they only work after test has configured it.
     */
    public static InsightUserManager userManager = null;

    /**
     * Test ids, also printed by enter and exit, so "Entered test 6" means TEST_ADD_USER; an id
     * with no matching case only opens and closes a client.
     */
    public static final int TEST_USER_LIST = 0;
    public static final int TEST_GROUP_LIST = 1;
    public static final int TEST_SHARE_LIST = 2;
    public static final int TEST_ALL_USERS = 3;
    public static final int TEST_ALL_GROUPS = 4;
    public static final int TEST_ALL_SHARES = 5;

    public static final int TEST_ADD_USER = 6;
    public static final int TEST_REMOVE_USER = 7;

    public static final int TEST_ADD_GROUP = 8;
    public static final int TEST_REMOVE_GROUP = 9;

    public static final int TEST_ADD_SHARE = 10;
    public static final int TEST_REMOVE_SHARE = 11;

    public static final int TEST_ADD_USER_TO_GROUP = 12;
    public static final int TEST_REMOVE_USER_FROM_GROUP = 13;

    public static final int TEST_ADD_USER_TO_SHARE = 14;
    public static final int TEST_REMOVE_USER_FROM_SHARE = 15;

    public static final int TEST_SET_USER_SHARE_RIGHTS = 16;


    public static void main(String[] args)
    {
        try {
            UserManagementTester umt = new UserManagementTester();

            // Listing tests run first; after them, each create test deletes what it created once
            // its timed step passes.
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
        } catch (SecurityServerConnectionException e) {
            e.printStackTrace();
        } catch (AuthenticationException e) {
            e.printStackTrace();
        } catch (AuthorizationException e) {
            e.printStackTrace();
        } catch (TestFailureException e) {
            System.out.println("Test Failed.");
            System.out.println(e.getMessage());
        }

        // Exits with status 0 whether the tests passed or not.
        System.exit(0);
    }

    public void test(int whichTest)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException,
        TestFailureException
    {
        List l;
        InsightUserClient iuc = null;
        Object userContext = null;
        try {
            iuc = getIUC();
            // The manager is reconfigured from this test's own client before the case runs.
            configureLoginManager(iuc);
            switch (whichTest) {
            case TEST_USER_LIST:
                enter(whichTest);
                getUserKeyList(userContext);
                exit(whichTest);
                break;
            case TEST_GROUP_LIST:
                enter(whichTest);
                getAuthorizationGroupKeyList(userContext);
                exit(whichTest);
                break;
            case TEST_SHARE_LIST:
                enter(whichTest);
                getShareKeyList(userContext);
                exit(whichTest);
                break;
            case TEST_ALL_USERS:
                // The key list is fetched and printed before enter, so the timing covers only the
                // per-key fetches in allUsers.
                l = getUserKeyList(userContext);
                enter(whichTest);
                allUsers(l);
                exit(whichTest);
                break;
            case TEST_ALL_GROUPS:
                l = getAuthorizationGroupKeyList(userContext);
                enter(whichTest);
                allGroups(l);
                exit(whichTest);
                break;
            case TEST_ALL_SHARES:
                l = getShareKeyList(userContext);
                enter(whichTest);
                allShares(l);
                exit(whichTest);
                break;
            case TEST_ADD_USER:
                // In the add tests the creation is timed and the removal after exit is untimed
                // cleanup; in the remove tests the creation is untimed setup.
                enter(whichTest);
                IAuthorizationEntityKey userKey = newUser(userContext, "testAddUser");
                exit(whichTest);
                // Cleanup runs only if creation passed its name check; a TestFailureException
                // leaves nothing to remove.
                removeUser(userKey);
                break;
            case TEST_REMOVE_USER:
                userKey = newUser(userContext, "testRemoveUser");
                enter(whichTest);
                removeUser(userKey);
                exit(whichTest);
                break;
            case TEST_ADD_GROUP:
                enter(whichTest);
                IAuthorizationEntityKey groupKey = newGroup(userContext, "testAddGroup", "codeKey");
                exit(whichTest);
                removeGroup(groupKey);
                break;
            case TEST_REMOVE_GROUP:
                groupKey = newGroup(userContext, "testRemoveGroup", "codeKey");
                enter(whichTest);
                removeGroup(groupKey);
                exit(whichTest);
                break;
            case TEST_ADD_SHARE:
                enter(whichTest);
                IAuthorizationEntityKey shareKey = newShare(userContext, "testAddShare");
                exit(whichTest);
                removeShare(shareKey);
                break;
            case TEST_REMOVE_SHARE:
                shareKey = newShare(userContext, "testRemoveShare");
                enter(whichTest);
                removeShare(shareKey);
                exit(whichTest);
                break;
            case TEST_ADD_USER_TO_GROUP:
                // Both entities are created as setup, only the membership step is timed, and both
                // are deleted afterwards.
                userKey = newUser(userContext, "testAddUserToGroup");
                groupKey = newGroup(userContext, "testAddUserToGroup", "codeKey");
                enter(whichTest);
                addUserToGroup(userContext, userKey, groupKey);
                exit(whichTest);
                removeUser(userKey);
                removeGroup(groupKey);
                break;
            case TEST_REMOVE_USER_FROM_GROUP:
                userKey = newUser(userContext, "testRemoveUserFromGroup");
                groupKey = newGroup(userContext, "testRemoveUserFromGroup", "codeKey");
                // Membership is added first so the timed step has something to remove.
                addUserToGroup(userContext, userKey, groupKey);
                enter(whichTest);
                removeUserFromGroup(userContext, userKey, groupKey);
                exit(whichTest);
                removeUser(userKey);
                removeGroup(groupKey);
                break;
            case TEST_ADD_USER_TO_SHARE:
                userKey = newUser(userContext, "testAddUserToShare");
                shareKey = newShare(userContext, "testAddUserToShare");
                enter(whichTest);
                addUserToShare(userContext, userKey, shareKey);
                exit(whichTest);
                removeUser(userKey);
                removeShare(shareKey);
                break;
            case TEST_REMOVE_USER_FROM_SHARE:
                userKey = newUser(userContext, "testRemoveUserFromShare");
                shareKey = newShare(userContext, "testRemoveUserFromShare");
                addUserToShare(userContext, userKey, shareKey);
                enter(whichTest);
                removeUserFromShare(userContext, userKey, shareKey);
                exit(whichTest);
                removeUser(userKey);
                removeShare(shareKey);
                break;
            case TEST_SET_USER_SHARE_RIGHTS:
                userKey = newUser(userContext, "testSetUserShareRights");
                shareKey = newShare(userContext, "testSetUserShareRights");
                // The user must already be linked to the share, because setUserShareRights edits
                // the first share authorization key on the user.
                addUserToShare(userContext, userKey, shareKey);
                enter(whichTest);
                setUserShareRights(userContext, userKey, true, true, true);
                exit(whichTest);
                removeUser(userKey);
                removeShare(shareKey);
            }
        } finally {
            // iuc is still null when getIUC threw, so only a client that was opened gets closed,
            // whether the case passed or threw.
            if (iuc != null) {
                iuc.close();
            }
        }
    }

    public List getUserKeyList(Object userContext)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException,
        TestFailureException
    {
        // This object is passed as the security callback; the keys are printed and returned for
        // the all-entities tests.
        List l = userManager.getUserKeys(this);
        listPrint(l);
        return l;
    }

    public List getAuthorizationGroupKeyList(Object userContext)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException,
        TestFailureException
    {
        List l = userManager.getAuthorizationGroupKeys(this);
        listPrint(l);
        return l;
    }

    public List getShareKeyList(Object userContext)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException,
        TestFailureException
    {
        List l = userManager.getShareKeys(this);
        listPrint(l);
        return l;
    }

    /**
     * The argument must be a List of IAuthorizationEntityKey; each key costs one getUser call, and
     * the result is printed. An element of another type fails the cast with ClassCastException.
     */
    public void allUsers(Object o)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException,
        TestFailureException
    {
        List userKeys = (List)o;
        Iterator i = userKeys.iterator();
        while (i.hasNext()) {
            IUser user = userManager.getUser(this, (IAuthorizationEntityKey)(i.next()));
            System.out.println(user);
        }
    }

    /**
     * Same pattern as allUsers, with one getAuthorizationGroup call for each key.
     */
    public void allGroups(Object o)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException,
        TestFailureException
    {
        List groupKeys = (List)o;
        Iterator i = groupKeys.iterator();
        while (i.hasNext()) {
            IAuthorizationGroup agroup = userManager.getAuthorizationGroup(this, (IAuthorizationEntityKey)(i.next()));
            System.out.println(agroup);
        }
    }

    /**
     * Same pattern as allUsers, with one getShare call for each key.
     */
    public void allShares(Object o)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException,
        TestFailureException
    {
        List shareKeys = (List)o;
        Iterator i = shareKeys.iterator();
        while (i.hasNext()) {
            IShare share = userManager.getShare(this, (IAuthorizationEntityKey)(i.next()));
            System.out.println(share);
        }
    }

    public IAuthorizationEntityKey newUser(Object userContext, String name)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException,
        TestFailureException
    {
        // The key returned by the server must have a unique identifier equal to the requested
        // name; for example, "testAddUser" must come back as "testAddUser".
        IAuthorizationEntityKey userKey = userManager.addUser(this, name);
        if (!userKey.getUniqueIdentifier().equals(name)) {
            throw new TestFailureException("new user key is wrong");
        }
        return userKey;
    }

    public Boolean removeUser(Object o)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException,
        TestFailureException
    {
        // A false result from the server becomes a TestFailureException, so when this method
        // returns, it returns TRUE.
        Boolean b = new Boolean(userManager.removeUser(this, (IAuthorizationEntityKey)o));
        if (!b.booleanValue()) {
            throw new TestFailureException("Failed to delete user.");
        }
        return b;
    }

    public IAuthorizationEntityKey newGroup(Object userContext, String name, String codeKey)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException,
        TestFailureException
    {
        // codeKey is passed through to the server unchecked; only the group's unique identifier is
        // compared with the name.
        IAuthorizationEntityKey groupKey = userManager.addUserGroup(this, name, codeKey);
        if (!groupKey.getUniqueIdentifier().equals(name)) {
            throw new TestFailureException("new group key is wrong");
        }
        return groupKey;
    }

    public Boolean removeGroup(Object o)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException,
        TestFailureException
    {
        // As in removeUser, a false result throws, so a normal return is TRUE.
        Boolean b = new Boolean(userManager.removeUserGroup(this, (IAuthorizationEntityKey)o));
        if (!b.booleanValue()) {
            throw new TestFailureException("Failed to delete group.");
        }
        return b;
    }

    public IAuthorizationEntityKey newShare(Object userContext, String name)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException,
        TestFailureException
    {
        // Same identifier check as newUser, applied to the returned share key.
        IAuthorizationEntityKey shareKey = userManager.addShare(this, name);
        if (!shareKey.getUniqueIdentifier().equals(name)) {
            throw new TestFailureException("new user key is wrong");
        }
        return shareKey;
    }

    public Boolean removeShare(Object o)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException,
        TestFailureException
    {
        // As in removeUser, a false result throws, so a normal return is TRUE.
        Boolean b = new Boolean(userManager.removeShare(this, (IAuthorizationEntityKey)o));
        if (!b.booleanValue()) {
            throw new TestFailureException("Failed to delete share.");
        }
        return b;
    }

    public Boolean addUserToGroup(
        Object userContext, IAuthorizationEntityKey userKey, IAuthorizationEntityKey groupKey)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException,
        TestFailureException
    {
        // After the server reports success, both sides are read again: the user's group keys must
        // contain groupKey and the group's user keys must contain userKey, which relies on the
        // keys' equals.
        if (userManager.addUserToGroup(this, userKey, groupKey)) {
            IUser user = userManager.getUser(this, userKey);
            if (!user.getAuthorizationGroupKeys().contains(groupKey)) {
                throw new TestFailureException("User group not in user obtained from server.");
            }
            IAuthorizationGroup ag = userManager.getAuthorizationGroup(this, groupKey);
            if (!ag.getUserKeys().contains(userKey)) {
                throw new TestFailureException("User not in group obtained from server.");
            }
            return Boolean.TRUE;
        } else {
            throw new TestFailureException("Failed to add user to group.");
        }
    }

    public Boolean removeUserFromGroup(
        Object userContext, IAuthorizationEntityKey userKey, IAuthorizationEntityKey groupKey)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException,
        TestFailureException
    {
        // Inverse of addUserToGroup: after success, neither the user's group keys nor the group's
        // user keys may still contain the other key.
        if (userManager.removeUserFromGroup(this, userKey, groupKey)) {
            IUser user = userManager.getUser(this, userKey);
            if (user.getAuthorizationGroupKeys().contains(groupKey)) {
                throw new TestFailureException("User group still in user obtained from server.");
            }
            IAuthorizationGroup ag = userManager.getAuthorizationGroup(this, groupKey);
            if (ag.getUserKeys().contains(userKey)) {
                throw new TestFailureException("User still in group obtained from server.");
            }
            return Boolean.TRUE;
        } else {
            throw new TestFailureException("Failed to remove user from group.");
        }
    }

    public Boolean addUserToShare(
        Object userContext, IAuthorizationEntityKey userKey, IAuthorizationEntityKey shareKey)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException,
        TestFailureException
    {
        // Adds the link with all three boolean flags false, then checks only the first share
        // authorization key on each side.
        if (userManager.addUserToShare(this, userKey, shareKey, false, false, false)) {
            IUser user = userManager.getUser(this, userKey);
            List userShareRights = user.getShareAuthorizationKeys();
            IShareAuthorizationKey usr_key = (IShareAuthorizationKey)userShareRights.get(0);
            // On the user side, the first key's identifier must match the share's identifier, so
            // the user must have no earlier share link in front of this one; an empty list makes
            // get(0) throw IndexOutOfBoundsException.
            if (!usr_key.getUniqueIdentifier().equals(shareKey.getUniqueIdentifier())) {
                throw new TestFailureException("Share not in user obtained from server.");
            }
            IShare shr = userManager.getShare(this, shareKey);
            List shareUserRights = shr.getShareAuthorizationKeys();
            IShareAuthorizationKey shr_key = (IShareAuthorizationKey)shareUserRights.get(0);
            // On the share side, the first key's identifier must instead match the user's
            // identifier.
            if (!shr_key.getUniqueIdentifier().equals(userKey.getUniqueIdentifier())) {
                throw new TestFailureException("User not in share obtained from server.");
            }
            return Boolean.TRUE;
        } else {
            throw new TestFailureException("Failed to add user to share.");
        }
    }

    public Boolean removeUserFromShare(
        Object userContext, IAuthorizationEntityKey userKey, IAuthorizationEntityKey shareKey)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException,
        TestFailureException
    {
        // After success, both lists must be empty, not just free of this link, so the check passes
        // only for a user and share with no other links.
        if (userManager.removeUserFromShare(this, userKey, shareKey)) {
            IUser user = userManager.getUser(this, userKey);
            List userShareRights = user.getShareAuthorizationKeys();
            if (userShareRights.size() > 0) {
                throw new TestFailureException("User obtained from server has shares.");
            }
            IShare shr = userManager.getShare(this, shareKey);
            List shareUserRights = shr.getShareAuthorizationKeys();
            if (shareUserRights.size() > 0) {
                throw new TestFailureException("Share obtained from server has users.");
            }
            return Boolean.TRUE;
        } else {
            throw new TestFailureException("Failed to remove user from share.");
        }
    }

    public Boolean setUserShareRights(
        Object userContext, IAuthorizationEntityKey userKey, boolean w, boolean d, boolean c)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException,
        TestFailureException
    {
        // No share key is passed in; the share that is changed is whichever one is first on the
        // user's list of share authorization keys.
        IUser user = userManager.getUser(this, userKey);
        List userShareRights = user.getShareAuthorizationKeys();
        IShareAuthorizationKey usr_key = (IShareAuthorizationKey)userShareRights.get(0);
        // The flags are set on the fetched key object and then sent back in full through
        // setUserShareRights.
        usr_key.setWrite(w);
        usr_key.setDelete(d);
        usr_key.setCreate(c);
        if (userManager.setUserShareRights(this, usr_key)) {
            // Checks the state read back from the server: exactly one share key, and all three
            // flags set. For example, after addUserToShare with false flags, a call with true,
            // true, true needs isWrite, isDelete and isCreate to be true.
            user = userManager.getUser(this, userKey);
            if (user.getShareAuthorizationKeys().size() != 1) {
                throw new TestFailureException("User obtained from server has wrong number of share keys.");
            }
            usr_key = (IShareAuthorizationKey)user.getShareAuthorizationKeys().get(0);
            if (!usr_key.isWrite()) {
                throw new TestFailureException("User obtained from server does not have write priv.");
            }
            if (!usr_key.isDelete()) {
                throw new TestFailureException("User obtained from server does not have delete priv.");
            }
            if (!usr_key.isCreate()) {
                throw new TestFailureException("User obtained from server does not have create priv.");
            }
            return Boolean.TRUE;
        } else {
            throw new TestFailureException("Failed to set user share rights");
        }
    }

    public InsightUserClient getIUC()
        throws SecurityServerConnectionException
    {
        // A client whose connection check fails is not returned; the exception below is thrown
        // instead.
        InsightUserClient iuc = new InsightUserClient(USER_SERVER_ADDRESS);
        if (iuc.isConnectionGood()) {
            return iuc;
        } else {
            throw new SecurityServerConnectionException(false, true);
        }
    }

    private void configureLoginManager(InsightUserClient iuc)
    {
        // configure runs before getInstance, so the instance stored in userManager is fetched
        // after this client's security settings have been applied.
        InsightUserManager.configure(USER_SERVER_ADDRESS, iuc.getInsightSecuritySettings());
        userManager = InsightUserManager.getInstance();
    }

    private void enter(int testId)
    {
        t0 = System.currentTimeMillis();
        System.out.println("Entered test " + testId);
    }

    private void exit(int testId)
    {
        // Elapsed milliseconds since the most recent enter.
        long t1 = System.currentTimeMillis() - t0;
        System.out.println("Finished test " + testId + ". Total time: " + t1);
    }

    private void listPrint(List ids)
    {
        Iterator i = ids.iterator();
        while (i.hasNext()) {
            System.out.println(i.next());
        }
    }

    /**
     * Callback credentials requested by the manager are always null.
     */
    public String getUsername() { return null; }
    public String getPassword() { return null; }
}
