package com.selmevia.publisher.domain;

/**
 * The report of an index run, which gathers the reports of its exports.
 */
public class IndexReport extends Report {

	/**
	 * Adds the records saved and the errors of a sub report.
	 */
	public void addErrorRecordInfo(Report subReport) {
		// Only the per-run count is summed; the sub report's totalNumberOfSuccess is not carried
		// over.
		numberOfSuccess += subReport.getNumberOfSuccess();
		errorRecords.addAll(subReport.getErrorRecords());
	}
}
