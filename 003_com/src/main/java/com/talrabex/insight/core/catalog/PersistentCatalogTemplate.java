/*
 * Extends the catalog template with a base template id, an ownership flag and a transient file
 * name, and can rebuild a whole template from an exported XML document. The document constructor
 * reads the root's simple properties. It then turns each child of the entities element into an
 * entity type or field keyed by its id. Starting from the element named by the primary reference,
 * it recursively attaches every referenced child to its parent, removing map entries as they are
 * linked. parseElementProperties and parseElementList flatten DOM children into maps and lists of
 * names, text values and attribute pairs, which the other methods read by fixed keys.
 */
package com.talrabex.insight.core.catalog;

import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.catalog.iface.ITemplateElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Used to contain Catalog Template information sans being tied to a Catalog File.
 */
public class PersistentCatalogTemplate extends CatalogTemplate {
    /**
     * Id of the template this one was derived from; -1 when created from a name alone, and left at
     * 0 by the document constructor.
     */
    protected int baseTemplateID;

    public static PersistentCatalogTemplate createPersistentCatalogTemplate(String templateName) {
        return new PersistentCatalogTemplate(templateName, -1);
    }

    public static PersistentCatalogTemplate createPersistentCatalogTemplate(Document xmlDocument, Map cdwaFieldsMap) {
        return new PersistentCatalogTemplate(xmlDocument, cdwaFieldsMap);
    }

    public static PersistentCatalogTemplate createPersistentCatalogTemplate(BaseTemplate sourceTemplate, String templateName,
            boolean copyRelatedElements) {
        // Copying from another persistent template carries its base id forward, so a chain of
        // copies keeps pointing at the first template rather than at the immediate source; any
        // other template supplies its own template id.
        int baseTemplateID = (sourceTemplate instanceof PersistentCatalogTemplate)
                ? ((PersistentCatalogTemplate) sourceTemplate).getBaseTemplateID() : sourceTemplate.getTemplateID();

        PersistentCatalogTemplate rc = new PersistentCatalogTemplate(templateName, baseTemplateID);

        // Yields null instead of the new template when copying the source's primary entity type
        // fails.
        return updateTemplateProperties(rc, sourceTemplate, copyRelatedElements) ? rc : null;
    }

    protected boolean isOwnedTemplate = true;
    /**
     * The file name of this template, by default the template name plus the
     * {@link com.talrabex.insight.core.catalog.TemplateManager TemplateManager } template suffix.
     */
    protected transient String fileName = null;

    public PersistentCatalogTemplate(String templateName, int baseTemplateID) {
        super(templateName);
        this.baseTemplateID = baseTemplateID;
        // The document constructor does not pass through here, so templates built from XML keep a
        // null file name until setFileName is called.
        fileName = templateName + TemplateManager.TEMPLATE_SUFFIX;
    }

    // builds a template from an exported template XML document
    public PersistentCatalogTemplate(Document document, Map cdwaFieldsMap) {
        // The name stays empty until setTemplateProperties reads the name element.
        super("");
        Element template = document.getDocumentElement(); //pointer to 'p:template'
        NodeList entityList = template.getElementsByTagName("entities"); //should beone node
        // Create template itself
        HashMap templateProps = setTemplateProperties(template); // set main elements
        // Only the first entities element is read; the map holds each element under its id, plus a
        // "refList:" + id entry for every entity that lists children.
        HashMap elementMap = getEntityElements((Element) entityList.item(0), cdwaFieldsMap); //get pointers to other elements in template
        // The primary element has no content, so it is stored as attribute pairs and [0][1] is its
        // first attribute's value; for example <primary ref="e42"/> gives {{"ref","e42"}}, so the
        // key is "e42".
        String primaryRef[][] = (String[][]) (String[][]) templateProps.get("primary");
        if (primaryRef != null) {
            String primaryKey = primaryRef[0][1];
            TemplateEntityType primary = (TemplateEntityType) elementMap.remove(primaryKey);
            this.setPrimaryEntityType(primary);
            linkImportedElements(primary, primaryKey, elementMap);
        }
    }

