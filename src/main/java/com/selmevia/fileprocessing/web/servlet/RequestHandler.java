package com.selmevia.fileprocessing.web.servlet;

import com.talrabex.insight.server.EnhancedProperties;
import com.selmevia.fileprocessing.model.MediaUploadTicket;
import com.selmevia.inscribe.domain.Lps;
import com.selmevia.inscribe.domain.LunaCollectionId;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * A servlet that answers commands (parameter "cmd"). "register" issues an upload ticket (its id
 * is answered as a serialized String); any other command "x" runs the handler's public method
 * handleX (the name matched ignoring case) with the request's Context and, when the method takes
 * one, the still valid ticket of the request (parameter "ticket"). Requests with an unknown,
 * expired or missing ticket are refused (403). The servlet's init parameters configure the handler.
 */
public abstract class RequestHandler extends HttpServlet implements MediaUploadConstants {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(RequestHandler.class);

	protected String fileRootDir = "";
	protected String mediaManagerBaseUrl = "";
	protected boolean useWordBasedTextStripper = false;

	private final Map<String, MediaUploadTicket> tickets = new ConcurrentHashMap<String, MediaUploadTicket>();

	/**
	 * Reads the handler's settings.
	 */
	public abstract void configure(EnhancedProperties props);

	@Override
	public void init() throws ServletException {
		EnhancedProperties props = new EnhancedProperties(true);
		// Every init parameter is copied before configure runs, so configure sees them all.
		for (Enumeration<String> names = getInitParameterNames(); names.hasMoreElements();) {
			String name = names.nextElement();
			props.setProperty(name, getInitParameter(name));
		}
		configure(props);
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET and POST are handled the same way.
		doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		Context context = new Context(request, response);
		// A missing cmd becomes "", which looks for a public method named just "handle".
		String cmd = context.getParameter(CMD, "");
		if (CMD_REGISTER.equalsIgnoreCase(cmd)) {
			register(context);
			return;
		}
		Method handler = findHandler(cmd);
		if (handler == null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown command " + cmd);
			return;
		}
		try {
			// Only two-argument handlers need a ticket; one-argument handlers run without one.
			if (handler.getParameterTypes().length == 2) {
				MediaUploadTicket ticket = tickets.get(context.getParameter(TICKET, ""));
				if (ticket == null || ticket.isExpired()) {
					response.sendError(HttpServletResponse.SC_FORBIDDEN, "No valid upload ticket");
					return;
				}
				handler.invoke(this, context, ticket);
			} else {
				handler.invoke(this, context);
			}
		} catch (InvocationTargetException e) {
			// The handler's own exception is logged, not the reflection wrapper.
			log("Command " + cmd + " failed", e.getCause());
			// sendError on a committed response throws IllegalStateException, so a handler that
			// already wrote output keeps it.
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e.getCause()));
			}
		} catch (IllegalAccessException e) {
			throw new ServletException(e);
		}
	}

	private Method findHandler(String cmd) {
		// getMethods lists only public methods, inherited ones included. E.g. cmd "upload" matches
		// handleUpload(Context) or handleUpload(Context, MediaUploadTicket).
		for (Method m : getClass().getMethods()) {
			Class<?>[] params = m.getParameterTypes();
			if (m.getName().equalsIgnoreCase("handle" + cmd) && params.length >= 1 && params[0] == Context.class
					&& (params.length == 1 || params.length == 2 && params[1] == MediaUploadTicket.class)) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Issues a ticket for uploads into a batch of a collection; the files go to the batch's LPS
	 * directory below the file root.
	 */
	private void register(Context context) throws IOException {
		// A non-numeric batchId, userId or duration throws NumberFormatException out of doPost.
		long batchId = Long.parseLong(context.getParameter(BATCH_ID, "0"));
		long userId = Long.parseLong(context.getParameter(USER_ID, "0"));
		long duration = Long.parseLong(context.getParameter(DURATION, "600000"));
		String collectionId = context.getParameter(COLLECTION_ID, "");
		List<String> formats = new ArrayList<String>();
		// Splits on commas and spaces and drops empty tokens: "JPG, .tif" gives ["jpg", "tif"].
		for (String f : StringUtils.split(context.getParameter(SUPPORTED_FORMATS, "").toLowerCase(), ", ")) {
			formats.add(f.startsWith(".") ? f.substring(1) : f);
		}
		String directory = new Lps(new LunaCollectionId(collectionId), userId, batchId).getLpsValue();
		String ticketId = UUID.randomUUID().toString();
		tickets.put(ticketId, new MediaUploadTicket(ticketId, collectionId, directory, batchId, userId, formats,
				Boolean.parseBoolean(context.getParameter(IS_SUPPL_MEDIA, "false")), context.getParameter(CLIENT_URL),
				duration));
		// The id goes out in Java serialization, so the client has to read it with an
		// ObjectInputStream.
		ObjectOutputStream out = new ObjectOutputStream(context.getResponse().getOutputStream());
		out.writeObject(ticketId);
		out.close();
	}

	public void debugOut(String message) {
		logger.debug(message);
	}

	public void debugOut(String message, Context context) {
		logger.debug(context.getRequest().getRequestURI() + ": " + message);
	}
}
