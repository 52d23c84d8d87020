/*
 * Sends annotations to a remote annotation library and deletes media records there. export
 * serializes an Annotation to XML, posts it with the current Shiro user's name, and reads the
 * reply back as an Annotation. deleteRecord sends a delete only for ids that match the inherited
 * media-id pattern.
 */
package com.selmevia.publisher.distribution.exporter;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.selmevia.insight.core.domain.Annotation;

import java.util.regex.Matcher;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;

/**
 * Exports annotations to luna
 */
public class AnnotationExporter extends LunaMediaCollectionExporter {

    /**
     * Defaults point at a local server; createUrl and removeUrl can be replaced through their
     * setters.
     */
    protected String loginURL = "http://localhost:8181/luna/servlet/login.htm";
    protected String createUrl = "http://localhost:8181/luna/servlet/annotation/library/add";
    protected String removeUrl = "http://localhost:8181/luna/servlet/annotation/library/remove";

    private final Log logger = LogFactory.getLog(getClass());


    /**
     * Returns the server's parsed reply, or null when serialization, the post or parsing throws,
     * since each exception is logged and swallowed.
     */
    public Annotation export(Annotation annot) {

        Annotation p = null;

        try {

            XmlMapper xmlMapper = new XmlMapper();
            String xml = xmlMapper.writeValueAsString(annot);

            Subject subject = SecurityUtils.getSubject();
            // The username comes from the Shiro subject's principal; with no principal, toString
            // throws, the generic catch logs it, and null is returned.
            p = (Annotation) lunaHttpClient.postForXml(createUrl + "?username=" + subject.getPrincipal().toString(), xml, Annotation.class);

            logger.debug("p = " + p);

            System.out.println("Received: " + xmlMapper.writeValueAsString(p));

        } catch (JsonProcessingException e) {
            logger.error("Json processing error", e);
        } catch (Exception e) {
            logger.error("Cannot export annotation", e);
        }

        return p;

    }

    @Override
    public void deleteRecord(String lunaMediaId) {

        // find accepts a match anywhere in the id, so an id that only contains a valid media id
        // still passes.
        Matcher matcher = lunaMediaIdPattern.matcher(lunaMediaId);
        boolean matched = false;

        try {
            if (matcher.find()) {
                matched = true;
            }
        } catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
        }

        // Ids that fail the pattern are only logged, never sent to the server.
        if (matched) {
            lunaHttpClient.deleteRecord(mediaRecordURL, lunaMediaId);
        } else {
            logger.info("deleteRecord(..): did not delete the media. given media id = " + lunaMediaId);
        }
    }

    public String getCreateUrl() {
        return createUrl;
    }

    public void setCreateUrl(String createUrl) {
        this.createUrl = createUrl;
    }

    public String getRemoveUrl() {
        return removeUrl;
    }

    public void setRemoveUrl(String removeUrl) {
        this.removeUrl = removeUrl;
    }
}
