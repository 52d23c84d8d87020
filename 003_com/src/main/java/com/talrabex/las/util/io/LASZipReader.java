/*
 * Loads one zipped LAS archive: it parses the archive's template entry, then each entity entry
 * that the database lists as not yet indexed, and records a status message from the entity
 * parser's report. init() must run before read() or prePopulateCollectionInfo(), because it takes
 * the institution, collection and vc ids from the resource name. The parser list must hold the
 * template parser at index 0 and the entity parser at index 1, and the AncillaryIndexDAO must be
 * set before read() queries it.
 */
package com.talrabex.las.util.io;

import com.talrabex.las.LASException;
import com.talrabex.las.util.xml.LASTemplateXMLParser;
import com.talrabex.las.util.xml.XMLParser;
import com.selmevia.publisher.common.io.ZipReader;
import com.selmevia.publisher.common.util.db.DBUtil;
import com.selmevia.publisher.dao.AncillaryIndexDAO;
import com.selmevia.publisher.domain.AncillaryIndex;
import com.selmevia.publisher.domain.Report;

import java.io.File;
import java.io.Reader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;

/**
 * LASZipReader is the subclass of a PublisherReader responsible for accessing to an zipped file
 * that contains to-be-loaded data.
 *
 *
 */

public class LASZipReader extends ZipReader implements InsightReader {

	protected final Log logger = LogFactory.getLog(getClass());
	protected InsightWriter insightWriter = null;
	protected List <XMLParser> xmlParsers = null;
	/**
	 * For a resource ending in "las-inst1-5-vc2.xml.zip", the groups are "inst1", "5" and "vc2";
	 * because the first group is greedy, any extra hyphens end up in the institution id.
	 */
	protected Pattern institutionCollectionPattern = Pattern.compile("las\\-(.+)\\-(.+)\\-(.+)\\.xml.zip");
	protected String statusMessage = null;
	protected String institutionId = null;
	protected String collectionIdStr = null;
	protected String vcId = null;
	// The DAO for AncillaryIndex object is used to access the DB to retrieve meta data including
	// the number of indexed entries.
	protected AncillaryIndexDAO ancillaryIndexDAO = null;
	/**
	 * Holds the stream for the entry being parsed; readEntry sets it and closes it again.
	 */
	protected Reader reader = null;


	@Override
	public InsightWriter getInsightWriter() {
		// No writer is kept, and setInsightWriter ignores its argument.
		return null;
	}


	@Override
	public void init() throws LASException {
	    // The status is cleared so that an earlier run's message is not reported; the ids are then
	    // taken again from the current resource.
	    super.init();
	    statusMessage = null;
	    populateInstitutionCollectionIds();
	}

