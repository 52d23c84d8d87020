/*
 * Holds the settings of one scheduled task as plain mutable state, and can be serialized. The
 * settings cover identity, login details, target collection, field mappings, access, theme,
 * schedule and status. Every instance field has a getter and setter that store or return the value
 * exactly as given, with no validation, copying or cross-field checks, so null is accepted
 * everywhere except the primitive fields. The string constants supply upper-case setting names and
 * lower-case setting values, and several of those values serve as field defaults. No call order is
 * required; a freshly built instance already carries the defaults shown on the fields.
 */
package com.talrabex.las.command;

import java.io.Serializable;

public class SchedulerInformation implements Serializable {
	
	// Constants.
	private static final long serialVersionUID = 700L;
	/**
	 * Each upper-case constant from here on holds text identical to its own name. Code that relies
	 * on these names must keep the text and the constant name in step.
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
	 * PUBLIC and PRIVATE are the only access-level values defined in this class, and accessLevel
	 * starts as PRIVATE.
	 */
	public static final String PUBLIC = "public";
	public static final String PRIVATE = "private";	
	public static final String THEME = "THEME";	
	public static final String HEADER_GRAPHIC_URL = "HEADER_GRAPHIC_URL";
	public static final String CANONICAL_SERVER_ADDRESS = "CANONICAL_SERVER_ADDRESS";	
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
	 * ACTIVE and INACTIVE are the status values defined here, and status starts as ACTIVE.
	 */
	public static final String ACTIVE = "active";
	public static final String INACTIVE = "inactive";	
	/**
	 * These four constants are the task-type values defined here. taskType starts as
	 * ARCHIVER_COLLECTION_INDEX_CREATOR, the combined one, rather than any single kind.
	 */
	public static final String ARCHIVER = "archiver";	
	public static final String LOADER = "loader";	
	public static final String COLLECTION_INDEX_CREATOR = "collection-index-creator";	
	public static final String ARCHIVER_COLLECTION_INDEX_CREATOR = "archiver-collection-index-creator";
	public static final String URL_REQUESTER = "url-requester";	
	/**
	 * Unlike its neighbours, this holds a file name, not a setting name or a choice value.
	 */
	public static final String LUNA_DEFAULT_THEME_FILE_NAME = "luna-default-header.jpg";
	public static final String MIGRATION_EXCLUDE_ORPHAN_MEDIA = "MIGRATION_EXCLUDE_ORPHAN_MEDIA";

