/*
 * Builds an XML text description of one catalogue object and can write it to a UTF-8 file.
 * convertObject assembles the document top-down in a single StringBuffer. It hands each field
 * value to convertFieldValue and each media field to convertMediaField, and splits the mixed link
 * list with getWebLinks and getAnnotations. Every element goes through startTag and endTagLine,
 * which write the tab indentation and the newline, so nesting depth is carried only by the tab
 * counts that callers pass in. The export methods gather the data, put an XML declaration in
 * front, choose the output path and write the result.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.client.groupworkspace.GroupThumbnail;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.FieldValueGroup;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MediaField;
import com.talrabex.insight.server.MediaMetaData;
import com.talrabex.insight.server.ObjectDataRecord;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.links.AnnotationLinkData;
import com.talrabex.insight.server.links.LinkData;
import com.talrabex.insight.server.links.WebLinkData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Vector;

/**
 * A stateless utility: every working member is static, and the public constructor creates an
 * instance that holds nothing.
 */
public class XMLManager
{

        /**
         * The indentation unit. startTag and endTagLine emit one of these for each nesting level
         * they are asked for.
         */
        static final String TAB = "\t";

        public XMLManager()
        {
        }

        /**
         * Logs at Debug.MEDIUM by passing the message to the two-argument form.
         */
        public static void debugOut(String s)
        {
                debugOut(s, Debug.MEDIUM);
        }

        /**
         * Puts "XMLConverter: " in front of every message so that conversion output can be picked
         * out of the shared debug log.
         */
        public static void debugOut(String s, int level)
        {
                Debug.debugOut((new StringBuffer()).append("XMLConverter: ").append(s).toString(), level);
        }

