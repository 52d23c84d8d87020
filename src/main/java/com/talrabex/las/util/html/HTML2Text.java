package com.talrabex.las.util.html;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Turns field values that hold HTML into their plain text: tags are dropped, entities decoded,
 * block elements and line breaks become line ends.
 */
public class HTML2Text extends HTMLEditorKit.ParserCallback {

	protected StringBuilder text = null;

	public String convert(String html) throws IOException {
		// A new buffer is made on each call, so the same instance can convert again.
		text = new StringBuilder();
		new ParserDelegator().parse(new StringReader(html), this, true);
		return text.toString().trim();
	}

	@Override
	public void handleText(char[] data, int pos) {
		text.append(data);
	}

	@Override
	public void handleStartTag(javax.swing.text.html.HTML.Tag t, javax.swing.text.MutableAttributeSet a, int pos) {
		// No break is added at the start, so the text does not open with a blank line.
		if (t.breaksFlow() && text.length() > 0) {
			text.append('\n');
		}
	}

	@Override
	public void handleSimpleTag(javax.swing.text.html.HTML.Tag t, javax.swing.text.MutableAttributeSet a, int pos) {
		// A break is always appended here, for example for br; a leading or trailing one is
		// trimmed away in convert.
		if (t.breaksFlow()) {
			text.append('\n');
		}
	}
}
