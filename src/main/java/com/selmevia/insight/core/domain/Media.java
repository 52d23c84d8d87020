/*
 * Holds a media's collection, display title, type, urls for sizes 0 to 8 plus a source url, and
 * its field values. Getters and setters expose the stored objects directly. getIdentity turns the
 * numeric media id into an identity object, which subclasses may replace, as LunaMedia does with
 * its string id.
 */
package com.selmevia.insight.core.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A media of a collection with its urls (one per size) and field values.
 */
public class Media implements Serializable {

	protected MediaCollection collection = null;
	/**
	 * Starts as an empty list so add works at once. setFieldValues swaps in another list, and
	 * getFieldValues returns the live list.
	 */
	protected List<MediaFieldValue> fieldValues = new ArrayList<MediaFieldValue>();
	protected String displayTitle = null;
	/**
	 * A String here, while MediaCollection keeps uniqueCollectionId as an int.
	 */
	protected String uniqueCollectionId = null;
	/**
	 * -1 means no media id, and getIdentity then returns null. For example, mediaId 34 gives the
	 * identity Long 34.
	 */
	protected long mediaId = -1;
	protected String mediaType = null;
	protected String urlSize0 = null;
	protected String urlSize1 = null;
	protected String urlSize2 = null;
	protected String urlSize3 = null;
	protected String urlSize4 = null;
	protected String urlSize5 = null;
	protected String urlSize6 = null;
	protected String urlSize7 = null;
	protected String urlSize8 = null;
	protected String urlSource = null;

	public MediaCollection getCollection() {
		return collection;
	}

	public void setCollection(MediaCollection collection) {
		this.collection = collection;
	}

	public List<MediaFieldValue> getFieldValues() {
		return fieldValues;
	}

	public void setFieldValues(List<MediaFieldValue> fieldValues) {
		this.fieldValues = fieldValues;
	}

	public String getDisplayTitle() {
		return displayTitle;
	}

	public void setDisplayTitle(String displayTitle) {
		this.displayTitle = displayTitle;
	}

	public String getUniqueCollectionId() {
		return uniqueCollectionId;
	}

	public void setUniqueCollectionId(String uniqueCollectionId) {
		this.uniqueCollectionId = uniqueCollectionId;
	}

	public long getMediaId() {
		return mediaId;
	}

	public void setMediaId(long mediaId) {
		this.mediaId = mediaId;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getUrlSize0() {
		return urlSize0;
	}

	public void setUrlSize0(String urlSize0) {
		this.urlSize0 = urlSize0;
	}

	public String getUrlSize1() {
		return urlSize1;
	}

	public void setUrlSize1(String urlSize1) {
		this.urlSize1 = urlSize1;
	}

	public String getUrlSize2() {
		return urlSize2;
	}

	public void setUrlSize2(String urlSize2) {
		this.urlSize2 = urlSize2;
	}

	public String getUrlSize3() {
		return urlSize3;
	}

	public void setUrlSize3(String urlSize3) {
		this.urlSize3 = urlSize3;
	}

	public String getUrlSize4() {
		return urlSize4;
	}

	public void setUrlSize4(String urlSize4) {
		this.urlSize4 = urlSize4;
	}

	public String getUrlSize5() {
		return urlSize5;
	}

	public void setUrlSize5(String urlSize5) {
		this.urlSize5 = urlSize5;
	}

	public String getUrlSize6() {
		return urlSize6;
	}

	public void setUrlSize6(String urlSize6) {
		this.urlSize6 = urlSize6;
	}

	public String getUrlSize7() {
		return urlSize7;
	}

	public void setUrlSize7(String urlSize7) {
		this.urlSize7 = urlSize7;
	}

	public String getUrlSize8() {
		return urlSize8;
	}

	public void setUrlSize8(String urlSize8) {
		this.urlSize8 = urlSize8;
	}

	public String getUrlSource() {
		return urlSource;
	}

	public void setUrlSource(String urlSource) {
		this.urlSource = urlSource;
	}

	private static final long serialVersionUID = 1L;

	/**
	 * What identifies the media; null when it has no media id.
	 */
	public Object getIdentity() {
		return mediaId < 0 ? null : Long.valueOf(mediaId);
	}

	/**
	 * Appends without checking for a value of the same field, so duplicates are kept;
	 * LunaMedia.findFieldValue returns the first.
	 */
	public void add(MediaFieldValue mfv) {
		fieldValues.add(mfv);
	}
}
