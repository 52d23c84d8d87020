package com.talrabex.insight.client.pcm.editor;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The result of validating a whole Form: the FormSingleValidation of each
 * of its elements that failed.
 */
public class FormValidation
{
	/** The form validated */
	protected Form form;

	/** The failed validations, in the order of the form's elements */
	protected List errors = new Vector();

	public FormValidation(Form form)
	{
		this.form = form;
	}

	/**
	 * Validates each element of the form and keeps the validations that
	 * report an error.
	 */
	public void processForm()
	{
		// Cleared first so that running processForm again reports only the current errors.
		errors.clear();

		for (Iterator elements = form.getElements(); elements.hasNext();)
		{
			FormSingleValidation validation = ((FormElement) elements.next()).validate();

			// Elements that return null or a validation without an error are left out.
			if (validation != null && validation.isError())
				errors.add(validation);
		}
	}

	/**
	 * The failed validations (FormSingleValidation), empty if the form is valid.
	 */
	public List getErrors()
	{
		// The live list is returned; the next processForm clears and refills it.
		return errors;
	}
}