	// Attributes.
	protected Long taskId = null;
	protected String taskName = null;
	protected String description = null;
	protected String userServerAddress = null;
	protected String targetURL = null;
	protected String userName = null;
	protected String password = null;
	protected String institutionId = null;
	/**
	 * collectionId is a primitive long, so it cannot be null. An instance whose id was never set
	 * reads back as 0.
	 */
	protected long collectionId = 0L;
	protected String collectionName = null;
	protected String vcId = null;
	protected String taskType = ARCHIVER_COLLECTION_INDEX_CREATOR;
	/**
	 * The doubled backslashes are Java escapes, so the stored default path text is C:\temp\las. It
	 * applies until setDirectoryPath replaces it.
	 */
	protected String directoryPath = "C:\\temp\\las";
	/**
	 * names and values are kept as two separate arrays. Nothing in this class checks that their
	 * lengths match or that either is non-null.
	 */
	protected String[] names = null;
	protected String[] values = null;
	/**
	 * The request method defaults to the text POST and is stored as a free string. Any other value
	 * passes through setUrlRequesterMethod unchecked.
	 */
	protected String urlRequesterMethod = "POST";
	/**
	 * The six field arrays and the six display-name arrays below are independent fields. No length
	 * or order relationship between a field array and its display-name array is enforced here.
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
	 * accessLevel is a plain String, so setAccessLevel accepts values other than PUBLIC or
	 * PRIVATE.
	 */
	protected String accessLevel = PRIVATE;
	protected String userGroup = null;
	protected String theme = null;
	protected String headerGraphicURL = null;
	protected String[] availableHeaderGraphicURLs = null;
	/**
	 * cronExpression and the hours, minutes, seconds, day and month arrays are stored side by
	 * side. No method here derives one form from the other or checks that they agree.
	 */
	protected String cronExpression = null;
	protected String[] hours = null;
	protected String[] minutes = null;
	protected String[] seconds = null;
	/**
	 * weekly starts true. The dayOfWeek and dayOfMonth arrays are both kept whatever its value.
	 */
	protected boolean weekly = true;
	protected String[] dayOfWeek = null;
	protected String[] dayOfMonth = null;
	protected String[] month = null;
	/**
	 * runScheduledTaskImmediately starts false and changes only through its setter.
	 */
	protected boolean runScheduledTaskImmediately = false;
	protected String targetServerAddress = null;
	protected boolean sameTaskAlreadyScheduled = false;
	/**
	 * status is a plain String defaulting to ACTIVE. The setter does not restrict it to ACTIVE or
	 * INACTIVE.
	 */
	protected String status = ACTIVE;
	/**
	 * reload, sameTaskAlreadyScheduled and excludeOrphan are primitive booleans defaulting to
	 * false, so they read as false until set.
	 */
	protected boolean reload = false;
	protected String canonicalServerAddress = null;
	protected boolean excludeOrphan = false;
	
	// Constructor.
	public SchedulerInformation() {}
	
	/**
	 * Accepts null, which getTaskId then returns unchanged.
	 */
	public void setTaskId(Long theTaskId) {
		this.taskId = theTaskId;
	}
	
	public Long getTaskId() {
		return this.taskId;
	}	
	
	public String getTaskName() {
		return this.taskName;
	}
	
	public void setTaskName(String theTaskName) {
		this.taskName = theTaskName;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String theDescription) {
		this.description = theDescription;
	}	
	
	public String getUserServerAddress() {
		return this.userServerAddress;
	}
	
	public void setUserServerAddress(String theUserServerAddress) {
		this.userServerAddress = theUserServerAddress;
	}
	
	public String getUserName() {
		return this.userName;
	}

	public void setUserName(String theUserName) {
		this.userName = theUserName;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String thePassword) {
		this.password = thePassword;
	}	
	
	public String getInstitutionId() {
		return this.institutionId;
	}

	public void setInstitutionId(String theInstitutionId) {
		this.institutionId = theInstitutionId;
	}
	
	public long getCollectionId() {
		return this.collectionId;
	}

	public void setCollectionId(long theCollectionId) {
		this.collectionId = theCollectionId;
	}
	
	public String getCollectionName() {
		return this.collectionName;	
	}

	public void setCollectionName(String theCollectionName) {
		this.collectionName = theCollectionName;
	}
	
	public String getVcId() {
		return this.vcId;
	}

	public void setVcId(String theVcId) {
		this.vcId = theVcId;
	}	
	
	public String getDirectoryPath() {
		return this.directoryPath;
	}
	
	public void setDirectoryPath(String theDirectoryPath) {
		this.directoryPath = theDirectoryPath;
	}
	
	public String getTargetURL() {
		return this.targetURL;
	}

	public void setTargetURL(String url) {
		this.targetURL = url;
	}
	
	/**
	 * Returns the stored array itself, not a copy. Writes into the returned array change this
	 * object's names.
	 */
	public String[] getNames() {
		return this.names;
	}
	
	/**
	 * Keeps the caller's array reference. Later changes the caller makes to that array show up
	 * through getNames.
	 */
	public void setNames(String[] theNames) {
		this.names = theNames;
	}	
	
	public String[] getValues() {
		return this.values;
	}
	
	public void setValues(String[] theValues) {
		this.values = theValues;
	}	
	
