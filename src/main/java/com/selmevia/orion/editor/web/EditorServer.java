package com.selmevia.orion.editor.web;

import com.selmevia.fileprocessing.service.MediaUploadHandler;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.springframework.util.PropertyPlaceholderHelper;

/**
 * Runs the Orion editor web app (src/main/webapp/orion) in an embedded Jetty at
 * http://&lt;host&gt;:&lt;port&gt;/orion (default 127.0.0.1:8190): the uploader web services under
 * /orion/service/, the media processor at /orion/mediaprocessor and the media files at
 * /orion/media/. Settings: classpath orion/orion.properties, each overridable with -D.
 * Usage: EditorServer [port [host [webapp directory]]]
 */
public class EditorServer {

	/**
	 * A setting of orion.properties with its placeholders resolved (system properties win).
	 */
	public static String setting(String name) throws Exception {
		// The file is read again on every call, so changes to it or to system properties are seen
		// by the next call.
		Properties props = new Properties();
		InputStream in = EditorServer.class.getResourceAsStream("/orion/orion.properties");
		props.load(in);
		in.close();
		// System properties are added last so they replace file values of the same name, and
		// placeholders can refer to either.
		props.putAll(System.getProperties());
		return new PropertyPlaceholderHelper("${", "}").replacePlaceholders(props.getProperty(name), props);
	}

	public static Server start(String host, int port, String webappDir) throws Exception {
		Server server = new Server(new InetSocketAddress(host, port));
		WebAppContext webapp = new WebAppContext();
		webapp.setContextPath("/orion");
		webapp.setResourceBase(new File(webappDir).getAbsolutePath());
		// Classes are taken from the launcher's classpath first, so the web app and this class
		// share one copy of each class and its statics.
		webapp.setParentLoaderPriority(true);

		String mediaDir = setting("orion.media.dir");
		// the uploader controllers receive files into mediaDir/temp
		new File(mediaDir, "temp").mkdirs();
		ServletHolder processor = new ServletHolder(new MediaUploadHandler());
		processor.setInitParameter("MediaFileRootDir", mediaDir);
		processor.setInitParameter("MediaManagerUrl", setting("orion.media.url"));
		webapp.addServlet(processor, "/mediaprocessor");

		ServletHolder media = new ServletHolder(new DefaultServlet());
		// With pathInfoOnly only the part after /media/ is used, so /orion/media/a/b.jpg serves
		// mediaDir/a/b.jpg. Directory listings are turned off.
		media.setInitParameter("resourceBase", new File(mediaDir).getAbsolutePath());
		media.setInitParameter("pathInfoOnly", "true");
		media.setInitParameter("dirAllowed", "false");
		webapp.addServlet(media, "/media/*");

		server.setHandler(webapp);
		// start does not block. main waits on join, and other callers get the running server to
		// stop.
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.INFO);
		// Arguments are positional, so a host can only be given after a port.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8190;
		String host = args.length > 1 ? args[1] : "127.0.0.1";
		String webapp = args.length > 2 ? args[2] : "src/main/webapp/orion";
		start(host, port, webapp).join();
	}
}
