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
import java.util.Vector;

/**
 * Only static helpers; the sole state is the indent constant, so calls share nothing and can be
 * made in any order.
 */
public class XMLManager
{
	/**
	 * One indent level; startTagLine, endTagLine and writeTag repeat it numTabs times.
	 */
	static final String TAB = "\t";

	public XMLManager()
	{
	}


	/**
	 * Logs at level 2 unless a level is given.
	 */
	public static void debugOut(String message)
	{
		debugOut(message, 2);
	}

	public static void debugOut(String message, int level)
	{
		Debug.debugOut("XMLConverter: " + message, level);
	}

	/**
	 * Returns only the object element, with no XML declaration; exportObjectToXML adds that. The
	 * four IDs are always written, and StringBuffer appends a null ID as "null". Every other
	 * section appears only when its data is present and non-empty. links must be non-null, because
	 * getWebLinks iterates it.
	 */
	public static String convertObject(long objectID, String collectionID, String institutionID, String vcID, MediaMetaData mediaMetaData, ObjectDataRecord objDataRecord, String copyrightStatement, String collectionName, Vector links)
	{
		System.getProperties();
		StringBuffer sb = new StringBuffer();
		sb = startTagLine(sb, "object", 0).append(XMLConstants.NEW_LINE);
		// A leaf is a start tag at its depth, then the value, then an end tag with zero tabs, so
		// it stays on one line, e.g. "\t<objectID>42</objectID>" plus a newline.
		sb = startTagLine(sb, "objectID", 1).append(objectID);
		sb = endTagLine(sb, "objectID", 0);
		sb = startTagLine(sb, "institutionID", 1).append(institutionID);
		sb = endTagLine(sb, "institutionID", 0);
		sb = startTagLine(sb, "collectionID", 1).append(collectionID);
		sb = endTagLine(sb, "collectionID", 0);
		sb = startTagLine(sb, "vcID", 1).append(vcID);
		sb = endTagLine(sb, "vcID", 0);

		// since this may be empty, check to make sure
		//
		if (objDataRecord != null)
		{
			// there are both field values and groups of field values,
			// so let's do them independently
			//
			Vector fieldValues = objDataRecord.getFieldValues();
			// An empty or null list leaves out the fieldValues wrapper entirely rather than
			// writing an empty element.
			if (fieldValues != null && fieldValues.size() > 0)
			{
				sb = startTagLine(sb, "fieldValues", 1).append(XMLConstants.NEW_LINE);
				for (int i = 0; i < fieldValues.size(); i++)
				{
					// Each field value becomes a complete multi-line element at depth 2.
					sb.append(convertFieldValue((FieldValue)fieldValues.get(i), 2));
				}
				sb = endTagLine(sb, "fieldValues", 1);
			}

			Vector groups = objDataRecord.getGroupedFieldValues();
			if (groups != null && groups.size() > 0)
			{
				sb = startTagLine(sb, "fieldGroups", 1).append(XMLConstants.NEW_LINE);
				for (int i = 0; i < groups.size(); i++)
				{
					sb = startTagLine(sb, "fieldGroup", 2).append(XMLConstants.NEW_LINE);
					FieldValueGroup group = (FieldValueGroup)groups.get(i);

					// The group name is encoded like any other text; the group's fields sit one
					// level deeper, at depth 3.
					sb = startTagLine(sb, "fieldGroupName", 3).append(CoreUtilities.pcDataEncode(group.getGroupName()).toString());
					sb = endTagLine(sb, "fieldGroupName", 0);
					Vector fvs = group.getFieldValues();
					// A group with a null field list is still written, with only its name.
					for (int j = 0; (fvs != null) && (j < fvs.size()); j++)
					{
						sb.append(convertFieldValue((FieldValue)fvs.get(j), 3));
					}
					sb = endTagLine(sb, "fieldGroup", 2);
				}
				sb = endTagLine(sb, "fieldGroups", 1);
			}
		}

		// now deal with the media information
		if (mediaMetaData != null)
		{
			// the MediaMetaData gives us the media fields
			Vector mediaFields = mediaMetaData.getMediaFields();
			if (mediaFields != null && mediaFields.size() > 0)
			{
				sb = startTagLine(sb, "mediaFields", 1).append(XMLConstants.NEW_LINE);
				for (int i = 0; i < mediaFields.size(); i++)
				{
					// Indent 1 is passed because convertMediaField adds one itself, so each
					// mediaField lands at depth 2, like the items under fieldValues.
					sb.append(convertMediaField((MediaField)mediaFields.get(i), 1));
				}
				sb = endTagLine(sb, "mediaFields", 1);
			}
		}

		// now grab the html links
		//
		Vector<WebLinkData> webLinks = getWebLinks(links);
		// getWebLinks always returns a vector, never null, so an object with no web links simply
		// has no links element.
		if (webLinks.size() > 0)
		{
			sb = startTagLine(sb, "links", 1).append(XMLConstants.NEW_LINE);
			for (WebLinkData link : webLinks)
			{
				sb = startTagLine(sb, "link", 2).append(XMLConstants.NEW_LINE);

				String s = link.getWebAddress();
				// The address and each authorship field are written only when non-blank after
				// trimming; the untrimmed string is what gets encoded.
				if (s != null && !s.trim().equals(""))
				{
					sb = startTagLine(sb, "url", 3).append(CoreUtilities.pcDataEncode(s).toString());
					sb = endTagLine(sb, "url", 0);
				}

				s = link.getAuthorshipInfo().getAuthor();
				if (s != null && !s.trim().equals(""))
				{
					sb = startTagLine(sb, "author", 3).append(CoreUtilities.pcDataEncode(s).toString());
					sb = endTagLine(sb, "author", 0);
				}

				s = link.getAuthorshipInfo().getCategory();
				if (s != null && !s.trim().equals(""))
				{
					sb = startTagLine(sb, "category", 3).append(CoreUtilities.pcDataEncode(s).toString());
					sb = endTagLine(sb, "category", 0);
				}

				s = link.getAuthorshipInfo().getEmail();
				if (s != null && !s.trim().equals(""))
				{
					sb = startTagLine(sb, "email", 3).append(CoreUtilities.pcDataEncode(s).toString());
					sb = endTagLine(sb, "email", 0);
				}

				s = link.getAuthorshipInfo().getOrganization();
				if (s != null && !s.trim().equals(""))
				{
					sb = startTagLine(sb, "organization", 3).append(CoreUtilities.pcDataEncode(s).toString());
					sb = endTagLine(sb, "organization", 0);
				}

				s = link.getAuthorshipInfo().getSubject();
				if (s != null && !s.trim().equals(""))
				{
					sb = startTagLine(sb, "subject", 3).append(CoreUtilities.pcDataEncode(s).toString());
					sb = endTagLine(sb, "subject", 0);
				}

				sb = endTagLine(sb, "link", 2);
			}
			sb = endTagLine(sb, "links", 1);
		}

		// Annotations use the same layout as links, with the annotation text in place of the url.
		Vector<AnnotationLinkData> annotations = getAnnotations(links);

		if (annotations.size() > 0)
		{
			sb = startTagLine(sb, "annotations", 1).append(XMLConstants.NEW_LINE);
			for (AnnotationLinkData anno : annotations)
			{
				sb = startTagLine(sb, "annotation", 2).append(XMLConstants.NEW_LINE);

				// the text window distance is not exported
				if (anno.getTextWndDistance() != null)
				{
				}

				// Whitespace-only text counts as absent, the same as null.
				String s = anno.getText();
				if (s != null && !s.trim().equals(""))
				{
					sb = startTagLine(sb, "text", 3).append(CoreUtilities.pcDataEncode(s).toString());
					sb = endTagLine(sb, "text", 0);
				}

				s = anno.getAuthorshipInfo().getAuthor();
				if (s != null && !s.trim().equals(""))
				{
					sb = startTagLine(sb, "author", 3).append(CoreUtilities.pcDataEncode(s).toString());
					sb = endTagLine(sb, "author", 0);
				}

				s = anno.getAuthorshipInfo().getCategory();
				if (s != null && !s.trim().equals(""))
				{
					sb = startTagLine(sb, "category", 3).append(CoreUtilities.pcDataEncode(s).toString());
					sb = endTagLine(sb, "category", 0);
				}

				s = anno.getAuthorshipInfo().getEmail();
				if (s != null && !s.trim().equals(""))
				{
					sb = startTagLine(sb, "email", 3).append(CoreUtilities.pcDataEncode(s).toString());
					sb = endTagLine(sb, "email", 0);
				}

				s = anno.getAuthorshipInfo().getOrganization();
				if (s != null && !s.trim().equals(""))
				{
					sb = startTagLine(sb, "organization", 3).append(CoreUtilities.pcDataEncode(s).toString());
					sb = endTagLine(sb, "organization", 0);
				}

				s = anno.getAuthorshipInfo().getSubject();
				if (s != null && !s.trim().equals(""))
				{
					sb = startTagLine(sb, "subject", 3).append(CoreUtilities.pcDataEncode(s).toString());
					sb = endTagLine(sb, "subject", 0);
				}

				sb = endTagLine(sb, "annotation", 2);
			}
			sb = endTagLine(sb, "annotations", 1);
		}

		// Unlike the link fields, an empty but non-null collection name still produces an empty
		// element.
		if (collectionName != null)
		{
			sb = startTagLine(sb, "collectionName", 1).append(CoreUtilities.pcDataEncode(collectionName).toString());
			sb = endTagLine(sb, "collectionName", 0);
		}

		if (copyrightStatement != null)
		{
			sb = startTagLine(sb, "copyrightStatement", 1).append(CoreUtilities.pcDataEncode(copyrightStatement).toString());
			sb = endTagLine(sb, "copyrightStatement", 0);
		}

		// Closing tag at column 0, matching the opening tag.
		sb = endTagLine(sb, "object", 0);

		return sb.toString();
	}

