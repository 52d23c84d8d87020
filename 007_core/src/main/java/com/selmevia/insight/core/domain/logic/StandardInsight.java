/*
 * Acts as the service facade for the media application, routing each request to injected DAOs and
 * applying access rules on the way. Media lookups resolve an id to either a collection media
 * record or an external media record, then copy only the image URLs that the caller's maximum
 * resolution allows. Searches, media groups, presentations, folders, annotations, users, tokens
 * and content distribution all follow the same pattern: check the user's state and ownership, call
 * one or more DAOs, then decorate the result. The maintainableObjects list and the
 * maintenanceInProgress flag together pause the DAOs and rebuild their caches through initialize.
 * External library media is fetched over HTTP POST and parsed from JSON.
 */
package com.selmevia.insight.core.domain.logic;

import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.SimpleDate;
import com.selmevia.insight.core.dao.AnalyticsDao;
import com.selmevia.insight.core.dao.AnnotationDao;
import com.selmevia.insight.core.dao.ApplicationConfigurationDao;
import com.selmevia.insight.core.dao.AuthenticationDao;
import com.selmevia.insight.core.dao.ContentDistributionDao;
import com.selmevia.insight.core.dao.FacetsDao;
import com.selmevia.insight.core.dao.FailedLoginAttemptDao;
import com.selmevia.insight.core.dao.FoldersDao;
import com.selmevia.insight.core.dao.MediaCollectionDao;
import com.selmevia.insight.core.dao.MediaDao;
import com.selmevia.insight.core.dao.MediaFieldDao;
import com.selmevia.insight.core.dao.MediaFieldRelationDao;
import com.selmevia.insight.core.dao.MediaFieldStandardDao;
import com.selmevia.insight.core.dao.MediaGroupsDao;
import com.selmevia.insight.core.dao.MediaManifestDao;
import com.selmevia.insight.core.dao.MediaSearchDao;
import com.selmevia.insight.core.dao.MediaStandardFieldDao;
import com.selmevia.insight.core.dao.PresentationDao;
import com.selmevia.insight.core.dao.ResumptionTokenDao;
import com.selmevia.insight.core.dao.SearchIndexDao;
import com.selmevia.insight.core.dao.SendEmailDao;
import com.selmevia.insight.core.dao.TinyUrlDao;
import com.selmevia.insight.core.dao.UserActivityDao;
import com.selmevia.insight.core.dao.exceptions.AuthenticationFailureException;
import com.selmevia.insight.core.dao.exceptions.EmailFailureException;
import com.selmevia.insight.core.dao.exceptions.InsufficientPermissionException;
import com.selmevia.insight.core.dao.exceptions.InvalidSearchQuery;
import com.selmevia.insight.core.dao.jdbc.JdbcAnnotationDao;
import com.selmevia.insight.core.dao.jdbc.JdbcAuthenticationDao;
import com.selmevia.insight.core.dao.legacy.LegacyAnnotationDao;
import com.selmevia.insight.core.dao.lucene.LunaMediaDAO;
import com.selmevia.insight.core.domain.Annotation;
import com.selmevia.insight.core.domain.ApplicationConfiguration;
import com.selmevia.insight.core.domain.Authenticable;
import com.selmevia.insight.core.domain.Credentials;
import com.selmevia.insight.core.domain.ExtendedCollectionProperties;
import com.selmevia.insight.core.domain.ExternalMedia;
import com.selmevia.insight.core.domain.FailedLoginAttempt;
import com.selmevia.insight.core.domain.Folder;
import com.selmevia.insight.core.domain.IpRange;
import com.selmevia.insight.core.domain.LunaMedia;
import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.MediaField.fieldGroupType;
import com.selmevia.insight.core.domain.MediaFieldRelation;
import com.selmevia.insight.core.domain.MediaFieldValue;
import com.selmevia.insight.core.domain.MediaGroup;
import com.selmevia.insight.core.domain.MediaManifest;
import com.selmevia.insight.core.domain.Presentation;
import com.selmevia.insight.core.domain.ResumptionToken;
import com.selmevia.insight.core.domain.Slide;
import com.selmevia.insight.core.domain.SlideMedia;
import com.selmevia.insight.core.domain.TinyUrl;
import com.selmevia.insight.core.domain.User;
import com.selmevia.insight.core.domain.UserActivity;
import com.selmevia.insight.core.domain.comparator.DisplayableComparator;
import com.selmevia.insight.core.domain.comparator.MediaCollectionComparator;
import com.selmevia.insight.core.domain.comparator.MediaFieldCustomComparator;
import com.selmevia.insight.core.domain.search.MediaResult;
import com.selmevia.insight.core.domain.search.MediaSearchCriteria;
import com.selmevia.insight.core.domain.search.MediaSearchResult;
import com.selmevia.insight.core.domain.search.SearchCriteria;
import com.selmevia.insight.core.domain.search.lucene.LuceneMediaResult;
import com.selmevia.insight.core.domain.search.lucene.LuceneSearchCriteriaParserDeprecated;
import com.selmevia.insight.core.lucene.LuceneDocumentFactory;
import com.selmevia.insight.core.search.facet.Facets;
import com.selmevia.insight.core.search.facet.W4Facets;
import com.selmevia.insight.core.utils.InsightCoreUtils;
import com.selmevia.insight.core.utils.ParsingUtils;
import com.selmevia.insight.core.utils.PasswordEncryptUtils;
import com.selmevia.insight.core.utils.UrlUtils;
import com.selmevia.publisher.common.domain.PublisherMedia;
import com.selmevia.security.IpAddressUsernamePasswordToken;
import com.techempower.ReflectiveComparator;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.context.MessageSource;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataRetrievalFailureException;

public class StandardInsight implements InsightFacade
{
    private static int PUBLIC_MEDIA_MAX_RESOLUTIONS = 5; // from 0-5 are available for public
    // content (0 = thumb, 5 =
    // source)

	private static int DEFAULT_MAX_MEDIA = 250;
	
	private static Log log = LogFactory.getLog(StandardInsight.class);

	/**
	 * Set by requestMaintenance and resetLunaCaches and cleared by requestEndMaintenance and
	 * resetLunaCaches. While it is true, neither requestMaintenance nor resetLunaCaches will start
	 * a new maintenance round.
	 */
	private boolean maintenanceInProgress = false;

    private String contentDistributionLogin;
    private String contentDistributionPassword;
    /**
     * Largest number of documents that generateSiteMap requests from the search. It stays 0 unless
     * the setter is called.
     */
    private int searchLimit;
	
	/**
	 * Keyed by collection type, which is the string that getMediaCollectionType returns. The
	 * external media paths read the "legacy" entry directly, so that key must be present. Methods
	 * that loop over every DAO, such as getExternalMedias and loadMedias, visit them in insertion
	 * order.
	 */
	protected LinkedHashMap<String, MediaDao> mediaDao;
	/**
	 * Keyed by collection type, like mediaDao. When a collection's type has no entry here,
	 * getMediaFields returns null, and getMediaCollection then suspends that collection.
	 */
	protected LinkedHashMap<String, MediaFieldDao> mediaFieldDao;
	protected LunaMediaDAO<W4Facets, String> lunaMediaDAO;
	private MediaFieldRelationDao mediaFieldRelationDao;
	private MediaSearchDao mediaSearchDao;
	protected FacetsDao facetsDao;
	protected MediaCollectionDao mediaCollectionDao;
	private AuthenticationDao authenticationDao;
	private MediaGroupsDao mediaGroupsDao;
	private PresentationDao presentationDao;
	private AnnotationDao annotationDao;
	protected LegacyAnnotationDao legacyAnnotationDao;
    private FoldersDao foldersDao;
    private SendEmailDao sendEmailDao;
    private SearchIndexDao searchIndexDao;
    protected ContentDistributionDao contentDistributionDao;
    private AnalyticsDao analyticsDao;
    private ApplicationConfigurationDao applicationConfigurationDao;
    private TinyUrlDao tinyUrlDao;
    private ResumptionTokenDao resumptionTokenDao;
    private UserActivityDao userActivityDao;
    private FailedLoginAttemptDao failedLoginAttemptDao;
    private MediaFieldStandardDao mediaFieldStandardDao;
    private MediaStandardFieldDao mediaStandardFieldDao;
    private MediaManifestDao manifestDao;
    /**
     * Filled by addMaintainable as each DAO setter runs, and walked by requestMaintenance and
     * requestEndMaintenance. The injected list is added to in place, so it must be modifiable.
     */
    private List<Maintainable> maintainableObjects;
    /**
     * A fair lock that is held only around media group saves in addMediaToGroup(List, int, User)
     * and addMediaToDefaultGroup(Media, User). Because it is reentrant, a thread that already
     * holds it can take it again without blocking.
     */
    private final ReentrantLock addToMediaGroupLock = new ReentrantLock(true);


    /**
     * This must run before any setter whose argument is itself Maintainable. Otherwise
     * addMaintainable finds a null list and throws a RuntimeException.
     */
    public void setMaintainableObjects(List<Maintainable> _maintainableObjects){
    	maintainableObjects = _maintainableObjects;
    }
    
    public void setContentDistributionLogin(String contentDistributionLogin){
        this.contentDistributionLogin  = contentDistributionLogin;
    }
    
    public void setContentDistributionPassword(String contentDistributionPassword){
        this.contentDistributionPassword = contentDistributionPassword;
        addMaintainable(contentDistributionPassword);
    }
    
    public LunaMediaDAO<W4Facets, String> getLunaMediaDAO() {
		return lunaMediaDAO;
	}

	public void setLunaMediaDAO(LunaMediaDAO<W4Facets, String> lunaMediaDAO) {
		this.lunaMediaDAO = lunaMediaDAO;
	}

	public void setMediaDao(LinkedHashMap<String, MediaDao> mediaDao){
        this.mediaDao = mediaDao;
        // For a map, addMaintainable registers each value that is Maintainable and creates the
        // list if it does not exist yet. Unlike a single Maintainable argument, a map does not
        // require setMaintainableObjects to run first.
        addMaintainable(mediaDao);
    }
    
    public void setMediaFieldDao(LinkedHashMap<String, MediaFieldDao> mediaFieldDao){
        this.mediaFieldDao = mediaFieldDao;
        addMaintainable(mediaFieldDao);
    }
    
    public void setMediaFieldRelationDao(MediaFieldRelationDao mediaFieldRelationDao){
        this.mediaFieldRelationDao = mediaFieldRelationDao;
        addMaintainable(mediaFieldRelationDao);
    }

    public void setMediaSearchDao(MediaSearchDao luceneMediaDao){
        this.mediaSearchDao = luceneMediaDao;
        addMaintainable(luceneMediaDao);
    }
    
    public void setFacetsDao(FacetsDao facetsDao){
        this.facetsDao = facetsDao;
        addMaintainable(facetsDao);
    }
    
    public void setMediaCollectionDao(MediaCollectionDao mediaCollectionDao){
        this.mediaCollectionDao = mediaCollectionDao;
        addMaintainable(mediaCollectionDao);
    }
    
    public void setAuthenticationDao(AuthenticationDao authenticationDao){
        this.authenticationDao = authenticationDao;
        addMaintainable(authenticationDao);
    }
    
    public void setMediaGroupsDao(MediaGroupsDao mediaGroupsDao){
    	this.mediaGroupsDao = mediaGroupsDao;
        addMaintainable(mediaGroupsDao);
    }
    
    public void setFoldersDao(FoldersDao foldersDao){
        this.foldersDao = foldersDao;
        addMaintainable(foldersDao);
    }
    
    public void setPresentationDao(PresentationDao presentationDao){
    	this.presentationDao = presentationDao;
        addMaintainable(presentationDao);
    }
    
    public void setAnnotationDao(AnnotationDao annotationDao){
        this.annotationDao = annotationDao;
        addMaintainable(annotationDao);
    }
    
    public void setTinyUrlDao(TinyUrlDao tinyUrlDao){
        this.tinyUrlDao = tinyUrlDao;
        addMaintainable(tinyUrlDao);
    }
    
    public void setManifestDao(MediaManifestDao manifestDao){
        this.manifestDao = manifestDao;
        addMaintainable(manifestDao);
    }
    
    public void setLegacyAnnotationDao(LegacyAnnotationDao legacyAnnotationDao){
        this.legacyAnnotationDao = legacyAnnotationDao;
        addMaintainable(legacyAnnotationDao);
    }
    
    public void setSendEmailDao(SendEmailDao sendEmailDao){
    	this.sendEmailDao = sendEmailDao;
        addMaintainable(sendEmailDao);
    }
    
    public void setSearchIndexDao(SearchIndexDao searchIndexDao){
    	this.searchIndexDao = searchIndexDao;
        addMaintainable(searchIndexDao);
    }
    
    public void setContentDistributionDao(ContentDistributionDao contentDistributionDao){
        this.contentDistributionDao = contentDistributionDao;
        addMaintainable(contentDistributionDao);
    }
    
    public void setApplicationConfigurationDao(ApplicationConfigurationDao applicationConfigurationDao){
        this.applicationConfigurationDao  = applicationConfigurationDao;
        addMaintainable(applicationConfigurationDao);
    }
    
    public void setAnalyticsDao(AnalyticsDao analyticsDao){
        this.analyticsDao  = analyticsDao;
        addMaintainable(analyticsDao);
    }
    
    public void setResumptionTokenDao(ResumptionTokenDao resumptionTokenDao){
        this.resumptionTokenDao  = resumptionTokenDao;
        addMaintainable(resumptionTokenDao);
    }
    
    public void setUserActivityDao(UserActivityDao userActivityDao){
        this.userActivityDao  = userActivityDao;
        addMaintainable(userActivityDao);
    }
    
    public void setSearchLimit(int searchLimit){
        this.searchLimit  = searchLimit;
    }
    
	/**
	 * @param failedLoginAttemptDao the failedLoginAttemptDao to set
	 */
	public void setFailedLoginAttemptDao(FailedLoginAttemptDao failedLoginAttemptDao) {
		this.failedLoginAttemptDao = failedLoginAttemptDao;
		addMaintainable(failedLoginAttemptDao);
	}
	
	/**
	 * @param mediaFieldStandardDao the mediaFieldStandardDao to set
	 */
	public void setMediaFieldStandardDao(MediaFieldStandardDao mediaFieldStandardDao) {
		this.mediaFieldStandardDao = mediaFieldStandardDao;
		addMaintainable(mediaFieldStandardDao);
	}
	
	/**
	 * @param mediaStandardFieldDao the mediaStandardFieldDao to set
	 */
	public void setMediaStandardFieldDao(MediaStandardFieldDao mediaStandardFieldDao) {
		this.mediaStandardFieldDao = mediaStandardFieldDao;
		addMaintainable(mediaStandardFieldDao);
	}
    
    /**
     * Returns the media for the specified id, without media field values.
     * If a String is passed for the luna media id, validation of the id,
     * and retrieval of the appropriate DAO occurs. If the id is an Integer,
     * the returned media is from another source.
     * 
     * @param credentials Credentials
     * @param id Object the domain object (probably similar to an
     *        identity)
     * 
     * @return Media
     * 
     * @throws DataAccessException
     */
    public Media getMedia(
        Credentials credentials, Object id
    )
    {
        // Loads the media without field values and without refreshing the DAO cache, using the
        // four-argument overload.
        return getMedia(credentials, id, false);
    }

    /**
     * @see com.selmevia.insight.core.domain.logic.InsightFacade#getMedia(com.selmevia.insight.core.domain.Credentials, java.lang.Object, boolean)
     */
    public Media getMedia(
    	Credentials credentials, Object id, boolean includeMediaFieldValues
    ){
        return getMedia(credentials, id, includeMediaFieldValues, false);
    }

    /**
     * Returns the media for the specified id. If the id represents a LUNA
     * media, include the media field values if requested. If a String is
     * passed for the luna media id, validation of the id, and retrieval of
     * the appropriate DAO occurs. If the id is an Integer, the returned
     * media is from another source.
     * 
     * @param credentials Credentials
     * @param id Object the domain object (probably similar to an
     *        identity)
     * @return Media
     * 
     * @throws DataAccessException
     */
    public Media getMedia(
        Credentials credentials, Object id, boolean includeMediaFieldValues, boolean updateCache
    )
    throws DataAccessException
    {
        if (credentials == null)
        {
            throw new InvalidParameterException("Credentials cannot be null!");
        }

        Object identity = id;
        
        // A digit-only id is turned into an Integer so that it takes the external media branch.
        // For example, "1234" becomes 1234. A digit string too large for an int, such as
        // "99999999999", makes toInt return its default, so the lookup then uses -1.
        if (NumberUtils.isDigits(String.valueOf(identity))){
        	identity = NumberUtils.toInt(String.valueOf(identity),-1);
        }
        
        // A non-numeric string is treated as a collection media id, and a missing permission is
        // raised as InsufficientPermissionException to the caller.
        if (identity instanceof String){
            return getLunaMedia(credentials, (String)id, includeMediaFieldValues, updateCache);
        }
        else if (identity instanceof Integer){
            // An external record can point to a collection media through its object id. When that
            // id is a valid collection media id, the caller must be able to read that media, or
            // null is returned instead of the external record. If the caller has no access at all,
            // the exception propagates.
            ExternalMedia media = getExternalObjectDataMedia(String.valueOf(identity));
            
            if (media.getObjectId() != null){
            	identity = media.getObjectId();
            	
                if (NumberUtils.isDigits(String.valueOf(identity))){
                	identity = NumberUtils.toInt(String.valueOf(identity),-1);
                }
                
                if (identity instanceof String){
	                if (InsightCoreUtils.isValidLunaMediaIdFormat(String.valueOf(identity))){
	                    if (getLunaMedia(credentials, (String)identity, includeMediaFieldValues, updateCache) == null){
	                    	return null;
	                    }
	                }
                }
            }
            
            // The external record itself is returned, not the linked collection media; the linked
            // media is looked up only to check access.
            return media;
        }
        
        // Any other id falls through to here. For example, a null id becomes the text "null",
        // which is not digits and is neither a String nor an Integer, so the method logs it and
        // returns null.
        log.info("Unknown media id: ["+identity+"]");
        
        return null;
    }


    /**
     * Returns a list of media from a search result
     * 
     * @param sr SearchResult
     * 
     * @return List
     */
    public List<Media> getMediaFromSearchResult(
        MediaSearchResult sr, Authenticable authenticable
    )
    {
        // Uses the DEFAULT_MAX_MEDIA cap of 250 and leaves out field values.
        return getMediaFromSearchResult(sr, authenticable, DEFAULT_MAX_MEDIA, false);
    }

