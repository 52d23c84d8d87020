/*
 * Builds tab-indented XML text for entity records, their media files and collection-level
 * properties, using StringBuffer concatenation rather than a DOM writer. Every element is written
 * through startTag and endTagLine, which append to the caller's buffer and return that same
 * buffer. convertImageFiles first pads the media list with adjustImageFileList, then emits one
 * mediaInfo block per file via convertMediaInfo and createMediaUrl; a StringBuffer flag shared
 * across those calls, plus the UseVideoLargestThumbnail exception, lets a later video entry reuse
 * an earlier block. convertAdditionalProperties writes the indexProperty block and then delegates
 * to convertCollectionProperty and addThumbnailAndSortInfo. The import, export and package methods
 * at the end do no work.
 */
package com.talrabex.insight.inscribe;

import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.XMLConstants;
import com.talrabex.insight.inscribe.editor.DataEditorWindow;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityField;
import com.talrabex.insight.server.inscribe.EntityFieldValue;

import java.awt.Dimension;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;

import org.w3c.dom.Node;

/**
 * The LASXMLManager class builds XML tagged strings for entities, media and collection properties.
 * <p>
 *
 *
 * @see			com.talrabex.insight.server.inscribe.Entity
 */

public class LASXMLManager
{
	/**
	 * Indentation unit that startTag writes piNumTabs times before an opening tag; closing tags
	 * from endTagLine get no indentation.
	 */
	static final String TAB = "\t";

	/**
	 * Matches a URL that ends in .jpeg, .jpg or .gif, spelled either all lower case or all upper
	 * case; a mixed-case ending such as .Jpg does not match. createMediaUrl uses it to decide
	 * whether a video entry's URL can be shown as a picture.
	 */
	static final Pattern thumnailExtPattern = Pattern.compile("\\.(jpeg|JPEG|jpg|JPG|gif|GIF)$");

	/**
	 * This method is used for debugging
	 * @param s Debug message
	 */

	public static void debugOut(String s)
	{ debugOut(s, 2); }


	/**
	 * This method is used for debugging
	 * @param s Debug message
	 * @param piPriorityLevel The priority of the message.
	 */

	public static void debugOut(String s, int piPriorityLevel)
	{ Debug.debugOut("XMLConverter: " + s, piPriorityLevel); }

	/**
	 * Importing entities is not performed here; does nothing.
	 * @param medeWindow reference to MEDE window
	 */
	public static void importEntitesToXML(JFrame medeWindow)
	{
	}

	/**
	 * Changes the given list in place and also returns it. A list of one or two entries is padded
	 * to three by repeating its last element, so [A] becomes [A,A,A] and [A,B] becomes [A,B,B]. If
	 * the entry at index 2 has a URL ending in ".pdf", a copy of it with resolution 3 is then
	 * appended. For example, [P] with a pdf P becomes [P,P,P,P'], where P' is the copy at index 3.
	 * A null or empty list is returned unchanged.
	 */
	protected static List adjustImageFileList(List imageFileList)
	{
		// The last element is added by reference, so the padded slots share one ImageFile object
		// with the original last entry.
		if (imageFileList !=null && imageFileList.size() < 3 && imageFileList.size() > 0) {
			Object obj = imageFileList.get(imageFileList.size()-1);
			for (int i = imageFileList.size(); i < 3; i++) {
			 imageFileList.add(obj);
			}
		}

		// Only the URL suffix decides whether the copy is added; the media type test just above is
		// only logged.
		if (imageFileList !=null && imageFileList.size() > 2) {
			ImageFile imageFile = (ImageFile)imageFileList.get(2);
			debugOut ("imageFile is MEDIA_TYPE_MISC = " + (imageFile.mediaType==5));
			debugOut ("imageFile is pdf = " + (imageFile.getUrl().endsWith(".pdf")));

			if (imageFile.getUrl().endsWith(".pdf")) {
				ImageFile dummyImageFile = new ImageFile();
				dummyImageFile.setFormat(imageFile.getFormat());
				dummyImageFile.setImageID(imageFile.getImageID());
				dummyImageFile.setMediaType(imageFile.getMediaType());
				dummyImageFile.setImageSize(imageFile.getImageSize());
				// Resolution 3 is what lets createMediaUrl's type-5 branch use the pdf's own URL
				// instead of the misc default image. The copy is added at the end of the list, so
				// it is emitted only if maxNumberOfThumbnails reaches its index.
				dummyImageFile.setResolution(3);
				dummyImageFile.setUrl(imageFile.getUrl());
				imageFileList.add(dummyImageFile);
			}

		}

		return imageFileList;
	}

	/**
	 * Used as a signal between createMediaUrl and convertImageFiles rather than as an error. It
	 * tells the caller to write the previously kept video mediaInfo block again instead of the
	 * current one.
	 */
	public static class UseVideoLargestThumbnail extends Exception
	{
	}

