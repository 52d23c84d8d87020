/*
 * Serves an uploader client over HTTP: each handler reads its inputs, resolves the collection from
 * its id, and hands the work to the editor service, the media batch service or the media manager.
 * Inputs are plain request parameters or multipart form fields, and some fields carry XML that the
 * injected JAXB marshaller turns into batch, element, resolution-file or string-map objects.
 * Replies take four forms: marshalled domain objects, bare strings such as "1", "0" or a batch id,
 * JSON written straight to the response, or ResponseEntity objects whose LunaStatus header carries
 * a status text. The editor, the helper built from it, the marshaller and two autowired services
 * are the shared state, so setInscribe must run before any handler that reads the user. Counts
 * come from facet data of index searches, and batch deletion deletes the batch's entries, searches
 * again, and removes the batch only once nothing is left.
 */
package com.selmevia.orion.editor.controllers;

import com.google.gson.JsonObject;
import com.talrabex.insight.server.ImageFile;
import com.selmevia.inscribe.dao.CcMediaBatchDao;
import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.ImageResFile;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.Media;
import com.selmevia.inscribe.domain.MediaBatch;
import com.selmevia.inscribe.domain.MediaBatchElement;
import com.selmevia.inscribe.domain.MediaBatchElementConstants;
import com.selmevia.inscribe.domain.Sps;
import com.selmevia.inscribe.domain.jaxb.CollectionList;
import com.selmevia.inscribe.domain.jaxb.FileImportStatusList;
import com.selmevia.inscribe.domain.jaxb.ImageResFileList;
import com.selmevia.inscribe.domain.jaxb.MediaBatchList;
import com.selmevia.inscribe.domain.jaxb.StringMap;
import com.selmevia.inscribe.service.CollectionService;
import com.selmevia.inscribe.service.MediaBatchService;
import com.selmevia.inscribe.service.MediaService;
import com.selmevia.inscribe.service.UploaderSecurityService;
import com.selmevia.insight.core.domain.Authenticable;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.ImageAnalysis;
import com.selmevia.orion.editor.domain.InscribeMedia;
import com.selmevia.orion.editor.domain.InscribeMediaRecord;
import com.selmevia.orion.editor.domain.InscribeMediaSearchResult;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.Record;
import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.domain.jaxb.BatchSupplMediaList;
import com.selmevia.orion.editor.domain.jaxb.InscribeMediaList;
import com.selmevia.orion.editor.domain.jaxb.InscribeMediaRecordList;
import com.selmevia.orion.editor.domain.jaxb.SupplMediaList;
import com.selmevia.orion.editor.domain.service.Editor;
import com.selmevia.orion.editor.domain.service.UserService;
import com.selmevia.orion.editor.lucene.SolrRepositorySearcher;
import com.selmevia.orion.editor.media.MediaServiceFacade;
import com.selmevia.orion.editor.support.CollectionTools;
import com.selmevia.orion.editor.support.SearchDAO;
import com.selmevia.orion.editor.support.SearchResponseDAO;
import com.selmevia.orion.editor.web.SessionManager;

import java.awt.Dimension;
import java.io.PrintWriter;
import java.io.StringReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.shiro.SecurityUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * Spring maps this controller under any path ending in uploaderwebservice through the ** pattern,
 * and each handler path below is appended to that prefix.
 */
