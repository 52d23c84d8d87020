/*
 * Holds one media item's identifiers, storage path (lps), file name, type code and per-resolution
 * files, and builds the URL for each resolution size, gated by a per-item list of permitted users.
 * getUrlBySize checks the current Shiro subject against permittedUsers, collectionOwner and the
 * super-admin role. It then hands off to getUnrestrictedUrlBySize, which prefers an explicit entry
 * in urls and otherwise joins an imageFiles entry's spsUrl, the lps value and a file name. The
 * size getters, getLargestUrlAvailable, isPdf, getImageFileBySize and toJSONObject all go through
 * that checked path. JAXB annotations on getters shape the XML form.
 */
package com.selmevia.inscribe.domain;

import com.talrabex.insight.server.ImageFile;
import com.selmevia.inscribe.domain.jaxb.StringMapAdapter;
import com.selmevia.security.permission.PermissionManager;
import com.selmevia.security.util.SubjectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;

/**
 * Media represents a media object, it's properties and supporting files
 * 
 *
 */
@XmlRootElement(name = "media")
public class Media implements Serializable {

	private static final long serialVersionUID = -2592749308589101023L;
	
	/**
	 * A value of zero or below makes getUrlBySize return the default thumbnail to permitted
	 * callers, and makes getTypeString return null.
	 */
	protected long mediaId;	
	private long batchId;
	
	private Lps lps;	
	private LunaCollectionId lunaCollectionId;
	private String fileName;
	/**
	 * The predicates below test this code: 1 image, 2 audio, 3 video, 7 book, and 5 together with
	 * a .pdf name for isPdf.
	 */
	private int type;
	/**
	 * Stays null until addImageResolution or setImageFiles fills it; every reader checks for null
	 * first.
	 */
	private List<ImageResFile> imageFiles;

	private List<ImageResFile> supplFiles;
	/**
	 * Indexed by resolution size, so position n serves size n and takes precedence over imageFiles
	 * for that size.
	 */
	private List<String> urls;
	private short status = 0;
	private String title;
	
	private String description;
	private String copyright;
	private Map<String, String> metadataList;
	
	/**
	 * When set, getUrlSize0 to getUrlSize2 read from this item, permission check included; sizes 3
	 * and 4 never do.
	 */
	private Media referenceMedia;
	private boolean isReferenced;
	
    // create a list for storing all users who have access to the media object
    private List<Object> permittedUsers = new ArrayList<Object>();
    // store the collection owner
    private String collectionOwner = null;

	public static final String RESTRICTED_ICON_URL = "/editor/images/luna-media-icons/restricted-thumbnail.gif";

	/**
	 * Leaves lunaCollectionId null; use the other constructor when the collection is known.
	 */
	public Media(long mediaId, int type, Lps path, String fileName) {
		this.mediaId=mediaId;
		this.type=type;
		this.lps=path;
		this.fileName=fileName;
	}
	
	public Media(LunaCollectionId collectionId, long mediaId, int type, Lps path, String fileName) {
		this(mediaId, type, path, fileName);
		this.lunaCollectionId=collectionId;
	}

	public Media() {
		
	}

	public void addImageResolution(int resSizeNum, String resFileName, int resSize, String resfileFormat,
								   int resFileWidth, int resFileHeight) {

		addImageResolution(resSizeNum,resFileName,resSize,resfileFormat,resFileWidth,resFileHeight, null);
	}

	/**
	 * Entries are only appended, so one size can occur twice; getUnrestrictedUrlBySize scans from
	 * the end, so the later entry is tried first.
	 */
	public void addImageResolution(int resSizeNum, String resFileName, int resSize, String resfileFormat,
			int resFileWidth, int resFileHeight, String resUrl) {
		if (imageFiles==null) {
			imageFiles=new ArrayList<ImageResFile>();
		}
		imageFiles.add(new ImageResFile(resSizeNum, resFileName, resSize, resfileFormat, resFileWidth, resFileHeight, resUrl));
	}

	/**
	 * mediaType comes before width and height here but is passed last to ImageResFile, so callers
	 * must follow this parameter order.
	 */
	public void addImageResolution(int resSizeNum, String resFileName, int resSize, String resfileFormat, int mediaType,
			int resFileWidth, int resFileHeight, String resUrl) {
		if (imageFiles==null) {
			imageFiles=new ArrayList<ImageResFile>();
		}

		// create a new image object
		imageFiles.add(new ImageResFile(resSizeNum, resFileName, resSize, resfileFormat, resFileWidth, resFileHeight, resUrl, mediaType));
	}
	
	
	/**
	 * @return the mediaId
	 */
	public long getMediaId() {
		return mediaId;
	}

