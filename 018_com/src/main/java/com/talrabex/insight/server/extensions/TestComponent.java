package com.talrabex.insight.server.extensions;

import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.RequestContext;

public class TestComponent implements ServiceComponent
{


    // Private Variables //

    private static final int[] range = {1001,1001};

    private static final String commonName = "Test Component 1.0";


    // Public Methods //

    /**
    * Specifies the range of commands implemented by this service
    * @return  an array of two integers; first int is the starting command and
    *          the second int is the ending command
    */
    public int[] getCommandRange()
    {
        // The array is shared and mutable; a caller writing into it changes this component's range
        // for every later request.
        return range;
    }

    /**
    * Returns the minimum server version that contains the necessary server methods to
    * support this component.
    */
    public InsightVersion getMinimumServerVersion()
    {
        // Null means no minimum server version is declared.
        return null;
    }

    /**
    * Human-readable name of this service
    */
    public String getCommonName()
    {
        return commonName;
    }

    /**
    * Handler method for this service
    */
    public void handleRequest(RequestContext ctx)
    {
        ctx.debugOut("Hello World from "+commonName);
    }

    /**
    * Specifies whether this service serves the given request.  The
    * request is wrapped in a RequestContext object.
    * @return  true if this service object should handle this request, false otherwise
    */
    public boolean servesRequest(RequestContext ctx)
    {
        int cmdNum = ctx.getRequest().getRequestCmd();
        // Both bounds are inclusive, so with range {1001,1001} only command 1001 is served.
        if (cmdNum < range[0] || cmdNum > range[1]) {
            return false;
        } else {
            return true;
        }
    }
}
