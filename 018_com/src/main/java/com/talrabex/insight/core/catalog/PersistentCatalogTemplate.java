package com.talrabex.insight.core.catalog;

import com.talrabex.insight.core.catalog.iface.BaseTemplate;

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
 * A catalog template that can be built from, and linked to, a template XML document.
 * Template properties are read from the document and its entity and field elements are
 * constructed and linked to their parents on construction.
 *
 */
public class PersistentCatalogTemplate extends CatalogTemplate
{
	protected int baseTemplateID; // the id of the real template from which this is derived
	protected boolean isOwnedTemplate = true;
	protected transient String fileName = null;

	/**
	 * A simple way to create a new template.
	 * @param customTemplateName 
	 */
	public PersistentCatalogTemplate(String customTemplateName, int baseTemplateID)
	{
        super(customTemplateName);
        this.baseTemplateID = baseTemplateID;
        // The file name is the template name plus the template suffix, e.g. "Maps" gives "Maps"
        // followed by TEMPLATE_SUFFIX.
        this.fileName = customTemplateName + TemplateManager.TEMPLATE_SUFFIX;
	}

	public static PersistentCatalogTemplate createPersistentCatalogTemplate(String templateName)
	{
		return new PersistentCatalogTemplate(templateName, -1);
	}

	/**
	 * A more persistent way to create a new template when delving into the template file itself.
	 *
	 */
	public PersistentCatalogTemplate(Document xmlDocument, Map templFieldMap)
	{
		// The blank name is replaced by setTemplateProperties from the document's name element.
		super(""); // creating mostly from scratch, so put in blank name
	 	Element entityTypeElem = xmlDocument.getDocumentElement();
	 	NodeList entityElementList = entityTypeElem.getElementsByTagName("entities");

	 	// The properties are parsed before the elements; the primary reference comes from this
	 	// map.
	 	HashMap templateProperties = setTemplateProperties(entityTypeElem);

	 	// Only the first "entities" element is read; if there is none, item(0) is null.
	 	HashMap elementMap =
	 		getEntityElements((Element)entityElementList.item(0), templFieldMap);

		// now set the primary entity type
	 	String[][] primaryEntityRef = (String[][])templateProperties.get("primary");
		// Without a primary element, no element gets linked and the primary entity type stays
		// unset.
		if (primaryEntityRef != null)
		{
			// get the primary entity type out of our map, as well as the reference id.
			// set the primary entity type
			// its parent element should already be null.
			// recurse to link all child elements in the element map
			String primaryEntityID = primaryEntityRef[0][1];

			TemplateEntityType primaryEntity = (TemplateEntityType)
				elementMap.remove(primaryEntityID);

			setPrimaryEntityType(primaryEntity);

			// Linking removes each element from elementMap, so elements not reachable from the
			// primary stay in the map and are never linked.
			linkImportedElements(primaryEntity, primaryEntityID, elementMap);
	    }
	}

	/**
	 * Walks the "refList:" entries depth first, setting each child's parent and recursing into
	 * child entities. Each id is removed once, so a reference that is repeated or missing yields
	 * null and throws.
	 */
	protected void linkImportedElements(TemplateEntityType parentElement,
	  String parentElementID, HashMap elementMap)
	{
		// get any child elements for the primary type.
		List elementRefList = (List)elementMap.remove("refList:" + parentElementID);
		if (elementRefList != null)
		{
			Object[] entryList;
			// for each reference, get the element from the elementMap, link it as a child
			// to the parent, and pull it off elementMap
			Iterator linkIterator = elementRefList.iterator();
			String[][] tagProps;
			while (linkIterator.hasNext())
			{
				entryList = (Object[])linkIterator.next();
				tagProps = (String[][])entryList[1];
				// The first attribute of each reference element is taken as the child id.
				String childElemID = tagProps[0][1];

				// if its a field, then pull it off elementMap
				// else if its an entity, pull it off, then recurse
				if (entryList[0].equals("field"))
				{
					TemplateEntityField childField = (TemplateEntityField)
						elementMap.remove(childElemID);
					childField.setParentEntityType(parentElement);
				}
				else
				{
					TemplateEntityType childEntity = (TemplateEntityType)
						elementMap.remove(childElemID);
					childEntity.setParentEntityType(parentElement);
					linkImportedElements(childEntity, childElemID, elementMap);
				}
			}
		}
	}

