/*
 * Defines the shared vocabulary of an XML request and response protocol: element and attribute
 * names, the attributes each element may carry, fixed values some attributes take, and numeric
 * status codes paired with message texts. Every member is an interface constant, so it is
 * implicitly public, static and final, and is read by implementing the interface or through its
 * name. Status codes 0 through 16 are positions in RESULT_MESSAGE, which ties those two blocks
 * together. Some strings are spelled identically under different names, so element and attribute
 * roles are told apart by where a name appears in the XML, not by its text.
 */
package com.talrabex.insight.server.xml;

public interface GatewayConstants
{
	//sizing
    public static final int MAX_RECORD_COUNT    	= 500000;
	public static final int DEFAULT_CLIENT_PROXIES	= 10;
	public static final int DEFAULT_VIEW_RESOLUTION	= 2;


	//general elements
	public static final String ELEMENT_INSIGHT_REQUEST       		= "insightRequest";
	public static final String ELEMENT_COLLECTION_REQUEST    		= "collectionRequest";
	public static final String ELEMENT_FIELD_REQUEST         		= "fieldRequest";
	public static final String ELEMENT_SEARCH_REQUEST        		= "searchRequest";
	public static final String ELEMENT_DATA_REQUEST          	 	= "dataRequest";
	public static final String ELEMENT_LIST_COLLECTIONS     		= "listCollections";
	public static final String ELEMENT_OBJECT_CRITERIA       		= "objectCriteria";
	public static final String ELEMENT_FIELD_COLLECTION      		= "fieldCollection";
	public static final String ELEMENT_SEARCH_COLLECTION     		= "searchCollection";
	public static final String ELEMENT_SORT_FIELD 			 		= "sortField";
	public static final String ELEMENT_RETURN_RESULT_IN 	 		= "returnResultIn";
	public static final String ELEMENT_THUMBNAIL_FIELD       		= "thumbnailField";
	public static final String ELEMENT_RELATION              		= "relation";
	public static final String ELEMENT_CRITERIA              		= "criteria";
	public static final String ELEMENT_INSIGHT_RESPONSE      		= "insightResponse";
	public static final String ELEMENT_COLLECTION_RESPONSE   		= "collectionResponse";
	public static final String ELEMENT_SEARCH_RESPONSE       		= "searchResponse";
	public static final String ELEMENT_DATA_RESPONSE		 		= "dataResponse";
	public static final String ELEMENT_COLLECTION_INFORMATION		= "collectionInformation";
	public static final String ELEMENT_COLLECTION_NAME		 		= "collectionName";
	/**
	 * collectionID, institutionID and vcID are defined again as attribute names further down with
	 * the same spelling, so the string alone cannot show whether it came from an element or an
	 * attribute.
	 */
	public static final String ELEMENT_COLLECTION_ID		 		= "collectionID";
	public static final String ELEMENT_INSTITUTION_ID		 		= "institutionID";
	public static final String ELEMENT_VIRTUAL_COLLECTION_ID		= "vcID";
	/**
	 * Same text as ATT_NAME, although this one names an element.
	 */
	public static final String ELEMENT_NAME			 		  		= "name";
	public static final String ELEMENT_DESCRIPTION			 		= "description";
	public static final String ELEMENT_COPYRIGHT			 		= "copyright";
	public static final String ELEMENT_REMOTE_LAUNCH		 		= "remoteLaunch";
	public static final String ELEMENT_MAPPING				 		= "mapping";
	public static final String ELEMENT_STATUS				 		= "status";
	public static final String ELEMENT_FIELD_RESPONSE		 		= "fieldResponse";
	public static final String ELEMENT_COLLECTION_FIELD_LIST 		= "collectionFieldList";
	public static final String ELEMENT_FIELD_LIST			 		= "fieldList";
	public static final String ELEMENT_DATA_FIELD			 		= "dataField";
	public static final String ELEMENT_FIELD_MAPPING		 		= "fieldMapping";
	public static final String ELEMENT_COLLECTION_RESULT_SET 		= "collectionResultSet";
	public static final String ELEMENT_OBJECT				 		= "object";
	public static final String ELEMENT_COLLECTION_COPY_STMT	 		= "collectionCopyrightStatement";
	public static final String ELEMENT_THUMBNAIL			 		= "thumbnail";
	public static final String ELEMENT_LABEL				 		= "label";
	public static final String ELEMENT_FULL_DATA			 		= "fullData";
	public static final String ELEMENT_OBJECT_INFO			 		= "objectInfo";
	public static final String ELEMENT_MEDIA_INFO		     		= "mediaInfo";
	public static final String ELEMENT_FIELD_GROUP		     		= "fieldGroup";
	public static final String ELEMENT_FIELD			  	 		= "field";
	public static final String ELEMENT_VALUE			     		= "value";
	/**
	 * Spelled like ATT_MEDIA_TYPE_IMAGE, but that constant is an attribute value while this one
	 * names an element.
	 */
	public static final String ELEMENT_IMAGE					    = "image";

