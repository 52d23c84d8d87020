package com.talrabex.insight.server.indexer;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MutableLong;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlBatchController;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Builds the value index for a collection, either through batched SQL commands or by writing
 * bulk-load data files together with SQL*Loader scripts.
 */
public class TrinityIndexer implements InsightTableNames
{
	//~ Instance/static variables ..............................................

	//
	// Values to be used during value indexing...
	//
	protected boolean doFileLoad = false;
	protected boolean doValueIndex = false;
	protected boolean doTermIndex = false;

	// General time values
	protected long timeSpent = -1;

	// Values to be figured out / used during value indexing...
	protected long maxValueID = 1;
	protected long maxTermID = 1;
	protected Vector values;
	protected TrinityIndexerField[] selectedFields;
	protected String primaryObjectKey = null;

	protected DiacriticMappings dcMappings;

	protected SqlBatchController sqlBatchController = null;

	// values for progress reporting
	protected TrinityIndexerProgressListener progressListener = null;
	protected boolean indexCancelled = false;

	protected String loadFilePathname = null;
	protected String loadFilename_VALUES = null;
	protected String loadFilename_VTO = null;
	protected DataOutputStream dos_VALUES = null;
	protected DataOutputStream dos_VTO = null;

	//~ Methods ................................................................

	/*==========================================================
	 * doValueIndexing
	 *
	 * Reads the values of each selected field, registers them and
	 * writes them either directly or to the bulk load files.
	 *==========================================================*/
	protected void doValueIndexing(Integer uniqueCollectionID)
	{
		long sTime = System.currentTimeMillis();

		this.doValueIndex = true;

		debugOut("");
		debugOut("Value indexing for UID: " + uniqueCollectionID.toString());
		debugOut("");

		FileOutputStream fos_VALUES = null;
		FileOutputStream fos_VTO = null;
		BufferedOutputStream bos_VALUES = null;
		BufferedOutputStream bos_VTO = null;

		boolean isFirstRecord = true;

		// Both streams are opened before any field is read; the file names must already be set.
		if (this.doFileLoad)
		{
			try
			{
				fos_VALUES = new FileOutputStream(this.loadFilename_VALUES);
				bos_VALUES = new BufferedOutputStream(fos_VALUES);
				this.dos_VALUES = new DataOutputStream(bos_VALUES);

				fos_VTO = new FileOutputStream(this.loadFilename_VTO);
				bos_VTO = new BufferedOutputStream(fos_VTO);
				this.dos_VTO = new DataOutputStream(bos_VTO);
			}
			catch (IOException exc)
			{
				// doFileLoad is cleared before reporting, so if exitError returns, values go
				// through writeValue instead of the streams that failed to open.
				this.doFileLoad = false;
				exitError("Exception while indexing fields:\n" +
				          InsightUtilities.convertStackTraceToString(exc));
			}
		}

		// get the max value id
		this.maxValueID = getMaxValueID(true);
		debugOut("Max value ID: " + this.maxValueID);

		debugOut("Time spent getting maxValueID: " +
		         formatTimeString((int) ((System.currentTimeMillis() - sTime) / 1000)));

		// index each of the selected fields
		if (this.progressListener != null)
		{
			this.progressListener.setBorderTitle("Value Indexing");
			this.progressListener.setValuePb3Maximum(this.selectedFields.length);
		}

		for (int field = 0; field < this.selectedFields.length; field++)
		{
			if ( ! indexCancelled)
			{
				// Update new progress listener (3 progress bars)
				if (this.progressListener != null)
				{
					this.progressListener.reportTime(System.currentTimeMillis(), this.selectedFields.length);
					this.progressListener.setValuePb1Value(0);		// reading values for a field
					this.progressListener.setValuePb1Maximum(100);
					this.progressListener.setValuePb2Value(0);		// reading values for current collection
				}

				TrinityIndexerField currentField = selectedFields[field];

				// Fields already marked processed are skipped, so calling this again does not
				// index a field twice.
				if ( ! currentField.isProcessed())
				{
					TrinityFieldGroup fieldGroup = currentField.fieldGroup;
					if (fieldGroup != null)
					{
						MutableLong recordNumber = new MutableLong();
						long totalRecords = 0;

						// update the info box, so user can tell what we are working on
						int fieldPercent = 100 * field / ((this.selectedFields.length + 1) > 0 ?
						                                  this.selectedFields.length + 1 : 1);
						int fieldImpact = 100 / ((this.selectedFields.length + 1) > 0 ?
						                         this.selectedFields.length + 1 : 1);

						String fieldsList = "";
						fieldsList = currentField.sourceName;

						debugOut("  Field: " + fieldsList);

						if (this.progressListener != null)
							this.progressListener.setValueIndexingFieldText("" + fieldsList);

						Map vtiMap = new TreeMap();
						// This collection is a live view of vtiMap, so it holds every value
						// registerValue added, in the TreeMap's key order.
						Collection valuesToIndex = vtiMap.values();
						TrinityValueToIndex vti;

						boolean preferred = true;
						boolean allValuesNull = true;
						long lastObjectID = 0;
						String lastValue = "";
						String lastGrouping = "";

						long currTime;

						if ( ! indexCancelled)
						{
							try
							{
								DatabaseConnector dbConnector = this.getDatabaseConnector();

								// create a SQL query to get values for the field
								String fieldQuery = constructFieldQuery(currentField);

								clearDebugOutStay();
								Debug.debugOutStay("  Querying field values.\r", 3);

								currTime = System.currentTimeMillis();
								totalRecords = getRecordCount(dbConnector, fieldQuery);
								debugOut("Total record count: " + totalRecords);

								debugOut("Time spent getting record count: " + formatTimeString((int) (
								         (System.currentTimeMillis() - currTime) / 1000)));

								currTime = System.currentTimeMillis();

								// The row query gets its own connector; the one passed to
								// getRecordCount is not reused for it.
								dbConnector = this.getDatabaseConnector();
								dbConnector.setQuery(fieldQuery);
								dbConnector.runQuery();

								debugOut("Time spent getting records: " + formatTimeString((int) (
								         (System.currentTimeMillis() - currTime) / 1000)));
								clearDebugOutStay();

								currTime = System.currentTimeMillis();
								long aTime;
								long timeSpent;
								long totalPreferredTime = 0;
								long totalRegisterTime = 0;

								boolean objectIdAlreadyMarkedPreferred = false;

								// Cancellation is checked on every row, so a cancelled field stops
								// mid-read with part of its values registered.
								while (dbConnector.more() && !indexCancelled)
								{
									long objectID = getLongField(dbConnector, this.primaryObjectKey);

									// preferred field may or may not be set to 1 (or something other than 1, or
									// even to a string)
									if ((currentField.preferredFieldName == null) ||
									    (currentField.preferredFieldName.length() == 0))
									{
										preferred = true;
									}
									else
									{
										try
										{
											preferred = (dbConnector.
											             getIntegerFieldByName(currentField.preferredFieldName) == 1);
										}
										catch (Exception exc)
										{
											preferred = true;
										}
									}

									String value;
									String grouping = "0";
									// Grouping falls back to "0" when the column is null or cannot
									// be read, so a value always carries a grouping string.
									try
									{
										grouping = dbConnector.
										           getFieldByName(currentField.getGroupingFieldName());
										if (grouping == null)
											grouping = "0";
									}
									catch (Exception exc)
									{
										grouping = "0";
									}

									try
									{
										value = dbConnector.getFieldByName(currentField.sourceName);
									}
									catch (Exception exc)
									{
										// A null value is not registered, but the row still
										// advances the progress count below.
										value = null; // if there is no field with this name...
									}

									// Only a row that repeats the previous row's value, object and
									// grouping together is dropped, so the query's row order
									// decides which duplicates reach registerValue. The comparison
									// uses the untrimmed value, so rows differing only in
									// surrounding spaces are not treated as repeats.
									if (value != null)
									{
										// skip rows repeating the previous value, object and grouping
										if ((!value.equals(lastValue)) || (objectID != lastObjectID) ||
										    (!grouping.equals(lastGrouping)))
										{
											if (objectID != lastObjectID)
												objectIdAlreadyMarkedPreferred = false;
											lastObjectID = objectID;
											lastValue = value;
											lastGrouping = grouping;

											value = value.trim();

											// If the field type is a date field then we need to convert
											// the human readable format to a number suitable
											// for range searches
											if (currentField.fieldType == 3)
											{
												value = numeralizeDate(value) + "";
											}

											allValuesNull = false;

											if (preferred)
											{
												aTime = System.currentTimeMillis();
												// Only the first preferred value seen for an object
												// stays preferred; later ones are downgraded with a
												// warning. The flag is cleared whenever the object
												// ID changes, so this holds only while each object's
												// rows arrive next to each other.
												if (objectIdAlreadyMarkedPreferred)
												{
													debugOut("Warning: " + "Object " + objectID +
													         " has more than one " +
													         "preferred " + "value for this field." + "\n" +
													         "     Marking value \"" + value + "\" as not preferred.");
													preferred = false;
												}
												else
												{
													objectIdAlreadyMarkedPreferred = true;
												}
												timeSpent = System.currentTimeMillis() - aTime;
												totalPreferredTime += timeSpent;
											}

											// register the value and, if it differs, its normalized form
											aTime = System.currentTimeMillis();
											registerValue(vtiMap, value, true, objectID, preferred, grouping);

											if (this.dcMappings != null)
											{
												String normalizedVersion = this.dcMappings.normalize(value);

												// The normalized form is registered as not preferred
												// and with false as the third argument, and only
												// when it differs from the trimmed value.
												if (!value.equals(normalizedVersion))
													registerValue(vtiMap, normalizedVersion, false, objectID, false, grouping);
											}
											timeSpent = System.currentTimeMillis() - aTime;
											totalRegisterTime += timeSpent;
										}
									} // end if

									// maxValueID and maxTermID are passed only for progress
									// display.
									if (!indexCancelled)
									{
										updateValueReadProgress(recordNumber.addToValue(1), totalRecords, fieldPercent,
										                        fieldImpact, 1, // num fields per collec and we're only doing one
										                        maxValueID, maxTermID);
									}
									// go to the next entry in the database
									dbConnector.next();
								}

								debugOut("Total time spent processing records: " + formatTimeString((int) (
								         (System.currentTimeMillis() - currTime) / 1000)));

								// Closed only on the normal path; an exception goes to exitError
								// without reaching this line.
								dbConnector.close();

								if (allValuesNull)
								{
									clearDebugOutStay();
									debugOut("No values found for this field.");
								}
							} // end try
							catch (Exception exc)
							{
								exitError("Exception while indexing fields:\n" +
								          InsightUtilities.convertStackTraceToString(exc));
							}
						}

						// count the object references of the registered values
						totalRecords = 0;
						Iterator values = valuesToIndex.iterator();
						int i = 0;
						while (values.hasNext() && ! indexCancelled)
						{
							vti = (TrinityValueToIndex) values.next();
							totalRecords += vti.getObjectIDCount();
							i++;
						}

						debugOut("Total record count: " + totalRecords);
						recordNumber.setValue(0);

						clearDebugOutStay();
						if (!indexCancelled)
						{
							try
							{
								currTime = System.currentTimeMillis();

								values = valuesToIndex.iterator();

								i = 0;
								while (values.hasNext())
								{
									vti = (TrinityValueToIndex) values.next();

									// Checked before each write, so a cancel leaves the remaining
									// values of this field unwritten.
									if (indexCancelled)
										break;

									if (this.doFileLoad)
									{
										writeValueToFile(uniqueCollectionID, vti, currentField,
										                 recordNumber, totalRecords, fieldPercent, fieldImpact,
										                 isFirstRecord);
										// isFirstRecord lives outside the field loop, so only the
										// first value written in the whole run is flagged, not the
										// first of each field.
										isFirstRecord = false;
									}
									else
									{
										writeValue(uniqueCollectionID, vti, currentField,
										           recordNumber, totalRecords, fieldPercent, fieldImpact);
									}
									i++;
								}

								debugOut("");
								debugOut("Time spent writing values: " + formatTimeString((int) (
								         (System.currentTimeMillis() - currTime) / 1000)));
							}
							catch (Exception exc)
							{
								exitError("Exception while indexing values:\n" +
								          InsightUtilities.getStackTrace(exc));
							}
						}

						// Set even when the read or write loops stopped early on cancel.
						if (currentField instanceof TrinityIndexerField)
							currentField.setProcessed(true);

						vtiMap = null;
						valuesToIndex = null;
					}
					else
					{
						debugOut("Error: field " + currentField.sourceName + " has no field-group.");
					}
				}
			}

			clearDebugOutStay();

			// Update new progress listener (3 progress bars)
			if (this.progressListener != null)
				this.progressListener.setValuePb3Value(field + 1);
		} // end for (field)

		// close the files...
		try
		{
			// Closing each DataOutputStream also closes its buffered and file streams and flushes
			// them. This must happen before generateLoadControlFiles and loadedFiles read the load
			// files, and the field is nulled so a later run does not reuse a closed stream.
			if (this.dos_VALUES != null)
			{
				this.dos_VALUES.close();
				this.dos_VALUES = null;
			}

			if (this.dos_VTO != null)
			{
				this.dos_VTO.close();
				this.dos_VTO = null;
			}
		}
		catch (IOException exc)
		{
			exitError("Exception while indexing values:\n" + InsightUtilities.getStackTrace(exc));
		}

		// Commands the batch controller still holds are executed before its execution time is
		// reported.
		sqlBatchController.executeRemainingCommands();

		// With term indexing still to come, the execution time is reported as partial.
		if (!this.doTermIndex)
		{
			debugOut("");
			debugOut("SQL command execution time: " +
			         formatTimeString((int) (sqlBatchController.getExecTime() / 1000)));
		}
		else
		{
			debugOut("");
			debugOut("SQL command execution time so far: " +
			         formatTimeString((int) (sqlBatchController.getExecTime() / 1000)));
		}

		if (this.doFileLoad)
		{
			debugOut("Time spent in value indexing phase before file load: " +
			         formatTimeString((int) ((System.currentTimeMillis() - sTime) / 1000)));

			// Only the value and value-to-object files exist in this phase, so no term or
			// term-object-map scripts are written.
			generateLoadControlFiles(uniqueCollectionID, this.loadFilename_VALUES,
			                         this.loadFilename_VTO, null, null);

			// Load failure is reported through exitError after the control files are in place.
			if ( !loadedFiles(this.loadFilename_VALUES, this.loadFilename_VTO))
				exitError("Could not upload files.");
		}

		if (this.progressListener != null)
		{
			this.progressListener.setValueIndexingFieldText("Completed");
			this.progressListener.setValuePb1Value(100);
			this.progressListener.setValuePb2Value(100);
		}

		debugOut("Time spent in value indexing phase including waits: " +
		         formatTimeString((int) ((System.currentTimeMillis() - sTime) / 1000)));
	} // end doValueIndexing()

