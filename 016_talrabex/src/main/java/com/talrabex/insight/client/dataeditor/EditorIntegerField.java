package com.talrabex.insight.client.dataeditor;

import com.talrabex.insight.client.IntegerDocument;

import javax.swing.JScrollPane;
import javax.swing.text.Document;

/** A field editor used in DataEditor that uses an integer document. */
public class EditorIntegerField extends EditorBasicField
{
	/** Instantiates a new field */
	public EditorIntegerField (String value, JScrollPane scroller)
	{
		super (value, scroller);
	}


	/**
	 * Indicates whether or not the field is filled in properly <br>
	 * Always true at this level
	 *
	 * @return	True if this is a valid field.
	 */
	public boolean isValueAcceptable () {
		return true;
	}


	/** Returns an integer textfield resource. */
	protected Document createDefaultModel() {
		// The JTextField constructor calls this to build the document, so every instance uses an
		// IntegerDocument from the start.
		return (new IntegerDocument ());
	}
}
