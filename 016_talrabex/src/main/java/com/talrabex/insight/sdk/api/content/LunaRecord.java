package com.talrabex.insight.sdk.api.content;

import com.talrabex.insight.core.catalog.utils.RecordListConstants;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * LunaRecord is the remote interface to the Component Architecture's Record Method Service.  This
 * service provides methods for adding records to a collection's master data set.
 * <p>
 * Records in the data set are stored in XML format.  The structure is simple: a document contains
 * a series of records, each of which contain a series of datafields.  This structure is known as a
 * "record list document".  To add a single record to the data set, an XML record list document can
 * be constructed with the XML elements atop the record list structure excluded.
 * <p>
 * The "record list document" structure is described using a DTD (Document Type Definition).  An
 * instance of the document has an associated template - this defines what datafields are expected
 * within a record, including datafield data types.  There is a one-to-one relationship between the
 * template of a data set, and it's template of a record list.
 * <p>
 * LunaRecord has a group of four <code>processRecord</code> format types, and a group of two
 * <code>processRecordList</code> format types.
 * <p>
 * <code>processRecord</code> accepts either a character array representation of a record structured
 * XML document, or a String URL to such a document which may be located either locally or remotely.
 * (The former method is typically more efficient.) In some cases, an option parameter can be used
 * to address special concerns related to the character encoding of the record.
 * <p>
 * Finally, there are two forms of <code>processRecord</code> methods which accept record structured
 * XML representations, such as the kind accepted by <code>processRecord</code>, but may be
 * optionally submitted along with either a single XML multimedia entity record, or an array of
 * several such records.  If these methods are used, and specify multimedia records, then a media
 * link <code>USE="assoc"</code> within the general record must be included within the record
 * XML.  The target of the link must match the unique ID of the multimedia record.
 * <p>
 * Because multimedia records cannot be added to a collection's data set without corresponding
 * general records, only the former of these two methods may be used to subsequently add additional
 * multimedia records for the same general record.  An important note is that if a single record,
 * already existing in the data set, is submitted to the Collection Manager, regardless of whether
 * or not content has changed for the record, it will be "modified".  If translation data exists
 * associated with the record, they too will become "modified".  If previous multimedia records
 * existed in association to the record, they will not be modified.  If the record XML submitted
 * specifies multimedia records, these too will be "modified", otherwise, the scope of the
 * modification is limited to the general record and it's translations.
 * <p>
 * The <code>processRecordList</code> process types operate much as the <code>processRecord</code>
 * types, however, they accept record list XML or URLs to 'record list structured' XML.  No options
 * exist to multimedia records.
 * <p>
 * An implementation of LunaRecord exists both as part of the local interface, and as part of the
 * remote interface (which like the local interface, does not require the client to use Java).  The
 * remote interface implementation differs from the local implementation in that it is multithreaded
 * and maintains a set of sessions.
 * <p>
 * As part of the add process, the Collection Manager caches records locally for later batch
 * processing.  Data set caches are committed only as per the servicing of a 'commit' notice.  This
 * 'commit' notice is submitted from the client to the Collection Manager via the LunaRecord method
 * <code>"commit"</code>.
 * <p>
 * There similarly also exists a method <code>flushRecords</code>, taking only the security token as
 * a parameter.  This method is used to 'flush' all records from the caches of the current session.
 * 
 * @param securityToken                  An access security token.
 * @param recordXML                      A character array representation of a record XML document.
 * @param msXML                          A character array representation of either: a single
 *                                       multimedia record structured XML document, or an array of
 *                                       multimedia record structured XML documents.
 * @param recordURL                      A String URL to a record XML document.
 * @param recordListXML                  A character array representation of a record list XML
 *                                       document.
 * @param recordListURL                  A String URL to a record list XML document.
 * @param encoding                       A character encoding--only a few are supported.
 * @param templateType                   One of the template types defined in RecordListConstants.
 * @throws RemoteException
 * @see RecordListConstants
 * @see BaseTemplate
 * @see FieldGroup
 */
public interface LunaRecord
    extends Remote, RecordListConstants
{
    /**
     * Queues one general record with a single linked multimedia record. Nothing reaches the data
     * set until commit is called for the same session.
     */
    public void processRecordWithLinkedMedia(String securityToken, String recordXML, String msXML)
        throws RemoteException;

    /**
     * Array form of the above. Each element is a separate multimedia document, and all of them are
     * linked to the one general record.
     */
    public void processRecordWithLinkedMedia(String securityToken, String recordXML, String[] msXML)
        throws RemoteException;

    /**
     * Queues one general record with no linked media. The record is only cached in the session
     * until commit.
     */
    public void processRecord(String securityToken, String recordXML)
        throws RemoteException;

    /**
     * With a null encoding, the implementation detects the document's encoding itself. Otherwise
     * the named charset is used, and a name the platform does not support is reported as error
     * code 11.
     */
    public void processRecordFromUrl(String securityToken, String recordURL, String encoding)
        throws RemoteException;

    /**
     * Field groups declared anywhere in the list are collected before any record is built. A
     * record can therefore use a group declared after it.
     */
    public void processRecordList(String securityToken, String recordListXML)
        throws RemoteException;

    /**
     * URL form of processRecordList, with the same encoding rules as processRecordFromUrl.
     */
    public void processRecordListFromUrl(String securityToken, String recordListURL, String encoding)
        throws RemoteException;

    //******************  Batch Processing Methods  ******************//

    /**
     * Commits a batch of records added during this session.
     * return                               An exit code.
     * throws RemoteException            
     */
    public int commit(String securityToken)
        throws RemoteException;

    /**
     * exitCode is meant to be the value returned by commit for this session.
     */
    public String getCommitResultXML(String securityToken, int exitCode)
        throws RemoteException;

    /**
     * Returns the record list template of the session's collection as XML.
     * 
     * @param securityToken
     * @param templateType
     * @throws RemoteException
     */
    public String getRecordListTemplateXML(String securityToken, int templateType)
        throws RemoteException;

    //******************  Miscellaneous Methods  ******************//

    /**
     * Remove cached records from record processors.
     *
     * @throws RemoteException
     */
    public void flushRecords(String securityToken)
        throws RemoteException;

}
