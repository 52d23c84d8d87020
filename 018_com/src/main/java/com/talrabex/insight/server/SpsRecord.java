/*
 * Serializable record of one entry: an SPS number, resolution size, collection ID, media type,
 * format and URL. A static helper groups a list of such records by their SPS number.
 */
package com.talrabex.insight.server;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class SpsRecord implements Serializable{
    static final long serialVersionUID = 6789882577390215991L;

    public static Hashtable groupSpsRecordsBySpsNumber (List spsRecords) {
        Hashtable hashTable = new Hashtable();
        // A null list yields an empty table; every element must be an SpsRecord or the cast throws
        // ClassCastException.
        for (int i=0; spsRecords != null && i <spsRecords.size() ; i++) {
            SpsRecord nextSps = (SpsRecord)spsRecords.get(i);
            // Keys are the SPS number as a decimal string, and records keep their input order, so
            // numbers 3, 5, 3 give '3' -> [first, third] and '5' -> [second].
            List spsList = (List)hashTable.get(nextSps.spsNumber+"");
            if (spsList == null)
                spsList = new Vector();
            spsList.add(nextSps);
            hashTable.put(nextSps.spsNumber+"",spsList);
        }
        return hashTable;
    }


    public int spsNumber = 0;
    public int resolutionSize = 0;
    public int collectionID = 0;
    public int mediaType = 0;
    public String format = "";
    public String url = "";

    public SpsRecord(int spsNumber, int resolutionSize, int collectionID, int mediaType, String format, String url) {

        this.spsNumber = spsNumber;
        this.resolutionSize = resolutionSize;
        this.collectionID = collectionID;
        this.mediaType = mediaType;
        this.format = format;
        this.url = url;
    }

    public String toString() {
        return "SpsRecord[SPSNum="+spsNumber+"; Res="+resolutionSize+"; mediaType="+mediaType+"; format="+format+"; URL="+url;
    }


}
