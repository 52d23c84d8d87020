package com.talrabex.insight.core.dataimport.model;

import java.rmi.RemoteException;

/**
 * Custom exception class that is thrown whenever there's an error related
 * to the structure or content of XML metadata.
 */
public class XMLRemoteException extends RemoteException
{
    /**
     * Constructs a XMLRemoteException with the specified detail message.
     * A detail message is a String that describes this particular exception.
     */
    public XMLRemoteException(String xml)
    {
        // The message is the detail message.
        super(xml);        
    }
}