	//attributes
	public static final String ATT_STATUS_CODE         				= "code";
	public static final String ATT_CID                 				= "cid";
	/**
	 * The generic type attribute is listed for remoteLaunch, mapping, dataField, fieldMapping and
	 * object, so the ATT_TYPE_ values further down are grouped by this attribute name rather than
	 * by any one element.
	 */
	public static final String ATT_TYPE                	   		= "type";
	public static final String ATT_BOOLOP              				= "booleanOperator";
	public static final String ATT_TARGET              				= "target";
	public static final String ATT_NAME                				= "name";
	/**
	 * These are separate from type and name: fieldList, thumbnail and objectInfo carry mappingType
	 * and mappingName, while the mapping element carries plain type and name.
	 */
	public static final String ATT_MAPPING_TYPE  					= "mappingType";
	public static final String ATT_MAPPING_NAME 					= "mappingName";
	public static final String ATT_SUPPORTS_CUSTOM_SORT_AND_THUMBS	= "supportsCustomSortAndThumbnails";
	public static final String ATT_SUPPORTS_THUMBNAILS				= "supportsThumbnails";
	public static final String ATT_SUPPORTS_SORT					= "supportsSort";
	public static final String ATT_RECORD_COUNT						= "recordCount";
	public static final String ATT_FIRST_RECORD_INDEX               = "firstRecordIndex";
	public static final String ATT_MAX_IMAGE_SIZE                   = "maxImageSize";
	public static final String ATT_INCLUDE_GW_LAUNCH_URL			= "includeGroupWorkspaceLaunchURL";
	public static final String ATT_INCLUDE_THUMB_LABELS				= "includeThumbnailLabels";
	public static final String ATT_INCLUDE_FULL_DATA				= "includeFullDataRecord";
	public static final String ATT_INCLUDE_THUMB_URL				= "includeThumbnailUrl";
	public static final String ATT_INCLUDE_IW_LAUNCH_URL			= "includeImageWorkspaceLaunchURL";
	public static final String ATT_STANDARD							= "standard";
	public static final String ATT_FIELDNAME		    			= "fieldname";
	public static final String ATT_FIELDTYPE						= "fieldtype";
	public static final String ATT_IS_SEARCH_FIELD					= "isSearchField";
	public static final String ATT_IS_THUMBNAIL_FIELD				= "isThumbnailField";
	public static final String ATT_IS_SORT_FIELD					= "isSortField";
	public static final String ATT_IS_DEFAULT_THUMBNAIL_FIELD		= "isDefaultThumbnailField";
	public static final String ATT_IS_DEFAULT_SORT_FIELD			= "isDefaultSortField";
	public static final String ATT_CONDITION						= "condition";
	public static final String ATT_SIZE								= "size";
	public static final String ATT_RESULT_SET_SIZE					= "resultSetSize";
	public static final String ATT_MATCHING_RECORD_COUNT			= "matchingRecordCount";
	public static final String ATT_REQUESTED_RECORD_COUNT			= "requestedRecordCount";
	public static final String ATT_COLLECTION_RECORD_COUNT			= "collectionRecordCount";
	public static final String ATT_INCLUDES_FIRST_RECORD			= "includesFirstRecord";
	public static final String ATT_INCLUDES_LAST_RECORD				= "includesLastRecord";
	/**
	 * id, objectID and imageID are distinct attributes; the object element lists objectID and
	 * imageID along with cid and type, but not id.
	 */
	public static final String ATT_ID								= "id";
	public static final String ATT_OBJECT_ID						= "objectID";
	public static final String ATT_IMAGE_ID							= "imageID";
	public static final String ATT_INSTITUTION_ID					= "institutionID";
	public static final String ATT_COLLECTION_ID					= "collectionID";
	public static final String ATT_VC_ID							= "vcID";
	public static final String ATT_URL								= "URL";
	public static final String ATT_ORDER							= "order";
	public static final String ATT_MEDIA_TYPE						= "mediaType";
	public static final String ATT_HEIGHT							= "height";
	public static final String ATT_WIDTH							= "width";

