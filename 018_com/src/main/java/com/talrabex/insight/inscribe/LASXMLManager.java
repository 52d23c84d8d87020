/*
 * Builds XML text by hand for entities and their field values, related entities, media file lists,
 * and index and collection properties. Every element is opened by startTag, which indents with
 * tabs, and closed by endTagLine, which ends the line; most text values pass through
 * CoreUtilities.pcDataEncode first. convertImageFiles pads the media list through
 * adjustImageFileList, then writes each entry through convertMediaInfo and createMediaUrl. Across
 * that loop it shares a StringBuffer flag, so later video entries can repeat the mediaInfo of an
 * earlier thumbnail. The work is done by static methods that keep no state between calls.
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
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JFrame;

import org.w3c.dom.Node;

public class LASXMLManager {

	/**
	 * Appended once per indentation level by startTag. endTagLine writes no tabs, so a closing tag
	 * lands at column zero whenever its start tag was followed by a newline.
	 */
	static final String TAB = "\t";
	/**
	 * Matches only an extension at the very end of the url, in all lower or all upper case:
	 * "clip.jpg" and "clip.JPG" match, "clip.Jpg" and "clip.jpg?x" do not.
	 */
	static final Pattern thumnailExtPattern = Pattern.compile("\\.(jpeg|JPEG|jpg|JPG|gif|GIF)$");

	public LASXMLManager() {
	}

	/**
	 * Logs at Debug.MEDIUM through the two-argument form.
	 */
	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	/**
	 * Each message gets the "XMLConverter: " prefix before it reaches Debug.debugOut at the given
	 * level.
	 */
	public static void debugOut(String msg, int level)
	{
		Debug.debugOut((new StringBuffer()).append("XMLConverter: ").append(msg).toString(), level);
	}

	public static void importEntitesToXML(JFrame frame)
	{
	}

	public static void exportEntitesToXML(List importEntities, DataEditorWindow editor)
	{
	}

	protected static List adjustImageFileList(List fileList)
	{
	      // A list of one or two entries is padded to three by repeating its last entry, so index
	      // 2 below exists; e.g. [a, b] becomes [a, b, b]. The list is changed in place, so it
	      // must accept add and the caller sees the padding.
	      if(fileList != null && fileList.size() < 3 && fileList.size() > 0)
	      {
	        Object probablyAudioFile = fileList.get(fileList.size() - 1);
	        for(int i = fileList.size(); i < 3; i++)
	          fileList.add(probablyAudioFile);

	      }
	      // Only the entry at index 2 is checked for a PDF. When its url ends in ".pdf", a copy is
	      // appended; for a misc entry, createMediaUrl's resolution-3 branch then writes that PDF
	      // url. Example: [p] with url "x.pdf" becomes [p, p, p, copy].
	      if(fileList != null && fileList.size() > 2)
	      {
	          // The entry must be an ImageFile, or the cast fails.
	          ImageFile imageFile = (ImageFile)fileList.get(2);
	          debugOut((new StringBuffer()).append("imageFile is MEDIA_TYPE_MISC = ").append(imageFile.mediaType == ImageFile.MEDIA_TYPE_MISC).toString());
	            debugOut((new StringBuffer()).append("imageFile is pdf = ").append(imageFile.getUrl().endsWith(".pdf")).toString());
	            if(imageFile.getUrl().endsWith(".pdf"))
	            {
	                // Format, ID, media type, size and url are copied; the resolution is set to 3
	                // instead of copied, which is the value createMediaUrl tests for.
	                ImageFile newMisc = new ImageFile();
	                newMisc.setFormat(imageFile.getFormat());
	                newMisc.setImageID(imageFile.getImageID());
	                newMisc.setMediaType(imageFile.getMediaType());
	                newMisc.setImageSize(imageFile.getImageSize());
	                newMisc.setResolution(3);
	                newMisc.setUrl(imageFile.getUrl());
	                fileList.add(newMisc);
	            }
	      }
	      // A null list is returned as null and an empty one unchanged; the returned list is the
	      // same object that was passed in.
	      return fileList;
	}

	/**
	 * Thrown when the previously written thumbnail media info should be reused.
	 */
	public static class UseVideoLargestThumbnail extends Exception {
	}

	/**
	 * Chooses the url that stands for the medium by its media type and returns it pcData-encoded.
	 * useLargestThumnail is shared across one convertImageFiles call. It stays empty until a video
	 * or QTVR entry with a jpeg or gif url is seen. After that, video or QTVR entries that are not
	 * images throw UseVideoLargestThumbnail instead of returning a url. A null imageFile yields an
	 * empty string.
	 */
	protected static String createMediaUrl(ImageFile imageFile, String strippedURL, String movURL, String miscURL, String originalURL, StringBuffer useLargestThumnail) throws UseVideoLargestThumbnail{
		StringBuffer url = new StringBuffer();

		if (imageFile != null) {
			int mediaType = imageFile.getMediaType();
	        switch(mediaType)
	        {
	            // Any media type not listed below, including unknown values, uses originalURL.
	            default:
	            	url = CoreUtilities.pcDataEncode(originalURL);
	            	break;
	            	
	            case ImageFile.MEDIA_TYPE_VIDEO: // fall through
	            case ImageFile.MEDIA_TYPE_QTVR:
	            	if(thumnailExtPattern.matcher(imageFile.getUrl()).find()){
	            		url = CoreUtilities.pcDataEncode(imageFile.getUrl());
	            		// Trims the flag to its last character before appending, so the buffer
	            		// stays non-empty; the shown callers test only its length, never its text.
	            		if (useLargestThumnail.length() > 0)
	            			useLargestThumnail.delete(0, useLargestThumnail.length() - 1);
	            		useLargestThumnail.append(Boolean.toString(true));
	            	}
	            	else if (useLargestThumnail.length() > 0){
	            		// A non-image video after a thumbnail; convertImageFiles catches this and
	            		// repeats a stored mediaInfo in place of this entry.
	            		throw new UseVideoLargestThumbnail();
	            	}	            	
	            	else {
	            		// No thumbnail seen yet, so the movie url given by the caller is used.
	            		url = CoreUtilities.pcDataEncode(movURL);
	            	}
	                break;
	
	            case ImageFile.MEDIA_TYPE_IMAGE: // fall through
	            case ImageFile.MEDIA_TYPE_BOOK:
	            	url = CoreUtilities.pcDataEncode(imageFile.getUrl());
	            	break;
	            case ImageFile.MEDIA_TYPE_AUDIO:
	            	// Audio entries ignore their own url and use the stripped url given by the
	            	// caller.
	            	url = CoreUtilities.pcDataEncode(strippedURL);
	            	break;
	            case ImageFile.MEDIA_TYPE_MISC: // misc media
	                debugOut((new StringBuffer()).append("Misc imageFile.getUrl()= ").append(imageFile.getUrl()).append(", resolution = ").append(imageFile.resolution).toString());
	                // indexOf > 0 accepts ".pdf" anywhere after the first character, not only at
	                // the end; resolution 3 matches the copy made in adjustImageFileList.
	                if(imageFile.resolution == 3 && imageFile.getUrl().indexOf(".pdf") > 0)
	                {
	                    url = CoreUtilities.pcDataEncode(imageFile.getUrl());
	                } else
	                {
	                	// Without a misc default image the medium's own url is given.
	                	url = CoreUtilities.pcDataEncode(miscURL != null ? miscURL : imageFile.getUrl());
	                    
	                }
	                break;
	        }
		}
		// Reached when imageFile is null or the encoded url is empty; the message goes to standard
		// output and the empty string is still returned.
		if(url.length() == 0)
            System.out.println("url problem!!!!!");
        return url.toString();
	}

	/**
	 * Writes one media element: a mediaID taken from the first entry, then one mediaInfo per entry
	 * up to numbOfFiles. adjustImageFileList may grow the caller's list first, so padded entries
	 * and the PDF copy are written too when numbOfFiles allows.
	 */
	public static String convertImageFiles(List imageFileList, int numbOfFiles, String strippedURL, String movURL, String miscURL, String originalURL)
	{
		 // The media start tag sits at one tab followed by a newline; its closing tag from
		 // endTagLine has no indentation.
		 StringBuffer retBuf = startTag(new StringBuffer(), "media", 1).append(XMLConstants.NEW_LINE);
		 int start = 0;
		 // Runs before the null check; a null list passes through it unchanged.
		 adjustImageFileList(imageFileList);
		 if(imageFileList != null)
		        {
		            StringBuffer imageInfoBuf = null;
					// One flag buffer serves the whole loop, which is how createMediaUrl learns
					// that an earlier entry was a thumbnail.
					StringBuffer useLargestThumnail = new StringBuffer();
		            // Stops at the smaller of the list size and numbOfFiles; a numbOfFiles of zero
		            // or less gives an empty media element.
		            for(int i = start; i < imageFileList.size() && i < numbOfFiles; i++)
		            {
		                // Each entry is built in its own buffer, so the partial mediaInfo left
		                // behind by a thrown UseVideoLargestThumbnail is simply dropped.
		                StringBuffer thisImageInfoBuf = new StringBuffer();
		                Object imageFileObj = imageFileList.get(i);
		                // Null entries produce no output. If the entry at index 0 is null, no
		                // mediaID is written at all, since only i == start writes it.
		                if(imageFileObj != null)
		                {
		                    ImageFile imageFile = (ImageFile)imageFileObj;
		                    if(i == start)
		                    {
		                        String mediaIdStr = Long.toString(imageFile.getImageID());
		                        retBuf = startTag(retBuf, "mediaID", 2);
		                        retBuf.append(mediaIdStr);
		                        retBuf = endTagLine(retBuf, "mediaID");
		                    }
						    try{
						    	convertMediaInfo(thisImageInfoBuf, imageFile, strippedURL, movURL, miscURL, originalURL, useLargestThumnail);
		                    	retBuf.append(thisImageInfoBuf);
						    	// Once the flag is set, every entry written without an exception
						    	// replaces the stored one, so the copy used below is the latest
						    	// mediaInfo written since the thumbnail, not necessarily the
						    	// thumbnail itself.
						    	if (useLargestThumnail.length() > 0)
						    		imageInfoBuf = thisImageInfoBuf;
						    	}
						    catch (UseVideoLargestThumbnail e){
			    				// imageInfoBuf was set in the same iteration that set the flag.
			    				// Example: three video entries clip.jpg, clip.mov, clip.mov with
			    				// numbOfFiles 3 write the clip.jpg mediaInfo three times.
			    				retBuf.append(imageInfoBuf);
			    			}
		                }
		            }

		        }
		        retBuf = endTagLine(retBuf, "media");
		        return retBuf.toString();
		}

	/**
	 * As the method above; when miscDefaultImage is false, misc media get their own url instead of
	 * the misc default image.
	 */
	public static String convertImageFiles(List imageFileList, int numbOfFiles, String strippedURL, String movURL, String miscURL, String originalURL, boolean miscDefaultImage)
	{
		return convertImageFiles(imageFileList, numbOfFiles, strippedURL, movURL, miscDefaultImage ? miscURL : null, originalURL);
	}

	/**
	 * Appends one mediaInfo element to retBuf. The URL is encoded once, inside createMediaUrl.
	 */
	public static void convertMediaInfo(StringBuffer retBuf, ImageFile imageFile, String strippedURL, String movURL, String miscURL, String originalURL, StringBuffer useLargestThumnail) throws UseVideoLargestThumbnail
	{
		 // The mediaInfo start tag is written before createMediaUrl runs. When that call throws,
		 // retBuf holds an unclosed mediaInfo tag, which convertImageFiles discards.
		 retBuf = startTag(retBuf, "mediaInfo", 2).append(XMLConstants.NEW_LINE);
		 StringBuffer tmpRetBuf = new StringBuffer(createMediaUrl(imageFile, strippedURL, movURL, miscURL, originalURL, useLargestThumnail));
	        // startTag returns the buffer it was given, so after this line tmpRetBuf is retBuf
	        // itself. The url element therefore lands in the caller's buffer, between the
	        // mediaInfo start tag and resolutionSize.
	        tmpRetBuf = startTag(retBuf, "url", 3).append(tmpRetBuf);
	        tmpRetBuf = endTagLine(tmpRetBuf, "url");
	        // Resolution, format and media type are appended as they are, without pcDataEncode.
	        retBuf = startTag(retBuf, "resolutionSize", 3).append(imageFile.getResolution());
	        retBuf = endTagLine(retBuf, "resolutionSize");
	        retBuf = startTag(retBuf, "mediaFormat", 3).append(imageFile.getFormat());
	        retBuf = endTagLine(retBuf, "mediaFormat");
	        retBuf = startTag(retBuf, "mediaType", 3).append(imageFile.getMediaType());
	        retBuf = endTagLine(retBuf, "mediaType");
	        // Width and height are written as 0 when the file has no size.
	        int imageWidth = 0;
	        int imageHeight = 0;
	        Dimension theSize = imageFile.getImageSize();
	        if(theSize != null)
	        {
	            imageWidth = theSize.width;
	            imageHeight = theSize.height;
	        }
	        String imageWidthStr = Integer.toString(imageWidth);
	        retBuf = startTag(retBuf, "width", 3).append(imageWidthStr);
	        retBuf = endTagLine(retBuf, "width");
	        String imageHeightStr = Integer.toString(imageHeight);
	        retBuf = startTag(retBuf, "height", 3).append(imageHeightStr);
	        retBuf = endTagLine(retBuf, "height");
	        retBuf = endTagLine(retBuf, "mediaInfo");
	}

	/**
	 * Writes an indexProperty element, then the collectionInfo element from
	 * convertCollectionProperty as a following sibling rather than a child. The map must be
	 * non-null. theme, headerGraphicUrl, accessLevel and userGroup are always written, empty when
	 * their key is missing. The descriptive keys must hold String arrays, and the collection keys
	 * Strings or Lists, because their values are cast.
	 */
	public static String convertAdditionalProperties(Map additionalProperties)
	{
		StringBuffer retStrBuf = startTag(new StringBuffer(), "indexProperty", 1).append(XMLConstants.NEW_LINE);
	    Object theme = additionalProperties.get("theme");
	    String themeStr = theme == null ? "" : CoreUtilities.pcDataEncode(theme.toString()).toString();
	    retStrBuf = startTag(retStrBuf, "theme", 2).append(themeStr);
	    retStrBuf = endTagLine(retStrBuf, "theme");
	    Object headerGraphicUrl = additionalProperties.get("headerGraphicUrl");
	    String headerGraphicUrlStr = headerGraphicUrl == null ? "" : CoreUtilities.pcDataEncode(headerGraphicUrl.toString()).toString();
	    retStrBuf = startTag(retStrBuf, "headerGraphicUrl", 2).append(headerGraphicUrlStr);
	    retStrBuf = endTagLine(retStrBuf, "headerGraphicUrl");
	    Object accessLevel = additionalProperties.get("accessLevel");
	    String accessLevelStr = accessLevel == null ? "" : CoreUtilities.pcDataEncode(accessLevel.toString()).toString();
	    retStrBuf = startTag(retStrBuf, "accessLevel", 2).append(accessLevelStr);
	    retStrBuf = endTagLine(retStrBuf, "accessLevel");
	    Object userGroupName = additionalProperties.get("userGroup");
	    String userGroupNameStr = userGroupName == null ? "" : CoreUtilities.pcDataEncode(userGroupName.toString()).toString();
	    retStrBuf = startTag(retStrBuf, "userGroup", 2).append(userGroupNameStr);
	    retStrBuf = endTagLine(retStrBuf, "userGroup");
	    
	    // Each of these keys may be absent, which writes nothing; otherwise one element is written
	    // per array entry, in array order.
	    Object summay = additionalProperties.get("summary");
	    appendArrayFieldElement(retStrBuf, "summary", summay);
	    Object title = additionalProperties.get("title");
	    appendArrayFieldElement(retStrBuf, "title", title);
	    Object what = additionalProperties.get("what");
	    appendArrayFieldElement(retStrBuf, "what", what);
	    Object when = additionalProperties.get("when");
	    appendArrayFieldElement(retStrBuf, "when", when);
	    Object where = additionalProperties.get("where");
	    appendArrayFieldElement(retStrBuf, "where", where);
	    Object who = additionalProperties.get("who");
	    appendArrayFieldElement(retStrBuf, "who", who);
	    
	    // The index element closes here, before the collection data is appended.
	    retStrBuf = endTagLine(retStrBuf, "indexProperty");
	    String serverAddress = (String)additionalProperties.get("serverAddress");
	    String serverPort = (String)additionalProperties.get("serverPort");
	    String serverId = (String)additionalProperties.get("serverId");
	    String uniqueCollectionId = (String)additionalProperties.get("uniqueCollectionId");
	    String collectionName = (String)additionalProperties.get("collectionName");
	    // The collectionID key is read into userID and the userID key into userIdStr;
	    // convertCollectionProperty writes each back under the tag of its own key.
	    String userID = (String)additionalProperties.get("collectionID");
	    String institutionID = (String)additionalProperties.get("institutionID");
	    String standardCollectionName = (String)additionalProperties.get("standardCollectionName");
	    String introText = (String)additionalProperties.get("introductionText");
	    String userIdStr = (String)additionalProperties.get("userID");
	    String userName = (String)additionalProperties.get("userName");
	    String userGroupCode = (String)additionalProperties.get("userGroupCodeKey");
	    String profileID = (String)additionalProperties.get("profileID");
	    String sessionCodeKey = (String)additionalProperties.get("sessionCodeKey");
	    String sessionGroupName = (String)additionalProperties.get("sessionGroupName");
	    List thumbFields = (List)additionalProperties.get("thumb_fields");
	    List sortFields = (List)additionalProperties.get("sort_fields");
	    // This list of EntityField objects decides whether any collection data is written at all.
	    List collectionInfo = (List)additionalProperties.get("collectionInfo");
	    retStrBuf.append(convertCollectionProperty(serverAddress, serverPort, serverId, uniqueCollectionId, collectionName, standardCollectionName, userIdStr, userName, userID, institutionID, userGroupCode, profileID, sessionCodeKey, sessionGroupName, introText, thumbFields, sortFields, collectionInfo));
	    return retStrBuf.toString();
	}

	/**
	 * Returns an empty string when fieldArray is null. Otherwise it returns a collectionInfo
	 * element with the server, collection, user and session values, one field element per
	 * EntityField, and the thumbnail and sort name lists.
	 */
	protected static String convertCollectionProperty(String serverAddress, String serverPort, String serverId, String uniqueCollectionId, String collectionName, String standardCollectionName, String userIdStr, String userName, String userID, String institutionID, String userGroupCode, String profileID, String sessionCodeKey, String sessionGroupName, String introText, List thumbFields, List sortFields, List fieldArray)
	{
		StringBuffer retStrBuf = new StringBuffer();
	    if(fieldArray != null)
	    {
	        // startTag hands back retStrBuf itself, so everything written through
	        // collectionPropertyStrBuf ends up in retStrBuf, the returned value.
	        StringBuffer collectionPropertyStrBuf = startTag(retStrBuf, "collectionInfo", 2);
		    collectionPropertyStrBuf = startTag(collectionPropertyStrBuf, "serverAddress", 3).append(CoreUtilities.pcDataEncode(serverAddress).toString());
		    collectionPropertyStrBuf = endTagLine(collectionPropertyStrBuf, "serverAddress");
		    collectionPropertyStrBuf = startTag(collectionPropertyStrBuf, "serverPort", 3).append(CoreUtilities.pcDataEncode(serverPort).toString());
		    collectionPropertyStrBuf = endTagLine(collectionPropertyStrBuf, "serverPort");
		    collectionPropertyStrBuf = startTag(collectionPropertyStrBuf, "serverId", 2).append(CoreUtilities.pcDataEncode(serverId).toString());
		    collectionPropertyStrBuf = endTagLine(collectionPropertyStrBuf, "serverId");
		    // collectionType is always the fixed text "legacy".
		    collectionPropertyStrBuf = startTag(collectionPropertyStrBuf, "collectionType", 2).append(CoreUtilities.pcDataEncode("legacy").toString());
		    collectionPropertyStrBuf = endTagLine(collectionPropertyStrBuf, "collectionType");
		    collectionPropertyStrBuf = startTag(collectionPropertyStrBuf, "uniqueCollectionId", 2).append(CoreUtilities.pcDataEncode(uniqueCollectionId).toString());
		    collectionPropertyStrBuf = endTagLine(collectionPropertyStrBuf, "uniqueCollectionId");
		    collectionPropertyStrBuf = startTag(collectionPropertyStrBuf, "collectionName", 2).append(CoreUtilities.pcDataEncode(collectionName).toString());
		    collectionPropertyStrBuf = endTagLine(collectionPropertyStrBuf, "collectionName");
		    collectionPropertyStrBuf = startTag(collectionPropertyStrBuf, "collectionID", 2).append(CoreUtilities.pcDataEncode(userID).toString());
		    collectionPropertyStrBuf = endTagLine(collectionPropertyStrBuf, "collectionID");
		    collectionPropertyStrBuf = startTag(collectionPropertyStrBuf, "institutionID", 2).append(CoreUtilities.pcDataEncode(institutionID).toString());
		    collectionPropertyStrBuf = endTagLine(collectionPropertyStrBuf, "institutionID");
		    collectionPropertyStrBuf = startTag(collectionPropertyStrBuf, "standardCollectionName", 2).append(CoreUtilities.pcDataEncode(standardCollectionName).toString());
		    collectionPropertyStrBuf = endTagLine(collectionPropertyStrBuf, "standardCollectionName");
		    collectionPropertyStrBuf = startTag(collectionPropertyStrBuf, "introductionText", 2).append(CoreUtilities.pcDataEncode(introText).toString());
		    collectionPropertyStrBuf = endTagLine(collectionPropertyStrBuf, "introductionText");
		    collectionPropertyStrBuf = startTag(collectionPropertyStrBuf, "userID", 2).append(CoreUtilities.pcDataEncode(userIdStr).toString());
		    collectionPropertyStrBuf = endTagLine(collectionPropertyStrBuf, "userID");
		    collectionPropertyStrBuf = startTag(collectionPropertyStrBuf, "userName", 2).append(CoreUtilities.pcDataEncode(userName).toString());
		    collectionPropertyStrBuf = endTagLine(collectionPropertyStrBuf, "userName");
		    collectionPropertyStrBuf = startTag(collectionPropertyStrBuf, "userGroupCodeKey", 2).append(CoreUtilities.pcDataEncode(userGroupCode).toString());
		    collectionPropertyStrBuf = endTagLine(collectionPropertyStrBuf, "userGroupCodeKey");
		    collectionPropertyStrBuf = startTag(collectionPropertyStrBuf, "profileID", 2).append(CoreUtilities.pcDataEncode(profileID).toString());
		    collectionPropertyStrBuf = endTagLine(collectionPropertyStrBuf, "profileID");
		    collectionPropertyStrBuf = startTag(collectionPropertyStrBuf, "sessionCodeKey", 2).append(CoreUtilities.pcDataEncode(sessionCodeKey).toString());
		    collectionPropertyStrBuf = endTagLine(collectionPropertyStrBuf, "sessionCodeKey");
		    collectionPropertyStrBuf = startTag(collectionPropertyStrBuf, "sessionGroupName", 3).append(CoreUtilities.pcDataEncode(sessionGroupName).toString());
		    collectionPropertyStrBuf = endTagLine(collectionPropertyStrBuf, "sessionGroupName");
	        // Each entry must be an EntityField. Its field ID is written as is and its name
	        // encoded. The field start tag gets no newline, so the id element follows on the same
	        // line.
	        for(int i = 0; i < fieldArray.size(); i++)
	        {
	        	EntityField field = (EntityField)fieldArray.get(i);
	        	int fieldID = field.getField().getFieldID();
				String strFieldID = Integer.toString(fieldID);
				String fieldName = field.getField().getFieldName();
				collectionPropertyStrBuf = startTag(collectionPropertyStrBuf, "field", 3);
				collectionPropertyStrBuf = startTag(collectionPropertyStrBuf, "id", 4).append(strFieldID);
				collectionPropertyStrBuf = endTagLine(collectionPropertyStrBuf, "id");
				collectionPropertyStrBuf = startTag(collectionPropertyStrBuf, "name", 4).append(CoreUtilities.pcDataEncode(fieldName).toString());
				collectionPropertyStrBuf = endTagLine(collectionPropertyStrBuf, "name");
	            collectionPropertyStrBuf = endTagLine(collectionPropertyStrBuf, "field");
	        }
            // The thumbnail and sort lists come after all field elements and before collectionInfo
            // closes.
            addThumbnailAndSortInfo(collectionPropertyStrBuf, thumbFields, sortFields);
	        collectionPropertyStrBuf = endTagLine(collectionPropertyStrBuf, "collectionInfo");
	    }
	    return retStrBuf.toString();
	}
	/**
	 * Appends thumb_fields and then sort_fields to buf; both are written even when their argument
	 * is null, and are then empty. Each non-null entry becomes a name element holding its
	 * toString(), appended without pcDataEncode. A non-null argument must be a List, or the cast
	 * fails.
	 */
	protected static void addThumbnailAndSortInfo(StringBuffer buf, Object thumbFields, Object sortFields)
	{
	    StringBuffer thumbFieldsBuf = startTag(buf, "thumb_fields", 3);
	    if(thumbFields != null)
	    {
	        List mdtList = (List)thumbFields;
	        for(int i = 0; i < mdtList.size(); i++)
	        {
	            Object mdtName = mdtList.get(i);
	            if(mdtName != null)
	            {
	                thumbFieldsBuf = startTag(thumbFieldsBuf, "name", 4);
	                thumbFieldsBuf.append(mdtName.toString());
	                thumbFieldsBuf = endTagLine(thumbFieldsBuf, "name");
	            }
	        }

	    }
		// Closes thumb_fields and opens sort_fields in one step. All of these calls write into
		// buf, since startTag and endTagLine return the buffer they were given.
		StringBuffer sortFieldsBuf = startTag(endTagLine(thumbFieldsBuf, "thumb_fields"), "sort_fields", 3);
	    if(sortFields != null)
	    {
	        List mdtList = (List)sortFields;
	        for(int i = 0; i < mdtList.size(); i++)
	        {
	            Object mdtName = mdtList.get(i);
	            if(mdtName != null)
	            {
	                sortFieldsBuf = startTag(sortFieldsBuf, "name", 4);
	                sortFieldsBuf.append(mdtName.toString());
	                sortFieldsBuf = endTagLine(sortFieldsBuf, "name");
	            }
	        }

	    }
	    endTagLine(sortFieldsBuf, "sort_fields");
	}


	/**
	 * A non-null arrayObj must be a String[]. Each entry becomes one tagName element at two tabs,
	 * a null entry an empty one, and an empty array writes nothing. Example: tagName summary and
	 * {"a", null} give a summary element holding a, then an empty summary element.
	 */
	protected static void appendArrayFieldElement(StringBuffer buf, String tagName, Object arrayObj) {
		if (arrayObj != null) {
			String[] stringArray = (String[]) arrayObj;
			for (int i = 0; i < stringArray.length; i++) {
				String value = stringArray[i] == null ? ""
						: CoreUtilities.pcDataEncode(stringArray[i])
								.toString();
				buf = startTag(buf, tagName, 2).append(value);
				buf = endTagLine(buf, tagName);
			}

		}
	}

	/**
	 * Writes one entity element with its type name, IDs and vcID. An entityFieldValues block
	 * follows when there are field values, and a relEntities block when there are related
	 * entities. getFieldValues must return a non-null Vector because its size is read directly;
	 * getRelatedEntities may return null. The type, entity and collection IDs are appended without
	 * encoding.
	 */
	public static String convertEntity(Entity importEntity)
	{
		 StringBuffer retBuf = new StringBuffer();
		 retBuf = startTag(retBuf, "entity", 2).append(XMLConstants.NEW_LINE);
		 retBuf = startTag(retBuf, "entityTypeName", 3).append(CoreUtilities.pcDataEncode(importEntity.getEntityType().getName()));
		 retBuf = endTagLine(retBuf, "entityTypeName");
		 retBuf = startTag(retBuf, "entityTypeID", 3).append(importEntity.getEntityTypeID());
		 retBuf = endTagLine(retBuf, "entityTypeID");
		 retBuf = startTag(retBuf, "entityID", 3).append(importEntity.getEntityID());
		 retBuf = endTagLine(retBuf, "entityID");
		 retBuf = startTag(retBuf, "institutionID", 3).append(CoreUtilities.pcDataEncode(importEntity.getInstitutionID()));
		 retBuf = endTagLine(retBuf, "institutionID");
		 retBuf = startTag(retBuf, "collectionID", 3).append(importEntity.getCollectionID());
		 retBuf = endTagLine(retBuf, "collectionID");
		 String vc_id = importEntity.getVCID();
		 retBuf = startTag(retBuf, "vcID", 3).append(CoreUtilities.pcDataEncode(vc_id));
		 retBuf = endTagLine(retBuf, "vcID");
		 Vector fieldValues = (Vector)importEntity.getFieldValues();
		 if(fieldValues.size() > 0)
		 {
			 retBuf = startTag(retBuf, "entityFieldValues", 2).append(XMLConstants.NEW_LINE);
			 // Field-value and related-entity fragments start at zero or one tab, so their
			 // indentation does not nest under entity.
			 for(int j = 0; j < fieldValues.size(); j++)
				 retBuf.append(convertFieldValue((EntityFieldValue)fieldValues.get(j)));

			 retBuf = endTagLine(retBuf, "entityFieldValues");
		 }
		 Vector relEntities = (Vector)importEntity.getRelatedEntities();
	        if(relEntities != null && relEntities.size() > 0)
	        {
	            Entity relEntity = null;
	            retBuf = startTag(retBuf, "relEntities", 2).append(XMLConstants.NEW_LINE);
	            for(int index = 0; index < relEntities.size(); index++)
	            {
	                relEntity = (Entity)relEntities.get(index);
	                retBuf.append(convertRelatedEntity(relEntity));
	            }

	            retBuf = endTagLine(retBuf, "relEntities");
	        }
	        retBuf = endTagLine(retBuf, "entity");
	        return retBuf.toString();
	}

	/**
	 * Writes an entityFieldValue element holding the encoded field name and, when there is at
	 * least one value, a values element. A field with no values gets fieldName alone.
	 */
	public static String convertFieldValue(EntityFieldValue fieldValue)
	{
		StringBuffer valueListBuf =  startTag(new StringBuffer(), "entityFieldValue", 0).append(XMLConstants.NEW_LINE);
	    valueListBuf = startTag(valueListBuf, "fieldName", 1).append(CoreUtilities.pcDataEncode(fieldValue.getField().fieldName).toString());
	    valueListBuf = endTagLine(valueListBuf, "fieldName");
	    Vector values = (Vector)fieldValue.getValues();
	    int vecSize = values.size();
	    if(vecSize > 0)
	    {
	        valueListBuf = startTag(valueListBuf, "values", 0).append(XMLConstants.NEW_LINE);
	        // With one value the text comes from getValue(), not from values.get(0). With several,
	        // each element is cast to String and encoded, so values ["a", "b"] give two value
	        // elements in that order.
	        if(vecSize == 1)
	        {
	        	String theValue = CoreUtilities.pcDataEncode(fieldValue.getValue()).toString();
		        valueListBuf= startTag(valueListBuf, "value", 1).append(theValue);
		        valueListBuf = endTagLine(valueListBuf, "value");
	        } else
	        {
	        	for(int i = 0; i < vecSize; i++)
	            {
					String theValue = CoreUtilities.pcDataEncode((String)values.get(i)).toString();
					valueListBuf= startTag(valueListBuf, "value", 1).append(theValue);
					valueListBuf = endTagLine(valueListBuf, "value");
	            }

	        }
	        valueListBuf = endTagLine(valueListBuf, "values");
	    }
	    valueListBuf = endTagLine(valueListBuf, "entityFieldValue");
	    return valueListBuf.toString();
	}

	/**
	 * An entityFieldValue element for a value that belongs to no entity field, such as the
	 * collection's canonical server address written after the entities of an entity list.
	 */
	public static String convertAdditionalFieldValue(String fieldName, String value)
	{
		StringBuffer valueListBuf = startTag(new StringBuffer(), "entityFieldValue", 0).append(XMLConstants.NEW_LINE);
		valueListBuf = startTag(valueListBuf, "fieldName", 1).append(CoreUtilities.pcDataEncode(fieldName).toString());
		valueListBuf = endTagLine(valueListBuf, "fieldName");
		// A null value leaves out the values element, the same shape convertFieldValue gives a
		// field with no values.
		if(value != null)
		{
			valueListBuf = startTag(valueListBuf, "values", 0).append(XMLConstants.NEW_LINE);
			valueListBuf = startTag(valueListBuf, "value", 1).append(CoreUtilities.pcDataEncode(value).toString());
			valueListBuf = endTagLine(valueListBuf, "value");
			valueListBuf = endTagLine(valueListBuf, "values");
		}
		valueListBuf = endTagLine(valueListBuf, "entityFieldValue");
		return valueListBuf.toString();
	}

	/**
	 * Only the related entity's type ID and entity ID are written, both without encoding.
	 */
	public static String convertRelatedEntity(Entity relEntity)
	{
		StringBuffer retBuf = startTag(new StringBuffer(), "relatedEntity", 0).append(XMLConstants.NEW_LINE);
	    retBuf = startTag(retBuf, "relatedEntityTypeID", 1).append(relEntity.getEntityTypeID());
	    retBuf = endTagLine(retBuf, "relatedEntityTypeID");
	    retBuf = startTag(retBuf, "relatedEntityID", 1).append(relEntity.getEntityID());
	    retBuf = endTagLine(retBuf, "relatedEntityID");
	    retBuf = endTagLine(retBuf, "relatedEntity");
	    return retBuf.toString();
	}

	/**
	 * Same as the five-argument form, with no attributes.
	 */
	public static final StringBuffer startTag(StringBuffer sb, String tagName,
			int tabCount) {
		return startTag(sb, tagName, tabCount, null, null);
	}

	public static final StringBuffer startTag(StringBuffer sb, String tagName,
			int tabCount, String[] attributeNames, String[] attributeValues) {
		// A tabCount of zero or less writes no tabs. The tag is left open for content on the same
		// line; no newline is added.
		for (int i = 0; i < tabCount; ++i)
			sb = sb.append(TAB);
		sb = sb.append("<").append(tagName);

		// Attributes are written only when both arrays are given, and a pair with a null name or
		// value is skipped. attributeValues must be at least as long as attributeNames. Each value
		// passes through pcDataEncode, so names {"id"} and values {"7"} put the text id ="7"
		// inside the tag.
		if ((attributeNames != null) && (attributeValues != null)) {
			for (int i = 0; i < attributeNames.length; ++i) {
				if ((attributeNames[i] == null) || (attributeValues[i] == null))
					continue;
				sb = sb.append(" " + attributeNames[i] + " ");
				sb = sb.append("=\"" + CoreUtilities.pcDataEncode(attributeValues[i])
						+ "\"");
			}
		}
		return sb.append(">");
	}

	/**
	 * Adds no indentation: the closing tag follows whatever was written last and ends the line.
	 */
	public static StringBuffer endTagLine(StringBuffer sb, String tagName) {
		return sb.append("</").append(tagName).append(">").append(
		XMLConstants.NEW_LINE);
	}

	/**
	 * The StringBuilder forms build the tag in a temporary StringBuffer and append it, so both
	 * kinds of builder get the same text.
	 */
	public static final StringBuilder startTag(StringBuilder sb, String tagName,
			int tabCount) {
		return startTag(sb, tagName, tabCount, null, null);
	}

	public static final StringBuilder startTag(StringBuilder sb, String tagName,
			int tabCount, String[] attributeNames, String[] attributeValues) {
		return sb.append(startTag(new StringBuffer(), tagName, tabCount, attributeNames, attributeValues));
	}

	/**
	 * Builds the closing tag in a temporary StringBuffer so the text matches the StringBuffer
	 * form.
	 */
	public static StringBuilder endTagLine(StringBuilder sb, String tagName) {
		return sb.append(endTagLine(new StringBuffer(), tagName));
	}

	protected static String packageXMLEntities(File fileToImport)
	{
		return null;
	}

	protected static Vector importRelatedElements(Node relEntitiesNode)
	{
		return null;
	}

	protected static Vector importEntityFieldElements(Node rootNode)
	{
		return null;
	}

	protected static Vector importValueElements(Node valueElement)
	{
		return null;
	}

	protected static String createEntityObjects(Vector entitiesClients)
	{
		return null;
	}
}
