/*
 * Converts IIIF Presentation v2 manifests into PublisherMedia records and fetches manifests and
 * annotation lists over HTTP. populateExistingMedia indexes already-stored media by URI before
 * conversion starts. createPublisherMedia then drives each manifest through populateRecordPart,
 * which maps metadata entries to fields and builds the simple-search values, and
 * populatePublisherMedia, which adds id, book, image or non-image media details from the first
 * sequence and canvas. The static getManifest fetches and deserializes a manifest, with an @id
 * consistency check and a second parse attempt when the first one fails.
 */
package com.selmevia.publisher.distribution.iiif;

import com.selmevia.insight.core.dao.jdbc.JdbcResourceDiscoveryDao;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.orion.editor.domain.Field;
import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.publisher.common.dao.MediaDAO;
import com.selmevia.publisher.common.domain.PublisherMedia;

import de.digitalcollections.iiif.model.ImageContent;
import de.digitalcollections.iiif.model.MetadataEntry;
import de.digitalcollections.iiif.model.Motivation;
import de.digitalcollections.iiif.model.OtherContent;
import de.digitalcollections.iiif.model.PropertyValue;
import de.digitalcollections.iiif.model.jackson.IiifObjectMapper;
import de.digitalcollections.iiif.model.openannotation.Annotation;
import de.digitalcollections.iiif.model.openannotation.SpecificResource;
import de.digitalcollections.iiif.model.sharedcanvas.AnnotationList;
import de.digitalcollections.iiif.model.sharedcanvas.Canvas;
import de.digitalcollections.iiif.model.sharedcanvas.Manifest;
import de.digitalcollections.iiif.model.sharedcanvas.Sequence;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONObject;

/**
 * Manifest-version-specific mapper; every Object passed in from the base class is cast to the v2
 * Manifest model, so callers must supply v2 Manifest instances.
 */
public class ManifestV2Mapper extends ManifestMapper {

	protected static Log logger = LogFactory.getLog(ManifestV2Mapper.class);

	// user agent sent when fetching manifests
	public static final String CRAWLER_USER_AGENT = "LUNA IIIF";

	public ManifestV2Mapper(Schema schema, List<Object> manifests, MediaDAO mediaDAO,
			JdbcResourceDiscoveryDao resourceDiscoveryDao, MediaCollection collection,
			Map<String, Object> defaultTermList) {
		super(schema, manifests, mediaDAO, resourceDiscoveryDao, collection, defaultTermList);
	}

	/**
	 * Rebuilds both lookup maps from scratch, so it must run before conversion uses
	 * existingMediaMap or uriChecksumMap, and rerunning it drops entries from earlier runs.
	 */
	@Override
	public void populateExistingMedia() {
		this.existingMediaMap = new HashMap<String, PublisherMedia>();
		this.uriChecksumMap = new HashMap<String, String>();

		List<String> uriList = new ArrayList<String>();
		for (Object obj : manifests) {
			Manifest m = (Manifest) obj;
			// Manifests without an identifier cannot be matched to stored media and are left out
			// of the lookup.
			if (m.getIdentifier() != null)
				uriList.add(m.getIdentifier().toString());
		}

		// Caps the DAO result at ten rows per URI with a floor of 1000; for example, 50 URIs give
		// 1000 and 300 URIs give 3000.
		int resultSize = Math.max(1000, uriList.size() * 10);
		List<PublisherMedia> existingPms = mediaDAO.findByUriList(uriList, resultSize);

		for (PublisherMedia pm : existingPms) {
			// Keyed by the stored uri field, so two stored records with the same URI leave only
			// the last one returned in the map.
			existingMediaMap.put(pm.getFieldValue("uri"), pm);
			String checksum = pm.getFieldValue("_luna_checksum");
			// Only non-blank checksums are kept, so a URI missing from uriChecksumMap means no
			// checksum was stored for it.
			if (StringUtils.isNotBlank(checksum)) {
				uriChecksumMap.put(pm.getFieldValue("uri"), checksum);
			}
		}

	}