    /**
     * @see com.selmevia.insight.core.domain.logic.InsightFacade#getMediaFromSearchResult(com.selmevia.insight.core.domain.search.MediaSearchResult, com.selmevia.insight.core.domain.Authenticable, boolean)
     */
    public List<Media> getMediaFromSearchResult(
    	MediaSearchResult sr, Authenticable authenticable, boolean includeMediaFieldValues
    )
    {
        return getMediaFromSearchResult(sr, authenticable, DEFAULT_MAX_MEDIA, includeMediaFieldValues);
    }

    
    /**
     * Returns a list of media from a search result
     * 
     * @param sr SearchResult
     * @return List
     * 
     */
    public List<Media> getMediaFromSearchResult(
        MediaSearchResult sr, Authenticable authenticable, int maximum, boolean includeMediaFieldValues
    )
    {
        List<Media> toReturn = new ArrayList<Media>();

        // A null or empty search result gives an empty, modifiable list rather than null.
        if (sr == null || sr.isEmpty())
        {
            return toReturn;
        }

        //Iterate over each result got a search then construct a media object
        //from it and stick it in our collection.
        for (Iterator iterator = sr.getResults().iterator(); iterator.hasNext();)
        {
            MediaResult result = (MediaResult)iterator.next();
            Media m = null;

            // A negative maximum means there is no limit. The size check runs before each result
            // is read, so a maximum of 0 returns an empty list at once, and a maximum of 2 returns
            // as soon as the second media is added.
            if (maximum >= 0 && toReturn.size() >= maximum){
            	return toReturn;
            }
            
            if (result != null)
            {
            	// Results the caller may not see, or whose ids are rejected, are skipped silently.
            	// Any other exception from getMedia passes up to the caller.
            	try {
					m = getMedia(authenticable.getCredentials(), result.getIdentity(), includeMediaFieldValues);
				} catch (InvalidParameterException e) {
				} catch (InsufficientPermissionException e) {
				}

            }
            
            if (m != null)
            {
                toReturn.add(m);
            }
        }

        return toReturn;
    }

    /**
     * Chooses how collection media is looked up. When true, the lookup goes through the
     * PublisherMedia record from lunaMediaDAO. The flag also changes the logic in
     * getUnavailableCollectionsForGroup, getMediaCount and getExportUrls.
     */
    protected boolean isLuna7 = true;
    
    private LunaMedia getLunaMedia(
         Credentials credentials, String id, boolean includeMediaFieldValues, boolean updateCache
        ) throws InsufficientPermissionException
    {
        LunaMedia toReturn = null;
        LunaMedia media = null;
        log.debug("getLunaMedia(..): id = "+id);
        // The publisher record is fetched on both branches below, although only the isLuna7 branch
        // uses it.
        PublisherMedia pm = lunaMediaDAO.findByMediaId(id);

        log.debug("getLunaMedia(..): pm = "+pm);
        
        // The collection type selects which mediaDao and mediaFieldDao entry to use. If the
        // collection is unknown, the type is "legacy".
        String cType = getMediaCollectionType(id);

        if (isLuna7){
        	media = mediaDao.get(cType).getLunaMedia(pm, updateCache);
        }
        else {
        	media = mediaDao.get(cType).getLunaMedia(id, updateCache);
        }
        
        // When the DAO finds nothing, or the media has no collection, the method returns null
        // without checking permissions.
        if (media != null && media.getCollection() != null){        	
            // Media in a public collection is capped at level 5. For other collections the
            // credentials decide the level, and a negative value means no access.
            int maxResolution = (media.getCollection().isPublicCollection() ?
                                 PUBLIC_MEDIA_MAX_RESOLUTIONS :
                                 credentials.retrieveMaxResolution(media.getCollection().getId()));

            log.info("getLunaMedia:credentials "+credentials);
            log.info("getLunaMedia:media "+media+" ; "+maxResolution);
            log.info("getLunaMedia:mediaCollection "+media.getCollection()+" ; "+media.getCollection().isPublicCollection() );
            // Throwing here, instead of returning null, lets getMedia's callers tell a forbidden
            // media apart from a missing one.
            if (maxResolution < 0){
                log.info("No Permission for media: " + media);
                media = null;
                throw new InsufficientPermissionException("No permisions for this collection");
            }
            
            // A fresh object is built so that only the URLs allowed by the switch below are
            // carried over. Every other URL field stays unset.
            toReturn = new LunaMedia();            
            toReturn.setObjectId(media.getObjectId());
            toReturn.setUniqueCollectionId(media.getUniqueCollectionId());
            toReturn.setMediaId(media.getMediaId());            
            toReturn.setId(media.getId());
            
            toReturn.setFormat(media.getFormat());
            toReturn.setDisplayTitle(media.getDisplayTitle());
            toReturn.setMaxHeight(media.getMaxHeight());
            toReturn.setMaxLevel(media.getMaxLevel());
            toReturn.setMaxWidth(media.getMaxWidth());
            // The collection is fetched again through getMediaCollection, which also attaches its
            // fields and a count. It returns null if it suspends the collection.
            toReturn.setCollection(getMediaCollection(InsightCoreUtils.getCollectionIdFromLunaMedia(media)));
            if (media.getCollection() != null){
                toReturn.setInstitutionId(media.getCollection().getInstitutionId());
            }
            if (includeMediaFieldValues)
            {
                // The source media is pointed at the refreshed collection before its field values
                // are read, so the field DAO works with the loaded field list.
                media.setCollection(toReturn.getCollection());
                toReturn.setFieldValues(mediaFieldDao.get(cType).getMediaFieldValues(media));
            }
            else {
                toReturn.setFieldValues(new ArrayList<MediaFieldValue>());
            }
            if (media.getType() != null){
            	toReturn.setMediaType(media.getType().toString());
            }
            
             
            log.debug("ObjectId:"+toReturn.getObjectId());
            log.debug("UniqueCollectionId:"+toReturn.getUniqueCollectionId());
            log.debug("MediaId:"+toReturn.getMediaId());
            log.debug("Id:"+toReturn.getId());
            log.debug("Format:"+toReturn.getFormat());
            log.debug("DisplayTitle:"+toReturn.getDisplayTitle());
            log.debug("MaxHeight:"+toReturn.getMaxHeight());
            log.debug("MaxLevel:"+toReturn.getMaxLevel());
            log.debug("MaxWidth:"+toReturn.getMaxWidth());
            log.debug("Collection:"+toReturn.getCollection());
            log.debug("MediaType:"+toReturn.getMediaType());

            log.debug("max:" + maxResolution);
            
            // Each case falls through to the ones below it, so a level copies its own URL and
            // every smaller size. For example, level 3 copies sizes 3, 2, 1 and 0 but not the
            // source. Levels 5 to 8 also copy the source and sizes 4 to 0. Levels above 8 copy
            // nothing.
            switch (maxResolution)
            {
                case 8:
                    toReturn.setUrlSource(media.getUrlSource());
                case 7:
                    toReturn.setUrlSource(media.getUrlSource());
                case 6:
                    toReturn.setUrlSource(media.getUrlSource());
                case 5:
                    toReturn.setUrlSource(media.getUrlSource());
                case 4:
                    toReturn.setUrlSize4(media.getUrlSize4());
                case 3:
                    toReturn.setUrlSize3(media.getUrlSize3());
                case 2:
                    toReturn.setUrlSize2(media.getUrlSize2());
                case 1:
                    toReturn.setUrlSize1(media.getUrlSize1());
                case 0:
                	toReturn.setUrlSize0(media.getUrlSize0());
                    break;
                default:
                    break;
            }
            
            // check if the user have permission to get the source url ready
            if ((maxResolution < 5) &&  (media.getType() != Media.MediaType.IMAGE) ){
            	toReturn.setUrlSource(media.getUrlSource());
            }
            
            // The reference media URL is copied whatever the resolution level.
            if (media.getUrlRefMedia() != null){
            	toReturn.setUrlRefMedia(media.getUrlRefMedia());
            }

        }
        return toReturn;
    }

    /**
     * This overload follows the same permission and URL rules but calls the DAO's id-only lookup
     * with no cache flag. It takes the institution id from the freshly fetched collection. It
     * gives the source URL below level 5 only to BOOK media, and it does not copy the reference
     * media URL.
     */
    private LunaMedia getLunaMedia(
         Credentials credentials, String id, boolean includeMediaFieldValues 
        ) throws InsufficientPermissionException
    {
        LunaMedia toReturn = null;
        String cType = getMediaCollectionType(id);        
        LunaMedia media = mediaDao.get(cType).getLunaMedia(id);
        
        if (media != null && media.getCollection() != null){        	
            int maxResolution = (media.getCollection().isPublicCollection() ?
                                 PUBLIC_MEDIA_MAX_RESOLUTIONS :
                                 credentials.retrieveMaxResolution(media.getCollection().getId()));
            
            log.debug("getLunaMedia:credentials "+credentials);
            log.debug("getLunaMedia:media "+media+" ; "+maxResolution);            
            log.debug("getLunaMedia:mediaCollection "+media.getCollection()+" ; "+media.getCollection().isPublicCollection() );            
            if (maxResolution < 0){
                log.info("No Permission for media: " + media);
                media = null;
                throw new InsufficientPermissionException("No permisions for this collection");
            }
            
            toReturn = new LunaMedia();
            toReturn.setObjectId(media.getObjectId());
            toReturn.setUniqueCollectionId(media.getUniqueCollectionId());
            toReturn.setMediaId(media.getMediaId());            
            toReturn.setId(media.getId());
            
            toReturn.setDisplayTitle(media.getDisplayTitle());
            toReturn.setMaxHeight(media.getMaxHeight());
            toReturn.setMaxLevel(media.getMaxLevel());
            toReturn.setFormat(media.getFormat());
            toReturn.setMaxWidth(media.getMaxWidth());
            toReturn.setCollection(getMediaCollection(InsightCoreUtils.getCollectionIdFromLunaMedia(media)));
            if (toReturn.getCollection() != null){
                toReturn.setInstitutionId(toReturn.getCollection().getInstitutionId());
            }
            
            if (includeMediaFieldValues)
            {
                toReturn.setFieldValues(mediaFieldDao.get(cType).getMediaFieldValues(media));
            }
            else {
                toReturn.setFieldValues(new ArrayList<MediaFieldValue>());
            }
            
            if (media.getType() != null){
            	toReturn.setMediaType(media.getType().toString());
            }
            
            switch (maxResolution)
            {
                case 8:
                    toReturn.setUrlSource(media.getUrlSource());
                case 7:
                    toReturn.setUrlSource(media.getUrlSource());
                case 6:
                    toReturn.setUrlSource(media.getUrlSource());
                case 5:
                    toReturn.setUrlSource(media.getUrlSource());
                case 4:
                    toReturn.setUrlSize4(media.getUrlSize4());
                case 3:
                    toReturn.setUrlSize3(media.getUrlSize3());
                case 2:
                    toReturn.setUrlSize2(media.getUrlSize2());
                case 1:
                    toReturn.setUrlSize1(media.getUrlSize1());
                case 0:
                	toReturn.setUrlSize0(media.getUrlSize0());
                    break;
                default:
                    break;
            }
            
            // check if the user have permission to get the source url ready
            if ((maxResolution < 5) && (media.getType() == Media.MediaType.BOOK) ){
            	toReturn.setUrlSource(media.getUrlSource());
            }

        }
        return toReturn;
    }


    public ExternalMedia getExternalObjectDataMedia(String id){
        ExternalMedia toReturn = null;
        // The "legacy" DAO serves every external record. Its field values are always replaced with
        // an empty list, so callers of this method never see them. getMediaFieldValues reads them
        // straight from the DAO instead.
        ExternalMedia media = mediaDao.get("legacy").getExternalMedia(id);
        media.setFieldValues(new ArrayList<MediaFieldValue>());
        toReturn = media;
        
        return toReturn;
    }
    
    /**
     * Retrieves a list of media fields for the given collection
     * 
     * @param mc MediaCollection
     * 
     * @return List List MediaFields
     */
    public List<MediaField> getMediaFields(
        MediaCollection mc
    )
    {
    	// mc must not be null, because its collection type is read first to choose the DAO.
    	String collectionType = mc.getCollectionType();
    	
    	MediaFieldDao dao = mediaFieldDao.get(collectionType); 
		// Returning null instead of an empty list is the signal that getMediaCollection uses to
		// suspend the collection.
		if (dao == null){
			log.error("cannot find the collection type = "+collectionType);
			return null;
		}
		
    	List<MediaField> mediaFields =  dao.getAllMediaFields(mc);
    	sortMediaFields(mediaFields);
    	
        return mediaFields;
    }

 
    /**
     * Retrieves a list of media fields for the given collections
     * 
     * @param mediaCollections List;MediaCollection;
     * 
     * @return List List MediaFields
     */
    public List<MediaField> getMediaFields(
    		List<MediaCollection> mediaCollections
        )
    {
    	List<MediaField> mediaFields = new ArrayList<MediaField>();
    	
    	// With no collections or with several, the result joins the cross-collection fields from
    	// every field DAO and then the preview fields. Each part is sorted on its own, so the list
    	// is two sorted runs back to back, not one sorted whole.
    	if (CollectionUtils.isEmpty(mediaCollections) || mediaCollections.size()>1){
    	    mediaFields.addAll(getCrossCollectionMediaFields(mediaCollections));
    	    mediaFields.addAll(getPreviewMediaFields(mediaCollections));
    	} else {
    		// single collection
    		mediaFields = getMediaFields(mediaCollections.get(0));
    		sortMediaFields(mediaFields);
    	}


        return mediaFields;
    }

    public List<MediaField> getCrossCollectionMediaFields(List<MediaCollection> mediaCollections)
    {
      List<MediaField> mediaFields = new ArrayList<MediaField>();
      // Every field DAO adds its fields in map order. A field that several DAOs return appears
      // once per DAO.
      Collection<MediaFieldDao> mediaFieldDaos = mediaFieldDao.values();
      for (MediaFieldDao mfd : mediaFieldDaos)
      {
        mediaFields.addAll(mfd.getCrossCollectionMediaFields(mediaCollections));
      }
      sortMediaFields(mediaFields);
      return mediaFields;
    }

    public List<MediaField> getPreviewMediaFields(List<MediaCollection> mediaCollections)
    {
      List<MediaField> mediaFields = new ArrayList<MediaField>();
      Collection<MediaFieldDao> mediaFieldDaos = mediaFieldDao.values();
      for (MediaFieldDao mfd : mediaFieldDaos)
      {
        mediaFields.addAll(mfd.getPreviewMediaFields(mediaCollections));
      }
      sortMediaFields(mediaFields);
      return mediaFields;
    }

    /**
     * Retrieves a media field within a media collection
     * 
     * @param mc MediaCollection
     * @param fieldName String
     * 
     * @return MediaField
     */
    public MediaField getMediaField(
        MediaCollection mc,
        String fieldName
    )
    {
        // Fields are scanned in display-name order, so when two fields share a name in different
        // case, the one that sorts first is returned.
        List<MediaField> mediaFields = getMediaFields(mc);
        for (MediaField mf : mediaFields)
        {
             if (mf != null && StringUtils.equalsIgnoreCase(mf.getFieldName(), fieldName))
             {
                 return mf;
             }
        }
        return null;
    }

    /**
     * Retrieves a media field within a list of media collection
     * 
     * @param mcs List MediaCollection
     * @param fieldName String
     * 
     * @return MediaField
     */

    public MediaField getMediaField(
        List<MediaCollection> mcs,
        String fieldName
    )
    {
        // The same case-insensitive search runs over the combined field list. For several
        // collections, a cross-collection field is found before a preview field of the same name.
        List<MediaField> mediaFields = getMediaFields(mcs);

        for (MediaField mf : mediaFields)
        {
            if (mf != null && StringUtils.equalsIgnoreCase(mf.getFieldName(), fieldName))
            {
                return mf;
            }
        }

        return null;
    }

    public List<String> mediaFieldSuggestionValues(
        List<MediaCollection> mcs, MediaField mf, String prefix
    )
    {
        List<String> suggestionValues = null;
        Map<String, String> toReturn = null;
        
        // For several collections, suggestions come from the facet DAO keyed by field type, and
        // only the map's display values are kept. The result is null when the facet DAO returns
        // null. For a single collection, the media DAO is asked by field name instead.
        if (CollectionUtils.isEmpty(mcs) || mcs.size() > 1){
        	toReturn = facetsDao.getUniqueValues(mf.getType(), prefix);
        	if (toReturn != null){
        	    suggestionValues = new ArrayList(toReturn.values());
        	}
        } else {
        	String fieldName = mf.getFieldName();
        	suggestionValues = lunaMediaDAO.suggestions(mcs, fieldName, prefix);
        }
        
        return suggestionValues;
    }

    /**
     * Returns a mapping contains for the media field values. The keys in the
     * map are the value stored in solr. The valued in the map are the
     * possible visual representation of the map
     * 
     * @param term String
     * @param mcs List<MediaCollection>
     * @param mf MediaField
     * 
     * @return Map<String, String>
     */
    public Map<String, String> getUniqueMediaFieldValues(
        String term, List<MediaCollection> mcs, MediaField mf
    )
    {
        Map<String, String> toReturn = null;
        
        // For several collections the facet DAO is used. For one collection, the field DAO for
        // that collection's type is used, and that type must have an entry in mediaFieldDao.
        if (CollectionUtils.isEmpty(mcs) || mcs.size()>1){
        	toReturn = facetsDao.getUniqueValues(mf.getType(), term);
        }
        else {
        	//single
        	MediaCollection collection = mcs.get(0);
        	toReturn = mediaFieldDao.get(collection.getCollectionType()).getUniqueValues(term, collection, mf);
        }
        
        return toReturn;
    }

    /**
     * Returns the instance of a specific media object
     * 
     * @param mediaId String
     * @param authenticable Authenticable
     * 
     * @return Media
     */

    public MediaResult findMedia(String mediaId, Authenticable authenticable)
    {
        MediaResult result = null;

        if (mediaId == null || authenticable == null)
        {
            return result;
        }
        
        try
        {
            // The criteria target exactly this id within the caller's own collections, using the
            // fields of those collections.
            MediaSearchCriteria criteria = new MediaSearchCriteria();
            List<String> mediaIds = new ArrayList<String>();
            mediaIds.add(mediaId);
            criteria.setMediaFields(getMediaFields(authenticable.getMediaCollections()));
            criteria.findSpecificMedia(mediaIds, authenticable.getMediaCollections());
            
            // Asks for one document from offset 0, because only the first hit is used.
            MediaSearchResult searchResults = findMedia(criteria, 0, 1);

            if (!searchResults.isEmpty())
            {
                result = (MediaResult)searchResults.getResults().get(0);
            }
        }
        catch (InvalidSearchQuery e)
        {
            result = null;
        }

        return result;
    }

