package com.talrabex.insight.browser.core;

import com.talrabex.insight.browser.wrappers.BrowserInsightCollectionConfiguration;
import com.talrabex.insight.client.security.InsightUserManager;
import com.talrabex.insight.client.security.LDAPAuthorizationHandler;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.backend.BrowserInsightTrinityProxy;
import com.talrabex.insight.server.security.MediaSecurityHandler;
import com.talrabex.insight.server.usergroup.IGFLocator;
import com.talrabex.insight.server.usergroup.UserGroupShell;
import com.techempower.ComponentLog;
import com.techempower.gemini.Context;
import com.techempower.gemini.GeminiHelper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

/**
 * GeminiHelper class for BrowserInsight.
 */
public class BrowserInsightHelper extends GeminiHelper
    implements BrowserInsightConstants
{
	/** Reference to the application instance */
	protected static BrowserInsightApplication application = (BrowserInsightApplication)BrowserInsightApplication.getInstance();

	/** Reference to infrastructure object */
	protected static BrowserInsightInfrastructure inf = (BrowserInsightInfrastructure)application.getInfrastructure();

	/** Reference to log object */
	protected static ComponentLog log = application.getLog("Hlpr");

	/** Hashtable of collection configurations */
	protected static Hashtable collectionConfigs = new Hashtable();

	/** The host's IP address */
	protected static String hostIP = "UNKNOWN";

	/** The list of escaped characters */
	protected static String [] printingEscapes = {"'", "\\\"", "\\\\"};


	/**
	* Determines the host's IP address
	*/
	static
	{
		// This block runs after the static fields above, in textual order, so log is already set
		// when the catch block uses it.
		try {
			 // If the lookup fails, hostIP stays "UNKNOWN". That value is then passed to every
			 // proxy's search query logging.
			 hostIP = InetAddress.getLocalHost().getHostAddress();
			} catch(Exception e) {
				log.debug("Exception getting host IP address: " + e.toString());
		}
	}

	/**
	* Returns the trinity proxy for the collection stored in the session,
	* constructing and storing a new one if none is there
	*/
	public static BrowserInsightTrinityProxy getAndConfigureTrinityProxy(Context context, String collectionName)
	{
		// If in session, get from session
		Object trinityProxy = context.getSessionValue("SC-TP-" + collectionName);
		// instanceof is false for null, so a missing entry, or one of another type, is replaced by
		// a new proxy. Each session keeps one proxy per collection name.
		if (trinityProxy instanceof BrowserInsightTrinityProxy) {
			return (BrowserInsightTrinityProxy)trinityProxy;
		}

		// Not in session - create, put into session and return
		BrowserInsightTrinityProxy newProxy = constructTrinityProxy(collectionName);
		context.putSessionValue("SC-TP-" + collectionName, newProxy);
		return newProxy;
	}

	/**
	 * This always builds a new proxy and never stores it. Caching is left to the callers. The
	 * debug file paths are formed by plain concatenation, so the session and log directory must
	 * end with a separator.
	 */
	public static BrowserInsightTrinityProxy constructTrinityProxy(String collectionName)
	{
		BrowserInsightTrinityProxy trinityProxy = new BrowserInsightTrinityProxy();
		// "set and forget" debugging/profile info
		trinityProxy.setDatabaseDebugging(inf.getSessionAndLogDirectory() +
		                                inf.getDatabaseDebugFile(),
		                                inf.getDatabaseDebugMode());
		trinityProxy.setProxyDebugging(inf.getSessionAndLogDirectory() +
		                                inf.getProxyDebugFile(),
		                                inf.getProxyDebugMode());

		trinityProxy.setProxySearchPaging(inf.getProxySearchCacheTotalPages(),
		                                  inf.getProxySearchCachePrevPages());
		trinityProxy.setSearchQueryLogging(inf.getSessionAndLogDirectory(),
										   inf.getSearchQueryLogFile(),
										   inf.getSearchQueryLogMode(),
										   hostIP);

		// The database profile is chosen by this collection's driver. Its settings shape the
		// connect string below.
		BrowserInsightDBProfile dbProfile = BrowserInsightDBProfile.getProfile(inf.getInsightDBDriver(collectionName));
		log.debug("constructTrinityProxy: dbProfile:\n" + dbProfile);
		// connect string
		trinityProxy.setConnectString(BrowserInsightInfrastructure.getDatabaseConnectString(collectionName),
		                              dbProfile.isUseLowerCaseCommand(),
		                              dbProfile.isUseLowerCaseCommandOnSearchValue(),
		                              dbProfile.isUseDistinctKeyword(),
		                              inf.getUniqueListCacheMode(),
		                              inf.getCaseInsensitiveComparisonMode(),
		                              dbProfile.getUseValueFromSubQuery(),
		                              BrowserInsightInfrastructure.getDatabaseUsername(collectionName),
		                              BrowserInsightInfrastructure.getDatabasePassword(collectionName),
		                              dbProfile.getJDBCDriver(),
		                              dbProfile.getJDBCUrlPrefix(),
									  dbProfile.getJDBCConnectionPool(),
									  dbProfile.getJDBCConnectionValidatePeriod(),
									  dbProfile.getLeftEscapeDelimiter(),
									  dbProfile.getRightEscapeDelimiter(),
									  dbProfile.getGlobalEscapeDelimiter(),
									  dbProfile.getUnicodeFieldPrefix(),
									  dbProfile.getQueryMode());

		// tell the proxy about media security
		trinityProxy.setMediaSecurityEnabled(BrowserInsightInfrastructure.getMediaSecurityEnabled(collectionName));

		// This reads back the flag just set on the proxy. A security handler is created and
		// attached only when the flag is on.
		if (trinityProxy.isMediaSecurityEnabled()) {

			log.debug("enabling media security on collection " + collectionName);

			MediaSecurityHandler handler = new MediaSecurityHandler();
			handler.configure(inf.getSecurityProperties(collectionName));
			trinityProxy.setMediaSecurityHandler(handler);

			log.debug("Collection " + collectionName + " security config:");
			log.debug("\tservlet URL = " + handler.getServletBaseUrl());
			log.debug("\tduration    = " + handler.getTicketDuration());

		} else {

			log.debug("no media security on collection " + collectionName);
		}

		return trinityProxy;
	}

	/**
	* get collection configuration
	*/
	public static BrowserInsightCollectionConfiguration getCollectionConfiguration(String collectionName, TrinityCollectionInfo collInfo)
	{
		// Configurations are cached per collection name for as long as this class is loaded, and
		// nothing here removes them. On a cache hit, collInfo is not consulted. Get and put are
		// separate calls, so concurrent first calls may each build a configuration, and the later
		// put replaces the earlier one.
		String key = "CC-" + collectionName;
		Object ccObj = collectionConfigs.get(key);

		// if key exists, get from hashtable
		if (ccObj instanceof BrowserInsightCollectionConfiguration) {
			return (BrowserInsightCollectionConfiguration)ccObj;
		}

		// otherwise, construct a new CollectionConfiguration
		// for this collection
		BrowserInsightTrinityProxy tp = constructTrinityProxy(collectionName);
		// The configuration must be open before setAllFromProxy copies it, and it is closed only
		// after the copy.
		tp.openCollectionConfiguration(collInfo.getInstitutionID(),collInfo.getCollectionID(),collInfo.getVCID());

		BrowserInsightCollectionConfiguration cc = new BrowserInsightCollectionConfiguration();
		cc.setAllFromProxy(tp);

		// close the collection configuration
		tp.closeCollectionConfiguration();

		// add the value object to the hashtable
		collectionConfigs.put(key,cc);

		return cc;
	}

	/**
	* Returns a list of available databases based on the provided parameters.
	*/
	public static List getTrinityList(String connectStr,
	                                  String userName,
	                                  String password,
	                                  String dbDriver)
	{
		// This is the same set-up as constructTrinityProxy, but it uses the caller's connect
		// string, credentials and driver instead of per-collection settings. Media security is not
		// configured here.
		BrowserInsightTrinityProxy trinityProxy = new BrowserInsightTrinityProxy();
		// "set and forget" debugging/profile info
		trinityProxy.setDatabaseDebugging(inf.getSessionAndLogDirectory() +
		                                inf.getDatabaseDebugFile(),
		                                inf.getDatabaseDebugMode());
		trinityProxy.setProxyDebugging(inf.getSessionAndLogDirectory() +
		                                inf.getProxyDebugFile(),
		                                inf.getProxyDebugMode());

		trinityProxy.setProxySearchPaging(inf.getProxySearchCacheTotalPages(),
		                                  inf.getProxySearchCachePrevPages());
		trinityProxy.setSearchQueryLogging(inf.getSessionAndLogDirectory(),
		                                   inf.getSearchQueryLogFile(),
		                                   inf.getSearchQueryLogMode(),
		                                   hostIP);

		BrowserInsightDBProfile dbProfile = BrowserInsightDBProfile.getProfile(dbDriver);
		log.debug("getTrinityList: dbProfile:\n" + dbProfile);
		// connect string
		trinityProxy.setConnectString(connectStr,
		                              dbProfile.isUseLowerCaseCommand(),
		                              dbProfile.isUseLowerCaseCommandOnSearchValue(),
		                              dbProfile.isUseDistinctKeyword(),
		                              inf.getUniqueListCacheMode(),
		                              inf.getCaseInsensitiveComparisonMode(),
		                              dbProfile.getUseValueFromSubQuery(),
		                              userName,
		                              password,
		                              dbProfile.getJDBCDriver(),
		                              dbProfile.getJDBCUrlPrefix(),
									  dbProfile.getJDBCConnectionPool(),
									  dbProfile.getJDBCConnectionValidatePeriod(),
									  dbProfile.getLeftEscapeDelimiter(),
									  dbProfile.getRightEscapeDelimiter(),
									  dbProfile.getGlobalEscapeDelimiter(),
									  dbProfile.getUnicodeFieldPrefix(),
									  dbProfile.getQueryMode());

		return trinityProxy.getTrinityList();
	}

	/**
	* Returns the field display name of the field specified either by its
	* name or by its ID as a string, else returns "".
	*/
	public static String getFieldDisplayName(Field[] fields, String fieldSpecifier)
	{
		int		intIdentifier	= -1;
		boolean	isIntIdentifier	= false;
		try {
			 // Integer.parseInt throws on null as well as on non-numeric text. A null specifier
			 // therefore falls to the name branch and yields "". A field whose name is all digits
			 // can only be found by ID, never by name.
			 intIdentifier = Integer.parseInt(fieldSpecifier);
			 isIntIdentifier = true;
			} catch(Exception e) {
			}

		// If we have an integer field specifier, use field's ID
		if( isIntIdentifier) {
			return getFieldDisplayName(fields, intIdentifier);
		}
		else {
			String fieldDisplayName = "";
			if (fieldSpecifier != null) {
				for (int i = 0; i < fields.length; i++) {
					if ((fields[i] != null)
					&&	(fieldSpecifier.equals(fields[i].fieldName))) {
						// The first non-null field with a matching name wins; later duplicates are
						// ignored.
						return fields[i].fieldDisplayName;
					}
				}
			}
			return fieldDisplayName;
		}
	}

	/**
	* Returns the field display name of this field, if it has one,
	* else returns "".
	*/
	public static String getFieldDisplayName(Field[] fields, int fieldID)
	{
		String fieldDisplayName = "";
		for (int i = 0; i < fields.length; i++) {
			if ((fields[i] != null) && (fieldID == fields[i].fieldID)) {
				fieldDisplayName = fields[i].fieldDisplayName;
				break;
			}
		}
		return fieldDisplayName;
	}

	/**
	* Returns the field name of the field with the given ID, else returns "".
	*/
	public static String getFieldName(Field[] fields, int fieldID)
	{
		String fieldName = "";
		for (int i = 0; i < fields.length; i++) {
			if ((fields[i] != null) && (fieldID == fields[i].fieldID)) {
				fieldName = fields[i].fieldName;
				break;
			}
		}
		return fieldName;
	}

	/**
	* Returns the value of the element that follows the element "name"
	* if one is found, otherwise returns "".
	*/
	public static String getElement(String [] elems, String name)
	{
		// elems is read as name/value pairs, so only even indices are compared as names. A name in
		// the last slot has no value and gives "". Names at even indices must not be null.
		for (int i=0;i<elems.length;i+=2) {
			if (elems[i].equals(name) && (i+1 < elems.length)) {
				return elems[i+1];
			}
		}
		return "";
	}

	/**
	* If str is null or "", return def, otherwise return str.
	*/
	public static String nullCheck(String str, String def)
	{
		if ( (str == null) || (str.equals("")) ) {
			return def;
		}
		else {
			return str;
		}
	}

	public static String escapeForJavaScript(String data)
	{
		return escapeForJavaScript(data, false);
	}

	/**
	* Replaces all double quotes and single quotes with escaped versions, and all
	* line breaks with ", "
	*
	* @param forceEscape	If false, checks to make sure the strings aren't already escaped
	*/
	public static String escapeForJavaScript(String data, boolean forceEscape)
	{
		//check if the data contains a quote anywhere
		if (data != null && !data.equals("") && !data.equals(" ")) {
			// Quotes are escaped only when no \" or \' is already present, unless forceEscape is
			// set. Line breaks are always replaced, so "a\r\nb" becomes "a, , b". Null, "" and " "
			// are returned unchanged.
			if (data.indexOf("\"") != -1 || data.indexOf("'") != -1) {
				//compare any quotes against escaped quotes to determine if we should continue this if statement
				if (     forceEscape ||
				        ((data.indexOf("\\\"") == -1) &&
				        (data.indexOf("\\'") == -1)) ) {
					//escape the server data
					data = replaceSubstrings(data, new String[] {"'", "\""}, new String[] {"\\'", "\\\""});
				}
			}
			//replace line breaks with ", "
			data = replaceSubstrings(data, new String[] {"\n", "\r"}, new String[] {", ", ", "});
		}
		return data;
	}

	/**
	* Returns a collection constructed from the tokens in str
	*/
	public static Collection constructTokenizedCollection(String str, String delims)
	{
		// A null str throws. Consecutive delimiters produce no empty tokens, so "a,,b" with ","
		// gives [a, b].
		StringTokenizer tokens = new StringTokenizer(str,delims);
		ArrayList list = new ArrayList();
		while (tokens.hasMoreTokens()) {
			list.add(tokens.nextToken());
		}
		return list;
	}

	/**
	 * Returns an object array containing information about user groups,
	 * collections and vaults for the given collection.
	 * <P>
	 * <b>Object[0]</b> = A list:
	 * <br><b>List[0]</b> = String - current collection display name.
	 * <br><b>List[1]</b> = the initial group to open, or the list of collections.
	 * <br><b>List[2]</b> = the group list of the current collection.
	 * <br>
	 * <P>
	 * <b>Object[1]</b> = A Map
	 * <br>
	 * Keys   = UserGroupShell of the user group
	 * <br>
	 * Values = A list of the root level of the group's share tree, where each
	 *          IGFLocator is wrapped in a BrowserInsightGroupAttributes
	 * <br>
	 * @param proxy  The current server proxy for the session
	 * @param info  The collection information
	 */
	public static Object[] createSessionGroupsInformation(BrowserInsightTrinityProxy proxy, TrinityCollectionInfo info)
	{
		Object[] privResults = new Object[3];
		//priv array list
		proxy.getPrivs(info);
		// vault info for display for the currently selected collection
		List folderInfo = new ArrayList();
		folderInfo.add(info.getCollectionName());


		// if an initial group is given, force it to be the selected one,
		// otherwise add the collection list
		if (info.getInitialGroupOpen() != null) {
			String [] coll = {info.getInitialGroupOpen()};
			folderInfo.add(coll);
		}
		else {
			folderInfo.add(proxy.getCollectionList());
		}
		// this should be the name of the vault
		folderInfo.add(proxy.getGroupList(info.getUniqueCollectionID(),info.getVCID()));

		// add vault info array to priv array
		privResults[0] = folderInfo;
		// user group information, sorted by name then code key
		Map groupFilesMap = new TreeMap( new Comparator() {
			public int compare( Object o1, Object o2 ) {
				UserGroupShell shell1 = (UserGroupShell)o1;
				UserGroupShell shell2 = (UserGroupShell)o2;
				int compare = shell1.getName().compareTo(shell2.getName());
				if(compare == 0) {
					compare = shell1.getCodeKey().compareTo(shell2.getCodeKey());
				}
				return compare;
			}
		});

		InsightUserClient iuc = new InsightUserClient(inf.getInsightUserAddress());
		// If the connection to the user manager is bad, skip trying to
		// use any folder information.
		if( !iuc.isConnectionGood() ) {
			log.debug("Bad connection to User Manager.  Skipping User Groups");
		}
		else {
			List authorizedGroups = null;

			// get the list of usergroup shells to be processed
			if (info.userGroupShells != null) {
				// they were explicitly provided:
				authorizedGroups = Arrays.asList(info.userGroupShells);

			} else {
				// not explicitly provided:

				if (info.isPersonalCollection())
				{
					if (InsightUserManager.getInstance().getAuthorizationHandler() instanceof LDAPAuthorizationHandler)
					{
						// The shared static list is used directly. A null list is replaced by an
						// empty one, so the loop below runs zero times.
						List tempAuthorizedGroups = InsightUserClient.USER_SHARES_STATIC;
						
						// no shares available: use an empty list
						if (tempAuthorizedGroups == null)
						{
							tempAuthorizedGroups = new Vector();
						}
						
						authorizedGroups = tempAuthorizedGroups;
					}
					else	
					{
						// Personal collections look up groups by user ID; other collections use
						// the user group profile ID.
						authorizedGroups = iuc.getLegacyUserGroupList(info.getUserID());
					}
				}
				
				else // get the groups that have this user group profile id
				{
					authorizedGroups = iuc.getLegacyUserGroupList(info.getUserGroupProfileID());
				}
			}


			log.debug("UserGroups:");

			// loop thru each usergroup name/codekey pair and add tree nodes to response
			for(Iterator i = authorizedGroups.iterator(); i.hasNext();)
			{
				UserGroupShell ugs = (UserGroupShell) i.next();

				String userGroupName = ugs.getName();
				String ugCodeKey = ugs.getCodeKey();

				log.debug("\t" + userGroupName);

				List contents = iuc.getShareTree(userGroupName,ugCodeKey);
				List rootLevel = new ArrayList();
				for (Iterator j = contents.iterator(); j.hasNext(); )
				{
					// get the thing
					Object member = j.next();
					// Members that are not IGFLocator are added unwrapped. Readers of the root
					// level must therefore handle both kinds.
					if (member instanceof IGFLocator)
					{
						IGFLocator locator = (IGFLocator) member;


						// wrap it
						BrowserInsightGroupAttributes ga;
						
						 ga = new BrowserInsightGroupAttributes(BrowserInsightGroupAttributes.USER_SERVER_GROUP, locator.getName());
						
						// shares are treated as editable
						ga.setReadOnly(false);
						
						// setting the usergroup name and codekey on this share so that we know
						// what share it actually is when working back through the tree later on
						ga.setUserGroupName(userGroupName);
						ga.setUserGroupCodeKey(ugCodeKey);

						// set the file name
						ga.setFileName(ga.getGroupName());

						// add locator
						ga.setTreeLocator(locator);
						rootLevel.add(ga);
					} else {
						rootLevel.add(member);
					}
				}
				groupFilesMap.put(ugs,rootLevel);
			}
		}
		privResults[1] = groupFilesMap;
		// The connection is closed on both paths, including when it was reported bad.
		iuc.closeConnection();
		return privResults;
	}

	/**
	* Returns an InsightUserClient if the connection is good, null otherwise
	*/
	public static InsightUserClient getIUC(){
		InsightUserClient iuc = new InsightUserClient(inf.getInsightUserAddress());
		// This returns null when the connection is bad, so callers must check before use and close
		// the client when done.
		return iuc.isConnectionGood() ? iuc : null;
	}


	/**
	* Returns true is str is contained in strings, ignoring case
	*/
	public static boolean containsElement(String str, Collection strings)
	{
		for (Iterator i=strings.iterator();i.hasNext();)
		{
			// str must not be null. Each element is cast to String, and a null element simply does
			// not match.
			if (str.equalsIgnoreCase((String)i.next())) {
				return true;
			}
		}
		return false;
	}

	/**
	* Returns xor encrypted string for server
	*/
	public static String xorEncrypt(String content,Context context)
	{
		int encryptionKey;
		StringBuffer encryptedContent = new StringBuffer();

		if (content != null)
		{
			// The session must hold an Integer under this key, or the cast fails. Each UTF-16 char
			// is XORed with the key and cut back to 16 bits. For example, key 5 turns 'A' (65)
			// into 'D' (68), and XORing again with 5 gives 'A' back.
			encryptionKey = ((Integer)context.getSessionValue("session-encryption-key")).intValue();
			// 99999 means encryption is bypassed
			if(encryptionKey != 99999)
			{
				char callChars [] = content.toCharArray();
				for(int i = 0; i < callChars.length; i++)
				{
					encryptedContent.append((char)(callChars[i] ^ encryptionKey));
				}
			}
			else
			{
				// When encryption is bypassed, the content is not returned; only this fixed marker
				// is. Null content gives "" in both cases.
				encryptedContent.append("-2");
			}
		}

		return encryptedContent.toString();
	}

	/**
	* Returns a String[] constructed from coll
	*/
	public static String [] convertAndCastToStringArray(Collection coll) {
		Iterator iter = coll.iterator();
		// The array is sized from size() before iterating. An element that is not a String throws
		// ClassCastException.
		String[] array = new String[coll.size()];
		int i = 0;
		while (iter.hasNext()) {
			array[i++] = (String)iter.next();
		}
		return array;
	}

	/**
	* Returns a FieldCriterion[] constructed from coll
	*/
	public static FieldCriterion[] convertAndCastToFieldCriterionArray(Collection coll) {
		Iterator iter = coll.iterator();
		FieldCriterion [] array = new FieldCriterion[coll.size()];
		int i = 0;
		while (iter.hasNext()) {
			array[i++] = (FieldCriterion)iter.next();
		}
		return array;
	}

	/**
	* Returns a Object[] constructed from coll
	*/
	public static Object[] convertAndCastToObjectArray(Collection coll) {
		Iterator iter = coll.iterator();
		Object [] array = new Object[coll.size()];
		int i = 0;
		while (iter.hasNext()) {
			array[i++] = iter.next();
		}
		return array;
	}

	/**
	* getHostAddress
	* Returns the ip address of the host on which this application is running.
	*/
	public static String getHostAddress()
	{
		return hostIP;
	}

	public static String getErrorLocaleAware(String errorMessage, int errorCode, boolean appendAdminInfo){
		return getSuccessLocaleAware(errorMessage, appendAdminInfo);
	}

	public static String getErrorLocaleAware(String errorMessage, int errorCode){
		return getErrorLocaleAware(errorMessage, errorCode, false);
	}

	public static String getSuccessLocaleAware(String errorMessage, boolean appendAdminInfo){
		StringBuilder process = new StringBuilder();
		// The encoded message is the lookup key passed to GetText. It sits inside a double-quoted
		// literal, which is why every quote and backslash in it must be escaped.
		process.append("<script language='javascript'>var msg = top.global.cInsight.resourcebundle.GetText(\"");
		process.append(encodeForJavaScriptString(errorMessage));
		process.append("\");");
		process.append("top.global.cInsight.gw.SetBottomDataLabel(msg);");
		process.append((appendAdminInfo ? "alert(msg);" : ""));
		process.append("</script>");
		return process.toString();
	}

	public static String getSuccessLocaleAware(String errorMessage){
		return getSuccessLocaleAware(errorMessage,false);
	}

	public static String getError(String errorMessage, int errorCode){
		return getError(errorMessage, false);
	}

	public static String getError(String errorMessage){
		return getError(errorMessage, false);

	}

	/**
	* Returns an error script that can be sent back to the client
	*/
	public static String getError(String errorMessage, boolean appendAdminInfo)
	{
		StringBuffer process = new StringBuffer();
		String fixedMessage = encodeForJavaScriptString(errorMessage);

		process.append("<script language=\'javascript\'>");
		process.append("top.global.cInsight.gw.SetBottomDataLabel(\"");
		process.append(fixedMessage);
		process.append("\");");
		// The same encoded text is reused for the alert, so the message is encoded only once.
		process.append(appendAdminInfo ? "alert(\"" + fixedMessage + "\");"  : "");
		process.append("</script>");

		return process.toString();
	}

	/**
	* Encodes data for use inside a quoted JavaScript string literal within a
	* script element, replacing line breaks with ", "
	*/
	private static String encodeForJavaScriptString(String data)
	{
		// A null message stays null. StringBuilder.append then writes the four letters null into
		// the script.
		if (data == null) {
			return data;
		}
		// Each character is handled exactly once, so an existing backslash is doubled and never
		// escaped twice. For example, a"b\ becomes a\"b\\ and a line break becomes ", ".
		StringBuilder out = new StringBuilder(data.length() + 16);
		for (int i = 0; i < data.length(); i++) {
			char c = data.charAt(i);
			switch (c) {
				case '\\': out.append("\\\\"); break;
				case '"': out.append("\\\""); break;
				case '\'': out.append("\\'"); break;
				case '<': out.append("\\u003C"); break;
				case '>': out.append("\\u003E"); break;
				case '\n':
				case '\r': out.append(", "); break;
				// U+2028 and U+2029 end a line in older JavaScript engines, so left raw they would
				// cut the string literal short. They are written out as escapes.
				case '\u2028': out.append("\\u2028"); break;
				case '\u2029': out.append("\\u2029"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	* Escapes the \s in data
	*/
	public static String escapeSlashes(String data)
	{
		if (data != null) {
			data = replaceSubstrings(data,"\\","\\\\");
		}
		return data;
	}

	/**
	* Returns data truncated to "size", not counting escaped characters.
	*/
	public static String truncate(String data, int size)
	{
		//NULL check on data
		if(data == null) {
			return data;
		}

		//Determine the number of printing escapes
		for (int i = 0; i < printingEscapes.length; i++) {
			int index = data.indexOf(printingEscapes[i]);
			// Every occurrence of an escape that starts before the current limit adds one to the
			// limit. Because the limit grows inside the loop, an occurrence just past the original
			// size can still be counted.
			while (index != -1 && index < size) {
				//increase size by one
				size++;
				//Reset the index
				index = data.indexOf(printingEscapes[i], index + 1);
			}
		}

		//size the string if needed
		if(data.length() >= size) {
			// The result keeps size - 1 characters. For example, truncate("ab'cd", 3) counts the
			// quote at index 2, so size becomes 4 and "ab'" is returned.
			data = data.substring(0, size - 1);
		}

		//remove trailing escapes
		while (data.endsWith("\\")) {
			data = data.substring(0, data.length() - 2);
		}
		return data;
	}

	/**
	* Tries to catch an NumberFormatException when parsing a string to int
	*
	* @param intToParse				The string that is to be parsed
	*
	* @return The parsed int, or 0 if a NumberFormatException is thrown
	*/
	public static int tryCatchParseInt(String intToParse)
	{
		return tryCatchParseInt(intToParse, 0);
	}

	/**
	* Tries to catch an NumberFormatException when parsing a string to int
	*
	* @param intToParse				The string that is to be parsed
	* @param returnIfException		The int to return if there's an exception
	*
	* @return The parsed int, or returnIfException if a NumberFormatException is thrown
	*/
	public static int tryCatchParseInt(String intToParse, int returnIfException)
	{
		int retVal = returnIfException;
		try
		{
			// A null or non-numeric string throws NumberFormatException, which is caught, so the
			// default is returned.
			retVal = Integer.parseInt(intToParse);
		}
		catch(NumberFormatException nfe)
		{
			log.debug("tryCatchParseInt - Parameter did not parse.");
		}
		return retVal;
	}

	/**
	* Tries to catch an NumberFormatException when parsing a string to long
	*
	* @param longToParse			The string that is to be parsed
	*
	* @return The parsed long, or 0 if a NumberFormatException is thrown
	*/
	public static long tryCatchParseLong(String longToParse)
	{
		return tryCatchParseLong(longToParse, 0L);
	}

	/**
	* Tries to catch an NumberFormatException when parsing a string to long
	*
	* @param longToParse			The string that is to be parsed
	* @param returnIfException		The long to return if there's an exception
	*
	* @return The parsed long, or returnIfException if a NumberFormatException is thrown
	*/
	public static long tryCatchParseLong(String longToParse, long returnIfException)
	{
		long retVal = returnIfException;
		try
		{
			retVal = Long.parseLong(longToParse);
		}
		catch(NumberFormatException nfe)
		{
			log.debug(convertStackTraceToString(nfe));
		}
		return retVal;
	}

	public static boolean displayError(Context context, String name, String details) {

		// place the details in the delivery
		context.putDelivery("banner", name);
		// Both values are put into the delivery before the include, so error.jsp can read them.
		context.putDelivery("details", details);

		// include the specified file
		return context.includeJSP("error.jsp");
	}
}
