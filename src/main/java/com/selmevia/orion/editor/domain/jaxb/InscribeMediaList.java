/*
 * A JAXB root wrapping a list of InscribeMedia, each written as a repeated inscribeMedia element.
 */
package com.selmevia.orion.editor.domain.jaxb;

import com.selmevia.orion.editor.domain.InscribeMedia;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A list of media as one XML document.
 */
@XmlRootElement(name = "inscribeMediaList")
public class InscribeMediaList {

	/**
	 * Starts null, so getMedias returns null until setMedias is called or unmarshalling fills it.
	 */
	private List<InscribeMedia> medias;

	@XmlElement(name = "inscribeMedia")
	public List<InscribeMedia> getMedias() {
		return medias;
	}

	public void setMedias(List<InscribeMedia> medias) {
		this.medias = medias;
	}
}
