package com.talrabex.insight.server.ucb;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Provides a standard interface to sections of the ucb database. It isn't a
 * full implementation yet, just enough for what we need it for.
 */
class UcbResultSet
{
	/** Vector of record Vectors holding the query results. */
	protected Vector jagResultsVector;

	/** Index of the current record. */
	protected int currentRecordIndex = 0;

	public UcbResultSet(Vector ucbResults)
	{
		jagResultsVector = ucbResults;
	}

	/**
	 * Checks if there are records left
	 * @return true if there are unread records.
	 */
	public boolean more() {
		// False for a null result set, so every accessor that goes through getCurrentRecord
		// returns its empty value in that case.
		return (jagResultsVector != null && currentRecordIndex < jagResultsVector.size());
	}

	/**
	 * Moves the record index forward one record.
	 */
	public void next() {
		// No bounds check; stepping past the end makes more() false and getCurrentRecord() null.
		currentRecordIndex++;
	}

	/**
	 * Moves the record index back to the first record.
	 */
	public void first() {
		currentRecordIndex = 0;
	}

	public void last() {
		if( jagResultsVector != null && jagResultsVector.size() > 0 )
			//Move to the last record.
			currentRecordIndex = jagResultsVector.size() - 1;
		else
			//Collection is empty.
			currentRecordIndex = 0;
	}

	/**
	 * Moves the record index to a specific row.
	 * @param index The record to move to.
	 */
	public void advanceToRecord(int index) {
		// Not range-checked; an index at or past the record count makes getCurrentRecord() return
		// null.
		currentRecordIndex = index;
	}

	/**
	 * Get the number of records in the results set.
	 * @return the int number of records in the results set.
	 */
	public int getRecordCount() {
		return (jagResultsVector != null)?
				jagResultsVector.size():0;
	}

	/**
	 * Get the current record.
	 * @return The Vector of data represented by the current record.
	 */
	public Vector getCurrentRecord() {
		return (more())?
				(Vector)jagResultsVector.elementAt(currentRecordIndex):
				null;
	}

	/**
	 * Retrieves the value of the designated column in the current row of this ResultSet object as a String.
	 * @return String containing the column value
	 * @param columnIndex Index of the column within the current record
	 */
	public String getColumnValueString(int columnIndex)
	{
		String ret = "";
		Vector current = getCurrentRecord();
		if (current != null && columnIndex < current.size())
		{
			Object o = current.elementAt(columnIndex);
			// Only Long and String values are converted; any other type, including Integer, yields
			// "".
			if (o instanceof Long)
			{
				ret = "" + ((Long)o).longValue();
			}
			else
			if (o instanceof String)
			{
				ret = (String)o;
			}
		}
		return ret;
	}

	/**
	 * Retrieves the value of the designated column in the current row as an int.
	 * @return int containing the column value, or -1 if it can't be parsed
	 * @param columnIndex Index of the column within the current record
	 */
	public int getColumnValueInt(int columnIndex)
	{
		String ss = getColumnValueString(columnIndex);
		// An empty or non-numeric column also gives -1, so a stored -1 cannot be told apart from a
		// failure.
		int ret = -1;
		try
		{
			ret = Integer.parseInt(ss);
		}
		catch (Exception x)
		{
		}
		return ret;
	}

	/**
	 * Retrieves the value of the designated column in the current row as a long.
	 * @return long containing the column value, or -1 if it can't be parsed
	 * @param columnIndex Index of the column within the current record
	 */
	public long getColumnValueLong(int columnIndex)
	{
		String ss = getColumnValueString(columnIndex);
		long ret = -1;
		try
		{
			ret = Long.parseLong(ss);
		}
		catch (Exception x)
		{
		}
		return ret;
	}

	/**
	 * Returns the position of the first InputStream in the current record.
	 * @return -1 for invalid position.
	 */
	public int getInputStreamColumn() {
		int streamColumn = -1;
		Vector current = getCurrentRecord();
		if( current != null ) {
			for( int i = 0; i < current.size(); i++ ) {
				Object object = current.elementAt( i );
				if( object instanceof InputStream ) {
					streamColumn = i;
					break;
				}
			}
		}
		return streamColumn;
	}

	/**
	 * Fetches the raster part of the data.
	 * @return byte array of the data
	 */
	public byte[] fetchRasterData() {
		byte buffer[] = null;
		int streamColumn = getInputStreamColumn();
		// Must be greater than 0 because the length is read from the column before the stream; a
		// stream in column 0 yields null.
		if( streamColumn > 0 ) {
			//If the input stream exists, then the length value should be in the preceding position.
			Vector current = getCurrentRecord();
			if( current != null && ( current.elementAt( streamColumn - 1 ) instanceof Integer )  ) {
				int length =  ( ( Integer )current.elementAt( streamColumn - 1) ).intValue();
				InputStream stream = ( InputStream )current.elementAt( streamColumn );
				try {
					if( stream != null ) {
						buffer = new byte[length];

						// Waits up to 10 seconds for at least one byte before reading.
						if( waitForInput( stream, 1, 10000 ) > 0 ) {
							// read may return fewer bytes than asked, so the loop repeats until
							// length bytes are in.
							for( int i = 0; i < length; ) {
								int read = stream.read( buffer, i, length - i );
								if( read < 0 ) {
									//Stream ended before the expected length.
									buffer = null;
									break;
								}
								i += read;
							}
						}
						else {
							buffer = null;
						}
						// Only reached when no IOException was thrown; on the exception path the
						// stream stays open.
						stream.close();
					}
				} catch( IOException exception ) {
					//If anything goes wrong, then just return a null buffer.
					buffer = null;
				}
			}
		}
		return buffer;
	}

	/**
	 * Waits for a stream to provide the specified number of bytes.
	 * @param stream The stream to read from.
	 * @param dataSize The minimum number of bytes required.
	 * @param timeout The maximum number of milliseconds to wait for the stream to provide the bytes.
	 * @return The number of bytes available before the timeout occurred, or the function completed.
	 */
	protected int waitForInput( InputStream stream, int dataSize, long timeout ) {
		// Polls every 200 ms, so a 10000 ms timeout allows 50 polls; tally counts sleep time only,
		// not time spent in available().
		int delay = 200;
		int tally = 0;
		int available = 0;
		try {
			if( stream != null ) {
				while( !( ( available = stream.available() ) >= dataSize ) ) {
					tally += delay;
					try {
						Thread.sleep( delay );
					} catch ( InterruptedException exception ) {
						//Nothing if we are interrupted.
					}
					if( tally >= timeout )
						break;
				}
				// Re-read after the loop, so on timeout the result can be below dataSize; callers
				// must check it.
				available = stream.available();
			}
		} catch( IOException exception ) {
			//Return 0 if anything goes wrong.
			available = 0;
		}
		return available;
	}

} // End UCBResultSet
