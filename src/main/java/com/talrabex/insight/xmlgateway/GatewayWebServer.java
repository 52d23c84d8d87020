package com.talrabex.insight.xmlgateway;

import java.io.File;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Hosts the web apps of the XML gateway, the OAI repository and the media servlets in an
 * embedded Jetty: each folder of the web apps folder is served under its own name
 * (/gateway, /harvester, /media).
 * <pre>
 * java com.talrabex.insight.xmlgateway.GatewayWebServer [port [web apps folder]]
 * </pre>
 * The defaults are port 8080 and src/main/webapp-gateway.
 */
public class GatewayWebServer
{
	public static final String[] WEB_APPS = { "gateway", "harvester", "media" };

	/**
	 * Returns the (unstarted) server with one web app context for each of WEB_APPS.
	 */
	public static Server createServer(int port, File webAppsFolder)
	{
		Server server = new Server(port);
		ContextHandlerCollection contexts = new ContextHandlerCollection();
		for (int i = 0; i < WEB_APPS.length; i++)
		{
			// For example, the folder webAppsFolder/gateway is served at /gateway.
			contexts.addHandler(new WebAppContext(new File(webAppsFolder, WEB_APPS[i]).getPath(), "/" + WEB_APPS[i]));
		}
		server.setHandler(contexts);
		return server;
	}

	/**
	 * Returns the port the started server listens on.
	 */
	public static int getPort(Server server)
	{
		// new Server(port) creates exactly one ServerConnector, hence index 0. When the port is 0,
		// this returns the port the system picked.
		return ((ServerConnector)server.getConnectors()[0]).getLocalPort();
	}

	public static void main(String[] args) throws Exception
	{
		int port = (args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		// The relative default folder resolves against the working directory.
		File webAppsFolder = new File(args.length > 1 ? args[1] : "src/main/webapp-gateway");
		Server server = createServer(port, webAppsFolder);
		server.start();
		server.join();
	}
}
