package com.talrabex.las.command;

/**
 * Command class to hold scheduled task information.
 *
 */
public class SchedulerInformation {
	/**
	 * These constants are key names, likely used to pass or store each field under a fixed key;
	 * renaming a value breaks any reader that looks the key up by the old string.
	 */
	public static final String TASK_NAME = "TASK_NAME";
	public static final String TASK_TYPE = "TASK_TYPE";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String USER_MANAGER_ADDRESS = "USER_MANAGER_ADDRESS";
	public static final String USER_NAME = "USER_NAME";
	public static final String PASSWORD = "PASSWORD";
	public static final String INSTITUTION_ID = "INSTITUTION_ID";
	public static final String COLLECTION_ID = "COLLECTION_ID";
	public static final String COLLECTION_NAME = "COLLECTION_NAME";
	public static final String VC_ID = "VC_ID";
	public static final String DIRECTORY_PATH = "DIRECTORY_PATH";
	public static final String TARGET_URL = "TARGET_URL";
	public static final String URL_REQUESTER_METHOD = "URL_REQUESTER_METHOD";
	public static final String NAME = "NAME";
	public static final String VALUE = "VALUE";
	public static final String WHO_FIELD = "WHO_FIELD";
	/**
	 * The key is spelled "WHAT_FILED", not "WHAT_FIELD", and the string matches the constant name;
	 * correcting only one side changes the stored key.
	 */
	public static final String WHAT_FILED = "WHAT_FILED";
	public static final String WHERE_FIELD = "WHERE_FIELD";
	public static final String WHEN_FIELD = "WHEN_FIELD";
	public static final String TITLE_FIELD = "TITLE_FIELD";
	public static final String SUMMARY_FIELD = "SUMMARY_FIELD";
	public static final String WHO_FIELD_DISPLAY_NAME = "WHO_FIELD_DISPLAY_NAME";
	public static final String WHAT_FILED_DISPLAY_NAME = "WHAT_FILED_DISPLAY_NAME";
	public static final String WHERE_FIELD_DISPLAY_NAME = "WHERE_FIELD_DISPLAY_NAME";
	public static final String WHEN_FIELD_DISPLAY_NAME = "WHEN_FIELD_DISPLAY_NAME";
	public static final String TITLE_FIELD_DISPLAY_NAME = "TITLE_FIELD_DISPLAY_NAME";
	public static final String SUMMARY_FIELD_DISPLAY_NAME = "SUMMARY_FIELD_DISPLAY_NAME";
	public static final String ACCESS_LEVEL = "ACCESS_LEVEL";
	public static final String USER_GROUP = "USER_GROUP";
	/**
	 * PUBLIC and PRIVATE are lowercase values for accessLevel, not key names, so they differ in
	 * case from the key constants around them.
	 */
	public static final String PUBLIC = "public";
	public static final String PRIVATE = "private";
	public static final String THEME = "THEME";
	public static final String HEADER_GRAPHIC_URL = "HEADER_GRAPHIC_URL";
	public static final String CRON_EXPRESSION = "CRON_EXPRESSION";
	public static final String WEEK = "WEEK";
	public static final String SECONDS = "SECONDS";
	public static final String MINUTES = "MINUTES";
	public static final String HOURS = "HOURS";
	public static final String MONTH = "MONTH";
	public static final String DAY_OF_MONTH = "DAY_OF_MONTH";
	public static final String DAY_OF_WEEK = "DAY_OF_WEEK";
	public static final String RUN_SCHEDULED_TASK_IMMEDIATELY = "RUN_SCHEDULED_TASK_IMMEDIATELY";
	public static final String STATUS = "STATUS";
	/**
	 * ACTIVE and INACTIVE are the lowercase values held in status, which defaults to ACTIVE.
	 */
	public static final String ACTIVE = "active";
	public static final String INACTIVE = "inactive";
	/**
	 * The task type values are lowercase and hyphenated; taskType defaults to
	 * ARCHIVER_COLLECTION_INDEX_CREATOR when no type is set.
	 */
	public static final String ARCHIVER = "archiver";
	public static final String LOADER = "loader";
	public static final String COLLECTION_INDEX_CREATOR = "collection-index-creator";
	public static final String ARCHIVER_COLLECTION_INDEX_CREATOR = "archiver-collection-index-creator";
	public static final String URL_REQUESTER = "url-requester";
	public static final String LUNA_DEFAULT_THEME_FILE_NAME = "luna-default-header.jpg";
	/**
	 * taskId is a boxed Long that stays null until set, while collectionId is a primitive long
	 * that starts at 0; a caller cannot tell an unset collection from id 0.
	 */
	protected Long taskId = null;
	protected String taskName = null;
	protected String description = null;
	protected String userServerAddress = null;
	protected String targetURL = null;
	protected String userName = null;
	protected String password = null;
	protected String institutionId = null;
	protected long collectionId = 0;
	protected String collectionName = null;
	protected String vcId = null;
	/**
	 * A new instance is already typed as the combined archiver and index creator, so a caller that
	 * never sets a type gets that behaviour.
	 */
	protected String taskType = ARCHIVER_COLLECTION_INDEX_CREATOR;
	/**
	 * The default export directory is a Windows-style path with escaped backslashes; it is used as
	 * is unless setDirectoryPath replaces it.
	 */
	protected String directoryPath = "C:\\temp\\las";
	/**
	 * names and values are separate arrays, expected to pair by index as parameter names and
	 * values; nothing here checks that their lengths match.
	 */
	protected String[] names = null;
	protected String[] values = null;
	//method that will be used by the url requester to call the webapp
	protected String urlRequesterMethod = "POST";
	/**
	 * Each field-name array appears to pair by index with its matching display-name array below,
	 * but the two are set independently and their lengths are never compared.
	 */
	protected String[] whoFields = null;
	protected String[] whatFields = null;
	protected String[] whereFields = null;
	protected String[] whenFields = null;
	protected String[] titleFields = null;
	protected String[] summaryFields = null;
	protected String[] whoFieldDisplayNames = null;
	protected String[] whatFieldDisplayNames = null;
	protected String[] whereFieldDisplayNames = null;
	protected String[] whenFieldDisplayNames = null;
	protected String[] titleFieldDisplayNames = null;
	protected String[] summaryFieldDisplayNames = null;
	/**
	 * Access defaults to PRIVATE, so a task whose access level is never set is private.
	 */
	protected String accessLevel = PRIVATE;
	protected String userGroup = null;
	protected String theme = null;
	//the header graphic url or theme is used to manage the graphic header
	//user can chose graphic header from available graphic headers
	protected String headerGraphicURL = null;
	protected String[] availableHeaderGraphicURLs = null;
	/**
	 * hours, minutes, seconds, dayOfWeek, dayOfMonth and month hold schedule parts separately from
	 * cronExpression; this class never builds one from the other, so the two can disagree.
	 */
	protected String[] hours = null;
	protected String[] minutes = null;
	protected String[] seconds = null;
	/**
	 * weekly starts true, so a new task is treated as weekly until setWeekly(false) is called.
	 */
	protected boolean weekly = true;
	protected String[] dayOfWeek = null;
	protected String[] dayOfMonth = null;
	protected String[] month = null;
	protected String cronExpression = null;
	/**
	 * A task does not run immediately unless this flag is set to true.
	 */
	protected boolean runScheduledTaskImmediately = false;
	protected String targetServerAddress = null;
	/**
	 * This flag is only stored here; it stays false unless a caller sets it.
	 */
	protected boolean sameTaskAlreadyScheduled = false;
	protected String status = ACTIVE;
	/**
	 * reload starts false and is only changed through setReload.
	 */
	protected boolean reload = false;
	
