package com.talrabex.las.util.io;

import com.talrabex.las.util.xml.XMLParser;
import com.selmevia.publisher.common.io.PublisherReader;
import com.selmevia.publisher.dao.AncillaryIndexDAO;

import java.util.List;

/**
 * Reader side of a reader–writer pair: a reader feeds an InsightWriter and may use XML parsers and
 * an ancillary index DAO.
 */
public interface InsightReader extends PublisherReader {
	/**
	 * Sets an <code>InsightWriter</code>
	 */
	public void setInsightWriter(InsightWriter writer);
	
	/**
	 * Get the <code>InsightWriter</code> associated with this object.
	 * 
	 * @return the <code>InsightWriter</code> associated with this object.
	 */
	public InsightWriter getInsightWriter();
	
	/**
	 * Set the <code>XMLParser</code>s for this <code>InsightReader</code>.
	 * 
	 * @param parsers the <code>XMLParser</code>s for this <code>InsightReader</code>.
	 */
	public void setXmlParsers(List<XMLParser> parsers);
	
	/**
	 * Get the <code>XMLParser</code>s for this <code>InsightReader</code>.
	 * 
	 * @return the <code>XMLParser</code>s for this <code>InsightReader</code>.
	 */
	public List<XMLParser> getXmlParsers();
	
	/**
	 * Closes this <code>InsightReader</code>.
	 */
	public void close();
	
	/**
	 * Returns a message for this <code>PublisherReader</code> that specifies its status.
	 * 
	 * @return a message for this <code>PublisherReader</code>.
	 */
	public String statusMessage();
	
	/**
	 * Get the <code>AncillaryIndexDAO</code> for this <code>InsightReader</code>.
	 */
	public AncillaryIndexDAO getAncillaryIndexDAO();
	
	/**
	 * Set the <code>AncillaryIndexDAO</code> for this <code>InsightReader</code>.
	 */
	public void setAncillaryIndexDAO(AncillaryIndexDAO ancillaryIndexDAO);
	
	/**
	 * Populates collection information before reading.
	 */
	public void prePopulateCollectionInfo();
}
