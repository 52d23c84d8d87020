/*
 * Holds, as constants, the string and number vocabulary of an OAI-PMH 2.0 repository:
 * configuration keys, verbs and request parameter names, the argument lists each verb accepts,
 * error codes, and ready-made XML and HTML fragments. Interface fields are implicitly public,
 * static and final. The String and int values are compile-time constants that get inlined into the
 * classes using them, so changing one means recompiling those classes. The List constants are
 * ordinary objects, and several names point at the same instance. The XML pieces nest:
 * OAI_HEADER_XML and OAI_HEADER_SCHEMA_REF begin a document that OAI_HEADER_SCHEMA_REF_CLOSE ends,
 * and fragments using the xsi or dc prefixes are well-formed only inside wrappers that declare
 * those prefixes.
 */
package com.talrabex.insight.oai.iface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Interface <code>IOAIConstants</code> defines all of the constants used throughout
 * the Insight OAI Repository code.
 *
 */
public interface IOAIConstants
{
    ////////////////////
    //// Macros    /////
    ////////////////////

    public final static String OAI_PRODUCT_NAME					= "Insight OAI Repository";
	/**
	 * Matches the 2.0 namespace and schema locations spelled out in OAI_HEADER_SCHEMA_REF and the
	 * other schema strings here. Those literals are not derived from this constant, so a version
	 * change must edit them too.
	 */
	public final static String OAI_PROTOCOL_VERSION                 	= "2.0";
    /**
     * In OAI-PMH, deletedRecord support is one of no, transient or persistent; no declares that
     * deletions are not reported.
     */
    public final static String OAI_DELETED_RECORD_MODE              		= "no";
    /**
     * Pattern text, not a SimpleDateFormat pattern: there YYYY means week year, DD day of year and
     * hh a 12-hour clock, so passing it as one would misformat dates. OAI-PMH allows only this
     * seconds-level UTC form or the day-level YYYY-MM-DD.
     */
    public final static String OAI_TS_GRANULARITY                   		= "YYYY-MM-DDThh:mm:ssZ";

    /**
     * Keys wrapped in double dollar signs, which no OAI request parameter name in this interface
     * contains, so they cannot be mistaken for a parameter name.
     */
    public final static String GET_HTTP_REQUEST        			 	= "$$request$$";
	public final static String GET_HTTP_RESPONSE        			= "$$response$$";
    public final static String GET_OAI_REQUEST_URL				= "$$requesturl$$";
	public final static String OAI_REQUEST_RESUMPTION_KEY		= "$$resumptionTokenKey$$";
    public final static String INSIGHT_REQUEST_HANDLER			= "$$requesthandler$$";

    ////////////////////////////
    //// INI File Options    ///
    ////////////////////////////
    public final static String CONFIG_OAI_USERNAME                  		= "oai.username";
    public final static String CONFIG_OAI_PASSWORD                  		= "oai.password";
    public final static String CONFIG_OAI_USERSERVER                		= "oai.user_server";

	/**
	 * Unlike the dotted keys around them, these keys have no segment prefix and use underscores
	 * between words.
	 */
	public final static String CONFIG_OAI_PARSER_CLASS_NAME 		= "parser_classname";
	public final static String CONFIG_OAI_INVALID_XML_REPLACEMENT 	= "invalid_xml_replacement";
	public final static String CONFIG_OAI_STANDARDS_CACHE			= "standards_cache";
	public final static String CONFIG_OAI_WIRELESS_COMPAT_MODE 		= "wireless_compatibility_mode";

	public final static String CONFIG_OAI_MAX_CLIENT_PROXIES		= "max_client_proxies";

    /**
     * These five Identify keys and the five soai.identify keys below share the same suffixes and
     * differ only in the leading oai. or soai. segment. A key added to one group has no
     * counterpart in the other unless it is added there too.
     */
    public final static String CONFIG_OAI_IDENTIFY_REPNAME			= "oai.identify.repository_name";
    public final static String CONFIG_OAI_IDENTIFY_EMAIL          	= "oai.identify.admin_email";
    public final static String CONFIG_OAI_IDENTIFY_ID_SAMPLE      	= "oai.identify.sample_identifier";
    public final static String CONFIG_OAI_IDENTIFY_REPOSITORY_ID 	= "oai.identify.repository_id";
    public final static String CONFIG_OAI_IDENTIFY_FRIEND_URI      	= "oai.identify.friend_list";

	public final static String CONFIG_SOAI_IDENTIFY_REPNAME			= "soai.identify.repository_name";
    public final static String CONFIG_SOAI_IDENTIFY_EMAIL          	= "soai.identify.admin_email";
    public final static String CONFIG_SOAI_IDENTIFY_ID_SAMPLE      	= "soai.identify.sample_identifier";
    public final static String CONFIG_SOAI_IDENTIFY_REPOSITORY_ID 	= "soai.identify.repository_id";
    public final static String CONFIG_SOAI_IDENTIFY_FRIEND_URI      = "soai.identify.friend_list";

