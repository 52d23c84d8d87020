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
<head><title>BrowserInsight - <c:out value="${config.getConfigurationValue('CollectionName')}"/></title></head>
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
<li><a target="group" href="<c:out value="${search}"/>"><c:out value="<%= fields[i].fieldDisplayName %>"/></a></li>
<% } %>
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