        /**
         * 
* Return the content of the xml file as string (the string may be printed or written to a text file).
*
         */
        public static String convertObject(long objectID, String collectionID, String institutionID, String vcID, MediaMetaData mediaMetaData, ObjectDataRecord objectDataRecord, String copyrightStatement, String collectionName, Vector lineData)
        {
                System.getProperties();
                StringBuffer strBuffer = new StringBuffer();
                // A wrapping element ends its start tag with a newline because children follow. A
                // leaf element keeps its text on the same line and closes with endTagLine at zero
                // tabs. Example: startTag(sb,"objectID",1), then 42, then
                // endTagLine(sb,"objectID",0) gives one tab, <objectID>42</objectID> and a
                // newline.
                startTag(strBuffer, "object", 0).append(XMLConstants.NEW_LINE);
                                // The identifiers are appended without pcDataEncode, unlike the
                                // string fields further down, so they reach the XML exactly as
                                // given. A null String identifier prints as the text "null", since
                                // that is what StringBuffer.append does with null.
                                startTag(strBuffer, "objectID", 1).append(objectID);
                        endTagLine(strBuffer, "objectID", 0);
                        
                        startTag(strBuffer, "institutionID", 1).append(institutionID);
                        endTagLine(strBuffer, "institutionID", 0);
                                
                        startTag(strBuffer, "collectionID", 1).append(collectionID);
                        endTagLine(strBuffer, "collectionID", 0);
                        
                        startTag(strBuffer, "vcID", 1).append(vcID);
                        endTagLine(strBuffer, "vcID", 0);
                                
                        // Both field sections read from the record, so a null record leaves out
                        // fieldValues and fieldGroups together.
                        if(objectDataRecord != null)
                        {
                                        Vector fieldValues = objectDataRecord.getFieldValues();
                                        // An empty or null vector writes no <fieldValues> wrapper
                                        // at all. Each plain value is written two tabs deep,
                                        // inside the wrapper.
                                        if(fieldValues != null && fieldValues.size() > 0)
                                        {
                                                        startTag(strBuffer, "fieldValues", 1).append(XMLConstants.NEW_LINE);
                                                        
                                                        for(int i = 0; i < fieldValues.size(); i++)
                                                        {
                                                                        FieldValue fieldValue = (FieldValue)fieldValues.get(i);
                                                                        strBuffer.append(convertFieldValue(fieldValue, 2));
                                                        }
                                       
                                                        endTagLine(strBuffer, "fieldValues", 1);
                                        }
                                        
                                        // Each group becomes a <fieldGroup> holding an encoded
                                        // <fieldGroupName> followed by its member values at depth
                                        // 3.
                                        Vector groupedFieldValues = objectDataRecord.getGroupedFieldValues();
                                        if(groupedFieldValues != null && groupedFieldValues.size()  > 0)
                                        {
                                                        startTag(strBuffer, "fieldGroups", 1).append(XMLConstants.NEW_LINE);
                                                        
                                                        for(int i = 0; i < groupedFieldValues.size(); i++)
                                                        {
                                                                        startTag(strBuffer, "fieldGroup", 2).append(XMLConstants.NEW_LINE);
                                                                        FieldValueGroup fvg = (FieldValueGroup)groupedFieldValues.get(i);
                                                                        
                                                                        startTag(strBuffer, "fieldGroupName", 3).append(CoreUtilities.pcDataEncode(fvg.getGroupName()).toString());
                                                                        endTagLine(strBuffer, "fieldGroupName", 0);
                                                                        
                                                                        Vector groupValues = fvg.getFieldValues();
                                                                        // The null check sits in the loop condition, so a
                                                                        // group with no value vector still writes its name
                                                                        // and its closing tag.
                                                                        for(int k = 0; (groupValues != null) && (k < groupValues.size()); k++)
                                                                        {
                                                                                        FieldValue groupValue = (FieldValue)groupValues.get(k);
                                                                                        strBuffer.append(convertFieldValue(groupValue, 3));
                                                                        }
                                                                        
                                                                        endTagLine(strBuffer, "fieldGroup", 2);
                                                        }
                                                        
                                                        endTagLine(strBuffer, "fieldGroups", 1);
                                        }
                        }
                        
                        if(mediaMetaData != null)
                        {
                                        Vector mediaFields = mediaMetaData.getMediaFields();
                                        // Media fields are written only when the metadata object
                                        // exists and holds at least one field.
                                        if(mediaFields != null && mediaFields.size() > 0)
                                        {
                                                        startTag(strBuffer, "mediaFields", 1).append(XMLConstants.NEW_LINE);
                                                        for(int i = 0; i < mediaFields.size(); i++)
                                                        {
                                                                        MediaField mediaField = (MediaField)mediaFields.get(i);
                                                                        // Passes indent 1, and convertMediaField adds one
                                                                        // more, so each <mediaField> starts at two tabs and
                                                                        // its children sit at three.
                                                                        strBuffer.append(convertMediaField(mediaField, 1));
                                                        }
                                                                       
                                                        endTagLine(strBuffer, "mediaFields", 1);
                                        }
                        }
                        
                        //now do the lines for web links
                        Vector v = null;
                        // The link data holds mixed types, and getWebLinks keeps only the
                        // WebLinkData entries. lineData must be non-null because the filter
                        // iterates it directly. The filtered vector is kept in v, which is
                        // reassigned for the annotations below.
                        if((v=getWebLinks(lineData)).size() > 0)
                        {
                                        startTag(strBuffer, "links", 1).append(XMLConstants.NEW_LINE);
                                        for (Iterator iter = v.iterator(); iter.hasNext(); )
                                        {
                                                        WebLinkData wl = (WebLinkData) iter.next();
                                                        startTag(strBuffer, "link", 2).append(XMLConstants.NEW_LINE);
                                                        
                                                        String value;
                                                        // A child element is written only when its text is
                                                        // non-null and not blank after trimming. A link with
                                                        // none of these values therefore comes out as an
                                                        // empty <link> element.
                                                        if( ((value=wl.getWebAddress()) != null) && !value.trim().equals("") )
                                                        {
                                                                        startTag(strBuffer, "url", 3).append(CoreUtilities.pcDataEncode(value).toString());
                                                                        endTagLine(strBuffer, "url", 0);
                                                        }
                                                        
                                                        // getAuthorshipInfo() is dereferenced once for each
                                                        // of the five authorship fields, so every link must
                                                        // carry authorship info, or a NullPointerException
                                                        // escapes from convertObject.
                                                        if( ((value=wl.getAuthorshipInfo().getAuthor()) != null) && !value.trim().equals("") )
                                                        {                                       
                                                                        startTag(strBuffer, "author", 3).append(CoreUtilities.pcDataEncode(value).toString());
                                                                        endTagLine(strBuffer, "author", 0);
                                                        }
                                                        
                                                        if( ((value=wl.getAuthorshipInfo().getCategory()) != null) && !value.trim().equals("") )
                                                        {
                                                                        startTag(strBuffer, "category", 3).append(CoreUtilities.pcDataEncode(value).toString());
                                                                        endTagLine(strBuffer, "category", 0);
                                                        }
                                                        
                                                        if( ((value=wl.getAuthorshipInfo().getEmail()) != null) && !value.trim().equals("") )
                                                        {
                                                                        startTag(strBuffer, "email", 3).append(CoreUtilities.pcDataEncode(value).toString());
                                                                        endTagLine(strBuffer, "email", 0);
                                                        }
                                                        
                                                        if( ((value=wl.getAuthorshipInfo().getOrganization()) != null) && !value.trim().equals("") )
                                                        {
                                                                        startTag(strBuffer, "organization", 3).append(CoreUtilities.pcDataEncode(value).toString());
                                                                        endTagLine(strBuffer, "organization", 0);
                                                        }
                                
                                                        if( ((value=wl.getAuthorshipInfo().getSubject()) != null) && !value.trim().equals("") )
                                                        {
                                                                        startTag(strBuffer, "subject", 3).append(CoreUtilities.pcDataEncode(value).toString());
                                                                        endTagLine(strBuffer, "subject", 0);
                                                        }
                                
                                                        endTagLine(strBuffer, "link", 2);
                                        }
                                        endTagLine(strBuffer, "links", 1);
                        }
                        
                        //now do the lines for annotations
                        if((v=getAnnotations(lineData)).size() > 0)
                        {
                                        // Reached only when lineData holds at least one
                                        // AnnotationLinkData. Each one becomes an <annotation>
                                        // holding optional text and the same optional authorship
                                        // children that links use.
                                        startTag(strBuffer, "annotations", 1).append(XMLConstants.NEW_LINE);
                                        for (Iterator iter = v.iterator(); iter.hasNext(); )
                                        {
                                                        AnnotationLinkData an = (AnnotationLinkData) iter.next();
                                                        startTag(strBuffer, "annotation", 2).append(XMLConstants.NEW_LINE);
                                                        if(an.getTextWndDistance() != null)
                                                        {
                                                        }
                                                        
                                                        String value;
                                                        // Annotation text takes the place of a link's url.
                                                        // Blank or null text is left out, just as the other
                                                        // children are.
                                                        if( ((value=an.getText()) != null) && !value.trim().equals("")  )                                     
                                                        {
                                                                        startTag(strBuffer, "text", 3).append(CoreUtilities.pcDataEncode(value).toString());
                                                                        endTagLine(strBuffer, "text", 0);
                                                        }
                                                        
                                                        // As with links, the authorship info must be present
                                                        // for every annotation, because each of the five
                                                        // reads dereferences it directly.
                                                        if( (value=an.getAuthorshipInfo().getAuthor()) != null && !value.trim().equals("") ) 
                                                        {                                       
                                                                        startTag(strBuffer, "author", 3).append(CoreUtilities.pcDataEncode(value).toString());
                                                                        endTagLine(strBuffer, "author", 0);
                                                        }
                                                        
                                                        if( ((value=an.getAuthorshipInfo().getCategory()) != null) && !value.trim().equals("") )
                                                        {
                                                                        startTag(strBuffer, "category", 3).append(CoreUtilities.pcDataEncode(value).toString());
                                                                        endTagLine(strBuffer, "category", 0);
                                                        }
                                                        
                                                        if( ((value=an.getAuthorshipInfo().getEmail()) != null) && !value.trim().equals("") )
                                                        {
                                                                        startTag(strBuffer, "email", 3).append(CoreUtilities.pcDataEncode(value).toString());
                                                                        endTagLine(strBuffer, "email", 0);
                                                        }
                                                        
                                                        if( ((value=an.getAuthorshipInfo().getOrganization()) != null) && !value.trim().equals("") )
                                                        {
                                                                        startTag(strBuffer, "organization", 3).append(CoreUtilities.pcDataEncode(value).toString());
                                                                        endTagLine(strBuffer, "organization", 0);
                                                        }
                                
                                                        if( ((value=an.getAuthorshipInfo().getSubject()) != null) && !value.trim().equals("") )
                                                        {
                                                                        startTag(strBuffer, "subject", 3).append(CoreUtilities.pcDataEncode(value).toString());
                                                                        endTagLine(strBuffer, "subject", 0);
                                                        }
                                
                                                        endTagLine(strBuffer, "annotation", 2);
                                        }
                        
                                        endTagLine(strBuffer, "annotations", 1);
                        }
                        
                        // These two fields are checked only for null, not for blank text. An empty
                        // collection name therefore still writes
                        // <collectionName></collectionName>.
                        if(collectionName != null)
                        {
                                        startTag(strBuffer, "collectionName", 1).append(CoreUtilities.pcDataEncode(collectionName).toString());
                                        endTagLine(strBuffer, "collectionName", 0);
                        }
                        
                        if(copyrightStatement != null)
                        {
                                        startTag(strBuffer, "copyrightStatement", 1).append(CoreUtilities.pcDataEncode(copyrightStatement).toString());
                                        endTagLine(strBuffer, "copyrightStatement", 0);
                        }
                        
                        // Closed at zero tabs to match the unindented opening <object> tag.
                        endTagLine(strBuffer, "object", 0);
                        return strBuffer.toString();
        }