	public String getUrlRequesterMethod() {
		return this.urlRequesterMethod;
	}
	
	public void setUrlRequesterMethod(String theUrlRequesterMethod) {
		this.urlRequesterMethod = theUrlRequesterMethod;
	}

	public String[] getWhoFields() {
		return this.whoFields;
	}
	
	public void setWhoFields(String[] theWhoFields) {
		this.whoFields = theWhoFields;
	}

	public String[] getWhatFields() {
		return this.whatFields;
	}

	public void setWhatFields(String[] theWhatFields) {
		this.whatFields = theWhatFields;
	}

	public String[] getWhereFields() {
		return this.whereFields;
	}

	public void setWhereFields(String[] theWhereFields) {
		this.whereFields = theWhereFields;
	}

	public String[] getWhenFields() {
		return this.whenFields;
	}

	public void setWhenFields(String[] theWhenFields) {
		this.whenFields = theWhenFields;
	}


	public String[] getTitleFields() {
		return this.titleFields;
	}

	public void setTitleFields(String[] theTitleFields) {
		this.titleFields = theTitleFields;
	}

	public String[] getSummaryFields() {
		return this.summaryFields;
	}

	public void setSummaryFields(String[] theSummaryFields) {
		this.summaryFields = theSummaryFields;
	}
	
	/**
	 * Like the other array getters, this returns the stored reference, which is null until the
	 * matching setter is called.
	 */
	public String[] getWhoFieldDisplayNames() {
		return whoFieldDisplayNames;
	}

	public void setWhoFieldDisplayNames(String[] theWhoFieldDisplayNames) {
		this.whoFieldDisplayNames = theWhoFieldDisplayNames;
	}

	public String[] getWhatFieldDisplayNames() {
		return whatFieldDisplayNames;
	}

	public void setWhatFieldDisplayNames(String[] theWhatFieldDisplayNames) {
		this.whatFieldDisplayNames = theWhatFieldDisplayNames;
	}

	public String[] getWhereFieldDisplayNames() {
		return whereFieldDisplayNames;
	}

	public void setWhereFieldDisplayNames(String[] theWhereFieldDisplayNames) {
		this.whereFieldDisplayNames = theWhereFieldDisplayNames;
	}

	public String[] getWhenFieldDisplayNames() {
		return whenFieldDisplayNames;
	}

	public void setWhenFieldDisplayNames(String[] theWhenFieldDisplayNames) {
		this.whenFieldDisplayNames = theWhenFieldDisplayNames;
	}

	public String[] getTitleFieldDisplayNames() {
		return titleFieldDisplayNames;
	}

	public void setTitleFieldDisplayNames(String[] theTitleFieldDisplayNames) {
		this.titleFieldDisplayNames = theTitleFieldDisplayNames;
	}

	public String[] getSummaryFieldDisplayNames() {
		return summaryFieldDisplayNames;
	}

	public void setSummaryFieldDisplayNames(String[] theSummaryFieldDisplayNames) {
		this.summaryFieldDisplayNames = theSummaryFieldDisplayNames;
	}

	public String getAccessLevel() {
		return this.accessLevel;
	}

	public void setAccessLevel(String theAccessLevel) {
		this.accessLevel = theAccessLevel;
	}

	public String getUserGroup() {
		return this.userGroup;
	}

	public void setUserGroup(String theUserGroup) {
		this.userGroup = theUserGroup;
	}	
	
	public String getTheme() {
		return this.theme;
	}

	public void setTheme(String theTheme) {
		this.theme = theTheme;
	}
	
	public String getCronExpression() {
		return this.cronExpression;
	}

	public void setCronExpression(String theCronExpression) {
		this.cronExpression = theCronExpression;
	}
	
	/**
	 * The schedule arrays are stored by reference. The Strings in them are not parsed or
	 * range-checked, so values such as 25 for an hour pass through.
	 */
	public void setHours(String[] theHours) {
		this.hours = theHours;
	}