	/**
	 * Builds a map of element id to the created entity or field, plus "refList:" + id to the child
	 * reference list for entities that have children.
	 */
	protected HashMap getEntityElements(Element elementChildrenElem, Map templateFieldMap)
	{
		// we want to get our map of elements to return first.
 		HashMap templateElementMap = new HashMap();
		NodeList entityElements = elementChildrenElem.getChildNodes();
		List elementRefList;
		String elementID;
		Object templateElement;
		Node nextNode;
		HashMap elementProperties;
		for (int i=0; i < entityElements.getLength(); i++)
		{
			nextNode = entityElements.item(i);
			if (nextNode instanceof Element)
			{
				elementID = ((Element)nextNode).getAttribute("id");
				elementProperties = parseElementProperties((Element)nextNode);

				// Assertion: we assume that all children entity/field tags
				// are actually DIRECT children of the entity objects
				if (nextNode.getNodeName().equals("entity"))
				{
					templateElement = TemplateEntityType.createInstance(this, elementProperties);
					// getElementsByTagName searches all descendants, so a nested "elements"
					// element may be picked up; a missing one gives null to parseElementList.
					NodeList elems = ((Element)nextNode).getElementsByTagName("elements");
					Element elementRefs =  (Element)elems.item(0);
					elementRefList = parseElementList(elementRefs);

					// only if the element list is > 0 do we add this to our map
					if (elementRefList.size() != 0)
						templateElementMap.put("refList:" + elementID, elementRefList);
				}
				else if (nextNode.getNodeName().equals("field"))
					templateElement = TemplateEntityField.createInstance(this, elementProperties, templateFieldMap);
				else
				{
					System.out.println("logic error");
					continue;
				}
				// A repeated id overwrites the earlier element.
				templateElementMap.put(elementID, templateElement);
			}
		}
		return templateElementMap;
	}

	protected HashMap setTemplateProperties(Element entityTypeElem)
	{
		HashMap templateProperties = parseElementProperties(entityTypeElem);

		setTemplateName((String)templateProperties.get("name"));

		String version = (String)templateProperties.get("version");
		if (version != null)
			setVersion(version);

		String versionInfo = (String)templateProperties.get("version_info");
		if (versionInfo != null)
			setVersionInfo(versionInfo);

		String descURL = (String)templateProperties.get("description_url");
		if (descURL != null)
			setDescriptionURL(descURL);

		// A missing or non-"true" value yields false.
		setPersonalCollectionTemplate(new Boolean((String)templateProperties.get("is_pccollections")));

		setPublished(new Boolean((String)templateProperties.get("is_published")));

		return templateProperties;
	}

	/**
	 * Maps each child element name to its single text value, or to its attribute pairs when it has
	 * no children. Grandchildren that hold a single text value are collected into lists keyed by
	 * their own name, so a repeated tag accumulates its values.
	 */
	protected HashMap parseElementProperties(Element element)
	{
		HashMap propertyHash = new HashMap();
		element.getAttribute("id");
 		NodeList entityChildElements = element.getChildNodes();
		Node nextNode;
		Node nextChild;
 		NodeList entityAttrs;
 		for (int i = 0; i < entityChildElements.getLength(); i++)
 		{
 			nextNode = entityChildElements.item(i);
  			String elementName = nextNode.getNodeName();
  			if (elementName.equals("#text")) // skip over empty/non-interesting nodes
				continue;
  			if (nextNode.hasChildNodes())
	 		{
	 			// grab the first last of the children (the value)
	 			entityAttrs = nextNode.getChildNodes();
	 			// Only a child with exactly one child node, such as plain text, gets a direct
	 			// value.
	 			if (entityAttrs.getLength() == 1)
	 				propertyHash.put(elementName, entityAttrs.item(0).getNodeValue());

	 			// This is the chunk of codeaimed at grabbing
	 			// multiple attributes/properties/tags, for example
	 			// scope elements.
	 			// The temlate handles these by putting together ArrayLists
	 			// in a hash, the key being, again, the tag name.

				// get any children of the nextNode
	 			int numChildren = nextNode.getChildNodes().getLength();
	 			for (int a = 0; a < numChildren; a++)
	 			{
	 				// The same name is shared across all parents, so grandchildren with equal
	 				// names from different elements land in one list.
	 				nextChild = entityAttrs.item(a);
		 			String subElementName = nextChild.getNodeName();
		 			if (nextChild.hasChildNodes())
		 			{
		 				NodeList childAttrs = nextChild.getChildNodes();
			 			if (childAttrs.getLength() == 1)
			 			{
			 				String value = childAttrs.item(0).getNodeValue();
							if (!propertyHash.containsKey(subElementName))
							{
								List propertyList = new ArrayList();
								propertyList.add(value);
								propertyHash.put(subElementName, propertyList);
							}
							else
							{
								List propertyList = (List)propertyHash.get(subElementName);
								propertyList.add(value);
								propertyHash.put(subElementName, propertyList);
							}
			 			}
	 				}
	 			}
	 		}
	 		else
	 		{

				// handle attribute nodes - in the case of template,
				// just the REF field in the primary entry
				NamedNodeMap attrs = nextNode.getAttributes();
				String elementAttrs[][] = new String[attrs.getLength()][2];
				for (int j = 0; j < attrs.getLength(); j++)
				{
			 		nextChild = attrs.item(j);
			 		elementAttrs[j][0] = nextChild.getNodeName();
			 		elementAttrs[j][1] = nextChild.getNodeValue();
				}
				// An empty element with no attributes is left out of the map.
				if (elementAttrs.length > 0)
				{
					propertyHash.put(elementName, elementAttrs);
				}
			}
		}
		return propertyHash;
	}

