/*
 * Bundles the resolution descriptor, generated file path, file name, pixel dimensions, media type
 * and format of one generated resolution in public mutable fields; the constructor fills them all
 * and toString gives a one-line debug summary.
 */
package com.talrabex.insight.client.personalcollections.mediacreation;

import com.talrabex.insight.server.mediacreation.IMediaBatchProfileResolution;

import java.awt.Dimension;

/**
 * Holds the outcome of generating a single resolution of a processed media item.
 */
public class ProcessedMediaResolutionResults
{
	/**
	 * The sole constructor assigns all six fields, so these initial values never survive
	 * construction.
	 */
	public IMediaBatchProfileResolution resolution = null;
	public String generatedFilepath = null;
	public String filename = null;
	public Dimension generatedDimensions = null;
	public int mediaType = 1;
	public int format = 0;

public ProcessedMediaResolutionResults(IMediaBatchProfileResolution resolution, String generatedFile,
									   String filename, Dimension generatedDimensions,
									   int mediaType, int format)
{
	this.resolution = resolution;
	generatedFilepath = generatedFile;
	this.generatedDimensions = generatedDimensions;
	this.mediaType = mediaType;
	this.format = format;
	this.filename = filename;
}

public String toString()
{
	// Dereferences resolution and generatedDimensions, so both must be non-null here; filename,
	// mediaType and format are left out of the summary.
	String toReturn =
	    "PMRR[res=" + resolution.getResolutionNumber() + "; w=" + generatedDimensions.width + ", h=" +
	    generatedDimensions.height + "; \"" + generatedFilepath + "\"";

	return toReturn;
}
}