	/**
	 * @param mediaId the mediaId to set
	 */
	public void setMediaId(long mediaId) {
		this.mediaId = mediaId;
	}

	/**
	 * @return the mediaType
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type the mediaType to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the path
	 */
	@XmlElement(name = "lps")
	public Lps getLps() {
		return lps;
	}

	/**
	 * @param path the path to set
	 */
	public void setLps(Lps path) {
		this.lps = path;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}
	
	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the lunaCollectionId
	 */
	public LunaCollectionId getLunaCollectionId() {
		return lunaCollectionId;
	}

	/**
	 * @param lunaCollectionId the lunaCollectionId to set
	 */
	public void setLunaCollectionId(LunaCollectionId lunaCollectionId) {
		this.lunaCollectionId = lunaCollectionId;
	}



	/**
	 * @param imageFiles the imageFiles to set
	 */
	public void setImageFiles(List<ImageResFile> imageFiles) {
		this.imageFiles = imageFiles;
	}
	
	/**
	 * An empty permittedUsers list means no check at all. Once it holds anything, access is denied
	 * by default and only a caller who passes the test below gets a real URL; everyone else gets
	 * RESTRICTED_ICON_URL.
	 */
	public String getUrlBySize(int resSizeNum) {
		
		boolean isPermitted = true;
		
		//Check which user is trying to access the image
		if(this.permittedUsers.size() > 0) {
			Subject subject = SecurityUtils.getSubject();
			int credentialsId = SubjectUtils.getCredentialsId(subject);
	
			isPermitted = false;
			if (subject!=null) {
				String thisUser;
			    // A null principal becomes an empty string, which can never equal collectionOwner
			    // because that must be non-empty to be compared.
			    thisUser = (subject.getPrincipal() == null) ? "" : subject.getPrincipal().toString();
						
				// Any one of four tests admits the caller: super-admin role, principal name in the
				// list, principal equal to the owner, or credentials id as a string in the list.
				// Example: the list holds "42" and the caller with credentials id 42 is admitted
				// even if the name "bob" is absent. List.contains uses equals, so only String
				// entries can match.
				if((subject.hasRole(PermissionManager.getRoleSuperAdmin())) || permittedUsers.contains(thisUser) || (StringUtils.isNotEmpty(this.collectionOwner) && this.collectionOwner.equals(thisUser)) || permittedUsers.contains(String.valueOf(credentialsId))) {
					isPermitted = true;
				}
			}
		}
					
		//provide a default image 
		if(isPermitted) {
			// Checked only after permission passes, so a denied caller sees the restricted icon
			// even for an unsaved item.
			if(this.mediaId <= 0) {
				return "/editor/images/luna-media-icons/default-thumbnail.gif";	
			}
			return getUnrestrictedUrlBySize(resSizeNum);
		} else {
			return  RESTRICTED_ICON_URL;
		}
	}
	
	protected String getUnrestrictedUrlBySize(int resSizeNum) {
		// Example: urls has three entries, so sizes 0 to 2 come straight from it and size 3 falls
		// through to imageFiles.
		if (urls!=null && urls.size() > resSizeNum)
			return urls.get(resSizeNum);
		StringBuilder url = null;
		String mediaName = null;
		
		if (imageFiles!=null) { 
			for (int i = imageFiles.size(); i > 0 && url==null; i--)
			{ 
				if (imageFiles.get(i-1).getResolutionSize() == resSizeNum)
				{
					if (imageFiles.get(i-1).getSpsUrl() != null && imageFiles.get(i-1).getSpsUrl().length() > 0)
						url = new StringBuilder(imageFiles.get(i-1).getSpsUrl());  
					mediaName = imageFiles.get(i-1).getResFileName();
				}
			}
		}
		// No entry of that size: null.
		if (mediaName == null && url == null)
			return null;  
		// A match with a null resFileName falls back to the item's own fileName.
		if (mediaName == null)
			mediaName = fileName;;
			
		// Requires lps to be set whenever an spsUrl was found.
		if (url != null)
		{
			url.append("/");  
			url.append(lps.getLpsValue()); 
			url.append("/"); 
		}
		else
			url = new StringBuilder();
		url.append(mediaName); 
		if (url != null)
			return url.toString();  
		else
			return null; 
	}
	
	public String getUrlSize0() {
		if(referenceMedia != null) {
			return referenceMedia.getUrlBySize(0);
		}
		return getUrlBySize(0);
	}