	/**
	 * Returns ordered {nodeName, value} pairs; the value is a String for text content or a
	 * String[][] of attribute pairs for empty elements.
	 */
	protected List parseElementList(Element element)
	{
		List entryList = new ArrayList();
		element.getAttribute("id");
		Object dataArr[];
		String nodeName;

 		NodeList entityChildElements = element.getChildNodes();
		Node nextNode;
		Node nextChild;
 		NodeList entityAttrs;
 		for (int i = 0; i < entityChildElements.getLength(); i++)
 		{
 			nextNode = entityChildElements.item(i);
  			nodeName = nextNode.getNodeName();
  			if (nodeName.equals("#text")) // skip over empty/non-interesting nodes
				continue;
  			if (nextNode.hasChildNodes())
	 		{
	 			// in this case, there is a token value between the > < of the node
	 			// grab the first last of the children (the value)
	 			entityAttrs = nextNode.getChildNodes();
	 			if (entityAttrs.getLength() == 1)
	 			{
	 				// ordered 'pair'
	 				dataArr = new Object[2];
	 				dataArr[0] = nodeName;
	 				dataArr[1] = entityAttrs.item(0).getNodeValue();

	 				entryList.add(dataArr);
	 			}
	 		}
	 		else
	 		{
				// handle attribute nodes - ok,  could be the field or entity ref element.
				// note that there could be multiple ref field elements

				NamedNodeMap attrs = nextNode.getAttributes();
				String elementAttrs[][] = new String[attrs.getLength()][2];
				for (int j = 0; j < attrs.getLength(); j++)
				{
			 		nextChild = attrs.item(j);
			 		elementAttrs[j][0] = nextChild.getNodeName();
			 		elementAttrs[j][1] = nextChild.getNodeValue();
				}
				// Empty reference elements without attributes are skipped.
				if (elementAttrs.length > 0)
				{
 					dataArr = new Object[2];
	 				dataArr[0] = nodeName;
	 				dataArr[1] = elementAttrs;
	 				entryList.add(dataArr);
				}
			}
		}
		return entryList;
	}

	public int getBaseTemplateID()
	{
		return baseTemplateID;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}
	public String getFileName()
	{
		return fileName;
	}

	public Boolean isOwnedTemplate()
	{
		return new Boolean(isOwnedTemplate);
	}
	public void setOwnedTemplate(Boolean setOwned)
	{
		isOwnedTemplate = setOwned.booleanValue();
	}

	/**
	 * Overriding equality, comparison is based on name of template
	 * @param other
	 * @return
	 */
	public boolean equals(Object other)
	{
		//the same instance is always equal
		if (other != null && other == this)
			return true;

		//logic that compares equality
		if (other instanceof CatalogTemplate)
			return(((CatalogTemplate)other).getTemplateName().equals(this.getTemplateName()));

		return false;
	}

	public static PersistentCatalogTemplate createPersistentCatalogTemplate(BaseTemplate baseTemplate,
		String customTemplateName, boolean importMappings)
	{
		// get the base template id
		int baseTemplateID = (baseTemplate instanceof PersistentCatalogTemplate
			? ((PersistentCatalogTemplate) baseTemplate).getBaseTemplateID() : baseTemplate.getTemplateID());

		PersistentCatalogTemplate catTemplate = new PersistentCatalogTemplate(customTemplateName, baseTemplateID);

		if (updateTemplateProperties(catTemplate, baseTemplate, importMappings))
			return catTemplate;
		else
			return null;
	}

	public static PersistentCatalogTemplate createPersistentCatalogTemplate(Document xmlDocument, Map templFieldMap)
	{
		return new PersistentCatalogTemplate(xmlDocument, templFieldMap);
	}

}
