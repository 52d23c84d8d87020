/*
 * Builds or wraps the dom4j document of a category. The first constructor writes a fresh skeleton
 * (a type attribute, itemID, creator meta and an empty terms element), while the second adopts a
 * document read elsewhere unchanged. The collection and id are held beside the document and never
 * change after construction.
 */
package com.selmevia.orion.editor.domain;

import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.support.BaseXMLDoc;
import com.selmevia.orion.editor.support.CollectionTools;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * A category of a collection: a named list (or tree) of terms records can be filed under, kept
 * as an XML document.
 */
public class Category extends BaseXMLDoc {

	public enum type {
		LIST, TREE
	}

	private final LunaCollectionId lunaCollectionId;
	private final String id;

	/**
	 * A new, empty category.
	 */
	public Category(type categoryType, LunaCollectionId lunaCollectionId, String id, User user) {
		this.lunaCollectionId = lunaCollectionId;
		this.id = id;
		xmlDoc = DocumentHelper.createDocument();
		Element root = xmlDoc.addElement("category");
		// The type attribute holds the enum constant's name, "LIST" or "TREE".
		root.addAttribute("type", categoryType.toString());
		// A null id or user name is written as empty text, so the skeleton always has itemID and
		// createdBy elements.
		root.addElement("itemID").setText(id == null ? "" : id);
		Element meta = root.addElement("meta");
		meta.addElement("createdBy").setText(user == null || user.getUsername() == null ? "" : user.getUsername());
		meta.addElement("created").setText(CollectionTools.formatDate());
		root.addElement("terms");
	}

	public Category(LunaCollectionId lunaCollectionId, String id, Document doc) {
		this.lunaCollectionId = lunaCollectionId;
		this.id = id;
		this.xmlDoc = doc;
	}

	public LunaCollectionId getLunaCollectionId() {
		return lunaCollectionId;
	}

	public String getId() {
		return id;
	}
}