	/**
	 * Picks the URL text for one mediaInfo element from the media type and passes it through
	 * CoreUtilities.pcDataEncode. Types 1 and 7 use the file's own URL, type 2 the audio default,
	 * 3 and 4 the video logic below, 5 the misc or pdf logic, and any other type the general
	 * default. hasVideoLargestThumbnailUrl is state owned by convertImageFiles; a non-empty length
	 * means an earlier video entry already supplied a picture URL.
	 */
	protected static String createMediaUrl(ImageFile imageFile, String urlForAudioDefaultImage,
	  String urlForVideoDefaultImage, String urlForMiscDefaultImage, String urlForDefaultImage,
		StringBuffer hasVideoLargestThumbnailUrl) throws UseVideoLargestThumbnail
	{
		StringBuffer url = new StringBuffer();
		// A null imageFile leaves url empty, so the method prints a message and returns an empty
		// string.
		if (imageFile != null) {
			int type = imageFile.getMediaType();
			if (type == 1 ||
				type == 7) {
				url = CoreUtilities.pcDataEncode(imageFile.getUrl());
			}
			else if (type == 2) {
				url = CoreUtilities.pcDataEncode(urlForAudioDefaultImage);
			}
			else if (type == 3
			  || type == 4) {
				//for video, if the largest thumbnail is jpeg, gif or jpg,
				//we will use this thumbnail.  Otherwise, we will use the
				//default url
				Matcher m = thumnailExtPattern.matcher(imageFile.getUrl());
				// This is a video with a picture-type URL, so that URL is used and the shared flag
				// is made non-empty. Later video entries without such a URL then take the
				// exception path instead of the default video image.
				if (m.find()) {
					url = CoreUtilities.pcDataEncode(imageFile.getUrl());
					if (hasVideoLargestThumbnailUrl.length() > 0) {
						hasVideoLargestThumbnailUrl.delete(0, hasVideoLargestThumbnailUrl.length()-1);
					}
					hasVideoLargestThumbnailUrl.append("true");
				}
				else {
					// Throwing here leaves the caller's partly built mediaInfo buffer unused;
					// convertImageFiles discards it and appends the kept block instead.
					if (hasVideoLargestThumbnailUrl.length() > 0) {
						 throw new UseVideoLargestThumbnail();
					}
					else {
						url = CoreUtilities.pcDataEncode(urlForVideoDefaultImage);
					}
				}
			}
			else if (type == 5) {
				debugOut ("Misc imageFile.getUrl()= " + imageFile.getUrl()
				  +", resolution = " + imageFile.resolution);
				// A pdf URL is used only on an entry with resolution 3, such as the copy appended
				// by adjustImageFileList. indexOf must be above 0, so ".pdf" at the very start of
				// the URL does not count.
				if (imageFile.resolution == 3 &&
					imageFile.getUrl().indexOf(".pdf")>0) {
					url = CoreUtilities.pcDataEncode(imageFile.getUrl());
				}
				else
					url = CoreUtilities.pcDataEncode(urlForMiscDefaultImage);
			}
			else {
				url = CoreUtilities.pcDataEncode(urlForDefaultImage);
			}

		}
		// Reached when imageFile is null, or when pcDataEncode gives back empty text.
		if (url.length() == 0) {
			System.out.println("url problem!!!!!");
		}
		return url.toString();
	}