	/**
	 * A manifest without a default sequence carries no canvases to map, so the caller fetches the
	 * full document; a null manifest yields false.
	 */
	private boolean isV2ManifestEmpty(Manifest m) {
		if ((m != null) && (m.getDefaultSequence() == null)) {
			return true;
		}
		return false;
	}

	@Override
	protected PublisherMedia createPublisherMedia(Object[] mArr, IiifResourceImporter importerInstance) {
		PublisherMedia pm = null;
		Manifest m = (Manifest) mArr[0];

		if ((m != null) && (m.getIdentifier() != null)) {

			if (isV2ManifestEmpty(m)) {
				// Fetches by the manifest's own identifier; the second argument is passed as true.
				Manifest fullM = (Manifest) importerInstance.getManifest(m.getIdentifier().toASCIIString(), true);
				if (fullM == null)
					return null;
				m = fullM;
				// Writes the fetched manifest back into the caller's array, so the caller sees the
				// complete manifest after this call.
				mArr[0] = m;
			}

			pm = new PublisherMedia();

			try {
				if (m.getIdentifier() != null) {
					pm.addField("uri", m.getIdentifier());
				}

				long startTime = System.currentTimeMillis();

				// A null date-pattern array makes populateRecordPart fall back to DATE_PATTERNS.
				populateRecordPart(pm, m, null);
				logger.info("populateRecordPart:" + (System.currentTimeMillis() - startTime) + "ms");

				try {
					startTime = System.currentTimeMillis();
					// The result replaces pm, and populatePublisherMedia returns null when the
					// manifest has no sequences or no canvases, so such a manifest ends up as a
					// null record.
					pm = populatePublisherMedia(pm, m);
					logger.info("populatePublisherMedia:" + (System.currentTimeMillis() - startTime) + "ms");
					logger.debug("createPublisherMedia(..): publisher media = " + (pm == null ? "" : pm));
					logger.debug("publisher media checksum = " + (pm == null ? "pm is null!" : pm.getCRC32Checksum()));
				} catch (Exception e) {
					logger.error("Error in: populatePublisherMedia(pm, m)", e);
				}
				logger.debug("createPublisherMedia(..): end of createPublisherMedia");
			} catch (Exception e) {
				logger.error("conversion manifest to publisher media failed", e);
			}
		}
		return pm;
	}

	@Override
	protected List<Object> getMetaData(Object manifest) {
		List<Object> metadata = new ArrayList<Object>();
		Manifest m = (Manifest) manifest;

		try {
			if (m.getMetadata() != null) {
				metadata.addAll(m.getMetadata());
			}
			if (m.getSequences().get(0).getCanvases().get(0).getMetadata() != null) {
				metadata.addAll(m.getSequences().get(0).getCanvases().get(0).getMetadata());
			}
		} catch (Exception e) {
			logger.error("populateRecordPart(..): error in getting metadata");
		}

		return metadata;
	}

