package com.talrabex.insight.core.catalog;

import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.util.CoreUtilities;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads and saves unpublished templates in the user's template work directory.
 */
public class TemplateManager
{

	/** 
	 * Saves a template to the unpublished template directory so that it can be loaded again
	 * if need be.
	 *
	 * @param template the template to save
	 *
	 * @return boolean true if the template was saved.
	 */
	public static boolean saveUnpublishedTemplate(BaseTemplate template)
	{
		boolean retBool = false;
		String fileName = template.getTemplateName();
		String destFile = fileName + TEMPLATE_SUFFIX;
		File oldFile = null;

		if (template instanceof PersistentCatalogTemplate)
		{
			PersistentCatalogTemplate theTemplate = (PersistentCatalogTemplate)template;

			// Only a stored file name that differs from the new one counts as a rename; a template
			// never saved before has a null file name and deletes nothing.
			boolean nameChanged = 
				theTemplate.getFileName() != null &&
				!theTemplate.getFileName().equals(destFile);

			if (nameChanged)
			{
				// if the name has been changed, make sure we delete any previously
				// saved copies of the template under the old template name once the new one is written.
				oldFile = new File(TEMPLATE_WORK_PATH, theTemplate.getFileName());
			}

			// The file name is recorded before the write, so it holds the new name even if the
			// write fails.
			theTemplate.setFileName(destFile);
		}

		// Non-persistent templates are written under the same name but keep no file name, so a
		// later rename cannot remove their old file.
		retBool =
			CoreUtilities.writeSerializeableObjectToFS(
				new File(TEMPLATE_WORK_PATH),
				destFile,
				template,
				true);

		if (retBool && oldFile != null && oldFile.exists())
		{
			oldFile.delete();
		}

		return retBool;
	}

	/**
	 * Attempt to remove an unpublished template from the file system
	 *
	 * @param theTemplate the template to remove
	 *
	 * @return boolean true if the template was removed
	 */
	public static boolean deleteUnpublishedTemplate(BaseTemplate theTemplate)
	{
		// The file is found from the current template name, so a renamed but unsaved template
		// points at a file that may not exist.
		String fileName = theTemplate.getTemplateName() + TEMPLATE_SUFFIX;
		boolean retBool = false;
		retBool = 
			CoreUtilities.removeSerializeableObjectFromFS(
				new File(TEMPLATE_WORK_PATH),
				fileName,
				theTemplate);

		return retBool;
	}

	/**
	 * Attempt to remove an unpublished template from the file system
	 *
	 * @param templateName the name of the template to remove
	 *
	 * @return boolean true if the template was removed
	 */
	public static boolean deleteUnpublishedTemplate(String templateName)
	{
		String fileName = templateName + TEMPLATE_SUFFIX;
		return (new File(TEMPLATE_WORK_PATH, fileName).delete());
	}


	/**
	 * Will try and restore a template object from a serialized object. The file must already exist for this to work.
	 *
	 * @param templateName the name of the file containing the serialized object
	 *
	 * @return PersistentCatalogTemplate the serialized object or null if none was found.
	 */
	public static PersistentCatalogTemplate loadUnpublishedTemplate(String templateName)
	{
		// A blank name would resolve to a file named only by the suffix, so it returns null
		// instead.
		if (templateName == null || templateName.trim().equals("")) {
			return null;
		}
		// Accepts both "name" and "name.tmpl"; the full file name is what gets stored on the
		// template.
		if (!templateName.endsWith(TEMPLATE_SUFFIX)) {
			templateName = templateName +TEMPLATE_SUFFIX;
		}
			
		
		
		Serializable obj =
			CoreUtilities.loadSerializeableObjectFromFS(
				new File(TEMPLATE_WORK_PATH),
				templateName);

		// The cast throws ClassCastException if the file holds some other serializable type.
		PersistentCatalogTemplate newTemplate = (PersistentCatalogTemplate)obj;

		if (newTemplate != null)
		{
			// A loaded draft is marked new and bound to its file, so the next save can spot a
			// rename and delete the old file.
			newTemplate.setNewTemplate(true);
			newTemplate.setFileName(templateName);
		}

		return newTemplate;
	}

	/**
	 * Determine if an unpublished template with the given name already exists
	 *
	 * @param templateName the name to check against
	 *
	 * @return boolean true if the name does exist
	 */
	public static boolean doesTemplateExist(String templateName)
	{
		File templateFile = new File(TEMPLATE_WORK_PATH, templateName + TEMPLATE_SUFFIX);

		return templateFile.exists();
	}

	/**
	 * Retrieve the templates that are currently available
	 * 
	 * @return Map keyed by template name
	 */
	public static Map getUnpublishedTemplates()
	{
		Map unpublishedTemplates = new HashMap();

		File templateDir = new File(TEMPLATE_WORK_PATH);
		// mkdirs returns true only when it has just created the directory, which must then be
		// empty.
		if (templateDir.mkdirs()) {
			return unpublishedTemplates;
		}
		
		String[] names = templateDir.list(new FilenameFilter()
			{
				public boolean accept(File dir, String name)
				{
					return name.endsWith(TEMPLATE_SUFFIX);
				}
			});

		// the directory could neither be created nor read
		if (names == null) {
			return unpublishedTemplates;
		}

		for (int ix=0; ix<names.length; ix++)
		{
			// Keys are names without the suffix; with indexOf, "a.tmpl.tmpl" gives "a", so two
			// files can share one key.
			String name = names[ix].substring(0,  names[ix].indexOf(TEMPLATE_SUFFIX));

			if (!unpublishedTemplates.containsKey(name))
			{
				// Values are null; the map only lists names, and the matching templates are loaded
				// later by loadUnpublishedTemplate.
				unpublishedTemplates.put(name, null);
			}
		}

		return unpublishedTemplates;
	}

	public static final String TEMPLATE_DIR = ".Template-Files";
	/**
	 * Resolved once at class load and public, so changing it affects every later call.
	 */
	public static String TEMPLATE_WORK_PATH = CoreUtilities.getUserHomeDirFilepath(TEMPLATE_DIR, "SelmeVia");
	public static String TEMPLATE_SUFFIX = ".tmpl";
}
