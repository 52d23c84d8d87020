/*
 * Declares the callbacks an indexer uses to push progress to a listener, grouped by the value,
 * term, destination tables, browser, hierarchy, Mpd, Fd, update and incremental stages. Most
 * stages have a status text setter plus numbered Pb setters, where Maximum sets a bound and Value
 * reports a position. A few getters let the indexer read back status text or hierarchy values.
 * Timer methods pause, restart and stop elapsed and remaining-time tracking, and other methods
 * cancel, report failure or ask the user to confirm.
 */
package com.talrabex.insight.server.indexer;

/**
 * A basic interface definition that receives progress updates from the
 * indexer.
 */
public interface TrinityIndexerProgressListener {

	public void cancel();

	public String getDisplayWindowTitle();

	public void setValueIndexingFieldText(String text);

	public void setValuePb1Value(int val);

	public void setValuePb2Value(int val);

	public void setValuePb3Value(int val);

	public void setValuePb3Maximum(int val);

	public void setValuePb1Maximum(int val);

	public void setTermIndexingFieldText(String text);

	public void setTermPb1Value(int val);

	public void setTermPb2Value(int val);

	public void setTermPb3Value(int val);

	public void setTermPb3Maximum(int val);

	public void setDestinationTablesStatusText(String status);

	public void setDestinationPb1Value(int val);

	public void setDestinationPb1Maximum(int val);

	public void setBrowserStatusText(String status);

	public void setBrowserPb1Maximum(int val);

	public void setBrowserPb2Maximum(int val);

	public void setBrowserPb3Maximum(int val);

	public void setBrowserPb1Value(int val);

	public void setBrowserPb2Value(int val);

	public void setBrowserPb3Value(int val);

	public String getBrowserStatusText();

	public void setHierarchyStatusText(String status);

	public void setHierarchyPb1Maximum(int val);

	public void setHierarchyPb2Maximum(int val);

	public void setHierarchyPb3Maximum(int val);

	public void setHierarchyPb1Value(int val);

	public void setHierarchyPb2Value(int val);

	public void setHierarchyPb3Value(int val);

	public String getHierarchyStatusText();

	/**
	 * Hierarchy Pb2 and Pb3 values can be read back, so an implementation must keep them rather
	 * than only display them.
	 */
	public int getHierarchyPb2Value();

	public int getHierarchyPb3Value();

	public void setMpdIndexingFieldText(String text);

	public void setMpdPb1Maximum(int val);

	public void setMpdPb1Value(int val);

	public void setFdIndexingStatusText(String text);

	public void setFdPb1Value(int val);

	public void setFdPb1Maximum(int val);

	public String getFdIndexingStatusText();

	public void setUpdateStatusText(String text);

	public void setUtcPb1Maximum(int val);

	public void setUtcPb1Value(int val);

	public String getUpdateStatusText();

	public void setIncrementalIndexingText(String text);

    public void setIncrementalPb1Maximum(int val);

    public void setIncrementalPb1Value(int val);

	/**
	 * Receives a start time as a long together with an int process ID.
	 */
	public void reportTime(long startTime, int processID);

	public void stopTimer();

	public void stopRemainingTimeTimer();

	public void pauseTimer();

	public void restartTimer();

	public void pauseRemainingTimeTimer();

	public void restartRemainingTimeTimer();

	public boolean isTimeRemainingEstimated();

	public void setCancelButtonText(String text);

	/**
	 * Carries a failure message from the indexer to the listener.
	 */
	public void indexerFailure(String message);

	public void setBorderTitle(String newTitle);

	/**
	 * Shows a confirm dialog with the given message and title, and returns the user's choice as an
	 * int.
	 */
	public int showJOptionPaneConfirmDialog(String message, String title);

}
