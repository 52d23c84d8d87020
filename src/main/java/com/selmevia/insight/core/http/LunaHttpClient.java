/*
 * Wraps one commons-httpclient HttpClient whose pooled connections are shared by direct XML posts
 * and by every RestTemplate this class builds. postForXml sends a string body and maps the reply
 * to a String or to a JAXB-bound object. Any non-2xx status and any IO or JAXB failure surfaces as
 * an unchecked RuntimeException.
 */
package com.selmevia.insight.core.http;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.client.CommonsClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.xml.Jaxb2RootElementHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * An http client (commons-httpclient) for the LUNA services: xml posts, and rest
 * templates sending through the same client.
 */
public class LunaHttpClient {

	protected final Log logger = LogFactory.getLog(getClass());

	protected HttpClient httpClient = null;

	public LunaHttpClient(int soTimeout, int connectionTimeout) {
		// One multithreaded connection manager serves this object and every template it creates,
		// so all of them draw from the same pool.
		httpClient = new HttpClient(new MultiThreadedHttpConnectionManager());
		// soTimeout limits waiting for data on an open socket. The manager timeout limits waiting
		// for a free pooled connection, and the connection timeout limits opening a new
		// connection; the last two use the same value.
		httpClient.getParams().setSoTimeout(soTimeout);
		httpClient.getParams().setConnectionManagerTimeout(connectionTimeout);
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(connectionTimeout);
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public RestTemplate createRestTemplate() {
		// Default template: string and JAXB XML converters, with no form support.
		return createRestTemplate(true, false);
	}

	/**
	 * A rest template on this client: with xml, it converts JAXB objects; with forms, it sends
	 * multipart forms (files).
	 */
	public RestTemplate createRestTemplate(boolean xml, boolean forms) {
		RestTemplate restTemplate = new RestTemplate(new CommonsClientHttpRequestFactory(httpClient));
		List<HttpMessageConverter<?>> converters = new ArrayList<HttpMessageConverter<?>>();
		// Always added first, so a String body or reply is handled by this converter before the
		// JAXB one is tried.
		converters.add(new StringHttpMessageConverter());
		if (xml) {
			converters.add(new Jaxb2RootElementHttpMessageConverter());
		}
		if (forms) {
			converters.add(new FormHttpMessageConverter());
		}
		// Replaces the template's default converters, so only the converters chosen above are
		// available.
		restTemplate.setMessageConverters(converters);
		return restTemplate;
	}

	/**
	 * Posts the xml and returns the reply as the type: a String, or a JAXB class it is read into.
	 */
	public Object postForXml(String url, String xml, Class<?> type) {
		PostMethod post = new PostMethod(url);
		try {
			post.setRequestEntity(new StringRequestEntity(xml, "application/xml", "UTF-8"));
			int code = httpClient.executeMethod(post);
			// The body is read before the status check so that it can go into the error message.
			String reply = post.getResponseBodyAsString();
			// Only 2xx passes: a 404, or a 302 redirect, throws RuntimeException carrying the url,
			// the code and the body.
			if (code < 200 || code >= 300) {
				throw new RuntimeException("POST " + url + " failed: " + code + " " + reply);
			}
			// A null type is treated like String.class and returns the raw reply.
			if (type == null || String.class.equals(type)) {
				return reply;
			}
			// Builds a new JAXBContext on every call; if type cannot be bound by JAXB, the
			// JAXBException is rethrown as a RuntimeException.
			return JAXBContext.newInstance(type).createUnmarshaller().unmarshal(new StringReader(reply));
		} catch (IOException e) {
			// Checked IO and JAXB failures are wrapped, so callers only ever see unchecked
			// exceptions.
			throw new RuntimeException(e);
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		} finally {
			// Runs after success and after every throw and returns the connection to the shared
			// pool; without it, repeated calls could exhaust the pool.
			post.releaseConnection();
		}
	}
}
