<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP"
	import="com.talrabex.insight.browser.core.BrowserInsightHelper,
		com.talrabex.insight.browser.wrappers.BrowserInsightCollectionConfiguration,
		com.talrabex.insight.server.Field" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%
	// the thumbnail data and default sort fields of the collection, by name, for the group window
	BrowserInsightCollectionConfiguration configuration =
		(BrowserInsightCollectionConfiguration)request.getAttribute("delivery-collection-configuration");
	Field[] searchable = (Field[])request.getAttribute("delivery-field-list");
	StringBuilder fieldList = new StringBuilder();
	StringBuilder sortFields = new StringBuilder();
	for (int i = 1; searchable != null && i <= 4; i++)
	{
		String name = BrowserInsightHelper.getFieldName(searchable,
			BrowserInsightHelper.tryCatchParseInt(configuration.getConfigurationValue("ThumbnailDataField" + i), -1));
		fieldList.append(fieldList.length() > 0 && name.length() > 0 ? "," : "").append(name);
		name = BrowserInsightHelper.getFieldName(searchable,
			BrowserInsightHelper.tryCatchParseInt(configuration.getConfigurationValue("DefaultSortField" + i), -1));
		sortFields.append(sortFields.length() > 0 && name.length() > 0 ? "," : "").append(name);
	}
	pageContext.setAttribute("fieldlist", fieldList.toString());
	pageContext.setAttribute("sortfields", sortFields.toString());