	/**
	 * Returns "<media>", then a mediaID taken from the first list entry, then up to
	 * maxNumberOfThumbnails mediaInfo blocks in list order, then "</media>". The list is padded
	 * first, so a one-item list with a limit of 3 yields three identical blocks. A null or empty
	 * list, or a limit of 0 or less, gives only the media open and close tags.
	 */
	public static String convertImageFiles(List imageFileList, int maxNumberOfThumbnails, String urlForAudioDefaultImage,
	  String urlForVideoDefaultImage, String urlForMiscDefaultImage, String urlForDefaultImage)
	{
		StringBuffer strBuffer = new StringBuffer();
		// <media>
		//	  <mediaID>2503112</mediaID>
		//<mediaInfo>
		//	  <url><![CDATA[...]]></url>
		//	  <resolutionSize>2</resolutionSize>
		//	  <mediaFormat>image/jpeg</mediaFormat>
		//	  <mediaType>1</mediaType>
		//	  <width>823</width>
		//	  <height>730</height>
		//</mediaInfo>
		//<mediaInfo>
		//	  <url><![CDATA[...]]></url>
		//	  <resolutionSize>0</resolutionSize>
		//	  <mediaFormat>image/jpeg</mediaFormat>
		//	  <mediaType>1</mediaType>
		//	  <width>386</width>
		//	  <height>328</height>
		//</mediaInfo>
		//</media>

		//get <media>
		strBuffer = startTag(strBuffer, "media", 1).append(XMLConstants.NEW_LINE);

        // Padding must happen before the loop so the size and index checks see the added entries.
        // The passed list itself is modified.
        imageFileList = adjustImageFileList(imageFileList);
		if (imageFileList != null) {
			StringBuffer strMediaInfoBuffer=null;
			StringBuffer videoLargestThumbnailUrl = null;
			// Shared flag passed to every createMediaUrl call in this loop; it starts empty for
			// each call of this method.
			StringBuffer hasVideoLargestThumbnailUrl = new StringBuffer();
			// Each entry gets a fresh buffer, so the kept reference in videoLargestThumbnailUrl
			// stays unchanged by later entries.
			for (int i = 0; i < imageFileList.size() && i < maxNumberOfThumbnails; i++) {
				strMediaInfoBuffer = new StringBuffer();
				Object obj = imageFileList.get(i);
				if (obj != null) {
					ImageFile imageFile = (ImageFile)obj;
					// mediaID is written only for index 0. If the first element is null, no
					// mediaID element appears.
					if (i == 0) {
						 //get <mediaID>
						strBuffer = startTag(strBuffer, "mediaID", 2).append(imageFile.getImageID());
						strBuffer = endTagLine(strBuffer, "mediaID");
					}
					// Once the flag is set, each successfully built block replaces the kept one,
					// so videoLargestThumbnailUrl holds the most recent block built since a video
					// picture URL was found.
					try {
						convertMediaInfo(strMediaInfoBuffer, imageFile, urlForAudioDefaultImage,
					  		             urlForVideoDefaultImage, urlForMiscDefaultImage, urlForDefaultImage,
											 hasVideoLargestThumbnailUrl);
						strBuffer.append(strMediaInfoBuffer);
						if (hasVideoLargestThumbnailUrl.length() > 0) {
							 videoLargestThumbnailUrl = strMediaInfoBuffer;
						}
					}
					catch (UseVideoLargestThumbnail ue) {
						// The exception is thrown only while the flag is non-empty, and the flag
						// becomes non-empty only during a conversion whose block is then stored
						// above. So the appended block is never null here.
						strBuffer.append(videoLargestThumbnailUrl);
					}
				}
			}
		}
		//get </media>
    	strBuffer = endTagLine(strBuffer, "media");
		return strBuffer.toString();
	}

	/**
	 * Appends one mediaInfo element to strMediaInfoBuffer. Its children are url, resolutionSize,
	 * mediaFormat, mediaType, width and height. Reassigning the parameter still writes into the
	 * caller's buffer, because StringBuffer.append returns the same object. imageFile must not be
	 * null, since its getters are called directly.
	 */
	public static void convertMediaInfo(StringBuffer strMediaInfoBuffer, ImageFile imageFile,
	  String urlForAudioDefaultImage, String urlForVideoDefaultImage, String urlForMiscDefaultImage,
	  String urlForDefaultImage, StringBuffer hasVideoLargestThumbnailUrl) throws UseVideoLargestThumbnail
	{
		//assert imageFile != null
		//get <mediaInfo>
		strMediaInfoBuffer = startTag(strMediaInfoBuffer, "mediaInfo", 2).append(XMLConstants.NEW_LINE);

		//get <url>
		StringBuffer value = new StringBuffer(createMediaUrl(imageFile, urlForAudioDefaultImage,
		  		urlForVideoDefaultImage, urlForMiscDefaultImage, urlForDefaultImage, hasVideoLargestThumbnailUrl));

		// The URL is worked out before anything is written after the opening tag. So an exception
		// from createMediaUrl leaves only "<mediaInfo>" in this buffer, which the caller discards.
		strMediaInfoBuffer = startTag(strMediaInfoBuffer, "url", 3).append(value);
      	strMediaInfoBuffer = endTagLine(strMediaInfoBuffer, "url");

      	//get <resolutionSize>
      	strMediaInfoBuffer = startTag(strMediaInfoBuffer, "resolutionSize", 3).append(imageFile.getResolution());
      	strMediaInfoBuffer = endTagLine(strMediaInfoBuffer, "resolutionSize");

      	//get <mediaFormat>
      	strMediaInfoBuffer = startTag(strMediaInfoBuffer, "mediaFormat", 3).append(imageFile.getFormat());
      	strMediaInfoBuffer = endTagLine(strMediaInfoBuffer, "mediaFormat");

      	//get <mediaType>
      	strMediaInfoBuffer = startTag(strMediaInfoBuffer, "mediaType", 3).append(imageFile.getMediaType());
      	strMediaInfoBuffer = endTagLine(strMediaInfoBuffer, "mediaType");

      	//get <width>  and <height>
      	Dimension dimension = imageFile.getImageSize();
      	// A missing size is written as width 0 and height 0 rather than leaving the elements out.
      	int width = 0;
      	int height = 0;
      	if (dimension != null) {
        	width = dimension.width;
        	height = dimension.height;
      	}

      	//get <width>
      	strMediaInfoBuffer = startTag(strMediaInfoBuffer, "width", 3).append(width);
      	strMediaInfoBuffer = endTagLine(strMediaInfoBuffer, "width");

      	//get <height>
      	strMediaInfoBuffer = startTag(strMediaInfoBuffer, "height", 3).append(height);
      	strMediaInfoBuffer = endTagLine(strMediaInfoBuffer, "height");

		//get </mediaInfo>
		strMediaInfoBuffer = endTagLine(strMediaInfoBuffer, "mediaInfo");
	}


