package com.talrabex.insight.sdk.service.local;

import com.talrabex.insight.client.collectionmanagement.CollectionBuildingManager;
import com.talrabex.insight.core.dataimport.model.XMLRemoteException;
import com.talrabex.insight.sdk.service.LunaServicesFactoryConfigurationError;
import com.talrabex.insight.sdk.service.SimpleErrorCodes;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
*
* Provides DOM parsers, some of them validating against the record schemas, and session checks
* for the local services.
* @see com.talrabex.insight.sdk.api.content.LunaRecord
* @see com.talrabex.insight.sdk.api.LunaUtil
*/

public abstract class BaseLocalService implements SimpleErrorCodes
{
    /**
    * A constant used by the JAXP classes (DocumentBuilderFactory) to designate the schema
    * for the XML document being read from a stream
    */
    private static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";

    /**
    * A constant used by the JAXP classes (DocumentBuilderFactory) to designate the schema
    * definition language used in the XML document
    */
    private static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";

    /**
    * A constant used by the JAXP classes (DocumentBuilderFactory) to designate the W3C XML
    * Schema definition language used in the XML document
    */
    private static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";

    /**
    * A File containing the record.xsd schema
    */
    private static File RECORD_SCHEMA;

    /**
    * A File containing the record_list.xsd schema
    */
    private static File RECORD_LIST_SCHEMA;

    /**
    * private instance map to assure singleton behaviour
    * @see #getInstance
    */
    private static Map instanceMap;

    /**
    * DocumentBuilderFactory to make DOM parsers that validate against a schema
    */
    private static ThreadLocal recordBuilderFactory;

    /**
    * DocumentBuilderFactory to make DOM parsers that do no schema validation
    */
    private static ThreadLocal mediaBuilderFactory;

    /**
    * DocumentBuilder to parse xml that does not need to be revalidated
    */
    private static ThreadLocal mediaBuilder;

    /**
    * DocumentBuilder to parse xml and validate it against the record.xsd schema
    */
    private static ThreadLocal recordBuilder;

    /**
    * DocumentBuilder to parse xml and validate it against the record_list.xsd schema
    */
    private static ThreadLocal recordListBuilder;

    static
    {
        try
        {
            // The schemaSource property below is given File objects, so both classpath schemas are
            // first copied out to temp files. These files are removed when the JVM exits.
            RECORD_SCHEMA = File.createTempFile("record",".xsd");
            RECORD_SCHEMA.deleteOnExit();

            RECORD_LIST_SCHEMA = File.createTempFile("record_list", ".xsd");
            RECORD_LIST_SCHEMA.deleteOnExit();

			// The copy goes line by line and writes "\n" after each line, so line endings become
			// LF. The reader and the writer both use the platform default charset.
			BufferedReader record_xsd    = new BufferedReader(new InputStreamReader(
                    BaseLocalService.class.getResourceAsStream("/com/talrabex/insight/sdk/api/record.xsd")));
			FileWriter   rs  =  new FileWriter(RECORD_SCHEMA);

			String s = null;
			while ((s = record_xsd.readLine()) != null)
			{
				rs.write(s);
				rs.write("\n");
			}
			rs.flush();
			rs.close();

			BufferedReader record_list_xsd    = new BufferedReader(new InputStreamReader(
                    BaseLocalService.class.getResourceAsStream("/com/talrabex/insight/sdk/api/record_list.xsd")));
			FileWriter rls  =  new FileWriter(RECORD_LIST_SCHEMA);

			s = null;
			while ((s = record_list_xsd.readLine()) != null)
			{
				rls.write(s);
				rls.write("\n");
			}
			rls.flush();
			rls.close();
        }
        catch(java.io.IOException ioe)
        {
            // A failure here aborts class initialization with ExceptionInInitializerError. Every
            // later use of the class then fails with NoClassDefFoundError.
            throw new RuntimeException(ioe);
        }



        instanceMap = new HashMap();

        // Each thread gets its own validating factory. The record and record-list builders of one
        // thread share it and differ only in the schemaSource set just before each builder is
        // created.
        recordBuilderFactory = new ThreadLocal()
        {
            protected Object initialValue()
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setIgnoringComments(true);
                factory.setNamespaceAware(true);
                // With validation on and the schema language set to W3C XML Schema, documents are
                // validated against an XSD rather than a DTD.
                factory.setValidating(true);

                factory.setAttribute("http://xml.org/sax/features/namespaces", Boolean.TRUE);
                factory.setAttribute("http://xml.org/sax/features/validation", Boolean.TRUE);
                factory.setAttribute("http://apache.org/xml/features/validation/schema", Boolean.TRUE);

                // Both factories turn off external general and parameter entities, so parsed input
                // cannot pull in outside content.
                try
                {
                    //Do not resolve external entities in parsed documents
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                }
                catch (ParserConfigurationException ex)
                {
                    //$JL-EXC$
                    throw new LunaServicesFactoryConfigurationError(ex);
                }

                // setAttribute throws IllegalArgumentException when the parser implementation does
                // not support the schemaLanguage property. That is reported as a configuration
                // error, not skipped.
                try
                {
                    factory.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
                }
                catch (IllegalArgumentException ex)
                {
                    //$JL-EXC$
                    throw new LunaServicesFactoryConfigurationError(ex);
                }
                return factory;
            }
        };

