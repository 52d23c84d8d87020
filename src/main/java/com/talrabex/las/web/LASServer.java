/*
 * Builds and starts an embedded Jetty server with one web app context at /las, with the JSP engine
 * wired in. main sets up log4j console logging at INFO, reads the port, host and web app folder
 * from its arguments, and blocks until the server stops.
 */
package com.talrabex.las.web;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs the LAS web application (src/main/webapp/las) in an embedded Jetty at
 * http://&lt;host&gt;:&lt;port&gt;/las (default 127.0.0.1:8180).
 * Usage: LASServer [port [host [webapp directory]]]
 */
public class LASServer {

	public static Server start(String host, int port, String webappDir) throws Exception {
		Server server = new Server(new InetSocketAddress(host, port));
		WebAppContext webapp = new WebAppContext();
		webapp.setContextPath("/las");
		webapp.setResourceBase(new File(webappDir).getAbsolutePath());
		// Classes are looked up on the server's class path before the web app's own.
		webapp.setParentLoaderPriority(true);
		// Each port gets its own temp folder under java.io.tmpdir (las-jetty-8180 for the default
		// port), so servers on different ports do not share one.
		File tmp = new File(System.getProperty("java.io.tmpdir"), "las-jetty-" + port);
		tmp.mkdirs();
		webapp.setTempDirectory(tmp);
		// the JSP engine and the tag libraries (JSTL, Spring form tags) from the class path
		webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
				".*/[^/]*taglibs[^/]*\\.jar$|.*/spring-webmvc-[^/]*\\.jar$|.*/apache-jstl[^/]*\\.jar$");
		// Jasper runs as a container initializer and needs an InstanceManager; the starter bean
		// runs the listed initializers when the context starts, which JSP pages need.
		List<ContainerInitializer> initializers = new ArrayList<ContainerInitializer>();
		initializers.add(new ContainerInitializer(new JettyJasperInitializer(), null));
		webapp.setAttribute("org.eclipse.jetty.containerInitializers", initializers);
		webapp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		webapp.addBean(new ServletContainerInitializersStarter(webapp), true);
		server.setHandler(webapp);
		// The server is already started on return; a caller that does not join keeps running
		// beside it.
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.INFO);
		// A port argument that is not a number ends main with a NumberFormatException.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8180;
		String host = args.length > 1 ? args[1] : "127.0.0.1";
		String webapp = args.length > 2 ? args[2] : "src/main/webapp/las";
		start(host, port, webapp).join();
	}
}
