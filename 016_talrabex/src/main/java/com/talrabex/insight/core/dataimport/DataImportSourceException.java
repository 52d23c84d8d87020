/*
 * Collects rejected import source lines into one checked exception: each addLine call stores an
 * error code with that line's values, and each Line rebuilds its text by joining the values with
 * the delimiter given to the constructor. Line is an inner, non-static class, so it reads that
 * delimiter from its enclosing exception.
 */
package com.talrabex.insight.core.dataimport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataImportSourceException extends Exception
    {
    /**
     * Codes meant for addLine, though addLine accepts any int without checking it.
     */
    public static final int NO_PRIMARY_TYPE = 0;
    public static final int INVALID_TYPE_PATH = 1;
    public static final int COLUMN_VALUE_TOO_LONG = 2;
    
    protected char delimiter;
    protected List lines = new ArrayList();
    
    public DataImportSourceException(char delimiter)
        {
        this.delimiter = delimiter;
        }
    
    /**
     * Returns the count after adding, so the first call returns 1 and the second returns 2.
     */
    public int addLine(int errorCode, List lineValues)
        {
        lines.add(new Line(errorCode, lineValues));
        return lines.size();
        }
    
    public List getLines()
        {
        // Returns the stored list itself, so changes a caller makes to it show in this exception.
        return lines;
        }

    public class Line
        {
        private int code;
        private List values;
        
        public Line(int code, List values)
            {
            this.code = code;
            this.values = values;
            }
        
        public int getCode()
            {
            return code;
            }
        
        public String getSourceLine()
            {
            StringBuffer sourceLine = new StringBuffer();
            
            if (values != null)
                {
                Iterator i = values.iterator();
                
                while (i.hasNext())
                    {
                    Object o = i.next();
                    // A null value prints as NULL, and the delimiter goes only between values:
                    // with ',' the values a, null, b give "a,NULL,b". A null list gives an empty
                    // string.
                    sourceLine.append(o == null ? "NULL" : o) ;
                    if (i.hasNext())
                        sourceLine.append(delimiter);                   
                    }
                }
            return sourceLine.toString();
            }
        
        }   // class Line 
    }
