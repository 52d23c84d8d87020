/*
 * Converts IIIF Presentation 3 manifests held as JSON into PublisherMedia records.
 * populateExistingMedia first loads any records already stored for the manifests' ids and caches
 * them, with their checksums, in the inherited maps. createPublisherMedia then fetches each full
 * manifest through the importer. It runs populateRecordPart to turn metadata label/value pairs
 * into fields, and populatePublisherMedia to add id, collection, image, book or audio/video
 * details taken from the first canvas. Both stages read inherited configuration: lunaSchema,
 * displayFieldMap, dateFields and relatedItemFields. The static helpers locate a resource that
 * carries an image service, or fetch JSON over HTTP with a fixed User-Agent.
 */
package com.selmevia.publisher.distribution.iiif;

import com.selmevia.insight.core.dao.jdbc.JdbcResourceDiscoveryDao;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.orion.editor.domain.Field;
import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.publisher.common.dao.MediaDAO;
import com.selmevia.publisher.common.domain.PublisherMedia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class maps a IIIF presentation 3 manifest to PublisherMedia object representing a image
 * and some metadata
 */
public class ManifestV3Mapper extends ManifestMapper {
	protected static Log logger = LogFactory.getLog(ManifestV3Mapper.class);

	/**
	 * User-Agent header value sent by getManifest, getJsonObject and isV3Manifest.
	 */
	public static final String CRAWLER_USER_AGENT = "LUNA IIIF";

	public ManifestV3Mapper(Schema schema, List<Object> manifests, MediaDAO mediaDAO,
			JdbcResourceDiscoveryDao resourceDiscoveryDao, MediaCollection collection,
			Map<String, Object> defaultTermList) {
		super(schema, manifests, mediaDAO, resourceDiscoveryDao, collection, defaultTermList);
	}

	/**
	 * Rebuilds both lookup maps from scratch, so it must run before anything reads
	 * existingMediaMap or uriChecksumMap for the current manifest batch.
	 */
	@Override
	public void populateExistingMedia() {
		existingMediaMap = new HashMap<String, PublisherMedia>();
		uriChecksumMap = new HashMap<String, String>();
		List<String> uriList = new ArrayList<String>();
		for (Object obj : manifests) {
			JSONObject m = (JSONObject) obj;
			// Manifests without an id cannot be matched to stored records, so they are left out of
			// the lookup.
			if (Presentation3Util.getID(m) != null) {
				uriList.add(Presentation3Util.getID(m).toString());
			}
		}
		// Caps the DAO result at ten rows per uri but never below 1000; for example, 50 uris give
		// 1000 and 250 uris give 2500.
		int resultSize = Math.max(1000, uriList.size()*10);
		List<PublisherMedia> existingPms = mediaDAO.findByUriList(uriList,
				resultSize);
		for (PublisherMedia pm : existingPms) {
			// Keyed by the record's uri field; if two stored records share a uri, the later one in
			// the result replaces the earlier.
			existingMediaMap.put(pm.getFieldValue("uri"), pm);
			String checksum = pm.getFieldValue("_luna_checksum");
			// Records with a blank checksum get no entry, so a checksum lookup for their uri
			// returns null.
			if (StringUtils.isNotBlank(checksum)) {
				uriChecksumMap.put(pm.getFieldValue("uri"), checksum);
			}
		}
	}