	/**
	 * Builds an indexProperty block from map entries, then appends the collectionInfo block.
	 * theme, headerGraphicUrl, accessLevel and userGroup are always written, using any object's
	 * toString, or left empty when absent. summary, title, what, when, where and who must be
	 * String[] values. They produce one element per array item and no element at all when the key
	 * is missing. The map must not be null.
	 */
	public static String convertAdditionalProperties(Map map)
	{
		StringBuffer strBuffer = new StringBuffer();
    	// <indexProperty><![CDATA]]</indexProperty>
    	//theme
    	// headerGraphicUrl
    	// accessLevel
    	//userGroup
    	//summary
    	//title
    	//who
    	//what
    	//where
    	//when

      	//get <indexProperty>
      	strBuffer = startTag(strBuffer, "indexProperty", 1).append(XMLConstants.NEW_LINE);
		//get <theme>
		Object temp;
		// Values come from toString and are then passed through pcDataEncode.
		temp = map.get("theme");
		strBuffer = startTag(strBuffer, "theme", 2).append(
		                                        (temp != null ? CoreUtilities.pcDataEncode(temp.toString()).toString() : "") );
		strBuffer = endTagLine(strBuffer, "theme");

        //get <headerGraphicUrl>
		temp = map.get("headerGraphicUrl");
		strBuffer = startTag(strBuffer, "headerGraphicUrl", 2).append(
                                                (temp != null ? CoreUtilities.pcDataEncode(temp.toString()).toString() : "") );
      	strBuffer = endTagLine(strBuffer, "headerGraphicUrl");

      	//get <accessLevel>
		temp = map.get("accessLevel");
		strBuffer = startTag(strBuffer, "accessLevel", 2).append(
                                                 (temp != null ? CoreUtilities.pcDataEncode(temp.toString()).toString() : "") );
      	strBuffer = endTagLine(strBuffer, "accessLevel");

      	//get <userGroup>
		temp = map.get("userGroup");
		strBuffer = startTag(strBuffer, "userGroup", 2).append(
                                                 (temp != null ? CoreUtilities.pcDataEncode(temp.toString()).toString() : "") );
      	strBuffer = endTagLine(strBuffer, "userGroup");

      	// Each key below is cast to String[], so storing a single String under these keys fails
      	// with a ClassCastException. A null array item still produces an empty element.
      	String[] value;
      	//get <summary>
      	value = (String[])map.get("summary");
      	if (value != null) {
      		for (int i = 0; i < value.length; i++) {
      			strBuffer =  startTag(strBuffer, "summary", 2).append(
                                               (value[i] != null ? CoreUtilities.pcDataEncode(value[i]).toString() : "") );
      			strBuffer = endTagLine(strBuffer, "summary");
      		}
      	}

      	//get <title>
      	value = (String[])map.get("title");
      	if (value != null) {
      		for (int i = 0; i < value.length; i++) {
      			strBuffer = startTag(strBuffer, "title", 2).append(
                                            (value[i] != null ? CoreUtilities.pcDataEncode(value[i]).toString() : "") );
      			strBuffer = endTagLine(strBuffer, "title");
      		}
		}

      	value = (String[])map.get("what");
      	if (value != null) {
      		for (int i = 0; i < value.length; i++) {
      			strBuffer = startTag(strBuffer, "what", 2).append(
                                             (value[i] != null ? CoreUtilities.pcDataEncode(value[i]).toString() : "") );
      			strBuffer = endTagLine(strBuffer, "what");
      		}
		}

		value = (String[])map.get("when");
		if (value != null) {
			for (int i = 0; i < value.length; i++) {
				strBuffer = startTag(strBuffer, "when", 2).append(
                                               (value[i] != null ? CoreUtilities.pcDataEncode(value[i]).toString() : "") );
				strBuffer = endTagLine(strBuffer, "when");
			}
		}


		value = (String[])map.get("where");
		if (value != null) {
			for (int i = 0; i < value.length; i++) {
				strBuffer = startTag(strBuffer, "where", 2).append(
                                              (value[i] != null ? CoreUtilities.pcDataEncode(value[i]).toString() : "") );
				strBuffer = endTagLine(strBuffer, "where");
			}
		}


		value = (String[])map.get("who");
		if (value != null) {
			for (int i = 0; i < value.length; i++) {
				strBuffer = startTag(strBuffer, "who", 2).append(
                                             (value[i] != null ? CoreUtilities.pcDataEncode(value[i]).toString() : "") );
				strBuffer = endTagLine(strBuffer, "who");
			}
		}

		//get </indexProperty>
		strBuffer = endTagLine(strBuffer, "indexProperty");

		//get collectionInfo
		//"serverAddress", (Object)serverAddress
		//"serverId", (Object)serverId
		//"uniqueCollectionId", (Object)uniqueCollectionId
		//"collectionName", (Object)collectionName
		//"collectionID", (Object)collectionID
		//"institutionID", (Object)institutionID
		//"standardCollectionName", (Object)standardCollectionName
		//"introductionText", (Object)introductionText
		//"userID", (Object)userID
		//"userGroupCodeKey", (Object)userGroupCodeKey
		//"profileID", (Object)profileID
		//"sessionCodeKey", (Object)sessionCodeKey
		//"sessionGroupName", (Object)sessionGroupName
		//"collectionInfo", infoFields
		//"thumb_fields", thumbFields
		//"sort_fields", sortFields

		String serverAddress = (String)map.get("serverAddress");
		// These values are cast to String, while thumb_fields, sort_fields and collectionInfo are
		// cast to List. A value of another type fails at the cast.
		String serverPort = (String)map.get("serverPort");
		String serverId = (String)map.get("serverId");
		String uniqueCollectionId = (String)map.get("uniqueCollectionId");
		String collectionName = (String)map.get("collectionName");
		String collectionID = (String)map.get("collectionID");
		String institutionID = (String)map.get("institutionID");
		String standardCollectionName = (String)map.get("standardCollectionName");
		String introductionText = (String)map.get("introductionText");
		String userId = (String)map.get("userID");
		String userName = (String)map.get("userName");
		String userGroupCodeKey = (String)map.get("userGroupCodeKey");
		String profileId = (String)map.get("profileID");
		String sessionCodeKey = (String)map.get("sessionCodeKey");
		String sessionGroupName = (String)map.get("sessionGroupName");
		List thumbnailList = (List)map.get("thumb_fields");
		List sortList = (List)map.get("sort_fields");
		// collectionInfo holds EntityField objects. If it is missing, convertCollectionProperty
		// returns an empty string, and the thumb and sort lists are not written either.
		List list = (List)map.get("collectionInfo");

		strBuffer.append(convertCollectionProperty(serverAddress, serverPort, serverId, uniqueCollectionId, collectionName,
		  standardCollectionName, userId, userName, collectionID, institutionID, userGroupCodeKey, profileId, sessionCodeKey,
		  sessionGroupName, introductionText, thumbnailList, sortList, list));

    	return strBuffer.toString();
    }

