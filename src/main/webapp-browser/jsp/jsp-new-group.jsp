<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP"
	import="java.util.Iterator, java.util.Map, com.talrabex.insight.server.usergroup.UserGroupShell" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>BrowserInsight - New group</title></head>
<body>
<h1>New group</h1>
<c:if test="${not empty requestScope['delivery-collection-name']}">
<form method="post" action="browserinsight">
<input type="hidden" name="cmd" value="submit-new-group">
<input type="hidden" name="grouptype" value="2">
<input type="hidden" name="cid" value="<c:out value="${param.cid}"/>">
<input type="hidden" name="language" value="<c:out value="${requestScope['delivery-language']}"/>">
<p>In <c:out value="${requestScope['delivery-collection-name']}"/>: <input type="text" name="groupname"> <input type="submit" value="Create"></p>
</form>
</c:if>
<% Object[] groups = (Object[])session.getAttribute("session-groups");
for (Iterator i = (groups == null) ? null : ((Map)groups[1]).keySet().iterator(); i != null && i.hasNext();) {
	UserGroupShell shell = (UserGroupShell)i.next(); %>
<form method="post" action="browserinsight">
<input type="hidden" name="cmd" value="submit-new-group">
<input type="hidden" name="grouptype" value="1">
<input type="hidden" name="cid" value="<c:out value="${param.cid}"/>">
<input type="hidden" name="folder" value="<c:out value="<%= shell.getName() %>"/>">
<input type="hidden" name="ckey" value="<c:out value="<%= shell.getCodeKey() %>"/>">
<input type="hidden" name="folderid" value="0">
<input type="hidden" name="language" value="<c:out value="${requestScope['delivery-language']}"/>">
<p>In <c:out value="<%= shell.getName() %>"/>: <input type="text" name="groupname"> <input type="submit" value="Create"></p>
</form>
<% } %>
</body>
</html>
