/*
 * Declares a single service contract, with no implementation shown, covering media lookup and
 * search, collections and fields, facets, users and login bookkeeping, groups, presentations,
 * slides, annotations, external media, short URLs, resumption tokens, manifests and maintenance
 * flags. Many methods take a Credentials, Authenticable or User argument alongside the data they
 * act on. Many operations come as overload families where each longer form adds a boolean flag, a
 * paging window (start and rows, or startIndex and size) or a cursor. The signatures fix no shared
 * state and no required call order; those belong to whichever class implements this type.
 */
package com.selmevia.insight.core.domain.logic;

import com.selmevia.insight.core.domain.Annotation;
import com.selmevia.insight.core.domain.ApplicationConfiguration;
import com.selmevia.insight.core.domain.Authenticable;
import com.selmevia.insight.core.domain.Credentials;
import com.selmevia.insight.core.domain.ExtendedCollectionProperties;
import com.selmevia.insight.core.domain.ExternalMedia;
import com.selmevia.insight.core.domain.FailedLoginAttempt;
import com.selmevia.insight.core.domain.Folder;
import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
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
import com.selmevia.insight.core.domain.search.MediaResult;
import com.selmevia.insight.core.domain.search.MediaSearchCriteria;
import com.selmevia.insight.core.domain.search.MediaSearchResult;
import com.selmevia.insight.core.domain.search.SearchCriteria;
import com.selmevia.insight.core.domain.search.lucene.LuceneMediaResult;
import com.selmevia.insight.core.search.facet.Facets;
import com.selmevia.security.IpAddressUsernamePasswordToken;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.springframework.context.MessageSource;
import org.springframework.dao.DataAccessException;

/**
 * Every method is implicitly public and abstract, so an implementing class must supply all of
 * them. Adding a method here breaks each implementor until it is added there too.
 */
public interface InsightFacade {

	/**
	 * DataAccessException is Spring's unchecked exception, so these throws clauses document
	 * failures without forcing callers to catch them. The mediaId parameter is typed Object, so
	 * the compiler accepts any identifier type at call sites.
	 */
	public Media getMedia(Credentials credentials,Object mediaId) throws DataAccessException;

	/**
	 * Same lookup as the two-argument form plus one flag. The three getMedia overloads differ only
	 * in their trailing booleans, so positional true and false values are easy to swap by mistake.
	 */
	public Media getMedia(Credentials credentials, Object mediaId, boolean skipPrewarmCache) throws DataAccessException;

	public Media getMedia(Credentials credentials, Object mediaId, boolean skipPrewarmCache, boolean loadMediaFields) throws DataAccessException;
	
	/**
	 * These three overloads build Media objects from an existing search result for the given
	 * caller. The last one adds an int cursor before the flag, so its boolean moves from third to
	 * fourth position.
	 */
	public List<Media> getMediaFromSearchResult(MediaSearchResult searchResult, Authenticable user);
	public List<Media> getMediaFromSearchResult(MediaSearchResult searchResult, Authenticable user, boolean elasticSearch);
	public List<Media> getMediaFromSearchResult(MediaSearchResult searchResult, Authenticable user, int cursor, boolean elasticSearch);
	
	public List<MediaField> getMediaFields(MediaCollection collection);
	/**
	 * Both field-listing overloads return List of MediaField. One takes a single collection and
	 * the other a list, so the caller chooses by argument type.
	 */
	public List<MediaField> getMediaFields(List<MediaCollection> collections);
	
	/**
	 * The field is named twice here, once as a String and once as a MediaField object. The result
	 * is a String-to-String map rather than a list.
	 */
	public Map<String, String> getUniqueMediaFieldValues(String fieldName, List<MediaCollection> collections, MediaField field);
	public List<MediaField> getCrossCollectionMediaFields(List<MediaCollection> collections);
	public List<MediaField> getPreviewMediaFields(List<MediaCollection> collections);
	
	public MediaField getMediaField(MediaCollection collection, String field);
	public MediaField getMediaField(List<MediaCollection> collections, String field);
	
	/**
	 * startIndex and size describe a window into the full result. The four-argument form adds a
	 * flag that changes what is loaded per hit.
	 */
	public MediaSearchResult findMedia(MediaSearchCriteria mediaSearchCriteria, int startIndex, int size);
	
