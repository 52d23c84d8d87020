/*
 * Holds one note: its text, its media id, and the x, y, width and height of the region it covers.
 * All numbers start at 0, and LegacyAnnotationDao leaves them at 0 when a link has no region.
 */
package com.selmevia.insight.core.domain;

import java.io.Serializable;

/**
 * A note placed on a region of a media.
 */
public class Annotation implements Serializable {

	protected int id = 0;
	/**
	 * LegacyAnnotationDao stores the full LUNA media id here, not only the media number.
	 */
	protected String mediaId = null;
	protected int xPos = 0;
	protected int yPos = 0;
	protected int width = 0;
	protected int height = 0;
	protected String text = null;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public int getXPos() {
		return xPos;
	}

	public void setXPos(int xPos) {
		this.xPos = xPos;
	}

	public int getYPos() {
		return yPos;
	}

	public void setYPos(int yPos) {
		this.yPos = yPos;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	private static final long serialVersionUID = 1L;
}
