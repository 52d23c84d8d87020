/*
 * Adds records locally by parsing submitted XML into DOM documents, turning each record element
 * into a Record and appending it to the session's pending AddRecordsTransaction. Each entry point
 * resolves the session through checkSessionAction, then parses either an in-memory string or a URL
 * stream. SAX and I/O failures become SimpleRemoteException with code 8, and unsupported encodings
 * get code 11. Record lists take two passes: all fieldGroup elements are gathered into one map
 * first, then every record element is processed with that map. Adds and commit both lock the
 * Session object.
 */
package com.talrabex.insight.sdk.impl.api.content;

import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.catalog.utils.CatalogTemplateWriter;
import com.talrabex.insight.core.dataimport.model.FieldGroup;
import com.talrabex.insight.core.dataimport.model.Media;
import com.talrabex.insight.core.dataimport.model.Record;
import com.talrabex.insight.core.dataimport.model.XMLRemoteException;
import com.talrabex.insight.sdk.api.content.LunaRecord;
import com.talrabex.insight.sdk.service.local.Action;
import com.talrabex.insight.sdk.service.local.AddRecordsTransaction;
import com.talrabex.insight.sdk.service.local.AddRecordsTransactionResult;
import com.talrabex.insight.sdk.service.local.BaseLocalService;
import com.talrabex.insight.sdk.service.local.Session;
import com.talrabex.insight.sdk.service.local.SimpleRemoteException;
import com.sun.syndication.io.XmlReader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Current implementation only handles batch updates.
 */
