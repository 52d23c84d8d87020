package com.talrabex.insight.core.dataimport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
*  Source exception used by the data importers.
**/
public class DataImportSourceException extends Exception
{

	/**
	 * Reason codes passed to addLine and read back through Line.getCode().
	 */
	public final static int	NO_PRIMARY_TYPE = 0;
	public final static int	INVALID_TYPE_PATH = 1;
	public final static int	COLUMN_VALUE_TOO_LONG = 2;
	public final static int	NON_INTEGRAL_VALUE = 3;
	public final static int	INTEGRAL_VALUE_OUT_OF_RANGE = 4;

	protected char delimiter;
	protected Set lineNumbers = new HashSet();
	protected List lines = new ArrayList();


	public DataImportSourceException(char delimiter)
	{
		this.delimiter = delimiter;
	}

	public DataImportSourceException(Exception source)
	{
		super(source);
	}

	/**
	 * Returns the number of logged exception lines.
	 */
	public int addLine(int lineNumber, int code, List values)
	{
		Integer iLine = new Integer(lineNumber);
		if (!lineNumbers.contains(iLine)) {
			lineNumbers.add(iLine);
			lines.add(new Line(lineNumber, code, values));
		}
		return lines.size();
	}

	/**
	 * Returns a List of Line instances; one entry for each line that threw an
	 * exception.
	 */
	public List getLines() { return lines; }

	/**
	 * Represents a line that threw an exception.
	 */
	public class Line
	{

		private int lineNumber;
		private int code;
		private List values;

		public Line(int lineNumber, int code, List values)
		{
			this.lineNumber = lineNumber;
			this.code = code;
			this.values = values;
		}

		public int getCode() { return code; }
		/**
		 * Rebuilds the source line by joining values with the delimiter, writing "NULL" for null
		 * entries. A null values list gives an empty string.
		 */
		public String getSourceLine()
		{
			StringBuffer rc = new StringBuffer();
			if (values != null) {
				Iterator it = values.iterator();
				while (it.hasNext()) {
					Object value = it.next();
					rc.append(value == null ? "NULL" : value);
					if (it.hasNext()) { rc.append(delimiter); }
				}
			}
			return rc.toString();
		}

	}

}
