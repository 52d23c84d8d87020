package com.talrabex.insight.oai.iface;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Renders the response of one request through the verb handler it was given.
 */
public interface IViewRenderer
{
	/**
	 * Must be set before render, which writes through this handler.
	 */
	public void setVerbHandler(IVerbHandler verbHandler);

	public void render(Map model, HttpServletRequest request, HttpServletResponse response) throws Exception;
}
