/*
 * Declares the integer codes that name each operation the user servicer handles, as constants of
 * an interface, so a class that implements it can use the names without qualifying them. Each
 * value is a compile-time constant, which Java copies into every class that uses it, so changing a
 * value here takes effect only after those classes are recompiled.
 */
package com.talrabex.insight.server;

public interface InsightUserServicerCommands
{
	//### Command codes understood by the user servicer.

	public static final int CLOSE_CONNECTION					=   0;	
	/**
	 * The codes jump from 0 to 3, and 1, 2, 4 and 5 do not appear. Two names with the same value
	 * could not be told apart, so any new code needs a value not already listed.
	 */
	public static final int START_SESSION						=   3;	
	public static final int GET_IMG_GROUP_FILE_LIST				=   6;	
	public static final int GET_IMG_GROUP_FILE					=   7;	
	public static final int SAVE_IMG_GROUP_FILE					=   8;	
	public static final int DELETE_IMG_GROUP_FILE				=   9;	
	/**
	 * Values 10 and 12 are also skipped, so the numbers are not a dense index.
	 */
	public static final int GET_LEGACY_USER_GROUP_LIST			=  11;	
	public static final int DOES_IGF_EXIST						=  13;	
	public static final int GET_COLLECTIONS_V3_2				=  14;	
	public static final int GET_COLLECTIONS_LANGUAGES			=  15;	
	public static final int GET_INSIGHTRESOURCE_BUNDLE			=  16;	
	public static final int GET_DEFAULT_BGURL					=  17;	
	public static final int GET_DEFAULT_FUZZY_DATE_HELP			=  18;	
	public static final int GET_MEDE_COLLECTIONS				=  19;	
	public static final int GET_INSIGHT_USER					=  20;	
	public static final int GET_COLLECTIONS_BY_USER_GROUPS		=  21;	
	public static final int GET_SECURITY_SETTINGS				=  22;	
	public static final int GET_SERVER_VERSION					=  23;	
	public static final int SET_CLIENT_VERSION					=  24;	
	public static final int GET_PRESENTATION_NAMES				=  25;	
	public static final int GET_PRESENTATION					=  26;	
	public static final int GET_RESOURCE_BUNDLE					=  27;	
	/**
	 * GET_COLLECTIONS_V5 (28) is a separate code from GET_COLLECTIONS_V3_2 (14), not a replacement
	 * for it, and likewise for the two MEDE collection codes.
	 */
	public static final int GET_COLLECTIONS_V5					=  28;
	public static final int GET_MEDE_COLLECTIONS_V5				=  29;
	public static final int GET_USER_GROUP_KEYS					=  30;
	public static final int GET_SHARE_KEYS						=  31;
	public static final int GET_USER_KEYS						=  32;
	public static final int GET_GROUP_AND_SHARE_KEYS_FOR_USER	=  33;
	public static final int GET_USER_KEYS_BY_GROUP				=  34;
	public static final int GET_USER_KEYS_BY_SHARE				=  35;
	public static final int SET_USER_SHARE_RIGHTS				=  36;
	public static final int ADD_USER_TO_GROUP					=  37;
	public static final int ADD_USER_TO_SHARE					=  38;
	public static final int REMOVE_USER_FROM_GROUP				=  39;
	public static final int REMOVE_USER_FROM_SHARE				=  40;
	public static final int ADD_AUTHORIZATION_ENTITY			=  41;
	public static final int REMOVE_AUTHORIZATION_ENTITY			=  42;
	public static final int GET_MASTER_SERVER_LIST				=  43;
	public static final int GET_APPLICATION_HELP_BUNDLE			=  44;
	public static final int AUTHENTICATE_USERNAME_AND_PASSWORD	=  45;
	public static final int ADD_COLLECTION						=  46;
	public static final int ADD_COLLECTION_TO_GROUP				=  47;
	public static final int GET_AUTHORIZATION_ENTITY_INFO		=  48;
	public static final int SAVE_AUTHORIZATION_ENTITY			=  49;
	public static final int GET_SHARE_SUBFOLDER_LIST			=  50;
	public static final int CREATE_SHARE_SUBFOLDER_NODE			=  51;
	public static final int DELETE_SHARE_SUBFOLDER_NODE			=  52;
	public static final int GET_SHARE_TREE			            =  53;
	public static final int GET_SHARE_GROUP_COUNT			    =  54;
	
	/**
	 * DELETE_COLLECTION carries on from GET_SHARE_GROUP_COUNT (54) as 55, so the next free value
	 * at the end is 56.
	 */
	public static final int DELETE_COLLECTION					=  55;

}
