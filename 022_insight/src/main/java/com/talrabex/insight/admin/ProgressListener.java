package com.talrabex.insight.admin;

/**
 * Gets status text and a progress value within a least-to-greatest range from long-running work,
 * then a single completion call.
 */
public interface ProgressListener
{
  /**
    * Sets a message for the progress listener describing what is currently being done.
    * @param progressMessage what is currently being done
    */
    public void setMessage(String progressMessage);


  /**
    * Sets the current progress.
    * @param progress amount of work completed
    * @param leastProgress minimum amount of work completed
    * @param greatestProgress maximum amount of work completed
    */
    public void setProgress(int progress, int leastProgress, int greatestProgress);


  /**
    * Method to call when progress is complete.
    */
    public void progressComplete();

}
