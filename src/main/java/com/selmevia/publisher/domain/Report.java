package com.selmevia.publisher.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of an export or index run of one collection: the records saved and the records
 * that failed, each with the resource it came from and the error.
 */
public class Report {

	protected String collectionName = null;
	protected long numberOfSuccess = 0L;
	/**
	 * -1 marks the total as unknown; report() then prints numberOfSuccess instead.
	 */
	protected long totalNumberOfSuccess = -1L;
	/**
	 * Each entry is a pair: the resource, then the error message.
	 */
	protected List<String[]> errorRecords = new ArrayList<String[]>();

	public String getCollectionName() {
		return collectionName;
	}

	public void setCollectionName(String name) {
		collectionName = name;
	}

	public long getNumberOfSuccess() {
		return numberOfSuccess;
	}

	public void setNumberOfSuccess(long n) {
		numberOfSuccess = n;
	}

	/**
	 * The total saved in the collection so far (as the database counts it), -1 when not known.
	 */
	public void setTotalNumberOfSuccess(long n) {
		totalNumberOfSuccess = n;
	}

	public long getTotalNumberOfSuccess() {
		return totalNumberOfSuccess;
	}

	public void addErrorRecordInfo(String resource, String errorMessage) {
		errorRecords.add(new String[] {resource, errorMessage});
	}

	public List<String[]> getErrorRecords() {
		// Returns the list itself, so changes made by callers show in this report.
		return errorRecords;
	}

	/**
	 * The report as a status message.
	 */
	public String report() {
		StringBuilder sb = new StringBuilder();
		sb.append("Collection: ").append(collectionName);
		// For example, total 120 with count 5 prints 120; total -1 with count 5 prints 5.
		sb.append(", records saved: ").append(totalNumberOfSuccess >= 0 ? totalNumberOfSuccess : numberOfSuccess);
		sb.append(", errors: ").append(errorRecords.size());
		for (String[] error : errorRecords) {
			sb.append("\n").append(error[0]).append(": ").append(error[1]);
		}
		return sb.toString();
	}
}
