package com.selmevia.insight.core.domain;

import java.io.Serializable;

/**
 * A presentation (a sequence of slides of media) a user made.
 */
public class Presentation implements Serializable {

	/**
	 * With no fields, this value alone fixes the serialized form.
	 */
	private static final long serialVersionUID = 1L;
}
