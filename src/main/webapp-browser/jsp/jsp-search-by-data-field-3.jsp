<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>BrowserInsight - Search by data field</title></head>
<body>
<h1><c:out value="${requestScope['delivery-field']}"/></h1>
<form method="get" action="browserinsight">
<input type="hidden" name="cmd" value="search-by-data-field-3">
<c:forEach var="name" items="cid,field,fieldid,fieldtype,groupid,groupname,grouptype,fieldlist,sortfields,language">
<input type="hidden" name="${name}" value="<c:out value="${param[name]}"/>">
</c:forEach>
<p><c:out value="${param.field}"/> beginning with <input type="text" name="letter"> <input type="submit" value="List"></p>
</form>
<ul>
<c:forEach var="value" items="${requestScope['delivery-list']}">
<c:url var="search" value="browserinsight"><c:param name="cmd" value="group-window"/><c:param name="cid" value="${param.cid}"/>
<c:param name="groupname" value="${param.groupname}"/><c:param name="grouptype" value="${param.grouptype}"/>
<c:param name="start" value="0"/><c:param name="max" value="23"/><c:param name="newgroup" value="true"/>
<c:param name="fieldlist" value="${param.fieldlist}"/><c:param name="sortfields" value="${param.sortfields}"/><c:param name="language" value="${requestScope['delivery-language']}"/>
<c:param name="searchstr" value="1|${requestScope['delivery-field']}|${requestScope['delivery-field']}|${param.fieldtype}|${value}|1"/></c:url>
<li><a href="<c:out value="${search}"/>"><c:out value="${value}"/></a></li>
</c:forEach>
</ul>
</body>
</html>
