/*
 * Wraps a list of FileImportStatus so that a set of import statuses can be written or read as one
 * fileImportStatusList XML document.
 */
package com.selmevia.inscribe.domain.jaxb;

import com.selmevia.inscribe.domain.FileImportStatus;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A list of FileImportStatus as one XML document.
 */
@XmlRootElement(name = "fileImportStatusList")
public class FileImportStatusList {

	private List<FileImportStatus> fileImportStatuses = new ArrayList<FileImportStatus>();

	public FileImportStatusList() {
	}

	/**
	 * Stores the given list as it is, with no copy, so the caller's list is the one that gets
	 * marshalled.
	 */
	public FileImportStatusList(List<FileImportStatus> fileImportStatuses) {
		this.fileImportStatuses = fileImportStatuses;
	}

	/**
	 * Each status becomes its own fileImportStatus element directly under the root.
	 */
	@XmlElement(name = "fileImportStatus")
	public List<FileImportStatus> getFileImportStatuses() {
		return fileImportStatuses;
	}

	public void setFileImportStatuses(List<FileImportStatus> fileImportStatuses) {
		this.fileImportStatuses = fileImportStatuses;
	}
}