	public void populateInstitutionCollectionIds() {
		Matcher matcher = institutionCollectionPattern.matcher(resource.toString());
		try {
		// Each match overwrites the three ids, so the last match wins; without a match they keep
		// their earlier values (null on a fresh reader).
		while (matcher.find()) {
			institutionId = matcher.group(1);
			collectionIdStr = matcher.group(2);
			vcId = matcher.group(3);
		}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public long numberOfIndexedEntries(String institutionId, long collectionId, String vcId) {
		// Stays 0 when the query or the transaction fails, after the rollback.
		long totalNumber = 0;
		try {
			ancillaryIndexDAO.beginTransaction();
			totalNumber = ancillaryIndexDAO.numberOfIndexedEntries(institutionId, collectionId, vcId);
			ancillaryIndexDAO.commitTransaction();
		}
		catch (Exception e) {
			DBUtil.rollback();
		}
		return totalNumber;
	}

	public List<AncillaryIndex> findUnindexedEntityIds(String institutionId, String collectionId,
			String vcId) {
		// Stays null on any failure; a collection id that is not numeric, or is null, fails in
		// Long.valueOf inside the try and ends up here.
		List<AncillaryIndex> list = null;
		try {
			ancillaryIndexDAO.beginTransaction();
			list = ancillaryIndexDAO.findUnindexedEntries(institutionId,
					Long.valueOf(collectionId).longValue(), vcId);
			ancillaryIndexDAO.commitTransaction();
		}
		catch (Exception e) {
			logger.error("findUnindexedEntityIds(..): " + e.getMessage(), e);
			DBUtil.rollback();
		}
		return list;
	}

	/**
	 * Reads the template entry and then every unindexed entity entry of the zipped file.
	 * @return Object
	 */
	@Override
	public Object read() {


		byte[] temp = null;
		// The template parser is expected at index 0 and the entity parser at index 1; a list with
		// fewer entries throws here.
		XMLParser templateXmlParser = xmlParsers.get(0);
		XMLParser xmlParser = xmlParsers.get(1);
		templateXmlParser.init();
		xmlParser.init();
		boolean entityRead = false;

        String fileName = ((File) getResource()).toString();
        // "/dir/las-inst1-5-vc2.xml.zip" becomes "/dir/template-inst1-5-vc2.xml", and the
        // substring on the next line drops the directory, leaving "template-inst1-5-vc2.xml".
        String templateName = fileName.replaceAll("las-", "template-").replaceAll(".zip", "");
        templateName = templateName.substring(templateName.lastIndexOf("template-"));
        try {
        		logger.info("read(): reading template file:" +  templateName);
                readEntry(templateXmlParser, templateName);
        }
        catch(Exception re) {
        	re.printStackTrace();
        }
        finally {
        	templateXmlParser.close();
  	    }

        int count = 0;

        // When this returns null, for example because the ids were not parsed, no entity entries
        // are read, but the finally block still reports.
        List<AncillaryIndex> aiList = findUnindexedEntityIds(institutionId, collectionIdStr, vcId);
        String entityFilenamePrefix = institutionId + "-" + collectionIdStr + "-" + vcId;

        if (aiList != null) {
        	logger.info("read(): will read " + aiList.size() + " file(s).");
        }
        else {
        	logger.info("read(): will read no file.");
        }

        try {
          if (aiList != null) {
          for (AncillaryIndex ai: aiList) {
            String entryName = entityFilenamePrefix + "-" + ai.getEntityId() + ".xml";

            logger.info("read(): Reading entry = " + entryName);

            // Logs every 100th entry; it logs every entry when the list has fewer than 100.
            if (count %100 == 0 || aiList.size() < 100) {

            logger.info("read(): Reading entry " + count + ", " + entryName);

            }
            count++;

          // A failing entry is logged and skipped so the rest still load; the parser is flushed
          // after each entry whether or not the parse succeeded.
          try {
              readEntry(xmlParser, entryName);

              if (entityRead == false) {
            	  entityRead = true;
              }
          }
          catch(Exception re) {
        	re.printStackTrace();
        	logger.error("entryName = " + entryName);
          }
          finally {
            try {
         	  xmlParser.flush();
            }
            catch (Exception e) {
              e.printStackTrace();
              logger.error("read(): export: " + e.getMessage() + ", file entry = " + entryName);
            }
          }

          logger.debug("read(): have read entry = " + entryName);
          }
          }
        }
        finally {

          // Runs even if the loop throws, so the parser is closed and statusMessage is set on
          // every path.
          xmlParser.close();

          // Report on the outcome.
          Report report = xmlParser.getReport();
          reportResponse(report);
        }

		// Always returns null.
		return temp;
	}

	protected void reportResponse(Report report) {
		long totalNumber = 0;

			try {
			  // Uses the database count of indexed entries, not the parser's own count; if this
			  // fails, the count reported is 0.
			  totalNumber = numberOfIndexedEntries(institutionId, Long.valueOf(collectionIdStr), vcId);
			}
			catch (Exception e) {
				e.printStackTrace();
				logger.error("reportResponse(..): " + e.getMessage());
			}


		report.setTotalNumberOfSuccess(totalNumber);
		// This value is what statusMessage() later returns.
		statusMessage = report.report();
	}

	protected void readEntry(XMLParser parser,String entryName) {
		// The reader is closed in the finally block even when parsing throws; the exception still
		// goes up to the caller.
		reader = openReader(entryName);
		try {
          parser.parse(new InputSource(reader),entryName);
        }
        finally {
          closeReader();
        }
	}


	@Override
	public void setInsightWriter(InsightWriter w) {
	}


	@Override
	public void setResource(Object r) {
		resource = r;

	}

	@Override
	public void setXmlParsers(List<XMLParser> parsers) {
		xmlParsers = parsers;
	}


	@Override
	public List<XMLParser> getXmlParsers() {
		return xmlParsers;
	}


	@Override
	public String statusMessage() {
		return statusMessage;
	}

	@Override
	public AncillaryIndexDAO getAncillaryIndexDAO() {
		return ancillaryIndexDAO;
	}

	@Override
	public void setAncillaryIndexDAO(AncillaryIndexDAO dao) {
		ancillaryIndexDAO = dao;
	}

	@Override
	public void prePopulateCollectionInfo() {
		XMLParser defaultXmlParser = xmlParsers.get(0);
		// Does nothing unless the first parser is an LASTemplateXMLParser.
		if (defaultXmlParser instanceof LASTemplateXMLParser) {
			LASTemplateXMLParser templateXmlParser = (LASTemplateXMLParser) defaultXmlParser;
			templateXmlParser.init();
			String fileName = ((File) getResource()).toString();
			String templateName = fileName.replaceAll("las-", "template-").replaceAll(".zip", "");
			templateName = templateName.substring(templateName.lastIndexOf("template-"));
        	try {
        			logger.info("prePopulateCollectionInfo(): reading template file: " + templateName);
        			readEntry(templateXmlParser, templateName);
                    // Skipped when parsing throws, so the parsing stage is reset only after a
                    // successful read of the template.
                    templateXmlParser.resetParsingStage();
        	}
        	catch(Exception re) {
        		re.printStackTrace();
        	}
        	finally {
        		templateXmlParser.close();
        	}

		}

	}

}
