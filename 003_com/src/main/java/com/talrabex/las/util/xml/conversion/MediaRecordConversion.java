/*
 * Turns a template entity tree into dom4j elements describing one media record, filling each field
 * from a LunaMedia's values. createEntity walks an entity's child list recursively, producing
 * nested entity elements and field elements. createField resolves each field element's id through
 * the inherited fieldRef map to find the MediaField whose id selects the value.
 * createRecordDocument separately builds a new record document for a collection id.
 */
package com.talrabex.las.util.xml.conversion;

import com.talrabex.las.export.Exporter;
import com.talrabex.las.util.xml.conversion.EntityConversionHelper.InsightEntityElement;
import com.talrabex.las.util.xml.conversion.EntityConversionHelper.InsightFieldElement;
import com.talrabex.las.util.xml.conversion.EntityConversionHelper.InsightTemplateElement;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.insight.core.domain.LunaMedia;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.Record;
import com.selmevia.orion.editor.domain.Template;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class MediaRecordConversion extends XMLConversionHelper {
  protected final Log logger = LogFactory.getLog(getClass());
  @SuppressWarnings("unused")
	protected DocumentFactory documentFactory = new DocumentFactory();
  @SuppressWarnings("unused")
	protected String lunaCollectionIdString = null;

  public MediaRecordConversion(Exporter exporter, String lcid) {
    super(exporter);
    this.lunaCollectionIdString = lcid;
  }

  /**
   * Uses the lcid argument, not the value kept from the constructor, and a user named Admin; any
   * exception is printed and null is returned.
   */
  public Document createRecordDocument(String lcid) {
    LunaCollectionId lunaCollectionId = new LunaCollectionId(lcid);
    User user = new User();
    user.setUsername("Admin");
    Record record = null;
    Document document = null;
    try {
      record = new Record(lunaCollectionId, Template.entityType.Record, "new", user);

      document = record.getDocument();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return document;
  }

  public Element createPrimaryEntity(LunaMedia lunaMedia, InsightEntityElement primaryEntityElement) {
    return createEntity(lunaMedia, primaryEntityElement);
  }

  public Element createEntity(LunaMedia lunaMedia, InsightEntityElement insightEntityElement) {
    Element entity = documentFactory.createElement("entity");
    // Names are lowercased here, so the element must have a name set.
    entity.addAttribute("name", insightEntityElement.getName().toLowerCase());

    List<InsightTemplateElement> elementList = insightEntityElement.getElements();
    // Children are emitted in their list's current order; entity children recurse, field children
    // become field elements, and anything else is skipped.
    for (Iterator iterator = elementList.iterator(); iterator.hasNext();) {
      InsightTemplateElement templateElement = (InsightTemplateElement) iterator.next();
      if (templateElement != null) {
        Element childElement = null;
        if (templateElement instanceof InsightEntityElement) {
          InsightEntityElement entityElement = (InsightEntityElement) templateElement;
          childElement = createEntity(lunaMedia, entityElement);
        } else if (templateElement instanceof InsightFieldElement) {
          InsightFieldElement fieldElement = (InsightFieldElement) templateElement;
          childElement = createField(lunaMedia, fieldElement);
        }
        if (childElement != null) {
          entity.add(childElement);
        }
      }
    }

    return entity;
  }

  public Element createField(LunaMedia lunaMedia, InsightFieldElement insightFieldElement) {
    // The element id must be a field reference present in the inherited map, since mf is read
    // right after.
    MediaField mf = fieldMapBasedOnFieldRef.get(insightFieldElement.getId());
    Element fieldElement = documentFactory.createElement("field");
    fieldElement.addAttribute("name", insightFieldElement.getName().toLowerCase());

    Element valueElement = documentFactory.createElement("value");
    int fieldId = mf.getFieldId();

    // A field without a value still yields an empty value element, so every field element has
    // exactly one value child.
    Object fieldValue = lunaMedia.findFieldValue(fieldId);
    if (fieldValue != null) {
      valueElement.addText(fieldValue.toString());
    }

    fieldElement.add(valueElement);
    return fieldElement;
  }

  /**
   * Returns an entryList element with no children, carrying the primary entity's name as given
   * rather than lowercased.
   */
  public Element createEntryList(InsightEntityElement primaryEntityElement) {
    Element primaryEntity = documentFactory.createElement("entryList");
    primaryEntity.addAttribute("name", primaryEntityElement.getName());

    entityConversionHelper.getInsightTemplateElementMap();

    return primaryEntity;
  }
}