	/**
	 * Every setter stores the reference it is given; arrays are kept without copying, so later
	 * changes to a passed array show through the getters, and null is accepted everywhere.
	 */
	public void setTaskId(Long theTaskId) {
		taskId = theTaskId;
	}
	
	public Long getTaskId() {
		return taskId;
	}

	/**
	 * 
	 * Get the task name
	 * @return
	 * 		- the task name
	 */
	public String getTaskName() {
		return taskName;
	}
	
	/**
	 * Set the task name
	 * @param theTaskName
	 * 		- the task name to set
	 */
	public void setTaskName(String theTaskName) {
		taskName = theTaskName;
	}
	
	/**
	 * Get the description
	 * @return
	 * 		- the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Set the description
	 * @param theDescription
	 * 		- the description to set
	 */
	public void setDescription(String theDescription) {
		description = theDescription;
	}

	/**
	 * Get the user manager address
	 * @return
	 * 		- the user manager address
	 */
	public String getUserServerAddress() {
		return userServerAddress;
	}

	/**
	 * set the user manager address
	 * @param theUserServerAddress
	 * 		- the user manager address to set
	 */
	public void setUserServerAddress(String theUserServerAddress) {
		userServerAddress = theUserServerAddress;
	}

	/**
	 * Get the user name
	 * @return
	 * 		- the user name
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * set the user name
	 * @param theUserName
	 * 		- the user name to set
	 */
	public void setUserName(String theUserName) {
		userName = theUserName;
	}
	