@Controller
@RequestMapping("**/uploaderwebservice")
public class UploaderWebServiceController {
	/**
	 * Editor service that almost every handler delegates to for searches, saves, deletions and
	 * linking; it is set through setInscribe together with controllerHelper.
	 */
	protected Editor inscribe;
	/**
	 * Built from inscribe in setInscribe and used to read the current user from a request; it
	 * stays null until setInscribe has run, so handlers that ask it for the user depend on that
	 * call.
	 */
	protected ControllerHelper controllerHelper = null;
	private static final Logger logger = Logger.getLogger(UploaderWebServiceController.class);
	/**
	 * Turns the XML strings posted in form fields into MediaBatch, MediaBatchElement,
	 * ImageResFileList and StringMap objects; it is injected through setJaxb2Marshaller.
	 */
	private Jaxb2Marshaller jaxb2Marshaller = null;
	private UserService userService = null;
	/**
	 * Platform file separator, read from the system properties once when the class loads.
	 */
	public static final String SEP = System.getProperty("file.separator");
	/**
	 * Injected by Spring through its autowired setter; getPrivateKeyHandler is the only handler
	 * that calls it.
	 */
	private UploaderSecurityService uploaderSecurityService = null;
	/***********************MEDIA BATCH RELATED HANDLERS*********************************/
	@RequestMapping(value="/getMediaBatchById", method=RequestMethod.GET)
	public @ResponseBody MediaBatch getMediaBatchByIdHandler(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value="collectionId", required=true, defaultValue="") String collectionId,
			@RequestParam(value="mediaBatchId", required=true, defaultValue="") String mediaBatchId) throws Exception {
		// The helper returns the batch with its elements cut down to the top-level ones unless it
		// is a book batch, or null when loading failed.
		MediaBatch mediaBatch = getMediaBatchById (mediaBatchId, collectionId);
		User user =controllerHelper.getUser(request);
		// without a valid collection, only the batch owner gets the batch
		if ( !new LunaCollectionId(collectionId).isValidCollection()  &&  mediaBatch != null &&  mediaBatch.getUserId()  != user.getId())
			mediaBatch = null;
		// An empty MediaBatch goes back instead of null when no batch was found or the ownership
		// check cleared it, so the client gets a marshalled body in both cases.
		if (mediaBatch == null) 
			return new MediaBatch();
		return mediaBatch;
	}
	
	/***********************MEDIA RELATED HANDLERS*********************************/
	@RequestMapping(value="/getMediaResultCountByBatchId", method=RequestMethod.GET)
	public @ResponseBody String getMediaResultCountByBatchIdHandler(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value="collectionId", required=true, defaultValue="") String lunaCollectionId,
			@RequestParam(value="mediaBatchId", required=true, defaultValue="") String mediaBatchId) throws Exception {
		// Tildes in the collection id become hyphens for the collection fallback query, e.g. "a~b"
		// becomes "a-b"; the batch query below does not use this value.
		String lcId = lunaCollectionId.replaceAll("~", "-");
		// With a batch id the query matches the media batch id field, e.g. batch 42 gives that
		// field name followed by ":42"; only a null batch id switches to matching every entry of
		// the collection.
		String query = (mediaBatchId != null) ? SearchDAO.INTERNAL._MEDIA_BATCHID.toString() + ":" +  mediaBatchId : SearchDAO.INTERNAL._COLLECTION.toString() + ":" + lcId;
		// The filter lets through the two entity types InscribeMedia and Media, listed side by
		// side inside one parenthesised group on the type field.
		String filterQuery = SearchDAO.INTERNAL._TYPE + ":(" + Template.entityType.InscribeMedia.toString() + " " + Template.entityType.Media.toString() + ")";
		
		List<String> facetFields = new ArrayList<String>();
		// The media id field is used both as the facet field and as the key under which the count
		// is read back below.
		facetFields.add(SearchDAO.INTERNAL._MEDIAID.toString());
		try {
			User user = null; 
			// The user comes from the session's authenticated entity and stays null when that
			// entity is not a User; findRecords then runs with a null user.
			Authenticable authObj = SessionManager.getAuthenticatedEntity(request);
			if(authObj instanceof User){
				user = (User) authObj;
			}
			// Offset 0 and page size 1 keep the returned document page minimal, since only the
			// facet data is read from the response.
			SearchResponseDAO mediaResults =  inscribe.findRecords(null,  null,  null, query, filterQuery, facetFields, null, facetFields, 0, 1, user);
			if (mediaResults == null)
				return "0";
			// The facet map is keyed by field name; the count stored under the media id field is
			// returned as text, e.g. 12 becomes "12". A missing key falls through to "0".
			Map<String,Integer> mediaFacetMap = mediaResults.getFacetFields(1);
			if (mediaFacetMap != null && facetFields != null && facetFields.size() > 0 && mediaFacetMap.containsKey(facetFields.get(0))) 
				return mediaFacetMap.get(facetFields.get(0)).toString();
		} catch (Exception e) {
			// Any failure is only logged, and the handler answers "0", the same reply as a batch
			// with no media.
			logger.error(e.toString());
		}
		return "0";	
	}
	
	@RequestMapping(value="/getRecordsByMediaFilenames", method=RequestMethod.POST)
	public @ResponseBody InscribeMediaRecordList getRecordsByMediaFilenamesHandler(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value="collectionId", required=true, defaultValue="") String lunaCollectionId,
			@RequestParam(value="mediaBatchId", required=true, defaultValue="") String batchId,
			@RequestParam(value="pageOffset", required=true, defaultValue="0") int pageOffset,
			@RequestParam(value="pageSize", required=true, defaultValue="1000") int pageSize) throws Exception {
		List<InscribeMediaRecord> inscribeMediaRecords = new ArrayList<InscribeMediaRecord>();
		// A blank collection id answers with a null body rather than an empty record list.
		if (lunaCollectionId == null|| StringUtils.isBlank(lunaCollectionId)) return null;
			// The cast requires a multipart request; a request of another kind throws
			// ClassCastException here before any lookup.
			MultipartHttpServletRequest multipartRequest =  (MultipartHttpServletRequest)request;
			Map<String, String[]> paramMap   = multipartRequest.getParameterMap();
			String[] filenames = null;
			Object nameListParam  = paramMap.get("nameList");
			if (nameListParam != null) {
				String nameList = ((String[])nameListParam)[0];
				// All file names arrive in the single nameList value separated by the whole token
				// "]|#", e.g. "a.jpg]|#b.tif" yields a.jpg and b.tif.
				filenames = StringUtils.splitByWholeSeparator(nameList, "]|#");
			}
			String[] fields = null;
			Object fieldListParam = paramMap.get("fieldList");
			if (fieldListParam != null) {
				String fieldList = ((String[])fieldListParam)[0];
				// Extra fields arrive as one comma-separated fieldList value, e.g. "title,date",
				// and are appended after the fixed fields below.
				fields = StringUtils.split(fieldList, ",");
			}
			List<String> recordFields = new ArrayList<String>();
			// Fixed fields asked for every record: id, file name, the three size URLs, media type,
			// status, collection and media id.
			recordFields.add(SearchDAO.INTERNAL._ID.toString());
			recordFields.add(MediaVo.INDEX_FIELD.FILENAME.toString());
			recordFields.add(MediaVo.INDEX_FIELD.URLSIZE0.toString());
			recordFields.add(MediaVo.INDEX_FIELD.URLSIZE1.toString());
			recordFields.add(MediaVo.INDEX_FIELD.URLSIZE2.toString());
			recordFields.add(MediaVo.INDEX_FIELD.MEDIA_TYPE.toString());
			recordFields.add(SearchDAO.INTERNAL._STATUS.toString());
			recordFields.add(SearchDAO.INTERNAL._COLLECTION.toString());
			recordFields.add(SearchDAO.INTERNAL._MEDIAID.toString());
			if (fields != null && fields.length > 0)
				for (String f: fields)
					recordFields.add(f);

			Collection collection = CollectionService.getCollectionByLunaCollectionId(lunaCollectionId);
			MediaBatchService mediaBatchService = new MediaBatchService();
			List<String> filenameList = new ArrayList<String>();
			// Only a non-default collection filters the names: a name is kept when the batch has
			// no element for it or its element has status 4, and the kept names replace the posted
			// array.
			if (!collection.isDefault() && filenames != null){
				for(String fn: filenames) {
					// batchId is parsed to a long on each lookup, so a non-numeric batch id fails
					// with NumberFormatException inside this loop.
					MediaBatchElement mbe = mediaBatchService.getMediaBatchElementByFilename(Long.valueOf(batchId), fn, collection); 
					if (mbe == null ||  mbe.getElementStatus() == 4 /* for updating */)
						filenameList.add(fn);
				}
				filenames = filenameList.toArray(new String[filenameList.size()]);
			}			
			// When no name survives, or none was posted, an empty record list goes back without
			// querying the editor.
			if (filenames == null || filenames.length == 0) 
				return new InscribeMediaRecordList(inscribeMediaRecords);
			logger.debug("getFullMediaRecords(): " + StringUtils.join(filenames, ","));
			// Records are fetched only for the surviving names, with the fixed and requested
			// fields, for the current user.
			inscribeMediaRecords = inscribe.getFullMediaRecords(lunaCollectionId, batchId,  recordFields, filenames, controllerHelper.getUser(request));
			return new InscribeMediaRecordList(inscribeMediaRecords);
	}

	@RequestMapping(value="/getMediasByBatch", method=RequestMethod.GET)
	public @ResponseBody InscribeMediaList getMediaByBatchHandler(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value="collectionId", required=true, defaultValue="") String lunaCollectionId,
			@RequestParam(value="mediaBatchId", required=true, defaultValue="") String batchId,
			@RequestParam(value="pageOffset", required=true, defaultValue="0") int pageOffset,
			@RequestParam(value="pageSize", required=true, defaultValue="1000") int pageSize,
			@RequestParam(value="mediaFileName", required=true, defaultValue="") String mediaFileName) throws Exception {
		User user = controllerHelper.getUser(request);
		InscribeMediaList inscribeMediaList = new InscribeMediaList();
		LunaCollectionId thisLunaCollId = null;
		// An empty collection id leaves thisLunaCollId null, while the raw id string is still
		// passed to findMedia next to it.
		if (StringUtils.isNotEmpty(lunaCollectionId)) 
			thisLunaCollId = new LunaCollectionId(lunaCollectionId);
		List<String> fields = new ArrayList<String>(6);
		// Fields returned per media: id, file name, the three size URLs, media type, the
		// referenced flag, the reference media id and the media status.
		fields.add(SearchDAO.INTERNAL._ID.toString());
		fields.add(MediaVo.INDEX_FIELD.FILENAME.toString());
		fields.add(MediaVo.INDEX_FIELD.URLSIZE0.toString());
		fields.add(MediaVo.INDEX_FIELD.URLSIZE1.toString());
		fields.add(MediaVo.INDEX_FIELD.URLSIZE2.toString());
		fields.add(MediaVo.INDEX_FIELD.MEDIA_TYPE.toString());
		fields.add(MediaVo.INDEX_FIELD.IS_REFERENCED.toString());
		fields.add(SearchDAO.INTERNAL._REFERENCE_MEDIAID.toString());
		fields.add(SearchDAO.INTERNAL._MEDIA_STATUS.toString());
		String query = "";
		List<InscribeMedia> medias = null; 
		if (batchId != null) {
			query = SearchDAO.INTERNAL._MEDIA_BATCHID.toString() + ":" +  batchId;
			if (mediaFileName != null && StringUtils.isNotEmpty(mediaFileName))
				query += " AND " + MediaVo.INDEX_FIELD.FILENAME  + ":\"" + mediaFileName.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
			// pageOffset and pageSize page this search, and the current user is passed along with
			// both forms of the collection id.
			InscribeMediaSearchResult mediaSearchResult  = inscribe.findMedia(thisLunaCollId, lunaCollectionId, query, fields, null, null, pageOffset, pageSize, user);
			// medias stays null, not an empty list, when the search returns nothing, and the
			// marshalled list then carries a null media list.
			if (mediaSearchResult != null && CollectionUtils.isNotEmpty(mediaSearchResult.getMediaList()))
				medias = mediaSearchResult.getMediaList();
		}
		inscribeMediaList.setMedias(medias);
		return inscribeMediaList;		
	}

	@RequestMapping(value="/getSupplMediasByBatch", method=RequestMethod.GET)
	public @ResponseBody BatchSupplMediaList getSupplMediaByBatchHandler(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value="collectionId", required=true, defaultValue="") String lunaCollectionId,
			@RequestParam(value="mediaBatchId", required=true, defaultValue="") String batchId,
			@RequestParam(value="pageOffset", required=true, defaultValue="0") int pageOffset,
			@RequestParam(value="pageSize", required=true, defaultValue="1000") int pageSize,
			@RequestParam(value="elementType", required=true, defaultValue="") String elementType) throws Exception {
		// Only the batch id and collection id reach the helper; every element of the batch is
		// listed with its supplemental elements.
		return getBatchElementsByType (batchId, lunaCollectionId, elementType);		
	}

	@RequestMapping(value="/supplByParentId", method=RequestMethod.GET, produces = "application/xml")
	public @ResponseBody BatchSupplMediaList getSupplByParentIdHandler(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value="collectionId", required=true, defaultValue="") String lunaCollectionId,
			@RequestParam(value="mediaBatchId", required=true, defaultValue="") String batchId,
			@RequestParam(value="mediaBatchElementId", required=true, defaultValue="") String batchElementId) throws Exception {
		// Returns the supplemental elements of one parent element, wrapped in a single-item list
		// marshalled as XML.
		return getSupplByParentId (batchId, lunaCollectionId, batchElementId);		
	}

	@RequestMapping(value="/createMediaBatch", method=RequestMethod.POST)
	public @ResponseBody String createMediaBatchHandler(HttpServletRequest request, HttpServletResponse response) throws Exception {
		User user = null;
		// A request that is not multipart skips creation entirely and answers "-1".
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);		
		long newBatchId = -1;
		if (isMultipart) {
			MultipartHttpServletRequest multipartRequest =  (MultipartHttpServletRequest)request;
			Map<String, String[]> paramMap   = multipartRequest.getParameterMap();
			Object paramCollectionId  = paramMap.get("collectionId");
			// The collectionId form field must be present; reading index 0 of a missing field
			// throws before any batch is created.
			String lunaCollectionId = ((String[])paramCollectionId)[0];
			user = controllerHelper.getUser(request);
			Collection collection = CollectionService.getCollectionByLunaCollectionId(lunaCollectionId);
			try {
				// The new batch is created for the resolved collection with the current user's id
				// passed as a string.
				MediaBatch batch = inscribe.getMediaManager().createBatch(collection,  null, String.valueOf(user.getId()), null);
				if (batch != null)
					newBatchId = batch.getBatchId();
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Batch creation failed - " + e.toString());
			}
			logger.info("New Batch Created, batchId = " + newBatchId);
		}
		return String.valueOf(newBatchId);
	}

	@RequestMapping(value="/createBookBatch", method=RequestMethod.POST)
	public @ResponseBody String createBookBatchHandler(HttpServletRequest request, HttpServletResponse response) throws Exception {
		User user = null;
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);		
		long newBatchId = -1;
		if (isMultipart) {
			MultipartHttpServletRequest multipartRequest =  (MultipartHttpServletRequest)request;
			Map<String, String[]> paramMap   = multipartRequest.getParameterMap();
			Object paramCollectionId  = paramMap.get("collectionId");
			String lunaCollectionId = ((String[])paramCollectionId)[0];
			user = controllerHelper.getUser(request);
			Collection collection = CollectionService.getCollectionByLunaCollectionId(lunaCollectionId);
			try {
				// Same flow as createMediaBatchHandler, except that the media manager's
				// createBookBatch makes the batch.
				MediaBatch batch = inscribe.getMediaManager().createBookBatch(collection,  null, String.valueOf(user.getId()), null);
				if (batch != null)
					newBatchId = batch.getBatchId();
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Batch creation failed - " + e.toString());
			}
			logger.info("New Batch Created, batchId = " + newBatchId);
		}
		return String.valueOf(newBatchId);

	}	

	@RequestMapping(value="/getRecordsByBatch", method=RequestMethod.POST)
	public @ResponseBody InscribeMediaRecordList getRecordsByBatchHandler(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value="collectionId", required=true, defaultValue="") String lunaCollectionId,
			@RequestParam(value="mediaBatchId", required=true, defaultValue="") String batchId,
			@RequestParam(value="offset", required=false, defaultValue="0") int offset,
			@RequestParam(value="size", required=false, defaultValue="-1") int size,
			@RequestParam(value="isMediaOnly", required=false, defaultValue="false") boolean isMediaOnly) throws Exception {
		Collection collection = CollectionService.getCollectionByLunaCollectionId(lunaCollectionId);
		// The schema is looked up by the collection's id string; its template field list is the
		// fallback field set when no fieldList is posted.
		Schema  schema = inscribe.getSchema(collection.getCollectionIdString());
		List<InscribeMediaRecord> inscribeMediaRecords = new ArrayList<InscribeMediaRecord>();
		MultipartHttpServletRequest multipartRequest =  (MultipartHttpServletRequest)request;
		Map<String, String[]> paramMap   = multipartRequest.getParameterMap();
		Object fieldListParam  = paramMap.get("fieldList");
		Object ticketParam  = paramMap.get("ticket");
		String[] fields = null;
		// fieldList is one comma-separated form value; without it the schema decides which fields
		// come back.
		if (fieldListParam != null) {
			String fieldList = ((String[])fieldListParam)[0];
			fields = StringUtils.split(fieldList, ",");
		}
		if ( batchId != null) {
			List<String> recordFields = new ArrayList<String>();
			// Fixed fields asked for every record: id, collection, commit, media id, related
			// entity and media batch id.
			recordFields.add(SearchDAO.INTERNAL._ID.toString());
			recordFields.add(SearchDAO.INTERNAL._COLLECTION.toString());
			recordFields.add(SearchDAO.INTERNAL._COMMIT.toString());
			recordFields.add(SearchDAO.INTERNAL._MEDIAID.toString());
			recordFields.add(SearchDAO.INTERNAL._RELATED_ENTITY.toString());
			recordFields.add(SearchDAO.INTERNAL._MEDIA_BATCHID.toString());
			if (fields != null && fields.length > 0)
				for (String f: fields)
					recordFields.add(f);
			else if (schema != null) {
				List<String> flds = (List) schema.getTemplate().getFieldList();
				recordFields.addAll(flds);
			}
			User user = controllerHelper.getUser(request);
			// offset and size page the records, size defaulting to -1 when the client sends none,
			// and isMediaOnly is passed through unchanged.
			inscribeMediaRecords = inscribe.getFullMediaRecords(lunaCollectionId, batchId,  recordFields, null, user, offset, size, isMediaOnly);

		}
		// Each InscribeMedia is swapped for a new object filled by copyFrom, so the marshalled
		// response holds copies rather than the objects the editor returned; other Media types
		// stay as they are.
		if (inscribeMediaRecords != null )
			for(InscribeMediaRecord imr : inscribeMediaRecords) {
				Media media = imr.getMedia();
				if (media instanceof InscribeMedia) {
					InscribeMedia im = (InscribeMedia)media;
					InscribeMedia newIm = new InscribeMedia();
					newIm.copyFrom(im);// return a fresh copy of the media
					imr.setMedia(newIm);
				}
			}
		return new InscribeMediaRecordList(inscribeMediaRecords);
	
	}

	@RequestMapping(value="/getRecordCountByBatchId", method=RequestMethod.GET)
	public @ResponseBody String getRecordCountByBatchIdHandler(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value="collectionId", required=true, defaultValue="") String lunaCollectionId,
			@RequestParam(value="mediaBatchId", required=true, defaultValue="") String batchId) throws Exception {
		if (batchId != null) {
			String lcId = lunaCollectionId.replaceAll("~", "-");
			// Counts records, not media: the query uses the record batch id field, e.g. batch 42
			// gives that field followed by ":42".
			String query = (batchId != null) ? SearchDAO.INTERNAL._RECORD_BATCHID.toString() + ":" +  batchId : SearchDAO.INTERNAL._COLLECTION.toString() + ":" + lcId;
			// The filter lets through the InscribeMedia and Record entity types.
			String filterQuery = SearchDAO.INTERNAL._TYPE + ":(" + Template.entityType.InscribeMedia.toString()+ " " + Template.entityType.Record.toString() + ")";
			
			List<String> facetFields = new ArrayList<String>();
			// Faceting on the record id field gives the count, which is read back under that same
			// field name.
			facetFields.add(SearchDAO.INTERNAL._RECORDID.toString());
			try {
				User user = null; 
				Authenticable authObj = SessionManager.getAuthenticatedEntity(request);
				if(authObj instanceof User){
					user = (User) authObj;
				}
				SearchResponseDAO recordResults =  inscribe.findRecords(null,  null,  null, query, filterQuery, facetFields, null, facetFields, 0, 1, user);
				if (recordResults == null)
					return "0";
				Map<String,Integer> recordIdFacetMap = recordResults.getFacetFields(1);
				// A missing facet map or a missing record id entry both mean zero records.
				if (recordIdFacetMap == null || !recordIdFacetMap.containsKey(facetFields.get(0))) 
					return "0";
				return recordIdFacetMap.get(facetFields.get(0)).toString();
			} catch (Exception e) {
				// Errors only print a stack trace and fall through to "0"; a null batch id gives
				// "0" without searching.
				e.printStackTrace();
			}
		}
		return "0";
	}
	/* Inscribe web service : METHOD: getFieldList 
	 * Returns the metadata fields defined in the schema of a collection.
	 * includeIndependentFields controls whether independent entity fields are included.
	*/	
	@RequestMapping(value="/fieldList", method=RequestMethod.GET)
	public @ResponseBody StringMap getFieldListHandler(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value="includeIndependentFields", required=true, defaultValue="true") Boolean includeIndependentFields,
			@RequestParam(value="collectionId", required=true, defaultValue="") String lunaCollectionId) throws Exception {
		// getSchema takes the collection id string directly here; the cast needs getRecordFields
		// to return a LinkedHashMap, whose insertion order carries into the StringMap.
		LinkedHashMap<String, String> fieldMap =  (LinkedHashMap) inscribe.getRecordFields(inscribe.getSchema(lunaCollectionId), null, includeIndependentFields.booleanValue(), false);
		return new StringMap(fieldMap);
	}
	
	/* Inscribe web service : METHOD: GetAuthorityFieldList 
	 * Returns the metadata fields defined in the schema for a particular authority in a collection 
	*/	
	@RequestMapping(value="/authorityFieldList", method=RequestMethod.GET)
	public @ResponseBody StringMap authorityFieldsyNameHandler(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value="collectionId", required=true, defaultValue="") String lunaCollectionId,
			@RequestParam(value="authorityName", required=true, defaultValue="") String authorityName) throws Exception {
		// The collection is resolved first so the schema can be looked up by the collection's id
		// string.
		Collection collection = CollectionService.getCollectionByLunaCollectionId(lunaCollectionId);
		Schema schema = inscribe.getSchema(collection.getCollectionIdString());
		// getEntityFields gives the ordered field map of the named authority entity, which becomes
		// the marshalled StringMap.
		LinkedHashMap<String, String> fieldMap =  inscribe.getEntityFields(schema,  authorityName);
		return new StringMap(fieldMap);
	}

	@RequestMapping(value="/getMediaBatches", method=RequestMethod.GET)
	public @ResponseBody MediaBatchList getMediaBatchesHandler(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value="collectionId", required=true, defaultValue="") String collectionId,
			@RequestParam(value="isBook", required=false, defaultValue="false") boolean isBook) throws Exception {
		// An unknown collection id answers a null body instead of an empty list.
		Collection collection = CollectionService.getCollectionByLunaCollectionId(collectionId);
		if (collection == null) return null;
		MediaBatchList mediaBatchList = new MediaBatchList();
		try {
			List<MediaBatch> mediaBatches = null;
			User user = controllerHelper.getUser(request);
			// The default collection lists batches without a type argument; any other passes 1
			// when isBook is true and 0 when it is false.
			if (collection.isDefault())
				mediaBatches = inscribe.getMediaBatches(collection.getId(), user); 
			else {
				if (isBook)
					mediaBatches = inscribe.getMediaBatches(collection.getId(), user, 1);
				else
					mediaBatches = inscribe.getMediaBatches(collection.getId(), user, 0);
			}
			mediaBatchList.setMediaBatches(mediaBatches);
		} catch (Exception e) {
			// A failure only prints a stack trace, and the empty list created above is still
			// returned.
			e.printStackTrace();
		}
		return mediaBatchList;
	}

	@RequestMapping(value="/updateMediaBatchElement", method=RequestMethod.POST)
	public @ResponseBody MediaBatch updateMediaBatchElementHandler(HttpServletRequest request, HttpServletResponse response) throws Exception {
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);		
		if (isMultipart) {
			MultipartHttpServletRequest multipartRequest =  (MultipartHttpServletRequest)request;
			Map<String, String[]> paramMap   = multipartRequest.getParameterMap();
			Object collectionId  = paramMap.get("collectionId");
			Object paramBatchId  = paramMap.get("batchId");
			Object paramMediaBatchElement  = paramMap.get("mediaBatchElement"); // serialized xml
			String lunaCollectionId = ((String[])collectionId)[0];
			String mediaBatchId = ((String[])paramBatchId)[0];
			String mediaBatchElementXml = ((String[])paramMediaBatchElement)[0];
			// The posted XML string is wrapped as a stream source so the marshaller can read it.
			Source source = new StreamSource( new StringReader(mediaBatchElementXml));
			MediaBatchElement thisMediaBatchElement = null;
			try {
				// A parse failure only prints a stack trace, leaving the element null for the
				// update call below.
				thisMediaBatchElement = (MediaBatchElement) jaxb2Marshaller.unmarshal(source);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Collection collection = CollectionService.getCollectionByLunaCollectionId(lunaCollectionId);
			MediaBatchService mediaBatchService = new MediaBatchService();
			// updateBatchElement is a static method called through the class; the service instance
			// is used only for reloading the batch.
			boolean success = MediaBatchService.updateBatchElement(Long.parseLong(mediaBatchId), thisMediaBatchElement);
			// On success the whole batch is reloaded by its numeric id and returned; a failed
			// update or a request that is not multipart answers a null body.
			if (success) {
				return mediaBatchService.getMediaBatchByBatchId(Long.parseLong(mediaBatchId), collection);
			}
		}
		return null;
	}
	/*
	 * Updates a processed batch element, keeping the cloud storage state stored for its source file,
	 * and returns the records of that file.
	 */
	@RequestMapping(value="/finalizeMediaBatchElement", method=RequestMethod.POST)
	public @ResponseBody InscribeMediaRecordList finalizeMediaBatchElementHandler(HttpServletRequest request, HttpServletResponse response) throws Exception {
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);		
		if (isMultipart) {
			MultipartHttpServletRequest multipartRequest =  (MultipartHttpServletRequest)request;
			Map<String, String[]> paramMap   = multipartRequest.getParameterMap();
			Object collectionId  = paramMap.get("collectionId");
			Object paramBatchId  = paramMap.get("batchId");
			Object paramMediaBatchElement  = paramMap.get("mediaBatchElement"); // serialized xml
			String lunaCollectionId = ((String[])collectionId)[0];
			String mediaBatchId = ((String[])paramBatchId)[0];
			String mediaBatchElementXml = ((String[])paramMediaBatchElement)[0];
			Source source = new StreamSource( new StringReader(mediaBatchElementXml));
			MediaBatchElement thisMediaBatchElement = null;
			try {
				thisMediaBatchElement = (MediaBatchElement) jaxb2Marshaller.unmarshal(source);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Collection collection = CollectionService.getCollectionByLunaCollectionId(lunaCollectionId);
			MediaBatchService mediaBatchService = new MediaBatchService();
			long batchId = Long.parseLong(mediaBatchId);
			// The stored element for the same source file in this batch is looked up, so its
			// stored values can replace the posted ones before the update.
			MediaBatchElement batchElement  = mediaBatchService.getMediaBatchElementByFilename(batchId, thisMediaBatchElement.getSrcFileName(), collection);
			if (batchElement != null){
				// Copies the stored checksum together with the cloud upload time, last check time
				// and status; without these lines whatever the client posted for these fields
				// would be written.
				thisMediaBatchElement.setCrc32c(batchElement.getCrc32c());
				thisMediaBatchElement.setGoogleCloudUploadTime(batchElement.getGoogleCloudUploadTime());
				thisMediaBatchElement.setGoogleCloudLastCheckTime(batchElement.getGoogleCloudLastCheckTime());
				thisMediaBatchElement.setGoogleCloudStatus(batchElement.getGoogleCloudStatus());
			}
			// The update writes the merged element, and its result decides whether records are
			// returned at all.
			boolean success = MediaBatchService.updateBatchElement(Long.parseLong(mediaBatchId), thisMediaBatchElement);
			if (success) {
				String[] fields = null;
				Object fieldListParam = paramMap.get("fieldList");
				if (fieldListParam != null) {
					String fieldList = ((String[])fieldListParam)[0];
					fields = StringUtils.split(fieldList, ",");
				}
				List<String> recordFields = new ArrayList<String>();
				recordFields.add(SearchDAO.INTERNAL._ID.toString());
				recordFields.add(MediaVo.INDEX_FIELD.FILENAME.toString());
				recordFields.add(MediaVo.INDEX_FIELD.URLSIZE0.toString());
				recordFields.add(MediaVo.INDEX_FIELD.URLSIZE1.toString());
				recordFields.add(MediaVo.INDEX_FIELD.URLSIZE2.toString());
				recordFields.add(MediaVo.INDEX_FIELD.MEDIA_TYPE.toString());
				recordFields.add(SearchDAO.INTERNAL._STATUS.toString());
				recordFields.add(SearchDAO.INTERNAL._COLLECTION.toString());
				recordFields.add(SearchDAO.INTERNAL._MEDIAID.toString());
				if (fields != null && fields.length > 0)
					for (String f: fields)
						recordFields.add(f);
				// Records are fetched for this one source file name only, with the fixed fields
				// plus any named in fieldList.
				List<InscribeMediaRecord> imrs = inscribe.getFullMediaRecords(lunaCollectionId, mediaBatchId, recordFields, new String[]{thisMediaBatchElement.getSrcFileName()}, controllerHelper.getUser(request));
				return new InscribeMediaRecordList(imrs);
				}
			}
			// Reached by requests that are not multipart and by failed updates, both answering a
			// null body.
			return null;
	}
	/* Creates a media from the resolution files described in the posted image res file list.
 	*/	
	@RequestMapping(value = "/addMediaFilesData", method = RequestMethod.POST)
	public ResponseEntity<Media> addMediaFilesDataHandler(HttpServletRequest request, HttpServletResponse response) throws Exception {
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);		
		HttpHeaders responseHeaders = new HttpHeaders();
		// Stays null when the request is not multipart, since only the multipart branch builds a
		// response.
		ResponseEntity<Media> responseEntity = null;

		if (isMultipart) {
			MultipartHttpServletRequest multipartRequest =  (MultipartHttpServletRequest)request;
			Map<String, String[]> paramMap   = multipartRequest.getParameterMap();
			Object collectionId  = paramMap.get("collectionId");
			Object paramBatchId  = paramMap.get("batchId");
			Object paramImageResFileList  = paramMap.get("imageResFileList"); // serialized xml
			String lunaCollectionId = ((String[])collectionId)[0];
			String mediaBatchId = ((String[])paramBatchId)[0];
			String imageResFileListXml = ((String[])paramImageResFileList)[0];
			Source source = new StreamSource( new StringReader(imageResFileListXml));
			ImageResFileList imageResFileList = null;			
			try {
				imageResFileList = (ImageResFileList) jaxb2Marshaller.unmarshal(source);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Collection collection = CollectionService.getCollectionByLunaCollectionId(lunaCollectionId);
			MediaBatch batch = null;
			MediaBatchService mediaBatchService = new MediaBatchService();
			// The batch supplies the collection and the lps value for the new Media, and each SPS
			// is looked up on that collection.
			batch  = mediaBatchService.getMediaBatchByBatchId(Long.parseLong(mediaBatchId), collection);
			List<ImageResFile> imageResFiles = imageResFileList.getImageResFiles();
			List<ImageFile> mediaFiles = new ArrayList<ImageFile>();
			if (imageResFiles != null) {
				// The SPS number of the first resolution file is used for every file, so the list
				// must hold at least one entry before the loop starts.
				int spsNum = imageResFiles.get(0).getSpsNum();
				for (ImageResFile irf: imageResFiles) {
					// Each resolution file becomes an ImageFile holding its width and height,
					// resolution, SPS URL, numeric format, media type and file name.
					ImageFile imageFile = new ImageFile(new Dimension(irf.getWidth(), irf.getHeight()), irf.getResolutionSize(), irf.getSpsUrl(), ImageFile.getFormatTypeToInt(irf.getFormat()), irf.getMediaType(), irf.getResFileName());
					mediaFiles.add(imageFile);
				}
				try {
					ImageFile firstImageFile = mediaFiles.get(0);
					// The first ImageFile supplies the media type and file name of the new Media,
					// which is built for the batch's collection.
					Media media = new Media(batch.getCollection().getId(), -1L, firstImageFile.mediaType, batch.getLps(), firstImageFile.filename);
					for(ImageFile imageFile : mediaFiles) {
						// The SPS is looked up per file by number, format text, media type and
						// resolution; a missing one throws and the catch below answers
						// METHOD_FAILURE for the whole media.
						Sps sps = batch.getCollection().getSps(spsNum,  ImageFile.getFormatTypeToString(imageFile.format), imageFile.mediaType, imageFile.resolution);
						if( sps == null)
							throw new Exception("addMediaFilesDataHandler(..): No SPS assigned to collection: " + collection.getCollectionIdString());
						// Every resolution is added with its file name, format text, width, height
						// and the URL of its SPS.
						media.addImageResolution(spsNum, imageFile.filename, imageFile.resolution, ImageFile.getFormatTypeToString(imageFile.format), imageFile.imageSize.width, imageFile.imageSize.height, sps.getUrl()); 
					}
					MediaService mediaService = new MediaService();
					// A positive result from createMedia answers 201 CREATED with the media as
					// body and LunaStatus "created"; zero or less answers METHOD_FAILURE with a
					// null body.
					if (mediaService.createMedia(media) > 0) {
						responseHeaders.set("LunaStatus", "created");
						responseEntity = new ResponseEntity<Media>(media, responseHeaders, HttpStatus.CREATED);
					}
					else {
						responseHeaders.set("LunaStatus", "could not create media!");
						responseEntity = new ResponseEntity<Media>(null, responseHeaders, HttpStatus.METHOD_FAILURE);
					}
				} catch (Exception e) {
					responseHeaders.set("LunaStatus", "could not create media!");
					responseEntity = new ResponseEntity<Media>(null, responseHeaders, HttpStatus.METHOD_FAILURE);
					e.printStackTrace();
				}
			} else {
				responseHeaders.set("LunaStatus", "imageResFiles is null!");
				responseEntity = new ResponseEntity<Media>(null, responseHeaders, HttpStatus.METHOD_FAILURE);
			}
		}
		return responseEntity;
	}

	@RequestMapping(value="/updateMediaBatch", method=RequestMethod.POST)
	public @ResponseBody MediaBatch updateMediaBatchHandler(HttpServletRequest request, HttpServletResponse response) throws Exception {
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);		
		if (isMultipart) {
			MultipartHttpServletRequest multipartRequest =  (MultipartHttpServletRequest)request;
			Map<String, String[]> paramMap   = multipartRequest.getParameterMap();
			Object collectionId  = paramMap.get("collectionId");
			Object paramMediaBatch  = paramMap.get("mediaBatch");
			Object ticketParam  = paramMap.get("ticket");
			String lunaCollectionId = ((String[])collectionId)[0];
			String mediaBatchXml = ((String[])paramMediaBatch)[0];
			Source source = new StreamSource( new StringReader(mediaBatchXml));
			MediaBatch thisMediaBatch = null;
			try {
				thisMediaBatch = (MediaBatch) jaxb2Marshaller.unmarshal(source);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Collection collection = CollectionService.getCollectionByLunaCollectionId(lunaCollectionId);
			MediaBatchService mediaBatchService = new MediaBatchService();
			// The whole batch is updated from the posted XML; on success it is reloaded by the
			// batch id taken from that XML and returned, and otherwise the body is null.
			boolean success = MediaBatchService.updateMediaBatch(thisMediaBatch);
			if (success) {
				return mediaBatchService.getMediaBatchByBatchId(thisMediaBatch.getBatchId(), collection);
			}
		}
		return null;
	}
	
	/* Inscribe web service : METHOD: Save Media
	 * Saves an uploaded media of a batch to the repository, adds its source to cloud storage when enabled
	 * and applies the chosen reference image option.
	*/	
	@RequestMapping(value = "/saveMediaToEditor", method = RequestMethod.POST)
	public @ResponseBody String saveMediaToEditorHandler(HttpServletRequest request, HttpServletResponse response) throws Exception {
		long starttime = System.currentTimeMillis();
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);		
		User user = controllerHelper.getUser(request);
		// The answer becomes "1" only after saveMedia succeeds; every other path leaves "0".
		String isSuccess = "0";
		if (isMultipart) {
			MultipartHttpServletRequest multipartRequest =  (MultipartHttpServletRequest)request;
			Map<String, String[]> paramMap   = multipartRequest.getParameterMap();
			Object collectionId  = paramMap.get("collectionId");
			Object paramBatchId  = paramMap.get("batchId");
			Object paramMediaId  = paramMap.get("mediaId");
			Object mediaAutoEnabled  = paramMap.get("mediaAutoEnabled");
			Object paramRefImageOption  = paramMap.get("refImageOption");
			String lunaCollectionId = ((String[])collectionId)[0];
			String mediaBatchId = ((String[])paramBatchId)[0];
			String mediaId = ((String[])paramMediaId)[0];
			String mediaAutoEnabledValue = ((String[])mediaAutoEnabled)[0];
			String refImageOption = ((String[])paramRefImageOption)[0];

			// Boolean.parseBoolean reads anything other than "true" in any case as false, e.g.
			// "yes" gives false.
			boolean bMediaAutoEnabled = Boolean.parseBoolean(mediaAutoEnabledValue);
			int referenceImageOption = 0;
			long lMediaId = 0;
			long lBatchId = 0;
			// Unparsable numbers keep their default of 0, e.g. refImageOption "x" gives option 0
			// and batch id "abc" gives batch 0.
			try {
				referenceImageOption = Integer.parseInt(refImageOption);
			} catch (Exception e) {}
			try {
				lMediaId = Long.parseLong(mediaId);
			} catch (Exception e) {}
			try {
				lBatchId = Long.parseLong(mediaBatchId);
			} catch (Exception e) {}
			
			Collection collection = CollectionService.getCollectionByLunaCollectionId(lunaCollectionId);
			MediaBatch mediaBatch = null;
			MediaBatchService mediaBatchService = new MediaBatchService();
			mediaBatch  = mediaBatchService.getMediaBatchByBatchId(lBatchId, collection);
			MediaServiceFacade mediaServiceFacade = MediaServiceFacade.getInstance();
			// The media must already exist; it is loaded by collection id and media id and then
			// tagged with the batch id.
			Media media = mediaServiceFacade.getMediaById(collection.getId(), lMediaId);
			media.setBatchId(lBatchId);
			for (MediaBatchElement mbe : mediaBatch.getBatchElements()){ // find the batch element of this media
				// Only an element with this media id and element status 1 counts: its source file
				// name replaces the media's file name, auto-enable sets media status 1, and the
				// first match ends the search.
				if (mbe.getMediaId() == lMediaId && mbe.getElementStatus() == 1) {
					String originalFileName = mbe.getSrcFileName();
					media.setFileName(originalFileName);
					if (bMediaAutoEnabled) media.setStatus((short) 1);
					break;
				}
			}
			// Saving, cloud upload and the reference image step run under this controller's own
			// lock, so concurrent saves through this instance run one at a time.
			synchronized(this) {
				// The media is wrapped with its owner, a mediaSource of "UploaderClient" and
				// "uploaded" meta info before it is saved.
				MediaVo mediaXml = new MediaVo(media);
				mediaXml.setOwner(user.getId());
				mediaXml.addMiscData("mediaSource", "UploaderClient");
				mediaXml.setMetaInfo(user, "uploaded");
				try {
					// A save failure is logged and leaves "0", but the cloud and reference image
					// steps below still run.
					inscribe.saveMedia(collection.getId(), mediaXml, user, "Media upload thru uploader", true);
					isSuccess = "1";
				} catch (Exception e) {
					e.printStackTrace();
					logger.error("MediaVo Xml could not be saved in repository-" + e.toString());
				}
				// The source goes to cloud storage only when the media has a source, the
				// collection is cloud enabled, and its cloud storage property enables the SOURCE
				// element type.
				if (mediaXml.hasSource() && collection.isCloudEnabled() && collection.getCloudStorageProperty().isCloudEnabled(MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SOURCE.toString()))
					inscribe.addSourceMediaToCloud(collection, mediaXml, user, true);
				try {
					// The reference image step uses the saved file name, the parsed option and the
					// raw batch id string; its failures only print a stack trace and do not change
					// the answer.
					inscribe.addReferenceImage(mediaXml.getFileName(), referenceImageOption, collection.getId(), mediaBatchId, user);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Logs the elapsed time in milliseconds, measured from the start of the handler.
		logger.debug("Time elapsed in saveMediaToEditor(): " + (System.currentTimeMillis() - starttime) + "ms");
		return isSuccess;
	}
	/* Inscribe web service : METHOD: Delete Media
	* Deletes a media in a collection
	*/	
	@RequestMapping(value = "/deleteMediaById", method = RequestMethod.POST)
	public @ResponseBody String mediaDeleteHandler(HttpServletRequest request, HttpServletResponse response) {
		User user = null;
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);
		if (isMultipart) {
			MultipartHttpServletRequest multipartRequest =  (MultipartHttpServletRequest)request;
			Map<String, String[]> paramMap   = multipartRequest.getParameterMap();
			Object paramCollectionId  = paramMap.get("collectionId");
			Object paramMediaId  = paramMap.get("mediaId");
			Object ticketParam  = paramMap.get("ticket");
			String lunaCollectionId = ((String[])paramCollectionId)[0];
			String mediaId = ((String[])paramMediaId)[0];
			user = controllerHelper.getUser(request);
			// Only a null collection id falls back to "0"; the resolved collection is then used
			// for the deletion.
			if (lunaCollectionId == null) lunaCollectionId = String.valueOf(0);
			Collection collection = CollectionService.getCollectionByLunaCollectionId(lunaCollectionId);
			try {
				// The media is deleted under a collection id rebuilt from the collection's id
				// string, and the index is committed right after.
				inscribe.deleteMedia(new LunaCollectionId(collection.getCollectionIdString()), mediaId, user);
				inscribe.commitIndex();
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Media Deletion failed " + e.toString());
				// A failure answers "0"; a request that is not multipart answers "1" without
				// deleting anything.
				return "0";
			}
			logger.info("Media deleted, mediaId = " + mediaId);
		}
		return "1";
	}
	/* Inscribe web service : METHOD: Delete Supplemental Media
	* Deletes a supplemental file of a media in a collection
	*/	
	@RequestMapping(value = "/deleteSupplById", method = RequestMethod.POST)
	public @ResponseBody String supplDeleteHandler(HttpServletRequest request, HttpServletResponse response) {
		User user = null;
		SecurityUtils.getSubject();
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);
		if (isMultipart) {
			MultipartHttpServletRequest multipartRequest =  (MultipartHttpServletRequest)request;
			Map<String, String[]> paramMap   = multipartRequest.getParameterMap();
			Object paramCollectionId  = paramMap.get("collectionId");
			Object paramMediaId  = paramMap.get("mediaId");
			Object paramSupplId = paramMap.get("supplId");
			String lunaCollectionId = ((String[])paramCollectionId)[0];
			String mediaId = ((String[])paramMediaId)[0];
			String supplElementId = ((String[])paramSupplId)[0];
			user = controllerHelper.getUser(request);
			if (lunaCollectionId == null) lunaCollectionId = String.valueOf(0);
			Collection collection = CollectionService.getCollectionByLunaCollectionId(lunaCollectionId);
			// Deletion runs only when both the media id and the supplemental id are non-empty;
			// otherwise the handler still answers "1".
			if (StringUtils.isNotEmpty(mediaId) && StringUtils.isNotEmpty(supplElementId)) {
				try {
					inscribe.deleteSupplMedia(collection.getId(), mediaId, supplElementId, user);
					// The index is committed right after the supplemental deletion, and either
					// step failing answers "0".
					inscribe.commitIndex();
				} catch (Exception ex) {
					logger.error("Error in deleting supplemental file: [Media ID: " + mediaId + ", Supplemental ID:" + supplElementId + "]", ex);
					return "0";
				}
				logger.info("Supplemental file deleted, [Media ID: " + mediaId + ", Supplemental ID:" + supplElementId + "]");		
			}
		}
		return "1";
	}
	/* Inscribe web service : METHOD: Delete the records and media of a batch, then the batch itself once it is empty
	*/	
	@RequestMapping(value = "/deleteMediaBatch", method = RequestMethod.POST)
	public ResponseEntity<String> mediaBatchDeleteHandler(HttpServletRequest request, HttpServletResponse response) {
		User user = null;
		HttpHeaders responseHeaders = new HttpHeaders();
		ResponseEntity<String> responseEntity = null;
		// Plain request parameters are read here, so this handler needs no multipart request;
		// collectionId and batchId must be present.
		Map<String, String[]> paramMap   = request.getParameterMap();
		Object pCollectionId = paramMap.get("collectionId");
		Object pBatchId = paramMap.get("batchId");
		Object pDeleteTarget = paramMap.get("deleteTarget");
		Object pEntityName = paramMap.get("entityName");
		String lunaCollectionId = ((String[])pCollectionId)[0];
		String batchId = ((String[])pBatchId)[0];
		// deleteTarget and entityName are optional and become null when absent; a null target
		// makes deleteRequest delete nothing.
		String deleteTarget = pDeleteTarget != null ? ((String[])pDeleteTarget)[0] : null;
		String entityName = pEntityName != null ? ((String[])pEntityName)[0] : null;
		user = controllerHelper.getUser(request);
		try {
			Collection collection = CollectionService.getCollectionByLunaCollectionId(lunaCollectionId);
			List<InscribeMedia> ims = null;
			List<String> idsToBeDeleted = new ArrayList<String>();
			if(entityName != null) {
				// With an entityName the batch is treated as an authority batch, and its entries
				// are collected by record id; Integer.parseInt limits the batch id to int range
				// here.
				ims = inscribe.getAuthorities(collection.getId(), entityName, Integer.parseInt(batchId), 0, -1, user);
				if(ims != null) {
					for (InscribeMedia im : ims) {
						idsToBeDeleted.add(im.getRecordId());
					}
					deleteRequest(collection.getId(), deleteTarget, idsToBeDeleted.toArray(new String[idsToBeDeleted.size()]), user);
				}
				// The lookup runs again after deleting, so the batch itself is removed only if no
				// entries are left; entries whose deletion failed keep the batch alive.
				ims = inscribe.getAuthorities(collection.getId(), entityName, Integer.parseInt(batchId), 0, -1, user);
			}
			else {
				// Without an entityName the batch's media and records are found through the index
				// and collected by their combined ids.
				ims = getInscribeMediaByBatchId(lunaCollectionId, user, batchId);
				if(ims != null) {
					for (InscribeMedia im : ims) {
						idsToBeDeleted.add(im.getId());
					}
					deleteRequest(collection.getId(), deleteTarget, idsToBeDeleted.toArray(new String[idsToBeDeleted.size()]), user);
				}
				ims = getInscribeMediaByBatchId(lunaCollectionId, user, batchId);
			}
			// A null or empty second lookup means the batch is empty, and only then is it deleted,
			// parsing the batch id as a long.
			if(ims == null || ims.size() == 0) {
				inscribe.getMediaManager().deleteBatch(collection, Long.parseLong(batchId));
			}
			responseHeaders.set("LunaStatus", "OK");
			// OK with LunaStatus "OK" is returned even when entries remain and the batch is kept.
			responseEntity = new ResponseEntity<String>("", responseHeaders,  HttpStatus.OK);
			return responseEntity;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Batch deletion failed for batchId- " + batchId  +  "\n" + e.toString());
			responseHeaders.set("LunaStatus", "Could not delete batch!");
			// Any failure, including an unparsable batch id or an index search error, answers
			// METHOD_FAILURE.
			responseEntity = new ResponseEntity<String>("", responseHeaders, HttpStatus.METHOD_FAILURE);
			return responseEntity;
		}
	}
	/* Inscribe web service : METHOD: Delete a batch element from a batch
	*/	
	@RequestMapping(value = "/deleteMediaBatchElement", method = RequestMethod.POST)
	public ResponseEntity<String> mediaBatchElementDeleteHandler(HttpServletRequest request, HttpServletResponse response) {
		User user = null;
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);
		HttpHeaders responseHeaders = new HttpHeaders();
		ResponseEntity<String> responseEntity = null;
		if (isMultipart) {
			MultipartHttpServletRequest multipartRequest =  (MultipartHttpServletRequest)request;
			Map<String, String[]> paramMap   = multipartRequest.getParameterMap();
			Object paramCollectionId  = paramMap.get("collectionId");
			Object paramBatchId  = paramMap.get("batchId");
			Object paramBatchElementId  = paramMap.get("batchElementId");
			String lunaCollectionId = ((String[])paramCollectionId)[0];
			String batchId = ((String[])paramBatchId)[0];
			String batchElementId = ((String[])paramBatchElementId)[0];
			user = controllerHelper.getUser(request);
			try {
				Collection collection = CollectionService.getCollectionByLunaCollectionId(lunaCollectionId);
				MediaBatchService mediaBatchService = new MediaBatchService();
				// The element is removed by numeric batch and element ids through the static
				// service method; the collection and service instance play no part in it.
				MediaBatchService.deleteBatchElement(Long.parseLong(batchId), Long.parseLong(batchElementId));
				responseHeaders.set("LunaStatus", "OK");
				responseEntity = new ResponseEntity<String>("", responseHeaders,  HttpStatus.OK);
				// Success returns here; after a failure, execution falls through to the generic
				// reply below, which replaces the entity built in the catch.
				return responseEntity;
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Batch element deletion failed for batchId- " + batchId  + " batchElementId-" + batchElementId + "\n" + e.toString());
				responseHeaders.set("LunaStatus", "Could not delete batch!");
				responseEntity = new ResponseEntity<String>("", responseHeaders, HttpStatus.METHOD_FAILURE);
			}
		}
		// Reached by requests that are not multipart and by failed deletions, both answering
		// METHOD_FAILURE with this header text.
		responseHeaders.set("LunaStatus", "Could not delete batch element!");
		responseEntity = new ResponseEntity<String>("", responseHeaders, HttpStatus.METHOD_FAILURE);
		return responseEntity;
	}
	/* Inscribe web service : METHOD: Save Media Mappings.
	 * Saves the record id and media id mappings in a batch.
	*/	
	@RequestMapping(value = "/saveMediaMappings", method = RequestMethod.POST)
	public @ResponseBody String saveMediaMappingsHandler(HttpServletRequest request, HttpServletResponse response) throws Exception {
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);		
		User user = null;
		if (isMultipart) {
			MultipartHttpServletRequest multipartRequest =  (MultipartHttpServletRequest)request;
			Map<String, String[]> paramMap   = multipartRequest.getParameterMap();
			Object collectionId  = paramMap.get("collectionId");
			// recordToMediaMappings carries a serialized StringMap whose keys are record ids and
			// values media ids, e.g. r1 to m7.
			Object mappings = paramMap.get("recordToMediaMappings");
			String lunaCollectionId = ((String[])collectionId)[0];
			StringMap stringMap = null;
			Map<String,String> recordToMediaMappings= null;
			String stringMapString = ((String[])mappings)[0];
			Source source = new StreamSource(new StringReader(stringMapString));
			try {
				// A parse failure only prints a stack trace and leaves the mapping null before the
				// loop below reads it.
				stringMap = (StringMap) jaxb2Marshaller.unmarshal(source);
				recordToMediaMappings = stringMap.getFieldMap();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Collection collection = CollectionService.getCollectionByLunaCollectionId(lunaCollectionId);
			user = controllerHelper.getUser(request);
			Schema schema = inscribe.getSchema(collection.getCollectionIdString());
			// Each mapping is saved on its own with a one-element media id list, so a failing
			// mapping is logged and the rest still run.
			for (Map.Entry<String,String> entry : recordToMediaMappings.entrySet()) {
				String recordId = entry.getKey();
				String  mediaId = entry.getValue();
				logger.info("Media mappings to save: recordId=" + recordId + " mediaId="+ mediaId);
				try {
					ArrayList<String> mediaIdList = new ArrayList<String>();
					mediaIdList.add(mediaId);
					inscribe.saveRecordMediaMapping(schema,  recordId, mediaIdList, null, user);				
				} catch (Exception e) {
					e.printStackTrace();
					logger.error("Media mappings cannot be saved-" + e.toString());
				}
			}
		}
		// The answer is "1" whether or not each mapping was saved, and also for requests that are
		// not multipart.
		return "1";
	}

	@RequestMapping(value="/listCollections", method=RequestMethod.GET, produces = "application/xml")
	public @ResponseBody CollectionList collectionListHandler(HttpServletRequest request, HttpServletResponse response) throws Exception {
		List<Collection> collectionCache = inscribe.getCollectionCache();
		if (collectionCache != null && !collectionCache.isEmpty()) {
			// The cached collections are copied into a new list before wrapping; an empty or
			// missing cache answers a null body.
			List<Collection> collectionList = new ArrayList<Collection>(collectionCache);
			return new CollectionList(collectionList);
		}
		return null;
	}

	@RequestMapping(value="/getCollectionById", method=RequestMethod.GET)
	public @ResponseBody Collection getCollectionHandler(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value="collectionId", required=true, defaultValue="") String collectionId) throws Exception {
		Collection collection = CollectionService.getCollectionByLunaCollectionId(collectionId);
		if (collection == null) return null;
		return collection;
	}

	@RequestMapping(value="/getCollectionName", method=RequestMethod.GET)
	public @ResponseBody String getCollectionNameHandler(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value="collectionId", required=true, defaultValue="") String lunaCollectionId) throws Exception {
		LunaCollectionId thisLunaCollId = new LunaCollectionId(lunaCollectionId);
		String collName = inscribe.getCollectionName(thisLunaCollId);
		// A missing collection name answers an empty string rather than a null body.
		return collName == null ? "" : collName;
	}

	@RequestMapping(value = "/changeBatchName", method = RequestMethod.POST)
	public @ResponseBody String changeBatchNameHandler(HttpServletRequest request, HttpServletResponse response) {
		boolean isSuccess = false;
		User user = null;
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);
		if (isMultipart) {
			MultipartHttpServletRequest multipartRequest =  (MultipartHttpServletRequest)request;
			Map<String, String[]> paramMap   = multipartRequest.getParameterMap();
			Object paramCollectionId  = paramMap.get("collectionId");
			Object paramBatchId  = paramMap.get("batchId");
			Object paramBatchName  = paramMap.get("batchName");
			String lunaCollectionId = ((String[])paramCollectionId)[0];
			String batchId = ((String[])paramBatchId)[0];
			String batchName = ((String[])paramBatchName)[0];
			user = controllerHelper.getUser(request);
			Collection collection = CollectionService.getCollectionByLunaCollectionId(lunaCollectionId);
			// A connection is taken from the batch DAO and released in finally, which also runs on
			// the early "0" return after a failure.
			Connection conn = null;
			CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();
			try {
				conn = mediaBatchDao.getConnection();
				// The batch is loaded, renamed in memory, and the new name is then written by
				// updateMediaBatchName, whose result decides "1" or "0".
				MediaBatch mediaBatch = CcMediaBatchDao.getInstance().getMediaBatchByBatchId(Long.parseLong(batchId), collection, conn);
				mediaBatch.setBatchName(batchName);
				MediaBatchService mediaBatchService = new MediaBatchService();
				isSuccess = MediaBatchService.updateMediaBatchName(mediaBatch);
			} catch (Exception e) {
				e.printStackTrace();
				return "0";
			} finally {
				mediaBatchDao.closeConnection(conn);
			}
		}
		if (isSuccess) return "1";
		return "0";
	}

	/*
	 * Note: the response header of this method contains a string called "LunaStatus"
	 * description:	args: 'collectionId' - required
	 * 				'mediaId' - required
	 * 				'uploadResponseJson' - required
	*/	
	@RequestMapping(value="/addMetadata", method=RequestMethod.POST)
	public ResponseEntity<String> addMetadataHandler(HttpServletRequest request, HttpServletResponse response) throws Exception {
		long starttime = System.currentTimeMillis();
		JSONObject jsonObject = null;
		User user = null;
		HttpHeaders responseHeaders = new HttpHeaders();
		ResponseEntity<String> responseEntity = null;
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);
		if (isMultipart) {
			MultipartHttpServletRequest multipartRequest =  (MultipartHttpServletRequest)request;
			Map<String, String[]> paramMap   = multipartRequest.getParameterMap();
			Object collectionId  = paramMap.get("collectionId");
			Object paramMediaId  = paramMap.get("mediaId");
			Object uploadResponseJson  = paramMap.get("uploadResponseJson"); // serialized json
			String lunaCollectionId = ((String[])collectionId)[0];
			String mediaId = ((String[])paramMediaId)[0];
			// The value is kept as an Object and handed to JSONObject.fromObject, which parses it
			// when it is a JSON string.
			Object uploadResponseJsonValue = ((Object[])uploadResponseJson)[0];			
			Collection collection = CollectionService.getCollectionByLunaCollectionId(lunaCollectionId);
			user = controllerHelper.getUser(request);
			try {
				// A parse failure only prints a stack trace and leaves jsonObject null.
				jsonObject =  JSONObject.fromObject(uploadResponseJsonValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The media document is loaded with the flag true; when none comes back the reply is
			// METHOD_FAILURE with "MediaVo Xml not found!".
			MediaVo mediaDoc = inscribe.getMediaXml(collection.getId(),  mediaId, true);
			if (mediaDoc != null) { // merge the uploaded metadata into the media doc
				// The summary is merged through the two-argument addMetadata with true, the
				// metadata through the one-argument form, and keys absent from the JSON are
				// skipped.
				if (jsonObject.get("metadataSummary") != null)
					mediaDoc.addMetadata((JSONObject)jsonObject.get("metadataSummary"), true);
				if (jsonObject.get("metadata") != null)
					mediaDoc.addMetadata((JSONObject)jsonObject.get("metadata"));
				try {
					// A successful save answers 201 CREATED with LunaStatus "created"; a failed
					// one answers METHOD_FAILURE.
					inscribe.saveMedia(collection.getId(), mediaDoc, user, "Media upload thru uploader", true);
					responseHeaders.set("LunaStatus", "created");
					responseEntity = new ResponseEntity<String>("", responseHeaders, HttpStatus.CREATED);
					} catch (Exception e) {
					responseHeaders.set("LunaStatus", "MediaVo Xml could not be saved");
					responseEntity = new ResponseEntity<String>("", responseHeaders, HttpStatus.METHOD_FAILURE);
					e.printStackTrace();
					logger.error("MediaVo Xml could not be saved in repository-" + e.toString());
				}
			} else {
				responseHeaders.set("LunaStatus", "MediaVo Xml not found!");
				responseEntity = new ResponseEntity<String>("", responseHeaders, HttpStatus.METHOD_FAILURE);
			}
		}
		logger.debug("Time elapsed in addMetadataHandler(): " + (System.currentTimeMillis() - starttime) + "ms");
		return responseEntity;
	}		
	/*
	 * description:	Returns the metadata summary, metadata and image analysis of a media as JSON
	*/	
	@RequestMapping(value = "/getMetadata", method = RequestMethod.GET)
	public @ResponseBody void getMetadataHandler(HttpServletRequest request, HttpServletResponse response, 
		@RequestParam(value="collectionId", required=true, defaultValue="") String collectionId,
		@RequestParam(value="mediaId", required=true, defaultValue="") String mediaId) throws Exception {
		// The JSON is built by hand and written to the response writer, so the method returns
		// nothing.
		JSONObject toReturn = new JSONObject();
		Collection collection = CollectionService.getCollectionByLunaCollectionId(collectionId);
		MediaVo mediaDoc = inscribe.getMediaXml(collection.getId(), mediaId, true);
		if (mediaDoc != null) {
			// The metadata summary is added only for media type 7, and only when it is non-empty.
			if (mediaDoc.getMediaType().equals(7)) {
				Map<String, String> metadataSummary = mediaDoc.getMetadataSummaryMap();
				if (metadataSummary != null && !metadataSummary.isEmpty()) {
					JSONObject metadataSummaryJson = new JSONObject();
					metadataSummaryJson.accumulateAll(metadataSummary);
					toReturn.element("metadataSummary", metadataSummary);
				}
			}
			
			// Metadata read with getMetaData(false) goes under "metadata" only when it is
			// non-empty.
			JSONObject metadataJson =  mediaDoc.getMetaData(false);
 			if (metadataJson != null && !metadataJson.isEmpty()) {
 				toReturn.element("metadata", metadataJson);
 			}
			ImageAnalysis imageAnalysis = mediaDoc.getImageAnalysis();
 			if (imageAnalysis != null && imageAnalysis.getTranscript() != null) {
 				toReturn.element("transcript", imageAnalysis.getTranscript());
 			}
 			if (imageAnalysis != null && imageAnalysis.getLabels() != null) {
 				// accumulate under one key turns repeated labels into a JSON array, e.g. "sky" and
 				// "sea" give "label":["sky","sea"], while a single label stays a plain string.
 				for (String label : imageAnalysis.getLabels()) {
 					toReturn.accumulate("label", label);
 				}
 			}
 			if (imageAnalysis != null && imageAnalysis.getLandmarks() != null) {
 				// Landmarks pass through a HashSet, so their order in the output does not follow
 				// the analysis.
 				Set<String> landMarkSet = new HashSet<String>(imageAnalysis.getLandmarks());
 				for (String landmark : landMarkSet) {// drops duplicate landmarks
 					toReturn.accumulate("landmark", landmark);
 				}
 			}
		}		
		// An unknown media still gets "{}" written with a JSON content type and UTF-8 encoding.
		response.setContentType(MediaType.APPLICATION_JSON.toString());
		response.setCharacterEncoding("UTF-8");
		PrintWriter writer = response.getWriter();
		writer.write(toReturn.toString());		
	}
	/*
	 * description:	To fetch the supplemental metadata of a media by supplemental file name
	*/	
	@RequestMapping(value = "/getSupplMetadata", method = RequestMethod.GET)
	public @ResponseBody void getSupplMetadataHandler(HttpServletRequest request, HttpServletResponse response, 
		@RequestParam(value="collectionId", required=true, defaultValue="") String collectionId,
		@RequestParam(value="mediaId", required=true, defaultValue="") String mediaId,
		@RequestParam(value="supplFileName", required=true, defaultValue="") String supplFileName) throws Exception {
		JSONObject toReturn = new JSONObject();
		Collection collection = CollectionService.getCollectionByLunaCollectionId(collectionId);
		// This first load, with flag true, only checks that the media exists; the supplemental
		// data comes from the loads below.
		MediaVo mediaDoc = inscribe.getMediaXml(collection.getId(), mediaId, true);
		if (mediaDoc != null) {
			try{
				// The supplemental data is read from a load with flag false, with a load using
				// true as the fallback when that returns null.
				MediaVo mediaXml = inscribe.getMediaXml(collection.getId(), mediaId, false);
				if (mediaXml == null) 
					mediaXml = inscribe.getMediaXml(collection.getId(), mediaId, true);
				// The supplemental JSON is picked by file name and placed under "supplMetadata";
				// an error is logged and leaves "{}".
				toReturn.element("supplMetadata", mediaXml.getMediaSupplJson(supplFileName));
			}catch(Exception e){
				logger.error("Error while retreiving the supplemental info for " + mediaId + "\n", e);
			}
		}		
		response.setContentType(MediaType.APPLICATION_JSON.toString());
		response.setCharacterEncoding("UTF-8");
		PrintWriter writer = response.getWriter();
		writer.write(toReturn.toString());		
	}
	/*
	 * description:	To fetch the supplemental metadata using supplemental Id
	*/	
	@RequestMapping(value = "/getSupplMetadataById", method = RequestMethod.GET)
	public @ResponseBody void getSupplMetadataByIdHandler(HttpServletRequest request, HttpServletResponse response, 
		@RequestParam(value="collectionId", required=true, defaultValue="") String collectionId,
		@RequestParam(value="mediaId", required=true, defaultValue="") String mediaId,
		@RequestParam(value="supplId", required=true, defaultValue="") String supplId) throws Exception {
		JSONObject toReturn = new JSONObject();
		Collection collection = CollectionService.getCollectionByLunaCollectionId(collectionId);
		MediaVo mediaDoc = inscribe.getMediaXml(collection.getId(), mediaId, true);
		if (mediaDoc != null) {
			// The reply is the supplemental JSON itself, found by supplemental id, rather than a
			// wrapper object; an unknown media gives "{}".
			toReturn = mediaDoc.getMediaSupplJsonById(supplId);
		}		
		response.setContentType(MediaType.APPLICATION_JSON.toString());
		response.setCharacterEncoding("UTF-8");
		PrintWriter writer = response.getWriter();
		writer.write(toReturn.toString());		
	}
	/*
	 * description:	Returns the display field values of a record as JSON
	*/	
	@RequestMapping(value = "/getRecordById", method = RequestMethod.GET)
	public @ResponseBody void getRecordByIdHandler(HttpServletRequest request, HttpServletResponse response, 
		@RequestParam(value="collectionId", required=true, defaultValue="") String collectionId,
		@RequestParam(value="recordId", required=true, defaultValue="") String recordId) throws Exception {
		// Gson's JsonObject is used here, unlike the other JSON handlers, and the record's display
		// map goes under "fieldValueMap".
		JsonObject toReturn = new JsonObject();
		Collection collection = CollectionService.getCollectionByLunaCollectionId(collectionId);
		Schema schema = inscribe.getSchema(collection.getCollectionIdString());
		Template.entityType recordType = Template.entityType.Record;
		// The record is read for the current user; when none comes back the reply is "{}".
		Record r = inscribe.getRecord(collection.getId(), recordId, controllerHelper.getUser(request));
		if (r != null) {
			toReturn.add("fieldValueMap", r.getFieldsDisplayMap());
		}
		response.setContentType(MediaType.APPLICATION_JSON.toString());
		response.setCharacterEncoding("UTF-8");
		PrintWriter writer = response.getWriter();
		writer.write(toReturn.toString());		
	}
	/* Inscribe web service : METHOD: Delete Record
	 * Deletes a record in a collection
	*/	
	@RequestMapping(value = "/deleteRecordById", method = RequestMethod.POST)
	public @ResponseBody String recordDeleteHandler(HttpServletRequest request, HttpServletResponse response) {
		User user = null;
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);
		if (isMultipart) {
			MultipartHttpServletRequest multipartRequest =  (MultipartHttpServletRequest)request;
			Map<String, String[]> paramMap   = multipartRequest.getParameterMap();
			Object paramCollectionId  = paramMap.get("collectionId");
			Object paramRecordId  = paramMap.get("recordId");
			String lunaCollectionId = ((String[])paramCollectionId)[0];
			String recordId = ((String[])paramRecordId)[0];
			user = controllerHelper.getUser(request);
			try {
				Collection collection = CollectionService.getCollectionByLunaCollectionId(lunaCollectionId);
				// The record is deleted and the index committed; a failure answers "0", while
				// success or a request that is not multipart answers "1".
				inscribe.deleteRecord(collection.getId(), recordId, user);
				inscribe.commitIndex();
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Record Deletion failed " + e.toString());
				return "0";
			}
			logger.info("Record deleted, recordId = " + recordId);
		}
		return "1";
	}
	/***********************MEDIA BATCH LINKING HANDLERS*********************************/
	/*
	 * description: Links records and media within a media batch using "autoLinkOption".
	 * When no "autoLinkField" is given, the schema's filename field is used.
	*/	
	@RequestMapping(value="/doAutoLinking", method=RequestMethod.POST)
	public ResponseEntity<String> autoLinkingHandler(HttpServletRequest request, HttpServletResponse response) {
		int linkOption = 0;
		Schema  schema = null;
		User user = null;
		HttpHeaders responseHeaders = new HttpHeaders();
		ResponseEntity<String> responseEntity = null;

		boolean isMultipart = ServletFileUpload.isMultipartContent(request);
		if (isMultipart) {
			MultipartHttpServletRequest multipartRequest =  (MultipartHttpServletRequest)request;
			Map<String, String[]> paramMap   = multipartRequest.getParameterMap();
			Object paramCollectionId  = paramMap.get("collectionId");
			Object paramAutoLinkOption  = paramMap.get("autoLinkOption");
			Object paramAutoLinkField  = paramMap.get("autoLinkField");
			Object paramBatchId  = paramMap.get("batchId");
			String lunaCollectionId = ((String[])paramCollectionId)[0];
			String autoLinkOption = ((String[])paramAutoLinkOption)[0];
			// autoLinkOption and autoLinkField must both be present in the form, though the link
			// field may be blank.
			String autoLinkField = ((String[])paramAutoLinkField)[0];
			String batchId = ((String[])paramBatchId)[0];
			user = controllerHelper.getUser(request);
			try {
				// The schema is looked up by the collection id string; a missing schema or a
				// lookup error stops with METHOD_FAILURE before any linking.
				schema = inscribe.getSchema(lunaCollectionId);
				if (schema == null) {
					responseHeaders.set("LunaStatus", "No schema exists!");
					responseEntity = new ResponseEntity<String>(null, responseHeaders, HttpStatus.METHOD_FAILURE);
					return responseEntity;
				}
			} catch (Exception schemaException) {
				schemaException.printStackTrace();
				responseHeaders.set("LunaStatus", "Error in getting schema!");
				responseEntity = new ResponseEntity<String>(null, responseHeaders, HttpStatus.METHOD_FAILURE);
				return responseEntity;
			}
			try {
				// A blank link field is replaced by the first template field named "filename" in
				// any case, e.g. "FileName"; if none matches, the blank value is passed on.
				if (schema != null && (autoLinkField == null || StringUtils.isBlank(autoLinkField))) {
					List<String> fieldList  = (List) schema.getTemplate().getFieldList();
					if (fieldList != null)
						for(String field : fieldList) {
							if (StringUtils.equalsIgnoreCase(field, "filename")) {
								autoLinkField = field;
								break;
							}
						}
				}
			} catch (Exception fieldListException) {
				fieldListException.printStackTrace();
			}
			
			try {
				// A non-numeric option throws here and is reported as "Invalid linking option",
				// the same message used for any failure inside applyBatchLinking.
				linkOption = Integer.parseInt(autoLinkOption);
				inscribe.applyBatchLinking(linkOption, autoLinkField, lunaCollectionId, batchId, user);
				responseHeaders.set("LunaStatus", "created");
				responseEntity = new ResponseEntity<String>("", responseHeaders, HttpStatus.CREATED);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Invalid linking option " + e.toString());
				responseHeaders.set("LunaStatus", "Invalid linking option");
				responseEntity = new ResponseEntity<String>(null, responseHeaders, HttpStatus.METHOD_FAILURE);
			}
		}
		return responseEntity;
	}
	/*
	 * description: Links the media with the given filename in a batch by applying a linking option.
	 *   return ResponseEntity Http Status CREATED with the number of links if linking successful, else -Http Status METHOD_FAILURE
	*/	
	@RequestMapping(value="/links", method=RequestMethod.POST)
	public ResponseEntity<String> singleMediaLinkingHandler(HttpServletRequest request, HttpServletResponse response) {
		int linkOption = 0;
		Schema  schema = null;
		User user = null;
		HttpHeaders responseHeaders = new HttpHeaders();
		ResponseEntity<String> responseEntity = null;

		boolean isMultipart = ServletFileUpload.isMultipartContent(request);
		if (isMultipart) {
			MultipartHttpServletRequest multipartRequest =  (MultipartHttpServletRequest)request;
			Map<String, String[]> paramMap   = multipartRequest.getParameterMap();
			Object paramFilename  = paramMap.get("filename");
			Object paramCollectionId  = paramMap.get("collectionId");
			Object paramAutoLinkOption  = paramMap.get("linkOption");
			Object paramAutoLinkField  = paramMap.get("linkField");
			Object paramBatchId  = paramMap.get("batchId");
			String filename = ((String[])paramFilename)[0];
			String lunaCollectionId = ((String[])paramCollectionId)[0];
			String sLinkOption = ((String[])paramAutoLinkOption)[0];
			String sLinkField = ((String[])paramAutoLinkField)[0];
			String batchId = ((String[])paramBatchId)[0];
			user = controllerHelper.getUser(request);
			try {
				// Same schema check as batch linking; here a blank link field is passed on
				// unchanged.
				schema = inscribe.getSchema(lunaCollectionId);
				if (schema == null) {
					responseHeaders.set("LunaStatus", "No schema exists!");
					responseEntity = new ResponseEntity<String>(null, responseHeaders, HttpStatus.METHOD_FAILURE);
					return responseEntity;
				}
			} catch (Exception schemaException) {
				schemaException.printStackTrace();
				responseHeaders.set("LunaStatus", "Error in getting schema!");
				responseEntity = new ResponseEntity<String>(null, responseHeaders, HttpStatus.METHOD_FAILURE);
				return responseEntity;
			}
			try {
				linkOption = Integer.parseInt(sLinkOption);
				int numOfLinks =0;
				// The link count comes back in the numOfLinks response header, not in the body,
				// which is empty.
				numOfLinks = inscribe.applySingleMediaLinking(filename, linkOption, sLinkField, lunaCollectionId, batchId, user);
				responseHeaders.set("LunaStatus", "created");
				responseHeaders.set("numOfLinks", String.valueOf(numOfLinks));
				responseEntity = new ResponseEntity<String>("", responseHeaders, HttpStatus.CREATED);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Invalid linking option " + e.toString());
				responseHeaders.set("LunaStatus", "Invalid linking option");
				responseEntity = new ResponseEntity<String>(null, responseHeaders, HttpStatus.METHOD_FAILURE);
			}
		}
		return responseEntity;
	}
	/*
	 * Generates a private key for the uploader from the request string; a blank algorithm means the default one.
	*/	
	@RequestMapping(value="/getPrivateKey", method=RequestMethod.POST)
	public @ResponseBody String getPrivateKeyHandler(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value="requestString", required=true, defaultValue="") String requestString,
			@RequestParam(value="algorithm", required=true, defaultValue="") String algorithm) {
		if (StringUtils.isBlank(algorithm)) algorithm = null;
		// The generated key text is returned as the response body unchanged.
		return uploaderSecurityService.generatePrivateKey(requestString, algorithm, request);
	}
	/**
	 * Sets the editor and builds a new ControllerHelper around it, so the helper always wraps the
	 * editor set last.
	 */
	public void setInscribe(Editor service)
	{
		inscribe = service;
		controllerHelper = new ControllerHelper(inscribe);
	}
	public void setJaxb2Marshaller(Jaxb2Marshaller marshaller) {
		this.jaxb2Marshaller = marshaller;
	}
	private MediaBatch getMediaBatchById(String mediaBatchId, String collectionId) {
		Collection collection = CollectionService.getCollectionByLunaCollectionId(collectionId);
		MediaBatchService mediaBatchService = new MediaBatchService();
		MediaBatch mediaBatch = null;
		try {
			mediaBatch  = mediaBatchService.getMediaBatchByBatchId(Long.parseLong(mediaBatchId), collection);
			// Book batches keep all their elements; for other batches an element stays only when
			// its id equals its parent element id.
			if (mediaBatch != null && mediaBatch.getBatchElements() != null && !mediaBatch.isBookBatch()) {
				// keep only top-level elements
				for (Iterator<MediaBatchElement> iterator = mediaBatch.getBatchElements().iterator(); iterator.hasNext(); ) {
					MediaBatchElement mbe = iterator.next();
					// Removal goes through the iterator so the list can shrink during the walk
					// without ConcurrentModificationException, e.g. elements (id 1, parent 1), (2,
					// 1), (3, 3) leave 1 and 3.
					if( !(mbe.getBatchElementId() == mbe.getParentElementId()))
					    iterator.remove();
				}
			}
		} catch (Exception e) {
			// Errors are logged, and whatever was loaded, possibly null, is returned.
			logger.error("Error in getMediaBatchByIdHandler()", e);
		}
		return mediaBatch;
	}

	private BatchSupplMediaList getBatchElementsByType ( String mediaBatchId, String collectionId, String elementType) {
		BatchSupplMediaList batchSupplList = null;
		Collection collection = CollectionService.getCollectionByLunaCollectionId(collectionId);
		MediaBatchService mediaBatchService = new MediaBatchService();
		try {
			MediaBatch batch   = mediaBatchService.getMediaBatchById(Long.parseLong(mediaBatchId), collection);
			if (batch != null && batch.getBatchElements() != null) {
				// One SupplMediaList is built per batch element, named after its source file.
				batchSupplList = new BatchSupplMediaList(batch.getBatchElements().size());
				List<SupplMediaList>  mediaSupplList = new ArrayList<SupplMediaList>();
				for (MediaBatchElement srcElement: batch.getBatchElements()) {
					SupplMediaList thisMedia = new SupplMediaList();
					thisMedia.setParentName(srcElement.getSrcFileName());
					List<MediaBatchElement> supplElements = mediaBatchService.getMediaSupplElements(Long.parseLong(mediaBatchId), srcElement.getBatchElementId(), collection);
					// A source element with a positive cloud status is put at index 0 ahead of its
					// supplemental elements, creating the list if needed; otherwise only the
					// supplemental list, possibly null, is set.
					if (srcElement.getGoogleCloudStatus() > 0 ) {
						if (supplElements == null) 
							supplElements = new ArrayList<MediaBatchElement>();
						supplElements.add(0, srcElement);//place original/sourceimage in the beginning of supplElements.
					}
					thisMedia.setBatchElements(supplElements);
					mediaSupplList.add(thisMedia);
				}
				batchSupplList.setMediaSupplItems(mediaSupplList);
			}
		} catch (Exception e) {
			// Errors are logged, and the list, or null if it was not yet created, is returned.
			logger.error("Error in getMediaBatchByIdHandler()");
			e.printStackTrace();
		}
		return batchSupplList;
	}

	private BatchSupplMediaList getSupplByParentId ( String mediaBatchId, String collectionId, String parentElementId) {
		BatchSupplMediaList batchSupplList = null;
		Collection collection = CollectionService.getCollectionByLunaCollectionId(collectionId);
		MediaBatchService mediaBatchService = new MediaBatchService();
		try {
			// The result holds a single SupplMediaList with no parent name; if the ids fail to
			// parse, the wrapper comes back without items.
			batchSupplList = new BatchSupplMediaList(1);
			List<SupplMediaList>  mediaSupplList = new ArrayList<SupplMediaList>();
			SupplMediaList thisMedia = new SupplMediaList();
			List<MediaBatchElement>  supplElements = mediaBatchService.getMediaSupplElements(Long.parseLong(mediaBatchId), Long.parseLong(parentElementId), collection);
			thisMedia.setBatchElements(supplElements);
			mediaSupplList.add(thisMedia);
			batchSupplList.setMediaSupplItems(mediaSupplList);

		} catch (Exception e) {
			logger.error("Error in getSupplByParentId()");
			e.printStackTrace();
		}
		return batchSupplList;
	}

	@RequestMapping(value="/file/extensions/allowed", method=RequestMethod.GET)
	public @ResponseBody String getAllowedFileExtensions(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value="username", required=true, defaultValue="") String username) throws Exception {
		String allowedFileExtensions = "";
		// A blank username answers an empty string without asking the user service.
		if (StringUtils.isNotBlank(username)) {
			allowedFileExtensions = userService.getAllowedFileExtensions(username);
		}
		return allowedFileExtensions;
	}
	
	private List<InscribeMedia> getInscribeMediaByBatchId ( String lunaCollectionId, User user, String batchId)  {
		List<String> recordFields = new ArrayList<String>();
		recordFields.add(SearchDAO.INTERNAL._ID.toString());
		recordFields.add(MediaVo.INDEX_FIELD.FILENAME.toString());
		recordFields.add(MediaVo.INDEX_FIELD.URLSIZE0.toString());
		recordFields.add(MediaVo.INDEX_FIELD.URLSIZE1.toString());
		recordFields.add(MediaVo.INDEX_FIELD.URLSIZE2.toString());
		recordFields.add(MediaVo.INDEX_FIELD.MEDIA_TYPE.toString());
		recordFields.add(SearchDAO.INTERNAL._STATUS.toString());
		recordFields.add(SearchDAO.INTERNAL._COLLECTION.toString());
		recordFields.add(SearchDAO.INTERNAL._MEDIAID.toString());
		
		// With a batch id the query puts the media batch clause and the record batch clause side
		// by side, separated by a space, e.g. both fields followed by ":42"; without one, the
		// whole collection matches.
		String query = (batchId != null) ? SearchDAO.INTERNAL._MEDIA_BATCHID.toString() + ":" +  batchId + " " + SearchDAO.INTERNAL._RECORD_BATCHID.toString() + ":" +  batchId : SearchDAO.INTERNAL._COLLECTION.toString() + ":" + lunaCollectionId;
		List<LunaCollectionId> lcids = new ArrayList<LunaCollectionId>();
		lcids.add(new LunaCollectionId(lunaCollectionId));
		InscribeMediaSearchResult imsr;
		try {
			// A first search with page size 1 only reads the total, and the second fetches exactly
			// that many, passing -1 when the total is 0.
			imsr = inscribe.findRecordMedia(lcids, user, query, null, null, false, recordFields, null, null, 0, 1);
			int elementCount = imsr.getTotalResults();
			return inscribe.findRecordMedia(lcids, user, query, null, null, false, recordFields, null, null, 0, elementCount == 0 ? -1 : elementCount).getMediaList();
		} catch (Exception e) {
			e.printStackTrace();
			// Failures are rethrown unchecked, which sends mediaBatchDeleteHandler into its
			// failure reply.
			throw new RuntimeException(e);
		}

	}
	private boolean deleteRequest(LunaCollectionId lunaCollectionId, String deleteTarget, String[] selectedIds, User user) {
		boolean isDeleted = false;
		
		// Nothing is deleted unless deleteTarget is non-empty and at least one id is given; the
		// index commit at the end runs either way.
		if(StringUtils.isNotEmpty(deleteTarget) && selectedIds != null && selectedIds.length > 0) {
			for(String id : selectedIds) {
				// Each combined id is split into its media and record parts, and the checks below
				// allow either part to be null.
				String mediaId = InscribeMedia.getMediaId(id, true);
				String recordId = InscribeMedia.getRecordId(id, true);
				if(deleteTarget.equals("Media") && mediaId != null) {
					try {
						inscribe.deleteMedia(lunaCollectionId, mediaId, user);
					} catch (Exception e) {
						logger.error("Error while deleting media- " + mediaId, e);
					}
				}
				else if(deleteTarget.equals("Record") && recordId != null) {
					try {
						inscribe.deleteRecord(lunaCollectionId, recordId, user);
					} catch (Exception e) {
						logger.error("Error while deleting record- " + recordId, e);
					}
				} else if (deleteTarget.equals("Independent") && id != null) {
					try {
						inscribe.deleteRecord(lunaCollectionId, Template.entityType.Independent, id, user);
					} catch (Exception e) {
						logger.error("Error while deleting record- " + recordId, e);
					}
				} else if(deleteTarget.equals("xMediaRec")) { // delete record and/or media
					try {
						if(StringUtils.isNotEmpty(recordId) && StringUtils.isNotEmpty(mediaId))
							inscribe.deleteRecordAndMedia(lunaCollectionId, recordId, mediaId, user);
						else if(StringUtils.isNotEmpty(recordId))
							inscribe.deleteRecord(lunaCollectionId, recordId, user);
						else if(StringUtils.isNotEmpty(mediaId))
							inscribe.deleteMedia(lunaCollectionId, mediaId, user);
					} catch (Exception e) {
						// Errors are logged per id and the loop moves on, so one failing id does
						// not stop the rest.
						logger.error("Error while deleting media- " + mediaId, e);
					} 
				}
			} 
			
		}
		// The index is committed once after all deletions, even when no id qualified.
		inscribe.commitIndex();
		return isDeleted;
	}
	/*
	 * description:
	 *    return ResponseEntity Http Status OK if success, else -Http Status METHOD_FAILURE
	*/	
	@RequestMapping(value="/fileimport/status", method=RequestMethod.POST)
	public ResponseEntity<FileImportStatusList> fileImportStatusHandler(HttpServletRequest request, HttpServletResponse response,
		@RequestParam(value="batchId", required=true, defaultValue="") String mediaBatchId) throws Exception {
		HttpHeaders responseHeaders = new HttpHeaders();
		ResponseEntity<FileImportStatusList> responseEntity = null;
		
		// The cast requires a multipart request; the batch id comes from a request parameter, the
		// names from the fileNames form field.
		MultipartHttpServletRequest multipartRequest =  (MultipartHttpServletRequest)request;
		Map<String, String[]> paramMap   = multipartRequest.getParameterMap();
		String[] filenames = null;
		Object fileNamesParam  = paramMap.get("fileNames");
		if (fileNamesParam != null) {
			String nameList = ((String[])fileNamesParam)[0];
			// Names use the same "]|#" separator as getRecordsByMediaFilenames, e.g.
			// "a.jpg]|#b.jpg" gives two names.
			filenames = StringUtils.splitByWholeSeparator(nameList, "]|#");
		}
		try {
			// A non-numeric batch id lands in the catch; a missing fileNames field passes null
			// names to the status lookup.
			long batchId = Long.parseLong(mediaBatchId);
			FileImportStatusList status = inscribe.getFileImportStatusList(batchId, filenames);
			responseHeaders.set("LunaStatus", "Success");
			responseEntity = new ResponseEntity<FileImportStatusList>(status, responseHeaders, HttpStatus.OK);
		}catch (Exception e) {
			logger.error(e.toString());
			// Every failure, whatever its cause, answers METHOD_FAILURE with this same header
			// text.
			responseHeaders.set("LunaStatus", "Invalid Ticket!");
			responseEntity = new ResponseEntity<FileImportStatusList>(null, responseHeaders, HttpStatus.METHOD_FAILURE);
		}
		return responseEntity;
	}
	
	/* 
	 * description: Returns the authority records of a batch with the requested fields.
	 *   return ResponseEntity Http Status OK
	*/	
	@RequestMapping(value="/authoritiesByName", method=RequestMethod.POST)
	public ResponseEntity<InscribeMediaRecordList> authoritiesByNameHandler(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value="collectionId", required=true, defaultValue="") String lunaCollectionId,
			@RequestParam(value="batchId", required=true, defaultValue="") String batchId) throws Exception {
		Collection collection = CollectionService.getCollectionByLunaCollectionId(lunaCollectionId);
		Schema  schema = inscribe.getSchema(collection.getCollectionIdString());
		List<InscribeMediaRecord> inscribeMediaRecords = new ArrayList<InscribeMediaRecord>();
		MultipartHttpServletRequest multipartRequest =  (MultipartHttpServletRequest)request;
		Map<String, String[]> paramMap   = multipartRequest.getParameterMap();
		Object fieldListParam  = paramMap.get("fieldList");
		String[] fields = null;
		if (fieldListParam != null) {
			String fieldList = ((String[])fieldListParam)[0];
			fields = StringUtils.split(fieldList, ",");
		}
		String entityTypeName =null;
		fieldListParam = null;
		// fieldListParam is reused to read the optional entityTypeName field, which stays null
		// when absent.
		fieldListParam  = paramMap.get("entityTypeName");
		if (fieldListParam != null) {
			entityTypeName = ((String[])fieldListParam)[0];
		}
	
		
		// An empty batchId skips the lookup, and an empty record list goes back with OK.
		if (StringUtils.isNotEmpty( batchId)) {
			List<String> recordFields = new ArrayList<String>();
			// Fixed fields are id, collection and commit, followed by the requested fields or,
			// failing those, the schema template fields.
			recordFields.add(SearchDAO.INTERNAL._ID.toString());
			recordFields.add(SearchDAO.INTERNAL._COLLECTION.toString());
			recordFields.add(SearchDAO.INTERNAL._COMMIT.toString());
			if (fields != null && fields.length > 0)
				for (String f: fields)
					recordFields.add(f);
			else if (schema != null) {
				List<String> flds = (List) schema.getTemplate().getFieldList();
				recordFields.addAll(flds);
			}
			User user = controllerHelper.getUser(request);
			// Integer.parseInt limits the batch id to int range; the authority entries are turned
			// into records by getAuthorities.
			inscribeMediaRecords  = getAuthorities(collection.getId(), Integer.parseInt(batchId),  entityTypeName, recordFields, user);
		}
		InscribeMediaRecordList inscribeMediaRecordList = new InscribeMediaRecordList(inscribeMediaRecords);
		HttpHeaders responseHeaders = new HttpHeaders();
		ResponseEntity<InscribeMediaRecordList> responseEntity = null;
		responseHeaders.set("LunaStatus", "Success");
		responseEntity = new ResponseEntity<InscribeMediaRecordList>(inscribeMediaRecordList, responseHeaders, HttpStatus.OK);
		return responseEntity;
	}
	/* Inscribe web service : METHOD: getAuthorityList.
	 * Returns the names and display names of the independent (authority) entities in the schema of a collection.
	*/	
	@RequestMapping(value="/authorityList", method=RequestMethod.GET)
	public @ResponseBody StringMap authorityListHandler(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value="collectionId", required=true, defaultValue="") String lunaCollectionId,
			@RequestParam(value="mediaBatchId", required=true, defaultValue="") String mediaBatchId) throws Exception {
		LinkedHashMap<String, String> toReturn = new LinkedHashMap<String, String>();
		Collection collection = CollectionService.getCollectionByLunaCollectionId(lunaCollectionId);

		Schema  schema = inscribe.getSchema(collection.getCollectionIdString());
		// A missing schema answers an empty map rather than a null body.
		if (schema == null) return new StringMap(toReturn);
		// Keys are the independent entity names and values their display names, kept in template
		// order by the LinkedHashMap.
		List<String> authorities = (List) schema.getTemplate().getEntitiesByType(Template.entityType.Independent);
		if (authorities !=null) {
			try {
 				for(String au: authorities) {
 					String display = schema.getTemplate().getEntityDisplayName(au);
					toReturn.put(au,display);
 				}
			} catch (Exception e) {
				logger.error(e.toString());
				e.printStackTrace();
			}	
		}
		return new StringMap(toReturn);
	}	
	@RequestMapping(value="/authorityBatches", method=RequestMethod.POST)
	public @ResponseBody String createAuthorityBatch(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value="collectionId", required=true, defaultValue="") String lunaCollectionId,
			@RequestParam(value="authorityName", required=true, defaultValue="") String authorityName) throws Exception {
		User user = null;
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);		
		long newBatchId = -1;
		if (isMultipart) {
			user = controllerHelper.getUser(request);
			Collection collection = CollectionService.getCollectionByLunaCollectionId(lunaCollectionId);
			try {
				// The authority name is passed where the plain batch creators pass null; failures
				// or a request that is not multipart answer "-1".
				MediaBatch batch = inscribe.getMediaManager().createAuthorityBatch(collection,  null, String.valueOf(user.getId()), authorityName);
				if (batch != null)
					newBatchId = batch.getBatchId();
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Batch creation failed - " + e.toString());
			}
			logger.info("New Batch Created, batchId = " + newBatchId);
		}
		return String.valueOf(newBatchId);
	}
	
	@RequestMapping(value="/authorityBatches", method=RequestMethod.GET)
	public @ResponseBody MediaBatchList getAuthorityBatches(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value="collectionId", required=true, defaultValue="") String lunaCollectionId,
			@RequestParam(value="authorityName", required=true, defaultValue="") String authorityName) throws Exception {
		MediaBatchList mediaBatchList = new MediaBatchList();
		Collection collection = CollectionService.getCollectionByLunaCollectionId(lunaCollectionId);
		try {
			// Batches are listed by collection and authority name; a failure leaves the list
			// empty.
			List<MediaBatch> batches = inscribe.getMediaManager().getBatchesByAuthorityName(collection, authorityName);
			mediaBatchList.setMediaBatches(batches);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Batch creation failed - " + e.toString());
		}
		return mediaBatchList;
	}
	/*
	 * description:
	 *    Returns, for each of the given authority ids, the number of records linked to it.
	 *    The ids are passed as the keys of a serialized StringMap in "idList".
	*/	
	@RequestMapping(value="/linked/entities", method=RequestMethod.POST)
	public @ResponseBody StringMap getLinkedAuthorities(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// Plain request parameters are read, so this handler needs no multipart request;
		// collectionId and idList must be present.
		Map<String, String[]> paramMap   = request.getParameterMap();
		Object oCid  = paramMap.get("collectionId");
		Object oIdList  = paramMap.get("idList"); // serialized StringMap xml
		String collectionId = ((String[])oCid)[0];
		String sIdList = ((String[])oIdList)[0];

		Source source = new StreamSource( new StringReader(sIdList));
		StringMap sm = null;
		List<String> entityIdList = new ArrayList<String>();
		LinkedHashMap<String, String> toReturn = new LinkedHashMap<String, String>();
		Collection collection = CollectionService.getCollectionByLunaCollectionId(collectionId);
		try {
			sm = (StringMap) jaxb2Marshaller.unmarshal(source);
			if (sm != null && sm.getFieldMap() != null) {
 				Map<String, String> fieldMap = sm.getFieldMap();
 				// Only the map keys are used, as the authority ids; the values are ignored.
 				for(String id : fieldMap.keySet()) 
 					entityIdList.add(id);
 			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String query = "";
		// Builds one OR-joined clause per id on the related entity field, each id expanded by
		// constructAuthorityId, e.g. ids a and b give two clauses joined by " OR ".
		for(String eid : entityIdList)
		{
			if (query.length() > 0)
				query += " OR ";
			query += SearchDAO.INTERNAL._RELATED_ENTITY.toString() + ":" + CollectionTools.constructAuthorityId(collection.getId(), eid);
		}
		// escapeCollectionSeparator processes the query before it is wrapped in parentheses; with
		// no ids it becomes "()".
		query = "(" +SolrRepositorySearcher.escapeCollectionSeparator(query) + ")";
		// Only Record entities are counted, and the search is scoped to the collection with page
		// size -1.
		String filterQuery = SearchDAO.INTERNAL._TYPE + ":(" + Template.entityType.Record.toString() + ")";
		List<String> facetFields = new ArrayList<String>();
		facetFields.add(SearchDAO.INTERNAL._RELATED_ENTITY.toString());
		try {
			User user = null; 
			Authenticable authObj = SessionManager.getAuthenticatedEntity(request);
			if(authObj instanceof User){
				user = (User) authObj;
			}
			SearchResponseDAO entityResults =  inscribe.findRecords(collection.getId(),  null,  null, query, filterQuery, facetFields, null, facetFields, 0, -1, user);
			if (entityResults != null && entityResults.totalNumFound() > 0) {
				// The facet map goes from each related entity value to the number of records
				// carrying it.
				Map<String,Long> entities = entityResults.getFacets(SearchDAO.INTERNAL._RELATED_ENTITY.toString());
				if (entities != null) {
					for(String e : entities.keySet()) {
						// Facet values are mapped back with getAuthorityId and kept only when that
						// id was requested; the reply keys are the facet values, not the posted
						// ids.
						if (entityIdList.contains(CollectionTools.getAuthorityId(e)))
							toReturn.put(e, String.valueOf(entities.get(e)));
					}
				}
			}
		} catch (Exception e){
			logger.error(e.toString());
			e.printStackTrace();
		}
		return new StringMap(toReturn);

	}		
	/* 
	 * description: Deletes an authority (independent) record
	*/	
	@RequestMapping(value="/authority/record", method=RequestMethod.POST)
	public @ResponseBody String deleteAuthorityRecord(HttpServletRequest request, HttpServletResponse response) {
		User user = null;
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);
		if (isMultipart) {
			MultipartHttpServletRequest multipartRequest =  (MultipartHttpServletRequest)request;
			Map<String, String[]> paramMap   = multipartRequest.getParameterMap();
			Object paramCollectionId  = paramMap.get("collectionId");
			Object paramRecordId  = paramMap.get("recordId");
			String lunaCollectionId = ((String[])paramCollectionId)[0];
			String recordId = ((String[])paramRecordId)[0];
			user = controllerHelper.getUser(request);
			try {
				Collection collection = CollectionService.getCollectionByLunaCollectionId(lunaCollectionId);
				// The record is deleted as an Independent entity and the index committed; a
				// failure answers "0".
				inscribe.deleteRecord(collection.getId(), Template.entityType.Independent, recordId, user);
				inscribe.commitIndex();
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Authority record deletion failed " + e.toString());
				return "0";
			}
			logger.info("Authority record deleted, recordId = " + recordId);
		}
		return "1";
	}	
	private  List<InscribeMediaRecord> getAuthorities(LunaCollectionId lunaCollectionId, int  batchId,  String entityName, List<String> recordFields, User user) throws Exception {
		List<InscribeMediaRecord> inscribeMediaRecords = new ArrayList<InscribeMediaRecord>();
		List<InscribeMedia> ims = inscribe.getAuthorities(lunaCollectionId, entityName, batchId, 0, -1, user);
 		if(ims != null) {
 			for(InscribeMedia im : ims) {
 				LinkedHashMap<String,Object> fieldValueMap = new LinkedHashMap<String,Object>();
 				// Entries without summary fields are skipped, so they do not appear in the result
 				// at all.
 				if ( im.getSummaryFields() == null) continue;
 				// CaseInsensitiveMap lets requested names match summary keys in any case, e.g.
 				// "Title" finds "title", while the requested spelling stays the output key.
 				CaseInsensitiveMap map = new CaseInsensitiveMap(im.getSummaryFields());
 				for(String f : recordFields) {
 					String value = (String)map.get(f);
 					// Only fields with non-empty values are kept, so records can differ in which
 					// fields they carry.
 					if( StringUtils.isNotEmpty(value))
						fieldValueMap.put(f, value);
 				}
 				inscribeMediaRecords.add(new InscribeMediaRecord(im.getRecordId(), lunaCollectionId, fieldValueMap, true));
 			}	
 		}
		return inscribeMediaRecords;
	}
	/* Inscribe web service : METHOD: Delete a supplemental media of a media
	*/	
	@RequestMapping(value = "/deleteSupplBatchElement", method = RequestMethod.POST)
	public ResponseEntity<String> supplBatchElementDeleteHandler(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value="collectionId", required=true, defaultValue="") String collectionId,
			@RequestParam(value="mediaId", required=true, defaultValue="") String mediaId,
			@RequestParam(value="supplId", required=true, defaultValue="") String supplId) throws Exception {
		User user = null;
		HttpHeaders responseHeaders = new HttpHeaders();
		ResponseEntity<String> responseEntity = null;
		user = controllerHelper.getUser(request);
		try {
			Collection collection = CollectionService.getCollectionByLunaCollectionId(collectionId);
			// The supplemental media is deleted by collection, media id and supplemental id, and
			// the index is committed right after.
			inscribe.deleteSupplMedia(collection.getId(), mediaId, supplId,  user);
			inscribe.commitIndex();
			responseHeaders.set("LunaStatus", "OK");
			responseEntity = new ResponseEntity<String>("", responseHeaders,  HttpStatus.OK);
			return responseEntity;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Batch element deletion failed for collectionId = "+ collectionId + ", smediaId- " + mediaId  + " batchElementId-" + supplId + "\n",e );
			responseHeaders.set("LunaStatus", "Could not delete batch!");
			// The failure entity is built twice, and the second one, with "Could not delete batch
			// element!", is the one returned.
			responseEntity = new ResponseEntity<String>("", responseHeaders, HttpStatus.METHOD_FAILURE);
			responseHeaders.set("LunaStatus", "Could not delete batch element!");
			responseEntity = new ResponseEntity<String>("", responseHeaders, HttpStatus.METHOD_FAILURE);
			return responseEntity;
		}
	}
	/* Inscribe web service : METHOD: getSupplDownloadLink
	 * Returns the download path of a supplemental media
	*/	
	@RequestMapping(value="/supplDownloadLink", method=RequestMethod.GET)
	public @ResponseBody String getSupplDownlinkLink(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value="collectionId", required=true, defaultValue="") String collectionId,
			@RequestParam(value="mediaId", required=true, defaultValue="") String mediaId,
			@RequestParam(value="supplId", required=true, defaultValue="") String supplId) throws Exception {
		User user = null;
		user = controllerHelper.getUser(request);
		String supplDownloadUrl = null;
		try {
			Collection collection = CollectionService.getCollectionByLunaCollectionId(collectionId);
			// The link is a relative editor path built from the raw parameters, e.g. collection c,
			// media 5, supplemental 9 give
			// "/editor/e/c/media/downloadSupplMedia?mediaId=5&supplId=9"; the values are not
			// URL-encoded.
			supplDownloadUrl = "/editor/e/"+collectionId+ "/media/downloadSupplMedia?mediaId=" + mediaId + "&supplId=" + supplId;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Batch element deletion failed for collectionId = "+ collectionId + ", smediaId- " + mediaId  + " batchElementId-" + supplId + "\n",e );
		}
		// The reply is null only when the collection lookup throws.
		return supplDownloadUrl;
	}
	
	
	/**
	 * Spring calls this setter when wiring the controller; getPrivateKeyHandler reads the service
	 * it stores.
	 */
	@Autowired
	public void setUploaderSecurityService(UploaderSecurityService uploaderSecurityService) {
		this.uploaderSecurityService = uploaderSecurityService;
	}
	
	/**
	 * Spring injects the user service here; getAllowedFileExtensions reads it.
	 */
	@Autowired
	public void setUserService(UserService userService) {this.userService = userService;}
}
