package com.selmevia.insight.core.domain;

import java.awt.Dimension;
import java.awt.Point;
import java.io.Serializable;

/**
 * How the image of a slide is shown: the zoom level, the point in the centre of the panel, the
 * panel size and the size of the image as shown.
 */
public class SlideImageState implements Serializable {

	protected SlideMedia slideImage = null;
	/**
	 * The zoom level; zero until set.
	 */
	protected int level = 0;
	/**
	 * Point and Dimension are mutable AWT objects kept by reference. The setters store the
	 * caller's object, so later changes to it show through here.
	 */
	protected Point centerPoint = null;
	protected Dimension panelDimensions = null;
	protected Dimension actualImageSize = null;

	public SlideMedia getSlideImage() {
		return slideImage;
	}

	public void setSlideImage(SlideMedia slideImage) {
		this.slideImage = slideImage;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public Point getCenterPoint() {
		return centerPoint;
	}

	public void setCenterPoint(Point centerPoint) {
		this.centerPoint = centerPoint;
	}

	public Dimension getPanelDimensions() {
		return panelDimensions;
	}

	public void setPanelDimensions(Dimension panelDimensions) {
		this.panelDimensions = panelDimensions;
	}

	public Dimension getActualImageSize() {
		return actualImageSize;
	}

	public void setActualImageSize(Dimension actualImageSize) {
		this.actualImageSize = actualImageSize;
	}

	private static final long serialVersionUID = 1L;
}
