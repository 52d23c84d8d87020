/*
 * Holds one log entry of an IIIF task: its start and end times, a result string, free notes and a
 * database id. The query service reaches these entries through a task's taskLogs and sorts them
 * only by id, startTime, endTime or result.
 */
package com.selmevia.publisher.distribution.task;

import java.io.Serializable;
import java.util.Date;

/**
 * One logged run (or progress step) of an IIIF task.
 */
public class IiifTaskLog implements Serializable {

	private static final long serialVersionUID = 1L;

	protected Long id = null;
	protected Date startTime = null;
	protected Date endTime = null;
	protected String result = null;
	protected String notes = null;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
}
