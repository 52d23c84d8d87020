/*
 * Saves and deletes publisher media through the inherited Solr DAO, adding fields to each record
 * before it is written. Before a save, each media builds its Solr input document and then gains
 * copies of its fields for sorting, a composite id_sortable key and, for Book or MISC media with a
 * full-text URL, the fetched text with invalid XML characters removed. After the Solr save, status
 * is set to 10, and for insight-sourced media the matching ancillary index row is updated inside
 * its own transaction. The lookup methods return null.
 */
package com.selmevia.publisher.dao;

import com.selmevia.publisher.common.dao.SolrMediaDAO;
import com.selmevia.publisher.common.domain.PublisherMedia;
import com.selmevia.publisher.common.util.db.DBUtil;
import com.selmevia.publisher.common.util.net.LunaURLContent;
import com.selmevia.publisher.domain.AncillaryIndex;
import org.apache.xerces.util.XMLChar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.solr.common.SolrException;

public class SolrServerMediaDAO extends SolrMediaDAO {

    /**
     * Matches a field named exactly simpleSearchField or any name ending in _sortable, such as
     * title_sortable; either one suggests the record was adjusted before.
     */
    protected Pattern adjustedRecordPattern = Pattern
            .compile("^simpleSearchField$|_sortable$");
    /**
     * Fields matching this get no sortable copy: exactly simpleSearchField, id or
     * referenceMediaId, names starting with _luna_, urlSize, urlSource or refUrlSize, and names
     * ending in _dt; for example urlSizeThumb is skipped and title is copied.
     */
    protected Pattern excludingPattern = Pattern
            .compile("^simpleSearchField$|^_luna_|^id$|^urlSize|"
                    + "^urlSource|^refUrlSize|" + "^referenceMediaId$|_dt$");

    /**
     * Lookups are not implemented here; each returns null whatever its arguments.
     */
    @Override
    public PublisherMedia findByPrimaryKey(Long id) {
        return null;
    }

    public List<PublisherMedia> findAll(int startIndex, int fetchSize) {
        return null;
    }

    @Override
    public List<PublisherMedia> findByExample(
            PublisherMedia exampleInstance, String[] excludeProperty) {
        return null;
    }

