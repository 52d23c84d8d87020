/*
 * Renders collection building objects and catalog templates as HTML, either as fragments or
 * wrapped in a full page. The public entry points take a collection building object or a template
 * and fill a StringBuffer through a shared set of table helpers. The helpers open a table with a
 * title row, add header and data rows, and close it with a footer, so every section is
 * self-contained. The forWeb flag chosen at construction decides whether output carries a
 * stylesheet and in-page anchor links between the group and field summaries and their property
 * entries. Field-to-standard mappings come from a static standard list that the first constructed
 * instance loads from the manager.
 */
package com.talrabex.insight.client.pcm;

import com.talrabex.insight.client.collectionmanagement.CollectionBuildingManager;
import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseEntityType;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.catalog.iface.BaseTemplateElement;
import com.talrabex.insight.core.catalog.iface.IFieldProfile;
import com.talrabex.insight.core.iface.CoreConsts;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.IntegerRange;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.collectionmanagement.MappingStandard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the collection, manager and output mode for one rendering session; its labels are
 * localized display strings resolved once, when the class is initialized.
 */
public class CatalogTemplateHTMLFormatter implements PersonalCollectionsConsts {

    /**
     * Each label below is looked up through PersonalCollectionsWizard.getDisplayResource once, at
     * class initialization, so a change of display language after loading does not change these
     * values.
     */
    protected static final String COLLECTION_PROPERTIES =
        PersonalCollectionsWizard.getDisplayResource("COLLECTION_PROPERTIES");

    protected static final String COLLECTION_NAME =
        PersonalCollectionsWizard.getDisplayResource("NAME");

    protected static final String COLLECTION_DESCRIPTION =
        PersonalCollectionsWizard.getDisplayResource("COLLECTION_DESCRIPTION");

    protected static final String COLLECTION_SELECTED_SORT_FIELDS =
        PersonalCollectionsWizard.getDisplayResource("SELECTED_SORT_FIELDS");

    protected static final String COLLECTION_SELECTED_THUMB_FIELDS =
        PersonalCollectionsWizard.getDisplayResource("SELECTED_THUMBNAIL_FIELDS");

    protected static final String TEMPLATE_FIELDS =
        PersonalCollectionsWizard.getDisplayResource("TEMPLATE_FIELDS");

    protected static final String THUMBNAIL_FIELDS =
        PersonalCollectionsWizard.getDisplayResource("THUMBNAIL_FIELDS");

    protected static final String TEMPLATE_GROUP_NAME =
        PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_GROUP_NAME");

    protected static final String TEMPLATE_NAME =
        PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_NAME");

    protected static final String TEMPLATE_PROPERTIES =
        PersonalCollectionsWizard.getDisplayResource("TEMPLATE_PROPERTIES");

    protected static final String WEBSITE_URL =
        PersonalCollectionsWizard.getDisplayResource("WEBSITE_URL");

    protected static final String SORT_FIELDS =
        PersonalCollectionsWizard.getDisplayResource("SORT_FIELDS");

    protected static final String SEARCH_PICKS =
        PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_SEARCH_PICKS");

    protected static final String ELEMENT_NAME =
        PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_FIELD_NAME");

    protected static final String ELEMENT_TYPE =
        PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_FIELD_TYPE");

    protected static final String ELEMENT_LIT =
        PersonalCollectionsWizard.getDisplayResource("ELEMENT_LIT");

    protected static final String PROPERTY_LIT =
        PersonalCollectionsWizard.getDisplayResource("PROPERTY");

    protected static final String VALUE_LIT =
        PersonalCollectionsWizard.getDisplayResource("VALUE");

    protected static final String MASTER_LIT =
        PersonalCollectionsWizard.getDisplayResource("MASTER_LIT");

    protected static final String VIRTUAL_LIT =
        PersonalCollectionsWizard.getDisplayResource("VIRTUAL_LIT");

    protected static final String COLLECTION_TYPE_LIT =
        PersonalCollectionsWizard.getDisplayResource("COLLECTION_TYPE");

    protected static final String COLLECTION_PARENT_LIT =
        PersonalCollectionsWizard.getDisplayResource("COLLECTION_PARENT");

    protected static final String COPYRIGHT_LIT =
        PersonalCollectionsWizard.getDisplayResource("COPYRIGHT_LIT");

    protected static final String THEME_LIT =
        PersonalCollectionsWizard.getDisplayResource("THEME");

    protected static final String TEMPLATE_LIT =
        PersonalCollectionsWizard.getDisplayResource("TEMPLATE");

    protected static final String PC_TEMPLATE_LIT =
        PersonalCollectionsWizard.getDisplayResource("PERSONAL_COLLECTIONS");



    /**
     * Labels for field display alignment, returned by getFieldDisplayType for the codes 1 and 2
     * and for any other value.
     */
    public static final String LIT_FIELDDISP_CENTER = PersonalCollectionsWizard.getDisplayResource("FIELDDISP_CENTER");
    public static final String LIT_FIELDDISP_LJUST = PersonalCollectionsWizard.getDisplayResource("FIELDDISP_LJUST");
    public static final String LIT_FIELDDISP_EXPAND = PersonalCollectionsWizard.getDisplayResource("FIELDDISP_EXPAND");

    /**
     * Labels for group layout codes 1 to 4, returned by getEntityDisplayType.
     */
    protected static final String LIT_DISP_LAYOUT_SINGLE =  PersonalCollectionsWizard.getDisplayResource("DISP_LAYOUT_SINGLE");
    protected static final String LIT_DISP_LAYOUT_FIELDNAMES =  PersonalCollectionsWizard.getDisplayResource("DISP_LAYOUT_FIELDNAMES");
    protected static final String LIT_DISP_LAYOUT_FIELDGROUPS = PersonalCollectionsWizard.getDisplayResource("DISP_LAYOUT_FIELDGROUPS");
    protected static final String LIT_DISP_LAYOUT_FIELDGROUPS_FIELDS=  PersonalCollectionsWizard.getDisplayResource("DISP_LAYOUT_FIELDGROUPS_FIELDS");

    /**
     * Labels for select-list behavior, returned by getFieldSelectType, and for repeat delimiters,
     * returned by getDelimiterType.
     */
    public static final String  LIT_FIRST_LETTER_WO = PersonalCollectionsWizard.getDisplayResource("FIRST_LETTER_WO");
    public static final String   LIT_FIRST_LETTER = PersonalCollectionsWizard.getDisplayResource("FIRST_LETTER");
    public static final String    LIT_AUTO_LIST = PersonalCollectionsWizard.getDisplayResource("AUTO_LIST");
    public static final String LIT_FIELD = PersonalCollectionsWizard.getDisplayResource("REPEAT_DELIM_FIELD");
    public static final String LIT_SINGLE = PersonalCollectionsWizard.getDisplayResource("REPEAT_DELIM_SINGLE");
    public static final String LIT_SEMI   =PersonalCollectionsWizard.getDisplayResource("SEMI");
    public static final String LIT_COMMA  =PersonalCollectionsWizard.getDisplayResource("COMMA");


