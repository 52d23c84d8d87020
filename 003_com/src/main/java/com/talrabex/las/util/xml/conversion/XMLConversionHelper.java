/*
 * Base for the XML converters: the constructor reads the exporter's entity helper and that
 * helper's fieldRef-keyed media field map, which subclasses then use to resolve field elements by
 * id.
 */
package com.talrabex.las.util.xml.conversion;

import com.talrabex.las.export.Exporter;
import com.selmevia.insight.core.domain.MediaField;

import java.util.Map;

public abstract class XMLConversionHelper {
  Exporter exporter = null;
  EntityConversionHelper entityConversionHelper = null;
  Map<String, MediaField> fieldMapBasedOnFieldRef = null;
  
  public XMLConversionHelper(Exporter exporter) {
    this.exporter = exporter;
    entityConversionHelper = exporter.getEntityConversionHelper();
    fieldMapBasedOnFieldRef = entityConversionHelper.getMediaFieldMapByFieldRef(); 
  }
  

}