	@Override
	protected void populateRecordPart(PublisherMedia pmRecordPart, Object manifest, String[] datePatterns) {
		Manifest m = (Manifest) manifest;
		Field field;
		long startTime = System.currentTimeMillis();
		List<String> simpleSearchFieldValues = new ArrayList<String>();

		if (logger.isDebugEnabled()) {
			String rcId = getRecordId();
			logger.debug("populateRecordPart(..): record id = " + rcId);
		}

		List<Object> metadata = getMetaData(manifest);
		if (metadata == null) {
			logger.error("populateRecordPart(..): empty record");
			return;
		}

		// Each entry is processed on its own, and when the label or value cannot be read, the
		// error is logged and that entry is skipped because its label stays blank.
		for (Object entry : metadata) {
			String fieldName = "";
			String value = "";
			try {
				fieldName = ((MetadataEntry) entry).getLabelString();
				value = ((MetadataEntry) entry).getValueString();
				// Collapses runs of whitespace and trims, so a value like "  a \n b " is stored as
				// "a b".
				value = StringUtils.normalizeSpace(value);
			} catch (Exception e) {
				logger.error("label or value is empty");
			}

			if (StringUtils.isBlank(fieldName))
				continue;

			logger.debug("populateRecordPart(..): fieldName = " + fieldName + ", value = " + value);

			// Renames the manifest label to its configured field name before any schema lookup or
			// date check uses it.
			if ((this.displayFieldMap != null) && (this.displayFieldMap.containsKey(fieldName))) {
				fieldName = this.displayFieldMap.get(fieldName);
			}

			long startTime1 = System.currentTimeMillis();
			if (lunaSchema != null) {
				startTime = System.currentTimeMillis();

				// With a schema, a label is used only when the template defines a field of that
				// name, so unknown labels add nothing, not even search values.
				field = lunaSchema.getTemplate().getField(fieldName);
				if (field == null) {
					// currently we only inject fields that are predefined
					continue;
				}
				pmRecordPart.addField(field.getName(), value);

				if (field.isIsLUNASearchable()) {
					if (!simpleSearchFieldValues.contains(value)) {
						simpleSearchFieldValues.add(value);
					}
				}

				// Adds a typed copy beside the plain field: name_i for integer fields and name_s
				// for text or string fields.
				if (field.getFieldType() == Template.fieldType.INTEGER) {
					pmRecordPart.addField(field.getName() + "_i", value, false);
				} else if (field.getFieldType() == Template.fieldType.TEXT
						|| field.getFieldType() == Template.fieldType.STRING) {
					pmRecordPart.addField(field.getName() + "_s", value);
				}

				// Related-item fields get an extra copy under a prefixed name.
				if ((relatedItemFields != null) && (relatedItemFields.contains(fieldName))) {
					pmRecordPart.addField("_luna_ri_" + fieldName, value);
				}
				
				logger.debug(" simpleSearchFieldValues relatedItemFields:" + (System.currentTimeMillis() - startTime) + "ms");

				if ((dateFields != null) && (dateFields.contains(fieldName))) {
					
					startTime = System.currentTimeMillis();
					String dateValue = value;
					try {
						// Dates are re-emitted as UTC in ISO-style form ending in Z, whatever
						// pattern matched the input.
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
						df.setTimeZone(TimeZone.getTimeZone("Zulu"));

						if (datePatterns == null) {
							// Assigning the parameter means later entries in this same call reuse
							// the defaults without another null check.
							datePatterns = DATE_PATTERNS;
						}
						// DateUtils tries each pattern in order and uses the first that parses; if
						// none matches, ParseException is logged and the plain field added above
						// remains.
						Date date = DateUtils.parseDate(dateValue, datePatterns);
						dateValue = df.format(date);
						pmRecordPart.addField(fieldName + PublisherMedia._DATE, dateValue);

						// The schema's default date field also fills the shared default date
						// field.
						if (fieldName.equals(lunaSchema.getDefaultDateField())) {
							pmRecordPart.addField(PublisherMedia.DEFAULT_DATE_FIELD, dateValue);
						}
					} catch (ParseException e) {
						logger.error("Cannot parse date value: " + dateValue, e);
					}
					logger.info("dateFields:" + (System.currentTimeMillis() - startTime) + "ms");
				}

				logger.debug(">>>>>>>>>Time elapsed before checking hierarchy  >>>>>> " + (System.currentTimeMillis() - startTime1) + "ms");

				if ((field != null) && (field.isIsLUNAViewerEnabled())) {
					pmRecordPart.addField("_luna_display_" + fieldName, field.getDisplay(), false);
					logger.debug("populateRecordPart(..): " + "_luna_display_" + fieldName + ", display = "
							+ field.getDisplay());
				}

			} else {
				// Without a schema, every label becomes a field under its cleaned name, its value
				// is searchable, and the name is registered on this mapper through addField.
				pmRecordPart.addField(Template.cleanName(fieldName), value);

				if (!simpleSearchFieldValues.contains(value)) {
					simpleSearchFieldValues.add(value);
				}

				this.addField(fieldName);
			}

			// Runs for every entry that reached this point, in both the schema and no-schema
			// branches, after any renaming by the display map.
			populateW4FieldValues(pmRecordPart, fieldName, value);
		}

		// Without a schema, the manifest label and description are copied as Title and
		// Description, skipping blanks and values already stored under that field.
		if (lunaSchema == null) {
			PropertyValue pv = m.getLabel();
			if (pv != null) {
				Set<String> values = new HashSet<String>();
				for (String val : pv.getValues()) {

					if ((!StringUtils.isBlank(val)) && (!values.contains(val))) {
						values.add(val);

						if (!pmRecordPart.fieldValueExists(Template.cleanName("Title"), val)) {
							pmRecordPart.addField(Template.cleanName("Title"), val);
						}
						if (!simpleSearchFieldValues.contains(val)) {
							simpleSearchFieldValues.add(val);
						}
						this.addField("Title");
					}
				}
			}
			pv = m.getDescription();
			if (pv != null) {
				Set<String> values = new HashSet<String>();
				for (String val : pv.getValues()) {

					if ((!StringUtils.isBlank(val)) && (!values.contains(val))) {
						values.add(val);

						if (!pmRecordPart.fieldValueExists(Template.cleanName("Description"), val)) {
							pmRecordPart.addField(Template.cleanName("Description"), val);
						}
						if (!simpleSearchFieldValues.contains(val)) {
							simpleSearchFieldValues.add(val);
						}
						this.addField("Description");
					}
				}
			}
		}

		// Licenses and attribution are added only when there is no schema, with the same
		// de-duplication as title and description.
		if (lunaSchema == null) {
			List<URI> list = m.getLicenses();

			if (list != null) {
				for (URI val : list) {
					if (!pmRecordPart.fieldValueExists(Template.cleanName("License"), val.toString())) {
						pmRecordPart.addField(Template.cleanName("License"), val.toString());
					}
					if (!simpleSearchFieldValues.contains(val.toString())) {
						simpleSearchFieldValues.add(val.toString());
					}
					this.addField("License");
				}
			}

			PropertyValue pv = m.getAttribution();
			if (pv != null) {
				Set<String> values = new HashSet<String>();
				for (String val : pv.getValues()) {
					if ((!StringUtils.isBlank(val)) && (!values.contains(val))) {
						values.add(val);

						if (!pmRecordPart.fieldValueExists(Template.cleanName("Attribution"), val)) {
							pmRecordPart.addField(Template.cleanName("Attribution"), val);
						}

						if (!simpleSearchFieldValues.contains(val)) {
							simpleSearchFieldValues.add(val);
						}
						this.addField("Attribution");
					}
				}
			}

		}

		// Adds the search field only when at least one value was collected, so a manifest with no
		// mapped values gets no simple-search field.
		if ((simpleSearchFieldValues != null) && !simpleSearchFieldValues.isEmpty()) {
			pmRecordPart.addField(PublisherMedia.SIMPLE_SEARCH_FIELD, simpleSearchFieldValues);
		}
		logger.debug(">>>>>>>>>Time elapsed in converting record " + (System.currentTimeMillis() - startTime) + "ms");
	}