    /**
     * Shared by all instances and filled only by the first constructor call; it has a single slot,
     * holding the standard whose ID is 0, or null if the server list has none.
     */
    private static MappingStandard[] MAPPING_STANDARDS;
    private static String[] MAPPING_STANDARD_NAMES;
    /**
     * The manager supplies the mapping standards at construction and the dependent collections of
     * a template.
     */
    CollectionBuildingManager cbm;
    /**
     * The collection whose searchable fields feed the search picks table in getTemplateHTMLText,
     * whatever template is passed there.
     */
    CollectionBuildingObject cbo;
    /**
     * When true, output gets a stylesheet, named anchors and links between entries, and wider
     * padding; when false, names are plain escaped text, shown in italics in some titles.
     */
    boolean forWeb;

    public CatalogTemplateHTMLFormatter(CollectionBuildingObject cbo, CollectionBuildingManager cbm, boolean forWeb) {
        this.cbo = cbo;
        this.cbm = cbm;
        this.forWeb = forWeb;
        // Standards are loaded only while the static array is still null, so later instances reuse
        // the first manager's list even when given a different manager.
        if (MAPPING_STANDARDS == null) {
             MappingStandard[] standards = (MappingStandard[]) cbm.getCollectionBuildingTemplate().
                getMappingStandardsList().toArray(new MappingStandard[0]);

            // only the standard with ID 0 is used for the field mappings
            MAPPING_STANDARDS = new MappingStandard[1];
            // Sized from the one-slot array, so names and standards stay index-aligned for
            // getStandardsMapping.
            MAPPING_STANDARD_NAMES = new String[MAPPING_STANDARDS.length];
            for (int ix = 0; ix < standards.length; ix++) {
                if (standards[ix].getStandardID() == 0)  {
                    MAPPING_STANDARDS[0] = standards[ix];
                    MAPPING_STANDARD_NAMES[0] = standards[ix].getStandardName();
                    // Leaves the constructor at the first ID-0 match; the instance fields are
                    // already set, so nothing after the loop is skipped that matters.
                    return;
                }
            }
        }
    }

    /**
     *  Get the HTML document, for the given CBO, as a String.
     *
     * @return String
     */
    public String getCBOHTMLText(CollectionBuildingObject cbo) {
        // Starts from an empty buffer, so the result holds only this collection's fragment.
        return getCBOHTMLText(cbo, new StringBuffer());
    }

    public String getCBOHTMLTextAsPage(String title, CollectionBuildingObject cbo) {
        // Wraps the fragment in a full HTML page with doctype, head and body, as getHTMLTextAsPage
        // builds it.
        return getHTMLTextAsPage(title, getCBOHTMLText(cbo));
    }

