/*
 * Loads the Quartz scheduler settings from quartz.properties under the web application's
 * WEB-INF/classes and returns them as jasypt EncryptableProperties, so ENC(...) values are
 * decrypted when read. The file is read twice. A first plain read finds the job store's
 * data-source name and that source's encryption settings, which configure the encryptor, and the
 * second read fills the encryptable table. The data source's password is then stored back in
 * decrypted form.
 */
package com.talrabex.las.util;

import com.selmevia.insight.core.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.encryption.pbe.config.EnvironmentStringPBEConfig;
import org.jasypt.encryption.pbe.config.SimplePBEConfig;
import org.jasypt.properties.EncryptableProperties;

public class EncryptablePropertiesUtil {
	protected static URL url = EncryptablePropertiesUtil.class.getResource("EncryptablePropertiesUtil.class");
	protected static String className = url.getFile();
	/**
	 * Cuts the class file's URL path right after "WEB-INF" and turns encoded spaces back into
	 * spaces, e.g. "/srv/my%20app/WEB-INF/classes/com/..." gives "/srv/my app/WEB-INF".
	 */
	protected static String webInfFilePath = className.substring(0,className.indexOf("WEB-INF")+"WEB-INF".length()).replaceAll("%20", " ");
	
	public static Properties getQuartzProperties(){
		String qzFilePath = webInfFilePath+"/classes/quartz.properties";
		File qzFile = new File(qzFilePath);
		String dataSourceName = "";
		Properties initialProps = null;
		try {			
			initialProps = FileUtils.readPropertiesFile(qzFile);			
			dataSourceName = initialProps.getProperty("org.quartz.jobStore.dataSource");
		}catch(IOException e1){
			e1.printStackTrace();
		}
		
		// Settings are keyed by data-source name, e.g. source "qzDS" is read from
		// org.quartz.dataSource.qzDS.passwordEnvName.
		String passwordEnvName = initialProps.getProperty("org.quartz.dataSource."+dataSourceName+".passwordEnvName","");
		String privateKey = initialProps.getProperty("org.quartz.dataSource."+dataSourceName+".privateKey","");
		String algorithm = initialProps.getProperty("org.quartz.dataSource."+dataSourceName+".algorithm","");
					
		StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
		// A named environment variable takes priority, and the password then comes from that
		// variable; otherwise the privateKey property, when not empty, is the password.
		if(!StringUtils.isEmpty(passwordEnvName)){
			EnvironmentStringPBEConfig environmentStringPBEConfig = new EnvironmentStringPBEConfig();
			environmentStringPBEConfig.setPasswordEnvName(passwordEnvName);
			environmentStringPBEConfig.setAlgorithm(algorithm);
			
			encryptor.setConfig(environmentStringPBEConfig);
		}else{
			SimplePBEConfig simplePBEConfig = new SimplePBEConfig();
			simplePBEConfig.setAlgorithm(algorithm);
			if(!StringUtils.isEmpty(privateKey)){
				simplePBEConfig.setPassword(privateKey);
			}
			
			encryptor.setConfig(simplePBEConfig);
		}					
		
		Properties props = new EncryptableProperties(encryptor);
		try {
			File f = new File(qzFilePath);
			props.load(new FileInputStream(f));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		// getProperty on the encryptable table decrypts an ENC(...) value; setting it back
		// replaces the stored entry with the plain password, so reads that bypass decryption see
		// it too.
		props.setProperty("org.quartz.dataSource."+dataSourceName+".password", props.getProperty("org.quartz.dataSource."+dataSourceName+".password"));		
		return props;
	}
}
