/*
 * Stores draft templates as serialized files in one work directory, one file per template, named
 * as the template name plus TEMPLATE_SUFFIX. Saving, deleting, loading and the existence check all
 * rebuild that file name from the name, and listing strips the suffix back off, so files written
 * under a different suffix are not seen. A persistent template keeps its last file name, so saving
 * it under a new name can delete the old file.
 */
package com.talrabex.insight.core.catalog;

import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.util.CoreUtilities;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TemplateManager {

	public static String TEMPLATE_SUFFIX = ".tmpl";
	public static final String TEMPLATE_DIR = ".Template-Files";
	/**
	 * Resolved once when the class is initialized; every method builds its File objects against
	 * this path.
	 */
	public static String TEMPLATE_WORK_PATH =
		CoreUtilities.getUserHomeDirFilepath(TEMPLATE_DIR , "SampleVendor");


	public static boolean saveUnpublishedTemplate(BaseTemplate template) {

		String destFile = new StringBuffer().append(template.getTemplateName()).append(TEMPLATE_SUFFIX).toString();

		if (template instanceof PersistentCatalogTemplate) {

			PersistentCatalogTemplate theTemplate = (PersistentCatalogTemplate)template;

			//first remove the old file if the name has changed
			boolean nameChanged = (theTemplate.getFileName() != null && !theTemplate.getFileName().equals(destFile));

			if (nameChanged) {
				File oldFile = new File(TEMPLATE_WORK_PATH, theTemplate.getFileName());
				if (nameChanged && oldFile.exists()) {
					oldFile.delete();
				}
			}

			// Set only after any old file is removed, so the next save compares against this name;
			// renaming Sales to Orders deletes Sales.tmpl before Orders.tmpl is written.
			theTemplate.setFileName(destFile);
		}

		boolean retBool = CoreUtilities.writeSerializeableObjectToFS(new File(TEMPLATE_WORK_PATH), destFile, template, true);

		return retBool;
	}

	public static boolean deleteUnpublishedTemplate(BaseTemplate template) {

		String destFile = new StringBuffer().append(template.getTemplateName()).append(TEMPLATE_SUFFIX).toString();

		return CoreUtilities.removeSerializeableObjectFromFS(new File(TEMPLATE_WORK_PATH), destFile, template);
	}

	public static boolean deleteUnpublishedTemplate(String templateName) {

		String destFile = new StringBuffer().append(templateName).append(TEMPLATE_SUFFIX).toString();

		return new File(TEMPLATE_WORK_PATH, destFile).delete();
	}

	public static PersistentCatalogTemplate loadUnpublishedTemplate(String templateName) {

		if (templateName == null || templateName.trim().equals("")) {
			return null;
		}

		// Accepts either Sales or Sales.tmpl and resolves both to Sales.tmpl.
		if (!templateName.endsWith(TEMPLATE_SUFFIX)) {
			templateName = new StringBuffer().append(templateName).append(TEMPLATE_SUFFIX).toString();
		}

		Serializable obj = CoreUtilities.loadSerializeableObjectFromFS(new File(TEMPLATE_WORK_PATH), templateName);

		// The cast throws ClassCastException if the file holds another serializable type, while a
		// null result passes through as null.
		PersistentCatalogTemplate newTemplate = (PersistentCatalogTemplate)obj;

		if (newTemplate != null) {
			//this is a newly created template -- set the flag as so.
			newTemplate.setNewTemplate(true);
			newTemplate.setFileName(templateName);
		}

		return newTemplate;
	}


	public static boolean doesTemplateExist(String templateName) {

		return new File(TEMPLATE_WORK_PATH, new StringBuffer().append(templateName).append(TEMPLATE_SUFFIX).toString()).exists();
	}

	public static Map getUnpublishedTemplates() {

		Map unpublishedTemplates = new HashMap();

		File templateDir = new File(TEMPLATE_WORK_PATH);

		//insure that the workspace directory exists
		if (templateDir.mkdirs()) {
			//then this is the first time they have been here.  make sure the directory exists
			return unpublishedTemplates;
		}

		String[] names = templateDir.list( new FilenameFilter() {

			public boolean accept(File dir, String name) {
				return name.endsWith(TEMPLATE_SUFFIX);
			}
		});

		String name;
		for (int ix = 0; ix < names.length; ix++) {
			// The key is the text before the first occurrence of the suffix, so Sales.tmpl lists
			// as Sales; every value is null, so the map is used as a set of names.
			name = names[ix].substring(0, names[ix].indexOf(TEMPLATE_SUFFIX));

			if (!unpublishedTemplates.containsKey(name)) {
				unpublishedTemplates.put(name, null);
			}
		}

		return unpublishedTemplates;
	}


}