	/**
	 * manifestRef is an in/out argument: element 0 arrives as the manifest reference from the
	 * listing and leaves holding the full fetched manifest. Returns null when the reference has no
	 * id or the importer cannot supply the manifest.
	 */
	@Override
	protected PublisherMedia createPublisherMedia(Object[] manifestRef, IiifResourceImporter importer) {
		PublisherMedia pm = null;
		JSONObject item = (JSONObject) manifestRef[0];
		if (item == null || Presentation3Util.getID(item) == null) {
			return null;
		}
		JSONObject fullM = null;
		JSONObject manifest = null;

		if (item != null) {
			fullM = (JSONObject) importer.getManifest(Presentation3Util.getID(item).toASCIIString());
			if (fullM == null) {
				return null;
			}
			// Written back so the caller continues with the full manifest rather than the stub.
			manifestRef[0] = fullM;
			manifest = fullM;
		}
		pm = new PublisherMedia();
		// Failures here are logged and the partly filled record is still returned instead of
		// aborting the import.
		try {
			if (Presentation3Util.getID(manifest) != null) {
				pm.addField("uri", Presentation3Util.getID(manifest));
			}

			long startTime = System.currentTimeMillis();
			populateRecordPart(pm, manifest, null);
			logger.info("populateRecordPart:"
					+ (System.currentTimeMillis() - startTime) + "ms");

			try {
				startTime = System.currentTimeMillis();
				// populatePublisherMedia returns null when the manifest has no canvases, which
				// makes this method return null. If it throws, pm keeps the record-part fields
				// added above.
				pm = populatePublisherMedia(pm, manifest);
				logger.info("populatePublisherMedia:"
						+ (System.currentTimeMillis() - startTime) + "ms");
				logger.debug("createPublisherMedia(..): publisher media = "
						+ (pm == null ? "" : pm));
				logger.debug("publisher media checksum = "
						+ (pm == null ? "pm is null!" : pm.getCRC32Checksum()));
			} catch (Exception e) {
				logger.error("Error in: populatePublisherMedia(pm, m)", e);
			}
			logger.debug("createPublisherMedia(..): end of createPublisherMedia");
		} catch (Exception e) {
			logger.error("conversion manifest to publisher media failed", e);
		}
		return pm;
	}

	/**
	 * Returns the manifest-level metadata entries followed by those of the first canvas. The
	 * result is an empty array rather than null when no metadata is found.
	 */
	@Override
	protected Object getMetaData(Object manifest) {
		JSONArray metadata = new JSONArray();
		JSONObject m = (JSONObject) manifest;
		try {
			if (Presentation3Util.getMetadata(m) != null) {
				metadata = Presentation3Util.getMetadata(m);
			}
			JSONArray canvasList = Presentation3Util.getCanvases(m);
			// Throws when the manifest has no canvases; the catch then leaves only the
			// manifest-level entries in the result.
			JSONObject mainCanvas = canvasList.getJSONObject(0);
			if (Presentation3Util.getMetadata(mainCanvas) != null) {
				JSONArray metaArr = Presentation3Util.getMetadata(mainCanvas);
				for (int i = 0; i < metaArr.length(); i++) {
					metadata.put(metaArr.get(i));
				}
			}
		} catch (Exception e) {
			logger.error("populateRecordPart(..): error in getting metadata");
		}
		return metadata;
	}

	/**
	 * Returns the id of the annotation body when the body's type is Sound or Video, and null for
	 * any other type, a missing body or an error.
	 */
	protected URI getNonImageResource(JSONObject paintingAnno) {
		try {
			JSONObject body = Presentation3Util.getBody(paintingAnno);
			if (body == null) {
				logger.error("Annotation bodies is empty!");
				return null;
			}

			// only sound and video bodies count as non-image resources
			if (body.has("type") 
				&& (body.get("type").equals("Sound")
					|| body.get("type").equals("Video"))) {
				return Presentation3Util.getID(body);
			}
		} catch (Exception e) {
			logger.error(e);
		}
		return null;
	}