    /**
     * Each child reference is a {name, attribute pairs} array from parseElementList, and the first
     * attribute value is the child's id. Entries are removed as they are linked, so the map
     * shrinks to whatever was never referenced.
     */
    protected void linkImportedElements(TemplateEntityType parent, String parentKey, HashMap elements) {
        List myChildRefs = (List) elements.remove("refList:" + parentKey);
        if (myChildRefs != null) {
            for (Iterator iter = myChildRefs.iterator(); iter.hasNext();) {
                Object childRef[] = (Object[]) (Object[]) iter.next();
                String childKey = ((String[][]) (String[][]) childRef[1])[0][1];
                // Any reference name other than "field" is treated as an entity, which recurses
                // with its own key so its own child list is consumed.
                if (childRef[0].equals("field")) {
                    TemplateEntityField child = (TemplateEntityField) elements.remove(childKey);
                    child.setParentEntityType(parent);
                } else {
                    TemplateEntityType child = (TemplateEntityType) elements.remove(childKey);
                    child.setParentEntityType(parent);
                    linkImportedElements(child, childKey, elements);
                }
            }
        }

    }

    /**
     * Non-element nodes such as whitespace are skipped, and unknown tag names are reported and
     * dropped; a repeated id overwrites the earlier element.
     */
    protected HashMap getEntityElements(Element elements, Map cdwaFieldsMap) {
        HashMap entities = new HashMap();

        ITemplateElement element;
        NodeList children = elements.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                String id = ((Element) child).getAttribute("id");
                HashMap childProps = parseElementProperties((Element) child);
                if (child.getNodeName().equals("entity")) {
                    element = TemplateEntityType.createInstance(this, childProps);
                    // getElementsByTagName searches all descendants, so item(0) is the first
                    // elements element anywhere under this entity in document order.
                    NodeList refs = ((Element) child).getElementsByTagName("elements");
                    List refList = parseElementList((Element) refs.item(0));
                    if (refList.size() != 0) {
                        entities.put("refList:" + id, refList);
                    }
                } else if (child.getNodeName().equals("field")) {
                    element = TemplateEntityField.createInstance(this, childProps, cdwaFieldsMap);
                } else {
                    System.out.println("logic error");
                    continue;
                }

                entities.put(id, element);
            }
        }

        return entities;
    }

    /**
     * The name is set even when absent (null), but version, version info and description URL only
     * when present; the whole map is returned so the caller can read the primary reference.
     */
    protected HashMap setTemplateProperties(Element template) {
        HashMap templateProps = parseElementProperties(template);
        String value = (String) templateProps.get("name");
        setTemplateName(value);
        value = (String) templateProps.get("version");
        if (value != null)
            setVersion(value);
        value = (String) templateProps.get("version_info");
        if (value != null)
            setVersionInfo(value);
        value = (String) templateProps.get("description_url");
        if (value != null)
            setDescriptionURL(value);
        // new Boolean(String) is true only for "true" ignoring case, so a missing or malformed
        // value gives false.
        setPersonalCollectionTemplate(new Boolean((String) templateProps.get("is_pccollections")));

        setPublished(new Boolean((String) templateProps.get("is_published")));

        return (templateProps);
    }

    /**
     * A child with exactly one child node is stored as that node's value, e.g.
     * <version>2</version> gives "version" -> "2". A childless child is stored as String[n][2]
     * attribute pairs.
     */
    protected HashMap parseElementProperties(Element element) {
        HashMap hm = new HashMap();
        element.getAttribute("id");

        NodeList elements = element.getChildNodes();
        for (int i = 0; i < elements.getLength(); i++) {
            Node attrib = elements.item(i);
            String name = attrib.getNodeName();
            // "#text" is the DOM name of text nodes, so whitespace between tags is ignored.
            if (!name.equals("#text")) {
                if (attrib.hasChildNodes()) {
                    NodeList kids = attrib.getChildNodes();
                    if (kids.getLength() == 1) {
                        Object value = kids.item(0).getNodeValue();
                        hm.put(name, value);
                    }
                    // single-valued grandchildren are collected into lists by name
                    for (int iy = 0; iy < kids.getLength(); iy++) {
                        Node attrib2 = kids.item(iy);
                        name = attrib2.getNodeName();
                        if (attrib2.hasChildNodes()) {
                            NodeList kids2 = attrib2.getChildNodes();
                            if (kids2.getLength() == 1) {
                                Object value2 = kids2.item(0).getNodeValue();
                                if (!hm.containsKey(name)) {
                                    List value2List = new ArrayList();
                                    value2List.add(value2);
                                    hm.put(name, value2List);
                                } else {
                                    List value2List = (List) hm.get(name);
                                    value2List.add(value2);
                                    hm.put(name, value2List);

                                }
                            }
                        }
                    }
                } else {
                    // A childless element without attributes yields a zero-length array and is not
                    // recorded.
                    NamedNodeMap attribMap = attrib.getAttributes();
                    String[][] attribs = new String[attribMap.getLength()][2];

                    for (int iz = 0; iz < attribMap.getLength(); iz++) {
                        attrib = attribMap.item(iz);
                        attribs[iz][0] = attrib.getNodeName();
                        attribs[iz][1] = attrib.getNodeValue();
                    }

                    if (attribs.length > 0) {
                        hm.put(name, attribs);
                    }
                }
            }
        }

        return (hm);
    }

    /**
     * Unlike parseElementProperties, this keeps order and duplicate names by returning {name,
     * value} pairs. For example <elements><field ref="f7"/><entity ref="e9"/></elements> gives
     * [{"field",{{"ref","f7"}}}, {"entity",{{"ref","e9"}}}], the shape linkImportedElements reads.
     */
    protected List parseElementList(Element element) {
        List retList = new ArrayList();
        element.getAttribute("id");

        NodeList elements = element.getChildNodes();
        for (int i = 0; i < elements.getLength(); i++) {
            Node attrib = elements.item(i);
            String name = attrib.getNodeName();
            if (!name.equals("#text")) {
                if (attrib.hasChildNodes()) {
                    NodeList kids = attrib.getChildNodes();
                    if (kids.getLength() == 1) {
                        Object retArray[] = new Object[2];
                        retArray[0] = name;
                        retArray[1] = kids.item(0).getNodeValue();
                        retList.add(retArray);
                    }
                } else {
                    NamedNodeMap attribMap = attrib.getAttributes();
                    String[][] attribs = new String[attribMap.getLength()][2];

                    for (int iz = 0; iz < attribMap.getLength(); iz++) {
                        attrib = attribMap.item(iz);
                        attribs[iz][0] = attrib.getNodeName();
                        attribs[iz][1] = attrib.getNodeValue();
                    }

                    if (attribs.length > 0) {
                        Object retArray[] = new Object[2];
                        retArray[0] = name;
                        retArray[1] = attribs;
                        retList.add(retArray);
                    }
                }
            }
        }
        return (retList);
    }

    public int getBaseTemplateID() {
        return (baseTemplateID);
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Wraps the primitive flag in a new Boolean on each call.
     */
    public Boolean isOwnedTemplate() {
        return (new Boolean(isOwnedTemplate));
    }

    /**
     * owned is unboxed, so it must not be null.
     */
    public void setOwnedTemplate(Boolean owned) {
        this.isOwnedTemplate = owned.booleanValue();
    }

    /**
     * True for the same object or for any CatalogTemplate, not only a persistent one, whose
     * template name is equal.
     */
    @Override
    public boolean equals(Object obj) {
        return ((obj != null && obj == this) ||
                (obj instanceof CatalogTemplate &&
                 ((CatalogTemplate) obj).getTemplateName().equals(getTemplateName())));
    }
}
