package com.talrabex.las.insight.entity;

import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ResultsControllerInterface;
import com.talrabex.insight.server.ResultsProgressListener;

/**
 * A results listener which receives notifications about progress of the search.
 * This ProgressListener is not a thread safe implementation.
 */
public class LASResultProgressListener implements ResultsProgressListener, ResultsControllerInterface {

  /**
   * Keeps the last counts reported by setResultCounts; nothing in this class reads them.
   */
  protected int totalHitCount = 0;
  protected int actualCount = 0;

  /**
   * Returns a GroupInformation object; always null here.
   */
  public GroupInformation getGroupInfo() {
    // Always null: this listener keeps no group information.
    return null;
  }

  /**
   * For UI use. Called when the request is sent and before receipt
   */
  public void findingPage() {}

  /**
   * For UI use. Called when the results have all been loaded
   */
  public void resultLoadComplete() {}

  /**
   * For UI use. TODO: clarify the difference with result loaded complete.
   */
  public void resultLoadFailed() {}

  /**
   * TODO: clarify what is the purpose of this.
   */
  public void serverContacted(boolean successful) {}

  /**
   * This is where we could report the state of the Result Processing thing.
   */
  public void setResultCounts(int thteTotalHitCount, int theActualCount) {
    // Both counts are overwritten on each call, not added to earlier values.
    totalHitCount = thteTotalHitCount;
    actualCount = theActualCount;
  }

  public void setResultProgress(int theProgress) {
  }

  public void allResultsGathered() {
  }
}
