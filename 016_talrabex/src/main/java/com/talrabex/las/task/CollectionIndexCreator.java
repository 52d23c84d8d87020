/*
 * Reads the XML zip file built for one collection and feeds its contents, through the reader's
 * parsers, to the shared exporter. execute() first takes the shared Luna API lock. It then calls
 * initReader() to get a fresh reader bean, wire the exporter into the reader's first two parsers
 * and point the reader at the zip file. Finally it runs init() and read() and always closes the
 * reader.
 */
package com.talrabex.las.task;

import com.talrabex.las.LASException;
import com.talrabex.las.export.ExportHandler;
import com.talrabex.las.util.ExceptionUtil;
import com.talrabex.las.util.io.FileHelper;
import com.talrabex.las.util.io.InsightReader;
import com.talrabex.las.util.xml.XMLParser;

import java.io.File;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This task reads the xml zip file created for the given collection and passes
 * its contents to the exporter through the export handlers.
 *
 */
public class CollectionIndexCreator extends AbstractTask {

    public static final long serialVersionUID = 549L;

    public static final String taskType = "collection-index-creator";

    protected final Log logger = LogFactory.getLog(getClass());

    protected InsightReader insightReader = null;

    public void execute() throws LASException {
        synchronized(getLunaApiLock()) {
            try {
                initReader();

                insightReader.init();
                logger.debug("loading...");
                insightReader.read();
            } catch (LASException le) {
                throw le;
            } catch (Exception e) {
                logger.error("execute(): " + e.getMessage());
                logger.error("execute(): " + e.getCause());
                e.printStackTrace();
                ExceptionUtil.throwLASException("error.single-collection-index-creation", e.getMessage());
            } finally {
                try {
                    // Close failures are ignored so that they cannot replace an exception already
                    // thrown from the try block.
                    insightReader.close();
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Expects the bean's parser list to hold at least two entries that are ExportHandlers.
     * Otherwise the index or cast error reaches execute(), which wraps it as
     * error.single-collection-index-creation.
     */
    public void initReader() throws Exception {
        insightReader = (InsightReader) applicationContext.getBean("insightReader");

        List<XMLParser> xmlParsers = insightReader.getXmlParsers();
        ((ExportHandler)xmlParsers.get(0)).setExporter(exporter);
        ((ExportHandler)xmlParsers.get(1)).setExporter(exporter);

        File inputFile = FileHelper.createXMLZipFile(directoryPath, prefix, institutionId, collectionId, vcId);
        insightReader.setResource(inputFile);
    }

    public String toString() {
        return taskType;
    }
}
