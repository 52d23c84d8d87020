package com.selmevia.orion.editor.domain;

import com.selmevia.orion.editor.support.BaseXMLDoc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.tree.DefaultElement;

/**
 * A class for interacting with a schema xml doc, allows for centralized
 * interaction with the whole document, or just specific entities in that
 * schema.
 * 
 */

public class Template extends BaseXMLDoc {
	
	public static final String DISPLAY_NAME = "display_name";
	public static final String ENTITIES = "entities";
	public static final String ENTITY_NAME = "name";
	public static final String IS_PRIMARY = "is_primary";
	public static final String IS_ID = "is_id";
	public static final String ENTITY_TYPE = "eType";
	public static final String FIELD_TYPE = "fType";
	public static final String TEXT_BOX_TYPE = "text_box_type";
	public static final String IS_REQUIRED = "is_required";
	public static final String IS_SEARCHABLE = "searchable";
	public static final String IS_SORTABLE = "sortable";
	public static final String IS_MULTIVALUED = "is_multivalued";
	public static final String IS_TITLE = "is_title";
	public static final String IS_VISIBLE_IN_LUNA_VIEWER = "display";
	public static final String IS_SUMMARY_FIELD = "is_summary_field";
	public static final String AUTOCOMPLETE = "autocomplete";
	public static final String REF = "id";
	public static final String VALIDATION = "validation";
	public static final String MAPPING = "mappings";
	public static final String DC = "DC";
	public static final String W4 = "W4";
	public static final String NOTE = "note";
	public static final String CATEGORY = "category";
	public static final String MIN = "min_length";
	public static final String MAX = "max_length";
	public static final String DESCRIPTION = "description";
	public static final String GREATER = "greater_than";
	public static final String LESS = "less_than";
	public static final String REGEX = "regexp";
	public static final String CUSTOM = "custom";
	public static final String DEFAULT_VALUE = "default_value";	
	public static final String COLLECTIONINFO = "collectionInfo";
	public static final String TEMPLATE_NAME = "template_name";
	public static final String MARC_MAPPING = "marc_mapping";
	public static final String ORDER = "order";

	/**
	 * The current types of entities which the schema supports
	 * 
	 */
	public enum entityType {
		Dependent, Independent, Category, Record, Schema, File, Media, InscribeMedia, Project, Templates
	};

	/**
	 * All the possible values of text box types for the template
	 */
	public enum textBoxType {
		SINGLE, EXPANDING, SELECT, AUTOCOMPLETE, AUTOCOMPLETEVALUELIST;
		public String getTextBoxType() {
			// Only EXPANDING maps to a value; every other constant returns null.
			if (this != null && EXPANDING.toString().equals(toString())) {
				return "text";
			}
			return null;
		}
	};

	/**
	 * The possible values of a field type, and the members for validating
	 * values
	 * 
	 */
	public enum fieldType {
		STRING, NUMBER, INTEGER, LOC, 
		FLOAT, LONG, DATE, TEXT, HIDDEN, BOOLEAN;
		public static boolean validate(String type, String value) {
			// valueOf is case-sensitive and throws IllegalArgumentException for an unknown name,
			// e.g. "string".
			return validate(fieldType.valueOf(type), value);
		}

		
		/**
		 * This method compares two values of a specified fieldType and returns the 
		 * negation of isGreaterThan, i.e. true unless comp value is greater than base value. 
		 * 
		 * @param type The fieldtyp of the values being compared.
		 * @param base 
		 * @param comp
		 * @return boolean
		 */
		public static boolean isLessThan(fieldType type, String base, String comp) {
			// Equal values are not greater, so this returns true for them: "5" vs "5" as INTEGER
			// is "less than" here.
			return !isGreaterThan(type, base, comp);
		}
		