	/*==========================================================
	 * generateLoadControlFiles
	 *
	 * Writes SQL*Loader command and control files for each given
	 * load file; files that already exist are left alone.
	 *==========================================================*/
	protected void generateLoadControlFiles(Integer uniqueCollectionID, String valueFilename,
	                                        String vtoFilename, String termFilename, String tomFilename)
	{
		String filePrefix;
		if (this.loadFilePathname != null)
			filePrefix = InsightUtilities.concatFilepath(this.loadFilePathname, "Idx");
		else
			filePrefix = "Idx";

		// databaseName is fixed to null, so the Oracle branch always runs.
		String databaseName = null; // do not retrieve this from database, assume default
		String eol = "\r\n";
		String commandExt = ".cmd";
		String controlExt = ".ctl";
		String username = "usrid";
		String password = "pass";

		FileWriter fw;

		debugOut("");

		try
		{
			// If no database was defined, then assume Oracle
			if (databaseName == null || databaseName.equalsIgnoreCase("Oracle"))
			{
				// Generate Oracle bulk loader input files
				if (valueFilename != null)
				{
					String filename = filePrefix + "_VALUES" + "_UID" +
					                  uniqueCollectionID + commandExt;

					File f = new File(filename);
					// An existing file is never overwritten, so a changed column layout takes
					// effect only after old command and control files are removed.
					if (f.exists())
					{
						debugOut("Oracle command file already exists: " + filename);
					}
					else
					{
						// Create command file
						debugOut("Generating Oracle command file: " + filename);
						fw = new FileWriter(filename);
						fw.write("echo Importing " + "ITVALUES" +
						         " data using the Oracle SQL*Loader utility" + eol + "sqlldr SILENT=HEADER,FEEDBACK " +
						         "CONTROL=" + "Idx" + "_VALUES" + "_UID" +
						         uniqueCollectionID + controlExt + " USERID=" + username + "/" + password + eol);
						fw.close();
					}

					filename = filePrefix + "_VALUES" + "_UID" +
					           uniqueCollectionID + controlExt;

					f = new File(filename);
					if (f.exists())
					{
						debugOut("Oracle control file already exists: " + filename);
					}
					else
					{
						// Create control file
						debugOut("Generating Oracle control file: " + filename);
						fw = new FileWriter(filename);
						fw.write("-- Control file for Oracle SQL Loader" + eol +
						         "-- Generated by " + "(c) Example Vendor Ltd." + eol + eol +
						         "OPTIONS(direct=false,skip=1)" + eol + "LOAD DATA" + eol +
						         "INFILE '" + new File(valueFilename).getName() + "'" +
						         " \"str '" + "]|#" + "'\"" + eol +
						         "INTO TABLE " + "ITVALUES" + eol + "APPEND" + eol +
						         "FIELDS TERMINATED BY X'09' TRAILING NULLCOLS" + eol +
						         "(UniqueCollectionID integer external," + eol +
						         " ValueID integer external," + eol +
						         " FieldID integer external," + eol +
						         " Enabled integer external," + eol +
						         " ValueNumber float external," + eol +
						         " ValueText char(4000) OPTIONALLY ENCLOSED BY X'22')" + eol);
						fw.close();
					}
				} // end if (valueFilename != null)

				if (vtoFilename != null)
				{
					String filename = filePrefix + "_VALUETOOBJECT" + "_UID" +
					                  uniqueCollectionID + commandExt;

					File f = new File(filename);
					if (f.exists())
					{
						debugOut("Oracle command file already exists: " + filename);
					}
					else
					{
						// Create command file
						debugOut("Generating Oracle command file: " + filename);
						fw = new FileWriter(filename);
						fw.write("echo Importing " + "ITVALUETOOBJECT" +
						         " data using the Oracle SQL*Loader utility" + eol + "sqlldr SILENT=HEADER,FEEDBACK " +
						         "CONTROL=" + "Idx" + "_VALUETOOBJECT" + "_UID" +
						         uniqueCollectionID + controlExt + " USERID=" + username + "/" + password + eol);
						fw.close();
					}

					filename = filePrefix + "_VALUETOOBJECT" + "_UID" +
					           uniqueCollectionID + controlExt;

					f = new File(filename);
					if (f.exists())
					{
						debugOut("Oracle control file already exists: " + filename);
					}
					else
					{
						// Create control file
						debugOut("Generating Oracle control file: " + filename);
						fw = new FileWriter(filename);
						fw.write("-- Control file for Oracle SQL Loader" + eol +
						         "-- Generated by " + "(c) Example Vendor Ltd." + eol + eol +
						         "OPTIONS(direct=false,skip=1)" + eol + "LOAD DATA" + eol +
						         "INFILE '" + new File(vtoFilename).getName() + "'" +
						         " \"str '" + "]|#" + "'\"" + eol +
						         "INTO TABLE " + "ITVALUETOOBJECT" + eol + "APPEND" + eol +
						         "FIELDS TERMINATED BY X'09' TRAILING NULLCOLS" + eol +
						         "(UniqueCollectionID integer external," + eol +
						         " ValueID integer external," + eol +
						         " ObjectID integer external," + eol +
						         " DisplayOrder integer external," + eol +
						         " Grouping integer external," + eol +
						         " Preferred integer external)" + eol);
						fw.close();
					}
				} // end if (vtoFilename != null)

				if (termFilename != null)
				{
					String filename = filePrefix + "_TERMS" + "_UID" +
					                  uniqueCollectionID + commandExt;

					File f = new File(filename);
					if (f.exists())
					{
						debugOut("Oracle command file already exists: " + filename);
					}
					else
					{
						// Create command file
						debugOut("Generating Oracle command file: " + filename);
						fw = new FileWriter(filename);
						fw.write("echo Importing " + "ITTERMS" +
						         " data using the Oracle SQL*Loader utility" + eol + "sqlldr SILENT=HEADER,FEEDBACK " +
						         "CONTROL=" + "Idx" + "_TERMS" + "_UID" +
						         uniqueCollectionID + controlExt + " USERID=" + username + "/" + password + eol);
						fw.close();
					}

					filename = filePrefix + "_TERMS" + "_UID" +
					           uniqueCollectionID + controlExt;

					f = new File(filename);
					if (f.exists())
					{
						debugOut("Oracle control file already exists: " + filename);
					}
					else
					{
						// Create control file
						debugOut("Generating Oracle control file: " + filename);
						fw = new FileWriter(filename);
						fw.write("-- Control file for Oracle SQL Loader" + eol +
						         "-- Generated by " + "(c) Example Vendor Ltd." + eol + eol +
						         "OPTIONS(direct=false,skip=1)" + eol + "LOAD DATA" + eol +
						         "INFILE '" + new File(termFilename).getName() + "'" +
						         " \"str '" + "]|#" + "'\"" + eol +
						         "INTO TABLE " + "ITTERMS" + eol + "APPEND" + eol +
						         "FIELDS TERMINATED BY X'09' TRAILING NULLCOLS" + eol +
						         "(TermID integer external," + eol +
						         " Keyword char(255) OPTIONALLY ENCLOSED BY X'22')" + eol);
						fw.close();
					}
				} // end if (termFilename != null)

				if (tomFilename != null)
				{
					String filename = filePrefix + "_TERMOBJECTMAP" + "_UID" +
					                  uniqueCollectionID + commandExt;

					File f = new File(filename);
					if (f.exists())
					{
						debugOut("Oracle command file already exists: " + filename);
					}
					else
					{
						// Create command file
						debugOut("Generating Oracle command file: " + filename);
						fw = new FileWriter(filename);
						fw.write("echo Importing " + "ITTERMOBJECTMAP" +
						         " data using the Oracle SQL*Loader utility" + eol + "sqlldr SILENT=HEADER,FEEDBACK " +
						         "CONTROL=" + "Idx" + "_TERMOBJECTMAP" + "_UID" +
						         uniqueCollectionID + controlExt + " USERID=" + username + "/" + password + eol);
						fw.close();
					}

					filename = filePrefix + "_TERMOBJECTMAP" + "_UID" +
					           uniqueCollectionID + controlExt;

					f = new File(filename);
					if (f.exists())
					{
						debugOut("Oracle control file already exists: " + filename);
					}
					else
					{
						// Create control file
						debugOut("Generating Oracle control file: " + filename);
						fw = new FileWriter(filename);
						fw.write("-- Control file for Oracle SQL Loader" + eol +
						         "-- Generated by " + "(c) Example Vendor Ltd." + eol + eol +
						         "OPTIONS(direct=false,skip=1)" + eol + "LOAD DATA" + eol +
						         "INFILE '" + new File(tomFilename).getName() + "'" +
						         " \"str '" + "]|#" + "'\"" + eol +
						         "INTO TABLE " + "ITTERMOBJECTMAP" + eol + "APPEND" + eol +
						         "FIELDS TERMINATED BY X'09' TRAILING NULLCOLS" + eol +
						         "(UniqueCollectionID integer external," + eol +
						         " TermID integer external," + eol +
						         " ObjectID integer external," + eol +
						         " FieldID integer external," + eol +
						         " Grouping integer external)" + eol);
						fw.close();
					}
				} // end if
			}
		} // end try
		catch (IOException exc)
		{
			debugOut("Got exception creating bulk load scripts");
		}
	} // end generateLoadControlFiles()
}
