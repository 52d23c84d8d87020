/*
 * A JAXB root wrapping InscribeMediaRecord items, each marshalled as a repeated
 * inscribeMediaRecord element; the list comes from the list constructor, the setter or JAXB.
 */
package com.selmevia.orion.editor.domain.jaxb;

import com.selmevia.orion.editor.domain.InscribeMediaRecord;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A list of records with their media as one XML document.
 */
@XmlRootElement(name = "inscribeMediaRecordList")
public class InscribeMediaRecordList {

	/**
	 * Starts empty so the getter returns an empty list, not null, until the list constructor or
	 * the setter replaces it.
	 */
	private List<InscribeMediaRecord> inscribeMediaRecords = new ArrayList<InscribeMediaRecord>();

	public InscribeMediaRecordList() {
	}

	/**
	 * Keeps the given list itself, not a copy, so later changes to it show in this document.
	 */
	public InscribeMediaRecordList(List<InscribeMediaRecord> inscribeMediaRecords) {
		this.inscribeMediaRecords = inscribeMediaRecords;
	}

	@XmlElement(name = "inscribeMediaRecord")
	public List<InscribeMediaRecord> getInscribeMediaRecords() {
		return inscribeMediaRecords;
	}

	public void setInscribeMediaRecords(List<InscribeMediaRecord> inscribeMediaRecords) {
		this.inscribeMediaRecords = inscribeMediaRecords;
	}
}
