package com.talrabex.insight.client;

import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;

import java.io.File;

import javax.swing.JOptionPane;

/**
 * Run as a separate program so insight.jar is not in use by a running Insight while it is
 * replaced.
 */
public class InsightJarUpdater {

    public static final String NEW_JAR_FILENAME = "new-insight.jar";

    public static void main(String[] args) {
        // Replace insight.jar with the downloaded new jar, if present.
        File newFile = new File(NEW_JAR_FILENAME);
        if (newFile.exists()) {
            File file = new File("insight.jar");
            // The old jar is deleted first because renaming onto an existing file can fail on some
            // platforms; the downloaded jar is kept if the rename fails, so it is not lost.
            file.delete();
            if (newFile.renameTo(file)) {
                new File(NEW_JAR_FILENAME).delete();
            }
        }

        if(InsightConstants.USE_RESOURCE_BUNDLE) {
            LocaleAwareJDialog.showConfirmDialog(null,
                    new ResourceBundleString[] { new KeyString("T_THE_JAR_FILE_IS_COMPLETE"), new ValueString("\n"),
                                                 new KeyString("T_PLEASE_RESTART_INSIGHT") },
                    new ResourceBundleString[] { new KeyString("T_UPDATE_COMPLETE_TITLE_BAR") },
                                                 LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
        }
        else {
          JOptionPane.showMessageDialog(null, "The JAR file update is complete.\nPlease restart Insight.",
                                                "Update Complete", JOptionPane.WARNING_MESSAGE);
        }

        // Always exits, so the user has to start Insight again by hand to load the new jar.
        System.exit(0);
    }
}