    /**
     * Registry settings under soai.registry, separate from the soai.identify group above.
     */
    public final static String CONFIG_SOAI_PATH			      		= "soai.registry.path";
    public final static String CONFIG_SOAI_PRECACHE			     	= "soai.registry.precache";

	////////////////////////////
    //// standards_cache   /////
    ////////////////////////////
	public final static String STANDARDS_CACHE_SERVLET_INIT_OPTION			= "servlet-init";
	public final static String STANDARDS_CACHE_COLLECTION_LAZY_OPTION		= "collection-lazy";

    ////////////////////////////////
    //// OAI XML Tags & Tokens ////
    ///////////////////////////////
    public final static String OAI_TOKEN_ABOUT                          = "about";
    public final static String OAI_TOKEN_ADMIN_EMAIL                    = "adminEmail";
	/**
	 * A literal that starts with the same collection: text as OAI_TOKEN_COLLECTION_PREFIX,
	 * followed by four colon-separated fields. It does not reference that constant, so changing
	 * the prefix means editing this string as well.
	 */
	public final static String OAI_TOKEN_ALL_SETS						= "collection:-1:ALL:-1:-1";
    public final static String OAI_TOKEN_BASE_URL                       = "baseURL";
    public final static String OAI_TOKEN_BRANDING                       = "branding";
	/**
	 * Ends with a colon so a resource name follows directly: "classpath:" + "a.xsl" gives
	 * classpath:a.xsl.
	 */
	public final static String OAI_TOKEN_CLASSPATH						= "classpath:";
    public final static String OAI_TOKEN_CODE                           = "code";
    /**
     * Same text as OAI_RESPONSE_LISTSETS_SETSPEC_PREFIX, while OAI_TOKEN_SET_SPEC_COLLECTION holds
     * the bare word without the colon. The three are independent literals and must be kept aligned
     * by hand.
     */
    public final static String OAI_TOKEN_COLLECTION_PREFIX     			= "collection:";
	public final static String OAI_TOKEN_COMPRESSION                   	= "compression";
    public final static String OAI_TOKEN_DATE                           = "date";
    public final static String OAI_TOKEN_DATESTAMP                      = "datestamp";
    public final static String OAI_TOKEN_DELETED_RECORD                 = "deletedRecord";
    public final static String OAI_TOKEN_DESCRIPTION                    = "description";
    /**
     * Three Dublin Core forms: oai_dc is the bare metadata prefix, oai_dc:dc the qualified root
     * element name, and dc: a namespace prefix with its colon, so "dc:" + "title" yields dc:title.
     */
    public final static String OAI_TOKEN_DC_PREFIX                      = "oai_dc";
	public final static String OAI_TOKEN_DUBLIN_CORE					= "oai_dc:dc";
    public final static String OAI_TOKEN_DUBLIN_CORE_DC					= "dc:";
    public final static String OAI_TOKEN_EARLIEST_DATESTAMP             = "earliestDatestamp";
    public final static String OAI_TOKEN_ERROR                          = "error";
    public final static String OAI_TOKEN_FRIENDS                        = "friends";
    public final static String OAI_TOKEN_FROM                           = "from";
    public final static String OAI_TOKEN_GRANULARITY                    = "granularity";
    public final static String OAI_TOKEN_HEADER                         = "header";
    public final static String OAI_TOKEN_IDENTIFIER                     = "identifier";
    /**
     * Same value as OAI_VERB_IDENTIFY. Likewise OAI_TOKEN_INITIATE and OAI_TOKEN_TERMINATE equal
     * the lowercase verbs further down, so the token and verb constants compare equal.
     */
    public final static String OAI_TOKEN_IDENTIFY                       = "Identify";
	public final static String OAI_TOKEN_INITIATE                       = "initiate";
    public final static String OAI_TOKEN_LISTIDENTIFIERS                = "ListIdentifiers";
    public final static String OAI_TOKEN_LISTMETADATAFORMATS            = "ListMetadataFormats";
    public final static String OAI_TOKEN_LISTRECORDS                    = "ListRecords";
    /**
     * Equals the metadataPrefix written literally inside
     * OAI_RESPONSE_LISTMETADATA_FORMATS_INSIGHT, so the two must change together.
     */
    public final static String OAI_TOKEN_LUNA_PREFIX    	            = "insight";
    public final static String OAI_TOKEN_METADATA                       = "metadata";
    public final static String OAI_TOKEN_METADATA_FORMAT                = "metadataFormat";
	public final static String OAI_TOKEN_METADATA_NAMESPACE				= "metadataNamespace";
    public final static String OAI_TOKEN_METADATA_PREFIX                = "metadataPrefix";
    /**
     * Root element name, matching the element opened by OAI_HEADER_SCHEMA_REF and closed by
     * OAI_HEADER_SCHEMA_REF_CLOSE.
     */
    public final static String OAI_TOKEN_OAI_PMH                        = "OAI-PMH";
    public final static String OAI_TOKEN_PROTOCOL_VERSION               = "protocolVersion";
    public final static String OAI_TOKEN_PUBLISHER                      = "publisher";
    public final static String OAI_TOKEN_RECORD                         = "record";
    public final static String OAI_TOKEN_REPOSITORY_NAME                = "repositoryName";
    public final static String OAI_TOKEN_REQUEST                        = "request";
    public final static String OAI_TOKEN_RESPONSE_DATE                  = "responseDate";
    public final static String OAI_TOKEN_RESUMPTION_TOKEN               = "resumptionToken";
    public final static String OAI_TOKEN_RIGHTS                         = "rights";
    public final static String OAI_TOKEN_SCHEMA                         = "schema";
    public final static String OAI_TOKEN_SET                            = "set";
    public final static String OAI_TOKEN_SET_NAME                       = "setName";
    public final static String OAI_TOKEN_SET_SPEC                       = "setSpec";
	public final static String OAI_TOKEN_SET_SPEC_COLLECTION 			= "collection";
    public final static String OAI_TOKEN_SET_DESC                       = "setDescription";
	public final static String OAI_TOKEN_STATUS 						= "status";
	public final static String OAI_TOKEN_TERMINATE                      = "terminate";
    public final static String OAI_TOKEN_TITLE                          = "title";
    public final static String OAI_TOKEN_UNTIL                          = "until";
    public final static String OAI_TOKEN_VERB                           = "verb";
    /**
     * Attribute name for a default namespace declaration. A prefixed declaration needs xmlns: plus
     * the prefix instead, as in OAI_RESPONSE_LISTSETS_SETDESCRIPTION_DC_OPEN.
     */
    public final static String OAI_TOKEN_XMLNS                          = "xmlns";


