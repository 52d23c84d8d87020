package com.selmevia.fileprocessing.web.servlet;

/**
 * The commands (parameter "cmd") and parameters of the media upload service.
 */
public interface MediaUploadConstants {

	/**
	 * The value of cmd is compared ignoring case; the other constants name request parameters.
	 */
	String CMD = "cmd";
	String CMD_REGISTER = "register";
	String TICKET = "ticket";
	String SUPPORTED_FORMATS = "supportedFormats";
	String DURATION = "duration";
	String COLLECTION_ID = "collectionId";
	String BATCH_ID = "batchId";
	String USER_ID = "userId";
	String IS_SUPPL_MEDIA = "isSupplMedia";
	String CLIENT_URL = "clientUrl";
}
