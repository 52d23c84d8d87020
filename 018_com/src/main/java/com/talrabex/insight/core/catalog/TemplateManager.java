package com.talrabex.insight.core.catalog;

import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.util.CoreUtilities;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides utility for saving, loading, and deleting of templates locally.
 *
 */
public class TemplateManager
{
	/**
	 * Every template file name is the template name plus this suffix; load, delete, exists and
	 * listing all rely on it matching.
	 */
	public static String TEMPLATE_SUFFIX = ".tmpl";

	public static final String TEMPLATE_DIR = ".Template-Files";
	public static String TEMPLATE_WORK_PATH = CoreUtilities.getUserHomeDirFilepath(TEMPLATE_DIR, "SelmeVia");

	///////////////////////////////////////////////////
	//
	// Saves an un-published template to the File System
	//
	///////////////////////////////////////////////////
	public static boolean saveUnpublishedTemplate(BaseTemplate template)
	{
		// The file name is derived from the current template name, so a rename changes which file
		// is written.
		String fileName = template.getTemplateName()+TEMPLATE_SUFFIX;
		File file = null;

		if (template instanceof PersistentCatalogTemplate)
		{
			PersistentCatalogTemplate tmp = (PersistentCatalogTemplate) template;

            // A persistent template remembers the file it was last stored under; when that differs
            // from the name-derived one, the old file would otherwise be left behind after a
            // rename.
            boolean fileNamesDiffer = (tmp.getFileName() != null) && !tmp.getFileName().equals(fileName);

            if (fileNamesDiffer)
            {
                //
                // the file stored under the previous name is removed once the new one is written
                //

                file = new File(TEMPLATE_WORK_PATH, tmp.getFileName());
            }

			// Record the new name so the next save compares against the file actually written.
			tmp.setFileName(fileName);
		}

		// The result reflects only this write; the old file is removed only after it succeeds.
		boolean writeOK = CoreUtilities.writeSerializeableObjectToFS(new File(TEMPLATE_WORK_PATH),
			                                                                   fileName,
			                                                                   template,
			                                                                   true);
		if (writeOK && file != null && file.exists())
		{
			file.delete();
		}
		return writeOK;
	}

	////////////////////////////////////////////////////////
	//
	// Deletes an unpublished template from the file system
	//
	///////////////////////////////////////////////////
	public static boolean deleteUnpublishedTemplate(BaseTemplate template)
	{
		String fileName = template.getTemplateName()+TEMPLATE_SUFFIX;

		return CoreUtilities.removeSerializeableObjectFromFS(new File(TEMPLATE_WORK_PATH),
			                                                                      fileName,
			                                                                      template);
	}

	////////////////////////////////////////////////////
	//
	// Deletes an un-published template from the File System
	//
	///////////////////////////////////////////////////
	public static boolean deleteUnpublishedTemplate(String templateName)
	{
		String fileName = templateName+TEMPLATE_SUFFIX;

		// Returns false when no such file exists, as well as when deletion fails.
		return new File(TEMPLATE_WORK_PATH, fileName).delete();
	}

	////////////////////////////////////////////////////
	//
	// loads, from the file system, an unpublished template
	//
	////////////////////////////////////////////////////
	public static PersistentCatalogTemplate loadUnpublishedTemplate(String fileName)
	{
		PersistentCatalogTemplate template = null;

		// A null or blank name yields null without touching the file system.
		if ( (fileName != null) && !fileName.trim().equals("") )
		{
			// append suffix if necessary

			if (!fileName.endsWith(TEMPLATE_SUFFIX))
			{
				// Callers may pass either "name" or "name.tmpl"; both resolve to the same file.
				fileName += TEMPLATE_SUFFIX;
			}

			// The cast assumes every file in the template directory holds a
			// PersistentCatalogTemplate.
			template = (PersistentCatalogTemplate) CoreUtilities.loadSerializeableObjectFromFS(
				                                                     new File(TEMPLATE_WORK_PATH), fileName);
			if (template != null)
			{
				// A template read from disk is marked new, and its file name is recorded so a
				// later rename save can remove this file.
				template.setNewTemplate(true);
				template.setFileName(fileName);
			}
		}
		return template;
	}

	////////////////////////////////////////////////////
	//
	// see if the named template exists
	//
	/////////////////////////////////////////////////////
	public static boolean doesTemplateExist(String templateName)
	{
		String fileName = templateName + TEMPLATE_SUFFIX;
		File file = new File(TEMPLATE_WORK_PATH, fileName);
		return file.exists();
	}

	////////////////////////////////////////////////////
	//
	// get all unpublished template file names
	//
	////////////////////////////////////////////////////
	public static Map getUnpublishedTemplates()
	{
		// Keys are template names; values are always null, so the map serves as a set of names.
		Map templateNames = new HashMap();

		// get a list of all template file names

		File templateDir = new File(TEMPLATE_WORK_PATH);

		// if the templates directory doesnt exist, create it.

		if (templateDir.mkdirs())
		{
			// mkdirs() returns true only when it just created the directory, which is then known
			// to be empty.
			return templateNames;
		}

		String[] results = templateDir.list
		(
		    new FilenameFilter()
		    {
		        public boolean accept(File dir, String name)
		        {
		            return name.endsWith(TEMPLATE_SUFFIX);
		        }
		    }
		);

		// pull the template names out

		for (int i = 0; i < results.length; i++)
		{
			// Cuts at the first occurrence of the suffix, so "a.tmpl.tmpl" yields "a".
			String templateName = results[i].substring(0, results[i].indexOf(TEMPLATE_SUFFIX));

			if (! templateNames.containsKey(templateName))
			{
				templateNames.put(templateName, null);
			}
		}
		return templateNames;
	}
}
