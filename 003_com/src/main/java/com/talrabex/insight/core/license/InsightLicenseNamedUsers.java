package com.talrabex.insight.core.license;

import com.talrabex.insight.core.util.CoreUtilities;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
* <br><br><b>Description:</b><br>
* Stores the number of, and the usernames associated with, Named User Client sessions for both
* Inscribe and Personal Collection Manager.
* <br><br><b>Class Attributes:</b><br>
* @see InsightLicenseManager
*/
public class InsightLicenseNamedUsers implements InsightLicenseConstants
{
        /** Properties object for accessing the InsightLicenseNamedUsers.dat properties file */
        private Properties properties;

        /** The variable which stores the number of licensed Personal Collection Manager users. */
        private int licensedNamedPCUserCount = 5;

        /** The variable which stores the number of licensed Inscribe users. */
        private int licensedNamedInscribeUserCount = 5;

        /** Set object which stores the list of registered Personal Collection Manager users. */
        private Set licensedNamedPCUsers;

        /** Set object which stores the list of registered Inscribe users. */
        private Set licensedNamedInscribeUsers;

        /**
        * Constructs an instance of InsightLicenseNamedUsers with a number of Personal Manager and Inscribe sessions.
        * @param licensedNamedPCUserCount The number of licensed Personal Manager sessions available.
        * @param licensedNamedInscribeUserCount The number of licensed Inscribe sessions available.
        */
        public InsightLicenseNamedUsers(int licensedNamedPCUserCount, int licensedNamedInscribeUserCount)
        {
                // The properties must be loaded and both counts assigned before the register
                // calls, because those loops read both of them.
                loadProperties();
                this.licensedNamedPCUserCount = licensedNamedPCUserCount;
                this.licensedNamedInscribeUserCount = licensedNamedInscribeUserCount;
                registerNamedPersonalInsightUsers();
                registerNamedInscribeUsers();
                CoreUtilities.logInfo("Registed PC User Count: " + licensedNamedPCUsers.size());
                CoreUtilities.logInfo("Registed Inscribe User Count: " + licensedNamedInscribeUsers.size());
        }

        /**
        * Loads the InsightLicenseNamedUsers.dat properties file
        */
        protected void loadProperties()
        {
                // This is a relative name, so it is resolved against the process working directory
                // and not against the license directory.
                String propsFile = "InsightLicenseNamedUsers.dat";
                properties = new Properties();
		FileInputStream fis = null;

                try
                {
			CoreUtilities.logInfo("Licensed User Property file is " + propsFile + ".");
                        fis = new FileInputStream(propsFile);
                        properties.load(fis);
                }
                catch (IOException ioexc)
                {
                        // A missing or unreadable file leaves the properties empty. Every lookup
                        // then returns "", and both user sets start empty.
                        CoreUtilities.logInfo("Unable to locate Licensed User Property File");
		}
                finally
                {
			try {
				if (fis != null) { fis.close(); }
			} catch (IOException exc) {}
                }
        }

        /**
        * Parses the InsightLicenseNamedUsers.dat properties file for the number of Personal Manager
        * Users and their member information.
        */
        protected void registerNamedPersonalInsightUsers()
        {
		CoreUtilities.logInfo("Registering Licensed Personal Insight Users");

                licensedNamedPCUsers = new HashSet();
                String username = null;
                // The keys are numbered from 1 up to the count. With a count of 3, the loop reads
                // NamedUser.1 to NamedUser.3 .personalInsight, and NamedUser.4 is ignored. A count
                // of zero or below reads nothing.
                for (int i = 0; i < licensedNamedPCUserCount; i++)
                {
                        username = properties.getProperty("NamedUser." + (i + 1) + ".personalInsight", "");
                        // Blank entries are skipped, and repeated names collapse in the set, so
                        // the set size can be smaller than the licensed count.
                        if (username != null && !username.equals(""))
                        {
                                licensedNamedPCUsers.add(username);
                        }
		}
        }

