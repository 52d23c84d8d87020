/*
 * Calls run in order: set the output directory and ids, call initOutput, call any of the write
 * methods, then call close. initOutput opens records.xml with the opening root tag. Each
 * writeMediaRecord appends one marshalled record, and close appends the closing tag. A failed
 * initOutput leaves folder null, which makes the collection and template writes do nothing.
 */
package com.selmevia.publisher.distribution;

import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.publisher.common.domain.PublisherMedia;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes a distribution of an exported collection into its own folder under the output
 * directory ("institutionId-collectionId-uniqueCollectionId"): the collection (collection.xml),
 * its template (template.xml) and its media records (records.xml). Without an output directory
 * nothing is written.
 */
public class CollectionDistribution {

	protected final Log logger = LogFactory.getLog(getClass());

	protected String outputDirectory = null;
	protected String institutionId = null;
	protected Long collectionId = null;
	protected Long uniqueCollectionId = null;
	/**
	 * initOutput sets this even when no directory is configured, and close clears it.
	 */
	protected boolean outputInitialized = false;
	protected File folder = null;
	protected Writer records = null;
	protected Marshaller recordMarshaller = null;

	/**
	 * Opens the folder of the collection (ids set before) and starts its records file.
	 */
	public void initOutput() {
		outputInitialized = true;
		if (outputDirectory == null) {
			return;
		}
		try {
			// For example, institution abc, collection 12 and unique id 345 give the folder
			// abc-12-345. A null id shows as null in the name.
			folder = new File(outputDirectory, institutionId + "-" + collectionId + "-" + uniqueCollectionId);
			folder.mkdirs();
			records = new OutputStreamWriter(Files.newOutputStream(new File(folder, "records.xml").toPath()), StandardCharsets.UTF_8);
			records.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<publisherMedias>\n");
			recordMarshaller = JAXBContext.newInstance(PublisherMedia.class).createMarshaller();
			// JAXB_FRAGMENT stops a declaration being written before every record, since the file
			// already starts with one.
			recordMarshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
		} catch (Exception e) {
			logger.error("initOutput(): " + e.getMessage(), e);
			folder = null;
		}
	}

	public void writeMediaCollection(MediaCollection mc) {
		if (folder == null) return;
		try {
			Marshaller m = JAXBContext.newInstance(MediaCollection.class).createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			// Overwrites any earlier collection.xml in the folder.
			m.marshal(mc, new File(folder, "collection.xml"));
		} catch (JAXBException e) {
			logger.error("writeMediaCollection(..): " + e.getMessage(), e);
		}
	}

	public void writeXml(String xml, MediaCollection mc) {
		if (folder == null || xml == null) return;
		try {
			// The template markup is stored as given, encoded as UTF-8, and replaces an earlier
			// template.xml.
			Files.write(new File(folder, "template.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			logger.error("writeXml(..): " + e.getMessage(), e);
		}
	}

	/**
	 * Synchronized with close, so records from several threads do not interleave and none is
	 * written after the closing tag.
	 */
	public synchronized void writeMediaRecord(PublisherMedia pm) {
		if (records == null) return;
		try {
			recordMarshaller.marshal(pm, records);
			records.write("\n");
		} catch (Exception e) {
			logger.error("writeMediaRecord(..): " + e.getMessage(), e);
		}
	}

	/**
	 * Finishes the records file.
	 */
	public synchronized void close() throws IOException {
		if (records != null) {
			records.write("</publisherMedias>\n");
			records.close();
			// Nulling the writer makes a second close, and any later record writes, do nothing.
			records = null;
		}
		folder = null;
		outputInitialized = false;
	}

	public boolean getOutputInitialized() {
		return outputInitialized;
	}

	public void setOutputInitialized(boolean b) {
		outputInitialized = b;
	}

	public void setInstitutionId(String institutionId) {
		this.institutionId = institutionId;
	}

	public void setCollectionId(Long collectionId) {
		this.collectionId = collectionId;
	}

	public void setUniqueCollectionId(Long uniqueCollectionId) {
		this.uniqueCollectionId = uniqueCollectionId;
	}

	public void setOutputDirectory(String outputDirectory) {
		this.outputDirectory = outputDirectory;
	}
}
