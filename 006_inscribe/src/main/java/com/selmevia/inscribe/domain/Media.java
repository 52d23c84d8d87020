/*
 * Describes one media item: its id, storage path (Lps), file name, numeric type, resolution files,
 * optional explicit URLs and descriptive text. getUrlBySize turns these into a URL for a
 * resolution size. It prefers the explicit urls list by position; otherwise it joins a resolution
 * file's SPS base, the Lps path and a file name. When a reference media is set, the size 0 to 2
 * getters read URLs from it. JSON output and JAXB getters expose the same data.
 */
package com.selmevia.inscribe.domain;

import com.talrabex.insight.server.ImageFile;
import com.selmevia.inscribe.domain.jaxb.StringMapAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

@XmlRootElement(name = "media")
public class Media implements Serializable {
	protected long mediaId;
	private long batchId;
	private Lps lps;
	private LunaCollectionId lunaCollectionId;
	private String fileName;
	private int type;
	private List<ImageResFile> imageFiles;
	private List<ImageResFile> supplFiles;

	private List<String> urls;
	/**
	 * Zero by default and passed through as-is; nothing in this class interprets it.
	 */
	private short status = 0;
	private String title;
	private String description;
	private String copyright;
	private Map<String, String> metadataList;
	private Media referenceMedia;
	private boolean isReferenced;

	public Media(long mediaId, int type, Lps lps, String fileName) {
		this.mediaId = mediaId;
		this.type = type;
		this.lps = lps;
		this.fileName = fileName;
	}

	public Media(LunaCollectionId lunaCollectionId, long mediaId, int type, Lps lps, String fileName) {
		this(mediaId, type, lps, fileName);
		this.lunaCollectionId = lunaCollectionId;
	}

	public Media() {

	}

	public void addImageResolution(
		int spsNum,
		String resFileName,
		int resolutionSize,
		String format,
		int width,
		int height,
		String sps
	) {
		if (imageFiles == null) {
			imageFiles = new ArrayList<ImageResFile>();
		}
		ImageResFile rf = new ImageResFile(spsNum, resFileName, resolutionSize, format, width, height, sps);

		imageFiles.add(rf);
	}

	public void addImageResolution(
		int spsNum,
		String resFileName,
		int resolutionSize,
		String format,
		int mediaType,
		int width,
		int height,
		String sps
	) {
		if (imageFiles == null) {
			imageFiles = new ArrayList<ImageResFile>();
		}
		ImageResFile rf = new ImageResFile(spsNum, resFileName, resolutionSize, format, width, height, sps, mediaType);

		imageFiles.add(rf);
	}

	public void addImageResolution(
		int spsNum,
		String resFileName,
		int resolutionSize,
		String format,
		int width,
		int height
	) {
		// Delegates with a null SPS base, so URLs built from this entry are the bare file name.
		addImageResolution(spsNum, resFileName, resolutionSize, format, width, height, null);
	}

	public long getMediaId() {
		return mediaId;
	}