    //////////////////////
    //// OAI Verbs    ////
    //////////////////////
    public final static String OAI_VERB_GETRECORD              			= "GetRecord";
    /**
     * OAI-PMH compares verb values case-sensitively, so these spellings must match exactly what
     * clients send.
     */
    public final static String OAI_VERB_IDENTIFY               			= "Identify";
	/**
	 * Lowercase verbs outside the six that OAI-PMH defines. They are absent from
	 * OAI_VERB_TOKEN_ARRAY and have their own argument lists, BASE_INITIATE_ARGS and
	 * BASE_TERMINATE_ARGS.
	 */
	public final static String OAI_VERB_INITIATE             			= "initiate";
	public final static String OAI_VERB_TERMINATE            			= "terminate";
    public final static String OAI_VERB_LISTIDENTIFIERS        			= "ListIdentifiers";
    public final static String OAI_VERB_LISTMETADATAFORMATS    			= "ListMetadataFormats";
    public final static String OAI_VERB_LISTRECORDS            			= "ListRecords";
    public final static String OAI_VERB_LISTSETS               			= "ListSets";
    /**
     * Not an OAI-PMH verb, yet it is included in OAI_VERB_TOKEN_ARRAY alongside the six that are.
     */
    public final static String OAI_VERB_ERROR                  			= "Error";

    /**
     * Entries run in ascending String.compareTo order from Error to ListSets, the order
     * Arrays.binarySearch needs. A new verb should go at its sorted position to keep that order.
     */
    public final static String[] OAI_VERB_TOKEN_ARRAY = {OAI_VERB_ERROR, OAI_VERB_GETRECORD, OAI_VERB_IDENTIFY, OAI_VERB_LISTIDENTIFIERS, OAI_VERB_LISTMETADATAFORMATS, OAI_VERB_LISTRECORDS, OAI_VERB_LISTSETS};

    /////////////////////
    //// OAI Params ////
    ///////////////////
    public final static String OAI_REQUEST_VERB                 	= "verb";
    public final static String OAI_REQUEST_IDENTIFIER      			= "identifier";
    public final static String OAI_REQUEST_METADATA_PREFIX  		= "metadataPrefix";
    public final static String OAI_REQUEST_FROM           			= "from";
    public final static String OAI_REQUEST_UNTIL           			= "until";
    public final static String OAI_REQUEST_SET                  	= "set";
    public final static String OAI_REQUEST_RESUMPTION_TOKEN 		= "resumptionToken";


    /**
     * Parameter names in alphabetical order.
     */
    public final static String[] OAI_REQUEST_TOKEN_ARRAY = {OAI_REQUEST_FROM, OAI_REQUEST_IDENTIFIER, OAI_REQUEST_METADATA_PREFIX, OAI_REQUEST_RESUMPTION_TOKEN, OAI_REQUEST_SET, OAI_REQUEST_UNTIL, OAI_REQUEST_VERB};


