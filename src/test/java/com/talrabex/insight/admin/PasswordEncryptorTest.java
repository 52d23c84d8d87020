/*
 * Drives the administrator's encryption dialog on the Swing event thread with a clear text and
 * reads back the text it shows. The test then checks that the core crypto helper decrypts that
 * text back to the input, and that blank input yields an empty result.
 */
package com.talrabex.insight.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.talrabex.insight.core.util.CryptoHelper;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The administrator's password encryptor, which encrypts a password for the servers'
 * configuration files.
 */
public class PasswordEncryptorTest
{
	private String encrypt(final String clearText) throws Exception
	{
		final InsightAdministrator administrator = AdminTestSupport.administrator();
		// A one-element array carries the result out of the anonymous Runnable, because the locals
		// it captures must be effectively final. invokeAndWait blocks until run has set the
		// element, so the read in the return comes after the write.
		final String[] encrypted = new String[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				administrator.showEncryptionDialog();
				InsightAdministratorEncryptionWindow window = administrator.encryptionTesterWindow;
				window.clearTextField.setText(clearText);
				window.calculateButton.doClick();
				encrypted[0] = window.secureTextDisplay.getText();
				administrator.closeEncryptionWindow();
			}
		});
		return encrypted[0];
	}

	@Test(timeout = 60000)
	public void encryptsWhatTheServersDecrypt() throws Exception
	{
		String encrypted = encrypt("db-secret");
		assertFalse(encrypted.contains("db-secret"));
		assertEquals("db-secret", CryptoHelper.CORE_CRYPTO_HELPER.decrypt(encrypted));
		// blank input gives no value rather than an encrypted blank
		assertEquals("", encrypt("   "));
	}
}