	//attribute listings

	//register the legal attributes for each element
	public static final String ATTLIST_STATUS[]                  = { ATT_STATUS_CODE };
	/**
	 * collectionRecordCount appears both here and on collectionResultSet.
	 */
	public static final String ATTLIST_COLLECTION_INFORMATION[]  = { ATT_CID, ATT_COLLECTION_RECORD_COUNT };
	public static final String ATTLIST_REMOTE_LAUNCH[]           = { ATT_TYPE, ATT_TARGET };
	public static final String ATTLIST_MAPPING[]                 = { ATT_TYPE, ATT_NAME };
	public static final String ATTLIST_COLLECTION_FIELD_LIST[]   = { ATT_CID, ATT_SUPPORTS_CUSTOM_SORT_AND_THUMBS };
	public static final String ATTLIST_FIELD_LIST[]              = { ATT_MAPPING_TYPE, ATT_MAPPING_NAME, ATT_SUPPORTS_THUMBNAILS, ATT_SUPPORTS_SORT };
	/**
	 * Seven attributes: name and type, then five is... attributes covering the search, thumbnail
	 * and sort roles and the default thumbnail and sort fields.
	 */
	public static final String ATTLIST_DATA_FIELD[]          	 = { ATT_NAME, ATT_TYPE, ATT_IS_SEARCH_FIELD, ATT_IS_THUMBNAIL_FIELD, ATT_IS_SORT_FIELD, ATT_IS_DEFAULT_THUMBNAIL_FIELD, ATT_IS_DEFAULT_SORT_FIELD };
	public static final String ATTLIST_FIELD_MAPPING[]           = { ATT_STANDARD, ATT_TYPE, ATT_FIELDNAME };
	/**
	 * Eight attributes, mostly counts: resultSetSize, matchingRecordCount, requestedRecordCount
	 * and collectionRecordCount, plus cid, firstRecordIndex and the two includes attributes.
	 */
	public static final String ATTLIST_COLLECTION_RESULT_SET[]	 = { ATT_CID, ATT_RESULT_SET_SIZE, ATT_MATCHING_RECORD_COUNT, ATT_REQUESTED_RECORD_COUNT, ATT_FIRST_RECORD_INDEX, ATT_COLLECTION_RECORD_COUNT, ATT_INCLUDES_FIRST_RECORD, ATT_INCLUDES_LAST_RECORD };
	public static final String ATTLIST_OBJECT[]                  = { ATT_CID, ATT_OBJECT_ID, ATT_IMAGE_ID, ATT_TYPE };
	public static final String ATTLIST_THUMBNAIL[]               = { ATT_URL, ATT_MAPPING_TYPE, ATT_MAPPING_NAME };
	public static final String ATTLIST_LABEL[]                   = { ATT_NAME, ATT_ORDER };
	public static final String ATTLIST_OBJECT_INFO[]             = { ATT_MAPPING_TYPE, ATT_MAPPING_NAME };
	public static final String ATTLIST_FIELD_GROUP[]             = { ATT_NAME, ATT_ORDER };
	/**
	 * label, fieldGroup and field declare the same pair, name and order, each as its own array, so
	 * changing one list leaves the other two unchanged.
	 */
	public static final String ATTLIST_FIELD[]                   = { ATT_NAME, ATT_ORDER };
	/**
	 * value takes only order, without a name.
	 */
	public static final String ATTLIST_VALUE[]                   = { ATT_ORDER };
	/**
	 * URL is spelled in capitals, unlike the other attribute names, and thumbnail uses the same
	 * constant.
	 */
	public static final String ATTLIST_IMAGE[]					 = { ATT_URL, ATT_MEDIA_TYPE, ATT_HEIGHT, ATT_WIDTH, ATT_SIZE };