	/**
	 * With a schema, only labels that match a template field are kept, and typed, related-item,
	 * date and display companion fields are added. Without one, every label becomes a field and
	 * the manifest label, summary, rights and attribution are flattened too. A null datePatterns
	 * falls back to DATE_PATTERNS.
	 */
	@Override
	protected void populateRecordPart(PublisherMedia pmRecordPart,
			Object manifest, String[] datePatterns) {
		JSONObject m = (JSONObject) manifest;

		long startTime = System.currentTimeMillis();
		// Values collected here are deduplicated and stored together under the simple search field
		// at the end.
		List<String> simpleSearchFieldValues = new ArrayList<String>();
		if (logger.isDebugEnabled()) {
			String rcId = getRecordId();
			logger.debug("populateRecordPart(..): record id = " + rcId);
		}
		JSONArray metadata = (JSONArray) getMetaData(manifest);
		if (metadata == null) {
			logger.error("populateRecordPart(..): empty record");
			return;
		}

		Field field = null;

		List<Pair> fieldValueList = new ArrayList<Pair>();
		for (int i = 0; i < metadata.length(); i++) {
			try {
				fieldValueList.addAll(Presentation3Util.getLabelValuePairs(metadata
						.getJSONObject(i)));
			} catch (Exception e) {
				logger.error("Could not get label or value", e);
			}
		}
		for (int i = 0; i < fieldValueList.size(); i++) {

			String label = (String) fieldValueList.get(i).getKey();
			String value = (String) fieldValueList.get(i).getValue();
			// Pairs with a blank label are dropped; blank values are kept.
			if (StringUtils.isBlank(label)) {
				continue;
			}
			logger.debug("populateRecordPart(..): fieldName = " + label
					+ ", value = " + value);
			// From here on, the remapped label is used for the schema lookup, related-item, date
			// and display keys; the value is unchanged.
			if (displayFieldMap != null && displayFieldMap.containsKey(label)) {
				label = displayFieldMap.get(label);
			}

			long startTime1 = System.currentTimeMillis();
			if (lunaSchema != null) {
				startTime = System.currentTimeMillis();
				// Labels with no matching template field are skipped entirely, including the
				// populateW4FieldValues call at the end of the loop.
				field = lunaSchema.getTemplate().getField(label);
				if (field == null) {
					continue;
				}
				pmRecordPart.addField(field.getName(), value);
				// A value is added to the search list only once, even if several searchable fields
				// carry it.
				if (field.isIsLUNASearchable()
						&& !simpleSearchFieldValues.contains(value)) {
					simpleSearchFieldValues.add(value);
				}

				// INTEGER fields get a copy under name plus "_i", TEXT and STRING fields a copy
				// under name plus "_s"; other field types get no suffixed copy.
				if (field.getFieldType() == Template.fieldType.INTEGER) {
					pmRecordPart
							.addField(field.getName() + "_i",
									value, false);
				} else if (field.getFieldType() == Template.fieldType.TEXT
						|| field.getFieldType() == Template.fieldType.STRING) {
					pmRecordPart
							.addField(field.getName() + "_s",
									value);
				}

				// The related-item key is built from the label, not from the template field name.
				if (relatedItemFields != null
						&& relatedItemFields.contains(label)) {
					pmRecordPart.addField("_luna_ri_"
							+ label, value);
				}

				logger.debug(" simpleSearchFieldValues relatedItemFields:"
						+ (System.currentTimeMillis() - startTime) + "ms");
				// The value is parsed with the first matching pattern in the JVM's default time
				// zone and re-emitted in UTC. For example, local midnight in a zone two hours
				// ahead of UTC becomes 22:00:00Z on the previous day.
				if (dateFields != null
						&& dateFields.contains(label)) {
					startTime = System.currentTimeMillis();
					String dateValue = value;
					try {
						// convert to ISO-8601 UTC date format
						SimpleDateFormat df = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss'Z'");
						df.setTimeZone(TimeZone.getTimeZone("Zulu"));
						// The fallback is assigned to the parameter, so later pairs in the same
						// call reuse it.
						if (datePatterns == null) {
							datePatterns = DATE_PATTERNS;
						}
						Date date = DateUtils.parseDate(dateValue, datePatterns);
						dateValue = df.format(date);
						pmRecordPart.addField(label + PublisherMedia._DATE, dateValue);
						// The schema's default date field also fills the shared default-date
						// field, giving records one common date to sort on.
						if (label.equals(lunaSchema.getDefaultDateField())) {
							pmRecordPart.addField(
									PublisherMedia.DEFAULT_DATE_FIELD, dateValue);
						}
					} catch (ParseException e) {
						logger.error("Cannot parse date value: " + dateValue, e);
					}
					logger.info("dateFields:"
							+ (System.currentTimeMillis() - startTime) + "ms");
				}

				logger.debug(">>>>>>>>>Time elapsed before checking hierarchy  >>>>>> "
						+ (System.currentTimeMillis() - startTime1) + "ms");
				// Viewer-enabled fields also store the template's display setting under a key
				// built from the label.
				if (field != null && field.isIsLUNAViewerEnabled()) {
					pmRecordPart.addField(
							"_luna_display_" + label,
							field.getDisplay(), false);
					logger.debug("populateRecordPart(..): "
							+ "_luna_display_" + label
							+ ", display = " + field.getDisplay());
				}
			} else {
				// Without a schema the field name is the cleaned label, every value becomes
				// searchable, and the raw label is registered through the inherited addField.
				pmRecordPart.addField(Template.cleanName(label), value);
				if (!simpleSearchFieldValues.contains(value)) {
					simpleSearchFieldValues.add(value);
				}
				addField(label);
			}			

			// Runs for every kept pair, whether or not a schema is present.
			populateW4FieldValues(pmRecordPart, label, value);

		}

		// without a schema, flatten the manifest label, summary, rights and attribution into fields
		if (lunaSchema == null) {
			List<String> titles = Presentation3Util.getLabel(m);
			if (null != titles) {
				// Multiple labels are joined with "; ", so ["A", "B"] becomes "A; B". The field is
				// skipped if a metadata entry already stored that exact value.
				if(!pmRecordPart.fieldValueExists(Template.cleanName("Title"), StringUtils.join(titles, "; "))){
					pmRecordPart.addField(Template.cleanName("Title"),
						StringUtils.join(titles, "; "));
				}
				// make the titles searchable
				for (String t: titles) {
					 if (!simpleSearchFieldValues.contains(t)) {
		                simpleSearchFieldValues.add(t);
			        }
				}
				addField("Title");
			}
			List<String> summaries = Presentation3Util.getSummary(m);
			if (null != summaries) {
				if(!pmRecordPart.fieldValueExists(Template.cleanName("Summary"), StringUtils.join(summaries,
						"; "))){
					pmRecordPart.addField(Template.cleanName("Summary"),
						StringUtils.join(summaries, "; "));
				}
				for (String t: summaries) {
					 if (!simpleSearchFieldValues.contains(t)) {
		                simpleSearchFieldValues.add(t);
			        }
				}
				addField("Summary");
			}
		}

		// Rights are stored as a single string field and also made searchable.
		if (lunaSchema == null) {
			String rights = Presentation3Util.getRights(m);
			if (null != rights) {
				if(!pmRecordPart.fieldValueExists(Template.cleanName("Rights"), rights)){
					pmRecordPart.addField(Template.cleanName("Rights"), rights);
				}
				if (!simpleSearchFieldValues.contains(rights.toString())) {
					simpleSearchFieldValues.add(rights.toString());
				}
				addField("Rights");
			}
			// Each attribution pair becomes its own field named after the cleaned key, with the
			// same skip on an identical existing value.
			List<Pair> attributions = Presentation3Util.getAttribution(m);
			if (attributions != null && attributions.size()>0) {
				for (Pair<String, String> t: attributions) {
					if(!pmRecordPart.fieldValueExists(Template.cleanName(t.getKey()), t.getValue()))
						pmRecordPart.addField(Template.cleanName(t.getKey()), t.getValue());
					if (!simpleSearchFieldValues.contains(t.getValue())) {
		                simpleSearchFieldValues.add(t.getValue());
			        }
					addField(t.getKey());
				}
			}
		}


		// The whole list is added as one multi-valued field, and only when at least one value was
		// collected.
		if (simpleSearchFieldValues != null && !simpleSearchFieldValues.isEmpty()) {
			pmRecordPart.addField(PublisherMedia.SIMPLE_SEARCH_FIELD, simpleSearchFieldValues);
		}
		logger.debug(">>>>>>>>>Time elapsed in converting record "
				+ (System.currentTimeMillis() - startTime) + "ms");
	}