    /**
     * One mutable raw ArrayList, created empty, that GETRECORD_OPTIONAL_ARGS,
     * IDENTIFY_OPTIONAL_ARGS, INITIATE_OPTIONAL_ARGS and TERMINATE_OPTIONAL_ARGS all reference.
     * final fixes only the reference, so an element added under any of the five names appears
     * under all of them.
     */
    public final static List DUMMY_ARG_LIST   					   		= new ArrayList();

    /**
     * Arrays.asList returns a fixed-size list, so add or remove on this and the other asList
     * constants throws UnsupportedOperationException. IDENTIFY_REQUIRED_ARGS is this same
     * instance, leaving verb as Identify's only required argument.
     */
    public final static List BASE_VALID_ARGS                   			= Arrays.asList(new String[] {OAI_REQUEST_VERB});

    /**
     * GetRecord requires verb, identifier and metadataPrefix, and takes no optional arguments
     * because its optional list is the shared empty DUMMY_ARG_LIST.
     */
    public final static List GETRECORD_REQUIRED_ARGS           			= Arrays.asList(new String[] {OAI_REQUEST_VERB, OAI_REQUEST_IDENTIFIER, OAI_REQUEST_METADATA_PREFIX});
    public final static List GETRECORD_OPTIONAL_ARGS           			= DUMMY_ARG_LIST;
    public final static List IDENTIFY_REQUIRED_ARGS            			= BASE_VALID_ARGS;
    public final static List IDENTIFY_OPTIONAL_ARGS            			= DUMMY_ARG_LIST;

	/**
	 * Holds the verb value initiate itself rather than the parameter name verb, so the one
	 * required argument name for initiate is initiate. BASE_TERMINATE_ARGS follows the same
	 * pattern with terminate.
	 */
	public final static List BASE_INITIATE_ARGS                			= Arrays.asList(new String[] {OAI_VERB_INITIATE});
    public final static List INITIATE_REQUIRED_ARGS            			= BASE_INITIATE_ARGS;
    public final static List INITIATE_OPTIONAL_ARGS            			= DUMMY_ARG_LIST;

    /**
     * ListIdentifiers and ListRecords each have three lists: required verb and metadataPrefix, a
     * resumption list holding only resumptionToken, and optional set, from and until.
     */
    public final static List LISTIDENTIFIERS_REQUIRED_ARGS     			= Arrays.asList(new String[] {OAI_REQUEST_VERB, OAI_REQUEST_METADATA_PREFIX});
    public final static List LISTIDENTIFIERS_RESUMPTION_ARGS   			= Arrays.asList(new String[] {OAI_REQUEST_RESUMPTION_TOKEN});
    /**
     * Uses OAI_TOKEN_UNTIL where the neighbours use request constants; both hold until, so the
     * list content is the same. Optional order here is set, from, until, while
     * LISTRECORDS_OPTIONAL_ARGS has from, until, set.
     */
    public final static List LISTIDENTIFIERS_OPTIONAL_ARGS     			= Arrays.asList(new String[] {OAI_REQUEST_SET, OAI_REQUEST_FROM, OAI_TOKEN_UNTIL});
    /**
     * ListMetadataFormats requires only verb and optionally takes identifier.
     */
    public final static List LISTMETADATFORMATS_REQUIRED_ARGS  			= Arrays.asList(new String[] {OAI_REQUEST_VERB});
    public final static List LISTMETADATFORMATS_OPTIONAL_ARGS  			= Arrays.asList(new String[] {OAI_REQUEST_IDENTIFIER});
    public final static List LISTRECORDS_REQUIRED_ARGS         			= Arrays.asList(new String[] {OAI_REQUEST_VERB, OAI_REQUEST_METADATA_PREFIX});
    public final static List LISTRECORDS_RESUMPTION_ARGS       			= Arrays.asList(new String[] {OAI_REQUEST_RESUMPTION_TOKEN});
    public final static List LISTRECORDS_OPTIONAL_ARGS         			= Arrays.asList(new String[] {OAI_REQUEST_FROM, OAI_TOKEN_UNTIL, OAI_REQUEST_SET});
    public final static List LISTSETS_REQUIRED_ARGS            			= Arrays.asList(new String[] {OAI_REQUEST_VERB});
    /**
     * ListSets keeps resumptionToken in its optional list, whereas ListIdentifiers and ListRecords
     * keep it in a separate resumption list.
     */
    public final static List LISTSETS_OPTIONAL_ARGS            			= Arrays.asList(new String[] {OAI_REQUEST_RESUMPTION_TOKEN});