	//interesting values
	public static final String ATT_TYPE_IMAGE        			= "imageWorkspace";
	public static final String ATT_TYPE_GROUP 					= "groupWorkspace";
	public static final String ATT_TYPE_NATIVE		 			= "native";
	public static final String ATT_TYPE_STANDARD        	 	= "standard";
	public static final String ATT_TYPE_TEXT	        		= "text";
	public static final String ATT_TYPE_NUMERIC					= "numeric";
	public static final String ATT_TYPE_MEDIA 					= "media";
	public static final String ATT_TYPE_MPD						= "multi-page-document";
	public static final String ATT_TYPE_MVD						= "multi-view-document";
	/**
	 * Boolean operators and conditions are upper case, while the type and target values are lower
	 * or camel case, so a request that writes or, and or contains in lower case does not equal
	 * these constants under String.equals.
	 */
	public static final String ATT_BOOLOP_OR    				= "OR";
	public static final String ATT_BOOLOP_AND    				= "AND";
	public static final String ATT_TARGET_INSIGHT				= "insight";
	public static final String ATT_TARGET_BROWSER				= "browserinsight";
	public static final String ATT_CONDITION_CONTAINS			= "CONTAINS";
	public static final String ATT_CONDITION_BEGINS_WITH		= "BEGINS_WITH";
	public static final String ATT_CONDITION_ENDS_WITH			= "ENDS_WITH";
	public static final String ATT_CONDITION_DOES_NOT_CONTAIN	= "DOES_NOT_CONTAIN";
	public static final String ATT_CONDITION_LESS_THAN			= "LESS_THAN";
	public static final String ATT_CONDITION_GREATER_THAN		= "GREATER_THAN";
	public static final String ATT_CONDITION_EQUALS				= "EQUALS";
	public static final String ATT_MEDIA_TYPE_AUDIO				= "audio";
	public static final String ATT_MEDIA_TYPE_VIDEO				= "video";
	public static final String ATT_MEDIA_TYPE_IMAGE				= "image";
	public static final String ATT_MEDIA_TYPE_QTVR				= "qtvr";
	public static final String ATT_MEDIA_TYPE_UNKNOWN			= "unknown";
	/**
	 * Values for the fieldtype attribute, which is a different attribute from type and has its own
	 * value set.
	 */
	public static final String ATT_FIELDTYPE_DATA				= "data";
	public static final String ATT_FIELDTYPE_KEYWORD			= "keyword";


	public static final String INDENTATION = "  ";

	//Static information for Gateway message building
	public final static int ALL_ELEMENTS 						= -1;