    /**
     * Writes a single properties table for a collection, always including the parent row and never
     * the template details; the collection must have a non-null parent or the parent lookup throws
     * NullPointerException.
     */
    public String getVirtualCollectionHTMLText(CollectionBuildingObject cbo, StringBuffer sb) {
        //section for displaying collection properties in HTML format
        sb.append("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">");
        sb.append("<p>");
        writeTableTitle(sb, COLLECTION_PROPERTIES, 3);
        writeTableHeader(sb, PROPERTY_LIT, VALUE_LIT);
        writeTableRow(sb, COLLECTION_NAME, escapeHtml(cbo.getCollectionName()));
        // A type value of 1 is labelled master; every other value is labelled virtual.
        String collectionType = (cbo.getCollectionType().intValue() ==
                                 1 ?
                                 MASTER_LIT : VIRTUAL_LIT);
        writeTableRow(sb, COLLECTION_TYPE_LIT, collectionType);
        writeTableRow(sb, COLLECTION_PARENT_LIT,
                      escapeHtml(cbo.getCollectionParent().getCollectionName()));

        String collDesc = cbo.getDescription();
        // Optional properties are written only when non-null and not blank after trimming, so a
        // value of "  " produces no row.
        if (collDesc != null && !collDesc.trim().equals("")) {
            writeTableRow(sb, COLLECTION_DESCRIPTION, escapeHtml(collDesc));
        }

        String urlString = cbo.getCollectionURL();
        if (urlString != null && !urlString.trim().equals("")) {
            writeTableRow(sb, WEBSITE_URL, escapeHtml(urlString));
        }

        String copyRight = cbo.getCollectionCopyright();
        if (copyRight != null && !copyRight.trim().equals("")) {
            writeTableRow(sb, COPYRIGHT_LIT, escapeHtml(copyRight));
        }

        String themeName = cbo.getCollectionTheme();
        if (themeName != null && !themeName.trim().equals("")) {
            writeTableRow(sb, THEME_LIT, escapeHtml(themeName));
        }

        writeTableFooter(sb);
        // Returns the whole buffer, including anything the caller had already appended before this
        // call.
        return sb.toString();
    }

    /**
     *  Get the HTML document for the given CBO.
     *
     * @return String
     */
    public String getCBOHTMLText(CollectionBuildingObject cbo,
                                 StringBuffer sb) {
        //section for displaying collection properties in HTML format
        sb.append("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">");
        // Follows the same property rows as the virtual variant, but the parent row and the
        // template section depend on the collection type.
        sb.append("<br>");
        writeTableTitle(sb, COLLECTION_PROPERTIES, 3);
        writeTableHeader(sb, PROPERTY_LIT, VALUE_LIT);
        writeTableRow(sb, COLLECTION_NAME, escapeHtml(cbo.getCollectionName()));
        String collectionType = (cbo.getCollectionType().intValue() ==
                                 1 ?
                                 MASTER_LIT : VIRTUAL_LIT);
        writeTableRow(sb, COLLECTION_TYPE_LIT, collectionType);

        // Only virtual collections have a parent row here; master collections show their template
        // instead.
        if (cbo.getCollectionType().equals(CollectionBuildingObject.
                                           VIRTUAL_TYPE)) {
            writeTableRow(sb, COLLECTION_PARENT_LIT,
                          escapeHtml(cbo.getCollectionParent().getCollectionName()));
        }

        String collDesc = cbo.getDescription();
        if (collDesc != null && !collDesc.trim().equals("")) {
            writeTableRow(sb, COLLECTION_DESCRIPTION, escapeHtml(collDesc));
        }

        String urlString = cbo.getCollectionURL();
        if (urlString != null && !urlString.trim().equals("")) {
            writeTableRow(sb, WEBSITE_URL, escapeHtml(urlString));
        }

        String copyRight = cbo.getCollectionCopyright();
        if (copyRight != null && !copyRight.trim().equals("")) {
            writeTableRow(sb, COPYRIGHT_LIT, escapeHtml(copyRight));
        }

        String themeName = cbo.getCollectionTheme();
        if (themeName != null && !themeName.trim().equals("")) {
            writeTableRow(sb, THEME_LIT, escapeHtml(themeName));
        }

        // For master collections the properties table stays open for the template name, then is
        // closed before the field and template sections are appended; any other type closes the
        // table right after the common rows.
        if (cbo.getCollectionType().equals(CollectionBuildingObject.
                                           MASTER_TYPE)) {
            String templateName = null;
            if (cbo.getCollectionTemplate() != null) {
                templateName = cbo.getCollectionTemplate().getTemplateName();
            }
            if (templateName != null && !templateName.trim().equals("")) {
                writeTableRow(sb, TEMPLATE_LIT, escapeHtml(templateName));
            }
            writeTableFooter(sb);
            // without a collection template there are no fields or template details to show
            if (cbo.getCollectionTemplate() == null) {
                return sb.toString();
            }
            sb.append("<p>");
            // Thumbnail and sort selections are stored as display names; getFields resolves them
            // against the collection template, which is known to be non-null at this point.
            writeFieldTableNoPicks(COLLECTION_SELECTED_THUMB_FIELDS,
                                   getFields(cbo, cbo.getThumbnailFields()).
                                   iterator(), sb);
            sb.append("<p>");
            writeFieldTableNoPicks(COLLECTION_SELECTED_SORT_FIELDS,
                                   getFields(cbo, cbo.getSortFields()).
                                   iterator(), sb);
            sb.append("<br>");
            sb.append("<hr>");
            //section for displaying the template in HTML format
            getTemplateHTMLText(cbo.getCollectionTemplate(), sb);
            sb.append("<br>");
            return sb.toString();
        }
        // Reached for virtual collections and for any type that is neither master nor virtual.
        writeTableFooter(sb);
        return sb.toString();

    }

     /**
     *  Get the HTML document, for the given Template, as a String.
     *
     * @return String
     */
    public String getTemplateHTMLText(BaseTemplate template) {
        // Starts from an empty buffer so the result holds only the template description.
        return getTemplateHTMLText(template, new StringBuffer());
    }

     /**
     *  Get the HTML document, for the Template, as a String.
     *
     * @return String
     */
    protected String  getTemplateHTMLText(BaseTemplate template, StringBuffer sb) {

        // The stylesheet is emitted at the start of the template section, only for web output.
        if (forWeb) writeStyles(sb);
        writeTableTitle(sb, escapeHtml(template.getTemplateName()), 3);
        // The properties heading carries today's date without a time, formatted by
        // getFormattedDate.
        String propertiesClause = new StringBuffer().append(TEMPLATE_PROPERTIES).append(" - ").
                                append(getFormattedDate(new Date(), false)).toString();


        // A second header row at 12pt under the 14pt title, followed by the three-column
        // Property/Value heading.
        writeTableHeader(sb, propertiesClause, 3);
        writeTableHeader(sb, PROPERTY_LIT, VALUE_LIT);

        writeTableRow(sb, TEMPLATE_NAME, escapeHtml(template.getTemplateName()));
        // A new template has not been stored yet, so it has no creation date to show.
        if (!template.isNewTemplate()) {
            writeTableRow(sb, PersonalCollectionsWizard.getDisplayResource("HTML_CREATION_DATE"),
                          getFormattedDate(template.getCreatedDate(), true));
        }
        String templateDesc = template.getDescriptionURL();
        // A blank or null description URL becomes the empty string, which getExternalAnchor
        // returns unchanged as plain text.
        if (templateDesc == null || templateDesc.trim().equals("")) {
            templateDesc = "";
        }
        writeTableRow(sb,
                      PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_DESCRIPTION"),
                      getExternalAnchor(templateDesc));

        String versionInfo = template.getVersionInfo();
        if (versionInfo == null || versionInfo.trim().equals("")) {
            versionInfo = "";
        }
        writeTableRow(sb,
                      PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_VERSION_INFO"),
                      escapeHtml(versionInfo));

        boolean isPCTemplate = template.isPersonalCollectionTemplate();
        // Yes/No labels are localized resources rather than fixed English text.
        writeTableRow(sb,PC_TEMPLATE_LIT, isPCTemplate? PersonalCollectionsWizard.getDisplayResource("YES"): PersonalCollectionsWizard.getDisplayResource("NO"));

        String version = template.getVersion();
        if (version == null || version.trim().equals("")) {
            version = "";
        }
        writeTableFooter(sb);

        // Sections follow in a fixed order, each a closed table separated by a paragraph tag:
        // dependent collections, field summary by group, group properties, field properties,
        // thumbnail fields, sort fields, then search picks.
        writeParagraph(sb);
        writeDependentList(template, sb);
        writeParagraph(sb);
        writeEntitySummary(template, sb);
        writeParagraph(sb);
        writeGroupTable(template, sb);
        writeParagraph(sb);
        writeFieldTable(template, sb);
        writeParagraph(sb);
        // Thumbnail and sort fields come from the template arrays directly, unlike the collection
        // section, which resolves names through getFields.
        writeFieldTableNoPicks(THUMBNAIL_FIELDS,
                      Arrays.asList(template.getThumbnailFields()).iterator(), sb);
        writeParagraph(sb);

        writeFieldTableNoPicks(SORT_FIELDS,
                      Arrays.asList(template.getSortFields()).iterator(), sb);
        writeParagraph(sb);

        // Search picks come from the formatter's own collection object, not from the template
        // argument, so the formatter must have been built with a non-null collection.
        BaseEntityField[] searchables =  cbo.getSearchableFields();
        List activeSearchables = new ArrayList();
        boolean displaySearchPickable = false;
        // Only pickable searchable fields are listed; the flag records whether at least one
        // exists.
        for (int ix=0; ix < searchables.length; ix++) {
            if (searchables[ix].isPickable()) {
                activeSearchables.add(searchables[ix]);
                 displaySearchPickable = true;
            }
        }
        // With no pickable searchable field, the search picks table is left out entirely rather
        // than written empty.
        if (displaySearchPickable) {
            writeFieldTableNoPicks(SEARCH_PICKS,
                                   activeSearchables.iterator(), sb);
       }
        return sb.toString();
    }

    protected void writeParagraph(StringBuffer sb) {
        // Each paragraph tag ends with the platform newline constant so the generated source stays
        // line-broken.
        sb.append(new StringBuffer().append("<p>").append(CoreConsts.NL).toString());
    }

    protected String getFormattedDate(Date date, boolean addTime) {
        // A new SimpleDateFormat is built per call with the default locale: weekday name, month
        // name, day and four-digit year, plus a 12-hour time with seconds and an AM/PM marker when
        // addTime is set.
        return addTime?new SimpleDateFormat("EEEE, MMMM d, yyyy h:mm:ss a").format(date): new SimpleDateFormat("EEEE, MMMM d, yyyy").format(date);
    }

    /**
     * Lists the collections built on the template, with name, formatted key and unique ID per row,
     * or a single "no dependents" row.
     */
    protected void writeDependentList(BaseTemplate template, StringBuffer sb) {

        try {
            List dependents = cbm.getDependentCollections(template);
            // The template name is escaped, set in italics and substituted into the localized
            // title pattern by UIManager.expandMacro.
            String title =
                    UIManager.expandMacro(PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_DEPENDENT_COLLECTIONS"),
                           new Object[]{new StringBuffer().append("<i>").append(escapeHtml(template.getTemplateName())).append("</i>").toString()});
            writeTableTitle(sb, title, 3);
            // With dependents, a three-column heading is written; otherwise a single full-width
            // message row stands in for the list.
            if (dependents.size() > 0) {
               writeTableHeader(sb, new String[]{PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_COLLECTION_NAME"), PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_COLLECTION_KEY"), PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_COLLECTION_UNIQUEID")});

                 Iterator iter = dependents.iterator();
                 while (iter.hasNext()) {
                     // each entry holds the collection name, its key and its unique ID
                     Object[] collData = (Object[]) iter.next();
                     // The key object is reformatted from its collection ID, VC ID and institution
                     // ID; a row is written only when the formatted key is not empty.
                     CollectionKey key = (CollectionKey) collData[1];
                     String collKey = CoreUtilities.formatCollectionKey(key.getCollectionID(), key.getVCID(), key.getInstitutionID());
                     if (!collKey.equals(""))
                       writeTableRow(sb, new String[]{escapeHtml(collData[0].toString()), escapeHtml(collKey), escapeHtml(collData[2].toString())});

                 }
            } else {
                writeTableRow(sb, new String[]{PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_NO_DEPENDENTS")});
            }
            writeTableFooter(sb);

        } catch (Exception e) {
            // Any failure while fetching or formatting dependents is logged under "templatehtml"
            // and rendering of the rest of the template continues.
            CoreUtilities.logException("templatehtml", e);
        }
    }

    /**
     * Builds the template fragment and wraps it in a full page in one call.
     */
    public String getTemplateHTMLTextAsPage(String title, BaseTemplate template) {
        return getHTMLTextAsPage(title, getTemplateHTMLText(template));
    }


    /**
     * Reserves room for the fragment plus 4096 characters of page markup, so the buffer rarely has
     * to grow.
     */
    protected String getHTMLTextAsPage(String title, String htmlCode) {
        StringBuffer sb = new StringBuffer(htmlCode.length() + 4096);
            sb.append(new StringBuffer().append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">").
                      append(CoreConsts.NL).toString());
            sb.append(new StringBuffer().append("<html>").append(CoreConsts.NL).toString());
            sb.append(new StringBuffer().append("<head>").append(CoreConsts.NL).toString());
            // The title element is written only for a non-blank title, and its text is escaped;
            // the fragment itself is inserted unescaped, since it is already HTML.
            if (title != null && !title.trim().equals(""))
                sb.append(new StringBuffer().append("<title>").append(escapeHtml(title)).append("</title>").append(CoreConsts.NL).toString());
            sb.append(new StringBuffer().append("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">").
                      append(CoreConsts.NL).toString());
            sb.append(new StringBuffer().append("</head>").append(CoreConsts.NL).toString());
            sb.append(new StringBuffer().append("<body>").append(CoreConsts.NL).toString());
            sb.append(htmlCode);
            sb.append(new StringBuffer().append("</body></html>").append(CoreConsts.NL).toString());

        return sb.toString();
    }

    /**
     * Opens a boxed full-width table and writes its title row at 14pt spanning three columns; the
     * caller must later close it with writeTableFooter.
     */
    protected void writeTableTitle(StringBuffer sb, String title, int colspan) {
        sb.append(new StringBuffer().append("<table border='1px' width='100%' rules='none' frame='box' >").append(CoreConsts.NL).toString());
        writeTableHeader(sb, title," font-size: 14pt;", 3);


    }

    /**
     * Opens a table with a 30px margin and a left-aligned 14pt title row over three columns; used
     * for the group blocks nested inside the field summary.
     */
    protected void writeTableTitle(StringBuffer sb, String title) {
        sb.append(new StringBuffer().append("<table border='1px' width='100%' rules='none' frame='box' style='margin:30px,30px,30px,30px;' >").append(CoreConsts.NL).toString());
        sb.append("<tr><th colspan='3' align='left'")
                .append(" bgcolor='#e8e8e8'")
                .append(" style='font-variant: font-family: Verdana, Helvetica, sans-serif; font-size: 14pt;' >")
                .append(title).append(new StringBuffer().append("</th></tr>").append(CoreConsts.NL).toString());
    }

    /**
     * Writes a centered header row at 12pt spanning three columns.
     */
    protected void writeTableHeader(StringBuffer sb, String content, int colspan) {
          writeTableHeader(sb, content, " font-size: 12pt;", 3);
  }
    /**
     * The size argument is CSS text spliced into the style attribute, so it must end with a
     * semicolon, as both callers' values do.
     */
    protected void writeTableHeader(StringBuffer sb, String content, String size, int colspan) {
        sb.append("<tr><th colspan='" + new StringBuffer().append("").append(colspan).toString() + "' align='center'")
                .append(" bgcolor='#e8e8e8'")
                .append(new StringBuffer().append(" style='font-variant: font-family: Verdana, Helvetica, sans-serif; ").
                              append(size).append("'>").toString())
                .append(content)
                .append(new StringBuffer().append("</th></tr>").append(CoreConsts.NL).toString());
    }

    /**
     * Writes one header cell per heading with integer percentage widths; callers pass at least one
     * heading, since an empty array divides by zero and throws ArithmeticException.
     */
    protected void writeTableHeader(StringBuffer sb, String[] stringArray) {
        int pct = 100 / stringArray.length;
        // The remainder is what integer division drops: for three headings pct is 33 and rem is 1,
        // giving widths 33, 33 and 34; for two headings both are 50.
        int rem = 100 - (pct * stringArray.length);
        sb.append(new StringBuffer().append("<tr>").append(CoreConsts.NL).toString());
        int width = 0;
        for (int ix = 0; ix < stringArray.length; ix++) {
            // the last column takes the remainder so the widths add up to 100%
            width =  ix  == stringArray.length - 1 ? pct+rem : pct;

            sb.append(new StringBuffer().append("<th").append(" width='").append(width).append("%' align='left'").toString());
            // A single heading gets no background color or padding, so a lone heading reads as a
            // plain caption.
            if (stringArray.length > 1)
                sb.append("bgcolor='#e8e8e8'").append(" style='padding-left: 6px;'");

            sb.append(">").append(stringArray[ix]).append(new StringBuffer().append("</th>").append(CoreConsts.NL).toString());
        }
        sb.append(new StringBuffer().append("</tr>").append(CoreConsts.NL).toString());
    }

    /**
     * Adds an empty third heading so two-part headers still produce three columns at 33, 33 and 34
     * percent, matching the three-column rows below them.
     */
    protected void writeTableHeader(StringBuffer sb, String first, String second) {
        writeTableHeader(sb, new String[] {first, second, ""});
    }

    protected void writeTableFooter(StringBuffer sb) {
        sb.append(new StringBuffer().append("</table>").append(CoreConsts.NL).toString());
    }

    /**
     * Writes a row with the content in a 33% label cell and a blank two-column cell, used for the
     * bold name line that starts each group or field block.
     */
    protected void writeTableRow(StringBuffer sb, String content) {
        sb.append("<tr><th").append(" align='left'")
                .append(" width='33%' ")
                .append(" valign='top'")
                .append(" bgcolor='#f8f8f8'")
                .append(" style='font-variant: font-family: Verdana, Helvetica, sans-serif; 12pt;'>")
                .append( content)
                .append(new StringBuffer().append("</th>").append(CoreConsts.NL).toString());

        sb.append("<td").append(" align='left'")
                .append( " colspan='2' ")
                .append(" valign='top'")
                .append(" bgcolor='#f8f8f8' >")
                .append( "&nbsp;")
                .append(new StringBuffer().append("</td></tr>").append(CoreConsts.NL).toString());
    }

    /**
     * Two values become a label cell plus a value cell spanning the other two columns.
     */
    protected void writeTableRow(StringBuffer sb, String first, String second) {
         writeTableRow(sb, new String[] {first, second});
    }

    /**
     * The number of values chooses the layout, with colSpan set to three minus the count: none
     * gives a blank spacer row, one a single cell across all three columns, two a label plus a
     * two-column value, and three a label plus two 33% cells.
     */
    protected void writeTableRow(StringBuffer sb, String[] stringArray) {
        String value = "";
        int colSpan =   3 - stringArray.length;
        sb.append("<tr>");
        // An empty array writes an empty label and an empty two-column cell; the loop below then
        // runs zero times, so the row stays a blank separator.
        if (colSpan == 3) {
            sb.append("<th")
                    .append(" bgcolor='#f8f8f8'")
                    .append(" width='33%' align='left'")
                    .append(" valign='top'")
                    .append(" style='font-family: Verdana, Helvetica, sans-serif; padding-left: 6px;'>")
                    .append( "</th>");

            sb.append("<td ")
                    .append( " colspan='2' align='left'")
                    .append(" width='67%' ")
                    .append(" valign='top'")
                    .append(" style='font-variant: small-caps; font-family: Verdana, Helvetica, sans-serif; padding-left: 6px;'>")
                    .append( "</td>");
        }
        // One value spans all three columns at full width, as used for the "no dependents"
        // message.
        if (colSpan == 2) {
            sb.append("<td ")
                    .append( " colspan='3' align='left'")
                    .append(" width='100%' ")
                    .append(" valign='top'")
                    .append(" style='font-variant: small-caps; font-family: Verdana, Helvetica, sans-serif; padding-left: 6px;'>")
                    .append(stringArray[0]).append( "</td>");
        } else {
            for (int ix = 0; ix < stringArray.length; ix++) {
               value = stringArray[ix];
               // The first value is always a shaded header cell, so labels stand apart from
               // values.
               if (ix == 0) {
                   sb.append("<th").append(" bgcolor='#f8f8f8'")
                                   .append(" width='33%' align='left'")
                                   .append(" valign='top'")
                                   .append(" style='font-family: Verdana, Helvetica, sans-serif; padding-left: 6px;'>")
                                   .append(value).append("</th>");

               } else if(colSpan  == 1) {
                   sb.append("<td ")
                           .append( " width='66%' align='left'")
                           .append( " colspan='2'")
                           .append(" valign='top'")
                           .append(" style='font-variant: small-caps; font-family: Verdana, Helvetica, sans-serif; padding-left: 6px;'>")
                           .append(value).append( "</td>");

               } else {
                   // Three or more values give each later cell 33%; both branches of this choice
                   // produce the same width.
                   String width = ix == 1? " width='33%'"  : " width='33%'";

                   sb.append("<td ").append(width).append( " align='left'")
                                .append(" valign='top'")
                                .append(" style='font-variant: small-caps; font-family: Verdana, Helvetica, sans-serif; padding-left: 6px;'>")
                                .append(value).append( "</td>");
               }
            }
        }
        sb.append(new StringBuffer().append("</tr>").append(CoreConsts.NL).toString());

    }

    /**
     * Writes the field summary: an outer table titled with the primary group, inside which each
     * group gets its own nested table of fields, types and standard mappings.
     */
    protected void writeEntitySummary(BaseTemplate template, StringBuffer sb) {

        // Web output links the primary group name to its properties entry; other output shows the
        // name in italics.
        if (forWeb)
            writeTableTitle(sb, new StringBuffer().append(TEMPLATE_FIELDS).append(":&nbsp;&nbsp;").
                    append(getAnchorRef(template.getPrimaryEntityType())).toString(), 1);
        else
            writeTableTitle(sb, new StringBuffer().append(TEMPLATE_FIELDS).append(":&nbsp;&nbsp;<i>").
                            append(getAnchorRef(template.getPrimaryEntityType())).append("</i>").toString(), 1);
        BaseTemplateElement element = template.getPrimaryEntityType();

        if (forWeb) {
            // The primary group's nested table sits in a padded div inside one row of the outer
            // table; the div and row are closed after its fields.
            sb.append("<tr><td width='100%'><div style='padding: 15px 20px 20px 20px;' >");
            writeTableTitle(sb, new StringBuffer().append(TEMPLATE_GROUP_NAME).append(":&nbsp;&nbsp;").
                                append(getAnchorRef(element)).toString());
        } else {
           sb.append("<tr><td width='100%'><div style='padding: 15px 10px 5px 10px;' >");
           writeTableTitle(sb, new StringBuffer().append(TEMPLATE_GROUP_NAME).append(":&nbsp;&nbsp;").
                               append(emphasize(getAnchorRef(element))).toString());
        }
        writeTableHeader(sb, new String[]{ELEMENT_NAME, ELEMENT_TYPE, PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_FIELD_STANDARD_CDWA")});
        Iterator iter = template.getLinkedElementList().iterator();
        while (iter.hasNext()) {
            element = (BaseTemplateElement) iter.next();

            // Only fields whose parent group is the primary type are listed here; other groups'
            // fields are left to writeNestedGroups.
            if (element instanceof BaseEntityField && element.getParentEntityType().isPrimaryType()) {
                BaseEntityField field = (BaseEntityField) element;
                String nextField = getAnchorRef(field);
                String fieldType = translateFieldType(field);
                List standards = getStandardsMapping(field);
                Iterator iter2 = standards.iterator();
                // A field with several standard mappings gets one row per mapping, with its name
                // and type shown only on the first; for example two mappings give "Title, Text, A"
                // and then a blank, blank, B row.
                if (standards.size() > 0)
                    while (iter2.hasNext()) {
                        writeTableRow(sb, new String[] {  nextField, fieldType, escapeHtml(iter2.next().toString())});
                            fieldType = "&nbsp;";
                            nextField = "&nbsp;";
                    }
                else {
                  // A field with no mapping gets a two-value row, leaving the mapping column
                  // folded into the type cell.
                  writeTableRow(sb, new String[] {  nextField, fieldType});
                }
            }

       }
       // Closes the primary group's table and its wrapping div and row before the remaining groups
       // are appended to the outer table.
       writeTableFooter(sb);
       sb.append("</div></td></tr>");
       writeNestedGroups(template, sb);

       writeTableFooter(sb);

    }

    /**
     * Walks the linked elements in order; each group starts a new nested table and the fields that
     * follow it are written into that table until the next group.
     */
    protected void writeNestedGroups(BaseTemplate template, StringBuffer sb) {
         Iterator iter = template.getLinkedElementList().iterator();
         // True while a nested group table is open, so it is closed before the next group starts
         // and once more after the loop.
         boolean mustWriteFooter = false;
        while (iter.hasNext()) {
            BaseTemplateElement element = (BaseTemplateElement) iter.next();

            boolean isEntity = element instanceof BaseEntityType;
            // fields of the primary group are already listed in the summary
            if (element instanceof BaseEntityField && element.getParentEntityType().isPrimaryType())
                continue;

            String nextField = element != null ? getAnchorRef(element) : CollectionsThumbSortBase.
                               CHOICE_NONE;
            // Fields get their translated type, and groups get the element label.
            String fieldType = !isEntity ? translateFieldType( (BaseEntityField) element) :
                               element != null ? ELEMENT_LIT : "";
            if (isEntity) {
                // Closes the previous group's table and wrapper before opening the next one.
                if (mustWriteFooter) {
                    writeTableFooter(sb);
                    sb.append("</div></th></tr>");
                    mustWriteFooter =false;
                }
                // Ends the current outer-table cell and opens a three-column cell for the next
                // group block.
                sb.append("</td></tr>");
                sb.append("<tr><td colspan=3>");
                if (forWeb) {
                    sb.append("<tr><td width='100%'><div style='padding: 10px 20px 15px 20px;' >");
                   writeTableTitle(sb, new StringBuffer().append(TEMPLATE_GROUP_NAME).append(":&nbsp;&nbsp;").
                                           append(getAnchorRef(element)).toString());
                } else {
                   sb.append("<tr><td width='100%'><div style='padding: 0px 10px 5px 10px;' >");
                   writeTableTitle(sb, new StringBuffer().append(TEMPLATE_GROUP_NAME).append(":&nbsp;&nbsp;").
                                       append(emphasize(getAnchorRef(element))).toString());
                }
               writeTableHeader(sb, new String[]{ELEMENT_NAME, ELEMENT_TYPE, PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_FIELD_STANDARD_CDWA")});
               mustWriteFooter = true;
            } else {
                // Same row rules as the primary group: one row per mapping with name and type on
                // the first only, or a two-value row when there is no mapping.
                List standards = getStandardsMapping( (BaseEntityField) element);
                Iterator iter2 = standards.iterator();
                if (standards.size() > 0)
                    while (iter2.hasNext()) {
                        writeTableRow(sb, new String[] {  nextField, fieldType, escapeHtml(iter2.next().toString())});
                            fieldType = "&nbsp;";
                            nextField = "&nbsp;";
                    }
                else {
                  writeTableRow(sb, new String[] {  nextField, fieldType});
                }

            }
        }
        // Closes the last open group table; when the template has no groups besides the primary
        // one, nothing is written here.
        if (mustWriteFooter) {
            writeTableFooter(sb);
            sb.append("</div></th></tr>");
        }

    }

    /**
     * Lists layout properties for the primary group, then for every group in the linked element
     * list, with blank spacer rows between groups.
     */
    protected void writeGroupTable(BaseTemplate template, StringBuffer sb) {
        boolean isFirst = true;
        writeTableTitle(sb, PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_GROUP_PROPERTIES"), 3);
        writeTableHeader(sb, new String[]{TEMPLATE_GROUP_NAME, PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_PROPERTY"), PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_VALUE")});
        writeEntityProperties(template.getPrimaryEntityType(), sb);

        // Spacer between the primary group and the first listed group; later groups get their
        // spacer from the isFirst check.
        writeTableRow(sb, new String[]{});
        Iterator iter = template.getLinkedElementList().iterator();
        while (iter.hasNext()) {
            BaseTemplateElement element = (BaseTemplateElement) iter.next();
           if (element instanceof BaseEntityType) {
               if (!isFirst) writeTableRow(sb, new String[]{});
               writeEntityProperties((BaseEntityType) element, sb);
               isFirst = false;
           }
       }
       writeTableFooter(sb);

    }

    /**
     * Lists the full property set of every field in the linked element list, primary-group fields
     * included, with a blank spacer row between fields.
     */
    protected void writeFieldTable(BaseTemplate template, StringBuffer sb) {
         boolean isFirst = true;
         writeTableTitle(sb, PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_FIELD_PROPERTIES"), 3);
         writeTableHeader(sb, new String[]{PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_FIELD_NAME"), PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_PROPERTY"), PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_VALUE")});
         Iterator iter = template.getLinkedElementList().iterator();
         while (iter.hasNext()) {
             BaseTemplateElement element = (BaseTemplateElement) iter.next();
            if (element instanceof BaseEntityField) {
               if (!isFirst) writeTableRow(sb, new String[]{});
               writeFieldProperties((BaseEntityField) element, sb);
               isFirst = false;
            }
        }
        writeTableFooter(sb);
    }

    /**
     * Writes one field's name row, its parent group link, its standard mappings and a fixed series
     * of property rows, each value in the third column.
     */
    protected void writeFieldProperties(BaseEntityField field, StringBuffer sb) {

        String yes = PersonalCollectionsWizard.getDisplayResource("YES");
        String no = PersonalCollectionsWizard.getDisplayResource("NO");

        IFieldProfile profile = field.getFieldProfile();
        // In web output this name carries the named anchor that summary links jump to.
        writeTableRow(sb, bold(getAnchor(field)));
        writeTableRow(sb, new String[] {"&nbsp;", emphasize(PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_PARENT_FG")), getAnchorRef((BaseEntityType) field.getParentEntityType())});

        String stdTitle = emphasize(PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_FIELD_STANDARD_CDWA"));
        List stdFields = getStandardsMapping(field);
        Iterator iter = stdFields.iterator();

        // the title is shown only on the first standard mapping row
        while (iter.hasNext()) {

            // The title is blanked after the first mapping so later mapping rows line up under it
            // without repeating it; a field with no mappings gets no standards row.
            writeTableRow(sb, new String[]{"&nbsp;", stdTitle, escapeHtml(iter.next().toString())} );
            stdTitle = "";
       }

       writeTableRow(sb, new String[]{
            "&nbsp;", emphasize(PersonalCollectionsWizard.
                       getDisplayResource("HTML_TEMPLATE_FIELD_DISPLAY")),
            getFieldDisplayType(field.getDataDisplayType())});

        // Without a field profile the type is a custom numeric or custom text label, chosen by
        // whether the raw type is TYPE_INTEGER; with a profile it is the escaped profile name, the
        // same rule as translateFieldType.
        String fieldType = profile == null ?
            field.getFieldType() == IFieldProfile.TYPE_INTEGER ?
                PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_CUSTOM_NUMERIC") :
                    PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_CUSTOM_TEXT") :
                    escapeHtml(profile.getProfileName());
        writeTableRow(sb, new String[]{"&nbsp;", emphasize(PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_FIELD_TYPE")), fieldType});



        writeTableRow(sb, new String[]{"&nbsp;", emphasize(PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_DESCRIPTION_URL")), getExternalAnchor(field.getDescriptionUrl())});
        // A hierarchy mode of zero reads as No; any other value reads as Yes.
        writeTableRow(sb, new String[]{"&nbsp;",emphasize(PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_HIERARCHY_MODE")), field.getHierarchyMode() != 0?yes:no});
        writeTableRow(sb, new String[]{"&nbsp;", emphasize(PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_HIERARCHY")), escapeHtml(field.getHierarchy())});
        writeTableRow(sb, new String[]{"&nbsp;", emphasize(PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_SELECT_LIST_BEHAVIOR")), getFieldSelectType(field.getSelectListBehavior())});
        writeTableRow(sb, new String[]{"&nbsp;", emphasize(PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_SEARCHABLE")), field.isDataFieldSearchable()?yes:no});
        writeTableRow(sb, new String[]{"&nbsp;",emphasize(PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_INDEXED")), field.isKeywordSearchable()? yes : no});
        writeTableRow(sb, new String[]{"&nbsp;", emphasize(PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_THUMBNAIL")), field.isThumbnailOption()?yes: no});
        writeTableRow(sb, new String[]{"&nbsp;",emphasize(PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_SORT_FIELD")), field.isSortOption()?yes: no});
        writeTableRow(sb, new String[]{"&nbsp;",emphasize(PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_DATA_DISPLAY")), field.isDisplayedInData()?yes: no});
        writeTableRow(sb, new String[]{"&nbsp;",emphasize(PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_REQUIRED")), field.isRequired()?yes: no});
        writeTableRow(sb, new String[]{"&nbsp;",emphasize(PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_UNIQUE")), field.isUseUniqueValues()?yes: no});
        writeTableRow(sb, new String[]{"&nbsp;",emphasize(PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_ALLOW_REPEAT")), field.isAllowRepeatingValues()?yes: no});
        writeTableRow(sb, new String[]{"&nbsp;",emphasize(PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_VALUE_LIST_ALLOWED")), field.isValueListAllowed()?yes: no});
        writeTableRow(sb, new String[]{"&nbsp;",emphasize(PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_FUZZY_DATES")), field.isFuzzyDate()?yes: no  });
        writeTableRow(sb, new String[]{"&nbsp;",emphasize(PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_DELIMITER_TYPE")), getDelimiterType(field.getDelimiterType())});

        // The enforcement row reflects whether a range object exists; the bounds row follows only
        // then, shown as "min .. max", for example "1 .. 10".
        IntegerRange range = field.getIntegerRange();
        writeTableRow(sb, new String[]{"&nbsp;",emphasize(PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_INTEGER_RANGE_ENFORCE")), range != null?yes: no});
        if (range != null)
            writeTableRow(sb, new String[]{"&nbsp;",emphasize(PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_INTEGER_RANGE")), new StringBuffer().append("").append(range.getMinValue()).append(" .. ").append(range.getMaxValue()).toString()});

    }

    /**
     * Collects the display names of the field's mappings for each loaded standard; with the
     * one-slot standard array this is the ID-0 standard only, and the list is empty when it is
     * missing.
     */
    public List getStandardsMapping(BaseEntityField field) {

        List retList = new ArrayList();

        for (int ix=0; ix < MAPPING_STANDARDS.length; ix++) {
            // no standard with ID 0 on the server: no mappings to show
            if (MAPPING_STANDARDS[ix] == null)
                continue;
            FieldMapping[] linkedFields = (FieldMapping[]) field.getFieldMappings(MAPPING_STANDARDS[ix].getStandardID()).toArray(new FieldMapping[0]);
            for (int iy = 0; iy < linkedFields.length; iy++)
                   retList.add(linkedFields[iy].getDisplayName());
        }
        return retList;
    }

    /**
     * In web output wraps the name in a named anchor "bt" followed by the element's hashCode, the
     * target that getAnchorRef links to; otherwise returns the escaped name.
     */
    protected String getAnchor(BaseTemplateElement obj) {
        return forWeb? new StringBuffer().append("<a name='bt").append(obj.hashCode()).append("'>").
                       append(escapeHtml(obj.getDisplayName())).append("</a>").toString() : escapeHtml(obj.getDisplayName());
   }
     /**
      * Produces a link only when the URL starts with "http:" in any letter case; other values,
      * including "https:" URLs, are returned as escaped text, and a null URL returns null.
      */
     protected String getExternalAnchor(String url) {
        String text = escapeHtml(url);
        return url != null && url.toLowerCase().startsWith("http:")? new StringBuffer().append("<a href='").append(text).append("'>").append(text).append("</a>").toString() : text;
   }
   /**
    * Links to the anchor written by getAnchor, so the link resolves only when the same element
    * object yields the same hashCode in both places and its properties entry is in the same page.
    */
   protected String getAnchorRef(BaseTemplateElement obj) {
        return forWeb? new StringBuffer().append("<a href='#bt").append(obj.hashCode()).append("'>").
                      append(emphasize(escapeHtml(obj.getDisplayName()))).append("</a>").toString(): escapeHtml(obj.getDisplayName());
    }

    /**
     * Replaces the five HTML-special characters with entities; for example "a<b & 'c'" becomes
     * "a&lt;b &amp; &#39;c&#39;", and null input returns null.
     */
    private static String escapeHtml(String text) {
        if (text == null) return null;
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Wraps text in em tags without escaping it; callers pass text that is already escaped or is
     * markup.
     */
    protected String emphasize(String text) {
        return new StringBuffer().append("<em>").append(text).append("</em>").toString();
    }

    protected String bold(String text) {
        return new StringBuffer().append("<b>").append(text).append("</b>").toString();
    }

    /**
     * Writes a group's bold anchored name, its parent group link when it has one, and its layout
     * label.
     */
    protected void writeEntityProperties(BaseEntityType entity, StringBuffer sb) {
        writeTableRow(sb, bold(getAnchor(entity)));
        if (entity.getParentEntityType() != null) {
            writeTableRow(sb, new String[]{"&nbsp;", emphasize(PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_PARENT")), getAnchorRef((BaseEntityType) entity.getParentEntityType())});
        }
        writeTableRow(sb, new String[]{"&nbsp;", emphasize(PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_DISPLAY_TYPE")),getEntityDisplayType(entity.getFieldGroupType())});

    }
    /**
     * Maps layout codes 1 to 4 to their labels; any other code yields an empty cell.
     */
    public String getEntityDisplayType(int type)
    {
      switch (type)
      {
        case 1:
          return LIT_DISP_LAYOUT_SINGLE;
        case 2:
          return LIT_DISP_LAYOUT_FIELDNAMES;
        case 3:
          return LIT_DISP_LAYOUT_FIELDGROUPS;
        case 4:
          return LIT_DISP_LAYOUT_FIELDGROUPS_FIELDS;
      }
      return "";
    }

    /**
     * Codes 1 and 2 map to their labels; every other code, zero included, maps to the
     * first-letter-without label.
     */
    public String getFieldSelectType(int type)
    {
        switch (type)
        {
            case 1:
              return LIT_FIRST_LETTER;
            case 2:
              return LIT_AUTO_LIST;
        }
        return LIT_FIRST_LETTER_WO;
    }

    /**
     * Codes 1 to 4 map to localized delimiter labels; any other code returns the fixed English
     * text "None".
     */
    public String getDelimiterType(int type)
    {
      switch (type)
      {
        case 1:
          return  LIT_FIELD;
        case 2:
          return  LIT_SINGLE;
        case 3:
          return  LIT_COMMA;
        case 4:
          return  LIT_SEMI;
      }
      return "None";
    }


    /**
     * Code 1 is left-justified and code 2 centered; every other value shows as expand.
     */
    protected String getFieldDisplayType(int value) {

            switch (value) {
            case 1:
                 return LIT_FIELDDISP_LJUST;
            case 2:
                return LIT_FIELDDISP_CENTER;
             }
            return  LIT_FIELDDISP_EXPAND;
    }
    /**
     * Writes a one-column list of field names under a two-part header; null entries are shown with
     * CollectionsThumbSortBase.CHOICE_NONE instead of a link.
     */
    protected void writeFieldTableNoPicks(String title, Iterator iter, StringBuffer sb) {

         writeTableTitle(sb, title, 3);
         writeTableHeader(sb, PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_FIELD_NAME"),"");
         while (iter.hasNext()) {
             BaseTemplateElement element = (BaseTemplateElement) iter.next();
               String nextField = element != null ? getAnchorRef(element) : CollectionsThumbSortBase.
                                               CHOICE_NONE;
               writeTableRow(sb, nextField, "");
       }
       writeTableFooter(sb);
       }

    /**
     * Shared with the summary tables; with no profile the type depends only on whether the raw
     * field type is TYPE_INTEGER.
     */
    protected String translateFieldType(BaseEntityField field) {
         IFieldProfile profile = field.getFieldProfile();
         return profile == null ?
                 field.getFieldType() == IFieldProfile.TYPE_INTEGER ?
                     PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_CUSTOM_NUMERIC") :
                         PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_CUSTOM_TEXT") :
                         escapeHtml(profile.getProfileName());
    }

    /**
     * Resolves each display name to the collection template's field in list order; the collection
     * must have a template, and the result is a fixed-size list backed by the array.
     */
    protected List getFields(CollectionBuildingObject cbo, List nameList) {
          BaseTemplateElement[] fields = new BaseTemplateElement[nameList.size()];
          int ix = 0;
          Iterator iter =  nameList.iterator();
          while (iter.hasNext()) {
                String fieldName = (String) iter.next();
                fields[ix++] = cbo.getCollectionTemplate().getEntityFieldByDisplayName(fieldName);
          }
          return Arrays.asList(fields);

     }
    /**
     * Emits one CSS block with fonts, margins, link colors and row classes; returns the same
     * buffer so a call can be chained.
     */
    protected StringBuffer writeStyles(StringBuffer sb) {
         sb.append(new StringBuffer().append("<style type=\"text/css\">").append(CoreConsts.NL)
        .append("body,table,tr,td,th,a,i,b{}").append(CoreConsts.NL)
        .append("ul{margin-bottom:8px;}").append(CoreConsts.NL)
        .append("html ul li{margin-left:-1.2em;padding-left:10px;list-style:none; no-repeat 0 .5em ;}").append(CoreConsts.NL)
        .append("body{font:small/122% arial;font:x-small;margin:25px;}").append(CoreConsts.NL)

        .append("body * {line-height:122%;}").append(CoreConsts.NL)
        .append("table{font-size:inherit;font:x-small; padding: 15px;}").append(CoreConsts.NL)
        .append("html>body{font:84.5%/122% arial;}").append(CoreConsts.NL)
        .append("table, pre, code, select, input, font{font-size:100%;}").append(CoreConsts.NL)
        .append(".big{font-size:127%;font-weight: 900; font-variant: small-caps;}").append(CoreConsts.NL)
        .append(".treven{background-color: #e0e0e0; height: 96px; }").append(CoreConsts.NL)
        .append(".trodd{background-color: #fafafa; height: 96px; }").append(CoreConsts.NL)
        .append(".tdurl{padding-left:20px; }").append(CoreConsts.NL)

        .append("small{font-size:92%;}").append(CoreConsts.NL)
        .append("a,a b{color:blue;}").append(CoreConsts.NL)
        .append("a:hover{color:blue;}").append(CoreConsts.NL)
        .append("a:visited{color:blue;}").append(CoreConsts.NL)
        .append("</style>").append(CoreConsts.NL).toString());
        return sb;
    }

}