		/**
		 * This method compares two values of a specified fieldType and returns true 
		 * if comp value is greater than base value else false. 
		 * 
		 * @param type The fieldtyp of the values being compared.
		 * @param base 
		 * @param comp
		 * @return boolean
		 */
		public static boolean isGreaterThan(fieldType type, String base, String comp) {
			// Any parse failure (null, "abc", overflow such as "3000000000" for INTEGER) lands in
			// the catch and yields false rather than an exception.
			try {
				switch(type) {
				case DATE:
					return false; //dates? ugh...
				case FLOAT:
					float af = Float.parseFloat(base); float bf = Float.parseFloat(comp);
					// A FLOAT comparison falls through to the INTEGER case when comp is not
					// greater, so "1.5" vs "1.2" then hits Integer.parseInt, throws, and returns
					// false through the catch.
					if (bf > af) return true;
					// otherwise fall through to the integer comparison
				case INTEGER:
					int ai = Integer.parseInt(base); int bi = Integer.parseInt(comp);
					if (bi > ai) return true; else return false;
				case LONG:
					long al = Long.parseLong(base); long bl = Long.parseLong(comp);
					if (bl > al) return true; else return false;
				// TEXT and STRING always report greater, so isLessThan always reports false for
				// them; NUMBER, LOC, HIDDEN and BOOLEAN reach default and report not greater, so
				// isLessThan is true.
				case TEXT: 
					return true;
				case STRING:
					return true;
				default:
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		}

		/**
		 * This method will provide validation for a specific value,
		 * based on what the field type is described in the context of the schema 
		 * 
		 * @param type - a field type available to be used in the schema ENTITY
		 * @param value - the current value to validate against the field type and its definition
		 * @return boolean
		 *  
		 */
		public static boolean validate(fieldType type, String value) {
			// A null value is always valid, whatever the type; an empty string is not for numeric
			// types, since parsing "" throws.
			if (value == null) return true;
			try {
				switch (type) {
				case DATE:
					return true; // dates? ugh...
				case FLOAT:
				case NUMBER:
					Float.parseFloat(value);
					return true;
				case INTEGER:
					Integer.parseInt(value);
					return true;
				case LONG:
					Long.parseLong(value);
					return true;
				case TEXT:
					return true;
				case STRING:
					return true;
				// BOOLEAN and LOC fall to default and are never valid, even for "true" or any
				// other value.
				case HIDDEN: 
					return true;
				default:
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		}

		/**
		 * This method will parse a value to the appropriate java object type or
		 * return the string which was passed. Do we need this?
		 * 
		 * @param type
		 *            {@link Template.fieldType} to parse the value against
		 * @param value
		 *            value of the field related to the field type
		 * @return the parsed value object, returning the value if parsing fails
		 */
		public static Object getValueObject(fieldType type, String value) {
			// DATE, LOC and every other unlisted type, and any value that fails to parse, come
			// back as the original string.
			if (value == null) return null;
			try {
				switch (type) {
				case DATE:
					break;
				case FLOAT:
					return Float.parseFloat(value);
				case INTEGER:
					return Integer.parseInt(value.toString());
				case LONG:
					return Long.parseLong(value);
				case LOC:
					break;
				}

			} catch (Exception e) {
			}
			return value;

		}

	};

	//Variables for the Template class
	protected LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>(); // fieldName(cleaned)  		-> entityName(cleaned)
	protected LinkedHashMap<String, String> entities = new LinkedHashMap<String, String>(); // entityName(cleaned)  	-> parent entityName
	protected LinkedHashMap<String, fieldType> fieldTypes = new LinkedHashMap<String, fieldType>(); // fieldName(cleaned) -> fType
	protected HashMap<String, String> fieldNames = new HashMap<String, String>();// fieldName(cleaned) 					-> displayName(pretty)
	protected HashMap<String, String> entityNames = new HashMap<String, String>();// entityName(cleaned)					-> displayName(pretty)
	protected Entity primaryEntity = null;
	protected List<String> summaryFields = new ArrayList<String>();
	
	/**
	 * the cleaned entity names in the schema, grouped by their entity type
	 */
	protected HashMap<entityType, Collection<String>> entitiesByTypes = new HashMap<entityType, Collection<String>>();
	
	/**
	 * A list of all the required fields
	 */
	protected Collection<String> required = new ArrayList<String>();

	/**
	 * The name of the primary entity
	 */
	protected String primary = null;

	/**
	 * The name of the field which is used as the title of the schema record
	 */
	protected String titleField = null;

	/**
	 * The name of the field which contains the record identifier
	 */
	protected String idField = null;

	private static final Logger logger = Logger.getLogger(Template.class);
	
	/**
	 * Create a new template instance and initialize the main member variables
	 * of complete document, a listing of available field names, and an entity
	 * organization heirarchy
	 * 
	 * @param fileXml
	 *            the document that represents the schema
	 */
	public Template(Document fileXml) {
		this(fileXml, null);
	}

	/**
	 * Create a new template instance and initialize the main member variables
	 * of complete document, a listing of available field names, and an entity
	 * organization heirarchy
	 * 
	 * @param fileXml
	 *            the document that represents the schema
	 * @param templateName
	 *            name of the template (will add this as the name of the root
	 *            entity)
	 */
	public Template(Document fileXml, String templateName) {
		xmlDoc = fileXml;
		
		//gather the root element of the document
		Element rootElement = (Element) xmlDoc.selectSingleNode("//descendant-or-self::entities/entity");
		if (rootElement == null) {
			logger.error("There is a problem loading this template: " + templateName);
			return;
		}
		
		//if we are assigning a name to the root element
		if (templateName != null) {
			// Assumes the root already has a display_name child; without one, detach is called on
			// null and throws NullPointerException.
			Element displayNameEl = rootElement.element(DISPLAY_NAME);
			displayNameEl.detach();
			// The list from elements() is live, so inserting at index 0 makes the new display_name
			// the root's first child.
			List<Element> elements = rootElement.elements();
			displayNameEl = new DefaultElement(DISPLAY_NAME);
			displayNameEl.setText(templateName);
			elements.add(0,displayNameEl);
		}
		
		// getSubFields fills fields, fieldTypes and parent links recursively before the flat pass
		// below; the root is recorded as its own parent, which listEntities relies on to exclude
		// it.
		primaryEntity = getSubFields(rootElement);
		entities.put(primaryEntity.getName(), primaryEntity.getName());
		entityNames = primaryEntity.getEntityDisplayMap(true);
		fieldNames = primaryEntity.getFieldDisplayMap(true);
		
		Map<Integer,String> summaryFieldOrderMap = new HashMap<Integer,String>();
		//iterate through all of the entity elements and gather all of the fields
		for (Element entity : (List<Element>) fileXml.selectNodes("//child::entity")) {
			if (entity.attributeValue(ENTITY_NAME) == null)
				continue;//hmmm, there should be no unnamed entities
			
			//clean up this entities name to fit within the context
			String eName = cleanName(entity.attributeValue(ENTITY_NAME));
			entity.addAttribute(ENTITY_NAME, eName);
			//get the entity type
			entityType type = entityType.valueOf(entity.attributeValue(ENTITY_TYPE));
			if (entitiesByTypes.get(type) == null) entitiesByTypes.put(type, new ArrayList<String>());
			entitiesByTypes.get(type).add(eName); 
			
			// If several entities are marked primary, the last one in document order wins.
			if (Boolean.valueOf(entity.elementText(IS_PRIMARY))) 
				primary = eName;
			
			//gather all of the fields within this entity
			for (Element field : (List<Element>) entity.elements("field")) {
				
				//clean up the name
				String iName = cleanName(field.attributeValue("name").toLowerCase()); 
				field.addAttribute("name", iName);
					
				boolean title = Boolean.parseBoolean(field.elementText(IS_TITLE));
				// The last field flagged is_title wins.
				if (title) {
					titleField = field.attributeValue("name");
					logger.info(" titleField:"+title);
				}
				
				boolean isSummaryField = Boolean.parseBoolean(field.elementText(IS_SUMMARY_FIELD));
				
				//If it is a summary field, determine if an order attribute exists
				if (isSummaryField) {
					String order = field.element(IS_SUMMARY_FIELD).attributeValue(ORDER);
					if (order != null) {
						// An order that is not an integer throws NumberFormatException; two fields
						// with the same order keep only the later one.
						summaryFieldOrderMap.put(new Integer(order), iName);
					} else {
						// Unordered summary fields come first in document order, and ordered ones
						// are appended after them by ascending order, e.g. orders 3 and 1 give
						// [unordered..., order1, order3].
						summaryFields.add(iName);
					}
				}							
				
				boolean idfld = Boolean.parseBoolean(field.elementText(IS_ID));
				if (idfld) {
					idField = field.attributeValue("name");
					logger.info(" idField:"+idField);
				}
				
				//check to see if it is required
				if (field.element(VALIDATION) != null) {
					if (field.element(VALIDATION).element(IS_REQUIRED) != null) {
						boolean req = Boolean.parseBoolean(field.element(VALIDATION).elementText(IS_REQUIRED));
						if (req) {
							required.add(iName);
						}
					}
				}				
			}
			
		}

		
		if (CollectionUtils.isNotEmpty(summaryFieldOrderMap.keySet())) {
			Object[] orderArray = summaryFieldOrderMap.keySet().toArray();
			Arrays.sort(orderArray);
			for (Object i: orderArray) {
				summaryFields.add(summaryFieldOrderMap.get((Integer)i));
			}
		}
	}

	/**
	 * Builds the Entity tree for an element and its descendants, recording each field's owning
	 * entity and type as a side effect. Only Independent is carried as a type; others are left
	 * unset.
	 */
	private Entity getSubFields(Element entity) {
		Entity thisEntity = new Entity();
		thisEntity.setName(cleanName(entity.attributeValue(ENTITY_NAME)));
		String eType = entity.attributeValue(ENTITY_TYPE);
		
		if (entityType.Independent.toString().equals(eType)) {
			thisEntity.setType(entityType.Independent);
		}
		
		Node displayNameElement = entity.selectSingleNode(DISPLAY_NAME);
		if (displayNameElement != null) {
			thisEntity.setDisplay(displayNameElement.getText());
		}
		
		for (Element eachField : (List<Element>) entity
				.selectNodes("*[@" + ENTITY_NAME + "]")) {
			if (eachField.getName().equals("entity")) {
				thisEntity.addSubField(getSubFields(eachField));
				entities.put(cleanName(eachField.attributeValue(ENTITY_NAME)), thisEntity.getName());
				// This records the display name of the current entity, not of the child; the child
				// records its own when it recurses.
				entityNames.put(thisEntity.getName(), thisEntity.getDisplay());
			} else {
				String name = cleanName(eachField.attributeValue(ENTITY_NAME));
				// Requires an fType attribute; a missing one throws NullPointerException and an
				// unknown name throws IllegalArgumentException.
				fieldType thisFieldType = fieldType.valueOf(eachField.attributeValue(FIELD_TYPE).toUpperCase());
				Field field = new Field(thisEntity.getName(), eachField);
				thisEntity.addSubField(field);
				fields.put(name, thisEntity.getName());
				fieldTypes.put(name, thisFieldType);
			}
		}

		return thisEntity;
	}


	/**
	 * A function which organizes the fields independent of their entity. These
	 * return will be based on a heirarchy and organization for the information
	 * of the schema, this might be useful in printed form
	 * 
	 * @param entityName
	 * @return a List of all the fields in this entity
	 */
	public List<String> listFields(String entityName) {
		List<String> ret = new ArrayList<String>();
		for (String f : fields.keySet()) {
			// Matches the owning entity only, not descendants; an unknown entity gives an empty
			// list.
			if (fields.get(f).equalsIgnoreCase(entityName))
				ret.add(f);
		}
		return ret;
	}
	
	public List<String> getDateFields() {
		List<String> ret = new ArrayList<String>();
		Collection<String> allFields = getFieldList();
		for (String f : allFields) {
			// Fields whose type was never recorded would make getFieldType return null and throw
			// here.
			if (getFieldType(f).equals(fieldType.DATE))
				ret.add(f);
		}
		return ret;
	}
	
	public String getTitleFieldName() {
		return titleField;
	}

	/**
	 * Names not already known as fields are ignored silently.
	 */
	public void setTitleFieldName(String name) {
		if (fields.containsKey(name)) {
			titleField = name;
		}
	}
	
	public String getIdFieldName() {
		return idField;
	}
	
	public void setIdFieldName(String name) {
		if (fields.containsKey(name)) {
			idField = name;
		}
	}
	
	/**
	 * A function which organise the entities in relation to the passed entity
	 * possibly into a heirarchial listing
	 * 
	 * @param entityName
	 * @return a Collection of all the entities underneath this entity
	 */
	public Collection<String> listEntities(String entityName) {
		Collection<String> ret = new ArrayList<String>();
		for (String e : entities.keySet()) {
			// The self-check skips the root, whose recorded parent is itself.
			if (entities.get(e).equalsIgnoreCase(entityName) && !e.equalsIgnoreCase(entityName)) {
				ret.add(e);
			}
		}
		return ret;
	}

	public fieldType getFieldType(String name) {
		return fieldTypes.get(name);	
	}

	/**
	 * A csv of the heirarchy of available fields
	 */
	@Override
	public String toCSV() {
		return StringUtils.join(getFieldList(), ",") + "\r\n";
	}

	public String getPrimaryEntityName() {
		return primary;
	}

	/**
	 * Give access to all of the fields, field unique names as the key and their
	 * corresponding displayable names as the values
	 * 
	 * @return a map of all the fields organized as unique name -> display name
	 */
	public Map<String, String> getFieldDisplayMap() {
		return primaryEntity.getFieldDisplayMap(true);
	}

	/**
	 * Return the display name for the field specified.
	 * 
	 * @param name
	 *            - the unique field name of the field in the schema
	 * @return a display name for the field, pulled directly from the schema
	 */
	public String getDisplayName(String name) {
		// An unknown name without the "ln_" prefix yields an empty string; "ln_first_name" yields
		// "first name".
		String ret = "";
		if (fieldNames.containsKey(name.toLowerCase()))
			return fieldNames.get(name.toLowerCase());
		if (name.startsWith("ln_"))
			ret = name.substring(3).replace("_", " ");
		return ret;
	}

	/**
	 * Return the display name for the entity specified.
	 * 
	 * @param name
	 *            - the unique entity name of the entity in the schema
	 * @return a display name for the entity, pulled directly from the schema
	 */
	public String getEntityDisplayName(String name) {
		if (entityNames.containsKey(name.toLowerCase()))
			return entityNames.get(name.toLowerCase());
		return "";
	}

	public Collection<String> getFieldList() {
		List<String> returnList = new ArrayList<String>();
		for (Iterator<String> it = fields.keySet().iterator(); it.hasNext(); ){
			returnList.add(it.next());
		}
		return returnList;
	}
	
	public Collection<String> getEntityList() {
		List<String> returnList = new ArrayList<String>();
		for (Iterator<String> it = entities.keySet().iterator(); it.hasNext(); ){
			returnList.add(it.next());
		}
		return returnList;
	}

	public String getEntityName(String field) {
		// The argument is cleaned first, so "First Name" finds "first_name".
		return (fields.get(cleanName(field)));
	}

	public String getParentEntityName(String name) {
		if (entities.containsKey(name)) // if we know about this
			// entity, return the parent
			// name, otherwise return null
			return (entities.get(name));
		return (null);
	}

	/**
	 * Determines whether the second entity is a descendent of the first.
	 * 
	 * @param parent
	 *            parent entity
	 * @param descendent
	 *            entity to be tested
	 * @return true if the second entity is in parent's hierarchy, false if the
	 *         entities are the same, or the second entity is not in parent's
	 *         hierarchy
	 */
	public boolean isEntityDescendent(String parent, String descendent) {
		// Stops at the primary entity or an unknown one; since the root is its own parent,
		// recursion would otherwise never end there.
		if (StringUtils.equals(parent, descendent)
				|| StringUtils.equals(getPrimaryEntityName(), descendent)
				|| getParentEntityName(descendent) == null) { // they are the
			// same, or if
			// descendent
			// is the top
			// entity (we
			// can't know
			// about top
			// entity or
			// it's
			// parent),
			// then
			// descendent
			// is not in
			// parent's
			// hierarchy
			return false;
		}
		if (StringUtils.equals(parent, getParentEntityName(descendent))) { // descendent
			// is
			// in
			// parent's
			// hierarchy
			return true;
		}
		return isEntityDescendent(parent, getParentEntityName(descendent));
	}

	public entityType getEntityType(String entity) {
		if (entities.containsKey(entity)) {
			// The type is read from the document, not from entitiesByTypes.
			Element e = getEntity(entity);
			return (entityType.valueOf(e.attributeValue(Template.ENTITY_TYPE)));
		}
		return (null);
	}

	public Collection<String> getRequiredFields() {
		return (required);
	}

	public boolean isRequired(String fieldName) {
		if (required.contains(cleanName(fieldName)))
			return (true);
		return (false);
	}

	@Override
	public String toXML() {
		// check all the validation elements, making sure they have a default element created
		for (Element val: (List<Element>) xmlDoc.selectNodes("//descendant-or-self::"+VALIDATION)) {
			if (val.element(IS_REQUIRED) == null)
				val.addElement(IS_REQUIRED).setText("false");
			if (val.element(MIN) == null)
				val.addElement(MIN).setText("");
			if (val.element(IS_SEARCHABLE) == null)
				val.addElement(IS_SEARCHABLE).setText("false");
		}
		for (Element val: (List<Element>) xmlDoc.selectNodes("//descendant-or-self::"+MAPPING)) {
			if (val.element(DC) == null)
				val.addElement(DC).setText("");
			if (val.element(W4) == null)
				val.addElement(W4).setText("");
		}
		return super.toXML();
	}

	public void addEntity(String entity, String parent, entityType type,
			boolean b) throws Exception {
		addEntity(Template.cleanName(entity), entity, parent, type, b);
	}

	public static String cleanName(String name) {
		String ret = name.toLowerCase();
		//later this should be moved to use the pattern class for
		//any allowable characters and patterns
		ret = ret.replaceAll("\\W", "_");
		return (ret);
	}
	
	public void addEntity(String entity, String display, String parent,
			entityType type, boolean isPrimary) throws Exception {
		String eName = cleanName(entity);
		// Names are compared after cleaning, so a differently cased or punctuated duplicate is
		// also rejected.
		if (entities.containsKey(eName))
			throw new Exception(
					"There is already another entity with the name [" + entity
							+ "]");
		// The first entity needs no existing parent; every later one needs its parent already
		// registered.
		if (entities.size() > 0 && !entities.containsKey(cleanName(parent)))
			throw new Exception("Parent entity [" + parent + "] does not exist");
		Element e = getEntity(parent);
		if (parent.equals(display))
			parent = null; // specifically, we trust the parent if the display
		// names are currently the same
		if ((parent == null || parent.length() == 0) && entities.size() == 0) {
			parent = entity;
			e = xmlDoc.getRootElement().element(ENTITIES);
		}
		entities.put(cleanName(entity), parent);
		e = e.addElement("entity");
		e.addAttribute(ENTITY_NAME, eName);
		e.addAttribute(ENTITY_TYPE, type.toString());
		if (entitiesByTypes.get(type) == null) entitiesByTypes.put(type, new ArrayList<String>());
		entitiesByTypes.get(type).add(eName); 
		
		if (display == null || display.length() < 1)
			display = entity;
		e.addElement(DISPLAY_NAME).setText(display);
		// The first entity added always becomes primary; a later one marked primary takes over,
		// and the old one's is_primary is set to "False".
		if (primary == null) { // if we don't have a primary entity set, the new one becomes primary
			isPrimary = true;
			primary = eName;
		} else if (primary != null && isPrimary) { // if they are trying to set
			// the primary entity, we
			// will make it so....
			getEntity(primary).element(IS_PRIMARY).setText("False");
			primary = eName;
		}
		e.addElement(IS_PRIMARY).setText(Boolean.toString(isPrimary));
	}

	public void addField(Field f, String entity) throws Exception {
		String fName = cleanName(f.getName());
		String eName = cleanName(entity);
		if (!entities.containsKey(eName))
			throw new Exception("Parent entity [" + entity
					+ "] does not exist");
		if (fields.containsKey(fName))
			throw new Exception(
					"There is already another field with the name ["
							+ f.getName() + "]");
		// The field's own element is attached to the document as it is, so the Field must not
		// already sit in another document.
		Element e = getEntity(eName);
		fields.put(fName, eName);
		if (f.isRequired())
			required.add(fName);
		fieldNames.put(fName, f.getDisplay());
		fieldTypes.put(fName, f.getFieldType());
		e.add(f.getElement());
	}

	/**
	 * Remove an entity from the template. This will also remove all fields in
	 * this and any sub entities.
	 * 
	 * @param entity
	 *            name of the entity to remove
	 */
	public void removeEntity(String entity) {
		Element e = getEntity(entity);
		// Children are removed before the entity itself is detached, so their fields leave the
		// lookup maps too.
		for (Element cEntity : (List<Element>) getEntity(entity).elements("entity"))
			removeEntity(cleanName(cEntity.attributeValue(ENTITY_NAME)));
		for (Element field : (List<Element>) getEntity(entity).elements("field"))
			removeField(field);
		e.detach();
		entities.remove(entity);
		// The entity name must be the cleaned form used as the key; otherwise the maps keep stale
		// entries.
		entitiesByTypes.get(entityType.valueOf(e.attributeValue(ENTITY_TYPE))).remove(entity);		
		// Throws NullPointerException if no primary entity is set.
		if (primary.equals(entity))
			primary = null;
	}

	/**
	 * Return a collection of entities which correspond to the entity type T
	 * @param type the {@link Template.entityType} of the entities that you are looking for
	 * @return a collection of unique entity names
	 */
	public Collection getEntitiesByType(Template.entityType type) {
		// Returns null both when nothing has been registered and when no entity of this type
		// exists.
		if (entitiesByTypes == null || entitiesByTypes.isEmpty()) return null;
		return entitiesByTypes.get(type);
	}
	
	public void removeField(String field) {
		// Throws NullPointerException if the field is unknown, since getEntity then finds nothing.
		getFieldElement(field).detach();
		fields.remove(field);
		fieldNames.remove(field);
		required.remove(field);
		fieldTypes.remove(field);
	}

	protected void removeField(Element field) {
		field.detach();
		fields.remove(field.attributeValue("name"));
		fieldNames.remove(field.attributeValue("name"));
		required.remove(field.attributeValue("name"));
		fieldTypes.remove(field.attributeValue("name"));
	}

	public Field getField(String sField) {
		String fName = cleanName(sField);
		String entity = fields.get(fName);
		if (entity != null && fName != null) {
			for (Element field : (List<Element>) getEntity(entity).elements(
					"field")) {
				if (field.attributeValue("name").equalsIgnoreCase(fName)) {
					return (new Field(entity, field));
				}
			}
		}
		return null;
	}

	public Element getFieldElement(String sField) {
		String fName = cleanName(sField);
		String entity = fields.get(fName);
		logger.debug(fName + " - " + entity);
		for (Element field : (List<Element>) getEntity(entity).elements("field")) {
			if (field.attributeValue("name").equalsIgnoreCase(fName)) {
				return (field);
			}
		}

		return null;
	}

	protected Element getEntity(String sEntity) {
		for (Element e : (List<Element>) xmlDoc
				.selectNodes("//descendant-or-self::entity")) {
			// Matches case-insensitively and returns the first match in document order; an entity
			// without a name attribute throws here.
			if (e.attributeValue(ENTITY_NAME).equalsIgnoreCase(sEntity)) {
				return (e);
			}
		}
		return null;
	}

	public Collection<String> getEntityFields(String entityName) {
		Element entity = getEntity(entityName);
		// Rebuilding the tree also rewrites the fields, fieldTypes and entities maps for this
		// entity as a side effect.
		Entity subFields = getSubFields(entity);
		Map<String, String> fieldDisplayMap = subFields.getFieldDisplayMap(true);
		if (fieldDisplayMap == null) return null;
		List<String> toReturn = new ArrayList<String>();
		for (String f : fieldDisplayMap.keySet()) {
			toReturn.add(f);
		}
		return toReturn;
	}

	public boolean canAddField(String field, Element currentEntity)
			throws Exception {
		String fName = cleanName(field);
		if (!fields.containsKey(fName))
			throw new Exception("Field [" + field
					+ "] is not defined in the schema");
		if (fields.get(fName).equalsIgnoreCase(
				currentEntity.attributeValue(ENTITY_NAME)))
			return (true);
		return (false);
	}

	public boolean canAddEntity(String entity, Element currentEntity)
			throws Exception {
		String eName = cleanName(entity);
		logger.debug("canAddEntity:" + entity + " "
				+ (currentEntity == null ? null : currentEntity.getName()));
		// A null entity, or a non-empty entityList, falls back to the primary entity.
		if (currentEntity == null
				|| (currentEntity.getName().equals("entityList") && currentEntity
						.elements().size() > 0))
			currentEntity = getEntity(primary);
		if (!entities.containsKey(eName))
			throw new Exception("Entity [" + entity
					+ "] is not defined in the schema");

		// The null check comes after currentEntity is already used, so it never takes effect; an
		// empty entityList still reaches the earlier call.
		if (entities.get(eName).equalsIgnoreCase(
				currentEntity.attributeValue(ENTITY_NAME))
				|| currentEntity == null
				|| (currentEntity.getName().equals("entityList") && currentEntity
						.elements().size() == 0)) {
			logger.debug("canAddEntity(" + entity + ") -- true");
			return (true);
		}
		logger.debug("canAddEntity(" + entity + ") -- false");
		return false;
	}

	/**
	 * Determine whether a field belongs to an independent entity
	 * 
	 * @param fieldName
	 * @return
	 */
	public boolean isIndependentEntityField(String fieldName) {
		// Throws NullPointerException if no primary entity is set; fieldName is used as given, not
		// cleaned.
		if (primary.equals(fields.get(fieldName))) return false;
		
		if (entitiesByTypes!=null && entitiesByTypes.get(entityType.Independent)!=null) 
			return entitiesByTypes.get(entityType.Independent).contains(fields.get(fieldName));
		
		return false;
	}

	/**
	 * Determine if the passed entity is an independent entity
	 * 
	 * @param entityName
	 * @return
	 */
	public boolean isIndependentEntity(String entityName) {
		if (entitiesByTypes!=null && entitiesByTypes.get(entityType.Independent)!=null) 
			return entitiesByTypes.get(entityType.Independent).contains(Template.cleanName(entityName));
		
		return false;

	}
	
	public List<String> getSummaryFields() {
		return summaryFields;
	}

	public void setSummaryFields(List<String> summaryFields) {
		this.summaryFields = summaryFields;
	}

	public Entity getPrimaryEntity() {
		return primaryEntity;
	}

	/*
	 * Use this method to get an entity of a specific idenpendent type in the schema
	 */
	public Element getAuthorityEntity(String sEntity) {
		for (Element e : (List<Element>) xmlDoc
				.selectNodes("//descendant-or-self::entity")) {
			if (e.attributeValue(ENTITY_NAME).equalsIgnoreCase(sEntity)
					&& e.attributeValue(ENTITY_TYPE).equalsIgnoreCase(entityType.Independent.toString())) {
				return (e);
			}
		}
		return null;
	}

	
	public static class MapUtil {
		/**
		 * Case-insensitive by default; ties keep their original order because Collections.sort is
		 * stable. The result is a new LinkedHashMap, so its iteration order matches the sort.
		 */
		public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map, final boolean isCaseSensitive) {
			if (map == null || map.isEmpty()) return map;
			   
			List<Map.Entry<K, V>> list = new LinkedList<Map.Entry<K, V>>(
					map.entrySet());
			Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
				@Override
				public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
					if (!isCaseSensitive) //note compareToIgnoreCase doesn't sort in unicode sort order
						return (o1.getValue()
								.toString()).compareToIgnoreCase(o2.getValue().toString());
					else
						return (o1.getValue()).compareTo(o2.getValue());
				}
			});

			Map<K, V> result = new LinkedHashMap<K, V>();
			for (Map.Entry<K, V> entry : list) {
				result.put(entry.getKey(), entry.getValue());
			}
			return result;
		}

		public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue( Map<K, V> map ) {
			return (sortByValue(map, false));
		}
	}
	
}
