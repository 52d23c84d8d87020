package com.talrabex.insight.server.ucb;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * This class contains all of the searched populated objects and 
 * provides cursor-like access in order that 
 * they can be sent back to the client.
 */
class UcbResultSet {
	protected Vector jagResultsVector = null; // a vector of vectors that contains row values
	protected int currentRecordIndex = 0;

	public UcbResultSet(Vector resultsVector){
		jagResultsVector = resultsVector;
	}
	
	public boolean more(){
		// Also false once next() has moved past the last row, so it is the loop condition for
		// reading rows.
		return (jagResultsVector != null && currentRecordIndex < jagResultsVector.size());
	}
	
	public void next(){
		currentRecordIndex++;
	}
	
	public void first(){
		currentRecordIndex = 0;
	}
	
	public void last(){
		if (jagResultsVector != null && jagResultsVector.size() > 0){
			currentRecordIndex = (jagResultsVector.size() - 1);
		}else{
			currentRecordIndex = 0;
		}
	}
	
	/**
	 * The index is not range checked; an out-of-range value makes more() false, or negative values
	 * throw on access.
	 */
	public void advanceToRecord(int record){
		currentRecordIndex = record;
	}

	public int getRecordCount(){
		int amt = 0;
		if (jagResultsVector != null)
			amt = jagResultsVector.size();

		return amt;
	}
	
	public Vector getCurrentRecord(){
		Vector rec = null;
		
		if (more()){
			rec = (Vector) jagResultsVector.elementAt(currentRecordIndex);
		}
		
		return rec;
	}
	
	public String getColumnValueString(int column){
		// Returns "" when there is no current row, the column is out of range, or the value is
		// neither Long nor String.
		String valueString = "";
		Vector currentRecord = getCurrentRecord();
			
		Object objectValue;
			
		if ((currentRecord != null) && (column < currentRecord.size()))
		{
			objectValue = currentRecord.elementAt(column);
				
			if (objectValue instanceof Long)
			{
				long numberLongValue = ((Long)objectValue).longValue();
				valueString = numberLongValue + "";
			}
			else if (objectValue instanceof String)
			{
				valueString = (String) objectValue;
			}
		}
	
		return valueString;
	}
	
	public int getColumnValueInt(int column){
		String strValue = getColumnValueString(column);
		// -1 is returned for empty or non-numeric values, so it cannot be told apart from a stored
		// -1.
		int intValue = -1;
		
		try {
			intValue = Integer.parseInt(strValue);
		} catch (Exception exc) {}
		
		return intValue;
	}
	
	public long getColumnValueLong(int column){
		String strValue = getColumnValueString(column);
		long longValue = -1;
		
		try {
			longValue = Long.parseLong(strValue);
		} catch (Exception exc) {}

		return longValue;
	}
	
	public int getInputStreamColumn(){
		int inputStreamColumn = -1;
		int columnCount = 0;
		Vector currentRecord = getCurrentRecord();
		
		if (currentRecord != null) 
		{
			//grab Stream
			for (columnCount = 0; columnCount < currentRecord.size(); columnCount++){
				if (currentRecord.elementAt(columnCount) instanceof InputStream){
					inputStreamColumn = columnCount;
					break;
				}
			}
		}
		
		// -1 means the current row holds no InputStream; only the first one is found.
		return inputStreamColumn;
	}
	
	public byte[] fetchRasterData(){
		byte[] rasterData = null;
		int inputStreamCol = getInputStreamColumn();

		// The stream must not be in column 0 because its length is read from the column just
		// before it.
		if ((inputStreamCol > 0)){
			Vector currentRecord = getCurrentRecord();
			
			if ((currentRecord != null) && currentRecord.elementAt(inputStreamCol - 1) instanceof Integer){

				int rasterLength = ((Integer) currentRecord.elementAt(inputStreamCol - 1)).intValue();
				InputStream inputStream = (InputStream) currentRecord.elementAt(inputStreamCol);

				try {
					if (inputStream != null) {

						// A negative length throws NegativeArraySizeException, which the
						// IOException catch does not handle.
						rasterData = new byte[rasterLength];

						// wait up to 10 seconds for data to become available
						if (waitForInput(inputStream, 1, (10 * 1000)) > 0){

							// now, read the input stream, looping until we reach our length of data (rasterLength) or an IOException catches us
							int readBytes = 0;
							int buffLeft;
							for (int readIdx = 0; readIdx < rasterLength; readIdx += readBytes){

								buffLeft = rasterLength - readIdx; // amount left in buffer
								// read may return fewer bytes than asked, so the loop advances by
								// readBytes until rasterLength bytes are read.
								readBytes = inputStream.read(rasterData, readIdx, buffLeft);
								if (readBytes < 0){
									rasterData = null; // stream ended before rasterLength bytes
									break;
								}
							}
						}						
						else{
							rasterData = null; // no data arrived in time
						}
						
						// The stream is closed after any read, so a row's raster can be fetched
						// only once.
						inputStream.close();
					} // end if an inputstream exists
				} catch (IOException excIO) {
					rasterData = null;
				}
			}
		}

		return rasterData;
	}
	/**
	* Waits up to plWaitLimit ms for pnCount bytes to become available
	* and returns the number of bytes available.
	*/
	protected int waitForInput(InputStream inputStream, int pnCount, long plWaitLimit){
	
		final int WAIT_PAUSE = 200;
		long waitedTime = 0;
		int availBytes = 0;
	
		// wait for the requested number of bytes to show up on our stream, 
		// waiting only as long as our WAIT_LIMIT
		try{
	
			if (inputStream != null){
	
				// Polls every 200 ms; for example a 10000 ms limit allows at most 50 pauses before
				// giving up.
				while (inputStream.available() < pnCount){
	
					waitedTime += WAIT_PAUSE;
					try {
						Thread.sleep(WAIT_PAUSE); // give it another 200 ms to finish...
					} catch (InterruptedException iexc) {}
	
					if (waitedTime >= plWaitLimit){
	
						break;	// exit this loop if we waited too long.
					}
				}
	
				availBytes = inputStream.available();
			}
		}
		catch (IOException excIO){}
	
		// The result may be less than pnCount when the wait timed out.
		return availBytes;
	}
}
