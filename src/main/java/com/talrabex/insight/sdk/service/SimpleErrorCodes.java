package com.talrabex.insight.sdk.service;

/**
 * The simple error codes carried by {@code SimpleRemoteException}; the texts are those of
 * {@code LocalUtilService.getSimpleErrorString}.
 */
public interface SimpleErrorCodes
{
	/**
	 * Callers compare against these numbers, so their values are fixed. 0 is the only code that
	 * means no error.
	 */
	int SUCCESS = 0;
	int USER_MANAGER_UNREACHABLE = 1;
	int COLLECTION_MANAGER_UNREACHABLE = 2;
	int AUTHENTICATION_COMMUNICATION_ERROR = 3;
	int AUTHORIZATION_COMMUNICATION_ERROR = 4;
	int AUTHENTICATION_DENIED = 5;
	int COLLECTION_ACCESS_DENIED = 6;
	int INVALID_SECURITY_TOKEN = 7;
	int XML_PARSE_ERROR = 8;
	int COLLECTION_MANAGER_PROCESSING_ERROR = 9;
	int MEDIA_MANAGER_UNREACHABLE = 10;
	int UNSUPPORTED_ENCODING = 11;
}
