package com.talrabex.las.web.servlet;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.multipart.commons.CommonsMultipartResolver;

/**
 * The multipart resolver of the LAS pages, except for the paths whose controllers read the
 * multipart request themselves (the index upload streams its parts with commons-fileupload):
 * resolving those here would consume the request body before the controller sees it.
 */
public class StreamingUploadAwareMultipartResolver extends CommonsMultipartResolver {

	protected List<String> streamingPaths = new ArrayList<String>();

	@Override
	public boolean isMultipart(HttpServletRequest request) {
		// This is an exact match on the servlet path, and a listed path is never resolved here,
		// whatever its content type.
		if (streamingPaths.contains(request.getServletPath())) {
			return false;
		}
		return super.isMultipart(request);
	}

	/** The servlet paths left to their controllers, e.g. /fileUpload.htm. */
	public void setStreamingPaths(List<String> streamingPaths) {
		// This replaces the whole list. It must not be null, because isMultipart reads it on every
		// request.
		this.streamingPaths = streamingPaths;
	}

	public List<String> getStreamingPaths() {
		return streamingPaths;
	}
}
