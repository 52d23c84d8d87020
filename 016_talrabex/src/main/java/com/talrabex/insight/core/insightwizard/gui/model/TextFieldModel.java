package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.TextField;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.SelectableString;

/**
 *	Extends the methods of the EnabledObjectModel to include utility code specific to the TextField
 */

public class TextFieldModel extends EnabledObjectModel implements TextField
{
	/**
	 *	Create a new TextFieldModel wrapping a new TextFieldUINode.
	 *	@param	forNode		The new TextFieldUINode
	 */
	public TextFieldModel (UINode forNode)
	{
		super (forNode);	
	}//	TextFieldModel (UINode)
	
	
	/**
	 *	An update method to make way for possible handling of <code>Integer</code>
	 *	<code>double</code> and other primative objects.
	 *	@param	event	The event responcible for the current Models onRefresh() event.
	 *	@throws InsightWizardException should a exception occur that needs to be reported.
	 */
	public void onRefresh( IWEventBase event )  throws InsightWizardException
	{
		if (hasGetterMethod())
		{
			// A SelectableString keeps its own overload so the peer can apply its selection; every
			// other value is shown as text.
			Object value = super.getViaGetterMethod();
			
			// Text fields can expect to deal with SelectableStrings or non-null Strings
			// Other objects passed into a Textfiels will likely not have the desired
			// effect
			if (value instanceof SelectableString)
				setText ((SelectableString)value);
			else if (value != null)
				setText (value.toString());
			else
				setText ("");
		}
	
		// Called after the text is set, so the superclass refresh works with the updated field.
		super.onRefresh (event);
	}//	onRefresh()


	/**
	 * 	Set the String value of the TextField
	 *	@param	text	The String data to insert into the TextField
	 */
	public void setText( String text )
	{
		((TextField)getPeerController()).setText(text);
	}//	setText()

	
	/**
	 * 	Set the String value of the TextField
	 *	@param	text	The String data to insert into the TextField
	 */
	public void setText( SelectableString text )
	{
		((TextField)getPeerController()).setText(text);
	}//	setText()


	/**
	 *	Return the String data held by the TextField
	 *	@return	String data held by the TextField
	 */
	public String getText()
	{
		// The peer controller is assumed to implement TextField.
		return ((TextField)getPeerController()).getText();
	}//	getText()

}//	class TextFieldModel
