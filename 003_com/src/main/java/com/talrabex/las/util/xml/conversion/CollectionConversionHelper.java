/*
 * Gathers a media collection's field settings and display properties into a multi-valued
 * name/value map, and can encode that map as a URL-encoded form body. transfer reads the media
 * collection from the exporter and files each field name under keys picked by its type and flags.
 * It then appends collection properties, fixed switches and the entity helper's template name, and
 * prints and returns the map. All methods share that one instance map, which nothing clears, so
 * repeated calls append rather than replace.
 */
package com.talrabex.las.util.xml.conversion;

import com.talrabex.las.export.Exporter;
import com.selmevia.inscribe.domain.Collection;
import com.selmevia.insight.core.domain.ExtendedCollectionProperties;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class CollectionConversionHelper  {
  @SuppressWarnings("unused")
	protected Log logger = LogFactory.getLog(this.getClass());

  protected String lunaCollectionId = null;
  /**
   * Keys stay in first-insertion order and each key may hold several values; a name added twice
   * stays in the map twice.
   */
  MultiValueMap<String, String> nameValueMap = null;
  protected Exporter exporter = null;

  public CollectionConversionHelper(Exporter exporter) {
    this.exporter = exporter;
    this.nameValueMap = new LinkedMultiValueMap<String, String>();
  }

  public String getLunaCollectionId() {
    return lunaCollectionId;
  }

  public void setLunaCollectionId(String id) {
    lunaCollectionId = id;
  }
  
  /**
   * Same rules as the map overload below; one field can land under several keys.
   */
  protected void mediaFieldsToNameValuePairs(MediaCollection mc) {
    if (mc == null)  logger.error("MediaCollection is not set.");
    for (MediaField mf : mc.getW4MediaFields()) {
      if (mf.getW4Type() != null) {
        System.out.println("mf.getW4Type() = " + mf.getW4Type());
        // The key is the type's string form lowercased plus Fields, so a type that prints as Date
        // files the field under dateFields.
        nameValueMap.add(mf.getW4Type().toString().toLowerCase() + "Fields", mf.getFieldName());
      }
      if (mf.isDisplayTitleField())
        nameValueMap.add("titleField", mf.getFieldName());

      if (mf.isSummaryDescriptionField())
        nameValueMap.add("summaryFields", mf.getFieldName());

      // The display-title flag, not a separate thumbnail flag, decides thumbFields, so every title
      // field is also listed as a thumb field.
      if (mf.isDisplayTitleField())
        nameValueMap.add("thumbFields", mf.getFieldName());

      if (mf.isSortable())
        nameValueMap.add("sortFields", mf.getFieldName());
    }
  }
  
  protected void mediaFieldsToNameValuePairs(Map<String, MediaField> mediaFieldMap) {
    if (mediaFieldMap == null || mediaFieldMap.size() == 0)  logger.error("mediaFieldMap is not set.");
    for (MediaField mf : mediaFieldMap.values()) {
      if (mf.getW4Type() != null) {
        System.out.println("mf.getW4Type() = " + mf.getW4Type());
        nameValueMap.add(mf.getW4Type().toString().toLowerCase() + "Fields", mf.getFieldName());
      }
      if (mf.isDisplayTitleField())
        nameValueMap.add("titleField", mf.getFieldName());

      if (mf.isSummaryDescriptionField())
        nameValueMap.add("summaryFields", mf.getFieldName());

      if (mf.isDisplayTitleField())
        nameValueMap.add("thumbFields", mf.getFieldName());

      if (mf.isSortable())
        nameValueMap.add("sortFields", mf.getFieldName());
    }
  }

  /**
   * Builds name=value pairs joined by &, with keys in map order and each value of a key as its own
   * pair: theme=[dark], sortFields=[a, b] gives theme=dark&sortFields=a&sortFields=b. Both parts
   * go through URLEncoder with UTF-8, so spaces become +.
   */
  protected String postBody() {
    String name;
    List<String> values;

    StringBuilder postBody = new StringBuilder();
    for (Iterator<String> j = nameValueMap.keySet().iterator(); j.hasNext();) {
      name = j.next();
      values = nameValueMap.get(name);
      for (Iterator<String> k = values.iterator(); k.hasNext();) {
        String value = k.next();
        try {
          if (postBody.length() == 0) {
            postBody.append(URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8"));
          } else {
            postBody.append("&" + URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8"));
          }
        } catch (Exception e) {
          logger.error("postBody(): " + e.getMessage());
          e.printStackTrace();
        }
      }
    }
    return postBody.toString();
  }
  
  protected void printNameValuePair() {
    String name;
    for (Iterator<String> j = nameValueMap.keySet().iterator(); j.hasNext();) {
      name = j.next();
      System.out.println("name = " + name +  ", value = "  + nameValueMap.get(name) );
    }
  }

  /**
   * Returns a new empty Collection; nothing from the map or the exporter is copied into it.
   */
  public Collection transferCollection() {
    return new Collection();
  }

  public MultiValueMap<String, String> transfer() {
    
    MediaCollection mc = exporter.getMediaCollection();
    mediaFieldsToNameValuePairs(mc);
    ExtendedCollectionProperties ecp = mc.getExtendedCollectionProperties();
    EntityConversionHelper ec = exporter.getEntityConversionHelper();   
    nameValueMap.add("theme", ecp.getTheme());
    nameValueMap.add("headerGraphicUrl", ecp.getHeaderGraphicUrl());
    nameValueMap.add("shortDescription", ecp.getIntroductionText());
    nameValueMap.add("collectionName", mc.getCollectionName());
    nameValueMap.add("includeBuyButton", "on");
    nameValueMap.add("isExifSearchable", "on");
    nameValueMap.add("isExifDisplayed", "on");
    nameValueMap.add("isIptcDisplayed", "on");
    nameValueMap.add("isIptcSearchable", "on");
    nameValueMap.add("isUserDefinedFieldsDisplayed", "on");
    nameValueMap.add("isUserDefinedFieldsSearchable", "on");
    nameValueMap.add("isXmpDisplayed", "on");
    nameValueMap.add("isXmpSearchable", "on");
    // Needs the entity helper to hold at least one entity element, since getTemplateName reads the
    // display name of whatever getPrimaryEntity returns.
    nameValueMap.add("templateName", ec.getTemplateName());
    printNameValuePair();
    return nameValueMap;

  }
 


}
