package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.Password;
import com.talrabex.insight.core.insightwizard.gui.iface.TextField;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.SelectableString;

/**
 * PasswordModel
 * 
 * <p>
 * For more detailed documentation see the com.talrabex.insight.core.insightwizard.gui package.
 * 
 * @see Wizard
 * @see Page
 * @see UIManager
 */

public class PasswordModel extends EnabledObjectModel
    implements Password
{
// Methods

	/**
	 * Constructor.
	 * 
	 * @param  _node  UINode associated with this Model
	 */
    
    public PasswordModel( UINode _node )
    {
        super(_node);
    }
    
    /**
     * Refresh the model
     * 
     * @exception InsightWizardException
     */
    public void onRefresh(IWEventBase event) throws InsightWizardException
    {
        // A SelectableString keeps its own overload. Any other non-null value is shown through
        // toString(), and null clears the field to an empty string.
        if (hasGetterMethod())
        {
            Object value = super.getViaGetterMethod();
    
            if( value instanceof SelectableString )
                setText( (SelectableString)value );
    
            else if (value != null)
                setText((value.toString()));
    
            else
                setText("");
        }
    
        super.onRefresh(event);
    }
    
    /**
     * Set the text
     * @param _text  Text
     */

	public void setText( String _text )
	{
		((Password)getPeerController()).setText(_text);
	}

    /**
     * Set the text
     * @param _text  Text
     */

	public void setText( SelectableString _text )
	{
		((TextField)getPeerController()).setText(_text);
	}

    /**
     * Get the text
     * @return String
     */

	public String getText()
	{
		return ((Password)getPeerController()).getText();
	}
}
