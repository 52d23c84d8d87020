/*
 * Builds an in-memory template tree of entity and field elements, all registered in one
 * insertion-ordered map keyed by id, and indexes the given media fields by field reference.
 * Callers register each element with addInsightEntityElement or addInsightFieldElement, then
 * attach children through addElement, which refuses ids not yet in the map. getPrimaryEntity and
 * getTemplateName read the tree back. The inner element classes reach the outer map directly
 * because they are non-static.
 */
package com.talrabex.las.util.xml.conversion;

import com.selmevia.insight.core.domain.MediaField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EntityConversionHelper {
  /**
   * Entities and fields share this map, so one id cannot name both; iteration follows
   * first-registration order.
   */
  protected Map<String, TemplateElement> insightTemplateElementMap = new LinkedHashMap<String, TemplateElement>();
  Map<String, MediaField> mediaFieldMap = null;
  Map<String, MediaField> mediaFieldMapByFieldRef = null;

  protected Log logger = LogFactory.getLog(this.getClass());
  public EntityConversionHelper(Map<String, MediaField> map) {
    this.mediaFieldMap = map;
    this.mediaFieldMapByFieldRef = new HashMap<String, MediaField>();

    // Entries with a null value are skipped; if two fields share a field reference, the one met
    // later in the source map's iteration wins.
    for (String fieldId : mediaFieldMap.keySet()) {
      MediaField mf = mediaFieldMap.get(fieldId);
      if (mf != null) {
        String fieldRef = mf.getFieldRef();
        this.mediaFieldMapByFieldRef.put(fieldRef, mediaFieldMap.get(fieldId));
      }
    }
  }

  /**
   * Reuses the entity already registered under the id, otherwise creates and registers one. An id
   * already held by a field element is logged, its entry is set to null and null is returned; null
   * or empty ids also return null without touching the map.
   */
  public InsightTemplateElement addInsightEntityElement(String entityId) {
    InsightTemplateElement insightEntityElement = null;

    if (entityId != null && entityId.length() > 0) {
      TemplateElement templateElement = insightTemplateElementMap.get(entityId);
      if (templateElement == null) {
        insightEntityElement = new InsightEntityElement(entityId);
      } else {
        if (templateElement instanceof InsightEntityElement) {
          insightEntityElement = (InsightEntityElement) templateElement;
        } else {
          logger.error("inconsistent entity: " + entityId);
        }
      }
      insightTemplateElementMap.put(entityId, insightEntityElement);
    }
    return insightEntityElement;
  }

  /**
   * Unlike entities, this always creates a new element and replaces whatever was registered under
   * the same id; null or empty ids return null.
   */
  public InsightFieldElement addInsightFieldElement(String fieldRefId) {
    InsightFieldElement insightFieldElement = null;
    
    if (fieldRefId != null && fieldRefId.length() > 0) {
      insightFieldElement = new InsightFieldElement(fieldRefId);
      insightTemplateElementMap.put(fieldRefId, insightFieldElement);
    }
    return insightFieldElement;
  }

  /**
   * Returns the first entity flagged primary in registration order; when none is flagged it
   * returns the last entity seen, and null when there are no entities. With entities A,
   * B(primary), C it returns B; with A and C unflagged it returns C.
   */
  public InsightEntityElement getPrimaryEntity() {
    InsightEntityElement entityElement = null;
    for (TemplateElement element : insightTemplateElementMap.values()) {
      if (element != null && (element instanceof InsightEntityElement)) {
        entityElement = (InsightEntityElement) element;
        if (entityElement.getPrimary())
          break;
      }

    }

    return entityElement;
  }

  /**
   * Throws NullPointerException when no entity element is registered, because getPrimaryEntity
   * then returns null.
   */
  public String getTemplateName() {
    String name = null;
    // default template name is the DisplayName of Primary Entity.
    name = this.getPrimaryEntity().getDisplayName();
    return name;
  }

  public Map<String, MediaField> getMediaFieldMap() {
    return mediaFieldMap;
  }

  public Map<String, MediaField> getMediaFieldMapByFieldRef() {
    // Refills the index from the source map only while the index is empty, so once built it is not
    // refreshed when the source map changes.
    if (mediaFieldMapByFieldRef.size() == 0) {
      for (String fieldId : mediaFieldMap.keySet()) {
        MediaField mf = mediaFieldMap.get(fieldId);
        if (mf != null) {
          String fieldRef = mf.getFieldRef();
          this.mediaFieldMapByFieldRef.put(fieldRef, mf);
        }
      }
    }
    return mediaFieldMapByFieldRef;
  }
  
  public Map<String, TemplateElement> getInsightTemplateElementMap() {
    return insightTemplateElementMap;
  }

  /**
   * Non-static, so every element belongs to one helper instance and addElement checks ids against
   * that helper's map.
   */
  public abstract class InsightTemplateElement implements TemplateElement {
    protected String id = null;
    protected String name = null;
    protected String displayName = null;
    protected int order = 0;
    ArrayList<InsightTemplateElement> elements = null;

    public InsightTemplateElement() {
    }

    public InsightTemplateElement(String i) {
      this.id = i;
    }

    public void setId(String i) {
      this.id = i;
    }

    public String getId() {
      return id;
    }

    public String getName() {
      return name;
    }

    public void setName(String s) {
      this.name = s;
    }

    public String getDisplayName() {
      return displayName;
    }

    public void setDisplayName(String s) {
      this.displayName = s;
    }

    public int getOrder() {
      return order;
    }

    public void setOrder(int i) {
      this.order = i;
    }

    /**
     * Throws IllegalArgumentException when the id is unregistered. Field elements leave the list null, so
     * adding to one throws; only entities can hold children.
     */
    public void addElement(InsightTemplateElement e) {
      // The referenced element must already be registered in the element map.
      TemplateElement alreadyRegistered = insightTemplateElementMap.get(e.getId());
      if (alreadyRegistered == null) {
        System.out.println("e.getId " + e.getId());
        throw new IllegalArgumentException("element not registered: " + e.getId());
      }
      // Children keep call order here; getElements hands out this same list, which
      // TemplateConversionHelper sorts in place.
      elements.add(e);
    }

    public List<InsightTemplateElement> getElements() {
      return elements;
    }

    /**
     * Null parts print as a bare null, so id e1 with no name gives "id":"e1", "name":null,
     * "displayName":null.
     */
    public String toString() {
      return "\"id\":" + doubleQuote(id) + ", \"name\":" + doubleQuote(name) + ", \"displayName\":" + doubleQuote(displayName);
    }
    
    String doubleQuote(String v) {
      String s = v;
      if (s != null) {
        s = "\"" + s + "\"";
      }
      return s;
    }
  }

  public class InsightEntityElement extends InsightTemplateElement {
    boolean isPrimary = false;
    boolean isDependent = false;

    public InsightEntityElement( String entityId) {
      super(entityId);
      this.elements = new ArrayList<InsightTemplateElement>();
    }

    public boolean getPrimary() {
      return isPrimary;
    }

    public void setPrimary(boolean b) {
      this.isPrimary = b;
    }

    public boolean getDependent() {
      return isDependent;
    }

    public void setDependent(boolean b) {
      this.isDependent = b;
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("{");
      sb.append(super.toString());
      
      sb.append(", \"isPrimary\":" + isPrimary+ ", \"isDependent\":" + isDependent);
      // Childless entities close right after the flags; otherwise the children follow,
      // comma-separated, inside an unkeyed bracketed list.
      if (this.elements.size() == 0) {
        sb.append("}");
        return sb.toString();
      }
      sb.append(", [");
      System.out.println("elements size = " + this.elements.size());
      boolean first = true;
      for(Iterator iterator = elements.iterator(); iterator.hasNext();) {
        InsightTemplateElement e = (InsightTemplateElement) iterator.next();
        if (first) {
          sb.append(e.toString());
          first = false;
        } else {
          sb.append(", " + e.toString());
        }
      }
      sb.append("]");
      sb.append("}");
      return sb.toString();
    }
  }

  public class InsightFieldElement  extends InsightTemplateElement {

    /**
     * Keeps the field reference as its id, the key that createField later uses to find the
     * MediaField.
     */
    public InsightFieldElement(String fieldRefId) {
      super(fieldRefId);
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("{");
      sb.append(super.toString());
      sb.append("}");
      return sb.toString();
    }
  }
}