	/**
	 * Returns a collectionInfo element, or an empty string when list is null. It writes the
	 * server, collection, user and session values, the fixed collectionType text "legacy", then
	 * one field element per EntityField, and finally the thumbnail and sort lists. The opening
	 * collectionInfo tag is not followed by a newline, so the first child starts on the same line.
	 */
	protected static String convertCollectionProperty(String serverAddress, String serverPort, String serverId, String uniqueCollectionId,
	  String collectionName, String standardCollectionName, String userId, String userName, String collectionID, String institutionID,
	  String userGroupCodeKey, String profileId, String sessionCodeKey, String sessionGroupName, String introductionText, List thumbnailList, List sortList, List list)
	{
		StringBuffer strBuffer = new StringBuffer();
		// Every scalar argument is passed to pcDataEncode whenever list is non-null; how a null
		// string is handled there depends on CoreUtilities.
		if (list != null) {
      	// get <collectionInfo>
      	strBuffer = startTag(strBuffer, "collectionInfo", 2);
      	//get <serverAddress>
      	strBuffer = startTag(strBuffer, "serverAddress", 3).append(CoreUtilities.pcDataEncode(serverAddress).toString());
		strBuffer = endTagLine(strBuffer, "serverAddress");

		//get <serverPort>
      	strBuffer = startTag(strBuffer, "serverPort", 3).append(CoreUtilities.pcDataEncode(serverPort).toString());
		strBuffer = endTagLine(strBuffer, "serverPort");


      	//get <serverId>
      	strBuffer = startTag(strBuffer, "serverId", 2).append(CoreUtilities.pcDataEncode(serverId).toString());
		strBuffer = endTagLine(strBuffer, "serverId");

		//get <collectionType>
		strBuffer = startTag(strBuffer, "collectionType",2).append(
		                  CoreUtilities.pcDataEncode("legacy").toString());
		strBuffer = endTagLine(strBuffer, "collectionType");

      	//get <uniqueCollectionId>
      	strBuffer = startTag(strBuffer, "uniqueCollectionId", 2).append(CoreUtilities.pcDataEncode(uniqueCollectionId).toString());
		strBuffer = endTagLine(strBuffer, "uniqueCollectionId");

      	//get <collectionName>
      	strBuffer = startTag(strBuffer, "collectionName", 2).append(CoreUtilities.pcDataEncode(collectionName).toString());
      	strBuffer = endTagLine(strBuffer, "collectionName");

      	//get <collectionID>
      	strBuffer = startTag(strBuffer, "collectionID", 2).append(CoreUtilities.pcDataEncode(collectionID).toString());
      	strBuffer = endTagLine(strBuffer, "collectionID");


      	//get <institutionID>
      	strBuffer = startTag(strBuffer, "institutionID", 2).append(CoreUtilities.pcDataEncode(institutionID).toString());
      	strBuffer = endTagLine(strBuffer, "institutionID");

      	//get <standardCollectionName>
      	strBuffer = startTag(strBuffer, "standardCollectionName", 2).append(CoreUtilities.pcDataEncode(standardCollectionName).toString());
      	strBuffer = endTagLine(strBuffer, "standardCollectionName");

      	//get <introductionText>
      	strBuffer = startTag(strBuffer, "introductionText", 2).append(CoreUtilities.pcDataEncode(introductionText).toString());
      	strBuffer = endTagLine(strBuffer, "introductionText");

      	//get <userID>
      	strBuffer = startTag(strBuffer, "userID", 2).append(CoreUtilities.pcDataEncode(userId).toString());
      	strBuffer = endTagLine(strBuffer, "userID");

      	//get <userName>
      	strBuffer = startTag(strBuffer, "userName", 2).append(CoreUtilities.pcDataEncode(userName).toString());
      	strBuffer = endTagLine(strBuffer, "userName");

      	//get <userGroupCodeKey>
      	strBuffer = startTag(strBuffer, "userGroupCodeKey", 2).append(CoreUtilities.pcDataEncode(userGroupCodeKey).toString());
      	strBuffer = endTagLine(strBuffer, "userGroupCodeKey");

      	//get <profileID>
      	strBuffer = startTag(strBuffer, "profileID", 2).append(CoreUtilities.pcDataEncode(profileId).toString());
      	strBuffer = endTagLine(strBuffer, "profileID");

      	//get <sessionCodeKey>
      	strBuffer = startTag(strBuffer, "sessionCodeKey", 2).append(CoreUtilities.pcDataEncode(sessionCodeKey).toString());
      	strBuffer = endTagLine(strBuffer, "sessionCodeKey");

      	//get <sessionGroupName>
      	strBuffer = startTag(strBuffer, "sessionGroupName", 3).append(CoreUtilities.pcDataEncode(sessionGroupName).toString());
      	strBuffer = endTagLine(strBuffer, "sessionGroupName");

      	// Every item must be an EntityField with a non-null getField(). Each one becomes
      	// <field><id>…</id><name>…</name></field>, with the numeric ID written as decimal text.
      	Iterator it = list.iterator();
      	while (it.hasNext()) {
      		EntityField entityField = (EntityField)it.next();
      		int id = entityField.getField().getFieldID();
      		String name = entityField.getField().getFieldName();
      		//get <field>
      		strBuffer = startTag(strBuffer, "field", 3);

      			//get <id>
      			strBuffer = startTag(strBuffer, "id", 4).append(Integer.toString(id));
      			strBuffer = endTagLine(strBuffer, "id");

      			//get <name>
      			strBuffer = startTag(strBuffer, "name", 4).append(CoreUtilities.pcDataEncode(name).toString());
      			strBuffer = endTagLine(strBuffer, "name");

      		//get </field>
      		strBuffer = endTagLine(strBuffer, "field");
		}

		// Writes into strBuffer directly; the return value is not needed because both methods
		// share the same buffer object.
		addThumbnailAndSortInfo(strBuffer, thumbnailList, sortList);

      	//get </collectionInfo>
      	strBuffer = endTagLine(strBuffer, "collectionInfo");
		}
  		return strBuffer.toString();
	}


