package com.selmevia.inscribe.domain.jaxb;

import com.selmevia.inscribe.domain.Sps;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * The SPS entries of a collection as a list of &lt;sps&gt; elements.
 */
public class SpsList {

	private List<Sps> spsList = new ArrayList<Sps>();

	/**
	 * The class has no root element, so it is only written inside another element.
	 */
	@XmlElement(name = "sps")
	public List<Sps> getSpsList() {
		return spsList;
	}

	public void setSpsList(List<Sps> spsList) {
		this.spsList = spsList;
	}
}
