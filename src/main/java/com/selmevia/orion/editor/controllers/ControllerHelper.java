package com.selmevia.orion.editor.controllers;

import com.selmevia.insight.core.domain.Authenticable;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.service.Editor;
import com.selmevia.orion.editor.web.SessionManager;

import javax.servlet.http.HttpServletRequest;

/**
 * What the uploader controllers share: the user a request is made for.
 */
public class ControllerHelper {

	/**
	 * Held only to be handed out by getEditor.
	 */
	private final Editor editor;

	public ControllerHelper(Editor editor) {
		this.editor = editor;
	}

	public Editor getEditor() {
		return editor;
	}

	/**
	 * The user of the request; a request without a valid upload ticket (expired, or sent from
	 * another address than the one the ticket was issued to) and without a signed in user is
	 * refused with a SecurityException.
	 */
	public User getUser(HttpServletRequest request) {
		Authenticable entity = SessionManager.getAuthenticatedEntity(request);
		// A null entity and an authenticated entity that is not a User are refused the same way.
		if (!(entity instanceof User)) {
			throw new SecurityException("The request has no valid upload ticket");
		}
		return (User) entity;
	}
}
