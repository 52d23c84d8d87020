/*
 * Wraps a Mac application found by its creator code through MRJFileUtils and starts it as a
 * separate process. The process gets one argument, either a MacFile's path or a plain string.
 */
package com.talrabex.insight.client;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MacApplication
{
	public String name;
	public MRJOSType creatorCode;
	public File theApplication;

	public MacApplication(String theName, String theCreatorCode)
    	throws FileNotFoundException
    {
		name = theName;
		creatorCode = new MRJOSType(theCreatorCode);
        theApplication = MRJFileUtils.findApplication(creatorCode);
	}

    public void launch(MacFile withFile) throws IOException
    {
        // The array form of exec passes each element as a whole argument, so a path with spaces
        // stays one argument. Element 0 must be the program to run. The returned Process is
        // discarded, so launch does not wait for the application.
        String [] launchParameters = new String[2];

        launchParameters[0] = theApplication.toString();
        launchParameters[1] = withFile.getFile().toString();
        Runtime.getRuntime().exec(launchParameters);
    }

    public void launch(String argument) throws IOException
    {
        String [] launchParameters = new String[2];

        launchParameters[0] = theApplication.toString();
        launchParameters[1] = argument;
        Runtime.getRuntime().exec(launchParameters);
    }
}
