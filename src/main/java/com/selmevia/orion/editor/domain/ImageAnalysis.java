/*
 * Holds the three parts of an analysis. The lists stay null until a first add or set, and isEmpty
 * relies on that.
 */
package com.selmevia.orion.editor.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of an image analysis of a media: the text found in it, its labels and the
 * landmarks recognised.
 */
public class ImageAnalysis {

	private String transcript;
	private List<String> labels;
	private List<String> landmarks;

	public String getTranscript() {
		return transcript;
	}

	public void setTranscript(String transcript) {
		this.transcript = transcript;
	}

	public List<String> getLabels() {
		return labels;
	}

	public void setLabels(List<String> labels) {
		this.labels = labels;
	}

	/**
	 * The list is created on first use, so adding to an analysis with no labels starts a new list.
	 */
	public void addLabel(String label) {
		if (labels == null)
			labels = new ArrayList<String>();
		labels.add(label);
	}

	public List<String> getLandmarks() {
		return landmarks;
	}

	public void setLandmarks(List<String> landmarks) {
		this.landmarks = landmarks;
	}

	public void addLandmark(String landmark) {
		if (landmarks == null)
			landmarks = new ArrayList<String>();
		landmarks.add(landmark);
	}

	/**
	 * Any set call, even with an empty list, makes the analysis non-empty, since only null counts
	 * as absent.
	 */
	public boolean isEmpty() {
		return transcript == null && labels == null && landmarks == null;
	}
}