	public MediaSearchResult findMedia(MediaSearchCriteria mediaSearchCriteria, int startIndex, int size, boolean loadDetail);
	
	/**
	 * Unlike the criteria-based overloads, this one takes a single String identifier and returns
	 * one MediaResult rather than a MediaSearchResult.
	 */
	public MediaResult findMedia(String identifier, Authenticable authenticable);
	
	public List<MediaResult> findMediaByGroup(Authenticable authenticable, MediaGroup mediaGroup);
	
	/**
	 * start and rows page through the group's media. The two-argument form declares no paging
	 * parameters.
	 */
	public List<MediaResult> findMediaByGroup(Authenticable authenticable, MediaGroup mediaGroup, int start, int rows);
	
	public MediaSearchResult mediaSearchResultByGroupAllCollections(Authenticable authenticable, MediaGroup mediaGroup);
	
	public List<MediaResult> findMediaByGroupAllCollections(Authenticable authenticable, MediaGroup mediaGroup);

	/**
	 * mediaIds is a raw List, so the element type is not checked at compile time and any object
	 * can be passed in it.
	 */
	public MediaSearchResult mediaSearchByIds(Authenticable authenticable, List mediaIds);
	
	public MediaSearchResult mediaSearchByGroupAllCollections(Authenticable authenticable, MediaGroup mediaGroup, int start, int rows);
	
	public List<MediaResult> findMediaByGroupAllCollections(Authenticable authenticable, MediaGroup mediaGroup, int start, int rows);
	
	/**
	 * One form derives facets from an existing result for a named field. The other computes them
	 * from search criteria alone.
	 */
	public Facets getMediaFacets(MediaSearchResult MediaSearchResult, String fieldName);

	public Facets getMediaFacets(MediaSearchCriteria mediaSearchCriteria);
	
	public List<String> getAllFacetValues();
	
	public ExtendedCollectionProperties getDefaultExtendedCollectionProperties();
	public ExtendedCollectionProperties getAllCollectionsExtendedCollectionProperties();
	public MediaCollection getMediaCollection(String collectionName);
	/**
	 * Both methods take the caller plus a group or presentation and return collections as a list,
	 * so an empty list is the natural result when nothing is excluded.
	 */
	public List<MediaCollection> getUnavailableCollectionsForGroup(Authenticable user, MediaGroup mediaGroup);
	public List<MediaCollection> getUnavailableCollectionsForPresentation(Authenticable user, Presentation presentation);
	public List<MediaCollection> getPublicMediaCollections();
	
	public User getUser(String username);
	public Authenticable authenticate(String username);
	
	/**
	 * The three-argument form carries the client host as a String. The token form bundles the same
	 * kinds of data into one IpAddressUsernamePasswordToken.
	 */
	public Authenticable authenticate(String username, String password, String host)throws DataAccessException;
	public Authenticable authenticate(IpAddressUsernamePasswordToken token)throws DataAccessException;
	public void processForgotPassword(String username, String domain)throws DataAccessException;
	public void saveUser(User user) throws DataAccessException;
	public void registerUser(User user) throws DataAccessException;
	public boolean isUsernameTaken(String username);
	/**
	 * The email check also receives a username, so the same email can be tested in relation to a
	 * given account.
	 */
	public boolean isUserEmailTaken(String email, String username);
	/**
	 * Keys are Integer and values String, so callers get a lookup table rather than User objects.
	 */
	public Map<Integer,String> getAllUsers();
	
	public int getMediaCount(List<MediaCollection> mediaCollections);
	/**
	 * This method returns void and takes one collection, while getMediaCount returns an int for a
	 * list. The setter presumably stores the count on the collection argument, so results arrive
	 * through that object.
	 */
	public void setMediaCount(MediaCollection mediaCollection);

	public List<MediaGroup> getMediaGroups(User user);
	public List<MediaGroup> getMediaGroups(int userId);
	public List<MediaGroup> getAllMediaGroups();

