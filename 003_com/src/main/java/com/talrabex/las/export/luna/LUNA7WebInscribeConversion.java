/*
 * Hands data held by an Exporter to a MediaCollectionMigrator. The exporter's template becomes XML
 * and is exported, and its media collection is exported to obtain a remote collection id. Media
 * records then go either as one file, read into a string and posted to a per-collection URL, or as
 * a zip file. convertTemplate and convertCollection log the migrator in first, but the record
 * methods do not. A main method wires the migrator and the exporter from two Spring contexts and
 * runs the steps in order.
 */
package com.talrabex.las.export.luna;

import com.talrabex.las.export.Exporter;
import com.talrabex.las.export.WebInscribeConversion;
import com.talrabex.las.util.xml.LASTemplateXMLParser;
import com.talrabex.las.util.xml.LASXMLParser;
import com.talrabex.las.util.xml.conversion.TemplateConversionHelper;
import com.selmevia.publisher.distribution.exporter.MediaCollectionMigrator;

import java.io.BufferedReader;
import java.io.FileReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class LUNA7WebInscribeConversion implements WebInscribeConversion {

    /**
     * Must be set through setCollectionMigrator before any conversion, because every conversion
     * method calls it without a null check.
     */
    protected MediaCollectionMigrator collectionMigrator = null;
    /** the LUNA library (editor) the records of one document are sent to: <libraryURL>/e/<collection>/record/distribution */
    protected String libraryURL = "http://localhost:8080/editor";
    protected final Log logger = LogFactory.getLog(getClass());
    protected Exporter exporter;
    
    public void init() {
    }
    
    @Override
    public String convertTemplate(Exporter exporter) {
        return convertTemplate(exporter, true);
    }
    
    @Override
    public String convertTemplate(Exporter exporter, boolean submit) {
        String result = null;
        TemplateConversionHelper tch = new TemplateConversionHelper(exporter);
        String xml = tch.transfer();

        try {
            if (collectionMigrator.login()) {
                result = collectionMigrator.exportTemplate(xml);
            }            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return result;
    }

    @Override
    public String convertCollection(Exporter exporter) {
        String lunaCollectionId = null;
        try {
            
            if(collectionMigrator.login()) {
                lunaCollectionId = collectionMigrator.export(exporter.getMediaCollection(), exporter.getEntityConversionHelper().getTemplateName());
                logger.debug("lunaCollectionId = " + lunaCollectionId);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        return lunaCollectionId;
    }

    public String convertMediaRecordsPerDocument(String publisherMediaFilePath, String lunaCollectionId) {
        String result = null;
        
        BufferedReader bf = null;
        StringBuilder builder = new StringBuilder();
        try {
            // FileReader decodes with the platform default charset, and the whole file is held in
            // memory before sending.
            bf = new BufferedReader(new FileReader(publisherMediaFilePath));
            String s = null;
            // readLine drops line breaks, so a newline is put back after each line.
            while((s = bf.readLine()) != null) {
                builder.append(s).append('\n');
            }           
        } catch(Exception e) {
            e.printStackTrace();
            // A read failure is rethrown unchecked, while a send failure below only yields a null
            // result.
            throw new RuntimeException(e);
        } finally {
            try {
                bf.close();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }       
        
        try {
            // The record URL is set on the migrator before each send, so it follows the
            // lunaCollectionId passed to this call.
            collectionMigrator.setMediaRecordURL(libraryURL + "/e/" + lunaCollectionId + "/record/distribution");
            String xml = builder.toString();
            result = collectionMigrator.exportMediaRecord(xml);              
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        return result;
    }
    
    public String convertMediaRecords(String mediaRecordsZipFile, String lunaCollectionId) {
        String result = null;
        try {  
            // The zip path and the collection id go to the migrator together; on failure the
            // collection id is logged and null is returned.
            result = collectionMigrator.exportMediaRecordsZipFile(lunaCollectionId, mediaRecordsZipFile);
            System.out.println(">>>>>>>>>>>>>>>>>>----------------->>>>>>>>>>>>>>>>>>>>>>>>>-------------------->>>>>>>>>>>>>>>>>---------" + result);
        } catch(Exception e) {
            e.printStackTrace();       
            logger.error("Migrating failed for collection " + lunaCollectionId, e);
        }
        return result;
    }
    
    /**
     * Runs a template, collection and media record conversion against local Spring configuration
     * and files. Usage: LUNA7WebInscribeConversion [template file [media record file]] (the
     * template and a record of a LAS archive); the library and its account come from
     * collection-export.xml (las.editor.url, las.migrator.username / password).
     */
    public static void main(String[] args) {
        LUNA7WebInscribeConversion conversion = null;
        Exporter exporter = null;

        //Create the conversion obj
        conversion = new LUNA7WebInscribeConversion();

        // collection-export.xml supplies the migrator and an optional libraryURL bean, while
        // las-task.xml supplies the exporter.
        ApplicationContext applicationContextForExport = new ClassPathXmlApplicationContext(
                "collection-export.xml");
        
        ApplicationContext applicationContext = new ClassPathXmlApplicationContext(
                "las-task.xml");
        MediaCollectionMigrator collectionMigrator = (MediaCollectionMigrator)applicationContextForExport.getBean("mediaCollectionMigrator");
        conversion.setCollectionMigrator(collectionMigrator);
        // Without a libraryURL bean, the field's default value stays in place.
        if (applicationContextForExport.containsBean("libraryURL")) {
            conversion.setLibraryURL((String) applicationContextForExport.getBean("libraryURL"));
        }
        // The login result is not checked here; convertTemplate and convertCollection log in again
        // on their own.
        collectionMigrator.login();
 
        //Create the Exporter and TemplateXmlParser objects, seed them with values
        exporter = (Exporter)applicationContext.getBean("exporter");
        exporter.init();
        
        // The template must be parsed into the exporter before the conversions below, because each
        // of them reads collection and template data from it.
        LASTemplateXMLParser templateParser = new LASTemplateXMLParser();
        templateParser.setExporter(exporter);
        templateParser.init();         
        String templatePath = args.length > 0 ? args[0] : "C:\\tmpLuna7\\template~ExampleOrgEXM~66~66.xml"; //using a file path
        templateParser.parse(templatePath); //Now we get an exporter populated with a collection template.

        //call the APIs
        testConvertTemplateExporter(exporter, conversion);
        testConvertCollection(exporter, conversion);
        testConvertMediaRecord(exporter, conversion, args.length > 1 ? args[1] : "C:\\tmpLuna7\\ExampleOrgEXM~66~66~37847~100575.xml");
    }
    
    private static void testConvertTemplateExporter(Exporter exporter, LUNA7WebInscribeConversion conversion) {
        conversion.convertTemplate(exporter);
    }
    
    private static void testConvertCollection(Exporter exporter, LUNA7WebInscribeConversion conversion) {
        conversion.convertCollection(exporter);
    }

    private static void testConvertMediaRecord(Exporter exporter, LUNA7WebInscribeConversion conversion, String mediaRecordPath) {

        //0, Migrate the collection and get a luna collection ID.
        String lunaCollectionId = conversion.convertCollection(exporter);
        
        // The record file is parsed into the same exporter, with ancillary index value emission
        // turned off, before the media list is built. The raw file, not the parsed media, is what
        // gets uploaded.
        LASXMLParser parser = new LASXMLParser();
        parser.setExporter(exporter);
        parser.setEmitAncillaryIndexValueRequired(false);
        parser.init();
        parser.parse(mediaRecordPath);        
        exporter.createMediaListToSave();
        
        //2, Save all the media records per doc
        conversion.convertMediaRecordsPerDocument(mediaRecordPath, lunaCollectionId);
    }

    public MediaCollectionMigrator getCollectionMigrator() {
        return collectionMigrator;
    }

    public void setCollectionMigrator(MediaCollectionMigrator m) {
        this.collectionMigrator = m;
    }

    public String getLibraryURL() {
        return libraryURL;
    }

    public void setLibraryURL(String libraryURL) {
        this.libraryURL = libraryURL;
    }
}