	public void setMediaId(long mediaId) {
		this.mediaId = mediaId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@XmlElement(name = "lps")
	public Lps getLps() {
		return lps;
	}

	public void setLps(Lps lps) {
		this.lps = lps;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public LunaCollectionId getLunaCollectionId() {
		return lunaCollectionId;
	}

	public void setLunaCollectionId(LunaCollectionId lunaCollectionId) {
		this.lunaCollectionId = lunaCollectionId;
	}

	@XmlElement(name = "imageResFile")
	public List<ImageResFile> getImageFiles() {
		return imageFiles;
	}

	public ImageResFile getImageFileBySize(int size) {
		// Searches the files only when a URL resolves for this size, then returns the earliest
		// added matching entry. getUrlBySize instead prefers the latest added one.
		String url = getUrlBySize(size);
		if (url != null) {
			for (ImageResFile rf : imageFiles) {
				if (rf.getResolutionSize() == size) {
					return rf;
				}
			}
		}
		return null;
	}

	public void setImageFiles(List<ImageResFile> imageFiles) {
		this.imageFiles = imageFiles;
	}

	public long getBatchId() {
		return batchId;
	}

	public void setBatchId(long batchId) {
		this.batchId = batchId;
	}

	public String getUrlBySize(int size) {
		// An explicit URL list wins, indexed by size; e.g. with two URLs, sizes 0 and 1 come from
		// the list.
		if ((urls != null) && (urls.size() > size)) {
			return urls.get(size);
		}

		StringBuilder url = null;
		String mediaName = null;
		if (imageFiles != null) {
			// Scans from the newest entry and stops once an SPS base is found. A match without a
			// base records its name but keeps scanning, so an older match with a base can replace
			// that name.
			for (int i = imageFiles.size(); ((i > 0) && (url == null)); i--) {
				if (imageFiles.get(i - 1).getResolutionSize() == size) {
					if (imageFiles.get(i - 1).getSpsUrl() != null && imageFiles.get(i - 1).getSpsUrl().length() > 0) {
						url = new StringBuilder(imageFiles.get(i - 1).getSpsUrl());
					}
					mediaName = imageFiles.get(i - 1).getResFileName();
				}
			}
		}

		if ((mediaName == null) && (url == null)) {
			return null;
		}

		if (mediaName == null) {
			// A match that had a base but no file name falls back to the media's own file name.
			mediaName = fileName;
		}

		if (url != null) {
			url.append("/");
			url.append(this.lps.getLpsValue());
			url.append("/");
		} else {
			url = new StringBuilder();
		}
		url.append(mediaName);

		if (url != null) {
			return url.toString();
		}

		return null;
	}

	/**
	 * The size 0 to 2 getters return the reference media's URL when one is set; sizes 3 and 4
	 * always use this media.
	 */
	public String getUrlSize0() {
		if (referenceMedia != null) {
			return referenceMedia.getUrlBySize(0);
		}

		return getUrlBySize(0);
	}

	public String getUrlSize1() {
		if (referenceMedia != null) {
			return referenceMedia.getUrlBySize(1);
		}

		return getUrlBySize(1);
	}

	public String getUrlSize2() {
		if (referenceMedia != null) {
			return referenceMedia.getUrlBySize(2);
		}

		return getUrlBySize(2);
	}

	public String getUrlSize3() {
		return getUrlBySize(3);
	}

	public String getUrlSize4() {
		return getUrlBySize(4);
	}

	public String getLargestUrlAvailable() {
		// Falls from size 4 down to 0 and returns the first non-empty URL. If all are empty, it
		// returns whatever size 4 gave, null or empty.
		String largest = getUrlSize4();

		if (!StringUtils.isEmpty(getUrlSize4())) {
			largest = getUrlSize4();
		} else if (!StringUtils.isEmpty(getUrlSize3())) {
			largest = getUrlSize3();
		} else if (!StringUtils.isEmpty(getUrlSize2())) {
			largest = getUrlSize2();
		} else if (!StringUtils.isEmpty(getUrlSize1())) {
			largest = getUrlSize1();
		} else if (!StringUtils.isEmpty(getUrlSize0())) {
			largest = getUrlSize0();
		}

		return largest;
	}

	public void addMediaUrl(String url) {
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		urls.add(url);
	}

	public String getSupplFileUrl(ImageResFile supplFileInfo) {
		StringBuilder url = (supplFileInfo.getSpsUrl() != null) ? new StringBuilder(supplFileInfo.getSpsUrl()) : null;
		String mediaName = supplFileInfo.getResFileName();
		
		if ((mediaName == null) && (url == null)) {
			return null;
		}

		if ((url != null)) {
			String fn = cleanString(fileName);
			int lastIndex = fn.length();
			if (fn.contains(".")) {
				lastIndex = fn.lastIndexOf(".");
			}

			url.append("/")
					.append(this.lps.getLpsValue())
					.append("/")
					.append(fn.substring(0, lastIndex))
					.append("/");
		} else {
			url = new StringBuilder();
		}

		url.append(mediaName);

		if (url != null) {
			return url.toString();
		}

		return null;
	}

	/**
	 * A null SPS URL gives the bare name; a null name is appended as the text "null".
	 */
	public String getResFileUrl(ImageResFile resFile) {
		StringBuilder url = (resFile.getSpsUrl() != null) ? new StringBuilder(resFile.getSpsUrl()) : null;
		String mediaName = resFile.getResFileName();

		if ((url != null)) {
			url.append("/")
					.append(this.lps.getLpsValue())
					.append("/");
		} else {
			url = new StringBuilder();
		}

		url.append(mediaName);

		return url.toString();
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	@XmlElement(name = "url")
	public List<String> getUrls() {
		return urls;
	}

	public void setUrls(List<String> urls) {
		this.urls = urls;
	}

	public static boolean isWebUrl(String url) {
		// Case-insensitive check of the scheme prefix only. A null url throws
		// NullPointerException.
		if (url.toLowerCase().startsWith("http://") ||
				url.toLowerCase().startsWith("https://")) {
			return true;
		}
		return false;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@XmlJavaTypeAdapter(StringMapAdapter.class)
	public Map<String, String> getMetadataList() {
		return metadataList;
	}

	public void setMetadataList(Map<String, String> metadataList) {
		this.metadataList = metadataList;
	}

	@XmlElement(name = "fileExt")
	public String getFileExt() {
		String fileExt = null;
		if (StringUtils.isNotEmpty(fileName)) {
			// Takes the text after the last dot, so "a.tar.gz" gives "gz" and "name." gives an
			// empty string. A name without a dot gives null.
			int dotIndex = this.fileName.lastIndexOf(".");
			if (dotIndex >= 0) {
				fileExt = fileName.substring(dotIndex + 1);
			}
		}
		return fileExt;
	}

	@XmlElement(name = "typeString")
	public String getTypeString() {
		// getter to return the media type name instead of int using ImageFile in Luna libs
		// getter is used during JAXB serialization
		if (this.mediaId > 0 && this.getType() > 0) {
			return ImageFile.getMediaTypeToString(this.getType());
		}
		return null;
	}

	public JSONObject toJSONObject() {
		JSONObject mediaJsonObject = new JSONObject();

		mediaJsonObject.accumulate("mediaId", this.getMediaId());
		mediaJsonObject.accumulate("fileName", this.getFileName());
		mediaJsonObject.accumulate("status", this.getStatus());
		mediaJsonObject.accumulate("type", this.getType());

		// Only sizes 0 to 2 are emitted, and they come from this media's own URLs, not from a
		// reference media.
		for (int i = 0; i < 3; i++) {
			String url = this.getUrlBySize(i);
			if (StringUtils.isNotEmpty(url)) {
				mediaJsonObject.accumulate("urlSize" + i, url);
			}
		}
		if (this.getTitle() != null) {
			mediaJsonObject.accumulate("title", this.getTitle());
		}

		if (this.getDescription() != null) {
			mediaJsonObject.accumulate("description", this.getDescription());
		}

		if (this.getCopyright() != null) {
			mediaJsonObject.accumulate("copyright", this.getCopyright());
		}

		return mediaJsonObject;
	}

	public boolean isBook() {
		//check for Book
		if (type == 7) {
			return true;
		}
		return false;
	}

	public boolean isImage() {
		if (type == 1) {
			return true;
		}

		return false;
	}

	public boolean isPdf() {
		if (this.getType() == 5) {
			String url = this.getUrlSize2();
			String fn = this.getFileName();
			// && binds tighter than ||, so either a .pdf size-2 URL (taken from the reference
			// media when one is set) or a .pdf file name qualifies, ignoring case, for type 5.
			if (url != null && url.toLowerCase().endsWith(".pdf") || fn != null && fn.toLowerCase().endsWith(".pdf")) {
				return true;
			}
		}
		return false;
	}

	public Media getReferenceMedia() {
		return referenceMedia;
	}

	public void setReferenceMedia(Media referenceMedia) {
		this.referenceMedia = referenceMedia;
	}

	public boolean isReferenced() {
		return isReferenced;
	}

	public void setReferenced(boolean isReferenced) {
		this.isReferenced = isReferenced;
	}

	public List<ImageResFile> getSupplFiles() {
		return supplFiles;
	}

	public void setSupplFiles(List<ImageResFile> supplFiles) {
		this.supplFiles = supplFiles;
	}

	public String cleanString(String input) {
		// The pattern " " matches a literal space, so each space becomes an underscore. A null
		// input throws NullPointerException.
		return input.replaceAll(" ", "_");
	}
}