	/**
	 * Keeps only the WebLinkData entries, in their original order, in a new vector. A null
	 * argument throws NullPointerException in the loop. An element that is not a LinkData throws
	 * ClassCastException.
	 */
	public static Vector getWebLinks(Vector allLinks)
	{
		Vector webLinks = new Vector();
		for (LinkData link : (Vector<LinkData>)allLinks)
		{
			if (link instanceof WebLinkData)
			{
				webLinks.add(link);
			}
		}
		return webLinks;
	}

	/**
	 * Same filter as getWebLinks, selecting AnnotationLinkData entries.
	 */
	public static Vector getAnnotations(Vector allLinks)
	{
		Vector annotations = new Vector();
		for (LinkData link : (Vector<LinkData>)allLinks)
		{
			if (link instanceof AnnotationLinkData)
			{
				annotations.add(link);
			}
		}
		return annotations;
	}

	/**
	 * Builds one fieldValue element at the given indent; its name and values are nested one and
	 * two levels deeper. The name comes from the field definition when one is attached, otherwise
	 * from displayName.
	 */
	public static String convertFieldValue(FieldValue fv, int indent)
	{
		StringBuffer sb = startTagLine(new StringBuffer(), "fieldValue", indent).append(XMLConstants.NEW_LINE);
		String name = fv.displayName;
		if (fv.field != null)
		{
			name = fv.field.fieldName;
		}
		sb = startTagLine(sb, "fieldName", indent + 1).append(CoreUtilities.pcDataEncode(name).toString());
		sb = endTagLine(sb, "fieldName", 0);

		Vector values = new Vector();
		// getValues must not return null, because the size check below dereferences it. With no
		// values, only the fieldName is written.
		values = (Vector)fv.getValues();
		if (values.size() > 0)
		{
			sb = startTagLine(sb, "values", indent + 1).append(XMLConstants.NEW_LINE);
			// With exactly one value, the text comes from fv.value, not from the vector. With two
			// or more, each vector element is cast to String and written as its own element; for
			// example, ["a","b"] gives two value lines at indent+2.
			if (values.size() == 1)
			{
				// don't bother aggregating if there's only one, since we won't have a problem
				sb = startTagLine(sb, "value", indent + 2).append(CoreUtilities.pcDataEncode(fv.value).toString());
				sb = endTagLine(sb, "value", 0);
			}
			else
			{
				// aggregate only if there are more that one
				for (int i = 0; i < values.size(); i++)
				{
					sb = startTagLine(sb, "value", indent + 2).append(CoreUtilities.pcDataEncode((String)values.get(i)).toString());
					sb = endTagLine(sb, "value", 0);
				}
			}
			sb = endTagLine(sb, "values", indent + 1);
		}
		sb = endTagLine(sb, "fieldValue", indent);

		return sb.toString();
	}