	public List<Presentation> getAllPresentations();
	public List<MediaGroup> getMediaGroups(SearchCriteria searchCriteria, boolean elasticSearch);
	public void saveMediaGroup(MediaGroup mediaGroup) throws DataAccessException;
	/**
	 * Argument order differs across these overloads. The single-id form takes the group id first,
	 * while both list forms take the raw List first and the group id second.
	 */
	public void addMediaToGroup(int mediaGroupId, Object mediaId, User user) throws DataAccessException;
	public void addMediaToGroup(List mediaIds, int mediaGroupId, User user) throws DataAccessException;
	public void addMediaToGroup(List mediaIds, int mediaGroupId, User user, String type) throws DataAccessException;
	public void addMediaToDefaultGroup(String mediaId, User user) throws DataAccessException;
	public void addMediaToDefaultGroup(Media media, User user) throws DataAccessException;
	/**
	 * The String type narrows the lookup. The two-argument form omits it.
	 */
	public MediaGroup getMediaGroup(int mediaGroupId, User user, String type);
	public MediaGroup getMediaGroup(int mediaGroupId, User user);
	public List<Media> getMediaForGroup(Authenticable user, MediaGroup mediaGroup);
	public List<Media> getMediaForGroup(Authenticable user, MediaGroup mediaGroup, boolean elasticSearch);
	public List<Media> getMediaForGroup(Authenticable user, MediaGroup mediaGroup, int start, int rows);
	/**
	 * The broadest overload, combining a paging window with the flag. The shorter forms drop one
	 * or both of these.
	 */
	public List<Media> getMediaForGroup(Authenticable user, MediaGroup mediaGroup, int start, int rows, boolean elasticSearch);
	public void removeMediaFromGroup(MediaGroup mediaGroup, List mediaIds, User user);
	public void deleteMediaGroup(MediaGroup mediaGroup);
	
	public List<Presentation> getPresentations(int userid);
	public List<Presentation> getPresentations(User user);
	public Presentation getPresentation(User user, int id);
	/**
	 * slideId is a String while presentationId is an int, so the two identifiers are not
	 * interchangeable.
	 */
	public Presentation getPresentation(Authenticable user, int presentationId, String slideId);
	public List<Presentation> getPublicPresentations(int userId);
	public List<Presentation> getPresentations(SearchCriteria searchCriteria, User user);
	
	public List<Slide> getSlides(Authenticable authenticable, Presentation presentation, boolean elasticSearch);
	/**
	 * authorizedUntil is passed as a String, so its format is a matter between caller and
	 * implementor and the compiler does not check it.
	 */
	public List<Slide> getSlides(Authenticable authenticable, Presentation presentation, boolean elasticSearch, String authorizedUntil);
	
	public Annotation getAnnotation(int annotationId, User user);
	/**
	 * The count returns an int per identifier and presentation, separate from getAnnotations,
	 * which returns the full list.
	 */
	public int getAnnotationCount(String identifier, int presentationId, User user);
	public List<Annotation> getAnnotations(String mediaId, int presentationId, User user);
	public List<Annotation> getLegacyAnnotations(String identifier);

	public void saveAnnotation(Annotation annotation, User user) throws DataAccessException;	
	public void deleteAnnotation(Annotation annotation);
	
	public void savePresentation(Presentation presentation) throws DataAccessException;
	public void saveSlide(Slide slide) throws DataAccessException;
	/**
	 * Saves a whole list in one call. saveSlide saves a single slide.
	 */
	public void saveSlides(List<Slide> slides) throws DataAccessException;
	public void saveSlideImages(Slide slide) throws DataAccessException;
	public void saveExternalObjectData(ExternalMedia eo) throws DataAccessException;
	public void deletePresentation(Presentation presentation);
	public void deleteSlide(Slide slide)throws DataAccessException;
	public void deleteSlideImage(Slide slide, SlideMedia slideMedia)throws DataAccessException;
	public void deleteAllSlideImages(Slide slide)throws DataAccessException;
	
	public void saveFolder(Folder folder, User user);
	/**
	 * The boolean chooses a variant of the deletion for the folder.
	 */
	public void deleteFolder(Folder folder, User user, boolean expand);
	
	public ApplicationConfiguration getApplicationConfiguration();
	
	public int getTotalMediaGroup();
	public int getTotalPresentation();
	
	public void fetchExternalPublicContent(String peid) throws DataAccessException;
	public void publishDistributedContent(String gid) throws DataAccessException;
	
