/*
 * Wraps a list of ImageResFile so that all the stored files of a media can be marshalled as one
 * imageResFileList XML document.
 */
package com.selmevia.inscribe.domain.jaxb;

import com.selmevia.inscribe.domain.ImageResFile;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A list of ImageResFile as one XML document.
 */
@XmlRootElement(name = "imageResFileList")
public class ImageResFileList {

	private List<ImageResFile> imageResFiles = new ArrayList<ImageResFile>();

	public ImageResFileList() {
	}

	public ImageResFileList(List<ImageResFile> imageResFiles) {
		// Uses the given list itself rather than a copy.
		this.imageResFiles = imageResFiles;
	}

	/**
	 * Each entry is written as an imageResFile element, matching the root name ImageResFile
	 * declares for itself.
	 */
	@XmlElement(name = "imageResFile")
	public List<ImageResFile> getImageResFiles() {
		return imageResFiles;
	}

	public void setImageResFiles(List<ImageResFile> imageResFiles) {
		this.imageResFiles = imageResFiles;
	}
}
