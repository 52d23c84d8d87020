/*
 * Holds the catalog templates and mapping standards available for building a collection and
 * answers lookups over them. The constructor indexes the mapping standards by name and collects
 * those of type 3 into a separate read-only set. Template queries scan the template set linearly,
 * filtering on the published and personal-collection flags. The name-keyed field-name methods
 * first resolve a template and then delegate to the template-keyed overloads, which return sorted
 * display names.
 */
package com.talrabex.insight.server.collectionmanagement;

import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.catalog.iface.ITemplate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CollectionBuildingTemplate implements Serializable
{
	static final long serialVersionUID = 1334183120133464377L;
	private Set catalogTemplates;
	private List mappingStandardsList;
	private Map mappingStandardsLookup;
	private Set mappingStandards;
	private Set standardNames;

	public CollectionBuildingTemplate(Set catalogTemplates, List mappingStandards)
	{
		// Null arguments become empty collections, so the loops below and later scans never
		// iterate a null.
		if(catalogTemplates == null)
			catalogTemplates = new HashSet();
		if(mappingStandards == null)
			mappingStandards = new ArrayList();

		this.catalogTemplates = catalogTemplates;
		// This is a read-only view, so later changes the caller makes to the passed list still
		// show through it.
		this.mappingStandardsList = Collections.unmodifiableList(mappingStandards);
		Set mapStdSet = new HashSet();
		this.mappingStandardsLookup = new HashMap();
		for(Iterator iter = this.mappingStandardsList.iterator(); iter.hasNext(); )
		{
			MappingStandard mapStd = (MappingStandard)iter.next();
			// If two standards share a name, the later one replaces the earlier in the lookup,
			// while the list keeps both.
			this.mappingStandardsLookup.put(mapStd.getStandardName(), mapStd);
			if(mapStd.getStandardType() == 3)
				mapStdSet.add(mapStd);
		}
		this.mappingStandards = Collections.unmodifiableSet(mapStdSet);
		this.standardNames = new HashSet();
	}

	public void addCollectionTemplate(BaseTemplate template)
	{
		// The set is the one passed to the constructor, so additions are visible to whoever still
		// holds it.
		catalogTemplates.add(template);
	}

	public List getCatalogTemplateNames(boolean onlyPublished, boolean onlyPC)
	{
		List list = new ArrayList();
		for(Iterator iter = catalogTemplates.iterator(); iter.hasNext(); )
		{
			ITemplate t = (ITemplate)iter.next();
			// A false flag switches its filter off; for example, onlyPublished true and onlyPC
			// false keeps every published template.
			if(
				(!onlyPublished || t.isPublished())
				&&
				(!onlyPC || t.isPersonalCollectionTemplate())
			)
				list.add(t.getTemplateName());
		}
		// The names are sorted in natural order, so they must be mutually comparable.
		Collections.sort(list);
		return Collections.unmodifiableList(list);
	}

	public BaseTemplate getCatalogTemplate(String name, boolean onlyPublished, boolean onlyPC)
	{
		// The first match in the set's iteration order is returned, and null is returned when
		// nothing matches.
		for(Iterator iter = catalogTemplates.iterator(); iter.hasNext(); )
		{
			BaseTemplate t = (BaseTemplate)iter.next();
			if(
				t.getTemplateName().equals(name)
				&&
				(onlyPublished ? t.isPublished() : true)
				&&
				(onlyPC ? t.isPersonalCollectionTemplate() : true)
			)
				return t;
		}
		return null;
	}

	public boolean containsCatalogTemplate(String name)
	{
		return getCatalogTemplate(name, false, false) != null;
	}

	public List getThumbnailOptionFieldNames(String name)
	{
		BaseTemplate template = getCatalogTemplate(name, false, false);
		return getThumbnailOptionFieldNames(template);
	}

	public List getThumbnailOptionFieldNames(BaseTemplate template)
	{
		List list = new ArrayList();
		// A null template yields null rather than an empty list, which also covers an unknown name
		// in the string overload.
		if(template != null)
		{
			Set optionFields = template.getThumbnailOptionEntityFields();
			for(Iterator fieldIter = optionFields.iterator(); fieldIter.hasNext(); )
				list.add(((BaseEntityField)fieldIter.next()).getDisplayName());
			Collections.sort(list);
			return list;
		}
		return null;
	}

	public List getSortOptionFieldNames(String name)
	{
		BaseTemplate template = getCatalogTemplate(name, false, false);
		return getSortOptionFieldNames(template);
	}

	public List getSortOptionFieldNames(BaseTemplate template)
	{
		List list = new ArrayList();
		if(template != null)
		{
			Set optionFields = template.getSortOptionEntityFields();
			for(Iterator fieldIter = optionFields.iterator(); fieldIter.hasNext(); )
				list.add(((BaseEntityField)fieldIter.next()).getDisplayName());
			Collections.sort(list);
			return list;
		}
		return null;
	}

	public List getMappingStandardsList()
	{
		return mappingStandardsList;
	}

	public MappingStandard getMappingStandard(String standardName)
	{
		return mappingStandardsLookup == null
			? null : (MappingStandard)mappingStandardsLookup.get(standardName);
	}

	/**
	 * The list holds MappingStandard objects, not strings. Each is re-resolved by name to this
	 * template's instance, and names missing from the lookup are dropped.
	 */
	public List getMappingStandards(List names)
	{
		List result = new ArrayList();
		if(names != null)
		{
			for(Iterator iter = names.iterator(); iter.hasNext(); )
			{
				MappingStandard standard = (MappingStandard)iter.next();
				String standardName = standard.getStandardName();
				standard = (MappingStandard)mappingStandardsLookup.get(standardName);
				if(standard != null)
					result.add(standard);
			}
		}
		return result;
	}

	public Set getStandardNames() {
		return this.standardNames;
	}
	
	/**
	 * The set reference is stored as given and returned as is by the getter, so callers share it.
	 */
	public void setStandardNames(Set standardNames) {
		this.standardNames = standardNames;
	}
	
	
}