	//response status codes
    public static final int CODE_SUCCESS                        = 0;
    public static final int CODE_PARSE_ERROR                    = 1;
    public static final int CODE_EXCEPTION                      = 2;
    public static final int CODE_COLLECTION_UNAVAILABLE         = 3;
    public static final int CODE_COLLECTION_UNDEFINED           = 4;
    public static final int CODE_PARTIAL_FAILURE                = 5;
    public static final int CODE_COMPLETE_FAILURE               = 6;
    public static final int CODE_NO_RESULTS                     = 7;
    public static final int CODE_UNSUPPORTED_QUERY_STANDARD     = 8;
    public static final int CODE_UNSUPPORTED_RESULT_STANDARD    = 9;
    public static final int CODE_UNSUPPORTED_FIELD_IN_STANDARD  = 10;
    public static final int CODE_FIELD_TYPE_MISMATCH            = 11;
    public static final int CODE_QUERY_INTERNAL_ERROR           = 12;
    public static final int CODE_INVALID_SORT_FIELD 			= 13;
    public static final int CODE_INVALID_THUMB_FIELD			= 14;
    public static final int CODE_INVALID_SEARCH_FIELD			= 15;
    public static final int CODE_NO_CUSTOM_SORT 				= 16;

    // Messages corresponding to the gateway statuses
    public static final String MESSAGE_SUCCESS                      = "";
    public static final String MESSAGE_PARSE_ERROR                  = "Improper request: ";
    public static final String MESSAGE_EXCEPTION                    = "Exception while processing: ";
    public static final String MESSAGE_COLLECTION_UNAVAILABLE       = "Collection unavailable.";
    public static final String MESSAGE_COLLECTION_UNDEFINED         = "Invalid attribute 'cid': ";
    public static final String MESSAGE_PARTIAL_FAILURE              = "Some requests failed.";
    public static final String MESSAGE_COMPLETE_FAILURE             = "All requests failed.";
    public static final String MESSAGE_NO_RESULTS                   = "No results available.";
    public static final String MESSAGE_UNSUPPORTED_QUERY_STANDARD   = "Collection doesn't support query standard: ";
    public static final String MESSAGE_UNSUPPORTED_RESULT_STANDARD  = "Collection doesn't support result standard: ";
    public static final String MESSAGE_UNSUPPORTED_FIELD_IN_STANDARD= "FieldStandard doesn't contain mapping for field: ";
    public static final String MESSAGE_FIELD_TYPE_MISMATCH          = "Field is not of the type specified: ";
    public static final String MESSAGE_QUERY_INTERNAL_ERROR			= "An unknown error occured during processing.";
    public static final String MESSAGE_INVALID_SORT_FIELD 			= "Invalid sort field: ";
    public static final String MESSAGE_INVALID_THUMB_FIELD			= "Invalid thumbnail field: ";
    public static final String MESSAGE_INVALID_SEARCH_FIELD			= "Invalid search field: ";
    public static final String MESSAGE_NO_CUSTOM_SORT 				= "Collection doesn't support custom thumbnails or sorting.";

    /**
     * Seventeen entries in code order, so a lookup is RESULT_MESSAGE[code]; a code outside 0 to 16
     * used as the index throws ArrayIndexOutOfBoundsException.
     */
    public static final String RESULT_MESSAGE[] = { MESSAGE_SUCCESS, MESSAGE_PARSE_ERROR, MESSAGE_EXCEPTION,
    		MESSAGE_COLLECTION_UNAVAILABLE, MESSAGE_COLLECTION_UNDEFINED, MESSAGE_PARTIAL_FAILURE,
    		MESSAGE_COMPLETE_FAILURE, MESSAGE_NO_RESULTS, MESSAGE_UNSUPPORTED_QUERY_STANDARD,
    		MESSAGE_UNSUPPORTED_RESULT_STANDARD, MESSAGE_UNSUPPORTED_FIELD_IN_STANDARD,
    		MESSAGE_FIELD_TYPE_MISMATCH, MESSAGE_QUERY_INTERNAL_ERROR, MESSAGE_INVALID_SORT_FIELD,
    		MESSAGE_INVALID_THUMB_FIELD, MESSAGE_INVALID_SEARCH_FIELD, MESSAGE_NO_CUSTOM_SORT
    };
}
