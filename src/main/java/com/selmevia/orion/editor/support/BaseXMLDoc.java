package com.selmevia.orion.editor.support;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Base of the editor's XML backed objects (templates, schemas, records, media): holds the
 * document and writes it out.
 */
public abstract class BaseXMLDoc {

	private static final Logger logger = Logger.getLogger(BaseXMLDoc.class);

	/**
	 * Null means no document: toXML then gives "".
	 */
	protected Document xmlDoc;

	public Document getDocument() {
		return xmlDoc;
	}

	public String toXML() {
		return prettyPrintXML(xmlDoc);
	}

	/**
	 * A comma separated form of the object; the base form is its XML.
	 */
	public String toCSV() {
		return toXML();
	}

	/**
	 * The document as indented XML text (UTF-8 declaration), or "" for no document.
	 */
	public static String prettyPrintXML(Document doc) {
		if (doc == null) {
			return "";
		}
		StringWriter out = new StringWriter();
		try {
			OutputFormat format = OutputFormat.createPrettyPrint();
			// The declaration says UTF-8, but the result is a Java String. The bytes depend on how
			// the caller encodes it.
			format.setEncoding("UTF-8");
			XMLWriter writer = new XMLWriter(out, format);
			writer.write(doc);
			writer.close();
		} catch (IOException e) {
			// On a write error, whatever text was written so far is returned.
			logger.error("prettyPrintXML", e);
		}
		return out.toString();
	}

	/**
	 * Replaces the characters XML 1.0 does not allow (control characters other than tab, line
	 * feed and carriage return) with their numeric character reference written as text, so the
	 * text can be parsed.
	 */
	public static String escapeInvalidXMLCharacters(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// 0xFFFE and 0xFFFF are not allowed in XML 1.0 either.
			if ((c < 0x20 && c != '\t' && c != '\n' && c != '\r') || c == 0xFFFE || c == 0xFFFF) {
				// The ampersand itself is escaped. For example, character 1 becomes "&amp;#1;",
				// which parses to the text "&#1;", not to the character.
				sb.append("&amp;#").append((int) c).append(';');
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
