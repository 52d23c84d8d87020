/*
 * Holds a user's id, user name and credentials id as mutable properties. Both ids start at -1.
 */
package com.selmevia.insight.core.domain;

import java.io.Serializable;

/**
 * A user of the LUNA applications.
 */
public class User implements Serializable, Authenticable {

	/**
	 * Starts at -1 rather than 0, so an id that was never set differs from an id of 0.
	 */
	protected int id = -1;
	protected String username = null;
	protected int credentialsId = -1;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getCredentialsId() {
		return credentialsId;
	}

	public void setCredentialsId(int credentialsId) {
		this.credentialsId = credentialsId;
	}

	private static final long serialVersionUID = 1L;
}