	/**
	 * Holds the verb value terminate, mirroring BASE_INITIATE_ARGS; TERMINATE_REQUIRED_ARGS is
	 * this same list instance.
	 */
	public final static List	BASE_TERMINATE_ARGS							= Arrays.asList(new String[] {OAI_VERB_TERMINATE});
	public final static List TERMINATE_REQUIRED_ARGS           			= BASE_TERMINATE_ARGS;
	public final static List TERMINATE_OPTIONAL_ARGS           			= DUMMY_ARG_LIST;


    ////////////////////
    //// Exceptions ////
    ///////////////////
    public final static int ERROR_BAD_ARGUMENT             				= 0;
    public final static int ERROR_BAD_DATE                 				= 8;
    public final static int ERROR_BAD_RESUMPTION_TOKEN     				= 1;
    public final static int ERROR_BAD_VERB                 				= 2;
    public final static int ERROR_CANNOT_DISSEMINATE_FORMAT             = 3;
    public final static int ERROR_ID_DOES_NOT_EXIST                 	= 4;
    public final static int ERROR_NO_METADATA_FORMATS                 	= 6;
    public final static int ERROR_NO_RECORDS_MATCH                 	 	= 5;
    public final static int ERROR_NO_SET_HIERARCHY                 		= 7;
    public final static int ERROR_UNKNOWN                   			= -1;

	/**
	 * The first eight are OAI-PMH error codes and are case-sensitive; unknown is not one of them.
	 * Every numeric code above except ERROR_BAD_DATE has a string here with a matching name.
	 */
	public final static String OAI_ERROR_BAD_ARGUMENT             		= "badArgument";
    public final static String OAI_ERROR_BAD_RESUMPTION_TOKEN     		= "badResumptionToken";
    public final static String OAI_ERROR_BAD_VERB                 		= "badVerb";
    public final static String OAI_ERROR_CANNOT_DISSEMINATE_FORMAT     	= "cannotDisseminateFormat";
    public final static String OAI_ERROR_ID_DOES_NOT_EXIST     			= "idDoesNotExist";
	public final static String OAI_ERROR_NO_METADATA_FORMATS     		= "noMetadataFormats";
	public final static String OAI_ERROR_NO_RECORDS_MATCH          		= "noRecordsMatch";
	public final static String OAI_ERROR_NO_SET_HIERARCHY         		= "noSetHierarchy";
    public final static String OAI_ERROR_UNKNOWN                   		= "unknown";

	//////////////////////////
    //// XML Header Tags ////
    ////////////////////////
    public final static String OAI_HTML_HEADER							= "<!DOCTYPE HTML PUBLIC '-//IETF//DTD HTML//EN'>";
	/**
	 * The stylesheet href has no leading slash, so a browser resolves it relative to the URL of
	 * the page that carries it.
	 */
	public final static String OAI_HTML_HEADER_CSS						= "<html>\n<head>\n<meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>\n<link rel='stylesheet' type='text/css' href='css/oai_styles.css' />\n";
	public final static String OAI_HTML_HEADER_TERM						= "</head><body>";
	public final static String OAI_HTML_FOOTER							= "</body></html>";
    /**
     * Declares UTF-8, the charset named in OAI_RESPONSE_CONTENT_TYPE_XML. The bytes written must
     * really be UTF-8 or parsers will misread non-ASCII text.
     */
    public final static String OAI_HEADER_XML                      		= "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    public final static String OAI_HEADER_XSL                  			= "";
    /**
     * Opens the root element and declares the default OAI 2.0 namespace and the xsi prefix. The
     * xsi:schemaLocation attributes in later fragments need this declaration in scope;
     * OAI_HEADER_SCHEMA_REF_CLOSE ends the element.
     */
    public final static String OAI_HEADER_SCHEMA_REF            		= "<OAI-PMH xmlns=\"http://www.openarchives.org/OAI/2.0/\"\n         xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n         xsi:schemaLocation=\"http://www.openarchives.org/OAI/2.0/         http://www.openarchives.org/OAI/2.0/OAI-PMH.xsd\">";

	public final static String OAI_XLMGATEWAY_XSD_REF					= "         xsi:schemaLocation=\"http://www.selmevia.com/support/xsd/oai/1.0/         http://www.selmevia.com/support/xsd/oai/1.0/insight_xmlgateway.xsd";

	/**
	 * An attribute fragment with leading spaces and a closing quote but no >, for insertion into a
	 * start tag after its element name. OAI_RB or further attributes must follow it.
	 */
	public final static String OAI_FRIENDS_XSD_REF						= "         xsi:schemaLocation=\"http://www.openarchives.org/OAI/2.0/friends/         http://www.openarchives.org/OAI/2.0/friends.xsd\"";

	public final static String OAI_BRANDING_XSD_REF					= "         xsi:schemaLocation=\"http://www.openarchives.org/OAI/2.0/branding/         http://www.openarchives.org/OAI/2.0/branding.xsd\"";

