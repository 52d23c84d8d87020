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
* This class adds persistent behaviors and properties to the CatalogTemplate class.
*/
public class PersistentCatalogTemplate extends CatalogTemplate {

    /**
    * The id of the BaseTemplate that this PersistentTemplate is at least partially based on.
    */
    protected int baseTemplateID;


    public static PersistentCatalogTemplate createPersistentCatalogTemplate(String newTemplateName)
    {
        return new PersistentCatalogTemplate(newTemplateName, -1);
    }


    public static PersistentCatalogTemplate createPersistentCatalogTemplate(BaseTemplate sourceTemplate,
                                                                            String newTemplateName,
                                                                            boolean forImport)
    {
        // A copy of a persistent template keeps the original base ID rather than the copy source's
        // own ID, so chains of copies point to one base.
        int baseTemplateID = (sourceTemplate instanceof PersistentCatalogTemplate) ?
                                        ((PersistentCatalogTemplate)sourceTemplate).getBaseTemplateID() :
                                            sourceTemplate.getTemplateID();

        PersistentCatalogTemplate rc = new PersistentCatalogTemplate(newTemplateName, baseTemplateID);

        return updateTemplateProperties(rc, sourceTemplate, forImport) ? rc : null;
    }


    public static PersistentCatalogTemplate createPersistentCatalogTemplate(
        Document xmlDocument,
        Map cdwaFieldsRootElement)
    {
        PersistentCatalogTemplate rc =
            new PersistentCatalogTemplate(xmlDocument, cdwaFieldsRootElement);

        return rc;
    }


    /**
    * Whether this template is owned.
    */
    protected boolean isOwnedTemplate;

    /**
    * The file name the template is saved under.
    */
    protected transient String fileName;


    /**
    *  Basic Constructor.
    */
    public PersistentCatalogTemplate(String name, int baseID) {
        super(name);

        isOwnedTemplate = true;
        fileName =  null;

        baseTemplateID = baseID;

        // The file name is derived from the template name; setFileName can later replace it.
        fileName = name + TemplateManager.TEMPLATE_SUFFIX;
    }


    /**
     * Builds a template from an exported XML document: properties first, then every entity and
     * field keyed by id, then links them starting at the primary.
     */
    public PersistentCatalogTemplate(Document document, Map cdwaElementsMap) {
        super("");

        isOwnedTemplate = true;
        fileName =  null;

        HashMap t_data;                //template data
        String key;                    //key to reference entities
        TemplateEntityType parentEntityType;

        Element template = document.getDocumentElement();
        NodeList entityList = template.getElementsByTagName("entities");

        t_data = setTemplateProperties(template);

        //get all elements.  They are linked to their parents afterwards.
        //return is a map of all elements by id
        HashMap elementMap = getEntityElements((Element)entityList.item(0), cdwaElementsMap);

        //Get the primary entity type
        String[][] refArray = (String[][])t_data.get("primary");

        if (refArray != null) {

            //there is only one primary.
            key = refArray[0][1];

            // Removing rather than getting means only elements still left in the map are unlinked,
            // so the primary is not revisited.
            parentEntityType = (TemplateEntityType)elementMap.remove(key);
            this.setPrimaryEntityType(parentEntityType);

            linkImportedElements(parentEntityType, key, elementMap);
        }
    }

    /**
     * Recursively attaches children to parent using the "refList:" entries from getEntityElements;
     * each child and ref list is removed as it is linked.
     */
    protected void linkImportedElements(TemplateEntityType parent, String parentKey, HashMap elements) {
        List myChildRefs = (List)elements.remove("refList:"+parentKey);

        //does parent have any children?
        if (myChildRefs == null) {
            return;
        }

        //this elements children
        Iterator iter = myChildRefs.iterator();

        Object[] childRef;
        String childKey;

        //iterate over the child reference list.
        //add each valid child to the parent.
        while(iter.hasNext()) {
            childRef = (Object[])iter.next();

            // Each ref is {tag name, attribute array}; the key is the first attribute's value.
            childKey = ((String[][])childRef[1])[0][1];

            if (childRef[0].equals("field")) {

                // An id with no matching element, or one already linked elsewhere, yields null
                // here and setParentEntityType throws.
                TemplateEntityField child = (TemplateEntityField)elements.remove(childKey);
                child.setParentEntityType(parent);
            }
            else {

                TemplateEntityType child = (TemplateEntityType)elements.remove(childKey);

                child.setParentEntityType(parent);

                //search all children for grand children.
                linkImportedElements(child, childKey, elements);
            }
        }
    }


    /**
     * Returns elements by id, plus "refList:" plus id entries for entities with children; both
     * kinds share one map.
     */
    protected HashMap getEntityElements(Element e, Map cdwaElementsMap) {

        HashMap entities = new HashMap();

        NodeList elements = e.getChildNodes();

        for (int i = 0; i < elements.getLength(); i++) {

            Node element = (Node)elements.item(i);

            if (element instanceof Element) {

                String id = ((Element)element).getAttribute("id");

                HashMap childProps = parseElementProperties((Element)element);

                ITemplateElement myElement;

                //if tag is entity... get its element references...
                if (element.getNodeName().equals("entity")) {

                    myElement = TemplateEntityType.createInstance(this, childProps);

                    NodeList refs = ((Element)element).getElementsByTagName("elements");
                    // An entity without an "elements" child passes null to parseElementList, which
                    // then throws.
                    List refList = parseElementList((Element)refs.item(0));

                    if (refList.size() != 0) {
                        entities.put("refList:"+id, refList);
                    }
                }
                else if (element.getNodeName().equals("field")) {

                    myElement = TemplateEntityField.createInstance(this, childProps, cdwaElementsMap);
                }
                else {
                    //need to log error
                    System.out.println("logic error");
                    // Unknown tags are skipped and not stored.
                    continue;
                }

                entities.put(id, myElement);
            }
        }
        return entities;
    }