%>
<c:set var="cid" value="${requestScope['delivery-collection-id']}"/>
<c:set var="language" value="${requestScope['delivery-language']}"/>
<c:set var="config" value="${requestScope['delivery-collection-configuration']}"/>
<c:set var="group" value="${requestScope['delivery-initial-group']}"/>
<c:url var="open" value="browserinsight"><c:param name="cmd" value="group-window"/><c:param name="cid" value="${cid}"/>
<c:param name="groupname" value="${group}"/><c:param name="grouptype" value="${requestScope['delivery-group-type']}"/>
<c:param name="start" value="0"/><c:param name="max" value="23"/><c:param name="newgroup" value="true"/>
<c:param name="fieldlist" value="${fieldlist}"/><c:param name="sortfields" value="${sortfields}"/><c:param name="language" value="${language}"/></c:url>
<html>
<head><title>BrowserInsight - <c:out value="${config.getConfigurationValue('CollectionName')}"/></title>
<script type="text/javascript">
// what the handlers' answers call (BrowserInsightHelper): a text looked up by its key, else shown as
// given, set into the label of the group workspace's bottom frame
var cInsight = {
	resourcebundle: {
		texts: {
			GROUP_IMAGE_ADDED_SUCCESS: "Image added to the group.",
			GROUP_IMAGE_ALREADY_CONTAINED: "The group already contained the image.",
			IMAGE_REMOVE_FROM_GROUP_SUCCESS: "Image removed from the group.",
			IMAGE_REMOVE_FROM_GROUP_ERROR: "The image could not be removed from the group.",
			ERROR_STARTING_THUMBNAIL_QUERY: "The search could not be started.",
			ERROR_GETTING_GROUP_ITEMS: "The images of the group could not be read.",
			GROUP_CLOSE_ERROR: "The group could not be closed."
		},
		GetText: function(key) { return this.texts[key] || key; }
	},
	gw: {
		SetBottomDataLabel: function(text) { top.bottom.document.getElementById("label").textContent = text; }
	}
};
</script>
</head>
<body>
<h1><c:out value="${config.getConfigurationValue('CollectionName')}"/></h1>
<p>Group: <a id="initial-group" target="group" href="<c:out value="${open}"/>"><c:out value="${group}"/></a>
<c:if test="${requestScope['delivery-initial-group-read-only'] == 'true'}">(read only)</c:if></p>
<h2>Search by data field</h2>
<ul>
<% Field[] fields = searchable;
for (int i = 0; fields != null && i < fields.length; i++) { %>
<c:url var="search" value="browserinsight"><c:param name="cmd" value="search-by-data-field"/><c:param name="cid" value="${cid}"/>
<c:param name="field" value="<%= fields[i].fieldName %>"/><c:param name="fieldid" value="<%= String.valueOf(fields[i].fieldID) %>"/>
<c:param name="fieldtype" value="<%= String.valueOf(fields[i].fieldType) %>"/><c:param name="groupid" value="-1"/>
<c:param name="groupname" value="${group}"/><c:param name="grouptype" value="${requestScope['delivery-group-type']}"/><c:param name="fieldlist" value="${fieldlist}"/><c:param name="sortfields" value="${sortfields}"/><c:param name="language" value="${language}"/></c:url>
<c:url var="speed" value="browserinsight"><c:param name="cmd" value="html-speed-search-data-field"/><c:param name="field" value="<%= fields[i].fieldName %>"/><c:param name="fieldtype" value="<%= String.valueOf(fields[i].fieldType) %>"/><c:param name="cid" value="${cid}"/>
<c:param name="groupname" value="${group}"/><c:param name="grouptype" value="${requestScope['delivery-group-type']}"/><c:param name="fieldlist" value="${fieldlist}"/><c:param name="sortfields" value="${sortfields}"/><c:param name="language" value="${language}"/></c:url>
<c:url var="dialog" value="browserinsight"><c:param name="cmd" value="html-speed-search-data-dialog"/><c:param name="field" value="<%= fields[i].fieldName %>"/><c:param name="fieldtype" value="<%= String.valueOf(fields[i].fieldType) %>"/><c:param name="cid" value="${cid}"/>
<c:param name="groupname" value="${group}"/><c:param name="grouptype" value="${requestScope['delivery-group-type']}"/><c:param name="fieldlist" value="${fieldlist}"/><c:param name="sortfields" value="${sortfields}"/><c:param name="language" value="${language}"/></c:url>
<li><a target="group" href="<c:out value="${search}"/>"><c:out value="<%= fields[i].fieldDisplayName %>"/></a> (<a target="group" href="<c:out value="${speed}"/>">speed search</a>,
<a target="_blank" href="<c:out value="${dialog}"/>">in a window</a>)</li>
<% } %>
</ul>
<h2>Search by keywords</h2>
<c:url var="search" value="browserinsight"><c:param name="cmd" value="html-search-by-keywords"/><c:param name="cid" value="${cid}"/>
<c:param name="groupname" value="${group}"/><c:param name="grouptype" value="${requestScope['delivery-group-type']}"/><c:param name="fieldlist" value="${fieldlist}"/><c:param name="sortfields" value="${sortfields}"/><c:param name="language" value="${language}"/></c:url>
<c:url var="speed" value="browserinsight"><c:param name="cmd" value="html-speed-search"/><c:param name="cid" value="${cid}"/>
<c:param name="groupname" value="${group}"/><c:param name="grouptype" value="${requestScope['delivery-group-type']}"/><c:param name="fieldlist" value="${fieldlist}"/><c:param name="sortfields" value="${sortfields}"/><c:param name="language" value="${language}"/></c:url>
<c:url var="dialog" value="browserinsight"><c:param name="cmd" value="html-speed-search-dialog"/><c:param name="cid" value="${cid}"/>
<c:param name="groupname" value="${group}"/><c:param name="grouptype" value="${requestScope['delivery-group-type']}"/><c:param name="fieldlist" value="${fieldlist}"/><c:param name="sortfields" value="${sortfields}"/><c:param name="language" value="${language}"/></c:url>
<ul>
<li><a target="group" href="<c:out value="${search}"/>">Keywords</a> (<a target="group" href="<c:out value="${speed}"/>">speed search</a>,
<a target="_blank" href="<c:out value="${dialog}"/>">in a window</a>)</li>
</ul>
<h2>Search by list</h2>
<ul>
<% fields = (Field[])request.getAttribute("delivery-pickable-field-list");
for (int i = 0; fields != null && i < fields.length; i++) { %>
<c:url var="search" value="browserinsight"><c:param name="cmd" value="search-by-pickable"/><c:param name="cid" value="${cid}"/>
<c:param name="field" value="<%= fields[i].fieldName %>"/><c:param name="fieldid" value="<%= String.valueOf(fields[i].fieldID) %>"/>
<c:param name="fieldtype" value="<%= String.valueOf(fields[i].fieldType) %>"/><c:param name="groupid" value="-1"/>
<c:param name="groupname" value="${group}"/><c:param name="grouptype" value="${requestScope['delivery-group-type']}"/><c:param name="fieldlist" value="${fieldlist}"/><c:param name="sortfields" value="${sortfields}"/><c:param name="language" value="${language}"/></c:url>
<li><a target="group" href="<c:out value="${search}"/>"><c:out value="<%= fields[i].fieldDisplayName %>"/></a></li>
<% } %>
</ul>
</body>
</html>
