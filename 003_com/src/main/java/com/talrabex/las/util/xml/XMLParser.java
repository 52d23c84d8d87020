package com.talrabex.las.util.xml;

import com.talrabex.las.LASException;
import com.selmevia.publisher.dao.AncillaryIndexDAO;
import com.selmevia.publisher.domain.Report;

import java.io.File;
import java.io.InputStream;

import org.xml.sax.InputSource;

/**
 * <p>
 * This interface needs to be implemented by all xml parsers used by the publisher tool. 
 */
public interface XMLParser {
	
	/**
	 * Must run before parsing so that a report exists for parse errors and flush.
	 */
	public void init();
	
	/**
	 * Exports what has been parsed so far and adds its outcome to the report.
	 */
	public void flush() throws LASException;
	
	public void close() throws LASException;
	
    /** The parse() method will use the specified filePath (which is really a fileName)
     * to parse the xml.
     * 
     * @param filePath the path of the xml file to parse.
     */
	public void parse( String filePath );
    
	/** 
	 * The parse() method will use the specified input stream to parse.
	 * @param input the xml content to parse.
	 * @param resource the name of the parsed resource.
	 */
	public void parse( InputStream input, String resource );
	
	/** 
	 * The parse() method will use the specified file to parse.
	 * @param file the xml file to parse.
	 */
	public void parse( File file );
	
	/** 
	 * The parse() method will use the specified InputSource to parse.
	 * @param source the xml content to parse.
	 * @param resource the name of the parsed resource.
	 */
	public void parse( InputSource source, String resource );
	
	/** This method gets the report from the parsing of the input XML file.
	 * 
	 * @return the report. 
	 */
	
	public Report getReport();

	
	public AncillaryIndexDAO getAncillaryIndexDAO();
	
    	/**
	 * Sets the DAO used to look up ancillary index content.
	 * @param dao
	 */
	public void setAncillaryIndexDAO(AncillaryIndexDAO dao);

    
    /**
     * Name of the collection currently held by the exporter.
     */
    public String getCollectionName();
	

	
}