        /**
         * 
* return a vector of WebLinkData Object from LinkData Vector
*
         */
        public static Vector getWebLinks(Vector lineData)
        {
                        // Keeps the order of lineData. Each element is cast to LinkData before the
                        // type test, so an element of another type raises ClassCastException. An
                        // empty input returns an empty vector, never null.
                        Vector v = new Vector();
                        
                        for (Iterator iter = lineData.iterator(); iter.hasNext(); )
                        {
                                        LinkData d = (LinkData) iter.next();
                                        if(d instanceof WebLinkData) v.add(d);
                        }
                
                        return v;
        }

        /**
         * 
* returns a vector of Annotations Objects from LinkData Vector.
*
         */
        public static Vector getAnnotations(Vector lineData)
        {
                        // Same filtering as getWebLinks, but for annotations. An entry that is
                        // neither a web link nor an annotation is dropped by both filters and
                        // never appears in the XML.
                        Vector v = new Vector();
                        
                        for (Iterator iter = lineData.iterator(); iter.hasNext(); )
                        {
                                        LinkData d = (LinkData) iter.next();
                                        if(d instanceof AnnotationLinkData) v.add(d);
                        }
                
                        return v;
        }

        /**
         * 
* converts the Field Value to XML..
*
         */
        public static String convertFieldValue(FieldValue fieldValue, int indent)
        {
                        // The name written is displayName, unless the value is bound to a field
                        // object; in that case the field's fieldName is used instead.
                        String fieldName = fieldValue.displayName;
                        if(fieldValue.field != null) fieldName = fieldValue.field.fieldName;
                        
                        StringBuffer strBuffer = new StringBuffer();
                startTag(strBuffer, "fieldValue", indent).append(XMLConstants.NEW_LINE);
                                startTag(strBuffer, "fieldName", indent + 1).append(CoreUtilities.pcDataEncode(fieldName).toString()); 
                                endTagLine(strBuffer, "fieldName", 0);
                                
                                Vector values = new Vector();
                                // The result of getValues() is cast to Vector and replaces the
                                // vector created above. It must be non-null, because size() is
                                // called on it next.
                                values = (Vector)fieldValue.getValues();
                                
                                //only print out this key if a value has been set ...
                                if(values.size() > 0)
                                {
                                                startTag(strBuffer, "values", indent + 1).append(XMLConstants.NEW_LINE);
                                                // With exactly one entry, the text comes from
                                                // fieldValue.value rather than from the list
                                                // element. With two or more, each entry is cast to
                                                // String and written as its own <value>. Example: at
                                                // indent 2, values ["a","b"] give two <value> lines,
                                                // each four tabs deep.
                                                if(values.size() == 1)
                                                {
                                                        startTag(strBuffer, "value", indent + 2).append(CoreUtilities.pcDataEncode(fieldValue.value).toString());
                                                        endTagLine(strBuffer, "value", 0);
                                        }
                                        else
                                        {
                                                        for(int i = 0; i < values.size(); i ++)
                                                        {
                                                startTag(strBuffer, "value", indent + 2).append(CoreUtilities.pcDataEncode((String)values.get(i)).toString());
                                                endTagLine(strBuffer, "value", 0);
                                                        }
                                        }
                                        // The values wrapper closes at indent + 1, the same depth
                                        // as its opening tag, because its children sat on their
                                        // own lines.
                                        endTagLine(strBuffer, "values", indent + 1);
                                }
                        // An empty values list yields only <fieldValue> holding its <fieldName>.
                        endTagLine(strBuffer, "fieldValue", indent);
                        
                        return strBuffer.toString();
        }

