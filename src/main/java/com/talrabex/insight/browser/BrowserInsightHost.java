package com.talrabex.insight.browser;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs BrowserInsight in an embedded Jetty on 127.0.0.1: the web application of
 * the web folder (its WEB-INF/web.xml maps the BrowserInsightServlet to
 * /browserinsight/browserinsight; its JSPs are compiled by Jasper).
 * <p>
 * Usage: BrowserInsightHost [port [web folder [configuration file]]]; the defaults
 * are 8080, src/main/webapp-browser and the web folder's WEB-INF/BrowserInsight.conf.
 */
public class BrowserInsightHost
{
	public static final String CONTEXT_PATH = "/browserinsight";

	/**
	 * Starts the server (port 0: a free port) and returns it.
	 */
	public static Server start(int port, String webFolder, String configurationFile) throws Exception
	{
		// Bound to the loopback address only, so the server can't be reached from other hosts.
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		WebAppContext context = new WebAppContext(webFolder, CONTEXT_PATH);
		// Parent loader priority: classes on the host's class path win over those in the web
		// folder's WEB-INF/lib.
		context.setParentLoaderPriority(true);
		// Without a configuration file no ConfigurationFile init parameter is set, and the default
		// named in the class comment applies.
		if (configurationFile != null)
		{
			context.setInitParameter("ConfigurationFile", configurationFile);
		}
		// JSP support: Jasper's initializer, run when the context starts, and the JSTL tag library
		context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/taglibs-standard-impl-[^/]*\\.jar$");
		context.setAttribute("org.eclipse.jetty.containerInitializers",
			Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		// The starter, added as a managed bean, runs the initializers listed above when the
		// context starts; without it the JSPs are not compiled.
		context.addBean(new ServletContainerInitializersStarter(context), true);
		// BrowserInsightContext takes GET values as decoded ISO-8859-1 and recodes them from UTF-8
		HandlerWrapper queries = new HandlerWrapper()
		{
			public void handle(String target, Request baseRequest, HttpServletRequest request,
				HttpServletResponse response) throws IOException, ServletException
			{
				// Set on every request before the context sees it, so query strings are always
				// decoded as ISO-8859-1.
				baseRequest.setQueryEncoding("ISO-8859-1");
				super.handle(target, baseRequest, request, response);
			}
		};
		queries.setHandler(context);
		server.setHandler(queries);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception
	{
		// A port that is not a number throws NumberFormatException before anything starts.
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 8080;
		String webFolder = (args.length > 1) ? args[1] : "src/main/webapp-browser";
		String configurationFile = (args.length > 2) ? args[2] : null;
		Server server = start(port, webFolder, configurationFile);
		System.out.println("BrowserInsight: http://127.0.0.1:" + port + CONTEXT_PATH + "/browserinsight?cmd=login");
		server.join();
	}
}
