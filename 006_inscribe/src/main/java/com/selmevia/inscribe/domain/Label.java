/*
 * Models a label that groups media and is shared with other users through per-user permission
 * bits. The int userId is the owner; other users live in a lazily created map from a user id
 * string to a BitSet, and bit positions there match PERMISSION.getIndex(). addUser and
 * enablePermission write these bits, and checkPermission and hasAccess read them. Media is tracked
 * twice, as LabelMedia triples in medias and as bare id strings in mediaIds, each list filled by
 * its own method. Labels sort by name, ignoring case.
 */
package com.selmevia.inscribe.domain;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class Label implements Comparable<Label>{
	private int id;
	private int userId;
	private String name;
	private String description;
	private String password;
	private List<LabelMedia> medias;
	private List<String> mediaIds;
	/**
	 * Stays null until addUser or enablePermission creates it. Keys are user ids as text and are
	 * matched against String.valueOf of an int id.
	 */
	private Map<String, BitSet> sharedUsers = null; // Map of shared userId:BitSet
	private labelType type = labelType.DEFAULT;
	/**
	 * These two flags are only set through their setters; checkPermission does not update them.
	 */
	private boolean isOwner = false;
	private boolean canEdit = false;
	
	public enum labelType{
		SYSTEM,
		DEFAULT,
		PROJECT;
		
		public String toString() {
			switch(this) {
				case SYSTEM:
					return "SYSTEM";
				case DEFAULT:
					return "DEFAULT";
				case PROJECT:
					return "PROJECT";
				default:
					return null;
			}
		}
		
		/**
		 * Matches the exact, case-sensitive names. Any other string, null included, returns null.
		 */
		public static labelType getLabelType(String typeString) {
			if(SYSTEM.toString().equals(typeString)) {
				return SYSTEM;
			}else if(DEFAULT.toString().equals(typeString)) {
				return DEFAULT;
			}else if(PROJECT.toString().equals(typeString)) {
				return PROJECT;
			}
			return null;
		}
	};
	
	// System label constants
	public static enum systemLabel{
		STARRED,
		UNLABELED;
		
		/**
		 * valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
		 * null, and both are caught. So only exact "STARRED" or "UNLABELED" return true.
		 */
		public static boolean isSystemLabel(String label) {
			try {
				systemLabel.valueOf(label);
				return true;
			}catch(Exception e) {
				return false;
			}
		}
	};
	
	// Label permission constants
	public static enum PERMISSION{
		VIEW,
		EDIT;
		
		/**
		 * These are the BitSet bit positions that checkPermission tests and isValidPermissionIndex
		 * accepts.
		 */
		public int getIndex() {
			switch(this) {
				case VIEW:
					return 1;
				case EDIT:
					return 2;
				default:
					return -1;
			}
		}
		
		public String toString() {
			switch(this) {
				case VIEW:
					return "Can View";
				case EDIT:
					return "Can Edit";
				default:
					return "No Access";
			}
		}
		
	}; 
	
	public Label() {
	}
	
	/**
	 * A non-static inner class, so each instance needs an enclosing Label.
	 */
	public class LabelMedia{
		private String collectionIdString;
		private String recordId;
		private String mediaId;
		
		public LabelMedia(String collectionIdString, String recordId,
				String mediaId) {
			this.collectionIdString = collectionIdString;
			this.mediaId = mediaId;
			this.recordId = recordId;
		}

		public String getCollectionIdString() {
			return collectionIdString;
		}
		public String getRecordId() {
			return recordId;
		}
		public String getMediaId() {
			return mediaId;
		}
	}
	
	public Label(int id, String name, String description, int userId) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.userId = userId;
		this.type = labelType.DEFAULT;
	}
	
	/**
	 * A null or empty typeString keeps DEFAULT. A non-empty string that getLabelType does not
	 * recognise sets type to null.
	 */
	public Label(int id, String name, String description, String typeString, int userId) {
		this(id,name,description, userId);
		if(StringUtils.isNotEmpty(typeString)) {
			this.type = labelType.getLabelType(typeString);
		}
	}
	
	public static LabelMedia constructLabelMedia(String collectionId,String recordId, String mediaId) {
		// This throwaway Label only supplies the enclosing instance the inner class needs. The
		// returned LabelMedia is not attached to any label's medias list.
		Label label = new Label();
		return label.new LabelMedia(collectionId,recordId,mediaId);
		
	}
	
	public void addUser(String userId,BitSet userPermission) {
		if(sharedUsers == null) {
			sharedUsers = new HashMap<String, BitSet>();
		}
		// Replaces any BitSet already stored for this user, and keeps the passed BitSet itself
		// rather than a copy.
		sharedUsers.put(userId,userPermission);
	}
	
	/**
	 * Add user method; indexes below 1 call removeUser, indexes above 3 remove the user
	 * from the shared users and make them the owner
	 * @param userId
	 * @param userPermissionIndex
	 */
	public void addUser(String userId, int userPermissionIndex) {
		if(userPermissionIndex < 1) {
			this.removeUser(userId);
		}else if(userPermissionIndex > 3) {
			this.removeUser(userId);
			// The user has already been removed before this parse, so a non-numeric id throws
			// NumberFormatException with the removal kept.
			this.userId = Integer.parseInt(userId);
		}else {
			// For indexes 1 to 3, a fresh BitSet with only that bit set replaces the user's
			// earlier bits. For example, index 2 sets bit 2, so checkPermission(EDIT) passes but
			// VIEW (bit 1) fails.
			BitSet userPermission = new BitSet();
			userPermission.set(userPermissionIndex);
			this.addUser(userId, userPermission);
		}
	}
	
	public void removeUser(String userId) {
		if(sharedUsers != null) {
			sharedUsers.remove(userId);
		}
	}
	
	/**
	 * Creates the map and the user's BitSet on demand when enabling; disabling a bit for an
	 * unknown user does not add that user.
	 */
	public void enablePermission(String userId, short permissionType, boolean enable) {
		if(sharedUsers == null) {
			sharedUsers = new HashMap<String, BitSet>();
		}
		// An existing BitSet is changed in place, so callers holding getSharedUsers see the
		// change.
		BitSet labelPermission = sharedUsers.get(userId);
		if(labelPermission == null) {
			if(!enable) {
				return;
			}
			labelPermission = new BitSet();
			sharedUsers.put(userId, labelPermission);
		}
		// permissionType is used directly as the bit position. A negative value makes BitSet.set
		// throw IndexOutOfBoundsException.
		labelPermission.set(permissionType, enable);
	}
	
	public void addMediaId(String collectionId,String recordId, String mediaId) {
		if(medias == null) {
			medias = new ArrayList<Label.LabelMedia>();
		}
		LabelMedia id = new LabelMedia(collectionId,recordId, mediaId);
		if(!medias.contains(id))
			medias.add(id);
	}
	
	public boolean checkPermission(int userId,PERMISSION accessType) {
		boolean hasPermission = false;
		
		// The owner passes for every access type without any bits being read. An unknown user
		// falls through with false.
		if(this.userId == userId) { // Check if the user is the owner, all labels of type user belong to the original user
			return true;
		}
		
		if(this.getSharedUsers() != null) {
			for(String eachSharedUser: this.getSharedUsers().keySet()) {
				// Ids are compared as text, so a key such as "07" does not match user 7.
				if(eachSharedUser.equals(String.valueOf(userId))) {
					hasPermission = this.getSharedUsers().get(eachSharedUser).get(accessType.getIndex());
				}
			}
		}
		
		return hasPermission;
	}
	
	public static boolean isValidPermissionIndex(int accessIndex) {
		// Only 1 (VIEW) and 2 (EDIT) count as valid.
		if(accessIndex != PERMISSION.VIEW.getIndex() && accessIndex != PERMISSION.EDIT.getIndex()) {
			return false;
		}
		return true;
	}
	

	public boolean hasAccess(int userId) {
		// Having a key in the map is enough, even one whose BitSet has no bits set; the bits
		// themselves are not checked here.
		if(this.getUserId() != userId && (this.sharedUsers == null ||  this.sharedUsers.containsKey(String.valueOf(userId)) == false)) {
			return false;
		}
		return true;
	}
	
	public void removeMediaId(String mediaId) {
		if(medias != null) {
			// Walking backwards means removing index i does not shift entries not yet visited.
			// Every entry with that mediaId is removed, and StringUtils.equals treats two nulls as
			// equal.
			for(int i = medias.size() - 1; i >= 0; i--) {
				if(StringUtils.equals(medias.get(i).getMediaId(), mediaId)) {
					medias.remove(i);
				}
			}
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public List<LabelMedia> getMedias() {
		return medias;
	}

	public void setMedias(List<LabelMedia> medias) {
		this.medias = medias;
	}

	/**
	 * Appends without removing duplicates and does not touch medias.
	 */
	public void addMediaIds(String inscribeMediaId) {
		if(mediaIds == null) {
			mediaIds = new ArrayList<String>();
		}
		mediaIds.add(inscribeMediaId);
	}

	public List<String> getMediaIds() {
		return mediaIds;
	}

	public Map<String, BitSet> getSharedUsers() {
		return sharedUsers;
	}

	public void setSharedUsers(Map<String, BitSet> sharedUsers) {
		this.sharedUsers = sharedUsers;
	}

	public labelType getType() {
		return type;
	}

	public void setType(labelType type) {
		this.type = type;
	}

	public boolean isOwner() {
		return isOwner;
	}

	public void setIsOwner(int userId) {
		// Only ever sets the flag to true. A non-matching id leaves the previous value in place.
		if(this.userId == userId) {
			this.isOwner = true;
		}
	}

	public boolean isCanEdit() {
		return canEdit;
	}

	public void setCanEdit(boolean canEdit) {
		this.canEdit = canEdit;
	}

	/**
	 * Orders names ignoring case, so "apple" sorts before "Banana". A null name on either label
	 * throws NullPointerException.
	 */
	@Override
	public int compareTo(Label obj) {
		// This is to order the list in alphabetical order
		return this.getName().toLowerCase().compareTo(obj.getName().toLowerCase());
	}	
}