        /**
         * 
* converts mediafield to XML.
*
         */
        public static String convertMediaField(MediaField mediaField, int indent)
        {
                        // Writes one <mediaField> element one tab deeper than the indent it is
                        // given, with its name and value children one tab further in.
                        StringBuffer strBuffer = new StringBuffer();
                        
                        // If anything inside throws, for example because mediaField is null, the
                        // stack trace is logged. Whatever part of the element was already in the
                        // buffer is then returned to the caller as it stands.
                        try{
                        startTag(strBuffer, "mediaField", indent+1).append(XMLConstants.NEW_LINE);
                        startTag(strBuffer, "mediaFieldName", indent +2).append(CoreUtilities.pcDataEncode(mediaField.getName()).toString());
                        endTagLine(strBuffer, "mediaFieldName", 0);
                                
                                // A null value produces an empty
                                // <mediaFieldValue></mediaFieldValue>. Otherwise the value
                                // object's toString() result is encoded and used.
                                String value = "";
                                if(mediaField.getValue() != null)
                                {
                                Object mediaFieldValue = mediaField.getValue();
                                value = CoreUtilities.pcDataEncode( mediaFieldValue.toString() ).toString();
                                }         
                        startTag(strBuffer, "mediaFieldValue", indent +2).append(value);
                                endTagLine(strBuffer, "mediaFieldValue", 0);
                        endTagLine(strBuffer, "mediaField", indent+1);
                        } catch(Exception e)
                        {
                                        debugOut("Could not convert MediaField: "+InsightUtilities.getStackTrace(e));
                        }
                        
                        return strBuffer.toString();
        }
        
