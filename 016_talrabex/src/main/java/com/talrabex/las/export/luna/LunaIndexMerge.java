/*
 * Collects collection ids in the order they are added and, on merge, hands that whole list to the
 * importer's generateSearchIndexByCollectionId, logging and returning its response. The importer
 * starts as null, so setImporter must be called before merge. Media collections can also be added,
 * but merge never reads them.
 */
package com.talrabex.las.export.luna;

import com.talrabex.las.export.IndexMerge;
import com.selmevia.insight.core.domain.ActionResponse;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.importer.ImporterFacade;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LunaIndexMerge implements IndexMerge {

  /** Logger for this class and subclasses */
  protected final Log logger = LogFactory.getLog(getClass());
  protected List<String> collectionsToMerge = null;
  protected List<MediaCollection> mediaCollectionToMerge = null;
  protected ImporterFacade importer = null;

  public LunaIndexMerge() {
    super();
    collectionsToMerge = new ArrayList<String>();
    mediaCollectionToMerge = new ArrayList<MediaCollection>();
  }

  /**
   * Currently collectionId is used identifier for index path.
   */
  public void addCollectionToMerge(String dirName) {
    collectionsToMerge.add(dirName);
  }

  public void addMediaCollection(MediaCollection mc) {
    mediaCollectionToMerge.add(mc);
  }

  public ActionResponse merge() {
    // The id list is passed as it stands and is not cleared afterwards, so a second merge call
    // includes every id added before the first.
    ActionResponse response = importer.generateSearchIndexByCollectionId(collectionsToMerge);
    logger.debug("merge: response = " + response);
    return response;
  }

  public ImporterFacade getImporter() {
    return this.importer;
  }

  public void setImporter(ImporterFacade importer) {
    this.importer = importer;
  }

}