	/**
	 * SQLException and IOException are checked exceptions, so every caller must catch or declare
	 * both, unlike most methods here.
	 */
	public void generateSiteMap(MessageSource messages) throws DataAccessException, SQLException, IOException;
	
	public String getPathToPublicContent(String metastorePath, String gid, String collectionName) throws DataAccessException;
	
	public boolean isMaintenanceInProgress();
	public boolean requestMaintenance(String username);
	public boolean requestEndMaintenance(String username);
	/**
	 * Both overloads return the concrete ArrayList type, so callers may rely on ArrayList-specific
	 * methods.
	 */
	public ArrayList<MediaResult> filterForMediaType(MediaSearchResult searchResult);
	public ArrayList<MediaResult> filterForMediaType(List<MediaResult> mediaResultList);
	
	public List<MediaFieldValue> getMediaFieldValues(String gid);
	public List<ExternalMedia> getExternalMediaByUser(int userId, String fieldName, int start, int rows);
	public int getExternalMediaCountByUser(int userId, String fieldName);
	public List<ExternalMedia> getExternalMedias(int userId, List<String> mediaIds);
	public ExternalMedia getExternalMediaDetails(String gid, int userId, String collectionId, boolean populateImageData); 
	public List<ExternalMedia> getExternalMediaDetails(List<String> gids, int userId, String collectionId, boolean populateImageData);
	public void removeExternalMedia(List<ExternalMedia> externalMedia);
	
	public String getFieldValueByMedia(Media m, String fieldName);
	/**
	 * Returns the synchronized legacy Vector type. Changing it to List would break callers that
	 * depend on Vector.
	 */
	public Vector<String> getExportUrls(String fileName);
	public Vector<String> getJpgExportUrlsFromLucene(LuceneMediaResult mr);
	
	public List<MediaFieldRelation> getMediaFieldRelations(List<MediaCollection> collections, String relationField);
	/**
	 * The result nests three levels deep: an outer String key maps to an inner String key, which
	 * maps to a list of Strings.
	 */
	public Map<String,Map<String,List<String>>> getOrderedMediaFieldRelations(List<MediaCollection> collections, String mediaFieldRelationWebVnPath);
	
	public String getOaiRepositoryName();
	public String getOaiRepositoryAdminEmail();
	public String getOaiAdditionalIdentifiers();
	public int getOaiResultPageSize();
	
	public TinyUrl getTinyUrl(String tinyPath);
	/**
	 * Returns a String, so callers obtain the stored short path from this call.
	 */
	public String saveTinyUrl(String targetPath, String tinyPath);
	public void deleteTinyUrl(TinyUrl tinyUrl);
	
	public ResumptionToken getResumptionToken(String tokenId);
	public String saveResumptionToken(String verb, String metadataPrefix, String set, String from, String until, int cursor);
	/**
	 * Identical to the six-argument form apart from the trailing sortField. Both return the saved
	 * token's id as a String for later lookup through getResumptionToken.
	 */
	public String saveResumptionToken(String verb, String metadataPrefix, String set, String from, String until, int cursor, String sortField);
	
	public boolean isPublicCollection(String collection);
	public void sortFieldsInMediaResult(LuceneMediaResult mediaResult);
	
	public UserActivity getUserActivity(int userId);
	public UserActivity getUserActivity(String domain);
	/**
	 * timeSpent is a long while sessionCount is an int, so large durations do not overflow the int
	 * range.
	 */
	public void saveUserActivity(User user, int sessionCount, long timeSpent, String activity);
	
	public FailedLoginAttempt getFailedLoginAttempt(String login);
	/**
	 * Save and remove are keyed only by the login string, which is also the lookup key for
	 * getFailedLoginAttempt.
	 */
	public void saveFailedLoginAttempt(String login);
	public void removeFailedLoginAttempt(String login);

	public List<String> mediaFieldSuggestionValues(List<MediaCollection> collections, MediaField field, String searchKey);
	
	public boolean resetLunaCaches();

	public Facets getRelatedItemFacets(MediaCollection collection, String mediaId, String fieldName);
	
	/**
	 * Takes the version as an int along with the raw content String and returns the stored
	 * MediaManifest. getManifest reads a manifest back by id alone.
	 */
	public MediaManifest saveManifest(String manifestId, String slug, int version, String content);
	public MediaManifest getManifest(String manifestId);

}
