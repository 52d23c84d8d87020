/*
 * Wraps one servlet request and its response, so a handler reads parameters and writes its answer
 * through a single object; it also records whether a content type was set through it.
 */
package com.selmevia.fileprocessing.web.servlet;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One request to a request handler with its response.
 */
public class Context {

	private final HttpServletRequest request;
	private final HttpServletResponse response;
	/**
	 * Turns true only through setContentType below; a content type set directly on the response is
	 * not seen here.
	 */
	private boolean contentTypeSet = false;

	public Context(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public String getParameter(String name) {
		return request.getParameter(name);
	}

	/**
	 * Only a missing parameter (null) gets the default; an empty value such as "x=" comes back as
	 * the empty string.
	 */
	public String getParameter(String name, String defaultValue) {
		String value = request.getParameter(name);
		return value == null ? defaultValue : value;
	}

	public boolean isContentTypeSet() {
		return contentTypeSet;
	}

	public void setContentType(String contentType) {
		response.setContentType(contentType);
		contentTypeSet = true;
	}

	public void setResponseHeader(String name, String value) {
		response.setHeader(name, value);
	}

	public OutputStream getOutputStream() throws IOException {
		return response.getOutputStream();
	}

	public void setContentLength(int length) {
		response.setContentLength(length);
	}

	public void setStatusCode(int status) {
		response.setStatus(status);
	}
}