	/**
	 * Adds id fields and the collection title, then chooses one media layout from the first
	 * canvas: book pages, a single image, or a non-image or reference resource.
	 */
	private PublisherMedia populatePublisherMedia(PublisherMedia pm, Manifest m) throws Exception {
		long startTime = System.currentTimeMillis();
		populateIdFields(pm, m.getIdentifier());

		String title = getTitle(getMetaData(m));
		if (title != null)
			pm.addField("_luna_collection", title);
		logger.info("populateIdFields:" + (System.currentTimeMillis() - startTime) + "ms");

		try {

			List<Sequence> seqs = m.getSequences();
			if ((seqs == null) || (seqs.size() == 0))
				return null;
			Sequence mainSeq = seqs.get(0);
			List<ImageContent> logos = m.getLogos();

			List<Canvas> canvasList = mainSeq.getCanvases();
			if ((canvasList == null) || (canvasList.size() == 0))
				return null;

			Canvas mainCanvas = canvasList.get(0);
			ImageContent imageContent = null;

			// Book layout needs a schema, more than one canvas and viewing hints on the sequence;
			// size and id come from the first canvas's first image, and the book URL may be null
			// when no related link ends in .book.
			if ((lunaSchema != null) && (canvasList.size() > 1) && (mainSeq.getViewingHints() != null)) {

				imageContent = (ImageContent) mainCanvas.getImages().get(0).getResource();
				String bookUrl = getBookUrl(m);
				startTime = System.currentTimeMillis();
				populateBookUrls(pm, imageContent.getWidth(), imageContent.getHeight(), imageContent.getIdentifier(),
						bookUrl);

				populateBookInformation(pm, imageContent.getWidth(), imageContent.getHeight(),
						imageContent.getIdentifier());
				logger.info("populateBookInformation:" + (System.currentTimeMillis() - startTime) + "ms");
			} else if ((mainCanvas.getImages() != null) && (!isRefMedia(mainCanvas))) {

				imageContent = (ImageContent) mainCanvas.getImages().get(0).getResource();
				populateImageUrls(pm, imageContent.getWidth(), imageContent.getHeight(), imageContent.getIdentifier(),
						isRefMedia(mainCanvas));
				populateImageInformation(pm, imageContent.getWidth(), imageContent.getHeight(),
						imageContent.getIdentifier(), isRefMedia(mainCanvas));

			} else if ((mainCanvas.getImages() == null) || (isRefMedia(mainCanvas))) {

				// get non image uri
				List<AnnotationList> list = mainCanvas.getOtherContent();
				if ((list != null) && (list.size() > 0)) {
					URI nonImageResourceUri = getNonImageResource(list.get(0).getIdentifier());
					populateNonImageInformation(pm, nonImageResourceUri);
				}

				// A 0x0 reference canvas can still have images, and they are added with the
				// reference flag set to true.
				if (mainCanvas.getImages() != null) {
					imageContent = (ImageContent) mainCanvas.getImages().get(0).getResource();
					populateImageUrls(pm, imageContent.getWidth(), imageContent.getHeight(),
							imageContent.getIdentifier(), isRefMedia(mainCanvas));
					populateImageInformation(pm, imageContent.getWidth(), imageContent.getHeight(),
							imageContent.getIdentifier(), isRefMedia(mainCanvas));
				}
			}

			// Only the first logo is recorded.
			if ((logos != null) && (logos.size() > 0))
				pm.addField("iiifLogo", logos.get(0).getIdentifier().toString());
		} catch (Exception e) {
			logger.error("Media detail is not available: " + m.getIdentifier(), e);
		}

		logger.debug("populatePublisherMedia(..): Publisher Media: " + pm);
		return pm;
	}

