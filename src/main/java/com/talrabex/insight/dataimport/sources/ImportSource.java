package com.talrabex.insight.dataimport.sources;

import java.util.HashMap;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * A source of records for {@link com.talrabex.insight.dataimport.DataImporter}. The importer makes
 * the source by its class name (no-argument constructor), lets it add its command-line options
 * ({@link #init(Options)}), hands it the parsed command line ({@link #init(CommandLine)}) and then
 * asks for batches until one is empty. Each batch maps a record key to the record payload: a
 * record XML document (record.xsd) or a record list document (record_list.xsd, holding
 * {@code </recordList>}). Every key of a batch is reported back as a success or a failure, and
 * {@link #markSuccess()} closes the batch.
 */
public interface ImportSource
{
	/** Adds the source's own options to the importer's. */
	void init(Options options);

	/** Reads the source's options from the parsed command line. */
	void init(CommandLine line);

	/**
	 * The next at most {@code size} records not yet handed out, key to XML payload; empty (or
	 * null) when the source has no more.
	 */
	HashMap<String, String> getBatch(int size);

	/** The record of the key was committed. */
	void markSuccess(String key);

	/** The record of the key was not imported, for the reason given. */
	void markFailed(String key, String message);

	/** The current batch is closed. */
	void markSuccess();
}
