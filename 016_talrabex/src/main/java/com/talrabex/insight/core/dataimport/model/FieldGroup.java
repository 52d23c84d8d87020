package com.talrabex.insight.core.dataimport.model;

import com.talrabex.insight.core.catalog.iface.IEntityType;
import com.talrabex.insight.core.catalog.iface.ITemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A group of fields and nested groups from the import XML, checked against the catalog template as
 * it is built.
 */
public class FieldGroup extends BaseLocalDocumentObject
{
	/**
	 * The 'type' attribute.
	 */
    public static final String TYPE_ATTR = "type";

	/**
	 * The 'fieldGroup' element.
	 */
    public static final String TYPE_GROUP = "fieldGroup";

	/**
	 * The 'fieldGroupRef' element.
	 */
    public static final String TYPE_GROUP_REF = "fieldGroupRef";

	/**
	 * The 'field' element.
	 */
    public static final String TYPE_FIELD = "field";

	/**
	 * The 'id' attribute.
	 */
    public static final String ID_ATTR = "id";

	/**
	 * The 'ref' attribute.
	 */
    public static final String REF_ATTR = "ref";

	/**
	 * Construct a FieldGroup directly.
	 */
    public FieldGroup(ITemplate template, IEntityType entityType, FieldGroup parent) {
        this.template = template;
        this.entityType = entityType;
        this.parent = parent;

		// Register with the parent group, if any
		if (parent != null)
			parent.addFieldGroup(this);
    }

	/**
	 * Construct a FieldGroup from the XML Document
	 */
    public FieldGroup(ITemplate template, Element fieldGroup, FieldGroup parent, Map groupIDMap)
		throws XMLRemoteException
	{
        this.template = template;
        this.parent = parent;

		// Get the type
		this.type = getType(fieldGroup);
		
		// Set only by plain field children; nested groups and group refs do not count toward the
		// one-field rule.
		boolean hasField = false;

		// Find the type
		this.entityType = template.getEntityTypeByDisplayName(this.type);
		if (this.entityType == null)
			this.entityType = template.getEntityTypeByName(this.type);

		// Make sure the type exists
		if (this.entityType == null)
			throw new XMLRemoteException("No such Field Group:  no Field Group named '" + type + "' exists in the catalog template.");

		// Make sure it is in the correct location
		if (parent != null) {
			IEntityType parentType = this.entityType.getParentEntityType();
			if ((parentType == null) || (parentType != parent.getEntityType()))
				throw new XMLRemoteException("Wrong Field Group location:  the Field " +
						"Group '" + this.type + "' is not a child of Field Group " +
						"'" + parent.getType() + "' in the catalog template.");
		}

		String id = getId(fieldGroup);
		// IDs are registered before children are parsed, so a later duplicate ID replaces the
		// earlier one in groupIDMap.
		if (id != null)
			groupIDMap.put(id, this);

		NodeList children = fieldGroup.getChildNodes();
		Node child;
		for (int i = 0; i < children.getLength(); i++) {
			child = children.item(i);
			if (!(child instanceof Element)) continue;
			
			if (((Element) child).getTagName().equals(TYPE_GROUP)) {   
			    this.children.add(new FieldGroup(template, (Element) child, this, groupIDMap));
			    continue;
			}
			
			if (((Element) child).getTagName().equals(TYPE_GROUP_REF)) {
			    // A ref names a group already parsed earlier in document order; a record list
			    // parses its groups before its records, so an unknown ref is left out instead of
			    // adding null. The group is shared, not copied.
			    FieldGroup refGroup = (FieldGroup) groupIDMap.get(getRef((Element) child));
			    if (refGroup != null)
			        this.children.add(refGroup);
			    continue;
			}

			// Any element tag other than the two group tags is treated as a field.
			this.children.add(new Field(template, (Element) child, this));
			hasField = true;
		}
			
		if (!hasField)
        	throw new XMLRemoteException("Missing Field:  a Field Group or Record of type '" + type + "' " +
        			"does not have at least one field.");
	}

	void addFieldGroup(FieldGroup fieldGroup) {
	    this.children.add(fieldGroup);
	}

	void addField(Field field) {
	    this.children.add(field);
	}

	public IEntityType getEntityType() {
	    return this.entityType;
	}

	public FieldGroup getParent() {
	    return this.parent;
	}

	public List getChildren() {
	    return this.children;
	}

	protected static String getType(Element fieldGroup) {
		return fieldGroup.getAttributeNode(TYPE_ATTR).getValue();
	}
	
	protected static String getId(Element fieldGroup) {
	    Attr attr = fieldGroup.getAttributeNode(ID_ATTR);
	    // The id attribute is optional; without it the group cannot be referenced.
	    return (attr == null) ? null : attr.getValue();
	}

	protected static String getRef(Element fieldGroupRef) {
	    return fieldGroupRef.getAttributeNode(REF_ATTR).getValue();
	}
	
	protected String getType() {
	    return this.type;
	}

	protected ITemplate template;
	protected IEntityType entityType;
	protected List children = new ArrayList();
	protected FieldGroup parent;
	protected String type;
}
