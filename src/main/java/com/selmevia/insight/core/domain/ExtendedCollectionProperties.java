/*
 * Holds a collection's display and publishing settings as plain values. The getters return the
 * stored objects themselves, so changing a returned list or map changes these properties. Every
 * reference field starts null and defaultGroupId starts at 0, so readers must handle both unset
 * states.
 */
package com.selmevia.insight.core.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The presentation properties of a collection: theme, header, introduction, the default featured
 * group, its sps (derivative) settings, its OAI field mapping and buy button / buy link settings.
 */
public class ExtendedCollectionProperties implements Serializable {

	protected String collectionId = null;
	protected String theme = null;
	protected String headerGraphicUrl = null;
	protected String introductionText = null;
	/**
	 * 0 until set.
	 */
	protected int defaultGroupId = 0;
	/**
	 * Null until set, not an empty list.
	 */
	protected List<Sps> spsList = null;
	/**
	 * Maps each key to a list of strings. Because the field uses the concrete HashMap and
	 * ArrayList types, callers must pass those classes.
	 */
	protected HashMap<String, ArrayList<String>> oaiFieldMap = null;
	/**
	 * String parameters kept alongside the buy button's text and base url; null until set.
	 */
	protected Map<String, String> buyButtonParamMap = null;
	protected String buyButtonCustomText = null;
	protected String buyButtonBaseUrl = null;

	public String getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(String collectionId) {
		this.collectionId = collectionId;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getHeaderGraphicUrl() {
		return headerGraphicUrl;
	}

	public void setHeaderGraphicUrl(String headerGraphicUrl) {
		this.headerGraphicUrl = headerGraphicUrl;
	}

	public String getIntroductionText() {
		return introductionText;
	}

	public void setIntroductionText(String introductionText) {
		this.introductionText = introductionText;
	}

	public int getDefaultGroupId() {
		return defaultGroupId;
	}

	public void setDefaultGroupId(int defaultGroupId) {
		this.defaultGroupId = defaultGroupId;
	}

	public List<Sps> getSpsList() {
		return spsList;
	}

	public void setSpsList(List<Sps> spsList) {
		this.spsList = spsList;
	}

	public HashMap<String, ArrayList<String>> getOaiFieldMap() {
		return oaiFieldMap;
	}

	public void setOaiFieldMap(HashMap<String, ArrayList<String>> oaiFieldMap) {
		this.oaiFieldMap = oaiFieldMap;
	}

	public Map<String, String> getBuyButtonParamMap() {
		return buyButtonParamMap;
	}

	public void setBuyButtonParamMap(Map<String, String> buyButtonParamMap) {
		this.buyButtonParamMap = buyButtonParamMap;
	}

	public String getBuyButtonCustomText() {
		return buyButtonCustomText;
	}

	public void setBuyButtonCustomText(String buyButtonCustomText) {
		this.buyButtonCustomText = buyButtonCustomText;
	}

	public String getBuyButtonBaseUrl() {
		return buyButtonBaseUrl;
	}

	public void setBuyButtonBaseUrl(String buyButtonBaseUrl) {
		this.buyButtonBaseUrl = buyButtonBaseUrl;
	}

	private static final long serialVersionUID = 1L;
}
