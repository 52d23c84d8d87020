package com.selmevia.orion.editor.domain;

import com.selmevia.inscribe.domain.ImageResFile;
import com.selmevia.inscribe.domain.Media;
import com.selmevia.inscribe.domain.MediaBatchElement;
import com.selmevia.inscribe.domain.Sps;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.media.ExternalStorageDAO;
import com.selmevia.orion.editor.support.BaseXMLDoc;
import com.selmevia.orion.editor.support.CollectionTools;
import com.talrabex.insight.server.ImageFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The editor's XML document of a media:
 *
 * <pre>
 * &lt;media&gt;
 *   &lt;itemID&gt;1001&lt;/itemID&gt; &lt;status&gt;0|1&lt;/status&gt; &lt;batchId/&gt; &lt;owner/&gt; &lt;fileName/&gt; &lt;mediaType/&gt; &lt;lps/&gt;
 *   &lt;referenced&gt;false&lt;/referenced&gt; &lt;referenceMedia id=".."&gt;&lt;resolution .../&gt;&lt;/referenceMedia&gt;
 *   &lt;resolutions&gt;&lt;resolution size spsNum format mediaType width height url&gt;file&lt;/resolution&gt;&lt;/resolutions&gt;
 *   &lt;supplMedia&gt;&lt;suppl ...&gt;&lt;/supplMedia&gt; &lt;restrictedTo&gt;&lt;user/&gt;&lt;/restrictedTo&gt; &lt;miscData/&gt;
 *   &lt;metadata&gt;&lt;summary|EXIF|IPTC|XMP&gt;&lt;item key=".."&gt;value&lt;/item&gt;&lt;/..&gt;&lt;/metadata&gt; &lt;imageAnalysis/&gt;
 *   &lt;meta/&gt; &lt;mediaFieldList&gt;&lt;field name="title"&gt;&lt;value/&gt;&lt;/field&gt;&lt;/mediaFieldList&gt;
 * &lt;/media&gt;
 * </pre>
 *
 * Resolution URLs are kept with the SPS key in place of the server address, e.g.
 * "{1-JPEG-1-0}/lps/file.jpg"; fillSpsInUrl puts the address of the collection's SPS in.
 */
public class MediaVo extends BaseXMLDoc {

	/**
	 * The media fields of an index entry besides the media field values.
	 */
	public enum INDEX_FIELD {
		/**
		 * Each constant's toString gives its index name, e.g. URLSIZE0 prints "urlSize0", not the
		 * constant name.
		 */
		URLSIZE0("urlSize0"), URLSIZE1("urlSize1"), URLSIZE2("urlSize2"), URLSIZE3("urlSize3"), URLSIZE4("urlSize4"),
		FILENAME("fileName"), MEDIA_TYPE("mediaType"), IS_REFERENCED("isReferenced"), IS_PUBLIC("isPublic"),
		HAS_SOURCE("hasSource"), HAS_SUPPL("hasSuppl"), SOURCE_STATUS("sourceStatus"), SUPPL_STATUS("supplStatus");

		private final String indexName;

		INDEX_FIELD(String indexName) {
			this.indexName = indexName;
		}

		@Override
		public String toString() {
			return indexName;
		}

