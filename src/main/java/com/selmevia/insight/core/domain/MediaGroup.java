package com.selmevia.insight.core.domain;

import java.io.Serializable;

/**
 * A group of media (a featured group) of a collection.
 */
public class MediaGroup implements Serializable {

	/**
	 * Zero until set; the group carries no other state.
	 */
	protected int id = 0;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	private static final long serialVersionUID = 1L;
}
