package com.talrabex.insight.oai.iface;

import javax.servlet.http.HttpServletRequest;

/**
 * Hands out the view that renders one request through the given verb handler.
 */
public interface IViewFactory
{
	/**
	 * IView is a pooled renderer; the handler is set per request through setVerbHandler.
	 */
	public IView getViewInstance(HttpServletRequest request, IVerbHandler verbHandler) throws Exception;
}