	/**
	 * Tag building pieces: OAI_LB_OPEN + "header" + OAI_RB gives <header>, and OAI_LB_CLOSE +
	 * "header" + OAI_RB gives </header>.
	 */
	public final static String OAI_RB									= ">";
    public final static String OAI_LB_OPEN								= "<";
	public final static String OAI_LB_CLOSE								= "</";

	/**
	 * Content types for the two output forms. Both state UTF-8, matching the XML declaration and
	 * the HTML meta tag.
	 */
	public final static String OAI_RESPONSE_CONTENT_TYPE_XML           	= "text/xml; charset=UTF-8";
	public final static String OAI_RESPONSE_CONTENT_TYPE_HTML          	= "text/html; charset=UTF-8";

	/////////////////////////////
    //// XML Response Tags ////
    ///////////////////////////
	public final static String OAI_RESPONSE_DATE_OPEN                  	= "<responseDate>";
    public final static String OAI_RESPONSE_DATE_CLOSE                 	= "</responseDate>";
    /**
     * Lacks the > that its neighbours have, so attributes can follow before OAI_RB ends the start
     * tag. In OAI-PMH the request element echoes the request arguments as attributes.
     */
    public final static String OAI_RESPONSE_REQUEST_OPEN               	= "<request";
    public final static String OAI_RESPONSE_REQUEST_CLOSE              	= "</request>";
    public final static String OAI_RESPONSE_IDENTIFY_OPEN              	= "<Identify>";
    public final static String OAI_RESPONSE_IDENTIFY_CLOSE             	= "</Identify>";
	public final static String OAI_RESPONSE_INITIATE_OPEN             	= "<initiate>";
    public final static String OAI_RESPONSE_INITIATE_CLOSE            	= "</initiate>";
    public final static String OAI_RESPONSE_IDENTIFY_REPOSITORY_NAME_OPEN  	= "<repositoryName>";
    public final static String OAI_RESPONSE_IDENTIFY_REPOSITORY_NAME_CLOSE = "</repositoryName>";
    public final static String OAI_RESPONSE_IDENTIFY_BASE_URL_OPEN      		= "<baseURL>";
    public final static String OAI_RESPONSE_IDENTIFY_BASE_URL_CLOSE     		= "</baseURL>";
    /**
     * Opens branding with an xsi:schemaLocation attribute built in. The xsi prefix makes it
     * well-formed only inside the root opened by OAI_HEADER_SCHEMA_REF, and its attribute text
     * repeats OAI_BRANDING_XSD_REF literally.
     */
    public final static String OAI_RESPONSE_IDENTIFY_BRANDING_OPEN     		= "<branding"
																					+ "          xsi:schemaLocation=\"http://www.openarchives.org/OAI/2.0/branding/         http://www.openarchives.org/OAI/2.0/branding.xsd\">";
    public final static String OAI_RESPONSE_IDENTIFY_BRANDING_CLOSE    		= "</branding>";
    /**
     * Built like the branding opener and repeating OAI_FRIENDS_XSD_REF's attribute text literally,
     * so a schema location change needs both places edited.
     */
    public final static String OAI_RESPONSE_IDENTIFY_FRIENDS_OPEN      		= "<friends"
																					+ "          xsi:schemaLocation=\"http://www.openarchives.org/OAI/2.0/friends/         http://www.openarchives.org/OAI/2.0/friends.xsd\">";
    public final static String OAI_RESPONSE_IDENTIFY_FRIENDS_CLOSE     		= "</friends>";
    public final static String OAI_RESPONSE_IDENTIFY_PROTO_VERSION_OPEN      	= "<protocolVersion>";
    public final static String OAI_RESPONSE_IDENTIFY_PROTO_VERSION_CLOSE     	= "</protocolVersion>";
    public final static String OAI_RESPONSE_IDENTIFY_ADMIN_EMAIL_OPEN     		= "<adminEmail>";
    public final static String OAI_RESPONSE_IDENTIFY_ADMIN_EMAIL_CLOSE    		= "</adminEmail>";
    public final static String OAI_RESPONSE_IDENTIFY_EARLIEST_DATE_OPEN  		= "<earliestDatestamp>";
    public final static String OAI_RESPONSE_IDENTIFY_EARLIEST_DATE_CLOSE 		= "</earliestDatestamp>";
    public final static String OAI_RESPONSE_IDENTIFY_DELETED_RECORD_OPEN  		= "<deletedRecord>";
    public final static String OAI_RESPONSE_IDENTIFY_DELETED_RECORD_CLOSE 		= "</deletedRecord>";
    public final static String OAI_RESPONSE_IDENTIFY_GRANULARITY_OPEN  			= "<granularity>";
    public final static String OAI_RESPONSE_IDENTIFY_GRANULARITY_CLOSE 			= "</granularity>";
    public final static String OAI_RESPONSE_IDENTIFY_COMPRESSION_OPEN        	= "<compression>";
    public final static String OAI_RESPONSE_IDENTIFY_COMPRESSION_CLOSE       	= "</compression>";
    public final static String OAI_RESPONSE_IDENTIFY_DESCRIPTION_OPEN          	= "<description>";
    public final static String OAI_RESPONSE_IDENTIFY_DESCRIPTION_CLOSE         	= "</description>";
    public final static String OAI_RESPONSE_IDENTIFY_METADATA_FORMAT_OPEN  		= "<metadataFormat>";
    public final static String OAI_RESPONSE_IDENTIFY_METADATA_FORMAT_CLOSE 		= "</metadataFormat>";
    public final static String OAI_RESPONSE_LISTIDENTIFIERS_OPEN       			= "<ListIdentifiers>";
    public final static String OAI_RESPONSE_LISTIDENTIFIERS_CLOSE      			= "</ListIdentifiers>";
    public final static String OAI_RESPONSE_LISTRECORDS_OPEN           			= "<ListRecords>";
    public final static String OAI_RESPONSE_LISTRECORDS_CLOSE          			= "</ListRecords>";
    public final static String OAI_RESPONSE_LISTSETS_OPEN              			= "<ListSets>";
    public final static String OAI_RESPONSE_LISTSETS_CLOSE             			= "</ListSets>";
    public final static String OAI_RESPONSE_LISTSETS_SET_OPEN		  	 		= "<set>";
    public final static String OAI_RESPONSE_LISTSETS_SET_CLOSE         			= "</set>";
    public final static String OAI_RESPONSE_LISTSETS_SETNAME_OPEN    			= "<setName>";
    public final static String OAI_RESPONSE_LISTSETS_SETNAME_CLOSE   			= "</setName>";
    /**
     * Same tag text as OAI_RESPONSE_HEADER_SETSPEC_OPEN; set entries and record headers both use
     * setSpec.
     */
    public final static String OAI_RESPONSE_LISTSETS_SETSPEC_OPEN       			= "<setSpec>";
    public final static String OAI_RESPONSE_LISTSETS_SETSPEC_CLOSE      			= "</setSpec>";
	/**
	 * Concatenation gives setSpec values such as "collection:" + "42" = collection:42, starting
	 * with the same text as OAI_TOKEN_COLLECTION_PREFIX.
	 */
	public final static String OAI_RESPONSE_LISTSETS_SETSPEC_PREFIX				= "collection:";
    public final static String OAI_RESPONSE_LISTSETS_SETDESC_OPEN       			= "<setDescription>";
    public final static String OAI_RESPONSE_LISTSETS_SETDESC_CLOSE      			= "</setDescription>";
    /**
     * Dublin Core elements with the dc prefix. They are well-formed only where the dc namespace is
     * declared, as OAI_RESPONSE_LISTSETS_SETDESCRIPTION_DC_OPEN does.
     */
    public final static String OAI_RESPONSE_LISTSETS_RIGHTS_DC_OPEN       		= "<dc:rights>";
    public final static String OAI_RESPONSE_LISTSETS_RIGHTS_DC_CLOSE      		= "</dc:rights>";
    public final static String OAI_RESPONSE_LISTSETS_DATE_DC_OPEN       			= "<dc:date>";
    public final static String OAI_RESPONSE_LISTSETS_DATE_DC_CLOSE      			= "</dc:date>";
    public final static String OAI_RESPONSE_LISTSETS_TITLE_DC_OPEN       			= "<dc:title>";
    public final static String OAI_RESPONSE_LISTSETS_TITLE_DC_CLOSE      			= "</dc:title>";
    public final static String OAI_RESPONSE_LISTSETS_DESCRIPTION_DC_OPEN       	= "<dc:description>";
    public final static String OAI_RESPONSE_LISTSETS_DESCRIPTION_DC_CLOSE      	= "</dc:description>";
    public final static String OAI_RESPONSE_LISTSETS_PUBLISHER_DC_OPEN       		= "<dc:publisher>";
    public final static String OAI_RESPONSE_LISTSETS_PUBLISHER_DC_CLOSE      		= "</dc:publisher>";
    public final static String OAI_RESPONSE_LISTMETADATA_FORMATS_OPEN  			= "<ListMetadataFormats>";
    public final static String OAI_RESPONSE_LISTMETADATA_FORMATS_CLOSE 			= "</ListMetadataFormats>";
	/**
	 * A complete metadataFormat entry for oai_dc, to be written between the ListMetadataFormats
	 * open and close tags. Its prefix text equals OAI_TOKEN_DC_PREFIX but is written literally.
	 */
	public final static String OAI_RESPONSE_LISTMETADATA_FORMATS_DC				= "<metadataFormat>\n" +
																					"<metadataPrefix>oai_dc</metadataPrefix>\n" +
																					"<schema>http://www.openarchives.org/OAI/2.0/oai_dc.xsd</schema>\n" +
																					"<metadataNamespace>http://purl.org/dc/elements/1.1/</metadataNamespace>\n" +
																					"</metadataFormat>";
	/**
	 * A second complete entry, for the OAI_TOKEN_LUNA_PREFIX value, built the same way as the
	 * oai_dc entry above.
	 */
	public final static String OAI_RESPONSE_LISTMETADATA_FORMATS_INSIGHT		= "<metadataFormat>\n" +
																					"<metadataPrefix>insight</metadataPrefix>\n" +
																					"<schema>http://www.selmevia.com/support/xsd/oai/1.0/insight_xmlgateway.xsd</schema>\n" +
																					"<metadataNamespace>http://www.selmevia.com/support/xsd/oai/1.0/</metadataNamespace>\n" +
																					"</metadataFormat>";


