package com.techempower.gemini;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.HttpJspPage;

/**
 * Stand-in for the TechEmpower Gemini 1.x class com.techempower.gemini.InfrastructureJSP:
 * the base class of an application's JSPs (page directive extends=...); it runs
 * the page's generated _jspService and gives the page its application.
 */
public abstract class InfrastructureJSP extends HttpServlet implements HttpJspPage
{
	public abstract GeminiApplication getApplication();

	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
		jspInit();
		_jspInit();
	}

	public void jspInit()
	{
	}

	public void _jspInit()
	{
	}

	public void destroy()
	{
		jspDestroy();
		_jspDestroy();
	}

	public void jspDestroy()
	{
	}

	public void _jspDestroy()
	{
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		_jspService(request, response);
	}
}