	/**
	 * Appends a thumb_fields element and a sort_fields element to the given buffer. Each contains
	 * one name element per non-null list item, written as that item's toString text. Both wrappers
	 * are always written, and are empty when the argument is null. Non-null arguments must be
	 * Lists, because of the casts.
	 */
	protected static void addThumbnailAndSortInfo(StringBuffer strBuffer, Object thumbnails, Object sortFields)
	{
		Object obj;
		//add <name> for the <thumb_fields>
		strBuffer = startTag(strBuffer, "thumb_fields", 3);
		if (thumbnails != null) {
			List thumbnailList = (List)thumbnails;
			for (int i = 0; i < thumbnailList.size(); i++) {
				obj = thumbnailList.get(i);
				if (obj != null) {
					//get <name>
					strBuffer = startTag(strBuffer, "name", 4).append(obj.toString());
					strBuffer = endTagLine(strBuffer, "name");
				}
			}
		}
		strBuffer = endTagLine(strBuffer, "thumb_fields");

		//add <name> for the <sort_fields>
		strBuffer = startTag(strBuffer, "sort_fields", 3);
		if (sortFields != null) {
			List sortFieldList = (List)sortFields;
			for (int i = 0; i < sortFieldList.size(); i++) {
				obj = sortFieldList.get(i);
				if (obj != null) {
					//get <name>
					strBuffer = startTag(strBuffer, "name", 4).append(obj.toString());
					strBuffer = endTagLine(strBuffer, "name");
				}
			}
		}

		strBuffer = endTagLine(strBuffer, "sort_fields");
	}


