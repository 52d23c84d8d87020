package com.talrabex.insight.oai.iface;

import org.springframework.web.servlet.View;

/**
 * A pooled renderer that Spring renders as the View of a controller's ModelAndView.
 */
public interface IView extends IViewRenderer, View
{
	/**
	 * The verb handler sets the content type when the view renders, so none is given up front.
	 */
	default String getContentType()
	{
		// Spring's View allows null, meaning no type is fixed ahead of rendering.
		return null;
	}
}
