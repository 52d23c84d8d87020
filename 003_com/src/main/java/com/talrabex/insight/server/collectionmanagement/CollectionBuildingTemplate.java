package com.talrabex.insight.server.collectionmanagement;

import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.catalog.iface.ITemplate;
import com.talrabex.insight.server.FieldStandard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A wrapper class for the list of different templates and mapping
 * standards used when building collections.
 *
 **/

public class CollectionBuildingTemplate implements Serializable
{
	static final long serialVersionUID = 1334183120133464377L;

	/** the names of the standars that can be deleted from this object */
	private Set standardNames;

	/**
	 * Caller's set is kept as given, not copied, so adds and removes here change the caller's set
	 * too.
	 */
	private Set catalogTemplates;

	private List mappingStandardsList;

	private Map mappingStandardsLookup;

	/**
	 * the published mapping standards
	 */
	private Set mappingStandards;

	/**
	 * Null arguments are treated as empty collections. The standards list is wrapped read-only but
	 * still backed by the caller's list.
	 */
	public CollectionBuildingTemplate(Set catalogTemplates, List mappingStandards)
	{
		if (catalogTemplates == null)
			catalogTemplates = new HashSet();

		if(mappingStandards == null)
			mappingStandards = new ArrayList();

		/**
		 * prebuild the standards lookup and make the standards lists
		 * unmodifiable.
		 */
		this.catalogTemplates = catalogTemplates;
		// Lookup and published set are built from this view once, so later changes to the caller's
		// list do not reach them.
		this.mappingStandardsList = Collections.unmodifiableList(mappingStandards);

		Set publishedStandards = new HashSet();
		mappingStandardsLookup = new HashMap();
		MappingStandard std;

		for (Iterator it = mappingStandardsList.iterator(); it.hasNext(); )
		{
			std = (MappingStandard) it.next();

			// Keyed by name, so of two standards with the same name the later one in the list wins
			// the lookup.
			mappingStandardsLookup.put(std.getStandardName(), std);

			if(std.getStandardType() == FieldStandard.PUBLISHED)
				publishedStandards.add(std);
		}

		// Holds only the standards whose type is 3.
		this.mappingStandards = Collections.unmodifiableSet(publishedStandards);
		standardNames = new HashSet();
	}

	/**
	 * Adds a template to the catalog template list of the BuildingTemplate.
	 *
	 * @param	newTemplate		BaseTemplate object to add to the list.
	 */
	public void addCollectionTemplate(BaseTemplate newTemplate)
	{
		catalogTemplates.add(newTemplate);
	}

	/**
	 * Removes a template from the catalog template list of the BuildingTemplate.
	 * The first template with the same template ID is removed.
	 *
	 * @param	newTemplate		BaseTemplate object to remove from the list.
	 */
	public void removeCollectionTemplate(BaseTemplate newTemplate)
	{
		// Matches by template ID rather than equals, so a different object with the same ID still
		// removes the cached one.
		BaseTemplate cachedTemplate;

		for (Iterator iter = catalogTemplates.iterator(); iter.hasNext();)
		{
			cachedTemplate = (BaseTemplate)iter.next();

			if(cachedTemplate.getTemplateID() == newTemplate.getTemplateID())
			{
				// Removing through the set while iterating is allowed only because the method
				// returns at once, before the iterator is used again.
				catalogTemplates.remove(cachedTemplate);
				return;
			}
		}
	}

	/**
	 * Gets a sorted list of all or a special subset of the list of catalog templates by name.
	 *
	 * @param 	publishedOnly		boolean that indicates if the list contains
	 * 								only published templates or all.
	 * @param	pcOnly				boolean that indicates if the list contains
	 * 								templates valid for Personal Collections or all
	 *
	 * @return 	A sorted list of the catalog templates.
	 */
	public List getCatalogTemplateNames(boolean publishedOnly, boolean pcOnly)
	{
		List result = new ArrayList();
		ITemplate template;

		for (Iterator it = catalogTemplates.iterator(); it.hasNext();)
		{
			template = (ITemplate) it.next();

			// Both flags false returns every template name; each true flag narrows the result.
			if ( (!publishedOnly || template.isPublished()) &&
				(!pcOnly || template.isPersonalCollectionTemplate()) )
				result.add(template.getTemplateName());
		}

		Collections.sort(result);

		// Result is read-only; callers must copy it to modify it.
		return Collections.unmodifiableList(result);
	}

	/**
	 * Gets the BaseTemplate object with the requested name.  There is a boolean
	 * field to indicate if we want a published type of template or not and if
	 * we want a personal collection template or not.
	 *
	 * @param	templateName	String containing the name of the template to retrieve.
	 * @param	requiresPublished	boolean indicating if the returned template must be a published one or not.
	 * @param	requiresPC			boolean indicating if the returned template must be a PC one or not.
	 *
	 * @return 	BaseTemplate object representing the one of the default templates or the
	 * 			custom one added later. Null if the one requested with the correct
	 * 			properties cannot be found or if templateName is null.
	 */
	public BaseTemplate getCatalogTemplate(String templateName, boolean requiresPublished, boolean requiresPC)
	{
		BaseTemplate template;

		for (Iterator it = catalogTemplates.iterator(); it.hasNext();)
		{
			template = (BaseTemplate) it.next();

			// A null templateName never matches, so null is returned; a template with a null name
			// would throw here. The first match in set iteration order wins when names repeat.
			if (template.getTemplateName().equals(templateName) &&
				(!requiresPublished || template.isPublished()) &&
				(!requiresPC || template.isPersonalCollectionTemplate()) )
				return template;
		}

		return null;
	}