public class LocalRecordService
    extends BaseLocalService
    implements LunaRecord
{
    /**
     * Single-media variant: the one parsed media document is wrapped in a one-element array so it
     * shares processRecordDocument with the array overload.
     */
    public void processRecordWithLinkedMedia(String securityToken, String recordXML, String msXML)
        throws RemoteException
    {
        // The returned session supplies both the collection template and the pending transaction
        // the record is added to.
        Session s = checkSessionAction(securityToken, Action.ADD_RECORDS);

        try
        {
            // Record and media XML use separate builders from the base class; a parse failure in
            // either lands in the SAXException handler below.
            Document recordDoc = getRecordBuilder().parse(new InputSource(new StringReader(recordXML)));
            Document[] mediaDocs = new Document[1];
            mediaDocs[0] = getMediaBuilder().parse(new InputSource(new StringReader(msXML)));
            processRecordDocument(s, recordDoc, mediaDocs, new HashMap());
        }
        catch (SAXException se)
        {
            // Code 8 is "Error during XML parsing" in LocalUtilService's table; only the parser's
            // message is carried over.
            throw new SimpleRemoteException(8, se.getMessage());
        }
        catch (IOException ioE)
        {
            // I/O errors while reading the string are reported under the same parsing code 8.
            throw new SimpleRemoteException(8, ioE.getMessage());
        }
    }

    public void processRecordWithLinkedMedia(String securityToken, String recordXML, String[] msXML)
        throws RemoteException
    {
        Session s = checkSessionAction(securityToken, Action.ADD_RECORDS);

        try
        {
            Document recordDoc = getRecordBuilder().parse(new InputSource(new StringReader(recordXML)));
            // One Document per input string; an empty array parses nothing and the record is added
            // with no media.
            Document[] mediaDocs = new Document[msXML.length];
            for (int i=0; i < msXML.length; i++)
                mediaDocs[i] = getMediaBuilder().parse(new InputSource(new StringReader(msXML[i])));
            // Reached only after every media string has parsed, so one bad media document means
            // the record is not added at all.
            processRecordDocument(s, recordDoc, mediaDocs, new HashMap());
        }
        catch (SAXException se)
        {
            throw new SimpleRemoteException(8, se.getMessage());
        }
        catch (IOException ioE)
        {
            throw new SimpleRemoteException(8, ioE.getMessage());
        }
    }

    public void processRecord(String securityToken, String recordXML)
        throws RemoteException
    {
        Session s = checkSessionAction(securityToken, Action.ADD_RECORDS);

        try
        {
            Document recordDoc = getRecordBuilder().parse(new InputSource(new StringReader(recordXML)));
            // A null media array skips the linking loop, and a fresh empty map gives the record no
            // field groups.
            processRecordDocument(s, recordDoc, null, new HashMap());
        }
        catch (SAXException se)
        {
            throw new SimpleRemoteException(8, se.getMessage());
        }
        catch (IOException ioE)
        {
            throw new SimpleRemoteException(8, ioE.getMessage());
        }
    }

    public void processRecordFromUrl(String securityToken, String recordURL, String encoding)
        throws RemoteException
    {
        Session session = checkSessionAction(securityToken, Action.ADD_RECORDS);

        try
        {
            Reader reader = null;
            // With no encoding given, XmlReader determines the charset from the fetched content;
            // otherwise the stream is decoded with the named charset.
            if (encoding == null)
                reader = new XmlReader(new URL(recordURL));
            else
                //throws UnsupportedEncodingException
                reader = new InputStreamReader(new URL(recordURL).openStream(), encoding);
            Document d = getRecordBuilder().parse(new InputSource(reader));
            processRecordDocument(session, d, null, new HashMap());
        }
        catch (SAXException e)
        {
            throw new SimpleRemoteException(8, e.getMessage());
        }
        catch (UnsupportedEncodingException e)
        {
            // UnsupportedEncodingException extends IOException, so this handler must stay above
            // the general one to yield code 11 ("Unsupported character encoding") instead of 8;
            // the message is the encoding name the caller passed.
            throw new SimpleRemoteException(11, encoding);
        }
        catch (IOException ioE)
        {
            throw new SimpleRemoteException(8, ioE.getMessage());
        }
    }

    public void processRecordList(String securityToken, String recordListXML)
        throws RemoteException
    {
        Session s = checkSessionAction(securityToken, Action.ADD_RECORDS);

        try
        {
            Document recordListDoc = getRecordListBuilder().parse(new InputSource(new StringReader(recordListXML)));
            // Unlike single records, which get an empty map, a record list builds its field group
            // map from its own fieldGroup elements.
            processRecordListDocument(s, recordListDoc, null);
        }
        catch (SAXException se)
        {
            throw new SimpleRemoteException(8, se.getMessage());
        }
        catch (IOException ioE)
        {
            throw new SimpleRemoteException(8, ioE.getMessage());
        }
    }

    public void processRecordListFromUrl(String securityToken, String recordListURL, String encoding)
        throws RemoteException
    {
        Session s = checkSessionAction(securityToken, Action.ADD_RECORDS);

        try
        {
            Reader reader = null;
            if (encoding == null)
                reader = new XmlReader(new URL(recordListURL));
            else
                reader = new InputStreamReader(new URL(recordListURL).openStream(), encoding);
            Document d = getRecordListBuilder().parse(new InputSource(reader));
            processRecordListDocument(s, d, null);
        }
        catch (SAXException e) // including SAXParseException
        {
            String msg = e.getMessage();
            if (e instanceof SAXParseException)
                msg = "line " + ((SAXParseException)e).getLineNumber()
                      + ", column " + ((SAXParseException)e).getColumnNumber()
                      + ":  " + msg;
            throw new SimpleRemoteException(8, msg);
        }
        catch (IOException e)
        {
            // FileNotFoundException and UnsupportedEncodingException both extend IOException, so
            // they are tested first to get a clearer message or code 11 before the generic code 8.
            if (e instanceof FileNotFoundException)
                throw new SimpleRemoteException(8, "File not found:  " + e.getMessage());
            if (e instanceof UnsupportedEncodingException)
                throw new SimpleRemoteException(11, e.getMessage());
            throw new SimpleRemoteException(8, e.getMessage());
        }
    }

    public int commit(String securityToken)
        throws RemoteException
    {
        Session s = checkSessionAction(securityToken, Action.ADD_RECORDS);
        int exitCode = -1;
        // Holds the same Session monitor that processRecordDocument takes while adding, so within
        // this class a commit cannot interleave with an add on the same session.
        synchronized (s)
        {
            // The pending transaction's commit result is returned directly as the exit code.
            return ((AddRecordsTransaction)s.getPendingTransaction()).commit(s);
        }
    }

    public String getCommitResultXML(String securityToken, int exitCode)
        throws RemoteException
    {
        return null;
    }
      
    public String getRecordListTemplateXML(String securityToken, int templateType)
        throws RemoteException
    {
        // Passes a null action, unlike the record-adding methods, which require ADD_RECORDS.
        Session s = checkSessionAction(securityToken, null);
        BaseTemplate cTemplate = s.getCBO().getCollectionTemplate();

        // Writer options: the output's doctype is recordList and the SYSTEM entry carries the
        // identifier below.
        Map m = new HashMap();
        m.put("doctype", "recordList");
        m.put("SYSTEM", "http://www.selmevia.com/xsd");
        StringWriter sw = new StringWriter();
        try
        {
            // Serializes the collection template into the StringWriter, whose contents become the
            // returned XML.
            CatalogTemplateWriter.getInstance(1, m)
                                  .write(sw, cTemplate);
        }
        catch (IOException ioE){}
        return sw.toString();
    }

    /**
     * Returns an AddRecordsTransactionResult for the current processing
     * transaction.
     */
    public AddRecordsTransactionResult getCommitResult(String securityToken, int exitCode)
        throws RemoteException
    {
        // Reads the session's processing transaction, not the pending one that adds and commit
        // use.
        return (AddRecordsTransactionResult)((AddRecordsTransaction)checkSessionAction(securityToken, Action.ADD_RECORDS).getProcessingTransaction()).getResult();
    }

     public void flushRecords(String securityToken)
        throws RemoteException
     {
        // Clears the session's pending transaction; this needs the FLUSH_TRANSACTION action rather
        // than ADD_RECORDS.
        checkSessionAction(securityToken, Action.FLUSH_TRANSACTION).setPendingTransaction(null);
     }

    private void processRecordListDocument(Session s, Document recordListDoc, Document templateDoc)
        throws XMLRemoteException
    {
        // getElementsByTagName matches descendants at any depth in document order, so records
        // nested anywhere in the list are found.
        NodeList records = recordListDoc.getElementsByTagName("record");
        NodeList fieldGroups = recordListDoc.getElementsByTagName("fieldGroup");

        // Every field group is registered before any record is built, so a record can refer to a
        // group defined after it; each FieldGroup result is discarded and the map is passed in for
        // the constructor to fill.
        Map fieldGroupMap = new HashMap();

        //Add all field groups to our map
        if (fieldGroups != null)
            for (int i=0; i < fieldGroups.getLength(); i++)
                new FieldGroup(s.getCBO().getCollectionTemplate(), (Element)fieldGroups.item(i), null, fieldGroupMap);

        //Pass the records to processRecordDocument()
        if (records != null)
            for (int i=0; i < records.getLength(); i++)
                processRecordDocument(s, records.item(i), null, fieldGroupMap);
    }

    /**
     * recordDoc is a whole Document for single-record calls and an Element for each entry of a
     * record list; the same fieldgroups map goes to every Record.
     */
    private void processRecordDocument(Session s, Node recordDoc, Document[] mediaDoc, Map fieldgroups)
        throws XMLRemoteException
    {
        BaseTemplate t = s.getCBO().getCollectionTemplate();
        Record r = null;
        Media m = null;

        Element recordElement = null;
        if (recordDoc instanceof Document) //Can be a Document or an Element
            recordElement = ((Document)recordDoc).getDocumentElement();
        else
            recordElement = (Element)recordDoc;

        // Built against the session collection's template, the same one the field groups and media
        // use.
        r = new Record(t, recordElement, fieldgroups);
        //associate multimedia with record
        if (mediaDoc != null)
            for (int j=0; j < mediaDoc.length; j++)
            {
                // Each media document is built with the record element it belongs to and passed to
                // setLinkedMedia in array order.
                m = new Media(t, mediaDoc[j].getDocumentElement(), recordElement);
                if (m != null)
                    r.setLinkedMedia(m);
            }
        // Only the add to the shared pending transaction is locked; parsing and Record
        // construction above run without the lock.
        synchronized (s)
        {
            ((AddRecordsTransaction)s.getPendingTransaction()).add(r);
        }
    }
}