	public String getUrlSize1() {
		if(referenceMedia != null) {
			return referenceMedia.getUrlBySize(1);
		}
		return getUrlBySize(1);
	}

	public String getUrlSize2() {
		if(referenceMedia != null) {
			return referenceMedia.getUrlBySize(2);
		}
		return getUrlBySize(2);
	}

	public String getUrlSize3() {
		return getUrlBySize(3);
	}

	public String getUrlSize4() {
		return getUrlBySize(4);
	}
	
	/**
	 * Returns the first non-empty URL from size 4 down to 0. If every size is empty, it returns
	 * the size-4 result, which is null or empty. Each chosen getter runs twice, and so does its
	 * permission check.
	 */
	public String getLargestUrlAvailable() {
		String largest = getUrlSize4();
		if(!StringUtils.isEmpty(getUrlSize4())) {
			largest =  getUrlSize4();
		} else if(!StringUtils.isEmpty(getUrlSize3())) {
			largest =  getUrlSize3();
		} else if(!StringUtils.isEmpty(getUrlSize2())) {
			largest =  getUrlSize2();
		} else if(!StringUtils.isEmpty(getUrlSize1())) {
			largest =  getUrlSize1();
		} else if(!StringUtils.isEmpty(getUrlSize0())) {
			largest =  getUrlSize0();
		} 
		return largest;
	}
	
	/**
	 * Appends, so the call order sets which size each URL serves.
	 */
	public void addMediaUrl(String mediaUrl) {
		if (urls==null){
			urls=new ArrayList<String>();
		}
		urls.add(mediaUrl);
	}
	
	/**
	 * Builds "spsUrl/lpsValue/stem/resFileName" with no permission check. The stem is fileName
	 * with spaces turned to underscores and the text from the last dot on removed. Example: "My
	 * Photo.v2.jpg" gives stem "My_Photo.v2". When spsUrl is set, fileName and lps must both be
	 * non-null.
	 */
	public String getSupplFileUrl(ImageResFile supFileInfo) {
		StringBuilder url = (supFileInfo.getSpsUrl() != null) ? new StringBuilder(supFileInfo.getSpsUrl()) : null;
		String mediaName = supFileInfo.getResFileName();
		
		if (mediaName == null && url == null)
			return null;
		if (url != null)
		{
			String fn = this.cleanString(fileName);
			int lstIndex = fn.length();
			if(fn.contains(".")) {
				lstIndex = fn.lastIndexOf(".");
			}
			url.append("/").append(lps.getLpsValue()).append("/").append(fn.substring(0, lstIndex)).append("/");
		}
		else
			url = new StringBuilder();
		url.append(mediaName); 
		if (url != null)
			return url.toString();  
		else
			return null;
	}
	
	/**
	 * Builds "spsUrl/lpsValue/resFileName" with no permission check. lps must be set. A null
	 * spsUrl gives the bare resFileName.
	 */
	public String getResFileUrl(ImageResFile resFileInfo) {
		StringBuilder url = (resFileInfo.getSpsUrl() != null) ? new StringBuilder(resFileInfo.getSpsUrl()) : null;
		String mediaName = resFileInfo.getResFileName();
			
		if (url != null) {
			url.append("/").append(lps.getLpsValue()).append("/");  
		}
		else
			url = new StringBuilder();
		url.append(mediaName);
		return url.toString();  
	}

	/**
	 * @return the imageFiles
	 */
	@XmlElement(name = "imageResFile")
	public List<ImageResFile> getImageFiles() {
		return imageFiles;
	}
	
	/**
	 * @return the image file of the given resolution size, or null
	 */
	public ImageResFile getImageFileBySize(int size) {
		String url = getUrlBySize(size); 
		if (url!=null && imageFiles!=null) {
			for (ImageResFile rf :imageFiles) {
				if (rf.getResolutionSize()==size) {
					return rf;
				}
			}
		}
		return null;
	}
	
	public long getBatchId() {
		return batchId;
	}

	public void setBatchId(long batchId) {
		this.batchId = batchId;
	}
	
	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the copyright
	 */
	public String getCopyright() {
		return copyright;
	}

	/**
	 * @param copyright the copyright to set
	 */
	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	
	
	/**
	 * @return the urls
	 */
	@XmlElement(name = "url")
	public List<String> getUrls() {
		return urls;
	}

	/**
	 * @param urls the urls to set
	 */
	public void setUrls(List<String> urls) {
		this.urls = urls;
	}
	
