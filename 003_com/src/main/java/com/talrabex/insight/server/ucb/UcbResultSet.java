package com.talrabex.insight.server.ucb;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

// UcbResultSet emulates a basic JDBC resultset over the fetched result rows
class UcbResultSet
{
	protected Vector jagResultsVector; //each element of this vector is another Vector, with the values for last executed query
	protected int currentRecordIndex = 0;

	public UcbResultSet(Vector jagResultsVector)
	{
		this.jagResultsVector = jagResultsVector;
	}

	public boolean more()
	{
		return (jagResultsVector != null) && 
			   (currentRecordIndex < jagResultsVector.size());
	}	

	public void next()
	{
		currentRecordIndex++;
	}
	
	public void first()
	{
		currentRecordIndex = 0;
	}

	public void last()
	{
		// An empty or null vector leaves the cursor at 0, where more() reports false.
		if (jagResultsVector != null && jagResultsVector.size() > 0)
			currentRecordIndex = jagResultsVector.size() - 1;
		else
			currentRecordIndex = 0;
	}
	
	/**
	 * No bounds check; an out of range index makes getCurrentRecord return null.
	 */
	public void advanceToRecord(int record)
	{
		// just set the record, the logic to decide which is the next record
		// is handled elsewhere
		currentRecordIndex = record;
	}

	public int getRecordCount()
	{
		if (jagResultsVector != null)
			return jagResultsVector.size();
		else
			return 0;
	}

	public Vector getCurrentRecord()
	{
		if (more()) // make sure there is a record available at the currentRecordIndex
			return (Vector)jagResultsVector.elementAt(currentRecordIndex);
		else // otherwise return null
			return null;
	}

	public String getColumnValueString(int column)
	{
		Vector currentRecord = getCurrentRecord();
	
		if (currentRecord != null && column < currentRecord.size())
		{
			// just in case we return a blob (input stream), or some object other than a long
			// we need to convert it to a string for returning
			Object objectValue = currentRecord.elementAt(column);
			// Only Long and String values are rendered; Integer, streams and other types become an
			// empty string.
			if (objectValue instanceof Long)
				return (""+((Long)objectValue).longValue());	
			else if (objectValue instanceof String)
				return (String)objectValue;
			else
				return "";
		}
		else
			return "";
	}
	
	public int getColumnValueInt(int column)
	{
		String strValue = getColumnValueString(column);
		// -1 signals a missing or non-numeric value, so a stored -1 cannot be told apart from a
		// failure.
		int intValue = -1;
		try{
			intValue = Integer.parseInt(strValue);
		}
		catch (Exception exc)
		{
			intValue = -1;
		}
		return intValue;
	}

	public long getColumnValueLong(int column)
	{
		String strValue = getColumnValueString(column);
		long longValue = -1L;
		try{
			longValue = Long.parseLong(strValue);
		}
		catch (Exception exc)
		{
			longValue = -1L;
		}
		return longValue;
	}

	public int getInputStreamColumn()
	{
		Vector currentRecord = getCurrentRecord();
		if (currentRecord != null)
		{
			for (int i = 0; i < currentRecord.size(); i++)
			{
				if (currentRecord.elementAt(i) instanceof InputStream)
					return i;
			}
		}
		return -1;
	}
	
	public byte[] fetchRasterData()
	{
		byte[] rasterData = null;
		int inputStreamCol = getInputStreamColumn();
		// there should only be one input stream, and there should be an integer before it indicating the length
		if (inputStreamCol > 0){
			Vector currentRecord = getCurrentRecord();
			if (currentRecord != null && currentRecord.elementAt(inputStreamCol - 1) instanceof Integer){
				int rasterLength = ((Integer)currentRecord.elementAt(inputStreamCol - 1)).intValue();
				InputStream inputStream = (InputStream)currentRecord.elementAt(inputStreamCol);
				try{
					if (inputStream != null){
						rasterData = new byte[rasterLength];
						
						// wait up to 10 seconds for at least 1 byte, then read until the buffer is full
						if (waitForInput(inputStream, 1, 10000) > 0){
							int requestBytes = 0, withinBuffer = 0, bytesRead = 0;
							// read may return fewer bytes than asked for, so this loops until the
							// buffer holds rasterLength bytes.
							while(withinBuffer < rasterLength){
								requestBytes = rasterLength - withinBuffer;
								bytesRead = inputStream.read(rasterData, withinBuffer, requestBytes);
								// A short stream yields null rather than a partly filled array.
								if (bytesRead < 0){
									// stream ended before the expected length
									rasterData = null;
									break;
								}
								withinBuffer += bytesRead;
							}
						}
						else
							rasterData = null; 
						// The stream is closed after a read or a timeout, but an IOException skips
						// the close.
						inputStream.close();
					}
				}catch(IOException ioe)
				{
					rasterData = null;
				}
			}
		}
		return rasterData;
	}
	
	/**
	 * Polls every 200 ms until pnCount bytes are available or plWaitLimit ms pass; returns the
	 * final available count, 0 on IOException.
	 */
	protected int waitForInput(InputStream inputStream, int pnCount, long plWaitLimit)
	{
		final int WAIT_PAUSE = 200;
		int bytesAvailable = 0;

		try 
		{
			if (inputStream != null)
			{
				int wait = 0;
				while((inputStream.available() < pnCount))
				{
					wait += WAIT_PAUSE;
					try
					{
						Thread.sleep(WAIT_PAUSE);
					}
					catch (InterruptedException iexc) 
					{
						// Swallow...
					}
					
					if (wait >= plWaitLimit)
						break;
				}
				//Get the counts.
				bytesAvailable = inputStream.available();
			}
		}
		catch (IOException ioexc) 
		{
			// Swallow...
		}

		return bytesAvailable;
	}
}