	@Override
	protected URI getNonImageResource(URI id) throws MalformedURLException, IOException {
		IiifObjectMapper mapper = new IiifObjectMapper();
		AnnotationList annotList;
		try {
			if (!isHttpUri(id)) {
				logger.error("getNonImageResource(.): unsupported URI scheme: " + id);
				return null;
			}
			// Deserializes the list straight from the URL; only http and https URIs with a host
			// reach this call.
			annotList = mapper.readValue(id.toURL(), AnnotationList.class);

			List<Annotation> list = annotList.getResources();
			if (list != null) {
				for (Annotation a : list) {
					if (a.getMotivation().equals(Motivation.PAINTING)) {
						try {
							if (a.getResource() instanceof SpecificResource) {
								return a.getResource().getIdentifier();
							}
						} catch (Exception e) {
							logger.error("getNonImageResource(.) ", e);
						}

					}

				}

			} else {
				logger.error("Annotation List is empty!");
			}
		} catch (Exception e) {

			logger.error("getNonImageResource(.): " + id, e);

		}

		return null;
	}

	public static Manifest getManifest(URI id) {
		return getManifest(id, true);
	}

	/**
	 * Returns null on any network, JSON or deserialization failure, and logs the error instead of
	 * throwing it.
	 */
	public static Manifest getManifest(URI id, boolean doIdCheck) {
		IiifObjectMapper mapper = new IiifObjectMapper();
		InputStream in = null;
		Manifest m = null;

		try {
			URL url = new URL(id.toASCIIString());
			URLConnection urlConnection = url.openConnection();
			// Sends the crawler user agent with every manifest request.
			urlConnection.addRequestProperty("User-Agent", CRAWLER_USER_AGENT);

			InputStream inputStream = urlConnection.getInputStream();
			String contentBody = IOUtils.toString(inputStream);
			JSONObject json = new JSONObject(contentBody);
			inputStream.close();

			// Normalizes the raw JSON before the @id check and both parse attempts.
			json = fixManifestJson(json);

			// validate @id if it is the same as request URL and if not then
			// update it so that later we do comparison
			// against request URI
			if ((doIdCheck) && (json.get("@id") != null) && (!id.toString().equals(json.get("@id")))) {

				String id_ = (String) json.get("@id");

				// see whether the @id URL is accessible; doIdCheck is false
				// here so that we will not go in loop
				URI idUri = new URI(id_);
				// The nested call passes false, so the check goes at most one level deep and
				// cannot recurse again; a non-HTTP @id counts as not fetchable.
				Manifest m_ = isHttpUri(idUri) ? getManifest(idUri, false) : null;

				if (m_ == null) {
					// it is not valid so log error message and replace with
					// original ID
					logger.error("Not valid ID: " + id_ + " replacing @id with: " + id.toASCIIString());
					json = json.put("@id", id.toASCIIString());
				} else {
					logger.info("@id is valid: " + id_);
				}

			}

			try {
				m = mapper.readValue(json.toString(), Manifest.class);
			} catch (Exception e) {
				logger.error("Error trying to deserialize manifest on 1st try", e);
			}

			// After a failed first parse, properties that are not essential are stripped and the
			// parse is tried once more; if that also fails, the error is rethrown to the outer
			// handler, which logs it and returns null.
			if (m == null) {
				json = removeNonEssentialProps(json);
				try {
					m = mapper.readValue(json.toString(), Manifest.class);
				} catch (Exception e) {
					logger.error("Error trying to deserialize manifest after removing non essential properties", e);
					throw e;
				}
			}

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
		return m;
	}

	/**
	 * Returns the value of the first metadata entry whose label equals the template's title field
	 * name, or null when there is no schema, no title field or no match.
	 */
	private String getTitle(List<Object> metadataList) {

		if (lunaSchema != null) {
			String titleField = lunaSchema.getTemplate().getTitleFieldName();
			if (titleField != null) {
				for (Object entry : metadataList) {

					if (StringUtils.equals(((MetadataEntry) entry).getLabelString(), titleField)) {
						return ((MetadataEntry) entry).getValueString();
					}
				}
			}
		}

		return null;
	}

	/**
	 * Returns the first related link whose path extension is "book" in any letter case, for
	 * example ".../vol1.BOOK", or null when there is none.
	 */
	private String getBookUrl(Manifest m) {
		List<OtherContent> others = m.getRelated();
		if (others != null) {
			for (OtherContent o : others) {
				if (StringUtils.equalsIgnoreCase(FilenameUtils.getExtension(o.getIdentifier().toString()), "BOOK")) {
					return o.getIdentifier().toString();
				}
			}
		}

		return null;
	}

	/**
	 * A canvas whose width and height are both 0 is treated as a reference to media that is not an
	 * image.
	 */
	private boolean isRefMedia(Canvas mainCanvas) {
		return ((mainCanvas != null) && (mainCanvas.getWidth() == 0) && (mainCanvas.getHeight() == 0));
	}

	private static boolean isHttpUri(URI uri) {
		if (uri == null || uri.getHost() == null) {
			return false;
		}
		String scheme = uri.getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

}