	/**
	 * Case-insensitive prefix test; a null url throws.
	 */
	public static boolean isWebUrl(String url) {
		if(!(url.toLowerCase().startsWith("http://") || 
				url.toLowerCase().startsWith("https://"))) {
			return false;
		}
		return true;
	}

	
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	@XmlJavaTypeAdapter(StringMapAdapter.class)
	public Map<String, String> getMetadataList() {
		return metadataList;
	}
	
	public void setMetadataList(Map<String, String> metadataList) {
		this.metadataList = metadataList;
	}

	/**
	 * getFileExt - extract the file extension in the filename
	 * 
	 * @return string containing the file extension or null 
	 */
	@XmlElement(name = "fileExt")
	public String getFileExt() {
		String fileExt = null;
		if(StringUtils.isNotEmpty(fileName)) {
			int dotIndex = fileName.lastIndexOf(".");
			if (dotIndex >= 0) {
				fileExt = fileName.substring(dotIndex + 1);
			}
		}
		return fileExt;
	}

	@XmlElement(name = "typeString")
	public String getTypeString() {
		// Null for unsaved items and for type codes of zero or below; otherwise ImageFile maps the
		// code.
		if ((mediaId > 0) && (getType() > 0)) {
			return ImageFile.getMediaTypeToString(getType());
		}
		return null;
	}

	/**
	 * @return JSON representation of selected properties of this object 
	 */
	public JSONObject toJSONObject() {

		JSONObject mediaJsonObject; 
		mediaJsonObject = new JSONObject();

		mediaJsonObject.accumulate("mediaId", this.getMediaId());
		mediaJsonObject.accumulate("fileName", this.getFileName());
		mediaJsonObject.accumulate("status", this.getStatus());

		mediaJsonObject.accumulate("type", this.getType());
		// add available image size files, if any
		for (int i = 0; i < 3; i++) { //TODO unhardcode the number of resolutions
			String url = this.getUrlBySize(i);
			if (StringUtils.isNotEmpty(url)) {
				mediaJsonObject.accumulate(("urlSize"+i), url);
			}
		}
		if(this.getTitle() != null) {
			mediaJsonObject.accumulate("title", this.getTitle());
		}
		if(this.getDescription() != null) {
			mediaJsonObject.accumulate("description", this.getDescription());
		}
		if(this.getCopyright() != null) {
			mediaJsonObject.accumulate("copyright", this.getCopyright());
		}
		
		return mediaJsonObject;
	}
	
	public boolean isImage() {
		return type==1;
	}
	
	public boolean isVideo() {
		return type==3;
	}
	
	public boolean isAudio() {
		return type==2;
	}
	
	public boolean isBook() {
		return type==7;
	}

	/**
	 * Size 2 may come from referenceMedia. A denied caller gets the .gif icon there, so only
	 * fileName can decide.
	 */
	public boolean isPdf() {
		if (getType()==5) {
			String url =getUrlSize2();
			String fn = getFileName();
			if (	(url!=null && url.toLowerCase().endsWith(".pdf")) ||
					(fn!=null && fn.toLowerCase().endsWith(".pdf"))) {
				return true;
			}
		}
		return false;
	}

	public Media getReferenceMedia() {
		return referenceMedia;
	}

	public void setReferenceMedia(Media referenceMedia) {
		this.referenceMedia = referenceMedia;
	}

	public boolean isReferenced() {
		return isReferenced;
	}

	public void setReferenced(boolean isReferenced) {
		this.isReferenced = isReferenced;
	}

	public List<ImageResFile> getSupplFiles() {
		return supplFiles;
	}

	public void setSupplFiles(List<ImageResFile> supplFiles) {
		this.supplFiles = supplFiles;
	}
	
	/**
	 * Replaces each space with an underscore, leaving other whitespace; a null argument throws.
	 */
	public static String cleanString(String str){
       return str.replaceAll(" ", "_");
    }
	
	/**
	 * Null is skipped, so it never turns on the permission check by itself.
	 */
	public void addPermittedUsers(Object permittedUser) {
        if(permittedUser != null) {
        	this.permittedUsers.add(permittedUser);
        }
    }
	 
	 public String getCollectionOwner() {
		return collectionOwner;
	}

	public void setCollectionOwner(String collectionOwner) {
		this.collectionOwner = collectionOwner;
	}

	public List<Object> getPermittedUsers() {
	    	return permittedUsers;
	    }
	    
	    /**
	     * A null list makes getUrlBySize throw when it reads the size.
	     */
	    public void setPermittedUsers(List<Object> permittedUsers) {
	    	this.permittedUsers = permittedUsers;
	}
	
}
