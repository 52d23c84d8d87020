/*
 * Contract for input sources: a caller sets the resource, and a writer or XML parsers as the
 * implementation needs, then calls init, read and close in that order.
 */
package com.talrabex.las.util.io;

import com.talrabex.las.LASException;
import com.talrabex.las.util.xml.XMLParser;

import java.util.List;

/**
 * Input/Reader for Insight
 */
public interface InsightReader {
	public void init() throws LASException;
	public Object read() throws LASException;
	public void setResource(Object object);
	public Object getResource();
	public void setInsightWriter(InsightWriter writer);
	public InsightWriter getInsightWriter();
	public void setXmlParsers(List<XMLParser> parsers);
	public List<XMLParser> getXmlParsers();
	public void close() throws LASException;
}