    @Override
    public PublisherMedia save(PublisherMedia entity) {

        // The document is prepared first, then extended with the sortable and full-text fields,
        // and only then passed to super.save.
        entity.prepareSolrInputDocument();
        addSortableFieldForBackwardCompatibility(entity);
        addFullTextSearchFieldForBook(entity);

        entity = super.save(entity);

        // A fresh ancillary DAO is created for each call; only insight-sourced media use it.
        AncillaryIndexDAO ancillaryIndexDAO = new HibernateAncillaryIndexDAO();

        // status recorded after the media has been saved in Solr
        entity.setStatus(10);

        // A SolrException is rethrown unchanged, while any other failure calls DBUtil.rollback()
        // and is rethrown wrapped, even though the Solr save has already completed.
        try {
            if (PublisherMedia.SOURCE_INSIGHT.equals(entity.getSource())) {
                recordStatus(entity, ancillaryIndexDAO);
            }
        } catch (SolrException se) {
            se.printStackTrace();
            logger.debug(se.getMessage());
            throw se;
        } catch (Exception e) {
            DBUtil.rollback();
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        logger.debug("save(..): saved media: " + entity);
        return entity;
    }

    @Override
    public void delete(PublisherMedia entity) {
        entity.prepareSolrInputDocument();
        super.delete(entity);
    }

    protected void recordStatus(PublisherMedia m,
            AncillaryIndexDAO ancillaryIndexDAO) {

        // The transaction is committed only on the branch where the row is found.
        ancillaryIndexDAO.beginTransaction();

        // The row is looked up by institution, collection, unique collection, media and object
        // ids.
        AncillaryIndex ai = ancillaryIndexDAO.findEntryByMedia(
                m.getInstitutionId(), Long.valueOf(m.getCollectionId()),
                m.getUniqueCollectionId(), m.getMediaId(), m.getObjectId());

        // The previous status is kept only for the log message.
        int prevStatus = 0;

        if (ai != null) {
            prevStatus = ai.getStatus();
            ai.setStatus(m.getStatus());
            ai.setLastIndexedDate(new Date());
            ancillaryIndexDAO.save(ai);
            ancillaryIndexDAO.commitTransaction();
            logger.info("Saved an ancillary index for media id = "
                    + ai.getMediaId() + " with the new status = "
                    + ai.getStatus() + ", the previous status = " + prevStatus);
        } else {
            logger.error("Could not find the AncillaryIndex record for media id: "
                    + m.getMediaId());
        }
    }

    /**
     * Records a warning, but does not stop, when a field matches adjustedRecordPattern. Every
     * field not matching excludingPattern is copied under its name plus PublisherMedia._SORTABLE
     * with the same value. It also adds id_sortable, built from institution, collection, unique
     * collection, object and media ids joined by "~", so 1, 2, u, 3, 4 gives "1~2~u~3~4".
     */
    protected void addSortableFieldForBackwardCompatibility(PublisherMedia pm) {
        logger.debug("populateAdditionalFields(..)");
        Set<String> fieldnameSet = pm.getFieldNames();

        boolean alreadyAdjustedRecord = false;
        // Names are collected first and fields are added after the loop, so the set is not added
        // to while it is being iterated.
        List<String> filedsNeedingToBeAdjusted = new ArrayList<String>();
        List<String> alreadyAdjustedFields = new ArrayList<String>();
        for (String fieldName : fieldnameSet) {
            Matcher matcher = adjustedRecordPattern.matcher(fieldName);
            Matcher excludingMatcher = excludingPattern.matcher(fieldName);
            try {
                // Each matching name is recorded once, because the pattern can match a name in
                // only one place; the break only shortens the first match.
                while (matcher.find()) {
                    alreadyAdjustedFields.add(fieldName);
                    if (alreadyAdjustedRecord == false) {
                        alreadyAdjustedRecord = true;
                        // break at the first matching
                        break;
                    }
                }

                boolean shouldExclude = false;

                if (excludingMatcher.find()) {
                    shouldExclude = true;
                }

                if (shouldExclude == false) {
                    filedsNeedingToBeAdjusted.add(fieldName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // luna system internal id
        pm.addField(
                "id_sortable",
                pm.getInstitutionId() + "~" + pm.getCollectionId() + "~"
                        + pm.getUniqueCollectionId() + "~" + pm.getObjectId()
                        + "~" + pm.getMediaId());

        if (alreadyAdjustedRecord) {
            logger.warn("Check the data for PublisherMedia, id: "
                    + pm.id()
                    + ". The fields and values might have been already adjusted"
                    + " for backward compatibility since the fields include: "
                    + alreadyAdjustedFields);
        }

        // id_sortable was added after the names were collected, so it gets no copy of its own.
        for (String fieldName : filedsNeedingToBeAdjusted) {
            pm.addField(fieldName + PublisherMedia._SORTABLE,
                    pm.getFieldValue(fieldName));
        }

        logger.debug("prepareSolrInputDocumentForBackwardCompatibility(..): prepared publisher media = "
                + pm);
    }

    /**
     * Text is fetched only when fullTextUrl is non-null and mediaType is "Book" (bookText) or
     * "MISC" (fullText). For any other type nothing is fetched, and fetch errors are printed and
     * swallowed, so the save goes on without the field.
     */
    protected void addFullTextSearchFieldForBook(PublisherMedia pm) {

        pm.getSolrInputDocument();
        String url = pm.fullTextUrl();

        if (url != null) {

			/*
			 * Obtain the full text content from the full text URL.
			 */
            LunaURLContent luc = new LunaURLContent();
            String fieldValue = null;
            try {
                logger.info("prepareSolrInputDocument(): obtaining fulltext data at: "
                        + url);
                if (("Book").equals(pm
                        .getFieldValue("mediaType"))) {
                    fieldValue = luc.bookText(url);
                } else if (("MISC").equals(pm
                        .getFieldValue("mediaType"))) {
                    logger.debug("exports full text index field value for misc.");
                    fieldValue = luc.fullText(url);
                }

                if (fieldValue != null) {
                    logger.info("prepareSolrInputDocument(): obtained fulltext data: length = "
                            + fieldValue.length());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (fieldValue != null) {
				/*
				 * strip out an invalid character so that the full indexing won't be
				 * prevented.
				 */
                String newValue = stripInvalidXmlCharacters(fieldValue);

                // The comparison only decides whether to log; the stripped value is used either
                // way.
                if (newValue.equals(fieldValue) == false) {
                    logger.info("Invalid XML character(s) detected and removed!");
                    fieldValue = newValue;
                }

                pm.addField(PublisherMedia.FULL_TEXT_SEARCH_FIELD,
                        fieldValue);
            }
        }
    }

    /**
     * A null list returns null. All entities are prepared before the single batch save.
     */
    @Override
    public List<PublisherMedia> save(List<PublisherMedia> entities) {

        if (entities == null) {
            return null;
        }

		/* need to prepare the publisherMedia objects. */
        for (PublisherMedia entity : entities) {
            entity.prepareSolrInputDocument();
            addSortableFieldForBackwardCompatibility(entity);
            addFullTextSearchFieldForBook(entity);
        }

        entities = super.save(entities);
        AncillaryIndexDAO ancillaryIndexDAO = new HibernateAncillaryIndexDAO();

        // The first failing entity aborts the loop; ancillary rows already committed for earlier
        // entities stay committed.
        for (PublisherMedia entity : entities) {
            entity.setStatus(10);

            try {
                if (PublisherMedia.SOURCE_INSIGHT.equals(entity.getSource())) {
                    recordStatus(entity, ancillaryIndexDAO);
                }
            } catch (SolrException se) {
                se.printStackTrace();
                logger.debug(se.getMessage());
                throw se;
            } catch (Exception e) {
                DBUtil.rollback();
                e.printStackTrace();
                throw new RuntimeException(e);
            }

        }

        return entities;
    }

    /**
     * This method ensures that the output String has only valid XML
     * characters, checked one char at a time.
     *
     * @param input
     *            The String whose non-valid characters we want to remove.
     * @return The input String, stripped of non-valid characters.
     */
    public static String stripInvalidXmlCharacters(String input) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (XMLChar.isValid(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