	/**
	 * Writes one element named element for each item of a String[] passed as fieldsObj. A null
	 * item gives an empty element, and a null fieldsObj writes nothing. Output goes into the
	 * caller's buffer through StringBuffer's in-place append.
	 */
	protected static void appendArrayFieldElement(StringBuffer strBuffer, String element, Object fieldsObj)
	{
		String[] fields;
		if (fieldsObj != null) {
			fields = (String[])fieldsObj;
			for (int i = 0; i < fields.length; i++) {
				strBuffer =  startTag(strBuffer, element, 2).append(
	                        (fields[i] != null ? CoreUtilities.pcDataEncode(fields[i]).toString() : "") );
			    strBuffer = endTagLine(strBuffer, element);
			}
		}
	}

	/**
	 * Exporting entities is not performed here; does nothing.
	 * @param entities A list of Entities
	 * @param dataEditorWindow reference to MEDE window which is requesting the export.
	 */
	public static void exportEntitesToXML(List entities, DataEditorWindow dataEditorWindow)
	{
	}



	/**
	 * Method to convert an Entity to an XML tagged String.
	 * @param entity Entity to convert to XML format
	 */
	public static String convertEntity(Entity entity)
	{
		// Writes entity, then type name, type ID, entity ID, institution ID, collection ID and
		// vcID. Next come an entityFieldValues block when there are field values and a relEntities
		// block when there are related entities. entity.getEntityType() and getFieldValues() must
		// be non-null, and getFieldValues() must be a Vector.
		StringBuffer strBuffer = new StringBuffer();

		// get <entity>
    	strBuffer = startTag(strBuffer, "entity", 2).append(XMLConstants.NEW_LINE);

    	//get <entityTypeName>
    	strBuffer = startTag(strBuffer, "entityTypeName", 3).append(CoreUtilities.pcDataEncode(entity.getEntityType().getName()));
    	strBuffer = endTagLine(strBuffer, "entityTypeName");

    	//get <entityTypeID>
    	strBuffer = startTag(strBuffer, "entityTypeID", 3).append(entity.getEntityTypeID());
    	strBuffer = endTagLine(strBuffer, "entityTypeID");

    	//get <entityID>
    	strBuffer = startTag(strBuffer, "entityID", 3).append(entity.getEntityID());
    	strBuffer = endTagLine(strBuffer, "entityID");

		//get <institutionID>
    	strBuffer = startTag(strBuffer, "institutionID", 3).append(CoreUtilities.pcDataEncode(entity.getInstitutionID()));
    	strBuffer = endTagLine(strBuffer, "institutionID");

		//get <collectionID>
    	strBuffer = startTag(strBuffer, "collectionID", 3).append(entity.getCollectionID());
    	strBuffer = endTagLine(strBuffer, "collectionID");

		//get <vcID>
    	strBuffer = startTag(strBuffer, "vcID", 3).append(CoreUtilities.pcDataEncode(entity.getVCID()));
    	strBuffer = endTagLine(strBuffer, "vcID");


    	//get <entityFieldValues>
    	Vector fieldValues = (Vector)entity.getFieldValues();
      	// An empty field-value list omits the entityFieldValues wrapper entirely, rather than
      	// writing an empty one.
      	if ( fieldValues.size() > 0 ) {
      		strBuffer = startTag(strBuffer, "entityFieldValues", 2).append(XMLConstants.NEW_LINE);
      		for ( int i = 0; i < fieldValues.size() ; i++) {
        		EntityFieldValue fieldValue = (EntityFieldValue)fieldValues.get(i);
        		strBuffer.append(convertFieldValue( fieldValue ));
      		}
      		strBuffer = endTagLine(strBuffer, "entityFieldValues");
      	}


    	// Unlike field values, related entities are null-checked, so a missing list and an empty
    	// list both leave out relEntities.
    	Vector relatedEntities = (Vector)entity.getRelatedEntities();
    	if (relatedEntities != null) {
      		if (relatedEntities.size() > 0) {

	        	//get <relEntities>
    	    	strBuffer = startTag(strBuffer, "relEntities", 2).append(XMLConstants.NEW_LINE);

        		for (int i = 0; i< relatedEntities.size(); i++ ) {
          			Entity relatedEntity = (Entity)relatedEntities.get(i);
          			strBuffer.append(convertRelatedEntity(relatedEntity));
        		}
        		//get </relEntities>
      			strBuffer = endTagLine(strBuffer, "relEntities");
      		}
    	}
    	//get </entity>
    	strBuffer = endTagLine(strBuffer, "entity");

		return strBuffer.toString();
	}