        /**
        * Parses the InsightLicenseNamedUsers.dat properties file for the number of Inscribe
        * Users and their member information.
        */
        protected void registerNamedInscribeUsers()
        {
		CoreUtilities.logInfo("Registering Licensed Inscribe Users");

                licensedNamedInscribeUsers = new HashSet();
                String username = null;
                for (int i = 0; i < licensedNamedInscribeUserCount; i++)
                {
                        // This uses the same numbering as the Personal Collection Manager loop,
                        // but with the ".inscribe" suffix. It is bounded by the Inscribe count.
                        username = properties.getProperty("NamedUser." + (i + 1) + ".inscribe", "");
                        if (username != null && !username.equals(""))
                        {
                                licensedNamedInscribeUsers.add(username);
                        }
		}
        }

        /**
        * Checks to see if the username is listed as a registered Personal Manager user.
        *
        * @return Boolean True if the username is a registered user, False if not.
        */
        public boolean isLicensedPCNamedUser(String loginName)
        {
                // The lookup is case-sensitive and exact. A null name simply returns false,
                // because HashSet accepts a null lookup.
                return licensedNamedPCUsers.contains(loginName);
        }

        /**
        * Sets the Personal Manager user as a registered user.
        */
        public void setLicensedPCNamedUser(String loginName)
        {
                // Null and empty names are ignored. The licensed count is not checked here, so the
                // set can grow past it.
                if (loginName != null && !loginName.equals(""))
                {
                        licensedNamedPCUsers.add(loginName);
                }
        }

        /**
        * Checks to see if the username is listed as a registered Inscribe user.
        *
        * @return Boolean True if the username is a registered user, False if not.
        */
        public boolean isLicensedInscribeNamedUser(String loginName)
        {
                return licensedNamedInscribeUsers.contains(loginName);
        }

        /**
        * Sets the Inscribe user as a registered user.
        */
        public void setLicensedInscribeNamedUser(String loginName)
        {
                // As with the Personal Collection Manager setter, there is no limit against
                // licensedNamedInscribeUserCount.
                if (loginName != null && !loginName.equals(""))
                {
                        licensedNamedInscribeUsers.add(loginName);
                }
        }

        /**
        * Retrieves the Set of Inscribe registered users.
        *
        * @return Set of all the Inscribe registered user objects.
        */
        public Set getLicensedNamedInscribeUsers()
        {
                // This is a read-only view, not a copy. Names added later through the setter show
                // up in it.
                return Collections.unmodifiableSet(licensedNamedInscribeUsers);
        }

        /**
        * Retrieves the Set of Personal Manager registered users.
        *
        * @return Set of all the Personal Manager registered user objects.
        */
        public Set getLicensedNamedPCUsers()
        {
                return Collections.unmodifiableSet(licensedNamedPCUsers);
        }

        /**
        * Retrieves the number of licensed Inscribe users.
        *
        * @return Integer representing the number of licensed Inscribe users.
        */
        public int getLicensedNamedInscribeUserCount()
        {
                return licensedNamedInscribeUserCount;
        }

        /**
        * Sets the number of licensed Inscribe users.
        */
        protected void setLicensedNamedInscribeUserCount(int licensedNamedInscribeUserCount)
        {
                // Changing the count after construction does not re-read the properties file. The
                // set keeps the names loaded under the old count.
                this.licensedNamedInscribeUserCount = licensedNamedInscribeUserCount;
        }

        /**
        * Retrieves the number of licensed Personal Manager users.
        *
        * @return Integer representing the number of licensed Personal Manager users.
        */
        public int getLicensedNamedPCUserCount()
        {
                return licensedNamedPCUserCount;
        }

        /**
        * Sets the number of licensed Personal Manager users.
        */
        protected void setLicensedNamedPCUserCount(int licensedNamedPCUserCount)
        {
                this.licensedNamedPCUserCount = licensedNamedPCUserCount;
        }
}