		/**
		 * Matches index names, not constant names: "urlSize0" gives true, "URLSIZE0" gives false.
		 */
		public static boolean isIndexField(String field) {
			for (INDEX_FIELD f : values()) {
				if (f.indexName.equals(field)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Prefix of media field names in the index. getSolrInternalFieldName adds it and
	 * cleanMediaFieldName takes it off.
	 */
	public static final String MEDIA_FIELD_PREFIX = "field_";
	public static final String FIELD_LIST = "mediaFieldList";
	public static final int MAX_RESOLUTION_SIZE = 8;

	/**
	 * Kept only on this object and never written to the XML, so a document reloaded through the
	 * second constructor starts with true again.
	 */
	private boolean commit = true;

	/**
	 * The document of a media just made by the media processor.
	 */
	public MediaVo(Media media) {
		xmlDoc = DocumentHelper.createDocument();
		Element root = xmlDoc.addElement("media");
		// The media id becomes the itemID text, which getId later returns.
		root.addElement("itemID").setText(String.valueOf(media.getMediaId()));
		root.addElement("status").setText(String.valueOf(media.getStatus()));
		root.addElement("batchId").setText(String.valueOf(media.getBatchId()));
		root.addElement("fileName").setText(media.getFileName() == null ? "" : media.getFileName());
		root.addElement("mediaType").setText(String.valueOf(media.getType()));
		// A missing lps gives empty text. That text is read back from the root for each resolution
		// url below, so lps must be written before the resolutions.
		root.addElement("lps").setText(media.getLps() == null || media.getLps().getLpsValue() == null ? "" : media.getLps()
				.getLpsValue());
		root.addElement("referenced").setText(String.valueOf(media.isReferenced()));
		Element resolutions = root.addElement("resolutions");
		root.addElement(FIELD_LIST);
		if (media.getImageFiles() != null) {
			for (ImageResFile resFile : media.getImageFiles()) {
				addResolution(resolutions, resFile, media.getType(), root.elementText("lps"));
			}
		}
		// Only non-empty values are added, so a media without a title gets no title field and
		// getTitle returns null.
		if (StringUtils.isNotEmpty(media.getTitle()))
			setTitle(media.getTitle());
		if (StringUtils.isNotEmpty(media.getDescription()))
			setDescription(media.getDescription());
		if (StringUtils.isNotEmpty(media.getCopyright()))
			setCopyright(media.getCopyright());
	}

	public MediaVo(String id, Document doc) {
		xmlDoc = doc;
		Element root = doc.getRootElement();
		// A stored document without itemID gets an empty one, so the setText below and getId have
		// an element to use.
		if (root.element("itemID") == null) {
			root.addElement("itemID");
		}
		// With a null id the stored itemID text is kept.
		if (id != null) {
			root.element("itemID").setText(id);
		}
	}

	private static void addResolution(Element parent, ImageResFile resFile, int mediaType, String lps) {
		// A resolution without its own media type (0 or less) takes the media's type, and that
		// type also goes into the SPS key.
		int resMediaType = resFile.getMediaType() > 0 ? resFile.getMediaType() : mediaType;
		Element res = parent.addElement("resolution");
		res.addAttribute("size", String.valueOf(resFile.getResolutionSize()));
		res.addAttribute("spsNum", String.valueOf(resFile.getSpsNum()));
		res.addAttribute("format", resFile.getFormat());
		res.addAttribute("mediaType", String.valueOf(resMediaType));
		res.addAttribute("width", String.valueOf(resFile.getWidth()));
		res.addAttribute("height", String.valueOf(resFile.getHeight()));
		String url;
		// Web urls are stored as they are. Other file names become the SPS key in braces, then the
		// lps, then the file name; the key is what spsKey returns for this resolution.
		if (Media.isWebUrl(resFile.getResFileName())) {
			url = resFile.getResFileName();
		} else {
			url = "{" + spsKey(resFile.getSpsNum(), resFile.getFormat(), resMediaType, resFile.getResolutionSize()) + "}/"
					+ lps + "/" + resFile.getResFileName();
		}
		res.addAttribute("url", url);
		// The element text keeps the bare file name, which resolutions() reads back as the
		// ImageResFile file name.
		res.setText(resFile.getResFileName() == null ? "" : resFile.getResFileName());
	}

	/**
	 * The SPS key a resolution is served from; book pages below size 3 are JPEG images.
	 */
	private static String spsKey(int spsNum, String format, int mediaType, int size) {
		// For a book resolution of size 0 to 2, the key uses format JPEG and the image media type
		// whatever the stored format is; sizes 3 and up keep the resolution's own format and type.
		if (mediaType == ImageFile.MEDIA_TYPE_BOOK && size < 3) {
			return Sps.constructSpsKey(spsNum, "JPEG", ImageFile.MEDIA_TYPE_IMAGE, size);
		}
		return Sps.constructSpsKey(spsNum, format, mediaType, size);
	}

	private Element root() {
		return xmlDoc.getRootElement();
	}

	/**
	 * Returns the first root child with that name, or appends a new one when it is missing.
	 * Setters use this so they work on documents lacking the element, while getters avoid it so
	 * that reading adds nothing.
	 */
	private Element element(String name) {
		Element e = root().element(name);
		if (e == null) {
			e = root().addElement(name);
		}
		return e;
	}

	private String text(String name) {
		// Gives null when the element is missing and "" when it is empty.
		return root().elementText(name);
	}

	public String getId() {
		return text("itemID");
	}

	public boolean isCommit() {
		return commit;
	}

	public void setCommit(boolean commit) {
		this.commit = commit;
	}

	public String getStatus() {
		String status = text("status");
		// A missing or empty status reads as "0".
		return StringUtils.isEmpty(status) ? "0" : status;
	}

	public void replaceStatus(String status) {
		element("status").setText(status);
	}

	public String getBatchId() {
		return text("batchId");
	}

	public void setBatchId(long batchId) {
		element("batchId").setText(String.valueOf(batchId));
	}

	public String getFileName() {
		return text("fileName");
	}

	public String getMediaType() {
		return text("mediaType");
	}

	public String getLpsValue() {
		return text("lps");
	}

	public String getOwner() {
		return text("owner");
	}

	public void setOwner(int userId) {
		// The owner is stored as the user's numeric id in text, and getOwner returns that text.
		element("owner").setText(String.valueOf(userId));
	}

	public boolean isReferenced() {
		// Boolean.parseBoolean gives false for a missing element or any text other than "true" in
		// any case.
		return Boolean.parseBoolean(text("referenced"));
	}

	public void setReferenced(boolean referenced) {
		element("referenced").setText(String.valueOf(referenced));
	}

	/*
	 * media fields
	 */

	private Element fieldList() {
		return element(FIELD_LIST);
	}

	/**
	 * The media field values by field name (a list for a field with several values); null when
	 * the media has no fields.
	 */
	public Map<String, Object> getFieldMap() {
		Element list = root().element(FIELD_LIST);
		// Gives null rather than an empty map when there are no field elements.
		if (list == null || list.elements("field").isEmpty()) {
			return null;
		}
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Element field : (List<Element>) list.elements("field")) {
			List<String> values = new ArrayList<String>();
			for (Element value : (List<Element>) field.elements("value")) {
				values.add(value.getText());
			}
			// A field with exactly one value maps to a String, while zero or several values map to
			// the list. For example, two value elements give ["a", "b"] and a field with none
			// gives an empty list, so callers must check the type.
			map.put(field.attributeValue("name"), values.size() == 1 ? values.get(0) : values);
		}
		return map;
	}

	public String getFieldValue(String name) {
		// Only the first field with that name attribute and its first value are read. The result
		// is null when the field is absent and also when it has no value element.
		Element field = (Element) fieldList().selectSingleNode("field[@name='" + name + "']");
		return field == null ? null : field.elementText("value");
	}

	/**
	 * Appends another value rather than replacing, so calling setTitle twice leaves the title
	 * field with two values and getTitle still returns the first. A null value is stored as empty
	 * text.
	 */
	public void addFieldValue(String name, String value) {
		Element field = (Element) fieldList().selectSingleNode("field[@name='" + name + "']");
		if (field == null) {
			field = fieldList().addElement("field").addAttribute("name", name);
		}
		field.addElement("value").setText(value == null ? "" : value);
	}

	public void removeField(String name) {
		// Only the first field element with that name is removed.
		Element field = (Element) fieldList().selectSingleNode("field[@name='" + name + "']");
		if (field != null) {
			field.detach();
		}
	}

	public String getTitle() {
		return getFieldValue("title");
	}

	public void setTitle(String title) {
		addFieldValue("title", title);
	}

	public String getDescription() {
		return getFieldValue("description");
	}

	public void setDescription(String description) {
		addFieldValue("description", description);
	}

	public String getCopyright() {
		return getFieldValue("copyright");
	}

	public void setCopyright(String copyright) {
		addFieldValue("copyright", copyright);
	}

	public void replaceValue(String fieldName, String findValue, String replaceValue) {
		Element field = (Element) fieldList().selectSingleNode("field[@name='" + fieldName + "']");
		// An empty findValue changes nothing. Otherwise every value of the field gets a plain-text
		// replace, not a regex one, and a null replacement deletes the found text, e.g. "Oak tree"
		// with "tree" to "wood" gives "Oak wood".
		if (field != null && StringUtils.isNotEmpty(findValue)) {
			for (Element value : (List<Element>) field.elements("value")) {
				value.setText(value.getText().replace(findValue, replaceValue == null ? "" : replaceValue));
			}
		}
	}

	public void addFindReplaceId(long id) {
		// Each call appends another id, creating findReplaceIds on first use; repeated ids are
		// kept.
		element("findReplaceIds").addElement("id").setText(String.valueOf(id));
	}

	public static String getSolrInternalFieldName(String name) {
		// The prefix is added only once: "title" gives "field_title", and "field_title" stays as
		// it is.
		return name.startsWith(MEDIA_FIELD_PREFIX) ? name : MEDIA_FIELD_PREFIX + name;
	}

	/**
	 * The media field name of an index field name: "field_title_s" gives "title".
	 */
	public static String cleanMediaFieldName(String name) {
		if (name.startsWith(MEDIA_FIELD_PREFIX)) {
			name = name.substring(MEDIA_FIELD_PREFIX.length());
		}
		// Only a trailing "_s" is stripped, so "field_date" gives "date" and "field_ids" keeps its
		// "s".
		if (name.endsWith("_s")) {
			name = name.substring(0, name.length() - 2);
		}
		return name;
	}

	/**
	 * The media field name as shown: "field_date_taken" gives "date taken".
	 */
	public static String cleanMediaFieldNameForDisplay(String name) {
		return cleanMediaFieldName(name).replace('_', ' ');
	}

	/*
	 * resolutions and urls
	 */

	/**
	 * The stored URL of the resolution of that size (with its SPS key), or null.
	 */
	public String getUrlSize(int size) {
		return getUrlSize(size, true, true, false);
	}

	/**
	 * The stored URL of a resolution size; with fromReference the URL of the reference media's
	 * resolution. includeSource and includeSuppl decide whether SOURCE and SUPPL resolutions count.
	 */
	public String getUrlSize(int size, boolean includeSource, boolean includeSuppl, boolean fromReference) {
		// With fromReference the resolutions come from the referenceMedia element, whose children
		// were written by addReferenceImage.
		Element parent = fromReference ? root().element("referenceMedia") : root().element("resolutions");
		if (parent == null) {
			return null;
		}
		for (Element res : (List<Element>) parent.elements("resolution")) {
			String format = res.attributeValue("format");
			// By operator precedence this is two and-tests joined by or: a SOURCE resolution is
			// skipped only when includeSource is false, and a SUPPL one only when includeSuppl is
			// false.
			if (!includeSource && "SOURCE".equalsIgnoreCase(format) || !includeSuppl && "SUPPL".equalsIgnoreCase(format)) {
				continue;
			}
			// The size is compared as text, and the first resolution of that size in document
			// order wins.
			if (String.valueOf(size).equals(res.attributeValue("size"))) {
				return res.attributeValue("url");
			}
		}
		return null;
	}

	public List<ImageResFile> getMediaInfoList() {
		return resolutions(root().element("resolutions"));
	}

	public List<ImageResFile> getRefMediaInfoList() {
		return resolutions(root().element("referenceMedia"));
	}

	private static List<ImageResFile> resolutions(Element parent) {
		List<ImageResFile> list = new ArrayList<ImageResFile>();
		if (parent != null) {
			for (Element res : (List<Element>) parent.elements("resolution")) {
				// Missing or unparsable attributes fall back to spsNum 1, size 0, width and height
				// -1 and media type 0. The element text supplies the file name, and the seventh
				// argument is always null here.
				list.add(new ImageResFile(toInt(res.attributeValue("spsNum"), 1), res.getText(), toInt(
						res.attributeValue("size"), 0), res.attributeValue("format"), toInt(res.attributeValue("width"), -1),
						toInt(res.attributeValue("height"), -1), null, toInt(res.attributeValue("mediaType"), 0)));
			}
		}
		return list;
	}

	private static int toInt(String s, int def) {
		try {
			// Null or non-numeric text makes parseInt throw, which is caught so that the default
			// is returned.
			return Integer.parseInt(s);
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * The SPS key in a stored URL, e.g. "1-JPEG-1-0" in "{1-JPEG-1-0}/lps/a.jpg"; null for a
	 * URL without one.
	 */
	public static String extractSpsKeyInUrl(String url) {
		// Needs a leading "{" and some "}". The result is the text between the first "{" and the
		// first "}".
		if (url == null || !url.startsWith("{") || url.indexOf('}') < 0) {
			return null;
		}
		return url.substring(1, url.indexOf('}'));
	}

	/**
	 * The URL with the SPS key replaced by the SPS address; without an address the key is
	 * dropped and the relative path is left.
	 */
	public static String fillSpsInUrl(String url, String spsKey, String spsUrl) {
		if (url == null || spsKey == null) {
			return url;
		}
		// Every occurrence of that exact placeholder is replaced. With a null spsUrl,
		// "{k}/lps/a.jpg" becomes "/lps/a.jpg".
		return url.replace("{" + spsKey + "}", spsUrl == null ? "" : spsUrl);
	}

	public boolean hasSource() {
		return getSourceResolution() != null;
	}

	private Element getSourceResolution() {
		Element resolutions = root().element("resolutions");
		if (resolutions != null) {
			for (Element res : (List<Element>) resolutions.elements("resolution")) {
				// The format is compared ignoring case, and the first SOURCE resolution found is
				// the one used.
				if ("SOURCE".equalsIgnoreCase(res.attributeValue("format"))) {
					return res;
				}
			}
		}
		return null;
	}

	/**
	 * Takes the local source file out of the document.
	 */
	public void removeSourceMedia() {
		// Only that first SOURCE resolution is detached; any further ones stay.
		Element source = getSourceResolution();
		if (source != null) {
			source.detach();
		}
	}

	/*
	 * reference media (custom thumbnail)
	 */

	public String getReferenceMediaId() {
		Element ref = root().element("referenceMedia");
		return ref == null ? null : ref.attributeValue("id");
	}

	/**
	 * Makes the media's small resolutions (sizes 0 to 2) come from the reference media.
	 */
	public void addReferenceImage(Media refMedia) {
		// Removing the old element first keeps at most one referenceMedia, so getUrlSize and
		// getRefMediaInfoList read the new reference.
		removeReferenceImage();
		Element ref = root().addElement("referenceMedia");
		ref.addAttribute("id", String.valueOf(refMedia.getMediaId()));
		String lps = refMedia.getLps() == null ? "" : refMedia.getLps().getLpsValue();
		if (refMedia.getImageFiles() != null) {
			for (ImageResFile resFile : refMedia.getImageFiles()) {
				// Each kept resolution is written through addResolution with the reference media's
				// lps and type, so its url carries that media's SPS key.
				if (resFile.getResolutionSize() <= 2) {
					addResolution(ref, resFile, refMedia.getType(), lps);
				}
			}
		}
	}

	public void removeReferenceImage() {
		Element ref = root().element("referenceMedia");
		if (ref != null) {
			ref.detach();
		}
	}

	/*
	 * restrictions
	 */

	public List<String> getRestrictedTo() {
		List<String> users = new ArrayList<String>();
		Element restrictedTo = root().element("restrictedTo");
		if (restrictedTo != null) {
			for (Element user : (List<Element>) restrictedTo.elements("user")) {
				// User names are trimmed; the list is empty when the media has no restriction.
				users.add(user.getTextTrim());
			}
		}
		return users;
	}

	public void setRestrictedTo(List<String> users) {
		// The whole list is replaced. A null or empty list leaves no restrictedTo element, which
		// getRestrictedTo reads as an empty list.
		clearRestrictedTo();
		if (users != null && !users.isEmpty()) {
			Element restrictedTo = root().addElement("restrictedTo");
			for (String user : users) {
				restrictedTo.addElement("user").setText(user);
			}
		}
	}

	public void clearRestrictedTo() {
		Element restrictedTo = root().element("restrictedTo");
		if (restrictedTo != null) {
			restrictedTo.detach();
		}
	}

	/*
	 * supplemental files
	 */

	/**
	 * Records a supplemental (or source) file of the media stored in cloud storage.
	 */
	public void addSupplMedia(File file, MediaBatchElement element, ExternalStorageDAO.CLOUD_SOURCE source, User user,
			Map<Integer, Object> cloudResponse, Map<String, String> metadata) {
		// The name and length are taken from the File; File.length gives 0 for a file that does
		// not exist.
		addSupplMedia(file.getName(), file.length(), element, source, user, cloudResponse, metadata);
	}

	public void addSupplMedia(String fileName, long fileSize, MediaBatchElement element,
			ExternalStorageDAO.CLOUD_SOURCE source, User user, Map<Integer, Object> cloudResponse,
			Map<String, String> metadata) {
		// An earlier entry with the same file name and element type is removed first, so adding a
		// file again replaces its entry instead of duplicating it.
		removeSupplMedia(fileName, element.getElementType(), user);
		Element suppl = element("supplMedia").addElement("suppl");
		suppl.addAttribute("id", String.valueOf(element.getBatchElementId()));
		suppl.addAttribute("type", element.getElementType());
		suppl.addAttribute("fileName", fileName);
		suppl.addAttribute("size", String.valueOf(fileSize));
		// A null source is written as an empty attribute. The status is the element's cloud status
		// at the time of the call and is not updated later here.
		suppl.addAttribute("cloudSource", source == null ? "" : source.toString());
		suppl.addAttribute("cloudStatus", String.valueOf(element.getGoogleCloudStatus()));
		suppl.addAttribute("addedBy", user == null ? "" : user.getUsername());
		suppl.addAttribute("date", CollectionTools.formatDate());
		if (cloudResponse != null) {
			for (Map.Entry<Integer, Object> entry : cloudResponse.entrySet()) {
				// Each cloud response entry becomes a cloud child with the integer key as text;
				// supplJson does not read these.
				suppl.addElement("cloud").addAttribute("key", String.valueOf(entry.getKey())).setText(
						String.valueOf(entry.getValue()));
			}
		}
		if (metadata != null) {
			for (Map.Entry<String, String> entry : metadata.entrySet()) {
				suppl.addElement("metadata").addAttribute("key", entry.getKey()).setText(
						entry.getValue() == null ? "" : entry.getValue());
			}
		}
	}

	public void removeSupplMedia(String fileName, String elementType, User user) {
		Element supplMedia = root().element("supplMedia");
		if (supplMedia != null) {
			for (Iterator<Element> it = supplMedia.elementIterator("suppl"); it.hasNext();) {
				Element suppl = it.next();
				// StringUtils.equals lets a null fileName match only a suppl without that
				// attribute, and a null elementType matches any type.
				if (StringUtils.equals(fileName, suppl.attributeValue("fileName"))
						&& (elementType == null || StringUtils.equals(elementType, suppl.attributeValue("type")))) {
					suppl.detach();
				}
			}
		}
	}

	public JSONObject getMediaSupplJson(String fileName) {
		return supplJson("fileName", fileName);
	}

	public JSONObject getMediaSupplJsonById(String supplId) {
		return supplJson("id", supplId);
	}

	/**
	 * Only the first matching suppl is read. Its attributes and then its metadata items go into
	 * one flat object, so a metadata key equal to an attribute name overwrites that attribute. The
	 * object is empty when nothing matches.
	 */
	private JSONObject supplJson(String attribute, String value) {
		JSONObject json = new JSONObject();
		Element supplMedia = root().element("supplMedia");
		if (supplMedia != null) {
			for (Element suppl : (List<Element>) supplMedia.elements("suppl")) {
				if (StringUtils.equals(value, suppl.attributeValue(attribute))) {
					for (Iterator<org.dom4j.Attribute> it = suppl.attributeIterator(); it.hasNext();) {
						org.dom4j.Attribute a = it.next();
						json.element(a.getName(), a.getValue());
					}
					for (Element m : (List<Element>) suppl.elements("metadata")) {
						json.element(m.attributeValue("key"), m.getText());
					}
					break;
				}
			}
		}
		return json;
	}

	/*
	 * metadata
	 */

	public void addMiscData(String key, String value) {
		Element misc = element("miscData");
		// One child per key, named by the key; a repeated key overwrites its text and a null value
		// is stored as empty text.
		Element item = misc.element(key);
		if (item == null) {
			item = misc.addElement(key);
		}
		item.setText(value == null ? "" : value);
	}

	/**
	 * Adds the embedded metadata the media processor read, grouped as {"EXIF":{..},"IPTC":{..},
	 * "XMP":{..}}.
	 */
	public void addMetadata(JSONObject metadata) {
		addMetadata(metadata, false);
	}

	/**
	 * With isSummary the metadata is the summary (a flat key to value object).
	 */
	public void addMetadata(JSONObject metadata, boolean isSummary) {
		// A null or JSON-null object changes nothing, and an existing metadata element is left as
		// it is.
		if (metadata == null || metadata.isNullObject()) {
			return;
		}
		Element meta = element("metadata");
		if (isSummary) {
			setItems(meta, "summary", metadata);
		} else {
			for (Iterator<String> it = metadata.keys(); it.hasNext();) {
				String group = it.next();
				Object value = metadata.get(group);
				// Only groups whose value is an object are stored; other top-level values are
				// skipped.
				if (value instanceof JSONObject) {
					setItems(meta, group, (JSONObject) value);
				}
			}
		}
	}

	private static void setItems(Element meta, String group, JSONObject items) {
		// The whole group is replaced, so earlier items of that group are dropped while other
		// groups stay.
		Element groupEl = meta.element(group);
		if (groupEl != null) {
			groupEl.detach();
		}
		groupEl = meta.addElement(group);
		for (Iterator<String> it = items.keys(); it.hasNext();) {
			String key = it.next();
			// Values are written through String.valueOf, so a nested object or array is stored as
			// its JSON text.
			groupEl.addElement("item").addAttribute("key", key).setText(String.valueOf(items.get(key)));
		}
	}

	private Map<String, String> getMetadataMap(String group) {
		Element meta = root().element("metadata");
		Element groupEl = meta == null ? null : meta.element(group);
		// Gives null when there is no metadata or no such group, and an empty map for a group
		// without items.
		if (groupEl == null) {
			return null;
		}
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Element item : (List<Element>) groupEl.elements("item")) {
			map.put(item.attributeValue("key"), item.getText());
		}
		return map;
	}

	public Map<String, String> getMetadataSummaryMap() {
		return getMetadataMap("summary");
	}

	public Map<String, String> getMetadataIptcMap() {
		return getMetadataMap("IPTC");
	}

	public Map<String, String> getMetadataXmpMap() {
		return getMetadataMap("XMP");
	}

	/**
	 * The metadata as JSON: the summary alone, or the EXIF, IPTC and XMP groups.
	 */
	public JSONObject getMetaData(boolean isSummary) {
		JSONObject json = new JSONObject();
		if (isSummary) {
			Map<String, String> summary = getMetadataSummaryMap();
			// A missing summary gives an empty object.
			if (summary != null)
				json.putAll(summary);
		} else {
			// Only EXIF, IPTC and XMP are read here, and empty or missing groups are left out; the
			// summary never appears in this form.
			for (String group : new String[] { "EXIF", "IPTC", "XMP" }) {
				Map<String, String> map = getMetadataMap(group);
				if (map != null && !map.isEmpty()) {
					JSONObject groupJson = new JSONObject();
					groupJson.putAll(map);
					json.element(group, groupJson);
				}
			}
		}
		return json;
	}

	public void addImageAnalysis(ImageAnalysis analysis) {
		// Any earlier analysis is replaced, and the argument must not be null.
		Element old = root().element("imageAnalysis");
		if (old != null) {
			old.detach();
		}
		Element ia = root().addElement("imageAnalysis");
		// Null parts are left out, so getImageAnalysis reads them back as null. An analysis set
		// with an empty label list therefore comes back with null labels.
		if (analysis.getTranscript() != null) {
			ia.addElement("transcript").setText(analysis.getTranscript());
		}
		if (analysis.getLabels() != null) {
			for (String label : analysis.getLabels()) {
				ia.addElement("label").setText(label);
			}
		}
		if (analysis.getLandmarks() != null) {
			for (String landmark : analysis.getLandmarks()) {
				ia.addElement("landmark").setText(landmark);
			}
		}
	}

	public ImageAnalysis getImageAnalysis() {
		Element ia = root().element("imageAnalysis");
		if (ia == null) {
			return null;
		}
		ImageAnalysis analysis = new ImageAnalysis();
		// The transcript is null when there is no transcript element, and a list stays null when
		// it has no elements.
		analysis.setTranscript(ia.elementText("transcript"));
		for (Element label : (List<Element>) ia.elements("label")) {
			analysis.addLabel(label.getText());
		}
		for (Element landmark : (List<Element>) ia.elements("landmark")) {
			analysis.addLandmark(landmark.getText());
		}
		return analysis;
	}

	/*
	 * meta (who changed what)
	 */

	public void setMetaInfo(User user, String action) {
		Element meta = element("meta");
		String now = CollectionTools.formatDate();
		String username = user == null || user.getUsername() == null ? "" : user.getUsername();
		// The creator and creation time are written only on the first call; later calls only
		// update the modification info.
		if (meta.element("createdBy") == null) {
			meta.addElement("createdBy").setText(username);
			meta.addElement("created").setText(now);
		}
		// The creating call also sets lastModified, from a separate formatDate call.
		updateModInfo(user, action);
	}

	public void updateModInfo(User user, String action) {
		Element meta = element("meta");
		String username = user == null || user.getUsername() == null ? "" : user.getUsername();
		String now = CollectionTools.formatDate();
		Element by = meta.element("lastModifiedBy");
		if (by == null)
			by = meta.addElement("lastModifiedBy");
		by.setText(username);
		Element date = meta.element("lastModified");
		if (date == null)
			date = meta.addElement("lastModified");
		date.setText(now);
		// With a null action only lastModifiedBy and lastModified change. Otherwise an entry is
		// appended to the log, which grows with every action.
		if (action != null) {
			Element log = meta.element("log");
			if (log == null)
				log = meta.addElement("log");
			log.addElement("entry").addAttribute("user", username).addAttribute("date", now).setText(action);
		}
	}

	public Date getLastModifiedDate() {
		Element meta = root().element("meta");
		// Gives null without a meta element; otherwise the lastModified text is parsed by
		// CollectionTools.parseDate.
		return meta == null ? null : CollectionTools.parseDate(meta.elementText("lastModified"));
	}

	/**
	 * The user name of the one who made the media.
	 */
	public String getCreatedBy() {
		Element meta = root().element("meta");
		// Reads createdBy, which only setMetaInfo writes, so a document never passed through it
		// gives null.
		return meta == null ? null : meta.elementText("createdBy");
	}

	@Override
	public String toString() {
		return "MediaVo[" + getId() + "]";
	}
}
