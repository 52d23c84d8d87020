/*
 * Copies the shipped user server configuration resource into a temporary folder, beside a backend
 * properties file that supplies a default user name. It loads the copy into the edit component,
 * changes the connect string, the debug level and the user-name checkbox, and saves. It then reads
 * the file back as Properties and reopens it to check that the user name, no longer written, falls
 * back to the backend file's value.
 */
package com.talrabex.insight.admin.userserver.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.admin.AdminTestSupport;
import com.talrabex.insight.admin.userserver.UserServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.junit.Test;

/**
 * Editing a user server's configuration file (the shipped InsightUserServer.dat) from the
 * administrator, with InsightBackend.dat beside it giving the defaults of the optional settings.
 */
public class ServerConfigurationFileTest
{
	@Test
	public void editsAndWritesTheConfigurationFile() throws Exception
	{
		File folder = Files.createTempDirectory("admin-config-test").toFile();
		File file = new File(folder, "InsightUserServer.dat");
		// Saving writes to this copy in the temporary folder, so the classpath resource itself is
		// left unchanged.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("server/InsightUserServer.dat"))
		{
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// InsightBackend.dat is written into the same folder as the configuration file. Its
		// DefaultUsername is what the reopened edit component must show once the configuration
		// file no longer sets a user name.
		Properties backend = new Properties();
		backend.setProperty("DefaultUsername", "backend-user");
		try (FileOutputStream out = new FileOutputStream(new File(folder, "InsightBackend.dat")))
		{
			backend.store(out, null);
		}

		UserServer server = AdminTestSupport.userServer("insight_users");
		UserServerConfigurationFileProperties properties = new UserServerConfigurationFileProperties(server, file.getPath());
		AdminTestSupport.setConfigurationFileProperties(server, properties);

		UserServerConfigurationFilePropertiesEditComponent editComponent =
			(UserServerConfigurationFilePropertiesEditComponent)properties.getEditComponent();
		assertEquals("insight_users", editComponent.getDatabaseConnectStringField().getText());
		assertEquals("insight", editComponent.getUsernameField().getText());
		assertTrue(editComponent.getEnableUsernameCheckBox().isSelected());

		editComponent.getDatabaseConnectStringField().setText("insight_users_copy");
		// Selecting index 3 is expected to be written as DebugLevel "3", so for this entry the
		// combo index and the stored value coincide.
		editComponent.getDebugLevelComboBox().setSelectedIndex(3);
		// the user name is no longer set here, so the server takes InsightBackend.dat's
		editComponent.getEnableUsernameCheckBox().setSelected(false);
		properties.save();

		Properties written = new Properties();
		try (FileInputStream in = new FileInputStream(file))
		{
			written.load(in);
		}
		assertEquals("insight_users_copy", written.getProperty("UserDatabaseConnect"));
		assertEquals("3", written.getProperty("DebugLevel"));
		// The driver name was not edited, so this checks that settings left alone still appear in
		// the written file.
		assertEquals("org.mariadb.jdbc.Driver", written.getProperty("JDBCDriverName"));
		// Unticking the checkbox must drop DefaultUsername from the file entirely rather than
		// write it empty.
		assertNull(written.getProperty("DefaultUsername"));

		editComponent = (UserServerConfigurationFilePropertiesEditComponent)
			new UserServerConfigurationFileProperties(server, file.getPath()).getEditComponent();
		assertEquals("backend-user", editComponent.getUsernameField().getText());
	}
}
