/*
 * Runs value indexing for one collection. For each entity field it queries the source rows and
 * drops a row when its value, entity and grouping match the row just before it. It lets each
 * entity keep only one preferred value, and registers each value, plus a diacritic-normalized
 * variant when that differs, in a sorted map. The collected values then go to writeValue or, in
 * file-load mode, to writeValueToFile. After all fields, pending batched SQL is executed and the
 * load files are generated and uploaded. Entity-relationship indexing, entity flattening and
 * value-to-entity copying then run in that order.
 */
package com.talrabex.insight.server.inscribe;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MutableLong;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.indexer.DiacriticMappings;
import com.talrabex.insight.server.indexer.TrinityIndexer;
import com.talrabex.insight.server.indexer.TrinityIndexerField;
import com.talrabex.insight.server.indexer.TrinityIndexerProgressListener;
import com.talrabex.insight.server.indexer.TrinityValueToIndex;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class EntityIndexer
	implements InsightTableNames
{
	/**
	 * Static, so it is shared by every indexer in the JVM; doValueIndexing sets it to false when
	 * the load files cannot be opened, and that change lasts into later runs.
	 */
	public static boolean doFileLoad = false;
	public static boolean doValueIndex = false;
	/**
	 * Within doValueIndexing this only chooses the wording of the final SQL execution-time
	 * message.
	 */
	public static boolean doTermIndex = false;
	protected static long timeSpent = -1;

	/**
	 * Starts at 1 and is replaced by the maximum ID read from DTVALUES before any field is
	 * processed; it is passed to each progress update.
	 */
	protected long maxValueID = 1;
	protected long maxTermID = 1;

	/**
	 * The field loop walks entityFields, but the progress percentages are computed from
	 * fields.length.
	 */
	protected TrinityIndexerField[] fields;
	protected EntityField[] entityFields;

	protected DiacriticMappings dcMappings;
	protected SqlBatchController sqlBatchController = null;
	protected TrinityIndexerProgressListener progressListener = null;

	protected boolean indexCancelled = false;

	/**
	 * doValueIndexing opens these two paths when doFileLoad is true, and later passes them to
	 * generateLoadControlFiles and loadedFiles.
	 */
	protected String loadFilename_VALUES = null;
	protected String loadFilename_VTE_MAP = null;

	/**
	 * Opened at the start of doValueIndexing in file-load mode, then closed and set to null after
	 * the last field.
	 */
	protected java.io.DataOutputStream dos_VALUES = null;
	protected java.io.DataOutputStream dos_VTE_MAP = null;

	/**
	 * Value indexing phase: reads the values of each entity field, registers them,
	 * writes them out (directly or to load files) and then runs the later indexing steps.
	 */
	protected void doValueIndexing(Integer uniqueCollectionID)
	{
		// Start of the whole phase, so the final timing includes the wait for the file upload.
		long sTime = System.currentTimeMillis();
		doValueIndex = true;

		debugOut("");
		debugOut("Value indexing for UID: " + uniqueCollectionID.toString());
		debugOut("");

		FileOutputStream fos_VALUES = null;
		FileOutputStream fos_VTE_MAP = null;

		BufferedOutputStream bos_VALUES = null;
		BufferedOutputStream bos_VTE_MAP = null;

		// Declared outside the field loop, so only the first writeValueToFile call of the entire
		// run gets true.
		boolean isFirstRecord = true;

		if (doFileLoad)
		{
			try
			{
				fos_VALUES = new FileOutputStream(loadFilename_VALUES);
				bos_VALUES = new BufferedOutputStream(fos_VALUES);
				dos_VALUES = new DataOutputStream(bos_VALUES);

				fos_VTE_MAP = new FileOutputStream(loadFilename_VTE_MAP);
				bos_VTE_MAP = new BufferedOutputStream(fos_VTE_MAP);
				dos_VTE_MAP = new DataOutputStream(bos_VTE_MAP);
			}
			catch (IOException exc)
			{
				// Cleared before exitError, so if that call returns, the remaining values go
				// through writeValue instead of the files.
				doFileLoad = false;
				exitError("Exception while indexing fields:\n" + InsightUtilities.convertStackTraceToString(exc));
			}
		}

		maxValueID = TrinityIndexer.getMaxValueID(getDatabaseConnector(), "DTVALUES");

		if (progressListener != null)
		{
			progressListener.setBorderTitle("Value Indexing");
			progressListener.setValuePb3Maximum(entityFields.length);
		}

		long currTime;

		for (int field = 0; field < entityFields.length; field++)
		{
			if (!indexCancelled)
			{
				if (progressListener != null)
				{
					progressListener.reportTime(System.currentTimeMillis(), entityFields.length);
					progressListener.setValuePb1Value(0);
					progressListener.setValuePb1Maximum(100);
					progressListener.setValuePb2Value(0);
				}

				EntityField currentField = entityFields[field];
				MutableLong recordNumber = new MutableLong();
				long totalRecords = 0;
				// Field 2 with fields.length 4 gives a divisor of 5, so fieldPercent is 40 and
				// fieldImpact is 20; the divisor is never below 1.
				int fieldPercent = ((field * 100) / ((fields.length + 1 > 0) ? (fields.length + 1) : 1));
				int fieldImpact = (100 / ((fields.length + 1 > 0) ? (fields.length + 1) : 1));

				debugOut("  Entity field: " + currentField.getEntityType().getName() + " : " + currentField.getTrinityField().sourceName);

				if (progressListener != null)
				{
					progressListener.setValueIndexingFieldText("" + currentField.getTrinityField().sourceName);
				}

				// Because this is a TreeMap, valuesToIndex is a live view of it that is read in
				// key order once registerValue has filled the map.
				Map vtiMap = new TreeMap();
				Collection valuesToIndex = vtiMap.values();
				TrinityValueToIndex vti = null;
				boolean preferred = true;
				boolean allValuesNull = true;
				// These start as 0 and "", and grouping is never "", so the first row always
				// differs from the previous one and is processed.
				long lastEntityID = 0;
				String lastValue = "";
				String lastGrouping = "";

				if (!indexCancelled)
				{
					try
					{
						DatabaseConnector dbConnector = getDatabaseConnector();

						String fieldQuery = createEntityFieldQuery(currentField);

						clearDebugOutStay();
						Debug.debugOutStay("  Querying field values.\r", 3);

						currTime = System.currentTimeMillis();
						// The count comes from a separate query and is only used as the
						// denominator for read progress.
						totalRecords = getRecordCount(dbConnector, fieldQuery);
						debugOut("Total record count: " + totalRecords);
						debugOut("Time spent getting record count: " + formatTimeString((int)((System.currentTimeMillis() - currTime) / 1000)));

						currTime = System.currentTimeMillis();
						dbConnector = getDatabaseConnector();
						dbConnector.setQuery(fieldQuery);
						debugOut("Field query:\n" + dbConnector.getQuery());
						dbConnector.runQuery();
						debugOut("Time spent getting records: " + formatTimeString((int)((System.currentTimeMillis() - currTime) / 1000)));

						clearDebugOutStay();

						currTime = System.currentTimeMillis();

						long totalPreferredTime = 0;
						long totalRegisterTime = 0;

						boolean objectIdAlreadyMarkedPreferred = false;

						while (dbConnector.more() && !indexCancelled)
						{
							long entityID = getLongField(dbConnector, currentField.getEntityType().getEntityIDColumnName());

							try
							{
								// With no preference column configured, every value is preferred;
								// otherwise only a column value of 1 counts, and a read failure
								// also counts as preferred.
								preferred = ((currentField.getPrefValueColumnName() == null) || (currentField.getPrefValueColumnName().length() == 0)) ? true : (dbConnector.getIntegerFieldByName(currentField.getPrefValueColumnName()) == 1);
							}
							catch (Exception exc)
							{
								preferred = true;
							}

							// Stays "0" when grouping is not configured, or when the grouping
							// column is null or cannot be read.
							String grouping = "0";

							if (
								(currentField.getGroupingFieldName() != null)
																&&
								(currentField.getGroupingFieldName().length() > 0)
																&&
								(currentField.getGroupingTable() != null)
							   )
							{
								try
								{
									grouping = dbConnector.getFieldByName(currentField.getGroupingFieldName());

									if (grouping == null)
									{
										grouping = "0";
									}
								}
								catch (Exception exc)
								{
									grouping = "0";
								}
							}

							String value;

							try
							{
								value = dbConnector.getFieldByName(currentField.getFieldValueColumnName());
							}
							catch (Exception exc)
							{
								value = null;
							}

							if (value != null)
							{
								// Only adjacent duplicates are skipped. The test uses the
								// untrimmed value, because lastValue is stored before trimming.
								if (
									(!value.equals(lastValue))
													||
									(entityID != lastEntityID)
													||
									(!grouping.equals(lastGrouping))
								   )
								{
									if (entityID != lastEntityID)
									{
										// The flag resets whenever the entity changes. An entity
										// whose rows are not adjacent can therefore keep a
										// preferred value in each separate run of rows.
										objectIdAlreadyMarkedPreferred = false;
									}

									lastEntityID = entityID;
									lastValue = value;
									lastGrouping = grouping;

									value = value.trim();

									// date fields are stored as numbers
									if (currentField.getTrinityField().fieldType == 3)
									{
										// For fieldType 3 the trimmed text is replaced by the
										// result of numeralizeDate, written out as a string.
										value = numeralizeDate(value) + "";
									}

									// Used only to log that the field produced no values.
									allValuesNull = false;

									if (preferred)
									{
										long aTime = System.currentTimeMillis();

										if (objectIdAlreadyMarkedPreferred)
										{
											debugOut("Warning: Entity " + entityID + " has more than one preferred value for this field." +
																	 "\n     Marking value \"" + value + "\" as not preferred.");

											// Every preferred value after the first one for the
											// same entity is registered as not preferred.
											preferred = false;
										}
										else
										{
											objectIdAlreadyMarkedPreferred = true;
										}

										// This local hides the static timeSpent field, which this
										// method leaves unchanged.
										long timeSpent = System.currentTimeMillis() - aTime;
										totalPreferredTime += timeSpent;
									}

									// Register the value, and its normalized form if it differs, for the current entity.

									long aTime = System.currentTimeMillis();

									registerValue(vtiMap, value, true, entityID, preferred, grouping);

									if (dcMappings != null)
									{
										String normalizedVersion = dcMappings.normalize(value);

										if (!value.equals(normalizedVersion))
										{
											// The normalized variant is registered with false as
											// its third argument and is never preferred, even when
											// the original value is.
											registerValue(vtiMap, normalizedVersion, false, entityID, false, grouping);
										}
									}

									long timeSpent = System.currentTimeMillis() - aTime;
									totalRegisterTime += timeSpent;
								}
							}

							if (!indexCancelled)
							{
								// Counts every row read, including skipped duplicates and null
								// values, so progress reaches totalRecords.
								updateValueReadProgress(recordNumber.addToValue(1L), totalRecords, fieldPercent, fieldImpact, 1, maxValueID, maxTermID);
							}

							dbConnector.next();
						}

						// end while results for particular field exist

						debugOut("Total time spent processing records: " + formatTimeString((int)((System.currentTimeMillis() - currTime) / 1000)));

						dbConnector.close();

						if (allValuesNull)
						{
							clearDebugOutStay();
							debugOut("No values found for this field.");
						}
					}
					catch (Exception exc)
					{
						exitError("Exception while indexing fields:\n" + InsightUtilities.getStackTrace(exc));
					}
				}

				// The write phase needs its own denominator: the sum of object-ID counts over all
				// collected values. For example, three values holding 2, 1 and 4 entities give 7.
				totalRecords = 0;

				int valueCount = 0;

				for (Iterator values = valuesToIndex.iterator(); values.hasNext() && !indexCancelled; )
				{
					vti = (TrinityValueToIndex)values.next();
					totalRecords += vti.getObjectIDCount();
					valueCount++;
				}

				debugOut("Total record count: " + totalRecords);

				// Reset so write progress starts again from zero for this field.
				recordNumber.setValue(0);

				clearDebugOutStay();

				if (!indexCancelled)
				{
					try
					{
						currTime = System.currentTimeMillis();

						int i = 0;

						// Values are written in map key order; a cancellation stops the writing at
						// the next value.
						for (Iterator values = valuesToIndex.iterator(); values.hasNext(); )
						{
							vti = (TrinityValueToIndex)values.next();

							if (indexCancelled)
							{
								break;
							}

							if (doFileLoad)
							{
								writeValueToFile(uniqueCollectionID, vti, currentField, recordNumber, totalRecords, fieldPercent, fieldImpact, isFirstRecord);

								isFirstRecord = false;
							}
							else
							{
								writeValue(uniqueCollectionID, vti, currentField, recordNumber, totalRecords, fieldPercent, fieldImpact);
							}

							i++;
						}

						debugOut("");
						debugOut("Time spent writing values: " + formatTimeString((int)((System.currentTimeMillis() - currTime) / 1000)));
					}
					catch (Exception exc)
					{
						exitError("Exception while indexing values:\n" + InsightUtilities.getStackTrace(exc));
					}
				}

				// Releases the collected values before the next field builds its own map.
				vtiMap = null;
				valuesToIndex = null;
			}

			clearDebugOutStay();

			if (progressListener != null)
			{
				// Field-level progress advances even when the field was skipped after a
				// cancellation.
				progressListener.setValuePb3Value(field + 1);
			}
		}

		try
		{
			// Closing the streams flushes their buffered data into the files before the files are
			// uploaded; the fields are set to null afterwards.
			if (dos_VALUES != null)
			{
				dos_VALUES.close();
				dos_VALUES = null;
			}

			if (dos_VTE_MAP != null)
			{
				dos_VTE_MAP.close();
				dos_VTE_MAP = null;
			}
		}
		catch (IOException e)
		{
			exitError("Exception while indexing values:\n" + InsightUtilities.getStackTrace(e));
		}

		// Executes any SQL commands still pending in the batch controller, so the later phases run
		// after all values are written.
		sqlBatchController.executeRemainingCommands();

		if (doFileLoad)
		{
			debugOut("Time spent in value indexing phase before file load: " +
						formatTimeString((int)((System.currentTimeMillis() - sTime) / 1000)));

			debugOut("");
			debugOut("*** NOTE: Entity Relationship Indexing will start once the files have been uploaded", 1);
			debugOut("");

			// Control files are generated before the upload, and a failed upload goes to
			// exitError.
			generateLoadControlFiles(uniqueCollectionID, loadFilename_VALUES, loadFilename_VTE_MAP, null, null);

			if (!loadedFiles(loadFilename_VALUES, loadFilename_VTE_MAP))
			{
				exitError("Could not upload files.");
			}
		}

		currTime = System.currentTimeMillis();
		// These three phases run in a fixed order after the field loop and do not check
		// indexCancelled.
		doEntityRelIndexing(uniqueCollectionID);
		debugOut("Time spent in Entity Relationship Indexing: " +
					formatTimeString((int)((System.currentTimeMillis() - currTime) / 1000)));

		currTime = System.currentTimeMillis();
		doEntityFlattening(uniqueCollectionID, true);
		debugOut("Time spent in Entity Flattening: " +
					formatTimeString((int)((System.currentTimeMillis() - currTime) / 1000)));

		currTime = System.currentTimeMillis();
		updateValueToObjectMappings(uniqueCollectionID);
		debugOut("Time spent in copying value-to-entity information: " +
					formatTimeString((int)((System.currentTimeMillis() - currTime) / 1000)));

		// When term indexing follows, the SQL time is reported as a running total instead of a
		// final figure.
		if (!doTermIndex)
		{
			debugOut("");
			debugOut("SQL command execution time: " + formatTimeString((int)(sqlBatchController.getExecTime() / 1000)));
		}
		else
		{
			debugOut("");
			debugOut("SQL command execution time so far: " + formatTimeString((int)(sqlBatchController.getExecTime() / 1000)));
		}

		if (progressListener != null)
		{
			progressListener.setValueIndexingFieldText("Completed");
			progressListener.setValuePb1Value(100);
			progressListener.setValuePb2Value(100);
		}

		debugOut("Time spent in value indexing phase including waits: " +
					formatTimeString((int)((System.currentTimeMillis() - sTime) / 1000)));
	}
}
