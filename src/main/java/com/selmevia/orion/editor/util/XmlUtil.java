package com.selmevia.orion.editor.util;

import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * Small edits of imported XML.
 */
public class XmlUtil {

	/**
	 * Renames every element below root named from to the name to.
	 */
	public static void renameElements(Element root, String from, String to) {
		// ".//" selects descendants only, so root keeps its own name. The list is selected before
		// any rename, so renamed elements are not matched again.
		for (Element e : (List<Element>) root.selectNodes(".//" + from)) {
			e.setName(to);
		}
	}

	/**
	 * Removes the id attributes of the elements below root; root keeps its own.
	 */
	public static void removeIdAttribute(Element root) {
		// ".//" leaves root out, which is why root keeps its id.
		for (Element e : (List<Element>) root.selectNodes(".//*[@id]")) {
			Attribute id = e.attribute("id");
			if (id != null) {
				e.remove(id);
			}
		}
	}
}
