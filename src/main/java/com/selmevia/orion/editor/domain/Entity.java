package com.selmevia.orion.editor.domain;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One entity of a template: its name, display name and type (only independent entities are
 * marked), with its fields and sub-entities in template order.
 */
public class Entity {

	private String name;
	private String display;
	private Template.entityType type;
	private final List<Object> subFields = new ArrayList<Object>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public Template.entityType getType() {
		return type;
	}

	public void setType(Template.entityType type) {
		this.type = type;
	}

	public void addSubField(Entity entity) {
		subFields.add(entity);
	}

	public void addSubField(Field field) {
		subFields.add(field);
	}

	public boolean isIndependentEntity() {
		return type == Template.entityType.Independent;
	}

	public boolean hasChildren() {
		return !subFields.isEmpty();
	}

	/**
	 * Entity name to display name, for this entity and (when recursive) every entity below it.
	 */
	public LinkedHashMap<String, String> getEntityDisplayMap(boolean recursive) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put(name, display);
		for (Object sub : subFields) {
			if (sub instanceof Entity) {
				if (recursive) {
					map.putAll(((Entity) sub).getEntityDisplayMap(true));
				} else {
					map.put(((Entity) sub).getName(), ((Entity) sub).getDisplay());
				}
			}
		}
		return map;
	}

	/**
	 * Field name to display name of the fields of this entity and (when recursive) of every
	 * entity below it, in template order.
	 */
	public LinkedHashMap<String, String> getFieldDisplayMap(boolean recursive) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		for (Object sub : subFields) {
			if (sub instanceof Field) {
				map.put(((Field) sub).getName(), ((Field) sub).getDisplay());
			} else if (recursive) {
				map.putAll(((Entity) sub).getFieldDisplayMap(true));
			}
		}
		return map;
	}

	/**
	 * The entity of that (cleaned) name at or below root; null when there is none.
	 */
	public static Entity getEntity(Entity root, String entityName) {
		if (root == null || entityName == null) {
			return null;
		}
		if (Template.cleanName(entityName).equals(root.getName())) {
			return root;
		}
		for (Object sub : root.subFields) {
			if (sub instanceof Entity) {
				Entity found = getEntity((Entity) sub, entityName);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