	/**
	 * Opens oai_dc:dc and declares both the oai_dc and dc namespaces, so the dc: elements above
	 * can appear inside it. The xsi prefix still comes from the root element, and
	 * OAI_RESPONSE_LISTSETS_SETDESCRIPTION_DC_CLOSE ends it.
	 */
	public final static String OAI_RESPONSE_LISTSETS_SETDESCRIPTION_DC_OPEN		= "<oai_dc:dc\n"
																					+ "    xmlns:oai_dc=\"http://www.openarchives.org/OAI/2.0/oai_dc/\"\n"
																					+ "    xmlns:dc=\"http://purl.org/dc/elements/1.1/\"\n"
																					+ "    xsi:schemaLocation=\"http://www.openarchives.org/OAI/2.0/oai_dc/ http://www.openarchives.org/OAI/2.0/oai_dc.xsd\">";
	public final static String OAI_RESPONSE_LISTSETS_SETDESCRIPTION_DC_CLOSE   	= "</oai_dc:dc>";
    /**
     * OAI-PMH orders a record as header, then metadata, then an optional about, and these pairs
     * must be written in that order.
     */
    public final static String OAI_RESPONSE_GETRECORD_RECORD_OPEN         		= "<record>";
    public final static String OAI_RESPONSE_GETRECORD_RECORD_CLOSE        		= "</record>";
    public final static String OAI_RESPONSE_GETRECORD_HEADER_OPEN           	= "<header>";
    public final static String OAI_RESPONSE_GETRECORD_HEADER_CLOSE          	= "</header>";
    public final static String OAI_RESPONSE_GETRECORD_METADATA_OPEN        		= "<metadata>";
    public final static String OAI_RESPONSE_GETRECORD_METADATA_CLOSE       		= "</metadata>";
    public final static String OAI_RESPONSE_GETRECORD_ABOUT_OPEN           		= "<about>";
    public final static String OAI_RESPONSE_GETRECORD_ABOUT_CLOSE          		= "</about>";
    /**
     * Header children, which OAI-PMH orders as identifier, datestamp, then zero or more setSpec
     * elements.
     */
    public final static String OAI_RESPONSE_HEADER_IDENTIFIER_OPEN        		= "<identifier>";
    public final static String OAI_RESPONSE_HEADER_IDENTIFIER_CLOSE       		= "</identifier>";
    public final static String OAI_RESPONSE_HEADER_DATESTAMP_OPEN          		= "<datestamp>";
    public final static String OAI_RESPONSE_HEADER_DATESTAMP_CLOSE         		= "</datestamp>";
    public final static String OAI_RESPONSE_HEADER_SETSPEC_OPEN            		= "<setSpec>";
    public final static String OAI_RESPONSE_HEADER_SETSPEC_CLOSE           		= "</setSpec>";
    /**
     * In OAI-PMH an empty resumptionToken element marks the last part of a list, so writing the
     * open and close tags with nothing between ends the paging.
     */
    public final static String OAI_RESPONSE_RESUMPTION_TOKEN_OPEN          		= "<resumptionToken>";
    public final static String OAI_RESPONSE_RESUMPTION_TOKEN_CLOSE         		= "</resumptionToken>";
    /**
     * Like the initiate tags, these wrap one of the two lowercase verbs that OAI-PMH does not
     * define.
     */
    public final static String OAI_RESPONSE_TERMINATE_OPEN                     	= "<terminate>";
    public final static String OAI_RESPONSE_TERMINATE_CLOSE                    	= "</terminate>";
    /**
     * Closes the root element opened by OAI_HEADER_SCHEMA_REF, so it must be the last fragment
     * written.
     */
    public final static String OAI_HEADER_SCHEMA_REF_CLOSE  				    = "</OAI-PMH>";

}