	/**
	 * Adds id fields and a collection title, then inspects only the first canvas to choose between
	 * book, image and audio/video details. Returns null when there are no canvases; other failures
	 * are logged and the record is returned with whatever was set so far.
	 */
	private PublisherMedia populatePublisherMedia(PublisherMedia pm, JSONObject m)throws Exception {
		long startTime = System.currentTimeMillis();
		populateIdFields(pm, Presentation3Util.getID(m));
		// The title comes from metadata whose label equals the template's title field, so it is
		// null without a schema.
		String title = getTitle(getMetaData(m));
		if (title != null) {
			pm.addField("_luna_" + "collection", title);
		}
		logger.info("populateIdFields:"
				+ (System.currentTimeMillis() - startTime) + "ms");

		try {
			JSONArray logos = Presentation3Util.getLogos(m);
			JSONArray canvasList = Presentation3Util.getCanvases(m);
			if (canvasList == null || canvasList.length() == 0) {
				return null;
			}
			JSONObject mainCanvas = canvasList.getJSONObject(0);
			JSONArray paintingPages = Presentation3Util.getPaintingPages(mainCanvas);
			// Only the first painting page and its annotations are examined; if either is missing,
			// the exception is caught below and no media details are added.
			JSONArray paintingAnnos = Presentation3Util.getPaintingAnnotations(paintingPages.getJSONObject(0));
			JSONObject imageContent = null;

			// services
			URI imageService2Id = null;
			// This may return null, in which case no image service is taken.
			imageContent = findIiif2ImageContent(m);
			// findIiif2ImageContent may return null, and then no image service is taken.
			// When the service is an array, only its first entry's id is used.
			if (imageContent != null && imageContent.has("service")) {
				Object imgServObj = imageContent.get("service");
				if (imgServObj instanceof JSONObject) {
					imageService2Id = Presentation3Util.getID((JSONObject) imgServObj);
				} else if (imgServObj instanceof JSONArray) {
					imageService2Id = Presentation3Util.getID(((JSONArray) imgServObj).getJSONObject(0));
				}
			}

			// extracting book url and info
			if (lunaSchema != null && canvasList.length() > 1 && m.has("behavior") ) {
				String bookUrl = getBookUrl(m);
				startTime = System.currentTimeMillis();
				populateBookUrls(pm, Presentation3Util.getWidth(imageContent), Presentation3Util.getHeight(imageContent), imageService2Id, bookUrl);
				populateBookInformation(pm, Presentation3Util.getWidth(imageContent), Presentation3Util.getHeight(imageContent), imageService2Id);
				logger.info("populateBookInformation:" + (System.currentTimeMillis() - startTime) + "ms");
			} else {
				// A first canvas with a non-zero width or height is treated as an image.
				if (paintingPages != null && !isRefMedia(mainCanvas)) {
					populateImageUrls(pm, Presentation3Util.getWidth(imageContent), Presentation3Util.getHeight(imageContent), imageService2Id, isRefMedia(mainCanvas));
					populateImageInformation(pm, Presentation3Util.getWidth(imageContent), Presentation3Util.getHeight(imageContent), imageService2Id, isRefMedia(mainCanvas));
				} else if (Presentation3Util.getPaintingPages(mainCanvas) == null
						|| isRefMedia(mainCanvas)) {
					if (paintingPages != null && paintingPages.length() > 0 && paintingAnnos.length() > 0) {
						URI nonImageResourceUri = getNonImageResource(paintingAnnos.getJSONObject(0));
						populateNonImageInformation(pm, nonImageResourceUri);
					}
					if (paintingPages != null && imageContent != null) {
						imageContent = findIiif2ImageContent(m);
						populateImageUrls(pm, Presentation3Util.getWidth(imageContent), Presentation3Util.getHeight(imageContent), imageService2Id, isRefMedia(mainCanvas));
						populateImageInformation(pm, Presentation3Util.getWidth(imageContent), Presentation3Util.getHeight(imageContent), imageService2Id, isRefMedia(mainCanvas));
					}
				}
			}

			// Only the first logo's id is stored.
			if (logos != null && logos.length() > 0)
				pm.addField("iiifLogo",
						Presentation3Util.getID(logos.getJSONObject(0)));

		} catch (Exception e) {
			logger.error("Media detail is not available: " + Presentation3Util.getID(m), e);
		}
		logger.debug("populatePublisherMedia(..): Publisher Media: " + pm);
		return pm;
	}