    protected HashMap setTemplateProperties(Element template) {
        HashMap templateProps = parseElementProperties(template);

        String value = (String)templateProps.get("name");
        this.setTemplateName(value);

        value = (String)templateProps.get("version");
        if (value != null) this.setVersion(value);

        value = (String)templateProps.get("version_info");
        if (value != null) this.setVersionInfo(value);

        value = (String)templateProps.get("description_url");
        if (value != null) this.setDescriptionURL(value);

        //is personal collection
        this.setPersonalCollectionTemplate(new Boolean((String)templateProps.get("is_pccollections")));

        //is published
        this.setPublished(new Boolean((String)templateProps.get("is_published")));

        return templateProps;
    }


    /**
     * Leaf children map name to text; nested children with one text node collect into lists by
     * their own names; empty children map name to an attribute array, or are dropped if they have
     * none.
     */
    protected HashMap parseElementProperties(Element e) {
        HashMap hm = new HashMap();

        e.getAttribute("id");

        NodeList elements = e.getChildNodes();

        for (int i = 0; i < elements.getLength(); i++) {

            Node attrib = (Node)elements.item(i);

            String name = attrib.getNodeName();

            if (name.equals("#text")) continue;

            if (attrib.hasChildNodes()) {

                NodeList kids = attrib.getChildNodes();

                // An element with one text child gets both its text stored here and, below, the
                // text node is scanned, which adds nothing since text nodes have no children.
                if (kids.getLength() == 1) {
                    Object value = (kids.item(0)).getNodeValue();

                    hm.put(name, value);
                }

                for (int j = 0; j < kids.getLength(); j++) {

                    Node subAttrib = (Node)kids.item(j);

                    String subName = subAttrib.getNodeName();

                    if (subAttrib.hasChildNodes()) {

                        NodeList grandKids = subAttrib.getChildNodes();

                        if (grandKids.getLength() == 1) {

                            Object subValue = (grandKids.item(0)).getNodeValue();

                            // Repeated sub-element names append to one list, so order matches
                            // document order.
                            if (!hm.containsKey(subName)) {
                                List subValueList = new ArrayList();
                                subValueList.add(subValue);
                                hm.put(subName, subValueList);
                            }
                            else {
                                List subValueList = (List)hm.get(subName);
                                subValueList.add(subValue);
                                hm.put(subName, subValueList);
                            }
                        }
                    }
                }
            }
            // get attributes
            else {

                NamedNodeMap attribMap = attrib.getAttributes();

                String attribs[][] = new String[attribMap.getLength()][2];

                for (int k = 0; k < attribMap.getLength(); k++) {

                    attrib = (Node)attribMap.item(k);

                    attribs[k][0] = attrib.getNodeName();
                    attribs[k][1] = attrib.getNodeValue();
                }
                if (attribs.length > 0)
                    hm.put(name, attribs);
            }
        }
        return hm;
    }

    /**
     * Returns {name, text} for leaf children and {name, attribute array} for empty children with
     * attributes; whitespace text nodes are skipped.
     */
    protected List parseElementList(Element e) {

        List retList = new ArrayList();

        e.getAttribute("id");

        NodeList elements = e.getChildNodes();

        for (int i = 0; i < elements.getLength(); i++) {

            Node attrib = (Node)elements.item(i);

            String name = attrib.getNodeName();

            if (name.equals("#text")) continue;

            if (attrib.hasChildNodes()) {

                NodeList kids = attrib.getChildNodes();

                if (kids.getLength() == 1) {

                    Object[] retArray = new Object[2];

                    retArray[0] = name;
                    retArray[1] = (kids.item(0)).getNodeValue();

                    retList.add(retArray);
                }
            }
            // get attributes
            else {

                NamedNodeMap attribMap = attrib.getAttributes();

                String attribs[][] = new String[attribMap.getLength()][2];

                for (int k = 0; k < attribMap.getLength(); k++) {

                    attrib = (Node)attribMap.item(k);

                    attribs[k][0] = attrib.getNodeName();
                    attribs[k][1] = attrib.getNodeValue();
                }

                if (attribs.length > 0) {
                    Object[] retArray = new Object[2];

                    retArray[0] = name;
                    retArray[1] = attribs;
                    retList.add(retArray);
                }
            }
        }
        return retList;
    }


    /**
    * Returns the id of the BaseTemplate that this PersistentTemplate is at least partially based on.
    */
    public int getBaseTemplateID() {
        return baseTemplateID;
    }

    /**
    * Sets the name of the file that the PersistentCatalogTemplate was saved to.
    * @param fileName The new file name.
    */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
    * Returns the name of the file that the template was saved to.
    */
    public String getFileName() {
        return fileName;
    }

    /**
    * @return Boolean true if this template is owned, false if not.
    */
    public Boolean isOwnedTemplate() {
        return new Boolean(isOwnedTemplate);
    }

    /**
    * Sets whether this template is owned.
    * @param owned True if the template is owned, false if not.
    */
    public void setOwnedTemplate(Boolean owned) {
        this.isOwnedTemplate = owned.booleanValue();
    }

    /**
    * Equivalence checker.
    * @param obj If obj is an instanceof CatalogTemplate and templateName equals the templateName
    * of the object being compared then the objects are considered to be equivalent.
    * @return True if objects are equivalent, False otherwise.
    */
    public boolean equals(Object obj) {

        if (obj == null) return false;
        else if ((obj == this) ||
                 ((obj instanceof CatalogTemplate) &&
                 ((CatalogTemplate)obj).getTemplateName().equals(this.getTemplateName())))
        {
            return true;
        }

        return false;
    }
}