	/**
	 * Returns one entityFieldValue element with its fieldName and, when values is non-empty, a
	 * values element. getField() and getValues() must be non-null, and getValues() must be a
	 * Vector. Tabs here start from 0 because the text is appended inside the caller's nesting.
	 */
	public static String convertFieldValue(EntityFieldValue fieldValue)
	{
		StringBuffer strBuffer = new StringBuffer();
    	//get <entityFieldValue>
    	strBuffer = startTag(strBuffer, "entityFieldValue", 0).append(XMLConstants.NEW_LINE);

    	//get <fieldName>
    	strBuffer = startTag(strBuffer, "fieldName", 1).append(CoreUtilities.pcDataEncode(fieldValue.getField().fieldName).toString());
    	strBuffer = endTagLine(strBuffer, "fieldName");

      	//get <values>
      	Vector values = (Vector)fieldValue.getValues();
      	if ( values.size() > 0 ) {
      		strBuffer = startTag(strBuffer, "values", 0).append(XMLConstants.NEW_LINE);
			// With exactly one value the text comes from fieldValue.getValue(), not from the
			// Vector element. With two or more, each Vector element is cast to String and encoded
			// in order.
			if (values.size() == 1) {
				String valueText = CoreUtilities.pcDataEncode(fieldValue.getValue()).toString();
				//get <value>
				strBuffer = startTag(strBuffer, "value", 1).append(valueText);
				strBuffer = endTagLine(strBuffer, "value");
			}
      		else {
	        	for (int i = 0; i < values.size(); i++) {
	          		String value = (String)values.get(i);
	          		//encode the PCDATA!!!
	          		value = CoreUtilities.pcDataEncode(value).toString();
	          		//get <value>
    	      		strBuffer = startTag(strBuffer, "value", 1).append(value);
        			strBuffer = endTagLine(strBuffer, "value");
        		}
        	}
        	//get </values>
      		strBuffer = endTagLine(strBuffer, "values");
      	}

      	//get </entityFieldValue>
      	strBuffer = endTagLine(strBuffer, "entityFieldValue");

      	return strBuffer.toString();
    }

    /**
     * Writes only the type ID and the entity ID of the related entity, not its fields or its own
     * relations.
     */
    public static String convertRelatedEntity(Entity relatedEntity)
    {
    	StringBuffer strBuffer = new StringBuffer();
    	//get <relatedEntity>
    	strBuffer = startTag(strBuffer, "relatedEntity", 0).append(XMLConstants.NEW_LINE);

        //get <relatedEntityTypeID>
        strBuffer = startTag(strBuffer, "relatedEntityTypeID", 1).append(relatedEntity.getEntityTypeID());
        strBuffer = endTagLine(strBuffer, "relatedEntityTypeID");

        //get <relatedEntityID>
        strBuffer = startTag(strBuffer, "relatedEntityID", 1).append(relatedEntity.getEntityID());
        strBuffer = endTagLine(strBuffer, "relatedEntityID");

        //get </relatedEntity>
      	strBuffer = endTagLine(strBuffer, "relatedEntity");

      	return strBuffer.toString();
    }



    /**
     * Shorthand for an opening tag with no attributes.
     */
    static public final StringBuffer startTag(StringBuffer str, String pstrTag, int piNumTabs)
    {
    	return startTag(str, pstrTag,  piNumTabs, null, null);
    }



    /**
     * Appends piNumTabs tabs, then "<" and the tag name, then each attribute pair, then ">", and
     * returns the same buffer. A piNumTabs of 0 or less adds no indentation. Nothing is written
     * after ">", so callers add the value or a newline themselves.
     */
    static public final StringBuffer startTag(StringBuffer str, String pstrTag, int piNumTabs, String[] attributes, String[] attributeValues)
    {
        for ( int i = 0; i < piNumTabs; i++ )
            str = str.append(TAB);

        str = str.append("<").append(pstrTag);

        //if we have any attributes to deal with, then add them
        if (attributes != null && attributeValues != null) {
        	// The loop runs over attributes.length and indexes attributeValues with the same
        	// index, so attributeValues must be at least as long. A pair where either entry is
        	// null is skipped. Each written pair has the form ' name ="value"', with the value
        	// passed through pcDataEncode.
        	for (int j = 0; j < attributes.length; j++) {
				if (attributes[j] != null && attributeValues[j] != null) {
					str = str.append(" " + attributes[j] + " ").append("=\"" + CoreUtilities.pcDataEncode(attributeValues[j]) + "\"");
				}
			}
      	}
        str = str.append(">");
        return str;
    }


	/**
	 * Appends "</tag>" and XMLConstants.NEW_LINE with no leading tabs, and returns the same
	 * buffer. It closes both one-line elements and multi-line blocks.
	 */
	static public StringBuffer endTagLine(StringBuffer str, String pstrTag)
	{
        str = str.append("</").append(pstrTag).append(">").append(XMLConstants.NEW_LINE);
        return str;
    }


    /**
     * Returns null for every input; a caller must handle a null result.
     */
    protected static String packageXMLEntities(File file )
    {
    	return null;
    }

	/**
	 * Returns null for every node.
	 */
	protected static Vector importRelatedElements(Node node)
	{
		return null;
	}

	/**
	 * Returns null for every node.
	 */
	protected static Vector importEntityFieldElements(Node node)
	{
		return null;
	}

	/**
	 * Returns null for every node.
	 */
	protected static Vector importValueElements(Node node)
	{
    	return null;
	}

	/**
	 * Returns null for every input.
	 */
	protected static String createEntityObjects(Vector entityXMLObjects)
	{
		return null;
	}

}// end LASXMLManager