	/**
	 * Get the password
	 * @return
	 * 		- the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * set the password
	 * @param thePassword
	 * 		- the password to set
	 */
	public void setPassword(String thePassword) {
		// The password is stored as a plain String field and returned unchanged by getPassword.
		password = thePassword;
	}

	/**
	 * Get the institution id
	 * @return
	 * 		- the institution id
	 */
	public String getInstitutionId() {
		return institutionId;
	}

	/**
	 * set the institutionId
	 * @param theInstitutionId
	 * 		- the institutionId to set
	 */
	public void setInstitutionId(String theInstitutionId) {
		institutionId = theInstitutionId;
	}

	/**
	 * get the collection id
	 * @return
	 * 		- the collection id
	 */
	public long getCollectionId() {
		return collectionId;
	}

	/**
	 * set the collection id
	 * @param theCollectionId
	 * 		- the collection id to set
	 */
	public void setCollectionId(long theCollectionId) {
		// collectionId is a primitive, so there is no null state; 0 is the value before any call
		// to this setter.
		collectionId= theCollectionId;
	}
	
	public String getCollectionName() {
		return collectionName;
	}

	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}

	/**
	 * get the validation criteria id
	 * @return
	 * 		- the validation criteria id
	 */
	public String getVcId() {
		return vcId;
	}

	/**
	 * set the validation criteria id
	 * @param theVcId
	 * 		- the validation criteria id to set
	 */
	public void setVcId(String theVcId) {
		vcId = theVcId;
	}

	/**
	 * get the directory path where exported collection is stored. 
	 * @return
	 * 		- the directory path
	 */
	public String getDirectoryPath() {
		return directoryPath;
	}

	/**
	 * set the directory path where exported collection is stored 
	 * @param theDirectoryPath
	 * 		- the directory path to set
	 */
	public void setDirectoryPath(String theDirectoryPath) {
		directoryPath = theDirectoryPath;
	}
	
	/**
	 * get the target url
	 * @return
	 * 		- the target url
	 */
	public String getTargetURL() {
		return targetURL;
	}

	/**
	 * set the target url
	 * @param url
	 * 		- the target url to set
	 */
	public void setTargetURL(String url) {
		targetURL = url;
	}
		
	/**
	 * get the parameter names
	 * @return 
	 * 		- names of the parameters to pass to web service.
	 */
	public String[] getNames() {
		return names;
	}

	/**
	 * set the parameter name
	 * @param theNames
	 * 		- parameter name to set
	 */
	public void setNames(String[] theNames) {
		// Setting names does not touch values; callers must set both to keep the pairs aligned.
		names = theNames;
	}

	/**
	 * get the parameter values
	 * @return
	 * 		- values of the parameters to pass to web service
	 */
	public String[] getValues() {
		return values;
	}

	/**
	 * set the parameter value
	 * @param theValues
	 * 		- parameter values to set
	 */
	public void setValues(String[] theValues) {
		values = theValues;
	}
	
	public String getUrlRequesterMethod() {
		return urlRequesterMethod;
	}

	public void setUrlRequesterMethod(String theUrlRequesterMethod) {
		urlRequesterMethod = theUrlRequesterMethod;
	}

	/**
	 * get the who field name
	 * @return
	 * 		- the who field name
	 */
	public String[] getWhoFields() {
		return whoFields;
	}

	/**
	 * Set the who field name
	 * @param theWhoFields
	 * 		- the who name to set
	 */
	public void setWhoFields(String[] theWhoFields) {
		whoFields = theWhoFields;
	}

	/**
	 * Get the what field name
	 * @return
	 * 		- the what field name
	 */
	public String[] getWhatFields() {
		return whatFields;
	}

	/**
	 * Set the what field name
	 * @param theWhatFields
	 * 		- the what name to set
	 */
	public void setWhatFields(String[] theWhatFields) {
		whatFields = theWhatFields;
	}

	/**
	 * Get the where field name
	 * @return
	 * 		- the where field name
	 */
	public String[] getWhereFields() {
		return whereFields;
	}

	/**
	 * Set the where field name
	 * @param theWhereFields
	 * 		- the where name to set
	 */
	public void setWhereFields(String[] theWhereFields) {
		whereFields = theWhereFields;
	}
	
	/**
	 * get the when field name
	 * @return
	 * 		- the when field name
	 */
	public String[] getWhenFields() {
		return whenFields;
	}

	/**
	 * set the when field name
	 * @param theWhenFields
	 * 		- the when field name
	 */
	public void setWhenFields(String[] theWhenFields) {
		whenFields = theWhenFields;
	}

	/**
	 * get the title field name
	 * @return
	 * 		- the title field name
	 */
	public String[] getTitleFields() {
		return titleFields;
	}

	/**
	 * set the title field name
	 * @param theTitleFields
	 * 		- the title field name
	 */
	public void setTitleFields(String[] theTitleFields) {
		titleFields = theTitleFields;
	}

	/**
	 * get the summary field name
	 * @return
	 * 		- the summary field name
	 */
	public String[] getSummaryFields() {
		return summaryFields;
	}

	/**
	 * set the summary field name
	 * @param theSummaryFields
	 * 		- the summary field name
	 */
	public void setSummaryFields(String[] theSummaryFields) {
		summaryFields = theSummaryFields;
	}

	/**
	 * get the who field display name
	 * @return
	 * 		- the who field display name
	 */
	public String[] getWhoFieldDisplayNames() {
		return whoFieldDisplayNames;
	}

	/**
	 * Set the who field display name
	 * @param theWhoFieldDisplayNames
	 * 		- the who field display name to set
	 */
	public void setWhoFieldDisplayNames(String[] theWhoFieldDisplayNames) {
		whoFieldDisplayNames = theWhoFieldDisplayNames;
	}

	/**
	 * Get the what field display name
	 * @return
	 * 		- the what field display name
	 */
	public String[] getWhatFieldDisplayNames() {
		return whatFieldDisplayNames;
	}

	/**
	 * Set the what field display name
	 * @param theWhatFieldDisplayNames
	 * 		- the what field display name to set
	 */
	public void setWhatFieldDisplayNames(String[] theWhatFieldDisplayNames) {
		whatFieldDisplayNames = theWhatFieldDisplayNames;
	}

	/**
	 * Get the where field display name
	 * @return
	 * 		- the where field display name
	 */
	public String[] getWhereFieldDisplayNames() {
		return whereFieldDisplayNames;
	}

	/**
	 * Set the where field display name
	 * @param theWhereFieldDisplayNames
	 * 		- the where field display name to set
	 */
	public void setWhereFieldDisplayNames(String[] theWhereFieldDisplayNames) {
		whereFieldDisplayNames = theWhereFieldDisplayNames;
	}
	
	/**
	 * get the when field display name
	 * @return
	 * 		- the when field display name
	 */
	public String[] getWhenFieldDisplayNames() {
		return whenFieldDisplayNames;
	}

	/**
	 * set the when field display name
	 * @param theWhenFieldDisplayNames
	 * 		- the when field display name
	 */
	public void setWhenFieldDisplayNames(String[] theWhenFieldDisplayNames) {
		whenFieldDisplayNames = theWhenFieldDisplayNames;
	}

	/**
	 * get the title field display name
	 * @return
	 * 		- the title field display name
	 */
	public String[] getTitleFieldDisplayNames() {
		return titleFieldDisplayNames;
	}

	/**
	 * set the title field display name
	 * @param theTitleFieldDisplayNames
	 * 		- the title field display name
	 */
	public void setTitleFieldDisplayNames(String[] theTitleFieldDisplayNames) {
		titleFieldDisplayNames = theTitleFieldDisplayNames;
	}

	/**
	 * get the summary field display name
	 * @return
	 * 		- the summary field display name
	 */
	public String[] getSummaryFieldDisplayNames() {
		return summaryFieldDisplayNames;
	}

	/**
	 * set the summary field display name
	 * @param theSummaryFieldDisplayNames
	 * 		- the summary field display name
	 */
	public void setSummaryFieldDisplayNames(String[] theSummaryFieldDisplayNames) {
		summaryFieldDisplayNames = theSummaryFieldDisplayNames;
	}

	/**
	 * get the access level
	 * @return
	 * 		- the access level
	 */
	public String getAccessLevel() {
		return accessLevel;
	}

	/**
	 * set the access level
	 * @param theAccessLevel
	 * 		- the access level to set
	 */
	public void setAccessLevel(String theAccessLevel) {
		accessLevel = theAccessLevel;
	}

	/**
	 * get the user group
	 * @return
	 * 		- the user group
	 */
	public String getUserGroup() {
		return userGroup;
	}

	/**
	 * set the user group
	 * @param theUserGroup
	 * 		- the user group to set
	 */
	public void setUserGroup(String theUserGroup) {
		userGroup = theUserGroup;
	}

	/**
	 * get the theme
	 * @return
	 * 		- the theme
	 */
	public String getTheme() {
		return theme;
	}

	/**
	 * set the theme
	 * @param theTheme
	 * 		- the theme to set
	 */
	public void setTheme(String theTheme) {
		theme = theTheme;
	}

	/**
	 * get the cron expression
	 * @return
	 * 		- the cron expression
	 */
	public String getCronExpression() {
		return cronExpression;
	}

	/**
	 * set the cron expression
	 * @param theCronExpression
	 * 		- the cron expression
	 */
	public void setCronExpression(String theCronExpression) {
		// Setting the cron expression does not update the separate hour, minute, second, day or
		// month arrays, nor the reverse.
		cronExpression = theCronExpression;
	}

	public void setHours(String[] theHours) {
		hours = theHours;
	}

	public String[] getHours() {
		return hours;
	}

	public void setMinutes(String[] theMinutes) {
		minutes = theMinutes;
	}

	public String[] getMinutes() {
		return minutes;
	}

	public void setSeconds(String[] theSeconds) {
		seconds = theSeconds;
	}

	public String[] getSeconds() {
		return seconds;
	}

	public void setWeekly(boolean weekly) {
		this.weekly = weekly;
	}

	public boolean isWeekly() {
		return weekly;
	}

	public void setDayOfWeek(String[] theDayOfWeek) {
		dayOfWeek = theDayOfWeek;
	}

	public String[] getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfMonth(String[] theDayOfMonth) {
		dayOfMonth = theDayOfMonth;
	}

	public String[] getDayOfMonth() {
		return dayOfMonth;
	}

	public void setMonth(String[] theMonth) {
		month = theMonth;
	}

	public String[] getMonth() {
		return month;
	}
	
	public void setRunScheduledTaskImmediately(boolean runScheduledTaskImmediately) {
		this.runScheduledTaskImmediately = runScheduledTaskImmediately;
	}

	public boolean isRunScheduledTaskImmediately() {
		return runScheduledTaskImmediately;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTargetServerAddress(String theTargetServerAddress) {
		targetServerAddress = theTargetServerAddress;
	}

	public String getTargetServerAddress() {
		return targetServerAddress;
	}

	/**
	 * This getter uses the get prefix rather than is for a boolean, so bean tools that look for
	 * isSameTaskAlreadyScheduled will not find it.
	 */
	public boolean getSameTaskAlreadyScheduled() {
		return sameTaskAlreadyScheduled;
	}

	public void setSameTaskAlreadyScheduled(boolean sameTaskAlreadyScheduled) {
		this.sameTaskAlreadyScheduled = sameTaskAlreadyScheduled;
	}

	public String getHeaderGraphicURL() {
		return headerGraphicURL;
	}

	public void setHeaderGraphicURL(String headerGraphicURL) {
		this.headerGraphicURL = headerGraphicURL;
	}

	public String[] getAvailableHeaderGraphicURLs() {
		return availableHeaderGraphicURLs;
	}

	public void setAvailableHeaderGraphicURLs(String[] urls) {
		availableHeaderGraphicURLs = urls;
	}

	/**
	 * Like getSameTaskAlreadyScheduled, this boolean getter uses the get prefix rather than is.
	 */
	public boolean getReload() {
		return reload;
	}

	public void setReload(boolean reload) {
		this.reload = reload;
	}
	
}