        /**
         * Appends piNumTabs tabs and then <tag>, with no newline. The caller decides whether text
         * follows on the same line or children follow on new lines. The same buffer is returned so
         * calls can be chained.
         */
        private static final StringBuffer startTag(StringBuffer str, String pstrTag, int piNumTabs)
        {
                        for(int i = 0; i < piNumTabs; i++) str= str.append(TAB);       
                        str = str.append("<").append(pstrTag);               
                        return str.append(">");
        }

        /**
         * Appends tabs, </tag> and XMLConstants.NEW_LINE. Pass 0 tabs when closing on the line
         * where the start tag was written, and the opening depth when closing a multi-line
         * element.
         */
        private static StringBuffer endTagLine(StringBuffer str, String pstrTag, int piNumTabs)
        {
                        for(int i=0; i < piNumTabs; i++) str = str.append(TAB);
                        str = str.append("</").append(pstrTag).append(">").append(XMLConstants.NEW_LINE);
                        return str;              
        }

        /**
         * Appends the tabs and then the raw value, with no tag added and no pcDataEncode applied.
         */
        private static final StringBuffer writeTag(StringBuffer str, String value, int piNumTabs)
        {
                                for(int i= 0; i < piNumTabs; i++) str=str.append(TAB);
                                return str.append(value);
        }
        
        
        /**
         * 
* Exports the object to an XML file.
*
         */
        public static String exportObjectToXML(GroupThumbnail thumbnail, String fileName, String fileDir, int resolutionSize)
        {
                TrinityCollectionInfo tci = TrinityCollectionInfo.getTci(CollectionConfiguration.SELECTED_COLLECTIONS, thumbnail);
                Vector lineData = InsightConstants.main.getLinks(tci, thumbnail.getImageID());
                // resolutionSize only chooses which media data getFullMediaData returns. The rest
                // of the thumbnail's data is forwarded unchanged.
                return exportObjectToXML(
                                                        thumbnail.getObjectID(), thumbnail.getCollectionID(), thumbnail.getInstitutionID(), thumbnail.getVCID(),
                                                        thumbnail.getFullMediaData(resolutionSize), thumbnail.getFullObjectData(), fileName, fileDir,
                                                        tci.getCopyrightStatement(), tci.getCollectionName(), lineData);
        }
  

