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
 * Represents the data for a single Insight Catalog Entity Type.  For example, a corresponding
 * Record document might contain several Field Groups such as Metadata, People, Dates, and Keywords,
 * and possibly Place.  Note that although a Record's data is normally represented by the root
 * Field Group, it is declared as a Record by the importer's Catalog Template.
 */
public class FieldGroup extends BaseLocalDocumentObject
{
    /** Constants of knowledge needed to interact with the XML document. */
	public static final String TYPE_ATTR = "type";
	public static final String TYPE_GROUP = "fieldGroup";
	public static final String TYPE_GROUP_REF = "fieldGroupRef";
	public static final String TYPE_FIELD = "field";
	public static final String ID_ATTR = "id";
	public static final String REF_ATTR = "ref";

    /** Template needed to aid in validating FieldGroup elements */
    protected ITemplate template;

    /** EntityType associated with this FieldGroup */
    protected IEntityType entityType;

    /** Children of this FieldGroup (Fields and/or FieldGroups */
    protected List children = new ArrayList();

    /** Parent of this FieldGroup */
    protected FieldGroup parent;

    /** Element's type */
    protected String type;

    /**
     * Constructor that takes an Element representing a Field Group.
     * The document's root Field Group typically represents a Record.
     *
     * @param template Template needed to aid in validating FieldGroup elements
     * @param fieldGroup Element representing the Field group.
     * @param parent Usually null if called from the root node.
     *
     * @throws XMLRemoteException
     */
    public FieldGroup(ITemplate template, Element fieldGroup, FieldGroup parent, Map groupIDMap)
        throws XMLRemoteException
    {
        this.template = template;
        this.parent = parent;

		// Get display name from element and check to see if it exists
		// in the template.
        type = getType(fieldGroup);
        // Display name is tried before internal name, as for Field.
        entityType = template.getEntityTypeByDisplayName(type);
        if(entityType == null)
            entityType = template.getEntityTypeByName(type);

        if(entityType == null)
            throw new XMLRemoteException("No such Field Group:  no Field Group named '" + type +
                                         "' exists in the catalog template.");

        // If parent is null, assume we've called this constructor from root.
        if(parent != null)
        {
            // Ensure FieldGroup is in approved parent FieldGroup.
            IEntityType parentType = entityType.getParentEntityType();
            // Identity comparison of entity types; a top-level type with no parent can never
            // appear nested.
            if(parentType == null || parentType != parent.getEntityType())
                throw new XMLRemoteException("Wrong Field Group location:  the Field Group '" +
                                             type +
                                             "' is not a child of Field Group '" + parent.getType() +
                                             "' in the catalog template.");
        }

        // Add element to ID map
        String id = getId(fieldGroup);
        // A later group with the same id replaces the earlier map entry.
        if(id != null)
            groupIDMap.put(id, this);

		// Examine each child node (field/field group) and populate this field
		// group.
        boolean hasField = false;
        Node child = null;
        NodeList childNodes = fieldGroup.getChildNodes();
        // Non-element children such as whitespace text and comments are skipped.
        for(int i = 0; i < childNodes.getLength(); i++)
        {
            child = childNodes.item(i);
            if(child instanceof Element)
            {
                // Nested groups are built recursively and register their ids in the shared map as
                // they go.
                if(((Element)child).getTagName().equals(TYPE_GROUP))
                    children.add(new FieldGroup(template, (Element)child, this, groupIDMap));
                else if(((Element)child).getTagName().equals(TYPE_GROUP_REF))
                {
                    // A record list builds its field groups once before its records, so a ref to
                    // a group declared later is unknown here; it is left out instead of adding null.
                    FieldGroup refGroup = (FieldGroup)groupIDMap.get(getRef((Element)child));
                    if(refGroup != null)
                        children.add(refGroup);
                }
                else // Normal field
                {
                    // Every other element tag is treated as a field, so an unexpected tag fails as
                    // an unknown field type.
                    children.add(new Field(template, (Element)child, this));
                    hasField = true;
                }
            }
        }

        // Each field group has to have a single non-repeating Field element.  A group
        // having only repeating field groups would be allowed if this statement was
        // commented out.
        if(!hasField)
            throw new XMLRemoteException("Missing Field:  a Field Group or Record of type '" +
                                         type + "' does not have at least one field.");
    }

    /**
     * Constructs a FieldGroup from a Template and an EntityType.  This constructor is
     * used to programatically create fieldGroups and fields, then read them with
     * <code>getChildren</code>, mainly to write them to an XML document.
     *
     * @param template ITemplate containing information about the entity type.
     * @param entityType EntityType containing information about this fieldgroup.
     * @param parent The parent fieldgroup.
     */
    public FieldGroup(ITemplate template, IEntityType entityType, FieldGroup parent)
    {
        this.template = template;
        this.entityType = entityType;
        this.parent = parent;

        // The root group, with a null parent, is not registered anywhere.
        if(parent != null)
            parent.addFieldGroup(this);
    }

    /**
     * Method to add a fieldGroup as a child of this fieldGroup.
     *
     * @param fieldGroup The fieldGroup to add to the this fieldGroup
     */
    void addFieldGroup(FieldGroup fieldGroup) { children.add(fieldGroup); }

    /**
     * Method to add a field as a child of this fieldGroup.
     *
     * @param field The field to add to the this fieldGroup
     */
    void addField(Field field) { children.add(field); }

    public IEntityType getEntityType() { return entityType; }
    public FieldGroup getParent() { return parent; }
    public List getChildren() { return children; }

    /**
     * The getType method returns the fieldGroup's type attribute.
     *
     * @param fieldGroup The fieldGroup element for which the type is needed.
     * @return The type attribute of the element.
     */
    protected static String getType(Element fieldGroup)
    {
        // Assumes the type attribute is present; a missing attribute yields a
        // NullPointerException.
        return fieldGroup.getAttributeNode(TYPE_ATTR).getValue();
    }

    /**
     * The getId method returns the fieldGroup's id attribute.  May be null;
     *
     * @param fieldGroup The fieldGroup element for which the id is needed.
     * @return The id attribute of the element.
     */
    protected static String getId(Element fieldGroup)
    {
        Attr attr = fieldGroup.getAttributeNode(ID_ATTR);
        return attr == null ? null : attr.getValue();
    }

    /**
     * The getRef method returns the fieldGroupRef's ref attribute.
     *
     * @param fieldGroupRef The fieldGroupRef element for which the ref is needed.
     * @return The ref attribute of the element.
     */
    protected static String getRef(Element fieldGroupRef)
    {
        return fieldGroupRef.getAttributeNode(REF_ATTR).getValue();
    }

   /**
     * Returns the type from this fieldGroup, regardless if the
     * entity has not been set yet.
     *
     * @return Type of this Entity/Field.
     */
    protected String getType() { return type; }
}