	/**
	 * Builds one mediaField element at indent+1. Any exception is logged and not rethrown, and
	 * whatever was appended before the failure is returned as-is.
	 */
	public static String convertMediaField(MediaField mf, int indent)
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			sb = startTagLine(sb, "mediaField", indent + 1).append(XMLConstants.NEW_LINE);
			sb = startTagLine(sb, "mediaFieldName", indent + 2);

			sb.append(CoreUtilities.pcDataEncode(mf.getName()).toString());
			sb = endTagLine(sb, "mediaFieldName", 0);
			// A null media value yields an empty mediaFieldValue element rather than omitting it.
			String value = "";
			if (mf.getValue() != null)
			{
				value = CoreUtilities.pcDataEncode(mf.getValue().toString()).toString();
			}
			sb = startTagLine(sb, "mediaFieldValue", indent + 2).append(value);
			sb = endTagLine(sb, "mediaFieldValue", 0);
			sb = endTagLine(sb, "mediaField", indent + 1);
		}
		catch (Exception  e)
		{
			debugOut("Could not convert MediaField: " + InsightUtilities.getStackTrace(e));
		}

		return sb.toString();
	}


	/**
	 * Output form start tag:  "TAB TAB&lt;tagName&gt;".
	 * @param sb is the StringBuffer to append to.
	 * @param tagName is String.
	 * @param numTabs is the number of tab chars written before the tag.
	 */
	private static final StringBuffer startTagLine(
		StringBuffer sb,
		String tagName,
		int numTabs
	)
	{
		// No newline is added here; callers append NEW_LINE for container tags or the text for
		// leaf tags.
		for (int i = 0; i < numTabs; i++)
		{
			sb = sb.append(TAB);
		}
		return sb.append("<").append(tagName).append(">");
	}


	/**
	 * Output form end tag:  "TAB TAB&lt;/tagName&gt;\n".
	 * @param sb is the StringBuffer to append to.
	 * @param tagName is String.
	 * @param numTabs is the number of tab chars written before the tag.
	 */
	private static StringBuffer endTagLine(
		StringBuffer sb,
		String tagName,
		int numTabs
	)
	{
		for (int i = 0; i < numTabs; i++)
		{
			sb = sb.append(TAB);
		}
		// Always ends the line, so the next tag starts on a fresh line.
		return sb.append("</").append(tagName).append(">").append(XMLConstants.NEW_LINE);
	}

	/**
	 * Output form data:  "TAB TABdata".
	 * @param sb is the StringBuffer to append to.
	 * @param data is String.
	 * @param numTabs is the number of tab chars written before the data.
	 */
	private static final StringBuffer writeTag(
		StringBuffer sb,
		String data,
		int numTabs
	)
	{
		for (int i = 0; i < numTabs; i++)
		{
			sb = sb.append(TAB);
		}
		return sb.append(data);
	}

	/**
	 * Builds the export data from a thumbnail: collection info comes from the selected
	 * collections, links from the main window for the thumbnail's image ID, and media data from
	 * the currently open image index. It returns whatever the long form returns.
	 */
	public static String exportObjectToXML(GroupThumbnail gt, String fileName, String searchResultID, int currentlyOpenImage)
	{
		TrinityCollectionInfo tci = TrinityCollectionInfo.getTci(CollectionConfiguration.SELECTED_COLLECTIONS, gt);

		Vector links = InsightConstants.main.getLinks(tci, gt.getImageID());
		return exportObjectToXML(gt.getObjectID(), gt.getCollectionID(), gt.getInstitutionID(), gt.getVCID(), gt.getFullMediaData(currentlyOpenImage), gt.getFullObjectData(), fileName, searchResultID, tci.getCopyrightStatement(), tci.getCollectionName(), links);
	}

	/**
	 * Returns null when fileName is null or empty, or when a failure happens before the path is
	 * computed. Once the path is set, it is returned even if writing then fails, so a non-null
	 * result does not mean the file exists.
	 */
	public static  String exportObjectToXML(long objectID, String collectionID, String institutionID, String vcID, MediaMetaData mediaMetaData, ObjectDataRecord objDataRecord, String fileName, String searchResultID, String copyrightStatement, String collectionName, Vector links)
	{
		String filePath = null;
		debugOut(
			new StringBuffer()
				.append("attempting to XML export ")
				.append(objectID)
				.append(" ")
				.append(collectionID)
				.append(" ")
				.append(institutionID)
				.append(" ")
				.append(vcID)
				.toString());
		if (fileName == null || fileName.length() == 0)
		{
			String msg = "The entities were not exported:\n";
			return null;
		}

		try
		{
			StringBuffer buff = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + XMLConstants.NEW_LINE);

			buff.append(convertObject(objectID, collectionID, institutionID, vcID, mediaMetaData, objDataRecord, copyrightStatement, collectionName, links));

			// The two strings are joined directly, so searchResultID works as a prefix, e.g.
			// "out/" + "obj1" gives "out/obj1". A null prefix becomes "null" through string
			// concatenation.
			filePath = searchResultID + fileName;
			File f = new File(filePath);
			// If that exact path already exists, it is deleted and reused without adding a suffix.
			// Otherwise ".xml" is appended unless fileName already ends with it in any case, so
			// "obj1" becomes "out/obj1.xml".
			if (f.exists())
			{
				// kill it
				//
				f.delete();
				f = new File(filePath);
			}
			else if(!fileName.toLowerCase().endsWith(".xml")){
				filePath += ".xml";
				f = new File(filePath);
			}

			debugOut("export to: " + filePath);

			// FileOutputStream truncates an existing file, so an earlier "obj1.xml" is overwritten
			// even though only the unsuffixed path was deleted above.
			FileOutputStream fos2 = new FileOutputStream(f);
			// An encoder from newEncoder reports unmappable or malformed input instead of
			// replacing it, so such text makes write throw. The output is UTF-8, matching the
			// declaration in the header.
			OutputStreamWriter fw2 = new OutputStreamWriter(fos2, Charset.forName("UTF-8").newEncoder());
			fw2.write(buff.toString());
			fw2.close();
			debugOut("Wrote file " + f.getName());

			String msg = "The entities were exported successfully";
		}
		catch (Exception  e)
		{
			// Write and conversion errors are only logged, not rethrown, so the caller sees just
			// the returned path.
			debugOut("Exception \n:" + InsightUtilities.getStackTrace(e));

			String msg = "The entities were not exported:\n";
		}

		return filePath;
	}
}