	/**
	 * Search order: the body of the first painting annotation on the first canvas, then that
	 * canvas's thumbnails, then the manifest's thumbnails. It returns the first resource that has
	 * a service passing Presentation3Util.isImageService2, and returns the resource itself, not
	 * the service. Returns null when the manifest is null, has no canvases or nothing matches.
	 */
	public static JSONObject findIiif2ImageContent(JSONObject manifest) {
		if(null == manifest) return null;
		JSONArray canvasList = Presentation3Util.getCanvases(manifest);
		JSONObject mainCanvas = null;
		if ( canvasList != null && canvasList.length()>0) {
			try {
				mainCanvas = canvasList.getJSONObject(0);
				JSONArray paintingPages = Presentation3Util.getPaintingPages(mainCanvas);
				JSONArray paintingAnnos = Presentation3Util.getPaintingAnnotations(paintingPages.getJSONObject(0));
				JSONObject body = Presentation3Util.getBody(paintingAnnos.getJSONObject(0));
				JSONObject imgC = body;
				if (Presentation3Util.getServices(imgC) != null) {
					for(int j=0; j< Presentation3Util.getServices(imgC).length();j++) {
						JSONObject service = Presentation3Util.getServices(imgC).getJSONObject(j);
						if (Presentation3Util.isImageService2(service)) {
							return  imgC;
						}
					}
				}
				// search in thumbnails of the first canvas
				if (Presentation3Util.getThumbnails(mainCanvas) != null) {
					for(int i=0; i<Presentation3Util.getThumbnails(mainCanvas).length(); i++ ) {
						JSONObject thumb = Presentation3Util.getThumbnails(mainCanvas).getJSONObject(i);
						// A thumbnail without services throws here, which ends the canvas stage;
						// the catch then moves on to the manifest thumbnails.
						for(int j=0; j< Presentation3Util.getServices(thumb).length();j++) {
							JSONObject service = Presentation3Util.getServices(thumb).getJSONObject(j);
							if (Presentation3Util.isImageService2(service)) {
								return  thumb;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// search in thumbnails of manifest
			try {
				if (Presentation3Util.getThumbnails(manifest) != null && Presentation3Util.getThumbnails(manifest).length() > 0) {
					for(int i=0; i<Presentation3Util.getThumbnails(manifest).length(); i++ ) {
						JSONObject thumb = Presentation3Util.getThumbnails(manifest).getJSONObject(i);
						for(int j=0; j< Presentation3Util.getServices(thumb).length();j++) {
							JSONObject service = Presentation3Util.getServices(thumb).getJSONObject(j);
							if (Presentation3Util.isImageService2(service)) {
								return  thumb;
							}
						}
					}
				}
			} catch (Exception e) {
				// In the manifest-thumbnail stage any error ends the search with null.
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Fetches and parses the manifest at the given id; any I/O or parse failure is logged and null
	 * is returned.
	 */
	public static JSONObject getManifest(URI id) {
		InputStream in = null;
		JSONObject json = null;
		try {
			URL url = new URL(id.toASCIIString());
			URLConnection urlConnection = url.openConnection();
			urlConnection.addRequestProperty("User-Agent", CRAWLER_USER_AGENT);

			InputStream inputStream = urlConnection.getInputStream();
			String contentBody = IOUtils.toString(inputStream);

			json = new JSONObject(contentBody);

			inputStream.close();
		} catch (IOException ioe) {
			logger.error("getManifest(.): " + id, ioe);
		} catch (Exception e) {
			logger.error("getManifest(.): " + id, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return json;
	}

	/**
	 * Scans the metadata in order and returns the value of the first pair whose label exactly
	 * equals the template's title field name. Labels are compared raw, without the displayFieldMap
	 * remapping.
	 */
	private String getTitle(Object metadataList) {
		JSONArray metadata = new JSONArray();
		if (metadataList instanceof JSONArray) {
			metadata = (JSONArray) metadataList;
		}
		if (lunaSchema!=null) {
			String titleField = lunaSchema.getTemplate().getTitleFieldName();
			if (titleField != null) {
				for (int i = 0; i < metadata.length(); i++) {
					try {
						for (Pair pair : Presentation3Util.getLabelValuePairs(metadata.getJSONObject(i))) {
							if (StringUtils.equals((String) pair.getKey(), titleField)) {
								return (String) pair.getValue();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} 
		return null;
	}


	/**
	 * Returns the first homepage id whose file extension is "book" in any case, for example
	 * ".../item.book". A homepage that is not an array throws JSONException, which is printed and
	 * gives null.
	 */
	private String getBookUrl(JSONObject manifest) {
		JSONArray others = null;
		try {
			if (manifest.has("homepage")) {
				others = manifest.getJSONArray("homepage");
			}
			if (others!=null) {
				for (int i = 0; i < others.length(); i++) {
					if (StringUtils.equalsIgnoreCase(FilenameUtils.getExtension(Presentation3Util.getID(others.getJSONObject(i)).toASCIIString()), "BOOK")) {
						return Presentation3Util.getID(others.getJSONObject(i)).toASCIIString();
					}
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reference media is a canvas whose width and height are both zero; a null canvas is not.
	 */
	private boolean isRefMedia(JSONObject mainCanvas) {
		return (mainCanvas != null
				&& Presentation3Util.getWidth(mainCanvas) == 0
				&& Presentation3Util.getHeight(mainCanvas) == 0);
	}

	/**
	 * Unlike getManifest, fetch and parse failures are thrown to the caller rather than logged.
	 */
	public static JSONObject getJsonObject(String uri) throws IOException, JSONException {
		URL url = new URL(uri);
		URLConnection urlConnection = url.openConnection();
		urlConnection.addRequestProperty("User-Agent", CRAWLER_USER_AGENT);
		InputStream inputStream = urlConnection.getInputStream();
		String contentBody = IOUtils.toString(inputStream);
		return new JSONObject(contentBody);
	}

	/**
	 * Fetches the document at the given uri and checks only for the presence of "items", "id" and
	 * "type" keys; their values are not validated.
	 */
	public static boolean isV3Manifest(String uri) throws IOException, JSONException {
		URL url = new URL(uri);
		URLConnection urlConnection = url.openConnection();
		urlConnection.addRequestProperty("User-Agent", CRAWLER_USER_AGENT);
		InputStream inputStream = urlConnection.getInputStream();
		String contentBody = IOUtils.toString(inputStream);
		JSONObject json = new JSONObject(contentBody);
		return (json.has("items") && json.has("id") && json.has("type"));
	}

	/**
	 * Manual check that fetches a fixed sample manifest and walks its first canvas, painting body
	 * and supplementing page. It then fetches a fixed collection and prints whether it has items
	 * and a Collection type.
	 */
	public static void main(String[] args) {
		
		String content = null;
		String urlstr = "https://iiif.wellcomecollection.org/presentation/v3/b31874058";
		JSONObject manifest = null;
		try {

			URL url = new URL(urlstr);
			InputStream inStream = null;
			try {
				// This request sets a Content-Type header and not the crawler User-Agent.
				HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
				urlConnection.setRequestProperty("Content-Type", "application/json");
				inStream = urlConnection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
				content = IOUtils.toString(reader);
				manifest = new JSONObject(content);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (inStream != null) {
					inStream.close();
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		
		
		try {
			JSONArray canvasList = Presentation3Util.getCanvases(manifest);
			JSONObject mainCanvas = canvasList.getJSONObject(0);
			JSONArray paintingPages = Presentation3Util.getPaintingPages(mainCanvas);
			JSONArray paintingAnnos = Presentation3Util.getPaintingAnnotations(paintingPages.getJSONObject(0));
			JSONObject body = Presentation3Util.getBody(paintingAnnos.getJSONObject(0));
			JSONObject imgC = body;
			ManifestV3Mapper.findIiif2ImageContent(manifest);
			if (Presentation3Util.getSupplementingPages(mainCanvas)!= null && Presentation3Util.getSupplementingPages(mainCanvas).length()>0) {
				JSONObject supplPage = Presentation3Util.getSupplementingPages(mainCanvas).getJSONObject(0);
				URI supplURI = Presentation3Util.getID(supplPage);
				try {
					String supplPageStr = IOUtils.toString(supplURI);
					JSONObject supplPageFull = new JSONObject(supplPageStr);
					boolean hasSupplPage = (supplPageFull  != null );
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			mainCanvas = canvasList.getJSONObject(0);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		try {
			// getJsonObject throws rather than returning null, so the null branch below is reached
			// only if parsing yields null.
			JSONObject v3Collection = ManifestV3Mapper.getJsonObject("https://iiif.wellcomecollection.org/presentation/collections/subjects");
			if (v3Collection == null) {
				System.out.print("============= null");
			} else {
				System.out.print("============= not null");
				if (v3Collection.has("items")) {
					System.out.print("============= has items");
				} 
				if (v3Collection.has("type") && "Collection".equals(v3Collection.get("type"))) {
					System.out.print("============= has type and collection");
				}
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
	}

}
