package com.talrabex.insight.oai;

import java.util.Map;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.View;

/**
 * This is a generic View that is used for OAI stuff. Most OAI-* stuff should use this
 *
 */
public class OAIView extends ModelAndView
{

	/**
	 * Empty view; the view or view name must be set before Spring can render it.
	 */
	public OAIView()
    {
    }

	public OAIView(View oaiView)
  	{
	  // DynamicController uses this form with a view from the view factory.
	  super(oaiView);
  	}
  	// end OAIView()

 	public OAIView(String viewName)
  	{
	  super(viewName);
  	}
  	// end OAIView()

 	public OAIView(View oaiView, Map model)
  	{
    	super(oaiView, model);
  	}
  	// end OAIView()

 	public OAIView(String viewName, Map model)
  	{
	  super(viewName, model);
  	}
  	// end OAIView()

	public OAIView(View oaiView, String modelName, Object modelObject)
  	{
	  super(oaiView, modelName, modelObject);
  	}
  	// end OAIView()

	public OAIView(String viewName, String modelName, Object modelObject)
  	{
	  super(viewName, modelName, modelObject);
  	}
  	// end OAIView()
}
// end OAIView
