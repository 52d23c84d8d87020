package com.talrabex.insight.oai;

import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IViewFactory;

import org.xml.sax.EntityResolver;

/**
 * Abstract class for creating and managing OAIView objects. 
 * 
 * <p/>
 */

public abstract class BaseViewFactory extends BaseReusableObjectFactory implements IViewFactory, IOAIConstants
{
	protected String parserClassName;
    protected String wirelessCompatMode;
    protected String invalidXMLReplacement;
	protected EntityResolver resolver;	

	public BaseViewFactory(EntityResolver resolver)
	{
		this.resolver = resolver;
	}

	/**
	 * Reads the configuration properties and fills the initial pool
	 * used when servicing incoming HttpServletRequests.
	 * <p/><br/>
	 *
	 * @return true if the pool was filled and the parser class name is valid
	 */
	public boolean init() throws Exception
   	{
        boolean parserValid = true;

		wirelessCompatMode = configProps.getProperty("wireless_compatibility_mode");

        parserClassName = configProps.getProperty("parser_classname");

		//  see if the parser class name is OK
		if ((parserClassName == null) || (parserClassName.equals("")))
        {
			parserValid = false;
			logger.writeWarning("oai.config.missing_parameter", new Object[] { "parser_classname" });
        }
        else
        {
            // see if the parser class name points to a valid class
            try
            {
                // Loads the class only to check it exists; the instance is not created here.
                Class.forName(parserClassName);
                logger.writeInfo("oai.config.param_valid", new Object[] { "parser_classname", parserClassName });
            }
            catch(ClassNotFoundException exc)
            {
                parserValid = false;
                logger.writeWarning("oai.config.bad_class", new Object[] { parserClassName });
            }
        }
		
        invalidXMLReplacement = configProps.getProperty("invalid_xml_replacement");
		// The literal text "null" in configuration means no replacement at all.
		if(invalidXMLReplacement != null && invalidXMLReplacement.equals("null"))
		{
			invalidXMLReplacement = null;
		}
		// super.init runs first, so the pool is filled even if the parser is invalid.
		return super.init() && parserValid;
	}
	// end init()
}
// end BaseViewFactory
