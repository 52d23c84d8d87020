package com.selmevia.orion.editor.domain;

import com.selmevia.inscribe.domain.Sps;
import com.selmevia.orion.editor.support.BaseXMLDoc;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The SPS entries (where each resolution of each media type is served from) of a collection as
 * an XML document.
 */
public class SpsVo extends BaseXMLDoc {

	public SpsVo() {
		xmlDoc = DocumentHelper.createDocument();
		xmlDoc.addElement("spsList");
	}

	public void addSps(Sps sps) {
		// Each call appends a new sps element; repeated entries are not merged.
		Element e = xmlDoc.getRootElement().addElement("sps");
		e.addAttribute("key", sps.getSpsKey());
		e.addAttribute("spsNum", String.valueOf(sps.getSpsNum()));
		e.addAttribute("format", sps.getFormat());
		e.addAttribute("mediaType", String.valueOf(sps.getMediaType()));
		e.addAttribute("resolutionSize", String.valueOf(sps.getResolutionSize()));
		// A null URL is written as empty text.
		e.setText(sps.getUrl() == null ? "" : sps.getUrl());
	}
}
