/*
 * Renders the template element tree as template XML. transfer takes the primary entity from the
 * shared entity helper, builds it under an entities root, wraps that through CollectionTools into
 * a full template document and returns it as an XML string. createEntity recurses through each
 * entity's children, sorting them by order, numbering them afresh and emitting nested entity or
 * field elements. createField maps each field's MediaField settings to child elements.
 */
package com.talrabex.las.util.xml.conversion;

import com.talrabex.las.export.Exporter;
import com.talrabex.las.util.xml.conversion.EntityConversionHelper.InsightEntityElement;
import com.talrabex.las.util.xml.conversion.EntityConversionHelper.InsightFieldElement;
import com.talrabex.las.util.xml.conversion.EntityConversionHelper.InsightTemplateElement;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.orion.editor.support.BaseXMLDoc;
import com.selmevia.orion.editor.support.CollectionTools;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class TemplateConversionHelper extends XMLConversionHelper {
  protected final Log logger = LogFactory.getLog("com.talrabex.las.util.xml.LASTemplateXMLParser.TemplateConversionHelper");
  DocumentFactory documentFactory = new DocumentFactory();
  Element recordEntity = null;

  public TemplateConversionHelper(Exporter exporter) {
    super(exporter);
  }

  public String transfer() {
    Map<String, TemplateElement> map = entityConversionHelper.getInsightTemplateElementMap();
    
    logger.debug("transfer(): the size of the entities and fields = " + map.size());

    InsightEntityElement primaryEntity = entityConversionHelper.getPrimaryEntity();
    if (primaryEntity == null)
      logger.error("transfer(): no primary entity created");

    Element entities = documentFactory.createElement("entities");

    Element primaryEntityElement = createPrimaryEntity(primaryEntity);
    entities.add(primaryEntityElement);

    Document doc = CollectionTools.getFullTemplateDoc(entities);
    String xml = doc.asXML();

    // The pretty-printed copy only feeds the debug log; the compact string is what is returned.
    String  pXml = BaseXMLDoc.prettyPrintXML(doc);
    logger.debug("XML document to export = " + pXml);
    return xml;
  }

  /**
   * The primary entity is typed Record, gets an is_primary child and no order attribute.
   */
  public Element createPrimaryEntity(InsightEntityElement primaryEntityElement) {
    return createEntity(primaryEntityElement, "Record", null, true);
  }

  /**
   * min_length is always written as 0 and regexp as empty text.
   */
  public Element createValidationElement(InsightFieldElement insightFieldElement) {
    Element validationElement = documentFactory.createElement("validation");    
    MediaField mf = fieldMapBasedOnFieldRef.get(insightFieldElement.getId());
    
    @SuppressWarnings("unused")
		int maxValueLength = mf.getMaxValueLength();
    int minValueLength = 0;
    Element minValueLengthElement = createElement("min_length", Integer.toString(minValueLength));
    validationElement.add(minValueLengthElement);

    Element regexpElement = createElement("regexp", "");
    validationElement.add(regexpElement);
    return validationElement;
  }
  
  /**
   * Child elements are written in a fixed order: display, display_name, is_required,
   * is_multivalued, searchable, sortable, text_box_type, validation. The id must be a field
   * reference present in the inherited map.
   */
  public Element createField(InsightFieldElement insightFieldElement, int order) {
    MediaField mf = fieldMapBasedOnFieldRef.get(insightFieldElement.getId());

    Element field = documentFactory.createElement("field");
    String fTypeValue = "String";
    // Field type 2 becomes Integer; every other value becomes String.
    if (mf.getFieldType() == 2) {
      fTypeValue = "Integer";
    }
    field.addAttribute("fType", fTypeValue);
    field.addAttribute("name", insightFieldElement.getName());
    
    String fieldOrderValue = null;
    try {
      fieldOrderValue = Integer.toString(order);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (fieldOrderValue != null) {
      field.addAttribute("order", fieldOrderValue);
    }

    // A display order above 0 means displayed, so 0 or a negative value gives false.
    String display = (mf.getDisplayOrder() > 0) ? "true" : "false";
    Element displayElement = createElement("display", display);
    field.add(displayElement);

    Element displayNameElement = createElement("display_name", insightFieldElement.getDisplayName());
    field.add(displayNameElement);

    String isRequired = (mf.getRequired()) ? "true" : "false";
    Element isRequiredElement = createElement("is_required", isRequired);
    field.add(isRequiredElement);

    String isRepeating = (mf.getMultivalued()) ? "true" : "false";
    Element isMultivaluedElement = createElement("is_multivalued", isRepeating);
    field.add(isMultivaluedElement);

    // Every field is marked searchable regardless of its MediaField.
    Element searchableElement = createElement("searchable", "true");
    field.add(searchableElement);
    
    String sortable = (mf.isSortable()) ? "true" : "false";
    Element sortableElement = createElement("sortable", sortable);
    field.add(sortableElement);

    String stringType = (mf.isExpandableString()) ? "Expanding" : "Single";
    Element textBoxTypeElement = createElement("text_box_type", stringType);
    field.add(textBoxTypeElement);

    Element validationElement = createValidationElement(insightFieldElement);
    field.add(validationElement);

    return field;
  }

  /**
   * Convenience overload for non-primary children; the order is boxed and always written.
   */
  public Element createEntity(InsightEntityElement insightEntityElement, String eTypeValue, int order) {
    return createEntity(insightEntityElement, eTypeValue, Integer.valueOf(order), false);
  }

  /**
   * Only non-primary entities with a non-null order get the order attribute; display_name precedes
   * is_primary and the children.
   */
  public Element createEntity(InsightEntityElement insightEntityElement, String eTypeValue, Integer order, boolean isPrimary) {
    Element entity = documentFactory.createElement("entity");
    entity.addAttribute("eType", eTypeValue);
    entity.addAttribute("name", insightEntityElement.getName());
    if (!isPrimary && order != null) {
      entity.addAttribute("order", order.toString());
    }
    
    Element displayNameElement = createElement("display_name", insightEntityElement.getDisplayName());
    entity.add(displayNameElement);

    if (isPrimary) {
      Element isPraimaryElement = createElement("is_primary", "true");
      entity.add(isPraimaryElement);
    }

    List<InsightTemplateElement> elementList =  insightEntityElement.getElements();     
    // Sort the list with the order property.
    Collections.sort(elementList, new Comparator<InsightTemplateElement>() {
      // Sorts the entity's own list in place, so the new order persists on the shared element
      // objects; the sort is stable, so equal orders keep insertion order.
      public int compare(InsightTemplateElement e1, InsightTemplateElement e2) {
          return e1.getOrder() - e2.getOrder();   
      }
    });

    // Children get fresh positions 1, 2, 3 from one counter shared by entities and fields, and
    // nested entities restart at 1. Children with order 5 (field a), 2 (entity b) and 9 (field c)
    // sort to b, a, c and are written with orders 1, 2, 3.
    int fieldOrder = 0;

    for (Iterator iterator = elementList.iterator(); iterator.hasNext();) {
      TemplateElement templateElement = (InsightTemplateElement) iterator.next();
      if (templateElement != null) {
        Element childElement = null;
        if (templateElement instanceof InsightEntityElement) {
          InsightEntityElement entityElement = (InsightEntityElement) templateElement;
          // The dependent flag picks eType Dependent, otherwise Independent.
          childElement = createEntity(entityElement, ((entityElement.getDependent()) ? "Dependent" : "Independent"), ++fieldOrder);
        } else if (templateElement instanceof InsightFieldElement) {
          InsightFieldElement fieldElement = (InsightFieldElement) templateElement;
          childElement = createField(fieldElement, ++fieldOrder);
        }
        if (childElement != null) {
          entity.add(childElement);
        }
      }
    }
    return entity;

  }

  /**
   * Shared builder for text-only child elements.
   */
  public Element createElement(String elementName, String text) {
    Element element = documentFactory.createElement(elementName);
    element.setText(text);
    return element;
  }

}
