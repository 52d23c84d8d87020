package com.selmevia.publisher.common.util.net;

import com.talrabex.las.util.html.HTML2Text;

/**
 * The LAS's LunaURLContent under the publisher's name, with the two full-text forms the indexers
 * ask for; a failure gives no text (null) rather than an exception.
 */
public class LunaURLContent extends com.talrabex.las.util.net.LunaURLContent {

	/**
	 * The text of a document (a PDF or a text file) at the url.
	 */
	public String fullText(String url) {
		try {
			return text(url);
		} catch (Exception e) {
			// Every failure, runtime ones included, is logged with the url and turned into null.
			logger.error("fullText(..): " + url + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * The text of a book at the url: its PDF, or its pages' markup without the tags.
	 */
	public String bookText(String url) {
		try {
			String text = text(url);
			// Only urls ending in ".pdf", in any case, skip tag stripping; a url with a query
			// after the extension is treated as markup.
			if (text != null && !url.toLowerCase().endsWith(".pdf")) {
				text = new HTML2Text().convert(text);
			}
			return text;
		} catch (Exception e) {
			logger.error("bookText(..): " + url + ": " + e.getMessage());
			return null;
		}
	}
}
