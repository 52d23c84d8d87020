package com.talrabex.las.web.servlet.view;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.view.AbstractView;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * A view that writes its data as JSON: the model when used as a Spring view, or any object handed
 * to renderJson.
 */
public class SimpleJsonView extends AbstractView {

	/**
	 * One mapper serves all views and requests, since ObjectMapper is thread-safe once configured.
	 */
	protected static final ObjectMapper mapper = new ObjectMapper();

	public SimpleJsonView() {
		setContentType("application/json;charset=UTF-8");
	}

	@Override
	protected void renderMergedOutputModel(Map<String, Object> model, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		renderJson(model, request, response);
	}

	public void renderJson(Object data, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The content type is set here too, because renderJson may be called outside Spring's view
		// rendering.
		response.setContentType(getContentType());
		mapper.writeValue(response.getWriter(), data);
		response.getWriter().flush();
	}
}
