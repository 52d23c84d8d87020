<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP"
	import="java.util.Iterator, java.util.List, java.util.Map,
		com.talrabex.insight.browser.core.BrowserInsightGroupAttributes,
		com.talrabex.insight.server.usergroup.UserGroupShell" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="cid" value="${requestScope['delivery-collection-id']}"/>
<c:set var="language" value="${requestScope['delivery-language']}"/>
<c:set var="folders" value="${sessionScope['session-groups'][0]}"/>
<html>
<head><title>BrowserInsight - Groups</title></head>
<body>
<h1><c:out value="${folders[0]}"/></h1>
<h2>Collection</h2>
<ul>
<c:forEach var="group" items="${folders[1]}">
<c:url var="open" value="browserinsight"><c:param name="cmd" value="group-window"/><c:param name="cid" value="${cid}"/>
<c:param name="groupname" value="${group}"/><c:param name="grouptype" value="3"/><c:param name="newgroup" value="true"/>
<c:param name="start" value="0"/><c:param name="max" value="23"/><c:param name="fieldlist" value="${param.fieldlist}"/><c:param name="sortfields" value="${param.sortfields}"/>
<c:param name="language" value="${language}"/></c:url>
<li><a href="<c:out value="${open}"/>"><c:out value="${group}"/></a></li>
</c:forEach>
</ul>
<h2>Collection groups</h2>
<ul>
<c:forEach var="group" items="${folders[2]}">
<c:url var="open" value="browserinsight"><c:param name="cmd" value="group-window"/><c:param name="cid" value="${cid}"/>
<c:param name="groupname" value="${group}"/><c:param name="grouptype" value="2"/><c:param name="newgroup" value="true"/>
<c:param name="start" value="0"/><c:param name="max" value="23"/><c:param name="fieldlist" value="${param.fieldlist}"/><c:param name="sortfields" value="${param.sortfields}"/>
<c:param name="language" value="${language}"/></c:url>
<li><a href="<c:out value="${open}"/>"><c:out value="${group}"/></a></li>
</c:forEach>
</ul>
<h2>Shared groups</h2>
<ul>
<% Map shares = (Map)((Object[])session.getAttribute("session-groups"))[1];
for (Iterator i = shares.entrySet().iterator(); i.hasNext();) {
	Map.Entry share = (Map.Entry)i.next();
	UserGroupShell shell = (UserGroupShell)share.getKey(); %>
<li><c:out value="<%= shell.getName() %>"/><ul>
<%	for (Iterator j = ((List)share.getValue()).iterator(); j.hasNext();) {
		Object member = j.next();
		if (member instanceof BrowserInsightGroupAttributes) {
			BrowserInsightGroupAttributes group = (BrowserInsightGroupAttributes)member; %>
<c:url var="open" value="browserinsight"><c:param name="cmd" value="group-window"/><c:param name="cid" value="${cid}"/>
<c:param name="groupname" value="<%= group.getGroupName() %>"/><c:param name="grouptype" value="1"/><c:param name="newgroup" value="true"/>
<c:param name="folder" value="<%= group.getUserGroupName() %>"/><c:param name="ckey" value="<%= group.getUserGroupCodeKey() %>"/>
<c:param name="folderid" value="<%= String.valueOf(group.getTreeLocator().getFolderID()) %>"/>
<c:param name="start" value="0"/><c:param name="max" value="23"/><c:param name="fieldlist" value="${param.fieldlist}"/><c:param name="sortfields" value="${param.sortfields}"/>
<c:param name="language" value="${language}"/></c:url>
<li><a href="<c:out value="${open}"/>"><c:out value="<%= group.getGroupName() %>"/></a></li>
<%		} else { %>
<li><c:out value="<%= String.valueOf(member) %>"/></li>
<%		}
	} %>
</ul></li>
<% } %>
</ul>
</body>
</html>
