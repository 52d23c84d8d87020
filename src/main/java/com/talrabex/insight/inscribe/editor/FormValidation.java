package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.server.Debug;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/** A <b>FormValidation</b> is the set of errors found in the elements of a Form. */
public class FormValidation {

	// Debug stuff.
	public static void debugOut(String s) {
		debugOut(s, Debug.MEDIUM);
	}
	public static void debugOut(String s, int level) {
		Debug.debugOut("FormValidation: " + s, level);
	}

	protected Form form = null;
	/** The FormSingleValidation of each element that failed. */
	protected List errors = new Vector();

	/** FormValidation constructor */
	public FormValidation(Form form) {
		this.form = form;
	}

	/**
	 * Validates every element of the form and keeps the results that are errors.
	 */
	public void processForm() {
		// Each run starts empty, so repeated calls hold only the latest results.
		errors.clear();
		for (Iterator it = form.getElements(); it.hasNext(); ) {
			FormSingleValidation single = ((FormElement)it.next()).validate();
			// A null result means the element has nothing to report. Results that are not errors
			// are dropped.
			if (single != null && single.isError()) {
				debugOut(single.toString());
				errors.add(single);
			}
		}
	}
} // End class FormValidation
