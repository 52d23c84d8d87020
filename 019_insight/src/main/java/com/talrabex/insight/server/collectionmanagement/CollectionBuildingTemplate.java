package com.talrabex.insight.server.collectionmanagement;

import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.catalog.iface.ITemplate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 *	Class that represents the field standards/templates that can be used to
 *	create a collection.
 */
public class CollectionBuildingTemplate implements Serializable {
	static final long serialVersionUID = 1334183120133464377L;

	private Set catalogTemplates;
	private Set mappingStandards;

	/**
	 * Null sets become empty sets. catalogTemplates is kept by reference and grows through
	 * addCollectionTemplate. mappingStandards is a read-only view over the caller's set.
	 */
	public CollectionBuildingTemplate(Set nonTrinityCatalogTemplates, Set mappingStds) {

		if (nonTrinityCatalogTemplates == null) nonTrinityCatalogTemplates = new HashSet();
		if (mappingStds == null)  mappingStds =  new HashSet();

		catalogTemplates = nonTrinityCatalogTemplates;
		mappingStandards = Collections.unmodifiableSet(mappingStds);

	}

	public void addCollectionTemplate(BaseTemplate template){
		catalogTemplates.add(template);
	}


	/**
	 * gets the sorted names of non-Trinity catalog templates
	 */
	public List getCatalogTemplateNames(boolean publishedOnly, boolean personalCollectionOnly) {

		List rtnList = new ArrayList();

		for (Iterator i = catalogTemplates.iterator(); i.hasNext();){
			ITemplate template = (ITemplate)i.next();
			if ( publishedOnly && !template.isPublished()){
				continue;
			}
			if (personalCollectionOnly && !template.isPersonalCollectionTemplate()){
				continue;
			}
			rtnList.add(template.getTemplateName());
		}
		// Names sort in natural String order, and the returned list cannot be modified.
		Collections.sort((List)rtnList);

		return Collections.unmodifiableList(rtnList);
	}

	/**
	 * gets a non-trinity catalog template by name.
	 */
	public BaseTemplate getCatalogTemplate(String templateName, boolean publishedOnly, boolean personalCollectionOnly) {
		// The filters are checked after a name match, so a match that fails them keeps the search
		// going. With duplicate names, the set's iteration order decides which template is
		// returned.
		for (Iterator i = catalogTemplates.iterator(); i.hasNext();){
			BaseTemplate template = (BaseTemplate)i.next();
			if (template.getTemplateName().equals(templateName)){
				if (publishedOnly && !template.isPublished()){
					continue;
				}
				if (personalCollectionOnly && !template.isPersonalCollectionTemplate()){
					continue;
				}
				return template;
			}
		}
		return null;
	}

	/**
	 * Determines if a templateName matches a templates in this class.
	 * @param templateName name of template to check against this object.
	 * @return true if there is a match, false if not.
	 */
	public boolean containsCatalogTemplate(String templateName) {
		// Ignores the published and personal-collection filters.
		return getCatalogTemplate(templateName, false, false) != null;
	}

	/**
	 * Returns the names of fields to be used as thumbnail fields given a valid template name.
	 *
	 * @param templateName name of a previously added catalog template.
	 *
	 * @return sorted field names, or null if no such template exists.
	 */
	public List getThumbnailOptionFieldNames(String templateName) {
		return getThumbnailOptionFieldNames(getCatalogTemplate(templateName, false, false));
	}

	/**
	 * Returns the names of fields to be used as thumbnail fields given a valid catalog template
	 * object.
	 *
	 * @param blankTemplate		Blank catalog template used to determine the fields.
	 *
	 * @return sorted field names, or null if the template is null.
	 */
	public List getThumbnailOptionFieldNames(BaseTemplate blankTemplate) {
		List fields = new ArrayList();

		// A null template yields null rather than an empty list.
		if (blankTemplate != null) {
			for (Iterator i = blankTemplate.getThumbnailOptionEntityFields().iterator(); i.hasNext();) {
				BaseEntityField field = (BaseEntityField)i.next();
				fields.add(field.getDisplayName());
			}
			Collections.sort(fields);
		}
		else
			fields = null;

		return fields;
	}

	/**
	 * Returns the names of fields to be used as sort fields given a valid template name.
	 *
	 * @param templateName name of a previously added catalog template.
	 *
	 * @return sorted field names, or null if no such template exists.
	 */
	public List getSortOptionFieldNames(String templateName) {
		return getSortOptionFieldNames(getCatalogTemplate(templateName, false, false));
	}

	/**
	 * Returns the names of fields to be used as sort fields given a valid catalog template object.
	 *
	 * @param blankTemplate		Blank catalog template used to determine the fields.
	 *
	 * @return sorted field names, or null if the template is null.
	 */
	public List getSortOptionFieldNames(BaseTemplate blankTemplate) {
		List fields = new ArrayList();

		if (blankTemplate != null) {
			for (Iterator i = blankTemplate.getSortOptionEntityFields().iterator(); i.hasNext();) {
				BaseEntityField field = (BaseEntityField)i.next();
				fields.add(field.getDisplayName());
			}
			Collections.sort(fields);
		}
		else
			fields = null;

		return fields;
	}

	public Set getMappingStandards() {
		return mappingStandards;
	}
}
