package com.talrabex.insight.client.personalcollections.mediacreation;

import com.talrabex.insight.core.insightwizard.InsightWizardException;

import java.util.List;

/**
 * This interface represents the methods needed to be supported by classes wishing
 * to track the progress of the {@link MediaGenerator} while it runs.
 *
 *
 */
public interface MediaGeneratorListener {

  /**
   * Informs the listener that the processing has started.
   *
   * @param	currentProgress	The value that represents the current process
   * 			location.
   * @param	maximumProgress	The value that represents the maximum number
   * 			of counts for this process.
   */
  public void processingStarted(int currentProgress, int maximumProgress);

  /**
   * Informs the listener that processing on a particular source file has
   * started.
   *
   * @param	currentFilepath	The absolute path to the source file for which
   * 			processing has started on.
   */
  public void processingSourceStarted(String currentFilepath);

  /**
   * Informs the listeneer that the process has finished.
   */
  public void processingFinished() throws InsightWizardException;

  /**
   * Informs the listener that the processing has been cancelled.
   */
  public void processingCancelled();

  /**
   * Sets the generated list of results for this process.
   *
   * @param	results	The generated list of results.
   */
  public void setResults(List results);
}
