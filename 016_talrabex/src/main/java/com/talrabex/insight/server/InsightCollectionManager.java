/*
 * Runs InsightSmartServer under the Java Service Wrapper. main gives a new instance to
 * WrapperManager.start, which calls start with the arguments, and start runs
 * InsightSmartServer.main on that thread. stop returns the exit code it is given unchanged.
 */
package com.talrabex.insight.server;

import org.tanukisoftware.wrapper.WrapperListener;
import org.tanukisoftware.wrapper.WrapperManager;

public class InsightCollectionManager implements WrapperListener {
//
//******************************************************************************
// InsightCollectionManager
//******************************************************************************
//

//
//******************************************************************************
// Private Constructor
//******************************************************************************
//

    private InsightCollectionManager() {
    }


//
//******************************************************************************
// WrapperListener Interface :: Life Cycle Implementations
//******************************************************************************
//

    public Integer start(String[] args) {

        // Returning null tells the wrapper that startup succeeded, and that happens only after
        // InsightSmartServer.main returns.
        InsightSmartServer.main( args );

        // Always return null from the start method.
        return null;
    }



    public int stop( int exitCode ) {
        return exitCode;
    }


    public void controlEvent( int event ) {
        // The listener reacts only when no native wrapper process is in control; the three events
        // fall through to a single stop with exit code 0.
        if (!WrapperManager.isControlledByNativeWrapper()) {
            switch (event) {

                case WrapperManager.WRAPPER_CTRL_C_EVENT:
                case WrapperManager.WRAPPER_CTRL_SHUTDOWN_EVENT:
                case WrapperManager.WRAPPER_CTRL_CLOSE_EVENT:
                    WrapperManager.stop(0);
            }
        }
    }

//
//******************************************************************************
// Main
//******************************************************************************
//

    public static void main( String[] args ) {

        InsightCollectionManager aoCmdLine = new InsightCollectionManager();

        WrapperManager.start( aoCmdLine, args );
    }


}
