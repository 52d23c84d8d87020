/*
 * Turns collected index entries into storage output for one collection. Each value becomes one
 * ITVALUES insert and one ITVALUETOOBJECT insert per mapped object, and all of them are posted to
 * the SQL batch controller. Each term becomes either an ITTERMS insert with ITTERMOBJECTMAP
 * inserts, or delimited records written to two data streams. Value and term IDs come from running
 * counters that are incremented before each use, so IDs keep rising across calls whichever path is
 * used. A caller-supplied MutableLong counts mapping rows and feeds four throttled progress
 * reporters, which share the start time, the last refresh time and the cached time strings.
 */
package com.talrabex.insight.server.indexer;

import com.talrabex.insight.core.util.CSVLogger;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.MutableLong;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Vector;

/**
 * All state lives in unsynchronized instance fields, so every write and progress call on one
 * instance shares the same ID sequence and timing.
 */
public class TrinityIndexer
	implements InsightTableNames
{

	/**
	 * Every progress method subtracts this from the current time, so it must be set before the
	 * first report; left at 0, elapsed time would be measured from the epoch.
	 */
	protected long startTime;


	/**
	 * Holds elapsed milliseconds, not a clock time, at the last refresh of the time strings.
	 */
	protected long lastTime;


	/**
	 * Last value ID handed out; writeValue increments it before use, so the first value gets ID 2.
	 */
	protected long maxValueID = 1;


	/**
	 * Shared by writeTerm and writeTermToFile, so both paths draw from one sequence; the first
	 * term gets ID 2.
	 */
	protected long maxTermID = 1;


	/**
	 * Reused in every progress line until the next two-second refresh; it prints as "null" before
	 * the first refresh.
	 */
	protected String elapsedTime;


	protected String remainingTime;


	/**
	 * Receives every insert from writeValue and writeTerm, so it must be set before either is
	 * called.
	 */
	protected SqlBatchController sqlBatchController = null;


	/**
	 * When null, progress goes only to debug output.
	 */
	protected TrinityIndexerProgressListener progressListener = null;


	/**
	 * Setting this stops the remaining mapping rows, but a value or term row that was already
	 * written stays.
	 */
	protected boolean indexCancelled = false;


	/**
	 * Only writeTermToFile writes here, and the stream must be open before that call.
	 */
	protected DataOutputStream dos_TERMS = null;


	protected DataOutputStream dos_TOM = null;


	/**
	 * Posts one ITVALUES row under a fresh value ID, then one ITVALUETOOBJECT row per object
	 * mapping, all sharing that ID. The counter advances once per mapping, not once per value, so
	 * the percentage reaches 100 only when termCount equals the total mapping count. basepercent
	 * and percentRange place this phase within overall progress.
	 */
	protected void writeValue(Integer uniqueCollectionID, TrinityValueToIndex value, TrinityField field,
							  MutableLong counter, long termCount, int basepercent, int percentRange)
	{
		// When indexing is cancelled, nothing is written and no value ID is consumed.
		if( !indexCancelled )
		{
			maxValueID++;
			String valueID = maxValueID + "";

			StringBuffer itValuesFieldNames = new StringBuffer();
			StringBuffer itValuesValues = new StringBuffer();

			//
			// Create the insert statement for ITVALUES
			//

			SqlQueryGenerator sqlGen = getQueryGeneratorUtil();

			sqlGen.appendFieldAndValue(itValuesFieldNames, "UniqueCollectionID", 2, itValuesValues, uniqueCollectionID.toString());
			sqlGen.appendFieldAndValue(itValuesFieldNames, "ValueID", 2, itValuesValues, valueID);
			sqlGen.appendFieldAndValue(itValuesFieldNames, "FieldID", 2, itValuesValues, field.fieldID + "");
			sqlGen.appendFieldAndValue(itValuesFieldNames, "Enabled", 2, itValuesValues, value.isEnabled() ? "1" : "0");

			// field type 2 holds numeric values
			if( field.fieldType == 2 )
				sqlGen.appendFieldAndValue(itValuesFieldNames, "ValueNumber", 2, itValuesValues, value.getValue());
			else
				sqlGen.appendFieldAndValue(itValuesFieldNames, "ValueText", 1, itValuesValues, value.getValue());
			
			// The column list and value list are built in the same order by appendFieldAndValue,
			// so names and values line up by position.
			String ITVALUES_insert = "INSERT INTO ITVALUES (" + itValuesFieldNames.toString() + ")" +
				" VALUES (" + itValuesValues.toString() + ")";

			sqlBatchController.postSqlCommand(ITVALUES_insert);

			// Reports at the counter's current value before any mapping rows; maxValueID and
			// maxTermID are shown in the debug line as running totals.
			updateValueWriteProgress(counter.getValue(), termCount, basepercent, percentRange, 1, maxValueID, maxTermID);
			
			//
			// Create the insert statements for ITVALUETOOBJECT
			//

			for( Iterator idIter = value.getObjectIDs(); idIter.hasNext() && !indexCancelled; )
			{
				// Any element that is not a TrinityValueObjectToMap throws ClassCastException
				// here.
				TrinityValueObjectToMap valueToObjectMapping = (TrinityValueObjectToMap) idIter.next();

				StringBuffer itValueToObjectFieldNames = new StringBuffer();
				StringBuffer itValueToObjectValues = new StringBuffer();

				sqlGen.appendFieldAndValue(itValueToObjectFieldNames, "UniqueCollectionID", 2, itValueToObjectValues,
										   uniqueCollectionID.toString());
				sqlGen.appendFieldAndValue(itValueToObjectFieldNames, "ValueID", 2, itValueToObjectValues, valueID);
				sqlGen.appendFieldAndValue(itValueToObjectFieldNames, "ObjectID", 2, itValueToObjectValues,
										   valueToObjectMapping.getObjectID() + "");
				sqlGen.appendFieldAndValue(itValueToObjectFieldNames, "DisplayOrder", 2, itValueToObjectValues,
										   "0");
				sqlGen.appendFieldAndValue(itValueToObjectFieldNames, "Grouping", 2, itValueToObjectValues,
										   valueToObjectMapping.getGrouping());
				sqlGen.appendFieldAndValue(itValueToObjectFieldNames, "Preferred", 2, itValueToObjectValues,
										   valueToObjectMapping.isPreferred() ? "1" : "0");

				String ITVALUETOOBJECT_insert = "INSERT INTO ITVALUETOOBJECT (" +
					itValueToObjectFieldNames.toString() + ")" +
					" VALUES (" + itValueToObjectValues.toString() + ")";

				sqlBatchController.postSqlCommand(ITVALUETOOBJECT_insert);

				// Advances the shared counter by one for each mapping row before reporting.
				updateValueWriteProgress(counter.addToValue(1), termCount, basepercent, percentRange, 1, maxValueID, maxTermID);
			}
		}
	}


	/**
	 * Writes one term record and its object-map records as delimited text, each ending in "]|#",
	 * to dos_TERMS and dos_TOM. An IOException from either stream propagates, possibly after some
	 * of this term's records have already been written.
	 */
	protected void writeTermToFile(Integer uniqueCollectionID, TrinityTermToIndex term,
								   MutableLong counter, long termCount, boolean writeFileHeaders) throws IOException
	{
		// Unlike writeValue, there is no up-front cancellation check, so the ID is consumed and
		// the term record is always written.
		maxTermID++;
		String termID = maxTermID + "";
		StringWriter terms = null;
		// Write the headers (if necessary) for the ITTERMS file
		if( writeFileHeaders )
		{
			// The header names the columns in the same order as the data records below; passing
			// true on every call repeats the header before each term.
			terms = new StringWriter();
			CSVLogger.writeFirstRecord(terms,"TermID");
			CSVLogger.write(terms, "Keyword");
			CSVLogger.writeEndOfRecord(terms, "]|#");
			// writeBytes keeps only the low-order byte of each character.
			dos_TERMS.writeBytes(terms.toString());
			terms = null;
		}

		// Write the record for the ITTERMS file
		terms = new StringWriter();
		CSVLogger.writeFirstRecord(terms,termID);
		CSVLogger.write(terms, term.getTerm());
		CSVLogger.writeEndOfRecord(terms, "]|#");
		dos_TERMS.writeBytes(terms.toString());
		terms = null;
		
		// Reports at the counter's current value before the map records are written.
		updateTermWriteProgress(counter.getValue(), termCount, maxTermID);
		// Write the headers (if necessary) for the ITTERMOBJECTMAP file
		StringWriter termObjMap = null;
		if( writeFileHeaders )
		{
			termObjMap = new StringWriter();
			CSVLogger.writeFirstRecord(termObjMap,"UniqueCollectionID");
			CSVLogger.write(termObjMap, "TermID");
			CSVLogger.write(termObjMap, "ObjectID");
			CSVLogger.write(termObjMap, "FieldID");
			CSVLogger.write(termObjMap, "Grouping");
			CSVLogger.writeEndOfRecord(termObjMap, "]|#");
			dos_TOM.writeBytes(termObjMap.toString());
			termObjMap = null;
		}
		// Write the data records for the ITTERMOBJECTMAP file
		for( Iterator idIter = term.getEntityIDs(); idIter.hasNext() && !indexCancelled; )
		{
			// Each iterator element is a Vector of TrinityTermObjectToMap, and every entry in
			// every Vector yields one record; cancellation is checked at both loop levels.
			Vector uniqueIDs = (Vector) idIter.next();
			for( int i = 0; i < uniqueIDs.size() && !indexCancelled; i++ )
			{
				TrinityTermObjectToMap idToGrouping = (TrinityTermObjectToMap) uniqueIDs.elementAt(i);
				termObjMap = new StringWriter();				
				// The collection ID is passed as the Integer itself, whereas the SQL path passes
				// its string form.
				CSVLogger.writeFirstRecord(termObjMap,uniqueCollectionID);
				CSVLogger.write(termObjMap, termID);
				CSVLogger.write(termObjMap, idToGrouping.getObjectID() + "");
				CSVLogger.write(termObjMap, idToGrouping.getFieldID() + "");
				CSVLogger.write(termObjMap, idToGrouping.getGrouping());
				CSVLogger.writeEndOfRecord(termObjMap, "]|#");
				dos_TOM.writeBytes(termObjMap.toString());
				termObjMap = null;
				// The counter advances once per map record, matching the SQL path.
				updateTermWriteProgress(counter.addToValue(1), termCount, maxTermID);
			}
		}
	}


	/**
	 * The SQL counterpart of writeTermToFile: it uses the same ID scheme and posts an ITTERMS row,
	 * then one ITTERMOBJECTMAP row per mapping. There is no header handling, and because nothing
	 * goes to the streams, no IOException.
	 */
	protected void writeTerm(Integer uniqueCollectionID, TrinityTermToIndex term,
							 MutableLong counter, long termCount)
	{
		maxTermID++;
		String termID = maxTermID + "";

		StringBuffer itTermsFieldNames = new StringBuffer();
		StringBuffer itTermsValues = new StringBuffer();

		//
		// Create the insert statement for ITTERMS
		//

		SqlQueryGenerator sqlGen = getQueryGeneratorUtil();

		sqlGen.appendFieldAndValue(itTermsFieldNames, "TermID", 2, itTermsValues, termID);
		sqlGen.appendFieldAndValue(itTermsFieldNames, "Keyword", 1, itTermsValues, term.getTerm());

		String ITTERMS_insert = "INSERT INTO ITTERMS (" + itTermsFieldNames.toString() + ")" +
			" VALUES (" + itTermsValues.toString() + ")";

		// The term row is posted even if indexing is cancelled, since only the mapping loops check
		// the flag.
		sqlBatchController.postSqlCommand(ITTERMS_insert);

		updateTermWriteProgress(counter.getValue(), termCount, maxTermID);
		
		//
		// Create the insert statements for ITTERMOBJECTMAP
		//

		for( Iterator idIter = term.getEntityIDs(); idIter.hasNext() && !indexCancelled; )
		{
			Vector uniqueIDs = (Vector) idIter.next();
			for( int i = 0; i < uniqueIDs.size() && !indexCancelled; i++ )
			{
				TrinityTermObjectToMap termGrouping = (TrinityTermObjectToMap) uniqueIDs.elementAt(i);

				StringBuffer itTermToObjectFieldNames = new StringBuffer();
				StringBuffer itTermToObjectValues = new StringBuffer();

				sqlGen.appendFieldAndValue(itTermToObjectFieldNames, "UniqueCollectionID", 2, itTermToObjectValues,
										   uniqueCollectionID.toString());
				sqlGen.appendFieldAndValue(itTermToObjectFieldNames, "TermID", 2, itTermToObjectValues, termID);
				sqlGen.appendFieldAndValue(itTermToObjectFieldNames, "ObjectID", 2, itTermToObjectValues,
										   termGrouping.getObjectID() + "");
				sqlGen.appendFieldAndValue(itTermToObjectFieldNames, "FieldID", 2, itTermToObjectValues,
										   termGrouping.getFieldID() + "");
				sqlGen.appendFieldAndValue(itTermToObjectFieldNames, "Grouping", 2, itTermToObjectValues,
										   termGrouping.getGrouping());

				String ITTERMOBJECTMAP_insert = "INSERT INTO ITTERMOBJECTMAP (" +
					itTermToObjectFieldNames.toString() + ")" +
					" VALUES (" + itTermToObjectValues.toString() + ")";

				sqlBatchController.postSqlCommand(ITTERMOBJECTMAP_insert);

				// Each ITTERMOBJECTMAP row advances the counter by one.
				updateTermWriteProgress(counter.addToValue(1), termCount, maxTermID);
			}
		}
	}




	/**
	 * Reports value-reading progress. Example: count 40 of total 200 gives percent 20; with
	 * basepercent 10, percentRange 40 and maxSteps 1, trueCurrentPercent is 10+40*1*20/100=18.
	 * After 9 s, rate is 900/18.0=50, so remaining is 41 s.
	 */
	protected void updateValueReadProgress(long count, long total, int basepercent, int percentRange, int maxSteps,
											long valueCount, long termCount)
	{
		// Only multiples of 20, including 0, get past this check, so a counter that skips those
		// values never reports.
		if( count % 20L != 0 ) return;

		long newTime = System.currentTimeMillis();
		long elapsedTimeMillis = newTime - startTime;
		int elapsed = (int) (elapsedTimeMillis/1000L);
		// A total of zero or less is treated as 1 to avoid dividing by zero; a count above the
		// total gives more than 100.
		int percent = (int) (count * 100 / (total>0 ? total : 1));
		int trueCurrentPercent = basepercent + percentRange*maxSteps*percent/100;

		// The time strings refresh at most once every two seconds of elapsed time.
		if( elapsedTimeMillis > lastTime + 2000L )
		{
			double rate = 0;
			int remaining = 0;
			// Within the first five seconds, the remaining time stays 0.
			if( elapsed > 5 )
			{
				// Scales elapsed time by the overall percentage to estimate total seconds; if the
				// divisor is 0.0 the result is Infinity, and the cast yields Integer.MAX_VALUE.
				rate = (double)elapsed*100/(basepercent + percentRange*maxSteps*percent/100.0);
				remaining = (int) rate - elapsed;
			}
			elapsedTime = elapsedTime(elapsedTimeMillis);
			remainingTime = formatTimeString(remaining);
			lastTime = elapsedTimeMillis;
		}

		// The trailing carriage return lets successive reports overwrite one console line.
		Debug.debugOutStay("  Reading/indexing values "
								+ count + "val"
								+ " (" + percent + "%, " + trueCurrentPercent + "%)"
								+ "/" + valueCount + "fv"
								+ "/" + elapsedTime + "e"
								+ "/" + remainingTime + "r"
								+ "\r",3);

		// The listener gets the phase-local percent, not trueCurrentPercent.
		if( progressListener != null )
			progressListener.setValuePb1Value(percent);
	}

	/**
	 * Uses the same arithmetic as updateValueReadProgress, but is labelled as writing and feeds
	 * the second value bar.
	 */
	protected void updateValueWriteProgress(long count, long total, int basepercent, int percentRange, int maxSteps,
											long valueCount, long termCount)
	{
		if( count % 20L != 0 ) return;

		long newTime = System.currentTimeMillis();
		long elapsedTimeMillis = newTime - startTime;
		int elapsed = (int) (elapsedTimeMillis/1000L);
		int percent = (int) (count * 100 / (total>0 ? total : 1));
		int trueCurrentPercent = basepercent + percentRange*maxSteps*percent/100;

		if( elapsedTimeMillis > lastTime + 2000L )
		{
			double rate = 0;
			int remaining = 0;
			if( elapsed > 5 )
			{
				rate = (double)elapsed*100/(basepercent + percentRange*maxSteps*percent/100.0);
				remaining = (int) rate - elapsed;
			}
			elapsedTime = elapsedTime(elapsedTimeMillis);
			remainingTime = formatTimeString(remaining);
			if( progressListener != null )
			{
			}
			lastTime = elapsedTimeMillis;
		}

		Debug.debugOutStay("  Writing values "
								+ count + "rec"
								+ " (" + percent + "%, " + trueCurrentPercent + "%)"
								+ "/" + valueCount + "fv"
								+ "/" + elapsedTime + "e"
								+ "/" + remainingTime + "r"
								+ "\r",3);

		if( progressListener != null )
			progressListener.setValuePb2Value(percent);
	}


	/**
	 * Reports term-reading progress without a base or range. Example: count 30 of 100 after 12 s
	 * gives percent 30, rate 1200/30=40, and remaining 28 s.
	 */
	protected void updateTermReadProgress(long count, long total, long termCount)
	{
		if( count % 20L != 0 ) return;

		long newTime = System.currentTimeMillis();
		long elapsedTimeMillis = newTime - startTime;
		int elapsed = (int) (elapsedTimeMillis/1000L);
		int percent = (int) (count * 100 / (total>0 ? total : 1));

		if( elapsedTimeMillis > lastTime + 2000L )
		{
			double rate = 0;
			int remaining = 0;
			if( elapsed > 5 )
			{
				// The division is done in integers before widening to double, so rate is
				// truncated; a percent of 0 is treated as 1.
				rate = elapsed*100/(percent>0 ? percent : 1);
				remaining = (int)(rate - elapsed);
			}
			elapsedTime = elapsedTime(elapsedTimeMillis);
			remainingTime = formatTimeString(remaining);
			lastTime = elapsedTimeMillis;
		}

		Debug.debugOutStay("  Reading/indexing terms "
								+ count + "val"
								+ " (" + percent + "%)"
								+ "/" + termCount + "t"
								+ "/" + elapsedTime + "e"
								+ "/" + remainingTime + "r"
								+ "\r",3);

		// The bar receives percent+1, so 0% shows as 1 and a full run shows as 101.
		if( progressListener != null )
			progressListener.setTermPb1Value(percent+1);
	}

	/**
	 * Mirrors updateTermReadProgress for writing and feeds the second term bar; both term writers
	 * pass maxTermID as termCount.
	 */
	protected void updateTermWriteProgress(long count, long total, long termCount)
	{
		if( count % 20L != 0 ) return;

		long newTime = System.currentTimeMillis();
		long elapsedTimeMillis = newTime - startTime;
		int elapsed = (int) (elapsedTimeMillis/1000L);
		int percent = (int) (count * 100 / (total>0 ? total : 1));

		if( elapsedTimeMillis > lastTime + 2000L )
		{
			double rate = 0;
			int remaining = 0;
			if( elapsed > 5 )
			{
				rate = elapsed*100/(percent>0 ? percent : 1);
				remaining = (int)(rate - elapsed);
			}
			elapsedTime = elapsedTime(elapsedTimeMillis);
			remainingTime = formatTimeString(remaining);
			lastTime = elapsedTimeMillis;
		}

		Debug.debugOutStay("  Writing terms "
								+ count + "rec"
								+ " (" + percent + "%)"
								+ "/" + termCount + "t"
								+ "/" + elapsedTime + "e"
								+ "/" + remainingTime + "r"
								+ "\r",3);

		if( progressListener != null )
			progressListener.setTermPb2Value(percent+1);
	}
}