        /**
         * 
* Exports the object to an XML file.
*
         */
        public static String exportObjectToXML(long objectID, String collectionID, String institutionID, 
                                                                                   String vcID, MediaMetaData mediaMetaData, ObjectDataRecord objectDataRecord,
                                                                                   String fileName, String fileDir, String copyrightStatement,
                                                                                   String collectionName, Vector lineData)
        {           
                // filePath stays null unless fileName is non-empty, so a null return means no
                // export was attempted.
                String filePath = null;
                String statusMessage;

                debugOut("attempting to XML export "+objectID+" "+collectionID+" "+institutionID+" "+vcID);
                if(fileName != null && fileName.length() > 0)
                {                       
                        try
                        {
                                        // The declaration names UTF-8, which matches the encoder
                                        // used when the text is written below.
                                        StringBuffer xmlString = new StringBuffer((new StringBuffer()).append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(XMLConstants.NEW_LINE).toString());
                                        xmlString.append(convertObject(objectID, collectionID, institutionID, vcID, mediaMetaData, objectDataRecord, copyrightStatement, collectionName, lineData));
                                                
                                        // fileDir and fileName are joined with no separator
                                        // between them, so fileDir must already end with one.
                                        // Example: "exports/" + "obj7" gives "exports/obj7".
                                        filePath = (new StringBuffer()).append(fileDir).append(fileName).toString();
                                        File file = new File(filePath);
                                        // A file that already exists at exactly this path is
                                        // deleted and written again under the same name. Only when
                                        // no such file exists is ".xml" appended, if the name
                                        // lacks it (checked case-insensitively). Example: a
                                        // missing "exports/obj7" becomes "exports/obj7.xml", while
                                        // "OBJ7.XML" keeps its name.
                                        if(file.exists())
                                        {
                                                        file.delete();
                                                        file = new File(filePath);
                                        }
                                        else
                                        {
                                                        if(!fileName.toLowerCase().endsWith(".xml"))
                                                                filePath = (new StringBuffer()).append(filePath).append(".xml").toString();
                                                        file = new File(filePath);
                                        }
                                                
                                        debugOut( "export to: "+filePath );
                                        // An encoder from newEncoder() reports malformed or
                                        // unmappable characters as exceptions instead of replacing
                                        // them, so such text lands in the catch block below.
                                        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), Charset.forName("UTF-8").newEncoder());
                                        writer.write(xmlString.toString());
                                        writer.close();
                                        debugOut("Wrote file "+file.getName());
                                        statusMessage = "The entities were exported successfully";
                        }
                        catch(Exception e)
                        {
                                // Every failure, whether I/O or encoding, is logged here. filePath
                                // may already hold the computed path at this point, so the return
                                // value alone does not show whether the write succeeded.
                                debugOut("Exception \n:"+InsightUtilities.getStackTrace(e));
                                statusMessage = "The entities were not exported:\n";
                        }
                } else
                {
                        statusMessage = "The entities were not exported:\n";
                }
                // Returns the path chosen for the output file, with any added ".xml", or null when
                // fileName was null or empty.
                return filePath;
        }

}
