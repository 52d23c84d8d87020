/*
 * Supplies the personal collections display resources. The no-argument constructor loads the
 * properties file named by the pcmresources system property. When that property is unset, it loads
 * nothing extra.
 */
package com.talrabex.insight.client.pcm;

import com.talrabex.insight.core.util.BaseResourceBundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PersonalCollectionsResourceBundle extends BaseResourceBundle {
    protected static final String FILE_PREFIX ="P_FILE_";

    public PersonalCollectionsResourceBundle() throws IOException {
      String propsName = System.getProperty("pcmresources");
      if (propsName != null) {
        // A path that cannot be opened throws an IOException out of the constructor.
        loadProperties(new FileInputStream(propsName));
      }
    }

    public PersonalCollectionsResourceBundle(File localeToLoad) throws IOException {
      super(localeToLoad);
    }

    public PersonalCollectionsResourceBundle(InputStream localeToLoad) throws IOException {
      super(localeToLoad);
    }

    public PersonalCollectionsResourceBundle(String localeToLoad) throws IOException {
      super(localeToLoad);
    }
}