    /**
     * Returns the result of a search
     * 
     * @param criteria MediaSearchCriteria
     * @param offset int
     * @param maximumNumberOfDocuments int
     * 
     * @return MediaSearchResult
     */
    public MediaSearchResult findMedia(
    	MediaSearchCriteria criteria, int offset, int maximumNumberOfDocuments
    )
    {
    	return findMedia(criteria, offset, maximumNumberOfDocuments, false);
    }

    /**
     * modify display title for the media result if requested
     *
     * @param criteria MediaSearchCriteria
     * @param offset int
     * @param maximumNumberOfDocuments int
     * @param fullData boolean
     *
     * @return MediaSearchResult
     */
    public MediaSearchResult findMedia(
    	MediaSearchCriteria criteria, int offset, int maximumNumberOfDocuments, boolean fullData
    )
    {
        // fullData selects the DAO overload that takes an extra true argument. Any exception
        // during the search or the title rewrite is logged, and null is returned instead.
        MediaSearchResult msr = null;
        try{
        	    if (fullData)
        	    {
                msr = mediaSearchDao.findMedia(criteria, offset, maximumNumberOfDocuments, true);
        	    }
        	    else
        	    {
                msr = mediaSearchDao.findMedia(criteria, offset, maximumNumberOfDocuments);
        	    }

            // determine title from field content
            if (msr != null)
            {
                for (Iterator iterator = msr.getResults().iterator(); iterator.hasNext();)
                {
                    // process self
                    MediaResult result = (MediaResult)iterator.next();

                    // Only Lucene results are rewritten. The first field value flagged as the
                    // display title replaces the displayTitle attribute. For example, with
                    // Creator, then Title (flagged), then Alt Title (flagged), the Title value is
                    // used.
                    if (result instanceof LuceneMediaResult)
                    {
                        // get media field values
                    	List<MediaFieldValue> mediaFieldValueList = ((LuceneMediaResult)result).getFieldValues();
                        if (mediaFieldValueList != null)
                        {
                        	// we have list of values
                            for(MediaFieldValue fieldValue : mediaFieldValueList)
                            {
                                // if this is the display title field, honor and return
                            	if(fieldValue.getField().isDisplayTitleField())
                                {
                                    // replace attribute with display title value attribute
                                    ((LuceneMediaResult)result).putAttribute(
                                        LuceneDocumentFactory.LuceneAttribute.displayTitle.toString(), String.valueOf(fieldValue.getValue())
                                    );
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e) {
        	log.error("Lucene search failed ", e);
        }

        return msr;
    }


    /**
     * @see com.selmevia.insight.core.domain.logic.InsightFacade#findMediaByGroup(com.selmevia.insight.core.domain.Authenticable, com.selmevia.insight.core.domain.MediaGroup, int, int)
     */
    public List<MediaResult> findMediaByGroup(
    	Authenticable authenticable, MediaGroup group, int offset, int maxMedia
    )
    {
        List<MediaResult> toReturn = new ArrayList<MediaResult>();

        // A missing caller, a missing group or a group with no ids gives an empty list.
        if (authenticable == null || group == null || CollectionUtils.isEmpty(group.getMediaIds()))
        {
            return toReturn;
        }
        // A negative maxMedia means every id in the group.
        if (maxMedia < 0){
        	maxMedia = group.getMediaIds().size();
        }
        // Takes a window of the group's ids. For example, with 10 ids, offset 4 and maxMedia 3, it
        // takes indexes 4 to 6. With maxMedia -1 it takes indexes 4 to 9. The offset must lie
        // between 0 and the list size, or subList throws. The window is a view of the group's own
        // list.
        List idList = group.getMediaIds().subList(offset, Math.min((maxMedia + offset), group.getMediaIds().size()));
        MediaSearchCriteria criteria = null;
        MediaSearchResult lunaMedia = null;

        try {
        	criteria = new MediaSearchCriteria();
	        // The search is limited to the caller's collections, and the fields come from the
	        // collection limit that the criteria compute.
	        criteria.findSpecificMedia(idList, authenticable.getMediaCollections());
	        criteria.setMediaFields(getMediaFields(criteria.getCollectionLimit()));
	        criteria.setAuthenticable(authenticable);
	        // A single search covers the whole window, so each id below is looked up in memory
	        // rather than searched again.
	        lunaMedia = findMedia(criteria, 0, idList.size());
	    }
	    catch (InvalidSearchQuery e)
	    {
	    }

        // The output keeps the group's order. Collection ids are taken from the search result, and
        // an id the search did not return is skipped. Any other id is loaded through getMedia as
        // external media.
        for (Object id : idList)
        {
        	try {
        		MediaResult media;
        		if (id instanceof String && InsightCoreUtils.isValidLunaMediaIdFormat((String)id)){
        			media = lunaMedia.getByIdentity(id);
        		}
        		else {
        			// might be an external media with a numeric id
        			media = getMedia(authenticable.getCredentials(), id);
        		}
        		if (media != null){
        			toReturn.add(media);
        		}
        	}
        	catch (DataAccessException e)
        	{
				log.error("Error getting media for "+group+" with id ["+id+"]", e);
			}

        }

        return toReturn;
    }
    
    /**
     * Works like findMediaByGroup, but wraps the list in a MediaSearchResult that carries the
     * criteria. If the search fails, the id loop is skipped and an empty result is returned.
     */
    public MediaSearchResult mediaSearchByIds(Authenticable authenticable, List idList){
    	   List<MediaResult> toReturn = new ArrayList<MediaResult>();

           MediaSearchCriteria criteria = null;
           MediaSearchResult lunaMedia = null;

           try {
           	criteria = new MediaSearchCriteria();
   	        criteria.findSpecificMedia(idList, authenticable.getMediaCollections());
   	        criteria.setMediaFields(getMediaFields(criteria.getCollectionLimit()));
   	        criteria.setAuthenticable(authenticable);
   	        lunaMedia = findMedia(criteria, 0, idList.size());
   	    }
   	    catch (InvalidSearchQuery e)
   	    {
   	    }
           
           if (lunaMedia != null){
	           for (Object id : idList)
	           {
	           	try {
	           		MediaResult media;
	           		if (id instanceof String && InsightCoreUtils.isValidLunaMediaIdFormat((String)id)){
	           			media = lunaMedia.getByIdentity(id);
	           		}
	           		else {
	           			// might be an external media with a numeric id
	           			media = getMedia(authenticable.getCredentials(), id);
	           		}
	           		if (media != null){
	           			toReturn.add(media);
	           		}
	           	}
	           	catch (DataAccessException e)
	           	{
	   				log.error("Error getting media for ids ["+idList+"]", e);
	   			}
	
	           }
           }
           MediaSearchResult sr = new MediaSearchResult(toReturn);
           sr.setSearchCriteria(criteria);
           
           return sr;
        
    }
    
    public MediaSearchResult mediaSearchByGroupAllCollections(
        	Authenticable authenticable, MediaGroup group, int offset, int maxMedia
        )
    	{
    	
      if (authenticable == null || group == null || 
          CollectionUtils.isEmpty(group.getMediaIds()))
      {
          // Unlike the list-returning variants, this returns null rather than an empty result when
          // there is nothing to search.
          return null; 
      }
      if (maxMedia < 0)
      {
       maxMedia = group.getMediaIds().size();
      }
      // The ids are copied first, so the window passed on is not a view of the group's list.
      List mids = new ArrayList(group.getMediaIds());
      List idList = mids.subList(offset, Math.min((maxMedia + offset), 
                          group.getMediaIds().size()));
      
      return mediaSearchByIds(authenticable, idList);
    	}

    public List<MediaResult> findMediaByGroupAllCollections(
    	Authenticable authenticable, MediaGroup group, int offset, int maxMedia
    )
    {
        List<MediaResult> toReturn = new ArrayList<MediaResult>();

        if (authenticable == null || group == null || CollectionUtils.isEmpty(group.getMediaIds()))
        {
            return toReturn;
        }
        if (maxMedia < 0){
        	maxMedia = group.getMediaIds().size();
        }
        List idList = group.getMediaIds().subList(offset, Math.min((maxMedia + offset), group.getMediaIds().size()));
        MediaSearchCriteria criteria = null;
        MediaSearchResult lunaMedia = null;
        
        try {
        	criteria = new MediaSearchCriteria();
	        
        	// The search covers every collection the DAO knows about, not just the caller's
        	// collections.
        	criteria.findSpecificMedia(idList, mediaCollectionDao.getAllMediaCollections());
	        criteria.setMediaFields(getMediaFields(criteria.getCollectionLimit()));
	        criteria.setAuthenticable(authenticable);
	        
	        lunaMedia = findMedia(criteria, 0, idList.size());
	    }
	    catch (InvalidSearchQuery e)
	    {
	    }

        for (Object id : idList)
        {
        	try {
        		MediaResult media;
        		if (id instanceof String && InsightCoreUtils.isValidLunaMediaIdFormat((String)id)){
        			media = lunaMedia.getByIdentity(id);
        			// Each collection id is loaded through the three-argument getLunaMedia with
        			// field values, using the caller's credentials, so the permission rules still
        			// apply to each media.
        			media = getLunaMedia(authenticable.getCredentials(), (String)id, true);
        		}
        		else {
        			// might be an external media with a numeric id
        			media = getMedia(authenticable.getCredentials(), id ,false);
        		}
        		if (media != null){
        			toReturn.add(media);
        		}
        	}
        	catch (DataAccessException e)
        	{
				log.error("Error getting media for "+group+" with id ["+id+"]", e);
			}

        }

        return toReturn;
    }
    
    // Facet data
    /**
     * Returns the facets for some search results
     * 
     * @param searchResult MediaSearchResult
     * 
     * @return Facets
     */
    public Facets getMediaFacets(
        MediaSearchResult searchResult, String sortOption
    )
    {
        // sortOption is passed straight to the facet DAO. generateSiteMap passes "count".
        return facetsDao.generateFacets(searchResult, sortOption);
    }
    
    /**
     * Returns list of facet objects based on the passed in search criteria. 
     * 
     * @param criteria MediaSearchCriteria
     *           
     */
    public Facets getMediaFacets(
    	MediaSearchCriteria criteria
    	)
    {
    	Facets facets = null;
        if (criteria != null)
        {
            // The query string is built only so it can be written to the debug log. The facets
            // themselves come from the criteria.
            String generatedQueryString = LuceneSearchCriteriaParserDeprecated.getInstance().generateQueryString(criteria);
            log.debug("generatedQueryString = "+generatedQueryString);
            facets = facetsDao.generateFacets(criteria);
        }
    	   	
         return facets;
    }
    
    public List<String> getAllFacetValues()
    {
    	return facetsDao.getFacetValues(getMediaFields((MediaCollection)null));
    }

    public Facets getRelatedItemFacets(
    	MediaCollection mc, String relatedItemField, String prefix
    )
    {
        return facetsDao.generateRelatedItemFacets(mc, relatedItemField, prefix);
    }

    // collections
    public ExtendedCollectionProperties getDefaultExtendedCollectionProperties()
    {
        return mediaCollectionDao.getDefaultExtendedCollectionProperties();
    }
    
    public ExtendedCollectionProperties getAllCollectionsExtendedCollectionProperties()
    {
        return mediaCollectionDao.getAllCollectionsExtendedCollectionProperties();
    }
    
    /**
     * Returns the collection for a given id
     * 
     * @param id String
     * 
     * @return MediaCollection
     */
    public MediaCollection getMediaCollection(
        String id
    )
    {
        // Each call fetches the collection's fields again, so the returned object always carries a
        // current field list.
        MediaCollection mc = mediaCollectionDao.getMediaCollection(id);
       if (mc != null)
        {
            // suspend the collection when its fields cannot be retrieved
        	List<MediaField> mfs = getMediaFields(mc);
        	
        	if (mfs == null){
        		// A collection whose fields cannot be found is suspended through the DAO and
        		// reported as missing.
        		mediaCollectionDao.suspendMediaCollection(mc);
    	    	return null;
    	    } else {
    	    	mc.setMediaFields(mfs);
    	    	// The count is looked up only when it is 0 or less, so a positive count the DAO
    	    	// already holds is kept.
    	    	if (mc.getTotalMediaCount() <= 0){
    	    		setMediaCount(mc);
    	    	}
        	}
    	}
    	
        return mc;
    }
    
	public void setMediaCount(MediaCollection mc){
        if (lunaMediaDAO != null){
        	// This does nothing when lunaMediaDAO is not set. The long count is cast down to int.
        	mc.setTotalMediaCount((int)lunaMediaDAO.getCountByCollectionId(mc.getId()));
        }    	
	}
	
    /**
     * Returns all collections for a given group that the user does not
     * have access to.
     * 
     * @param authenticable Authenticable
     * @param group MediaGroup
     * 
     * @return List MediaCollection
     */
    public List<MediaCollection> getUnavailableCollectionsForGroup(Authenticable authenticable, MediaGroup group)
    {
        List<MediaCollection> toReturn = new ArrayList<MediaCollection>();

        if (authenticable == null || group == null)
        {
            return toReturn;
        }
        
        String collId = null;
        MediaCollection tempColl = null;
        List<MediaCollection> groupCollections = new ArrayList<MediaCollection>();

        // Without isLuna7, every media in the group is searched across all collections. The
        // collection id is read according to the result's exact class, so a subclass of these
        // classes gets no collection.
        if (!isLuna7){
	        List<MediaResult> media = findMediaByGroupAllCollections(authenticable, group);
	        
	        for (Iterator iterator = media.iterator(); iterator.hasNext();)
	        {
	            MediaResult m = (MediaResult)iterator.next();
	            
	            if (m.getClass().toString().equalsIgnoreCase(LuceneMediaResult.class.toString())){
	            	LuceneMediaResult res = (LuceneMediaResult)m;
	                collId = InsightCoreUtils.getCollectionIdFromLunaMediaId(res.getId().toString());
	            }
	            else if (m.getClass().toString().equalsIgnoreCase(LunaMedia.class.toString())){
	            	collId = InsightCoreUtils.getCollectionIdFromLunaMediaId(((LunaMedia)m).getId().toString());
	            }
	            else if (m.getClass().toString().equalsIgnoreCase(ExternalMedia.class.toString())){
	            	collId = InsightCoreUtils.getCollectionIdFromLunaMediaId(((ExternalMedia)m).getObjectId());
	            }
	            else {
	            	collId = null;
	            }
	
	            if (StringUtils.isNotEmpty(collId)){
	                tempColl = getMediaCollection(collId);
	                if (tempColl != null && !groupCollections.contains(tempColl)){
	                	groupCollections.add(tempColl);
	                }
	            }
	        }
        } else {
	        // With isLuna7, the collection is read straight from each id. Numeric ids are external
	        // media and are skipped. StringUtils.isNumeric returns true for an empty string, so an
	        // empty id is skipped too.
	        List<String> mediaIds = group.getMediaIds();

	        if (mediaIds != null && !mediaIds.isEmpty()){
	        	for(String id :  mediaIds){
	        		if (!StringUtils.isNumeric(id)){
	        			collId = InsightCoreUtils.getCollectionIdFromLunaMediaId(id);
		                tempColl = getMediaCollection(collId);
		                if (tempColl != null && !groupCollections.contains(tempColl)){
		                	groupCollections.add(tempColl);
		                }
	        		}
	        	}
	        }
        	
        }
        
        
        // A collection is unavailable when the user's list does not contain it by equals. Each
        // collection is reported once, in the order first seen.
        List<MediaCollection> userCollections = authenticable.getMediaCollections();

        for (MediaCollection mc : groupCollections){
            if (!userCollections.contains(mc)) {
                toReturn.add(mc);
            }
        }

        return toReturn;
    }

    /**
     * Returns all public media collections
     * 
     * @return List MediaCollection
     */
    public List<MediaCollection> getPublicMediaCollections()
    {
    	log.debug("getPublicMediaCollections(): ");
        // Every call loads the fields and counts the media of every public collection again.
        List<MediaCollection> mcs = mediaCollectionDao.getPublicMediaCollections();
        log.debug("getPublicMediaCollections(): public media collections size = "+(mcs!= null? mcs.size():0));
        
        if(CollectionUtils.isNotEmpty(mcs)){
        	long start = System.currentTimeMillis();
        	for (MediaCollection mc : mcs)
        	{
        		if (mc != null){
        			log.debug("getPublicMediaCollections(): before getting media fields.");
        			mc.setMediaFields(getMediaFields(mc));
        			log.debug("getPublicMediaCollections(): before counts the number.");
        			setMediaCount(mc);
        			log.debug("getPublicMediaCollections(): after counts the number.");
        		}
        	}
        	long end = System.currentTimeMillis();
        	// Integer division drops the fraction, so a run of 1999 ms is logged as 1 second.
        	log.debug("getPublicMediaCollections(): total "+(end-start)/1000+" seconds.");
        }

        return mcs;
    }

    public ArrayList<MediaCollection> getMultipleMediaCollections(ArrayList ids)
    {
        ArrayList<MediaCollection> mediaCollections = new ArrayList<MediaCollection>();

        // Each id is cast to String, so the list must hold Strings. An id that getMediaCollection
        // cannot load is left out.
        for (Object id : ids)
        {
            MediaCollection mc = getMediaCollection((String)id);

            if (mc != null)
            {
                mediaCollections.add(mc);
            }
        }

        // Alphabetize and sort this list
        Collections.sort(mediaCollections, new MediaCollectionComparator());

        return mediaCollections;
    }

    public Authenticable authenticate(String ipAddress)
    {
    	// Returns null when no IP range matches. Otherwise the range's collections are loaded from
    	// its credentials' authorized ids.
    	IpRange matchingIpRange = authenticationDao.authenticate(ipAddress);
    	
    	if (matchingIpRange != null)
        {
            matchingIpRange.setMediaCollections(getMultipleMediaCollections(matchingIpRange.getCredentials().getAuthorizedCollectionIds()));
        }
    	
        return matchingIpRange;
    }

    public User getUser(String username){
    	// The user is looked up with a null IP address.
    	User user = authenticationDao.getUser(username, null);
    	return user;
	}

    public Authenticable authenticate(IpAddressUsernamePasswordToken token)
		throws DataAccessException 
	{
		// Looking up the user first decides the path. If the user is unknown, the DAO
		// authenticates the token directly, and a null result passes through because
		// loadUserCollections ignores null. An enabled user has the full collection list handed to
		// the JDBC DAO before the password check, and if that cast or call fails it is logged and
		// authentication still goes ahead.
		User user = authenticationDao.getUser(token.getUsername(), token.getIpAddress());
        if (user == null){
        	user = (User)authenticationDao.authenticate(token);
        } else if (user.isEnabled()){
        	try {
        		((JdbcAuthenticationDao) authenticationDao).setMediaCollectionList(mediaCollectionDao.getAllMediaCollections());
			} catch (Exception e) {
				 log.error("Exception in authenticate()", e);
			}
        	user = (User)authenticationDao.authenticate(token);
        } else if (!user.isEnabled()){
        	// A disabled user is rejected before the password is checked.
        	throw new AuthenticationFailureException ("User not enabled.");
        }

    	// set this user's media collections
    	loadUserCollections(user);

		return user;
	}

	public Authenticable authenticate(String ipAddress, String username, String password)
	throws DataAccessException
	{		
		// Builds the same token the token-based authenticate expects, so both entry points share
		// one path.
		IpAddressUsernamePasswordToken token =
			new IpAddressUsernamePasswordToken(username, password);
		
		token.setIpAddress(ipAddress);
		
		return authenticate(token);
	}

	public Map<Integer, String> getAllUsers()
	{
		// Passes false straight to the DAO; its meaning is set there.
		return authenticationDao.getAllUsersMap(false);
	}
	
	public synchronized void	processForgotPassword(String email, String ipAddress)
	throws DataAccessException
	{
		// retrieve the user.
		User user = authenticationDao.getUserByEmailAddress(email, ipAddress);
		// An unknown address and a disabled account raise the same exception.
		if (user == null || !user.isEnabled()){
        	throw new AuthenticationFailureException ("User not enabled.");
        }
		
		// assign a generated password
		user.setPassword(authenticationDao.generateRandomPassword(10));
		
		// send that password in plain text to the user through email.
		sendEmailDao.sendForgotPassword(user.getEmail(), user.getFirstName(), user.getPassword());
		
		// store the password in an encrypted format
		String encrptedPassword = PasswordEncryptUtils.digest(user.getPassword());
		user.setPassword(encrptedPassword);
		saveUser(user);
	}
	
	public synchronized void saveUser(User user)
	throws DataAccessException
	{
		// Disabled users cannot be saved. After saving, the caller's User object gets its
		// collections and folders loaded again.
		if (!user.isEnabled()){
        	throw new AuthenticationFailureException ("User not enabled.");
        }

        authenticationDao.saveUser(user);
        
        loadUserCollections(user);
	}

	/**
	 * Creates the user if the passed in User has a distinct user name. If not
	 * an AuthenticationFailureException is thrown. If all is well, we set the
	 * default credentials and email the user with thier account information.
	 * 
	 * @param User user
	 */
	public void	registerUser(User user)
	throws AuthenticationFailureException, InsufficientPermissionException
	{
		// make sure this is a unique username
		if (isUsernameTaken(user.getUsername())){
			// The name check and the save that follows are separate DAO calls.
			throw new AuthenticationFailureException ("Username is already taken.");
		}

        // New users get the default credentials and are enabled before saveUser runs, because
        // saveUser rejects disabled users. If the welcome email fails, the error is only logged
        // and the account stays registered.
        user.setCredentials(authenticationDao.getDefaultCredentials());
        user.setCredentialsId(authenticationDao.getDefaultCredentials().getId());
        user.setEnabled(true);
        // save the user
        saveUser(user);
        // send the user an enthusiastic email

        try
		{
			sendEmailDao.sendNewRegistrationEmail(user.getEmail(), user.getUsername());
		}
		catch (EmailFailureException e)
		{
			log.error(e.getMessage(), e);
		}
	}

	public boolean isUsernameTaken(String username)
	{
		// The DAO reports whether a name is unique, so the result is inverted to mean "taken".
		boolean toReturn = !authenticationDao.isUniqueName(username);

		return toReturn;
	}
	
	
	/**
	 * @see com.selmevia.insight.core.domain.logic.InsightFacade#isUserEmailTaken(java.lang.String, java.lang.String)
	 */
	public boolean isUserEmailTaken(String userEmail, String ipAddress)
	{
		boolean toReturn = false;
		User u = null;
		
		// If the lookup throws a DataAccessException, the address is reported as not taken.
		try {
			// Is it unique?
			u = authenticationDao.getUserByEmailAddress(userEmail, ipAddress);
			if(u != null){
				toReturn = true;
			}
		}
		catch (DataAccessException e) {
			// nothing to do
		}

		return toReturn;
	}

    public List<Presentation> getPresentations(int sampleSize)
    {
        // The DAO returns a sample of the given size, and any missing usernames are filled in
        // afterwards.
        List<Presentation> presentation = presentationDao.getPresentations(sampleSize);

        addPresentationUsername(presentation);

        return presentation;
    }

    
    public List<Presentation> getPresentations(User user)
    {
        if (!user.isEnabled()){
        	throw new AuthenticationFailureException ("User not enabled.");
        }

        return presentationDao.getPresentations(user);
    }

    public Presentation getPresentation(User user, int presentationId)
    {
    	if (!user.isEnabled()){
        	throw new AuthenticationFailureException ("User not enabled.");
        }

        // Loads all of the user's presentations and returns the first whose int id matches, or
        // null.
        List<Presentation> presentations = getPresentations(user);

        for (Presentation p : presentations)
        {
        	if ( p != null && p.getId() == presentationId){
        		return p;
        	}
        }
        return null;
    }

    public Presentation getPresentation(Authenticable authenticable,
                                        int pId, String password)
    {
    	User user = null;

    	if (authenticable instanceof User){
    		user = (User) authenticable;
    	}

    	Presentation toReturn = null;
    	Presentation presentation = presentationDao.getPresentation(pId);

    	if (presentation != null){
    		// The owner always gets the presentation. Anyone else gets it only when it is publicly
    		// viewable and either has no password or the given password matches exactly, with case
    		// counted. A null password never matches a set one.
    		if (user != null && user.getId() == presentation.getUserId()){
    			toReturn = presentation;
    		} else if (presentation.isPubliclyViewable()){

    			if (StringUtils.isEmpty(presentation.getPassword())){
    				toReturn = presentation;
    			} else if (presentation.getPassword().equals(password)){
    				toReturn = presentation;
    			}
    		}

    	}

    	return toReturn;
    }

    /**
     * @param sampleSize the size of desired result
     * @return List<Presentation> result of public presentations
     */
    public List<Presentation>	getPublicPresentations(int sampleSize){

    	// Three times the sample is fetched and walked from the last index down, keeping public
    	// presentations until sampleSize are found. For example, sampleSize 4 asks for 12 and
    	// stops after 4 public ones. Fewer come back when the sample holds fewer public
    	// presentations.
    	List<Presentation> presentations = getPresentations(sampleSize*3);
    	List<Presentation> publicPresentations = new ArrayList<Presentation>();
    	int publicPresentationSize = 0;

    	for(int i= presentations.size()-1; i>=0; i--){
    		Presentation s =  presentations.get(i);
    		if (publicPresentationSize >= sampleSize) break;
    		if ( s != null && s.isPubliclyViewable()){
    			publicPresentations.add(s);
    			publicPresentationSize++;
    		}
    	}

    	return publicPresentations;
    }

    public List<Presentation> getPresentations(SearchCriteria presentationSearchCriteria, User user)
    {
    	List<Presentation> searchResults = executePresentationSearch(presentationSearchCriteria, user);
    	
        // getSearchText must not be null. When it is not blank, results are ordered by the
        // comparator built from that text.
        if (!presentationSearchCriteria.getSearchText().trim().equals("")){
        	Collections.sort(searchResults,
                             new DisplayableComparator(presentationSearchCriteria.getSearchText()));
        }
        
        addPresentationUsername(searchResults);

        return searchResults;
    }

    /**
     * Returns the slides of a presentation with their media loaded,
     * without looking up media in the library.
     *
     * @param authenticable
     * @param p
     * @param includeMediaFieldValues
     * @return
     * @throws DataAccessException
     */
    public List<Slide> getSlides(Authenticable authenticable, Presentation p,
    		boolean includeMediaFieldValues) throws DataAccessException
    {
    	 // A null library URL turns off the library fallback for media that cannot be found.
    	 return getSlides(authenticable, p, includeMediaFieldValues, null);
    }

    /**
     * This code retrieves the <code>Media</code> files
     * for a user <code>Authenticables</code> and a
     * <code>Presentation</code> slides.
     *
     * If the slides include IDs that are not retrieved by
     * Luna Insight Media DB, and <code>lunaLibraryUrl</code>
     * is not null, try to fetch the media details from
     * <code>lunaLibraryUrl</code>.
     *
     * @param authenticable
     * @param p
     * @param includeMediaFieldValues
     * @return
     * @throws DataAccessException
     */
    public List<Slide> getSlides(Authenticable authenticable, Presentation p,
    		boolean includeMediaFieldValues, String lunaLibraryUrl) throws DataAccessException
    {
        List<Slide> slides = presentationDao.getSlides(p);

        // With a null caller or presentation, the slides come back without any media attached.
        if (authenticable == null || p == null)
        {
            return slides;
        }

        Media media = null;

        if (!CollectionUtils.isEmpty(slides)){

        	for (Slide slide : slides){

        		Date slideStartTime = new Date();

				for (SlideMedia sm : slide.getSlideImages()){

					Date startTime = new Date();

					try
					{
						// Each slide media is loaded on its own. A DataAccessException for one
						// media is logged, and that slot is left without media.
						media = getMedia(authenticable.getCredentials(), sm.getMediaId(), includeMediaFieldValues);
					}
					catch (DataAccessException e)
					{
						log.info(sm +" contains invalid media: ", e);
						media = null;
					}

					if(media == null && lunaLibraryUrl != null  ){
						// The library is asked only when a URL was given and the id's collection
						// part is "DEFAULT~0~0". The numeric media id is taken out of the full id
						// and sent with the caller's user id.
						if ("DEFAULT~0~0".equals(InsightCoreUtils.getCollectionIdFromLunaMediaId(sm.getMediaId()))){

							media = getExternalMediaDetails(
									String.valueOf(InsightCoreUtils.getMediaIdFromLunaMediaId(sm.getMediaId())),
									authenticable.getId(), lunaLibraryUrl, true);
						}
					}

					// The media is set even when it is null, so a media loaded earlier on this
					// object is cleared.
					sm.setMedia(media);

					// Times are logged in milliseconds at info level for each media and for each
					// slide.
					log.info("Time to get the media ="+(new Date().getTime() - startTime.getTime()));
				}
				log.info("Time to get the slide data = "+(new Date().getTime() - slideStartTime.getTime()));
			}
        }

        return slides;
    }

    private List<String>	getLunaMediaIds(List<Slide> slides){
    	List<String> mediaIds = new ArrayList<String>();

         if (!CollectionUtils.isEmpty(slides)){
         	for (Slide slide : slides){
 				for (SlideMedia sm : slide.getSlideImages()){
 					String mediaId = sm.getMediaId();
 					// Collects each distinct id once, in slide order, and leaves out all-digit
 					// ids, which belong to external media.
 					if (!mediaIds.contains(mediaId)){
 						if(!NumberUtils.isDigits(mediaId)){
 							mediaIds.add(mediaId);
 						}
 					}
 				}
         	}
         }

        return mediaIds;

    }

    /**
     * Loads medias in mass.
     * @param slides
     */
    private void loadMedias(List<Slide> slides){

    	List<String> lunaMediaIds = getLunaMediaIds(slides);
    	log.info("Starts mass media load");
    	// Every media DAO is asked to load image files for the full id list, whatever collection
    	// type the ids belong to.
    	for (MediaDao dao: mediaDao.values())
        {
            dao.getImageFiles(lunaMediaIds);
        }
    	log.info("Stops mass media load");
    }

	public List<MediaCollection> getUnavailableCollectionsForPresentation(Authenticable authenticable, Presentation p)
	throws DataAccessException
	{
		List<MediaCollection> toReturn = new ArrayList<MediaCollection>();
        List<MediaCollection> tempList = new ArrayList<MediaCollection>();
		List<Slide> slides = presentationDao.getSlides(p);

        if (authenticable == null || p == null || CollectionUtils.isEmpty(slides))
        {
            return toReturn;
        }
        List<SlideMedia> images = new ArrayList<SlideMedia>();
        List idList = new ArrayList();
        MediaGroup tempGroup = new MediaGroup();
        tempGroup.setMediaIds(new ArrayList<String>());

		// idList builds up across slides, so each pass checks every id seen so far. The
		// collections found are merged into the result without duplicates.
		for (Slide slide : slides){
			images = slide.getSlideImages();

			for (SlideMedia s : images){
				idList.add(s.getMediaId());
			}

			tempGroup.addMedia(idList);

			tempList = getUnavailableCollectionsForGroup(authenticable, tempGroup);

			for (MediaCollection mc : tempList){
				if (!toReturn.contains(mc)){
	                toReturn.add(mc);
	            }
			}
		}

		return toReturn;
	}

    public synchronized void savePresentation(Presentation p) throws DataAccessException
    {
        // Marked synchronized, so it runs one at a time with every other synchronized method on
        // this facade.
        presentationDao.savePresentation(p);
    }

    public synchronized void deletePresentation(Presentation p)
    {
        presentationDao.deletePresentation(p);
    }

    public synchronized void saveSlide(Slide s)
    throws DataAccessException
    {
        presentationDao.saveSlide(s);
    }

    public void	saveSlides(List<Slide> slides)
    throws DataAccessException
    {
        // A null list does nothing. Each slide is saved through its own synchronized call, so the
        // slides are not saved as one atomic step.
        if (slides != null){
            for (Slide s : slides){
                saveSlide(s);
            }
        }
    }

    public synchronized void saveSlideImages(Slide s)
    throws DataAccessException
    {
        presentationDao.saveSlideMedia(s);
    }

    public synchronized void deleteSlide(Slide slide) throws DataAccessException
    {
    	presentationDao.deleteSlide(slide);
    }

    public synchronized void deleteSlideImage(Slide slide, SlideMedia sm) throws DataAccessException
    {
    	presentationDao.deleteSlideImage(slide, sm);
    }

    public synchronized void deleteAllSlideImages(Slide slide) throws DataAccessException
    {
    	presentationDao.deleteAllSlideMedia(slide);
    }

    public void saveMediaGroup(MediaGroup mediaGroup) throws DataAccessException
    {
        mediaGroupsDao.saveMediaGroup(mediaGroup);
    }
    
    public int getMediaCount(List<MediaCollection> mcs){
    	
    	// With isLuna7, the per-collection counts are summed. The compound += quietly narrows each
    	// long count into the int total. Otherwise the facet DAO counts the media.
    	if (isLuna7) {
    		int totalCount=0;
    		for (MediaCollection mc : mcs){
    	           totalCount += lunaMediaDAO.getCountByCollectionId(mc.getId()); 
    	    }
    		return totalCount;
    	}
    	else {
            return facetsDao.getMediaCount(mcs);
    	}
  
    }

	/**
	 * @param mediaGroups
	 */
	private void addUsername(List<MediaGroup> mediaGroups) {
        // Only groups without a username get one. A failed lookup leaves the name null.
        for (MediaGroup mg : mediaGroups) {
            if (mg.getUsername() == null) {
                try {
					User user = authenticationDao.getUser(mg.getUserId());
					if (user != null){
						mg.setUsername(user.getUsername());
					}
				} catch (DataAccessException e){
				}
            }
        }
	}
	
    public List<MediaGroup> getMediaGroups(int sampleSize)
    {
    		List<MediaGroup> publicMediaGroups = mediaGroupsDao.getMediaGroups(sampleSize);

        addUsername(publicMediaGroups);

        return publicMediaGroups;
    }
    
    
    public List<MediaGroup> getAllMediaGroups()
    {
        return mediaGroupsDao.getAllMediaGroups();
    }
    
    public List<Presentation> getAllPresentations()
    {
        return presentationDao.getAllPresentations();
    }

    public List<MediaGroup> getMediaGroups(User user)
    {
    	// A null user is allowed and passed to the DAO. A disabled user is rejected.
    	if (user != null && !user.isEnabled()){
    		throw new AuthenticationFailureException ("User not enabled.");
    	}

        return mediaGroupsDao.getMediaGroups(user);
    }

    public List<MediaGroup> getMediaGroups(SearchCriteria groupSearchCriteria, boolean includePublicGroups)
    {
        //Execute a media group search
    	List<MediaGroup> searchResults = executeMediaGroupSearch(groupSearchCriteria, includePublicGroups);

        // When the search text is not blank, the results are ordered by the comparator built from
        // that text. An empty-name search still passes through executeMediaGroupSearch first.
        if (!groupSearchCriteria.getSearchText().trim().equals("")){
        	
        	Collections.sort(searchResults,
                             new DisplayableComparator(groupSearchCriteria.getSearchText()));
        }

        addUsername(searchResults);

        return searchResults;
    }

    public MediaGroup getMediaGroup(int groupId, User user, String password)
    {
        MediaGroup toReturn = null;
        // Access follows the same rules as getPresentation: the owner always, anyone else only for
        // a public group with no password or an exactly matching one.
        MediaGroup group = mediaGroupsDao.getMediaGroup(groupId);

        if (group != null){

        	if (user != null && user.getId() == group.getUserId()){
        		toReturn = group;
        	} else if (group.isPubliclyViewable()){

    			if (StringUtils.isEmpty(group.getPassword())){
    				toReturn = group;
    			} else if (group.getPassword().equals(password)){
    				toReturn = group;
    			}
    		}

        }

        return toReturn;
    }

    public MediaGroup getMediaGroup(int groupId, User user)
    {
    	// No password is passed, so a non-owner gets only public groups that have no password.
    	if (user != null && !user.isEnabled()){
        	throw new AuthenticationFailureException ("User not enabled.");
        }
        return getMediaGroup(groupId, user, null);
    }

    public synchronized void addMediaToGroup(int groupId, Object mediaId,
                                             User user)
    throws DataAccessException
    {
        // The group is read through the access rules, and the media through the user's
        // credentials. The media is added only when the enabled user owns the group and the media
        // was found.
        MediaGroup group = getMediaGroup(groupId, user);
        Media media = getMedia(user.getCredentials(), mediaId);

        if (user != null &&
            user.isEnabled() &&
            group.getUserId() == user.getId() && media != null)
        {
        	addMediaToGroup(group, media);
        }
    }


    public synchronized void addMediaToGroup(List mediaIds, int groupId, User user)
    throws DataAccessException
    {
    	// Each id is resolved through getMedia, and ids that cannot be resolved are skipped. The
    	// group is saved once, after all additions.
    	MediaGroup group = getMediaGroup(groupId, user, null);

    	if (user != null && user.isEnabled() && group.getUserId() == user.getId()){

	        for (Object obj : mediaIds){
		        Media media = getMedia(user.getCredentials(), obj);

				if (media != null){
					group.addMedia(media.getIdentity());
				}

	        }

	        // The lock covers only the DAO save. It is the same lock addMediaToDefaultGroup(Media,
	        // User) holds.
	        addToMediaGroupLock.lock();
	        try
	        {
	            //possible recursive lock
	            mediaGroupsDao.saveMediaGroup(group);
	        }
	        finally
	        {
	            addToMediaGroupLock.unlock();
	        }
    	}
    }



    public synchronized void addMediaToGroup(List mediaIds, int groupId, User user, String libraryUrl)
    throws DataAccessException
    {
    	MediaGroup group = getMediaGroup(groupId, user, null);

    	if (user != null && user.isEnabled() && group.getUserId() == user.getId()){
	   
    		// Details are fetched from the library in one request, and each media is then added
    		// with its own save.
    		List<ExternalMedia> myMediaList = getExternalMediaDetails(mediaIds, user.getId(), libraryUrl, false);

    		for (Media media : myMediaList){
    			addMediaToGroup(group, media);
    		}
    	}
    }




    public void	addMediaToDefaultGroup(String mediaId, User user)
    throws DataAccessException
    {
        if (!user.isEnabled()){
            throw new AuthenticationFailureException ("User not enabled.");
        }
    	// A default group id below 1 means the user has none.
    	if (user.getDefaultGroupId() < 1){
    		throw new DataRetrievalFailureException("User has no default group defined.");
    	}
    	addMediaToGroup(user.getDefaultGroupId(), mediaId, user);
    }

    public void addMediaToDefaultGroup(Media media, User user)
    throws DataAccessException
    {
        if (!user.isEnabled()){
            throw new AuthenticationFailureException ("User not enabled.");
        }
    	if (user.getDefaultGroupId() < 1){
    		throw new DataRetrievalFailureException("User has no default group defined.");
    	}

    	// Both the group lookup and the save run under the lock, so two concurrent additions to a
    	// default group are saved one after the other.
    	addToMediaGroupLock.lock();

        try
        {
            MediaGroup group = getMediaGroup(user.getDefaultGroupId(), user);
            addMediaToGroup(group, media);
        }
        finally
        {
            addToMediaGroupLock.unlock();
        }
    }

    public List<Media> getMediaForGroup(Authenticable authenticable, MediaGroup group)
    {
    	return getMediaForGroup(authenticable, group, false);
    }

    /**
     * @see com.selmevia.insight.core.domain.logic.InsightFacade#getMediaForGroup(com.selmevia.insight.core.domain.Authenticable, com.selmevia.insight.core.domain.MediaGroup, boolean)
     */
    public List<Media> getMediaForGroup(Authenticable authenticable, MediaGroup group, boolean includeMediaFieldValues){
    	// Offset 0 with a max of -1 means the whole group.
    	return getMediaForGroup(authenticable, group, 0, -1, includeMediaFieldValues);
    }

    /**
     * @see com.selmevia.insight.core.domain.logic.InsightFacade#getMediaForGroup(com.selmevia.insight.core.domain.Authenticable, com.selmevia.insight.core.domain.MediaGroup, int, int)
     */
    public List<Media> getMediaForGroup(Authenticable authenticable, MediaGroup group, int offset, int maxMedia){
    	return getMediaForGroup(authenticable, group, offset, maxMedia, false);
    }

    /**
     * @see com.selmevia.insight.core.domain.logic.InsightFacade#getMediaForGroup(com.selmevia.insight.core.domain.Authenticable, com.selmevia.insight.core.domain.MediaGroup, int, int, boolean)
     */
    public List<Media> getMediaForGroup(
    	Authenticable authenticable, MediaGroup group, int offset, int maxMedia, boolean includeMediaFieldValues
    )
    {
        List<Media> toReturn = new ArrayList<Media>();

        if (authenticable == null || group == null){
            return toReturn;
        }

        // A negative maxMedia takes every id. The window works as in findMediaByGroup. Any
        // exception for one id is logged and the loop goes on to the next.
        if (maxMedia < 0){
        	maxMedia = group.getMediaIds().size();
        }

        List idList = group.getMediaIds().subList(offset, Math.min((maxMedia + offset), group.getMediaIds().size()));

        for (Object id : idList){

            try
            {
                Media media = getMedia(authenticable.getCredentials(), id, includeMediaFieldValues);

                if (media != null)
                {
                    toReturn.add(media);
                }
            }
            catch (DataAccessException e)
            {
                log.error("error getting media for group: "+group, e);
            }
            catch (Exception e)
            {
                log.error("error getting media for group: "+group, e);
            }
        }

        return toReturn;
    }

    /**
     * @see com.selmevia.insight.core.domain.logic.InsightFacade#findMediaByGroup(com.selmevia.insight.core.domain.Authenticable, com.selmevia.insight.core.domain.MediaGroup)
     */
    public List<MediaResult> findMediaByGroup(Authenticable authenticable, MediaGroup group)
    {
    	List<MediaResult> toReturn = new ArrayList<MediaResult>();

    	if (group != null && group.getMediaIds() != null){
    		// Asks for the whole group from offset 0.
    		toReturn.addAll(findMediaByGroup(authenticable, group, 0, group.getMediaIds().size()));
    	}

        return toReturn;
    }
    
    public MediaSearchResult mediaSearchResultByGroupAllCollections(Authenticable authenticable, MediaGroup group)
    {
    	MediaSearchResult sr = null;
        
        if (group != null && group.getMediaIds() != null){
            // Returns null when the group or its ids are missing.
            sr = mediaSearchByGroupAllCollections(authenticable, group, 0, group.getMediaIds().size());
        }
        
         return sr;
    }
    
    public List<MediaResult> findMediaByGroupAllCollections(Authenticable authenticable, MediaGroup group)
    {
    	List<MediaResult> toReturn = new ArrayList<MediaResult>();

    	if (group != null && group.getMediaIds() != null){
    		toReturn.addAll(findMediaByGroupAllCollections(authenticable, group, 0, group.getMediaIds().size()));
    	}

        return toReturn;
    }

    public synchronized void deleteMediaGroup(MediaGroup mg)
    {
        mediaGroupsDao.deleteMediaGroup(mg);
    }

    public synchronized void removeMediaFromGroup(MediaGroup mediaGroup,
                                                  List selectedMediaIds,
                                                  User user)
    {


        // Only an enabled owner can remove media. Other callers are ignored without an error.
        if (user != null &&
            user.isEnabled() &&
            mediaGroup.getUserId() == user.getId())
        {
            mediaGroup.removeMedia(selectedMediaIds);
            mediaGroupsDao.saveMediaGroup(mediaGroup);
        }
    }

    public Annotation getAnnotation(int anttId, User user)
    {
    	Annotation toReturn = null;
    	// The annotation DAO must be the JDBC type, because each annotation method casts to it.
    	Annotation annotation = ((JdbcAnnotationDao)annotationDao).getAnnotation(anttId);

    	if (annotation != null){
    		toReturn = annotation;
    	}

    	return toReturn;
    }

    public int getAnnotationCount(String mid, int mgid, User user)
    {
    	// With no user, the count covers annotations from all users.
    	if (user != null){
    		return ((JdbcAnnotationDao)annotationDao).getAnnotationCount(mid, mgid, user.getId());
    	}
    	
    	return ((JdbcAnnotationDao)annotationDao).getAnnotationCount(mid, mgid);
    }
    
    public List<Annotation> getAnnotations(String mid, int mgid, User user)
    {
    	List<Annotation> toReturn = new ArrayList<Annotation>();
    	List<Annotation> annotations;
    	if (user != null){
    	    annotations = ((JdbcAnnotationDao)annotationDao).getAnnotations(mid, mgid, user.getId());
    	} else {
    	    annotations = ((JdbcAnnotationDao)annotationDao).getAnnotations(mid, mgid);
    	}

    	// The DAO's list is copied into a new one, so callers can change the result freely.
    	if (!annotations.isEmpty()){
    		for (Annotation a : annotations){
    		    // show all annotations
    				toReturn.add(a);
    		}
    	}

    	return toReturn;
    }
    
    public List<Annotation> getLegacyAnnotations(String mid)
    {
    	List<Annotation> toReturn = new ArrayList<Annotation>();
    	List<Annotation> annotations;
    	
    	// The legacy DAO's annotations are copied into a new list.
    	annotations = legacyAnnotationDao.getAnnotations(mid);

    	if (!annotations.isEmpty()){
    		for (Annotation a : annotations){
    			toReturn.add(a);
    		}
    	}

    	return toReturn;
    }

    public synchronized void saveAnnotation(Annotation a, User user)
    throws DataAccessException
    {
    	//TODO check for user permission
    		((JdbcAnnotationDao)annotationDao).saveAnnotation(a);
    }

    public synchronized void deleteAnnotation(Annotation a)
    {
    	((JdbcAnnotationDao)annotationDao).deleteAnnotation(a);
    }


	public List<MediaFieldRelation> getMediaFieldRelations(List<MediaCollection> mediaCollections, String standardName)
	{
		// Passes straight to the relation DAO with no ordering applied.
		return mediaFieldRelationDao.getAllMediaFieldRelations(mediaCollections, standardName);
	}

    /**
     * Order of the destination fields is specific in the dc properties file,
     * but order of sub fields are determined by user indicated relation order.
     * This function first generate the entire relation map, then reorder the
     * sub fields based on the configuration file. The configuration file does
     * not need to contain all the fields in the collection. If the collection
     * field is not included in the configuration file, the order passed in
     * from the data source is respected.
     *
     * If a field is in the configuration file, but not in the data source,
     * the field is removed from the result
     *
     */

	public Map<String, Map<String, List<String>>>
	getOrderedMediaFieldRelations(List<MediaCollection> mediaCollections, String dstStandardName)
	{

		// step 1, get unsorted Map
		List<MediaFieldRelation> mfrs = mediaFieldRelationDao.getAllMediaFieldRelations(
				mediaCollections, dstStandardName);

		// A null from the DAO is returned as null. An empty list gives an empty map.
		if (mfrs == null) {
			return null;
		}

		Map<String, LinkedHashMap<String, List<String>>> standardFieldsMap = new HashMap<String, LinkedHashMap<String, List<String>>>();

		for (MediaFieldRelation mfr : mfrs) {

			// Step 1 groups relations by source standard, then by the lower-cased destination
			// field, keeping source field names in the order they arrive.
			if (!standardFieldsMap.containsKey(mfr.getSourceStandardId())) {
				standardFieldsMap.put(mfr.getSourceStandardId(), new LinkedHashMap<String, List<String>>());
			}

			LinkedHashMap<String, List<String>> standardFieldMap = standardFieldsMap.get(mfr.getSourceStandardId());
			List<String> fieldNames;

			// Lower-casing the destination name puts "Title" and "title" under one key.
			if (!standardFieldMap.containsKey(mfr.getDestFieldName().toLowerCase())) {
				fieldNames = new ArrayList<String>();
			} else {
				String f = mfr.getDestFieldName().toLowerCase();
				fieldNames = standardFieldMap.get(f);
			}

			fieldNames.add(mfr.getSourceFieldName());
			standardFieldMap.put(mfr.getDestFieldName().toLowerCase(), fieldNames);

		}

		// step 2, get standards and dcField
		Vector<String> oaiOrderedStandardNames = getApplicationConfiguration().getOaiOrderedStandardName();
		Vector<String> oaiOrderedDCFields = getApplicationConfiguration().getOaiOrderedDCField();
		Vector<String> oaiOrderedStandardFields = getApplicationConfiguration().getOaiOrderedStandardFields();

		Map<String, Map<String, List<String>>> standardOrderedFieldsMap = new HashMap<String, Map<String,List<String>>>();

		// The three configuration vectors are read at the same index, so the DC-field and
		// standard-field vectors must be at least as long as the names vector. A row with a null
		// entry is skipped.
		for (int i = 0; i < oaiOrderedStandardNames.size(); i ++ ){

			if (oaiOrderedDCFields.get(i) == null || oaiOrderedStandardFields.get(i) == null){
				continue;
			}

			String collectionId = oaiOrderedStandardNames.get(i);
			String dcField = oaiOrderedDCFields.get(i);
			// The configured order is a comma-separated list with spaces trimmed. For example,
			// "creator , contributor" becomes creator then contributor.
			String[] orderedFields = StringUtils.split(oaiOrderedStandardFields.get(i), ',');

			for(int j=0; j<orderedFields.length; j++) {
				orderedFields[j] = StringUtils.trim(orderedFields[j]);
			}

			// Rows that repeat the same standard and DC field add to the same ordered list instead
			// of replacing it.
			if (!standardOrderedFieldsMap.containsKey(oaiOrderedStandardNames.get(i))) {
				standardOrderedFieldsMap.put(collectionId, new LinkedHashMap<String, List<String>>());
			}

			Map<String, List<String>> dcFieldsMap = standardOrderedFieldsMap.get(collectionId);

			if (!dcFieldsMap.containsKey(dcField.toLowerCase())) {
				dcFieldsMap.put(dcField.toLowerCase(), new ArrayList<String>());
			}

			List<String> orderedFieldList = dcFieldsMap.get(dcField.toLowerCase());
			orderedFieldList.addAll(Arrays.asList(orderedFields));
		}

		// step 3, sort each subfield
		for (String standard : standardFieldsMap.keySet()) {

			// if entire standard not listed in config, leave unsorted
			if (!standardOrderedFieldsMap.containsKey(standard)) {
				// A standard missing from the configuration keeps its arrival order. The map and
				// its lists are copied because the loop below removes keys from the relation map,
				// and items from its lists, while walking the ordered map. If both were the same
				// objects, that iteration would fail.
				Map<String, List<String>> copy = new HashMap<String, List<String>>(standardFieldsMap.get(standard));
				for (String c : copy.keySet()) {
					copy.put(c, new ArrayList<String>(copy.get(c)));
				}
				standardOrderedFieldsMap.put(standard, copy);
			}

			Map<String, List<String>> orderedFieldMap = standardOrderedFieldsMap.get(standard);
			Map<String, List<String>> relationMap = standardFieldsMap.get(standard);

			for (String dcField : orderedFieldMap.keySet()) {

				List<String> orderedList = orderedFieldMap.get(dcField.toLowerCase());
				List<String> relationList = relationMap.get(dcField.toLowerCase());
				List<String> orderedResult = new ArrayList<String>();

				// Relation fields are taken in configured order, matched without case, and
				// configured names with no relation are dropped. Unmatched relation fields then
				// follow in arrival order. For example, relations A, B, C with configured order C,
				// A, X give C, A, B.
				for (String orderedField : orderedList) {

					if (relationList == null)
						continue;

					Iterator<String> relationIter = relationList.iterator();
					while (relationIter.hasNext()) {
						String relationField = relationIter.next();
						if (relationField.equalsIgnoreCase(orderedField)) {
							orderedResult.add(relationField);
							relationIter.remove();
							break;
						}
					}
				}

				if (relationList != null) {
					orderedResult.addAll(relationList);
				}

				// Removing each handled DC field leaves only the fields with no configuration,
				// which the next loop adds unchanged.
				relationMap.remove(dcField.toLowerCase());
				orderedFieldMap.put(dcField.toLowerCase(), orderedResult);
			}

			for (String r : relationMap.keySet()) {
				orderedFieldMap.put(r.toLowerCase(), relationMap.get(r));
			}

		}

		// A standard that appears only in the configuration is returned with its configured lists
		// as they were read.
		return standardOrderedFieldsMap;
	}

    public synchronized void saveExternalObjectData(ExternalMedia eod)
    throws DataAccessException
    {
        // External records are always saved through the "legacy" DAO.
        mediaDao.get("legacy").saveExternalObjectData(eod);
    }
    
    private void loadUserCollections(User user)
    {
    	log.debug("loadUserCollections(..)");
    	// A null user does nothing.
    	if (user == null){
    		return;
    	}
    	log.info(user.toString());
    	if (user.getCredentials() != null ){
    		log.info(user.getCredentials().toString());
    	} else {
    		log.error("null credentials");
    	}
        // set this user's media
    	if (user.getCredentials() != null ){
            // set this user's media collections
        	log.debug("loadUserCollections(..): trying to set collections.");

            // The user's collections are the authorized ones, plus the public ones when the
            // credentials allow them. Duplicates are removed and the list is sorted. With null
            // credentials, the collection list is left as it was, but default collections and
            // folders are still set.
            List<MediaCollection> collections = new ArrayList<MediaCollection>();

            // add ones owned by user's credentials
            collections.addAll(getMultipleMediaCollections(user.getCredentials().getAuthorizedCollectionIds()));
            log.debug("loadUserCollections(..): added multiple media collections. public content allowed = "+user.getCredentials().isPublicContentAllowed());

            // add all public collections in there if credentials allow
            if (user.getCredentials().isPublicContentAllowed())
                collections.addAll(getPublicMediaCollections());

            // make sure we have no duplicates
            collections = ParsingUtils.removeDuplicateItems(collections);

            // Alphabetize and sort this list
            Collections.sort(collections, new MediaCollectionComparator());

            user.setMediaCollections((ArrayList)collections);
    	}
        // and his/her default media collections
        user.setDefaultMediaCollections(getMultipleMediaCollections(user.getDefaultCollectionIds()));
        // include list of folders owned
        user.setFolders(foldersDao.getFolders(user));
    }
    
    public void addMediaToGroup(MediaGroup mediaGroup, Media media)
            throws DataAccessException
    {
        // The identity is stored as a string and the group is saved at once. This method checks
        // neither ownership nor the user's state; callers do that.
        mediaGroup.addMedia(String.valueOf(media.getIdentity()));
        mediaGroupsDao.saveMediaGroup(mediaGroup);
    }
    
    private List<MediaGroup> executeMediaGroupSearch(SearchCriteria searchCriteria, boolean includeNonPublicGroups){
    	
    	// Users are matched only when user search text is given. Otherwise the criteria go to the
    	// DAO unchanged.
    	if (!(searchCriteria.getUserSearchText()==null || searchCriteria.getUserSearchText().trim().equals(""))) {
        	ArrayList<User> matchingLastAndFirst = new ArrayList<User>();
        	ArrayList<User> matchingLast = new ArrayList<User>();
        	ArrayList<User> matchingFirst = new ArrayList<User>();
        	String userOrLastName = null;
        	String lastName = null;
        	String firstName = null;
    		// Flow dictates that if the lastName string is empty then userSearchText will have the text to look for in either field in user table
    		if (searchCriteria.getLastName().trim().equals("")) {
    			userOrLastName = searchCriteria.getUserSearchText().trim();
    		}
    		else {
    			firstName = searchCriteria.getFirstName().trim();
    			lastName = searchCriteria.getLastName().trim();
    		}
    		Collection<User> allUsers = authenticationDao.getAllUsers();
    		for (User u : allUsers) {
    			if (userOrLastName != null) {
    				// A case-insensitive username match ends the scan at once and searches that
    				// one user's groups.
    				if (u.getUsername().equalsIgnoreCase(userOrLastName)) {
    					// Since you can't have two users with the same name we exit here
    					ArrayList<User> singleMatch = new ArrayList<User>();
    					singleMatch.add(u);
    					searchCriteria.setUsers(singleMatch);
    					return mediaGroupsDao.getMediaGroups(searchCriteria, includeNonPublicGroups);
    				}
    				else if (u.getLastName() != null && u.getLastName().equalsIgnoreCase(userOrLastName)) {
    					matchingLast.add(u);
    				}
    				else if (u.getFirstName() != null && u.getFirstName().equalsIgnoreCase(userOrLastName)) {
    					matchingFirst.add(u);
    				}
    			}
    			else {
    				if (firstName != null && 							// ok if first name is empty string
    					u.getLastName() != null && 						// last name may be null
    					u.getFirstName() != null &&						// first name may be null too
    					u.getLastName().equalsIgnoreCase(lastName) &&
    					u.getFirstName().equalsIgnoreCase(firstName))
    				{
    					matchingLastAndFirst.add(u);
    				}
    				else if (u.getLastName() != null &&
    					     u.getLastName().equalsIgnoreCase(lastName)) 
    				{
    					matchingLast.add(u);
    				}
    				else if (firstName != null && 
    						 u.getFirstName() != null && 
    						 u.getFirstName().equalsIgnoreCase(firstName))
    				{
    					matchingFirst.add(u);
    				}
    			}
    		}
    		// The best match class wins: first and last name together, then last name only, then
    		// first name only. Only one class is used.
    		if (matchingLastAndFirst.size() > 0) {
    			// if possible use this list
    			searchCriteria.setUsers(matchingLastAndFirst);
    		}
    		else if (matchingLast.size() > 0) {
    			// users with a last name match
    			searchCriteria.setUsers(matchingLast);
    		}
    		else if (matchingFirst.size() > 0) {
    			// last chance to get matches for users
    			searchCriteria.setUsers(matchingFirst);
    		}
    		else {
    			// no matching users
    			return new ArrayList<MediaGroup>();
    		}
        }	// done checking for User properties
        return mediaGroupsDao.getMediaGroups(searchCriteria, includeNonPublicGroups);
    }
    
    private List<Presentation> executePresentationSearch(SearchCriteria searchCriteria, User user){
    	
    	// Same user matching as the group search. Here getUserSearchText must not be null, since
    	// it is trimmed with no null check.
    	if (!searchCriteria.getUserSearchText().trim().equals("")) {
        	ArrayList<User> matchingLastAndFirst = new ArrayList<User>();
        	ArrayList<User> matchingLast = new ArrayList<User>();
        	ArrayList<User> matchingFirst = new ArrayList<User>();
        	String userOrLastName = null;
        	String lastName = null;
        	String firstName = null;
    		// Flow dictates that if the lastName string is empty then userSearchText will have the text to look for in either field in user table
    		if (searchCriteria.getLastName().trim().equals("")) {
    			userOrLastName = searchCriteria.getUserSearchText().trim();
    		}
    		else {
    			firstName = searchCriteria.getFirstName().trim();
    			lastName = searchCriteria.getLastName().trim();
    		}
    		Collection<User> allUsers = authenticationDao.getAllUsers();
    		for (User u : allUsers) {
    			if (userOrLastName != null) {
    				if (u.getUsername().equalsIgnoreCase(userOrLastName)) {
    					// Since you can't have two users with the same name we exit here
    					ArrayList<User> singleMatch = new ArrayList<User>();
    					singleMatch.add(u);
    					searchCriteria.setUsers(singleMatch);
    					return presentationDao.getPresentations(searchCriteria, user);
    				}
    				else if (u.getLastName() != null && u.getLastName().equalsIgnoreCase(userOrLastName)) {
    					matchingLast.add(u);
    				}
    				else if (u.getFirstName() != null && u.getFirstName().equalsIgnoreCase(userOrLastName)) {
    					matchingFirst.add(u);
    				}
    			}
    			else {
    				// A user counts as a full-name match only when both names are present and both
    				// match; otherwise last name, then first name, are tried.
    				if (u.getLastName() != null && u.getLastName().equalsIgnoreCase(lastName) && firstName != null && u.getFirstName() != null && u.getFirstName().equalsIgnoreCase(firstName)) {
    					matchingLastAndFirst.add(u);
    				}
    				else if (u.getLastName() != null && u.getLastName().equalsIgnoreCase(lastName)) {
    					matchingLast.add(u);
    				}
    				else if (firstName != null && u.getFirstName() != null && u.getFirstName().equalsIgnoreCase(firstName)) {
    					matchingFirst.add(u);
    				}
    			}
    		}
    		if (matchingLastAndFirst.size() > 0) {
    			// if possible use this list
    			searchCriteria.setUsers(matchingLastAndFirst);
    		}
    		else if (matchingLast.size() > 0) {
    			// users with a last name match
    			searchCriteria.setUsers(matchingLast);
    		}
    		else if (matchingFirst.size() > 0) {
    			// last chance to get matches for users
    			searchCriteria.setUsers(matchingFirst);
    		}
    		else {
    			// no matching users
    			return new ArrayList<Presentation>();
    		}
        }	// done checking for User properties
        return presentationDao.getPresentations(searchCriteria, user);
    }
    
    private void addPresentationUsername(List<Presentation> presentations){
        for (Presentation pres : presentations) {
            if (pres.getUsername() == null) {
                try {
					User user = authenticationDao.getUser(pres.getUserId());
					if (user != null){
						pres.setUsername(user.getUsername());
					}
				} catch (DataAccessException e){
				}
            }
        }
    }    
    
	private void sortMediaFields(List<MediaField> mediaFields)
	{
		// Sorts in place by display name. A null list is left alone.
		if (mediaFields != null){
    	    //Alphabetize and sort this list
    	    Collections.sort(mediaFields, new ReflectiveComparator("getDisplayName", 2));
    	}
	}

    public synchronized void saveFolder(Folder f, User user){
    	//save changes
    	foldersDao.saveFolder(f);
        
        //reload and set the user's folder set
        loadUserCollections(user);
    }
    
    public synchronized void deleteFolder(Folder f, User user, boolean recursive){
    	//delete folder from database
    	foldersDao.deleteFolder(f);
    	
        //need to move stuff over now to keep stuff in the right place
        List<Folder> folderList = user.getFolders();
        // The folder list is the one already on the User object, read before this delete, so it
        // still holds the deleted folder and its children.
        List<MediaGroup> groupList = getMediaGroups(user);
        List<Presentation> presentationList = getPresentations(user);
    	// A recursive delete removes the folder's groups and presentations, then deletes each
    	// child folder the same way.
    	if(recursive){
    		// recursive, so remove all children
    		for (MediaGroup mg : groupList){
    			if (mg.getFolderId() == f.getId()){
    				mediaGroupsDao.deleteMediaGroup(mg);
    			}
    		}
    		for (Presentation pres : presentationList){
    			if (pres.getFolderId() == f.getId()){
    				presentationDao.deletePresentation(pres);
    			}
    		}
            for (Folder folderToRemove : folderList) {
                // Only direct children are recursed into. The identity check stops a folder listed
                // as its own child from being deleted again. Each recursive call reloads groups,
                // presentations and the user's collections.
                if (folderToRemove.getParentFolderId() == f.getId() && folderToRemove != f) {
                    deleteFolder(folderToRemove, user, true);
                }
            }
    	}
    	else{
    		// move groups, presentations and sub folders up to the parent folder
            int parentFolderId = f.getParentFolderId();

            // Without recursion, the contents move up to the deleted folder's parent. For example,
            // deleting folder 12 whose parent is 3 moves its groups, presentations and child
            // folders into 3, saving each one.
            for (MediaGroup mg : groupList){
                if (mg.getFolderId() == f.getId()){
                    mg.setFolderId(parentFolderId);
                    mediaGroupsDao.saveMediaGroup(mg);
                }
            }
            for (Presentation pres : presentationList){
                if (pres.getFolderId() == f.getId()){
                    pres.setFolderId(parentFolderId);
                    presentationDao.savePresentation(pres);
                }
            }
            for (Folder folder : folderList){
                if (folder.getParentFolderId() == f.getId()){
                    folder.setParentFolderId(parentFolderId);
                    foldersDao.saveFolder(folder);
                }
            }
        }
    	//reload and set the user's folder set
        loadUserCollections(user);
    }
    
    public int getTotalMediaGroup() {
    	return mediaGroupsDao.getTotalMediaGroup();
    }
    
    public int getTotalPresentation() {
    	return presentationDao.getTotalPresentation();
    }
    
	/**
	 * @see com.selmevia.insight.core.domain.logic.InsightFacade#getApplicationConfiguration()
	 */
	public ApplicationConfiguration getApplicationConfiguration(){
        return applicationConfigurationDao.getApplicationConfiguration();
	}

	
	public String	getPathToPublicContent(String institutionId, String guid, String remoteAddress)
	throws DataAccessException
	{
		String path = null;
		
		//retrieve the app config and verify the target is allowed and the GUID matches.
		ApplicationConfiguration appConfig = getApplicationConfiguration();
		// Returns null unless the configuration knows this institution and GUID pair.
		if (appConfig.isKnowPublicContentRecipient(institutionId, guid)){
			// get the path for public content
			path = contentDistributionDao.getPathToPublicContent();
		}
		
		return path;
	}
	

	public void	fetchExternalPublicContent(String guid)
	throws DataAccessException
	{
		//retrieve the app config and verify the guid is correct to initiate the content distribution
		ApplicationConfiguration appConfig = getApplicationConfiguration();
		
		// A wrong GUID is only logged; nothing is fetched.
		if (StringUtils.equals(appConfig.getFetchExternalPublicContentGuid(), guid)){
			
			String maintenanceGuid = appConfig.getMaintenanceGuid();
			
			// The fetch runs between maintenance start and end using the configured maintenance
			// GUID. Fetch errors are logged, so the end call is always reached.
			requestMaintenance(maintenanceGuid);
			
			log.debug("Starting fetch of Public content");
			try {
				List<String> urls = appConfig.getContentDistributionUrls();
				contentDistributionDao.fetchExternalPublicContent(urls);				
			} catch (Exception e){
				log.error(e);
			}
			log.debug("Finished fetch of Public content");
			

			requestEndMaintenance(maintenanceGuid);
			
		}
		else {
			log.info("Invalid guid for fetchExternalPublicContent: ["+guid+"]");
		}
	}
	
	public void	publishDistributedContent(String guid)
	throws DataAccessException
	{
		Date start = new Date();
		try{
			//retrieve the app config and verify the guid is correct to initiate the content distribution
			ApplicationConfiguration appConfig = getApplicationConfiguration();

			if (StringUtils.equals(appConfig.getPublishDistributedContentGuid(), guid)){

				// A distributor consolidates the content gathered from the configured URLs. Any
				// other node logs in as the configured system user and publishes that user's
				// collections.
				if (appConfig.isPublicContentDistributor()){
					//public content is consolidated into external public content
					contentDistributionDao.publishConsolidatedExternalPublicContent(appConfig.getContentDistributionUrls());
				}
				else {
					// A null IP address is passed. If the login is disabled, the exception leaves
					// through the finally block, which still logs the time.
					Authenticable authenticable = authenticate(null, contentDistributionLogin, contentDistributionPassword);
					// log in as a "system" user.
					if (authenticable != null && CollectionUtils.isNotEmpty(authenticable.getMediaCollections())){
						contentDistributionDao.publishPublicContent(authenticable.getMediaCollections());
					} else {
						log.info("No Valid contentDistributionLogin given: ["+contentDistributionLogin+"]");
					}
				}
			}

		} finally {
			// The duration is logged whether publishing succeeds or throws.
			log.info("Content distribution finished. Time take: "+ (new Date().getTime()- start.getTime())+"ms");
		}
	}

    public void generateSiteMap(MessageSource messageSource)
        throws DataAccessException, SQLException, IOException
    {
    	// The site map covers the collections authorized by the default credentials, in their
    	// listed order.
    	List<String> credentialsIds = authenticationDao.getDefaultCredentials().getAuthorizedCollectionIds();
    	List<MediaCollection> collections = new ArrayList<MediaCollection>();
    	MediaSearchCriteria searchCriteria = new MediaSearchCriteria();
    	MediaSearchResult sr = null;
    	W4Facets facets = null;

    	for (String cred : credentialsIds){
    		collections.add(getMediaCollection(cred));
    	}
    	
        try
		{
			searchCriteria.findAllMedia(collections);
			
			if (searchCriteria != null && !searchCriteria.isEmpty()){
	            searchCriteria.setMediaFields(getMediaFields(searchCriteria.getCollectionLimit()));
				// Fetches up to searchLimit documents from offset 0. Facets are built only when
				// something was found.
				sr = findMedia(searchCriteria, 0, searchLimit);
				
				if (sr != null && !sr.isEmpty()){
					facets = (W4Facets)getMediaFacets(sr, "count");
					
				}
			}
		}
		catch (InvalidSearchQuery e)
		{
			log.error(e);
		}
		
		// The site map is generated even when the search failed, in which case the result and
		// facets passed are null.
		analyticsDao.generateSiteMap(collections, sr, facets, messageSource, getAllPresentations(), getAllMediaGroups());

    }
    
   
	public boolean isMaintenanceInProgress() {
		return maintenanceInProgress;
	}
	
	public boolean requestMaintenance(String guid){
		//allow only one maintenance
		//validate guid
		if (!maintenanceInProgress && 
			StringUtils.equals(guid, getApplicationConfiguration().getMaintenanceGuid()))
		{
			// Maintenance starts only when none is in progress and the GUID matches the configured
			// one. If one Maintainable throws partway through, those already started stay started
			// and the flag stays false.
			try {
				//start maintenance for all maintainable dao objects
                for (Maintainable m : maintainableObjects)
                {
                    if (m!=null) m.startMaintenance();
                }
				// The flag is set only after every Maintainable has started.
				maintenanceInProgress = true;
				return true;
			} catch (Exception e){
				log.error("Unable to start maintenance!", e);
				return false;
			}
		}

		
		return false;
	}
	
	
	public boolean requestEndMaintenance(String guid){
		// Only the GUID is checked, not the flag. initialize runs after the DAOs end maintenance,
		// so caches rebuild from live data. The flag is cleared only if both steps succeed.
		if (StringUtils.equals(guid, getApplicationConfiguration().getMaintenanceGuid())){
			try {
				
				for (Maintainable m : maintainableObjects)
                {
                    if (m!=null) m.endMaintenance();
                }
				// initialize to refresh the cache
				initialize();
				maintenanceInProgress = false;
				return true;
			} catch (Exception e){
				log.error("Unable to end maintenance!", e);
				return false;
			}
		}
		
		return false;
	}
	
	private void addMaintainable(Object o){
		
		// A single Maintainable needs the injected list. A map's Maintainable values create the
		// list when it is missing. Any other object, a String for example, is ignored.
		if (o instanceof Maintainable){
			if (maintainableObjects == null)
			{
				throw new RuntimeException("Make sure id=\"maintainableObjects\" is set in the configuration.");
			}
			maintainableObjects.add((Maintainable)o);
		}
		else if (o instanceof LinkedHashMap){
			
			Collection c = ((LinkedHashMap) o).values();
		    Iterator itr = c.iterator();
		    
		    while(itr.hasNext()){
		    	   Object obj = itr.next();
				    if (obj instanceof Maintainable) {
				    	if (maintainableObjects == null){
							maintainableObjects = new ArrayList<Maintainable>();
				    	}
				    	maintainableObjects.add((Maintainable)obj);
					}
				}
		}
	}
	
    synchronized void initialize(){
    	
    	// Does nothing until both field and collection DAOs are injected.
    	if (mediaFieldDao == null || mediaCollectionDao == null){
        	return;
        }
    	
    	legacyAnnotationDao.setAllMediaCollections(mediaCollectionDao.getAllMediaCollections());
    	
    	// For each media DAO type, the collections of that type are gathered, each is given its
    	// fields, and the list is handed to that DAO. The full collection list is read again for
    	// every type.
    	for(String type : mediaDao.keySet()){
    		ArrayList<MediaCollection> collectionListByType = new ArrayList<MediaCollection>();
    		for (MediaCollection mc : mediaCollectionDao.getAllMediaCollections()){
    			if (type.equals(mc.getCollectionType())){
    			    log.debug("mediaDao:   "+type+" => " + mc.getAbbreviatedName() + "(" + mc.getCollectionId() + ")");
    				collectionListByType.add(mc);
    				mc.setMediaFields(getMediaFields(mc));
    	    	}

    		}
    		mediaDao.get(type).setAllMediaCollections(collectionListByType);
    	}
        contentDistributionDao.setAllLocalMediaCollections(mediaCollectionDao.getLocalMediaCollections());
        
    	log.info("LUNA field cache initialization. Please wait...");

    	// pre-load the field cache for every collection
    	List<MediaField> allW4MediaFields = new ArrayList<MediaField>();
    	// Calls getW4MediaFields for every collection whose type has a field DAO, so each DAO
    	// loads its fields before requests arrive.
    	for (MediaCollection mc : mediaCollectionDao.getAllMediaCollections()){
    		if (mc != null && mc.getCollectionType() != null && mediaFieldDao.get(mc.getCollectionType()) != null){
    		    allW4MediaFields.addAll(mediaFieldDao.get(mc.getCollectionType()).getW4MediaFields(mc));
    		}
		}

    	log.info("End of LUNA field cache initialization.");
    	
    }

    public ArrayList<MediaResult> filterForMediaType(MediaSearchResult sr)
    {
        List<MediaResult> toReturn = sr.getResults();
        return filterForMediaType(toReturn);
    }
    
    public ArrayList<MediaResult> filterForMediaType(List<MediaResult> results)
    {
        ArrayList<Media.MediaType> acceptableMediaTypeList = new ArrayList<Media.MediaType>();
        acceptableMediaTypeList.add(Media.MediaType.IMAGE);

        ArrayList<MediaResult> toReturn = new ArrayList<MediaResult>();

        for (MediaResult r : results)
        {
            try
            {
	        	// Collection media ids must belong to LuceneMediaResult objects with a "mediaType"
	        	// attribute. They are kept only when that attribute matches IMAGE without regard
	        	// to case. Other ids, such as external ones, are always kept.
	        	if (r.getIdentity() instanceof String && 
	        		InsightCoreUtils.isValidLunaMediaIdFormat((String)r.getIdentity()))
				{
	        		LuceneMediaResult newR = (LuceneMediaResult)r;
	        		for(Media.MediaType mt : acceptableMediaTypeList){
						if(newR.getAttributes().get("mediaType").toString().equalsIgnoreCase(mt.toString())){
							toReturn.add(r);
							break;
						}
					}
				}
	        	else {
	        		toReturn.add(r);
	        	}
            } catch (DataAccessException e) {}
		}

        return toReturn;
    }
    
    public String getMediaCollectionType(String mediaId){
    	// When the id's collection is unknown, "legacy" is returned, which sends the caller to the
    	// external media DAO.
    	String mediaCollectionId = InsightCoreUtils.getCollectionIdFromLunaMediaId(mediaId);
        MediaCollection mc = mediaCollectionDao.getMediaCollection(mediaCollectionId);
        
        if (mc == null){
			return "legacy";
		} else {
			log.info("getCollectionType("+mediaId+") ->"+mediaCollectionId+" -> "+mc.getCollectionType() );
			return mc.getCollectionType();
		}
    }
    
    public List<MediaFieldValue> getMediaFieldValues(String mediaId){
        String cType = null;
        Media media = null;

        log.info("Fetching media field values for media id = " + mediaId);
        
        if (mediaId == null){
        	return null;
        }
        
        // An all-digit id reads field values from the "legacy" external record. Otherwise the
        // collection media is loaded without a cache refresh, and null is returned when it has no
        // collection.
        if (!NumberUtils.isDigits(mediaId)){
	        cType = getMediaCollectionType(mediaId);
	        media = mediaDao.get(cType).getLunaMedia(mediaId,false);

	        if (media != null && media.getCollection() != null){
	        	return mediaFieldDao.get(cType).getMediaFieldValues(media);
	        }
        } else {
        	media = mediaDao.get("legacy").getExternalMedia(mediaId);
        	return media.getFieldValues();
        }
        
        return null;
    }
    
    
    /**
     * get the ExternalMedia for user in the library
     * @param userId
     * @param libraryUrl
     * @return
     */
    public  List<ExternalMedia> getExternalMediaByUser(int userId, String libraryUrl, int pageSize, int pageOffset){
    	return getExternalMedias(userId, null, libraryUrl, pageSize, pageOffset);
    }
    
    public  int getExternalMediaCountByUser(int userId, String libraryUrl){
    	try{            
    		// Sends the user id as a form POST, reads the whole reply, and parses "total" from its
    		// JSON. An empty reply gives 0, and any exception is printed and also gives 0.
    		URI destUrl = new URI(libraryUrl + "/e/library/getMyMediaCount");
            
    		StringBuilder streamSend = new StringBuilder("userId=" + userId);

            DataOutputStream postFormFile = null;
            HttpURLConnection theUrlConnection = (HttpURLConnection) destUrl.toURL().openConnection();
            theUrlConnection.setDoOutput(true);
            theUrlConnection.setDoInput(true);
            theUrlConnection.setUseCaches(false);

            theUrlConnection.setRequestProperty("Content-Language", "en-US");

            postFormFile = new DataOutputStream(theUrlConnection.getOutputStream());

            postFormFile.write((streamSend.toString()).getBytes());
            postFormFile.flush();
            postFormFile.close();
            
            InputStream is = theUrlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            String line = null;
            
            StringBuilder mediaCountJsonString = new StringBuilder();

            while((line = br.readLine()) != null){
                mediaCountJsonString.append(line);
            }
            br.close();
            is.close();
            
            if (mediaCountJsonString.length() > 0){
               JSONObject mediaCountJson =  new JSONObject(mediaCountJsonString.toString());
               return Integer.parseInt(mediaCountJson.getString("total"));
            }
            
            return 0;
    	}
    	catch(Exception e){
    		e.printStackTrace();
    		System.out.println(e.toString());
    	}
        return 0;
    }
    
    
    public ExternalMedia getExternalMediaDetails(String mediaId, int userId, String libraryUrl, boolean loadFullDetails){
    	 // Wraps the single id in a list and returns the first result, or null when there is none.
    	 List<String> mediaIdList = new ArrayList<String>();
    	 mediaIdList.add(mediaId);
    	
    	 List<ExternalMedia> externalMediaList = getExternalMediaDetails(mediaIdList, userId, libraryUrl, loadFullDetails);
    	
    	 if (externalMediaList != null && !externalMediaList.isEmpty()){
    		 return externalMediaList.get(0);
    	 }
    	 
    	 return null;
    }

    /**
     * get the ExternalMedia based on the mediaId
     * 
     * @param mediaIdList
     * @param libraryUrl
     * @return
     */
    public List<ExternalMedia> getExternalMediaDetails(List<String> mediaIdList, int userId, String libraryUrl, boolean loadFullDetails){

    	List<ExternalMedia> externalMediaList = null;

        try{
            URL destUrl = new URL(libraryUrl + "/e/library/getMyMediaDetails");
            StringBuilder streamSend = new StringBuilder();

            // The body is form-encoded. A user id of 0 or less is left out. For example, user 7
            // with full details and id 15 sends "userId=7&loadFully=true&mediaId=15".
            if (userId > 0){
                streamSend.append("userId="+userId).append("&");
            }
            
            if (loadFullDetails) {
            	streamSend.append("loadFully="+URLEncoder.encode(Boolean.toString(loadFullDetails)));
            }
            
            for (String mediaId : mediaIdList) {
	            	// Ids starting with "DEFAULT~0~0" are sent as their numeric media id. The
	            	// caller's list is not changed, so matching below still sees the original ids.
	            	if(mediaId.startsWith("DEFAULT~0~0")){
	            		// library uses our old numeric id, change it to ours.
	            		mediaId = String.valueOf(InsightCoreUtils.getMediaIdFromLunaMediaId(mediaId));
	            	}
	            	streamSend.append("&mediaId="+URLEncoder.encode(mediaId));
            }
            
            DataOutputStream postFormFile = null;
            HttpURLConnection theUrlConnection = (HttpURLConnection) destUrl.openConnection();
            theUrlConnection.setDoOutput(true);
            theUrlConnection.setDoInput(true);
            theUrlConnection.setUseCaches(false);

            theUrlConnection.setRequestProperty("Content-Language", "en-US");

            postFormFile = new DataOutputStream(theUrlConnection.getOutputStream());

            postFormFile.write((streamSend.toString()).getBytes());
            postFormFile.flush();
            postFormFile.close();

            InputStream is = theUrlConnection.getInputStream();
            // The reply is read as one serialized object. Only String class descriptors are
            // resolved. Any other class or proxy raises InvalidClassException, which the catch
            // below turns into a null return.
            ObjectInputStream outputFromServlet = new ObjectInputStream(is) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException
                {
                    if (String.class.getName().equals(desc.getName())){
                        return super.resolveClass(desc);
                    }
                    throw new InvalidClassException(desc.getName(), "Unexpected class in media details response");
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces)
                    throws IOException, ClassNotFoundException
                {
                    throw new InvalidClassException("Unexpected proxy class in media details response");
                }
            };
            
            String mediaListJsonString = (String) outputFromServlet.readObject();
            outputFromServlet.close();
            is.close();
            
            if (mediaListJsonString != null){
               JSONArray mediaListJson =  new JSONArray(mediaListJsonString);
               externalMediaList  = new ArrayList<ExternalMedia>();
               int n = mediaListJson.length();
               for(int i=0;i<n;i++){
                   JSONObject mediaJsonObject = mediaListJson.getJSONObject(i);
                   ExternalMedia externalMedia = constructExternalMedia(mediaJsonObject);
                   // Each item is placed at the index of its id in the request when that index is
                   // below the current size; otherwise it is appended. For example, request A, B,
                   // C with reply order C, A, B gives C, then A at 0, then B at 1, which is A, B,
                   // C.
                   int mediaIndex = mediaIdList.indexOf(externalMedia.getObjectId().toString());
                   if (mediaIndex == -1){
                	   mediaIndex = mediaIdList.indexOf(String.valueOf(externalMedia.getMediaId()));
                   }
                   if (mediaIndex != -1 && mediaIndex < externalMediaList.size()){
                       externalMediaList.add(mediaIndex, externalMedia);
                   } else {
                       externalMediaList.add(externalMedia);
                   }
               }
            }
    	}
		catch (Exception e){
			// Any failure is printed and the list built so far is returned. That list is null when
			// the failure came before parsing began.
			e.printStackTrace();
			System.out.println(e.toString());
		}
        return externalMediaList;
    }
    
	private ExternalMedia constructExternalMedia(JSONObject mediaJsonObject)
			throws NumberFormatException, JSONException {
		ExternalMedia externalMedia = new ExternalMedia();
		
		// mediaId must be present and numeric. The object id is built from the "DEFAULT~0~0"
		// collection prefix and that id.
		externalMedia.setMediaId(Integer.parseInt(mediaJsonObject.getString("mediaId")));
		
		externalMedia.setObjectId(InsightCoreUtils.constructMediaId("DEFAULT~0~0", "", mediaJsonObject.getString("mediaId")));		
		externalMedia.setMediaSource("Luna");
		// The file name is the title unless a "title" key is present, in which case it replaces
		// it.
		externalMedia.setDisplayTitle(mediaJsonObject.getString("fileName"));
		// Size URLs 0 to 10 and the source URL are optional, and each is set only when present.
		if(mediaJsonObject.has("urlSize0"))
		    externalMedia.setUrlSize0(mediaJsonObject.getString("urlSize0"));
		if(mediaJsonObject.has("urlSize1"))
		    externalMedia.setUrlSize1(mediaJsonObject.getString("urlSize1"));
		if(mediaJsonObject.has("urlSize2"))
		    externalMedia.setUrlSize2(mediaJsonObject.getString("urlSize2"));
		if(mediaJsonObject.has("urlSize3"))
		    externalMedia.setUrlSize3(mediaJsonObject.getString("urlSize3"));
		if(mediaJsonObject.has("urlSize4"))
		    externalMedia.setUrlSize4(mediaJsonObject.getString("urlSize4"));
		if(mediaJsonObject.has("urlSize5"))
		    externalMedia.setUrlSize5(mediaJsonObject.getString("urlSize5"));
		if(mediaJsonObject.has("urlSize6"))
		    externalMedia.setUrlSize6(mediaJsonObject.getString("urlSize6"));
		if(mediaJsonObject.has("urlSize7"))
		    externalMedia.setUrlSize7(mediaJsonObject.getString("urlSize7"));
		if(mediaJsonObject.has("urlSize8"))
		    externalMedia.setUrlSize8(mediaJsonObject.getString("urlSize8"));
		if(mediaJsonObject.has("urlSize9"))
            externalMedia.setUrlSize9(mediaJsonObject.getString("urlSize9"));
        if(mediaJsonObject.has("urlSize10"))
            externalMedia.setUrlSize10(mediaJsonObject.getString("urlSize10"));
		
		if(mediaJsonObject.has("urlSource"))
		    externalMedia.setUrlSource(mediaJsonObject.getString("urlSource"));
		
		// status and type are required. A missing key throws JSONException to the caller.
		externalMedia.setStatus(Integer.parseInt(mediaJsonObject.getString("status")));
		externalMedia.setType(ImageFile.getMediaTypeToString(mediaJsonObject.getInt("type")));
		if(mediaJsonObject.has("title")){
		    externalMedia.setDisplayTitle(mediaJsonObject.getString("title"));
		}
		if(mediaJsonObject.has("description")){
            externalMedia.setDescription(mediaJsonObject.getString("description"));
        }
		if(mediaJsonObject.has("copyright")){
            externalMedia.setCopyright(mediaJsonObject.getString("copyright"));
        }
		
		if(mediaJsonObject.has("fields")){
		    JSONObject fieldGroupObj = mediaJsonObject.getJSONObject("fields");
		    List<MediaFieldValue> fieldValueList = new ArrayList<MediaFieldValue>();

		    // The custom group may be an object of name to value or an array of such objects. Each
		    // value becomes a MediaFieldValue with a new MediaField named after its key.
		    if(fieldGroupObj.has(fieldGroupType.MEDIA_CUSTOM.toString())){
	               
			Object jsonObj = fieldGroupObj.get(fieldGroupType.MEDIA_CUSTOM.toString());
			if(jsonObj instanceof JSONObject){
	                   JSONObject fieldList = fieldGroupObj.getJSONObject(fieldGroupType.MEDIA_CUSTOM.toString());
	                   Iterator<?> fieldIterator = fieldList.keys();
	                   
	                   while(fieldIterator.hasNext()) {
	                       String name = (String) fieldIterator.next();
	                       
	                       Object json = fieldList.get(name);
			       // An array value gives one field value per string element. Non-string elements
			       // are skipped.
			       if(json instanceof JSONArray){
	                               JSONArray arr = (JSONArray)json;
	                               for (int j=0;j<arr.length();j++){
	                                	Object obj = arr.get(j);
	                                    if(obj instanceof String){
	                                        String value = (String) obj;
	                                        MediaField field = new MediaField(1, 1, name, name, 1, fieldGroupType.MEDIA_CUSTOM.toString(), fieldGroupType.MEDIA_CUSTOM);
			        MediaFieldValue mfv = new MediaFieldValue(field, value);
			        fieldValueList.add(mfv);
			      }
			    }
	                       }else{
			           String value = (String) fieldList.getString(name);
		                   MediaField field = new MediaField(1, 1, name, name, 1, fieldGroupType.MEDIA_CUSTOM.toString(), fieldGroupType.MEDIA_CUSTOM);
		                   MediaFieldValue mfv = new MediaFieldValue(field, value);
		                   fieldValueList.add(mfv);                            
		               }
	                   }// end of while
	                }else if(jsonObj instanceof JSONArray){
	                    // In the array form, every value must be a String, because each one is
	                    // cast directly.
	                    JSONArray fieldList = fieldGroupObj.getJSONArray(fieldGroupType.MEDIA_CUSTOM.toString());
                            for(int j = 0; j < fieldList.length(); j++){
                        	   JSONObject obj = fieldList.getJSONObject(j);
                        	   Iterator it = obj.keys();
                        	  
                        	   while(it.hasNext()) {
                        	      String name = (String) it.next();
                        	    
                        	      String value = (String) obj.get(name);
                                      MediaField field = new MediaField(1, 1, name, name, 1, fieldGroupType.MEDIA_CUSTOM.toString(), fieldGroupType.MEDIA_CUSTOM);
                                      MediaFieldValue mfv = new MediaFieldValue(field, value);
                                      fieldValueList.add(mfv);
                                   }
                            }// end of for loop
	                }
	            }
	            // IPTC, XMP and EXIF groups are objects of name to string value, handled the same
	            // way. They are added after the custom values, in that group order.
	            if(fieldGroupObj.has(fieldGroupType.MEDIA_IPTC.toString())){
	                JSONObject fieldList = fieldGroupObj.getJSONObject(fieldGroupType.MEDIA_IPTC.toString());
	                Iterator<?> fieldIterator = fieldList.keys();
	                
	                while(fieldIterator.hasNext()) {
	                    String name = (String) fieldIterator.next();
	                    
	                    String value = (String) fieldList.getString(name);
	                    MediaField field = new MediaField(1, 1, name, name, 1, fieldGroupType.MEDIA_IPTC.toString(), fieldGroupType.MEDIA_IPTC);
	                    MediaFieldValue mfv = new MediaFieldValue(field, value);
	                    fieldValueList.add(mfv);                            
	                }
	            }
	            if(fieldGroupObj.has(fieldGroupType.MEDIA_XMP.toString())){
	                JSONObject fieldList = fieldGroupObj.getJSONObject(fieldGroupType.MEDIA_XMP.toString());
	                Iterator<?> fieldIterator = fieldList.keys();
	                
	                while(fieldIterator.hasNext()) {
	                    String name = (String) fieldIterator.next();
	                    
	                    String value = (String) fieldList.getString(name);
	                    MediaField field = new MediaField(1, 1, name, name, 1, fieldGroupType.MEDIA_XMP.toString(), fieldGroupType.MEDIA_XMP);
	                    MediaFieldValue mfv = new MediaFieldValue(field, value);
	                    fieldValueList.add(mfv);                            
	                }
	            }
	            if(fieldGroupObj.has(fieldGroupType.MEDIA_EXIF.toString())){
	                JSONObject fieldList = fieldGroupObj.getJSONObject(fieldGroupType.MEDIA_EXIF.toString());
	                Iterator<?> fieldIterator = fieldList.keys();
	                
	                while(fieldIterator.hasNext()) {
	                    String name = (String) fieldIterator.next();
	                    
	                    String value = (String) fieldList.getString(name);
	                    MediaField field = new MediaField(1, 1, name, name, 1, fieldGroupType.MEDIA_EXIF.toString(), fieldGroupType.MEDIA_EXIF);
	                    MediaFieldValue mfv = new MediaFieldValue(field, value);
	                    fieldValueList.add(mfv);                            
	                }
	            }
	            
	            // Field values are set only when a "fields" object is present; otherwise they keep
	            // their default.
	            externalMedia.setFieldValues(fieldValueList);
	       }
		
		return externalMedia;
	}
    
    /**
     * get the ExternalMedias from the library
     * if mediaIds is empty, get a list of medias from page
     * @param userId
     * @param mediaIds
     * @param libraryUrl
     * @param pageSize
     * @param pageOffset
     * @return
     */
    private List<ExternalMedia> getExternalMedias(int userId, List<String> mediaIds, String libraryUrl, int pageSize, int pageOffset){
    	List<ExternalMedia> list = new ArrayList<ExternalMedia>();
    	
        try{
            URI destUrl = new URI(libraryUrl + "/e/library/getMyMedia");
            
            StringBuilder streamSend = new StringBuilder("userId=" + userId);
            
            // Either explicit ids or a page is requested. For example, user 5 with no ids, offset
            // 20 and page size 10 sends "userId=5&os=20&pageSize=10".
            if (mediaIds != null && !mediaIds.isEmpty()){
                
                for (String mediaId : mediaIds) {
                  streamSend.append("&mediaId="+ URLEncoder.encode(mediaId));
                }
            }
            else {
                streamSend.append("&os="+URLEncoder.encode(String.valueOf(pageOffset)));
                streamSend.append("&pageSize="+URLEncoder.encode(String.valueOf(pageSize)));
            }

            DataOutputStream postFormFile = null;
            HttpURLConnection theUrlConnection = (HttpURLConnection) destUrl.toURL().openConnection();
            theUrlConnection.setDoOutput(true);
            theUrlConnection.setDoInput(true);
            theUrlConnection.setUseCaches(false);

            theUrlConnection.setRequestProperty("Content-Language", "en-US");

            postFormFile = new DataOutputStream(theUrlConnection.getOutputStream());

            postFormFile.write((streamSend.toString()).getBytes());
            postFormFile.flush();
            postFormFile.close();

            InputStream is = theUrlConnection.getInputStream();

            // The reply is decoded as UTF-8, while getExternalMediaCountByUser uses the platform
            // default charset.
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            String line = null;
            StringBuilder mediaJsonString = new StringBuilder();

            while((line = br.readLine()) != null){
                mediaJsonString.append(line);
            }
            
            br.close();
            is.close();

            if(mediaJsonString.length() > 0){

            	// A failure partway through parsing leaves the media read so far in the returned
            	// list. Errors are printed, not thrown.
            	JSONArray mediaJsonArray = new JSONArray(mediaJsonString.toString()); 
            	int totalMedias = mediaJsonArray.length();
            	ExternalMedia externalMedia = null;
            	
            	for(int i = 0; i < totalMedias; i++){
                    JSONObject mediaJsonObject = mediaJsonArray.getJSONObject(i);
                    externalMedia = constructExternalMedia(mediaJsonObject);
                    
                    list.add(externalMedia);
                }           	
            }
    	}
        catch(Exception e){
            e.printStackTrace();
            System.out.println(e.toString());
        }

        return list;
    }


    public List<ExternalMedia> getExternalMedias(int userId, List<String> mediaIds){
    
    	List<ExternalMedia> list = new ArrayList<ExternalMedia>();
    	// The SQL holds only numbers: the int user id and each id as a long, where a non-numeric
    	// id becomes 0. For example, ids "12", "x", "7" give "IN (12,0,7) ".
    	StringBuffer query = new StringBuffer("SELECT * FROM EXTERNALMEDIA WHERE OBJECTOWNERID= "+userId+" AND MEDIAID IN (");
    	
    	int size = mediaIds.size();
    	for (int i = 0; i< size; i++){
    		// only numeric ids go into the query
    		query.append(NumberUtils.toLong(mediaIds.get(i)));
    		if (i < size-1){
    			query.append(",");
    		}
    	}
		query.append(") ");
		
		// The query runs against every media DAO, and their results are joined in map order. An
		// SQLException makes the method return null rather than an empty list.
		Collection<MediaDao> c = mediaDao.values();
	    Iterator<MediaDao> it = c.iterator();
		
	    try {
	    	while(it.hasNext()){
		    	MediaDao md = (MediaDao)it.next();
		    	List<ExternalMedia> sublist = md.getExternalMedias(query.toString());
		    	if (sublist != null && sublist.size() > 0){
		    		list.addAll(sublist);
		    	}
	    	}
	    }
	    catch (SQLException e)
        {
            e.printStackTrace();
            log.error("Error while loading external media for user " + userId, e);
            list = null;
        }
    	
		return list;
    }

    public void removeExternalMedia(List<ExternalMedia> mediaList){
    	try {
	    	// References in groups and slides are removed before the DAOs delete the records. Any
	    	// exception is logged and stops the remaining steps.
	    	for (ExternalMedia media : mediaList){
	    		mediaGroupsDao.deleteMediaGroupsMedia(String.valueOf(media.getMediaId()));
				presentationDao.deleteSlideImagesByMediaId(String.valueOf(media.getMediaId()));
	    	}
	    	
	    	Collection<MediaDao> c = mediaDao.values();
	        Iterator<MediaDao> it = c.iterator();
	        while(it.hasNext()){
	            MediaDao md = (MediaDao)it.next();
	            if (md != null){
	            	md.removeExternalMedia(mediaList);
	            }
	        }
    	} catch (Exception e) {
            e.printStackTrace();
            log.error("Error while deleting the external media files", e);
        }
    }

	public String getFieldValueByMedia(Media media, String displayName)
	{
		// A null media gives null. A null display name skips every lookup and gives "".
		if (media == null){
			return null;
		}

		List<MediaFieldValue> mfv = media.getFieldValues();

		Iterator it = mfv.iterator();

		if (displayName != null)
		{
			// The field display name must match exactly, with case counted. The value is returned
			// through toString.
			while (it.hasNext()) {
				MediaFieldValue m = (MediaFieldValue) it.next();
				if (displayName.equals(m.getField().getDisplayName())) {
					return m.getValue().toString();
				}
			}
            
			// Export URLs are computed only when no field matched, and the identity must be a
			// String.
			Vector<String> imageExportUrls = getExportUrls((String) media.getIdentity());

			if (displayName.startsWith("urlSize")){
				// The size number is clamped to the last URL. For example, with 3 export URLs,
				// "urlSize5" returns index 2. A suffix that is not a number reads as size 0.
				int requestedResolution = NumberUtils.toInt(displayName.substring("urlSize".length()));
				return imageExportUrls.get((imageExportUrls.size() > requestedResolution) ?
											requestedResolution :
											imageExportUrls.size()-1);
			}
			else if (displayName.equals("urlSource")){
				// The source URL needs a LunaMedia and is returned with all query parameters
				// stripped.
				return UrlUtils.stripAllParameters(((LunaMedia)media).getUrlSource());
			}
			else if (displayName.equals("displayTitle")){
				return media.getDisplayTitle();
			}
		}

		return "";
	}

	public Vector<String> getExportUrls(String mediaId) {

		Vector<String> imageExportUrls = new Vector<String>();

		String cType = getMediaCollectionType(mediaId);

		// A "~" marks a collection media id. With isLuna7, an empty vector is returned when no
		// publisher record exists. Ids without "~" use the external export URLs.
		if (mediaId.contains("~")) {
	        if (isLuna7){
	            PublisherMedia pm = lunaMediaDAO.findByMediaId(mediaId);
	            log.debug("getExportUrls(..): pm = "+pm);
	            
				if (pm != null){
					imageExportUrls = mediaDao.get(cType).getImageExportUrls(pm);
				}
	        }
	        else {
	        	imageExportUrls = mediaDao.get(cType).getImageExportUrls(mediaId);
	        }
		}
		else {
			imageExportUrls = mediaDao.get(cType).getExternalMediaExportUrls(mediaId);
		}

		return imageExportUrls;
	}

	public Vector<String> getJpgExportUrlsFromLucene(LuceneMediaResult media)
	{
		Vector<String> imageExportUrls = new Vector<String>();

		// Only sizes 0 to 4 are collected, and null ones are skipped, so positions shift. For
		// example, a null size 1 gives size 0, then sizes 2, 3 and 4.
		if (media.getUrlSize0() != null){
			imageExportUrls.add(media.getUrlSize0());
		}

		if (media.getUrlSize1() != null){
			imageExportUrls.add(media.getUrlSize1());
		}

		if (media.getUrlSize2() != null){
			imageExportUrls.add(media.getUrlSize2());
		}

		if (media.getUrlSize3() != null){
			imageExportUrls.add(media.getUrlSize3());
		}

		if (media.getUrlSize4() != null){
			imageExportUrls.add(media.getUrlSize4());
		}

		return imageExportUrls;
	}
    
    public String getOaiRepositoryName(){
    	// A missing configuration value becomes an empty string, as in the next two getters.
    	return getApplicationConfiguration().getOaiRepositoryName() != null ? getApplicationConfiguration().getOaiRepositoryName() : "";
    }
    
    public String getOaiRepositoryAdminEmail(){
    	return getApplicationConfiguration().getOaiRepositoryAdminEmail() != null ? getApplicationConfiguration().getOaiRepositoryAdminEmail() : "";
    }
    
    public String getOaiAdditionalIdentifiers(){
    	return getApplicationConfiguration().getOaiAdditionalIdentifiers() != null ? getApplicationConfiguration().getOaiAdditionalIdentifiers() : "";
    }

    public int getOaiResultPageSize(){
    	// The OAI page size comes from the resumption token DAO, not the application
    	// configuration.
    	return resumptionTokenDao.getResultPageSize();
    }
    
    public TinyUrl getTinyUrl(String token)
	{
		TinyUrl tinyUrl = 
    		tinyUrlDao.getTinyUrl(token);

		return tinyUrl;
	}
    
    public synchronized String	saveTinyUrl(String url, String charToExclude)
    throws DataAccessException
    {
    	// A URL already mapped keeps its existing token, so saving the same URL twice gives one
    	// token.
    	TinyUrl existingUrl = tinyUrlDao.getToken(url);
    	
    	if (existingUrl != null)
    	{
    		return existingUrl.getToken();
    	}
    	
    	TinyUrl tinyUrl = new TinyUrl();
    	String token = "";
    	Matcher m;
    	
        // Draws 6-character tokens without the excluded characters. A new token is drawn while
        // every character falls in the pattern's class or the DAO reports the token taken.
        do{
        	token = InsightCoreUtils.constructRandomString(6, false, charToExclude);
        	
            Pattern p = Pattern.compile("^[,:{}\\[\\]0-9.\\-+Eaeflnr-u \\n\\r\\t]*$");
            m = p.matcher(token);
        }while(m.find() || !tinyUrlDao.isTokenAvailable(token));

        tinyUrl.setToken(token);
        tinyUrl.setMappedUrl(url);
        // The creation time is stored with the mapping.
        tinyUrl.setCreatedTimeStamp((new SimpleDate()).get());
        
        tinyUrlDao.saveTinyUrl(tinyUrl);
        
        return token;
        
    }

    public synchronized void deleteTinyUrl(TinyUrl t)
    {
        tinyUrlDao.deleteTinyUrl(t);
    }
    
    public ResumptionToken getResumptionToken(String token)
	{
    	ResumptionToken rt = resumptionTokenDao.getResumptionToken(token);

		return rt;
	}
    
    public synchronized String saveResumptionToken(String verb, String set,
    		String metadataPrefix, String from, String until, int offset ) throws DataAccessException
    {
    	// no token given, so one is generated
    	return saveResumptionToken(verb, set, metadataPrefix, from, until, offset, "");
    }
    
    public synchronized String	saveResumptionToken(String verb, String set,
    		String metadataPrefix, String from, String until, int offset, String tokenToUse) throws DataAccessException
    {
    	ResumptionToken resumptionToken = new ResumptionToken();
    	// A null or empty token argument means a new one is generated. The reserved next token is
    	// generated so that it differs from this token without regard to case and is itself
    	// available.
    	String token = ((tokenToUse != null && !tokenToUse.equalsIgnoreCase(""))?tokenToUse:generateResumptionToken());
    	String reservedNextToken = generateResumptionToken(token);

    	resumptionToken.setResumptionToken(token);
    	resumptionToken.setReservedNextToken(reservedNextToken);
    	resumptionToken.setFrom(from);
    	resumptionToken.setUntil(until);
    	resumptionToken.setMetadataPrefix(metadataPrefix);
    	resumptionToken.setSet(set);
    	resumptionToken.setVerb(verb);
    	resumptionToken.setOffset(offset);
    	
    	resumptionTokenDao.saveResumptionToken(resumptionToken);

    	return token;

    }
    
    private String generateResumptionToken()
    {
    	return generateResumptionToken("");
    }
    
    private String generateResumptionToken(String toExclude)
    {
    	String token = "";
    	Matcher m;
        // The same character-class test as saveTinyUrl applies. With toExclude "", only the
        // pattern and availability matter, because a 6-character token never equals "".
        do{
        	token = InsightCoreUtils.constructRandomString(6, false, null);
        	
            Pattern p = Pattern.compile("^[,:{}\\[\\]0-9.\\-+Eaeflnr-u \\n\\r\\t]*$");
            m = p.matcher(token);
        }while(m.find() || (toExclude != null && token.equalsIgnoreCase(toExclude))
        		|| !resumptionTokenDao.isResumptionTokenAvailable(token));
        
        return token;
    }
    
    public boolean isPublicCollection(String collectionId){
    	// Loads all public collections, with fields and counts, on every call, and compares ids
    	// without regard to case.
    	List<MediaCollection> mcs = getPublicMediaCollections();
    	
    	for (MediaCollection mc : mcs){
    		if (collectionId.equalsIgnoreCase(mc.getId())){
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * MediaFieldValue objects must be sorted based on the order in cache
     * 
     * @param lmr
     */
    public void sortFieldsInMediaResult(LuceneMediaResult lmr){
        
        List<MediaFieldValue> mfvs = lmr.getFieldValues();
        // The collection id is read from the result's id, and the field values are sorted in place
        // by the cached order. Nothing changes when the cache has no order.
        String collectionId = InsightCoreUtils.getCollectionIdFromLunaMediaId(lmr.getId().toString());
        String cType = getMediaCollectionType(collectionId);

        List sortedMediaFields = mediaFieldDao.get(cType).getFieldOrderFromCache(collectionId);

        if (sortedMediaFields != null){
            Collections.sort(mfvs, new MediaFieldCustomComparator(sortedMediaFields));
        }
    }
    
    public UserActivity getUserActivity(int userId)
	{
    	UserActivity ua = userActivityDao.getUserActivity(userId);

		return ua;
	}
    
    public UserActivity getUserActivity(String ipAddress)
    {
    	UserActivity ua = userActivityDao.getUserActivity(ipAddress);

        return ua;
    }
    
    public synchronized void saveUserActivity(User user, int lastExportSize, long lastExportTimeMilli, String ipAddress)
    throws DataAccessException
    {
        // A new record is saved each time. A null user or IP address is simply left unset.
        UserActivity userActivity = new UserActivity();
        
        if (user != null){
        	userActivity.setUser(user);
        }
        
        if (ipAddress != null){
        	userActivity.setIpAddress(ipAddress);
        }
        
        userActivity.setLastExportSize(lastExportSize);
        userActivity.setLastExportTimeMilli(lastExportTimeMilli);
        
        userActivityDao.saveUserActivity(userActivity);
    }
    
    public FailedLoginAttempt getFailedLoginAttempt(String userName)
	{
    	FailedLoginAttempt fla = failedLoginAttemptDao.getFailedLoginAttempt(userName);

		return fla;
	}
    
	public synchronized void saveFailedLoginAttempt(String userName)
	throws DataAccessException
	{
		// A false availability answer means a record already exists, so it is loaded and its
		// counter goes up by one. Otherwise a new record is created holding only the username.
		FailedLoginAttempt fla;

		// check for existing failed attempt counters for this user
		if (!failedLoginAttemptDao.isFailedLoginAttemptAvailable(userName))
		{
			// load it
			fla = failedLoginAttemptDao.getFailedLoginAttempt(userName);
			// Increment the counter
			fla.setNumberOfFailedAttempt(fla.getNumberOfFailedAttempt()+1);
		}
		else {
			fla = new FailedLoginAttempt();
			fla.setUserName(userName);
		}

		failedLoginAttemptDao.saveFailedLoginAttempt(fla);
	}

	/**
	 * @see com.selmevia.insight.core.domain.logic.InsightFacade#removeFailedLoginAttempt(java.lang.String)
	 */
	public synchronized void removeFailedLoginAttempt(String userName)
	throws DataAccessException
	{
		// Does nothing when no failed-login DAO is injected.
		if (failedLoginAttemptDao != null){
			failedLoginAttemptDao.removeFailedLoginAttempt(userName);
		}
	}

    /*****************************************
     * Manifest methods
     * **************************************/
    public MediaManifest saveManifest(
    	String iiifBaseUrl, String sourceUrl, int userId, String query){
    	
    	// An existing manifest for the same source URL is returned, whatever query or user is
    	// passed.
    	MediaManifest existingManifest = manifestDao.getToken(sourceUrl);
    	
    	if (existingManifest != null)
    	{
    		return existingManifest;
    	}
    	
    	String token = "";
    	Matcher m;
    	
        // Tokens are drawn and checked as in saveTinyUrl, but against the manifest DAO and with no
        // excluded characters.
        do{
        	token = InsightCoreUtils.constructRandomString(6, false, null);
        	
            Pattern p = Pattern.compile("^[,:{}\\[\\]0-9.\\-+Eaeflnr-u \\n\\r\\t]*$");
            m = p.matcher(token);
        }while(m.find() || !manifestDao.isTokenAvailable(token));
    
    	// The base URL is joined directly, so it must end with a slash. For example, base "B/" and
    	// token "ab12cd" give "B/collection/s/ab12cd".
    	String manifestUrl = iiifBaseUrl+"collection/s/"+token;
    	
        MediaManifest manifest = new MediaManifest(
            	-1,token, "Manifest "+token, "Manifest for collection "+query, manifestUrl,
            	null, sourceUrl, userId);
        manifest.setManifestData(query);
        manifest.setCreatedtimestamp((new SimpleDate()).get());
        manifestDao.saveMediaManifest(manifest);
        return manifest;
    }
    
    public MediaManifest getManifest(String token){
        return manifestDao.getManifestByToken(token);
    }

    /**
     * Reset all DAO caches (and therefore maintenance begins)
     * 
     * @return boolean True on success
     */
    
    public boolean resetLunaCaches(){
    	// Only the collection, media, field, relation, standard and authentication DAOs are
    	// cycled. Each starts maintenance and then ends it, and initialize reloads the caches. If
    	// ending or initialize throws, the flag stays true, which blocks later resets and
    	// maintenance requests.
    	if (!maintenanceInProgress)
        {
	    	try {
	    		List<Maintainable> ms = new ArrayList<Maintainable>();
	    		addMaintainableToList(mediaCollectionDao, ms);
	    		addMaintainableToList(mediaDao, ms);
	    		addMaintainableToList(mediaFieldDao, ms);
	    		addMaintainableToList(mediaFieldRelationDao, ms);
	    		addMaintainableToList(mediaFieldStandardDao, ms);
	    		addMaintainableToList(mediaStandardFieldDao, ms);
	    		addMaintainableToList(authenticationDao, ms);
	    		//start maintenance for all maintainable dao objects
	            for (Maintainable m : ms)
	            {
	                m.startMaintenance();
	            }
	    		maintenanceInProgress = true;
	    		
	    		for (Maintainable m : ms){
	    			m.endMaintenance();
	    		}
					// initialize to refresh the cache
				initialize();
				maintenanceInProgress = false;
				return true;
			} catch (Exception e){
				log.error("Unable to reset caches!", e);
				return false;
			}
        }

    	return false;
    }
    
    /**
     * Gathers a single Maintainable, or every Maintainable value of a LinkedHashMap, into the
     * given list. Other objects add nothing.
     */
    private void addMaintainableToList(Object o, List<Maintainable> m){
		
		if (o instanceof Maintainable){
			if (m == null)
			{
				throw new RuntimeException("Make sure id=\"maintainableObjects\" is set in the configuration.");
			}
			m.add((Maintainable)o);
		}
		else if (o instanceof LinkedHashMap){
			
			Collection c = ((LinkedHashMap) o).values();
		    Iterator itr = c.iterator();
		    
		    while(itr.hasNext()){
		    	   Object obj = itr.next();
				    if (obj instanceof Maintainable) {
				    	if (m == null){
							m = new ArrayList<Maintainable>();
				    	}
				    	m.add((Maintainable)obj);
					}
				}
		}
	}
    

}
