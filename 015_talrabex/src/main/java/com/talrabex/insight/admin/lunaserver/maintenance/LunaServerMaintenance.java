package com.talrabex.insight.admin.lunaserver.maintenance;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.ImageIcon;

/**
 * A non-persisted record that only carries the data needed to send a maintenance request to a Luna
 * server over HTTP.
 */
public class LunaServerMaintenance implements DatabaseRecord
{

    protected LunaServer lunaServer;
    protected String serverHost = "";
    protected String serverPort = "";
    protected String maintenanceGuid = "";

    public LunaServerMaintenance(LunaServer lServer, String serverAddr, String serverP)
    {
        lunaServer = lServer;
        serverHost = (serverAddr != null) ? serverAddr : "";
        // A null port falls back to 8180; an empty string is kept as is and yields a URL with no
        // port digits.
        serverPort = (serverP != null) ? serverP : "8180";
        maintenanceGuid = lunaServer.getMaintenanceGuid();
    }

    /**
     * Always false, so no two maintenance records are treated as the same record.
     */
    public boolean equalsRecord(DatabaseRecord currentRecord)
    {
        return false;
    }

    /**
     * Returns the primary key for the database. This always returns 0,
     * as this record has no specific key field.
     *
     * @return the primary key for the database
     */
    public int getIndex()
    {
        return 0;
    }

    public void sendRequest()
    {
        debugOut("Send...", Debug.HIGH);

        // Nothing is sent unless both a host and the server's maintenance GUID are non-empty.
        if (serverHost != null && maintenanceGuid != null && serverHost.length() > 0 && maintenanceGuid.length() > 0)
        {
            try
            {
                // The GUID travels as the smguid query parameter; host and port are inserted
                // unchanged from the caller.
                String urlStr = "http://" + serverHost + ":" + serverPort +
                    "/luna/servlet?smguid=" + maintenanceGuid;

                URL url = new URL(urlStr);

                debugOut("Opening: " + urlStr);

                URLConnection conn = url.openConnection();
                BufferedReader input = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;

                // read and discard the response
                while ((line = input.readLine()) != null)
                {
                }

                input.close();
            }
            catch (Exception e)
            {
                debugOut("Exception in sendRequest():" + e);
            }
        }
    }

    /**
     * Returns the String that will be used as the title for the internal window
     * used to edit this object.
     */
    public String getEditWindowTitle()
    {
        return "Server Maintenance Mode";
    }

    /**
     * Returns the Icon that will be used for the internal window used to edit this object.
     */
    public ImageIcon getEditWindowIcon()
    {
        return IconMaker.createImage("images/collection-creation-indexer-icon.gif");
    }

    /**
     * Returns an identifier for this record, built from its index.
     *
     * @return  a unique identifier that is associated with current class
     */
    public String getUniqueIdentifier()
    {
        // Always "0", since getIndex is constant.
        return (new StringBuffer()).append("").append(getIndex()).toString();
    }

    public static void debugOut(String msg)
    {
        debugOut(msg, Debug.MEDIUM);
    }

    public static void debugOut(String msg, int tabExtra)
    {
        Debug.debugOut("LunaServerMaintenance: " + msg, tabExtra);
    }
}