	/**
	 * Gets the BaseTemplate object with the ID specified.  There is no
	 * boolean field to indicate if we want a published type of template.  It
	 * will just return the template specified even if it is not published.
	 *
	 * @param	templateID		ID of the template to load.
	 *
	 * @return 	BaseTemplate object representing the one of the default templates or the
	 * 			custom one added later. Null if the one requested with the correct
	 * 			properties cannot be found.
	 */
	public BaseTemplate getCatalogTemplate(int templateID)
	{
		BaseTemplate template;
		// Ignores the published and personal-collection flags entirely.
		for (Iterator it = catalogTemplates.iterator(); it.hasNext();)
		{
			template = (BaseTemplate) it.next();

			if (template.getTemplateID() == templateID)
				return template;
		}

		return null;
	}

	/**
	 * @param	templateName	String name of the template to search for.
	 *
	 * @return	true if the collection manger has a template in its cache
	 * 			with templateName.
	 */
	public boolean containsCatalogTemplate(String templateName)
	{
		return getCatalogTemplate(templateName,false, false) != null;
	}

	/**
	 * Gets a sorted list of the names of all the fields that can
	 * be used for the thumbnail option for the given template.
	 *
	 * @param   templateName	name of the template to get the
	 *							thumbnail options field names.
	 *
	 * @return  the sorted list of the specified templates
	 *			thumbnail option fields names. Null if one does not
	 * 			exist or templateName is null.
	 */
	public List getThumbnailOptionFieldNames(String templateName)
	{
		return getThumbnailOptionFieldNames(getCatalogTemplate(templateName, false, false));
	}

	/**
	 * @param   template	BaseTemplate to get the thumbnail
	 *						options fields from.
	 *
	 * @return  the sorted list of the fields used as thumbnail
	 *			options in the given BaseTemplate object
	 */
	public List getThumbnailOptionFieldNames(BaseTemplate template)
	{
		// Unlike the catalog name list, the returned list is modifiable. Null comes back only when
		// the template is null.
		List result = new ArrayList();

		if (template != null)
		{
			for (Iterator fieldIter = template.getThumbnailOptionEntityFields().iterator(); fieldIter.hasNext();)
				result.add(((BaseEntityField) fieldIter.next()).getDisplayName());

			Collections.sort(result);

			return result;
		}
		else
			return null;
	}

	/**
	 * Gets a sorted list of the names of all the fields that can
	 * be used for the sorting option of requested template.
	 *
	 * @param   templateName	name of template to get sort options for
	 *
	 * @return  the sorted list of the requested template's sort
	 * 			option fields.  Null if the one requested cannot
	 * 			be found or the templateName is null.
	 */
	public List getSortOptionFieldNames(String templateName)
	{
		return getSortOptionFieldNames(getCatalogTemplate(templateName, false, false));
	}

	/**
	 * @param   template	BaseTemplate that has the sort options
	 *						that are required from it.
	 *
	 * @return  the sorted list of the fields used as sort
	 *			options in the requested BaseTemplate object.  Null
	 * 			if template is null.
	 */
	public List getSortOptionFieldNames(BaseTemplate template)
	{
		// Same contract as the thumbnail variant: a modifiable sorted list, or null for a null
		// template.
		List result = new ArrayList();

		if (template != null)
		{
			for (Iterator fieldIter = template.getSortOptionEntityFields().iterator(); fieldIter.hasNext();)
				result.add(((BaseEntityField) fieldIter.next()).getDisplayName());

			Collections.sort(result);

			return result;
		}
		else
			return null;
	}

	/**
	 * @return the list of mapping standards
	 */
	public List getMappingStandardsList()
	{
		return mappingStandardsList;
	}

	/**
	 * @param standardName String name of standard to look for in the list of standards
	 *
	 * @return MappingStandard object identified by standardName.
	 */
	public MappingStandard getMappingStandard(String standardName)
	{
		// The lookup is always built by the constructor, so the null branch is never taken for a
		// constructed object.
		return (mappingStandardsLookup == null ? null : (MappingStandard) mappingStandardsLookup.get(standardName));
	}

	/**
	 * Synchronizes a list of MappingStandard objects with the
	 * ones that are in mappingStandardsList.
	 *
	 * @param mappingStandardsList	a list of mapping standard objects that need to
	 * 								be updated to the ones in the latest cached
	 * 								list via just names.
	 *
	 * @return a list representing the mapping standards retrieved from name and
	 * 			standardName.
	 */
	public List getMappingStandards(List mappingStandardsList)
	{
		// Only the names of the given standards are used; each is replaced by the cached object of
		// that name, and names not cached are dropped. Order follows the input list.
		List result = new ArrayList();
		MappingStandard dstStd;
		String stdName;

		if(mappingStandardsList != null)
		{
			for(Iterator it = mappingStandardsList.iterator(); it.hasNext();)
			{
				stdName = ((MappingStandard) it.next()).getStandardName();
				dstStd = (MappingStandard) mappingStandardsLookup.get(stdName);

				if (dstStd != null)
					result.add(dstStd);
			}
		}

		return result;
	}

	/**
	 * @return the standardNames
	 */
	public Set getStandardNames()
	{
		return standardNames;
	}

	/**
	 * @param standardNames the standardNames to set
	 */
	public void setStandardNames(Set standardNames)
	{
		// Replaces the set by reference; a null set makes removeStandardFromSet throw.
		this.standardNames = standardNames;
	}

	/**
	 * Removes the <code>standardName</code> specified from the list of standard
	 * keys that will be removed from this object.
	 *
	 * @param standardName Name of the standard to remove from the set.
	 */
	public void removeStandardFromSet(String standardName)
	{
		standardNames.remove(standardName);
	}
}