	public String[] getHours() {
		return this.hours;
	}

	public void setMinutes(String[] theMinutes) {
		this.minutes = theMinutes;
	}

	public String[] getMinutes() {
		return this.minutes;
	}	

	public void setSeconds(String[] theSeconds) {
		this.seconds = theSeconds;
	}

	public String[] getSeconds() {
		return this.seconds;
	}
	
	public void setWeekly(boolean isWeekly) {
		this.weekly = isWeekly;
	}

	public boolean isWeekly() {
		return this.weekly;
	}
	
	public void setDayOfWeek(String[] theDayOfWeek) {
		this.dayOfWeek = theDayOfWeek;
	}

	public String[] getDayOfWeek() {
		return this.dayOfWeek;
	}
	
	public void setDayOfMonth(String[] theDayOfMonth) {
		this.dayOfMonth = theDayOfMonth;
	}

	public String[] getDayOfMonth() {
		return this.dayOfMonth;
	}

	public void setMonth(String[] theMonth) {
		this.month = theMonth;
	}

	public String[] getMonth() {
		return this.month;
	}
	
	public void setRunScheduledTaskImmediately(boolean runImmediately) {
		this.runScheduledTaskImmediately = runImmediately;
	}
	
	public boolean isRunScheduledTaskImmediately() {
		return this.runScheduledTaskImmediately;
	}	
	
	public void setStatus(String theStatus) {
		this.status = theStatus;
	}
	
	public String getStatus() {
		return this.status;
	}
	
	/**
	 * Any string is accepted. Matching one of the task-type constants is up to the caller.
	 */
	public void setTaskType(String theTaskType) {
		this.taskType = theTaskType;
	}
	
	public String getTaskType() {
		return this.taskType;
	}	
	
	public void setTargetServerAddress(String theTargetServerAddress) {
		this.targetServerAddress = theTargetServerAddress;
	}
	
	public String getTargetServerAddress() {
		return this.targetServerAddress;
	}
	/**
	 * This boolean getter uses a get prefix rather than is. JavaBeans introspection accepts either
	 * form for a primitive boolean, so the property name stays sameTaskAlreadyScheduled.
	 */
	public boolean getSameTaskAlreadyScheduled() {
		return this.sameTaskAlreadyScheduled;
	}
	
	public void setSameTaskAlreadyScheduled(boolean isSameTaskAlreadyScheduled) {
		this.sameTaskAlreadyScheduled = isSameTaskAlreadyScheduled;
	}
	
	public String getHeaderGraphicURL() {
		return headerGraphicURL;
	}
	
	public void setHeaderGraphicURL(String url) {
		this.headerGraphicURL = url;
	}
	
	public String[] getAvailableHeaderGraphicURLs() {
		return availableHeaderGraphicURLs;	
	}
	
	/**
	 * The caller's array becomes this object's list directly, with no copy and no null check.
	 */
	public void setAvailableHeaderGraphicURLs(String[] urls) {
		this.availableHeaderGraphicURLs = urls;
	}
	
	/**
	 * Uses the get prefix for a boolean, like getSameTaskAlreadyScheduled. The bean property is
	 * still named reload.
	 */
	public boolean getReload() {
		return this.reload;
	}
	
	public void setReload(boolean isReload) {
		this.reload = isReload;
	}
	
	public String getCanonicalServerAddress() {
		return this.canonicalServerAddress;
	}
	
	public void setCanonicalServerAddress(String theCanonicalServerAddress) {
		this.canonicalServerAddress = theCanonicalServerAddress;
	}
	
	public boolean isExcludeOrphan() {
		return excludeOrphan;
	}

	public void setExcludeOrphan(boolean excludeOrphan) {
		// The parameter has the same name as the field, so the this qualifier is what makes the
		// assignment reach the field rather than the parameter.
		this.excludeOrphan = excludeOrphan;
	}

}
