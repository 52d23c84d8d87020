package com.selmevia.insight.core.domain;

import java.io.Serializable;

/**
 * A media shown on a slide of a presentation.
 */
public class SlideMedia implements Serializable {

	/**
	 * Null until set; kept by reference, not copied.
	 */
	protected Media media = null;

	public Media getMedia() {
		return media;
	}

	public void setMedia(Media media) {
		this.media = media;
	}

	private static final long serialVersionUID = 1L;
}
