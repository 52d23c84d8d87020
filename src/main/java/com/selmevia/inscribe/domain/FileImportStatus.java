/*
 * Records the progress of importing one data file. The counters grow by one through the increment
 * methods, messages collect text, and the status codes are kept as constants. The class maps to
 * XML as fileImportStatus through JAXB.
 */
package com.selmevia.inscribe.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Progress of one data file import into a batch. Status: 0 unknown, 1 importing, 2 importing
 * with error(s), 3 ended with error(s), 4 ended successfully.
 */
@XmlRootElement(name = "fileImportStatus")
public class FileImportStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int STATUS_UNKNOWN = 0;
	public static final int STATUS_IMPORTING = 1;
	public static final int STATUS_IMPORTING_WITH_ERRORS = 2;
	public static final int STATUS_ENDED_WITH_ERRORS = 3;
	public static final int STATUS_ENDED = 4;

	private long batchId;
	private String fileName;
	private int status = STATUS_UNKNOWN;
	/**
	 * Both counters start at 0. If each record read calls incrementTotalCount and each success
	 * calls incrementSuccessfulCount, three records with one failure leave total 3 and successful
	 * 2.
	 */
	private int successfulRecordCount = 0;
	private int totalRecordCount = 0;
	private List<String> messages = new ArrayList<String>();

	/**
	 * JAXB needs this no-argument constructor to build the object when reading XML; the fields
	 * then come from the setters.
	 */
	public FileImportStatus() {
	}

	public FileImportStatus(long batchId, String fileName) {
		this.batchId = batchId;
		this.fileName = fileName;
	}

	public long getBatchId() {
		return batchId;
	}

	public void setBatchId(long batchId) {
		this.batchId = batchId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSuccessfulRecordCount() {
		return successfulRecordCount;
	}

	public void setSuccessfulRecordCount(int successfulRecordCount) {
		this.successfulRecordCount = successfulRecordCount;
	}

	public int getTotalRecordCount() {
		return totalRecordCount;
	}

	public void setTotalRecordCount(int totalRecordCount) {
		this.totalRecordCount = totalRecordCount;
	}

	public void incrementSuccessfulCount() {
		successfulRecordCount++;
	}

	public void incrementTotalCount() {
		totalRecordCount++;
	}

	/**
	 * In XML, the list is wrapped as messages, with one message element per entry.
	 */
	@XmlElementWrapper(name = "messages")
	@XmlElement(name = "message")
	public List<String> getMessages() {
		return messages;
	}

	/**
	 * Replaces the list itself, so later addMessage calls append to the list given here.
	 */
	public void setMessages(List<String> messages) {
		this.messages = messages;
	}

	public void addMessage(String message) {
		messages.add(message);
	}
}