        // This factory does no validation. It serves the media builder, which parses XML that has
        // already been checked.
        mediaBuilderFactory = new ThreadLocal()
        {
            protected Object initialValue()
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setIgnoringComments(true);
                factory.setNamespaceAware(true);
                factory.setValidating(false);

                factory.setAttribute("http://xml.org/sax/features/namespaces", Boolean.TRUE);

                try
                {
                    //Do not resolve external entities in parsed documents
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                }
                catch (ParserConfigurationException ex)
                {
                    //$JL-EXC$
                    throw new LunaServicesFactoryConfigurationError(ex);
                }

                return factory;
            }
        };

        // Builders are kept per thread because JAXP does not guarantee that a DocumentBuilder is
        // thread-safe.
        mediaBuilder = new ThreadLocal()
        {
            protected Object initialValue()
            {
                try
                {
                    return ((DocumentBuilderFactory)mediaBuilderFactory.get()).newDocumentBuilder();
                }
                catch (ParserConfigurationException ex)
                {
                    //$JL-EXC$
                    throw new LunaServicesFactoryConfigurationError(ex);
                }
            }
        };

        recordBuilder = new ThreadLocal()
        {
            protected Object initialValue()
            {
                try
                {
                    DocumentBuilder builder = null;
                    // The lock is the BaseLocalService Class object, looked up once and cached in
                    // baseLocalServiceClass. Creation of record and record-list builders is
                    // serialized across threads.
                    synchronized (baseLocalServiceClass == null ?
                            baseLocalServiceClass = classForName("com.talrabex.insight.sdk.service.local.BaseLocalService") :
                            baseLocalServiceClass)
                    {
                        DocumentBuilderFactory factory = (DocumentBuilderFactory)recordBuilderFactory.get();
                        // schemaSource must be set directly before newDocumentBuilder. The same
                        // factory is reused for the record-list schema, so anything created later
                        // sees whichever schema was set last.
                        factory.setAttribute(JAXP_SCHEMA_SOURCE, RECORD_SCHEMA);
                        builder = factory.newDocumentBuilder();
                        builder.setErrorHandler(new RecordErrorHandler());
                    }
                    return builder;
                }
                catch (ParserConfigurationException ex)
                {
                    //$JL-EXC$
                    throw new LunaServicesFactoryConfigurationError(ex);
                }
            }
        };

        recordListBuilder = new ThreadLocal()
        {
            protected Object initialValue()
            {
                try
                {
                    DocumentBuilder builder = null;
                    synchronized (baseLocalServiceClass == null ? baseLocalServiceClass =
                            classForName("com.talrabex.insight.sdk.service.local.BaseLocalService") :
                            baseLocalServiceClass)
                    {
                        DocumentBuilderFactory factory = (DocumentBuilderFactory)recordBuilderFactory.get();
                        // Same factory as the record builder, now pointed at the record_list
                        // schema before this builder is created.
                        factory.setAttribute(JAXP_SCHEMA_SOURCE, RECORD_LIST_SCHEMA);
                        builder = factory.newDocumentBuilder();
                        builder.setErrorHandler(new RecordErrorHandler());
                    }
                    return builder;
                }
                catch (ParserConfigurationException ex)
                {
                    //$JL-EXC$
                    throw new LunaServicesFactoryConfigurationError(ex);
                }
            }
        };
    }

    /**
    * Gets the (statically) cached instance of this Service class
    */
    static BaseLocalService getInstance(LunaServicesFactoryLocalImpl factory, Class impl)
                                            throws LunaServicesFactoryConfigurationError
    {
        // One instance is cached per implementation class and returned on every later call. The
        // factory argument plays no part in the lookup.
        BaseLocalService service = (BaseLocalService)instanceMap.get(impl);
        if (service == null)
        {
            try
            {
                // The class is reloaded by name through its own class loader and built with its
                // no-argument constructor. An abstract class, a missing constructor or an
                // inaccessible constructor becomes a configuration error.
                service = (BaseLocalService)impl.getClassLoader().loadClass(
                        impl.getName()).newInstance();
            }
            catch (InstantiationException ie)
            {
                //$JL-EXC$
                throw new LunaServicesFactoryConfigurationError(ie);
            }
            catch (IllegalAccessException iae)
            {
                //$JL-EXC$
                throw new LunaServicesFactoryConfigurationError(iae);
            }
            catch (ClassNotFoundException cfe)
            {
                //$JL-EXC$
                throw new LunaServicesFactoryConfigurationError(cfe);
            }
            instanceMap.put(impl, service);
        }
        return service;
    }

    /**
     * A null action only checks the token. Only ADD_RECORDS adds further checks, and those may
     * create the collection-building objects and a pending transaction on the session.
     */
    protected Session checkSessionAction(String securityToken, Action action) throws SimpleRemoteException, XMLRemoteException
    {
        //Get the session.  If the security token does not correspond
        //to a valid session, throw the invalid token SimpleRemoteException
        Session session = SessionManager.getSession(securityToken);
        if (session == null)
        {
            throw new SimpleRemoteException(7);
        }

        //Verify data, logic and permissions for the given action
        if (action != null)
        {
            //Adding records also requires a CBO
            if (action == Action.ADD_RECORDS)
            {
                // The pending-transaction check runs first, so a session busy with another action
                // is rejected before any server is contacted.
                checkPendingTransaction(session, action);
                checkAddRecordsAction(session);
            }
        }

        //Everything is good, return the session
        return session;
    }

    /**
     * A pending transaction for the same action passes. Only a pending transaction for a different
     * action is rejected.
     */
    private void checkPendingTransaction(Session session, Action action) throws XMLRemoteException
    {
        Transaction t = session.getPendingTransaction();
        if (t != null && t.getAction() != action)
        {
            throw new XMLRemoteException("pending transaction needs to be cleared before beginning this action");
        }
    }

    private void checkAddRecordsAction(Session session) throws SimpleRemoteException, XMLRemoteException
    {
        //Adding records requires exactly one target collection
        List targets = session.getTargetCollections();
        // Zero targets and several targets are both rejected by the else branch.
        if (targets.size() == 1)
        {
            // The manager and the building object are set up once per session. Later calls skip
            // the connection and reuse them.
            if (session.getCBM() == null)
            {
                //Get the session's target collection
                CollectionKey ck = (CollectionKey)targets.get(0);
                TrinityCollectionInfo tci = session.getTargetTCI(ck);
                InsightSmartClient smartClient = new InsightSmartClient(tci);

                //Make sure everything can be contacted
                if (!smartClient.areConnectionsGood())
                {
                    throw new SimpleRemoteException(2);
                }

                //Get the configuration info for the target collection
                TrinityCollectionInfo stci = smartClient.getConfigurationInfo(tci, smartClient.getCommonStandard());
                // The smart client is used only to read the configuration. The manager is then
                // reached at the server address and port taken from that configuration.
                smartClient.closeConnections();
                try
                {
                    session.setCBM(CollectionBuildingManager.getInstance(stci.getServerAddress(), stci.getServerPort()));
                    session.setCBO(session.getCBM().getCollectionBuildingObject(stci, session.getUser()));
                }
                catch (CollectionBuildingIOException ex)
                {
                    throw new XMLRemoteException("exception getting CollectionBuildingManager");
                }
            }

            //Start an add-records transaction if none is pending
            if (!session.hasPendingTransaction())
            {
                session.setPendingTransaction(new AddRecordsTransaction());
            }
        }
        else
        {
            //Session is incorrectly configured
            throw new XMLRemoteException("adding records requires session configured for single collection access");
        }
    }

    /**
     * Returns the calling thread's builder. It should not be handed to another thread.
     */
    protected DocumentBuilder getRecordBuilder()
    {
        return (DocumentBuilder)recordBuilder.get();
    }

    protected DocumentBuilder getRecordListBuilder()
    {
        return (DocumentBuilder)recordListBuilder.get();
    }

    protected DocumentBuilder getMediaBuilder()
    {
        return (DocumentBuilder)mediaBuilder.get();
    }

    static Class baseLocalServiceClass;
    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so the call can sit
     * inside field initializers and ternary expressions.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            //$JL-EXC$
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
}
