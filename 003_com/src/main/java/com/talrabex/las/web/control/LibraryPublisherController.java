/*
 * Publishes the logged-in collection's archive through an injected conversion. formBackingObject
 * fills the form's SchedulerInformation from the session login. onSubmit checks that the posted
 * collId names that same collection and then sets up the exporter. It parses the template entry
 * found in the archive zip, then converts the template, the collection and the media records, in
 * that order. Failures are only logged, and "task-migrated" still renders, with "migrated" set to
 * "true" only on success.
 */
package com.talrabex.las.web.control;

import com.talrabex.las.command.SchedulerInformation;
import com.talrabex.las.export.Exporter;
import com.talrabex.las.export.luna.LUNA7WebInscribeConversion;
import com.talrabex.las.security.Login;
import com.talrabex.las.util.xml.LASTemplateXMLParser;
import com.selmevia.publisher.distribution.CollectionDistribution;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class LibraryPublisherController extends SimpleFormController {

    protected final Log logger = LogFactory.getLog(this.getClass());
    protected LUNA7WebInscribeConversion luna7LibraryConversion;
    protected Exporter exporter = null;
    protected CollectionDistribution collectionDistribution = null;
    protected String directoryPath = null;

    /*
     *  Over riding this method to just send a SchedulerInformation object.
     *  The collectionId is retrieved from the logged in session
     *  and sent to the controller.
     */
    @Override
    protected Object formBackingObject(HttpServletRequest request) throws Exception {
        SchedulerInformation schedulerInformation = new SchedulerInformation();
        Object obj = request.getSession(true).getAttribute("login");
        // With no Login in the session, the form object keeps its default ids, and the submit step
        // later refuses it.
        if (obj != null && obj instanceof Login) {
            Login login = (Login)obj;
            schedulerInformation.setInstitutionId(login.getInstitutionId());
            schedulerInformation.setCollectionId(login.getCollectionId());
            schedulerInformation.setVcId(login.getVcId());
        }
        return schedulerInformation;
    }

    @Override
    public ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors) throws ServletException, IOException {
        // Initialization happens before the try block, so an exception from init escapes onSubmit
        // instead of being logged like the steps below.
        luna7LibraryConversion.init();
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            String collectionId = request.getParameter("collId");
            // Only the archive of the collection logged in to (institution-collection-vc, as the
            // form gives it) is published.
            Object loginObj = request.getSession(true).getAttribute("login");
            if (!(loginObj instanceof Login)) {
                throw new Exception("No logged in collection");
            }
            Login login = (Login) loginObj;
            // The expected id joins the institution, collection and vc ids with hyphens. For
            // example, institution 12, collection 34 and vc 5 accept only collId "12-34-5". A
            // missing collId also fails, because equals(null) is false.
            if (!(login.getInstitutionId() + "-" + login.getCollectionId() + "-" + login.getVcId()).equals(collectionId)) {
                throw new Exception("Not the logged in collection: " + collectionId);
            }
            // For that id, the archive is directoryPath, then the platform separator, then
            // "las-12-34-5.xml.zip".
            String archiveFile = directoryPath + File.separator + "las-" + collectionId + ".xml.zip";

            // Set up the exporter
            exporter.setCollectionDistribution(collectionDistribution);
            exporter.init();

            // Parse the template from the archive
            LASTemplateXMLParser templateParser = new LASTemplateXMLParser();
            templateParser.setExporter(exporter);
            templateParser.init();
            InputStream templateStream = getTemplateFromArchive(archiveFile);
            // The name passed with the stream is built from collId rather than from the zip
            // entry's real name, which only has to start with "template-".
            templateParser.parse(templateStream, "template-" + collectionId + ".xml");

            // Convert template
            luna7LibraryConversion.convertTemplate(exporter);

            // Get Lunacollection Id
            String lunaCollectionId = luna7LibraryConversion.convertCollection(exporter);
            if (lunaCollectionId == null) {
                throw new Exception("Migrating collection failed");
            }

            // Process media
            luna7LibraryConversion.convertMediaRecords(archiveFile, lunaCollectionId);

            map.put("migrated", "true");
        } catch (Exception e) {
            // Only the logger records the failure. The view must tell success from the absence of
            // "migrated".
            logger.error("migrating to library failed", e);
        }

        return new ModelAndView("task-migrated", "map", map);
    }

    /*
     *	Take the zip file and extract out the template
     */
    private InputStream getTemplateFromArchive(String archivePath) throws Exception {
        // Scans entries in archive order and returns the stream positioned at the first entry
        // whose name starts with "template-", so reads yield only that entry's bytes. The stream
        // stays open for the caller. If no entry matches, the stream is closed and EOFException is
        // thrown.
        ZipInputStream zin = new ZipInputStream(new FileInputStream(archivePath));
        ZipEntry e;

        while ((e = zin.getNextEntry()) != null) {
            if (e.getName().startsWith("template-")) {
                return zin;
            }
        }
        zin.close();
        throw new EOFException("Cannot find template");
    }

    public LUNA7WebInscribeConversion getLuna7LibraryConversion() {
        return this.luna7LibraryConversion;
    }

    public void setLuna7LibraryConversion(LUNA7WebInscribeConversion luna7LibraryConversion) {
        this.luna7LibraryConversion = luna7LibraryConversion;
    }

    public Exporter getExporter() {
        return this.exporter;
    }

    public void setExporter(Exporter exporter) {
        this.exporter = exporter;
    }

    public CollectionDistribution getCollectionDistribution() {
        return this.collectionDistribution;
    }

    public void setCollectionDistribution(CollectionDistribution collectionDistribution) {
        this.collectionDistribution = collectionDistribution;
    }

    public String getDirectoryPath() {
        return directoryPath;
    }

    public void setDirectoryPath(String directoryPath) {
        this.directoryPath = directoryPath;
    }
}
