/*
 * Chooses the verb handler for a request and wraps the factory's view for it. A present verb
 * parameter is looked up directly. Only when it is absent are parameter names scanned for the
 * first registered key, and any miss falls back to the Error handler.
 */
package com.talrabex.insight.oai;

import com.talrabex.insight.oai.iface.IVerbHandler;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StaticController extends BaseController
{
	protected OAIView getView(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String verb = null;
		IVerbHandler handler = null;

		if( (verb=request.getParameter("verb")) != null )
		{
			handler = (IVerbHandler) verbMap.get(verb);
		}

		if( verb == null )
		{
			Enumeration keyEnum;

			for( keyEnum=request.getParameterNames(); keyEnum.hasMoreElements() && handler == null; )
			{
				String key = (String) keyEnum.nextElement();
				handler = (IVerbHandler) verbMap.get(key);
			}
		}

		if( handler == null )
		{
			handler = (IVerbHandler) verbMap.get("Error");
		}

		return new OAIView(viewFactory.getViewInstance(request, handler));
	}
}
