package com.talrabex.insight.admin.verifier;

/**
 * Defines an interface that must be implemented to perform custom verification using the custom component verifiers.
 *
 */

public interface CustomVerificationChecker {

	/**
	 * Verifies the passed in value in a custom fashion.
	 * @param value the String value to verify.
	 * @return true if the verification passes, false if not.
	 */

	public boolean verify(String value);

	/**
	 * Returns the message to display if the verification returned false.
	 * @return the verification failed message.
	 */

	public String getFailedMessage();

}
