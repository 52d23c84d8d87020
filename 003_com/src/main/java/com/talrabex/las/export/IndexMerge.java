/*
 * Contract for gathering collection names and merging them, with the ImporterFacade it works
 * through set from outside.
 */
package com.talrabex.las.export;

import com.selmevia.insight.core.domain.ActionResponse;
import com.selmevia.insight.importer.ImporterFacade;

public interface IndexMerge {
    public void addCollectionToMerge(String aCollectionName);
    public ActionResponse merge();
    public void setImporter(ImporterFacade aImporter);
    public ImporterFacade getImporter();
}
