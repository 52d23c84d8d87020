<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>BrowserInsight - Search by data field</title></head>
<body>
<h1>Search by data field</h1>
<form method="get" action="browserinsight">
<input type="hidden" name="cmd" value="search-by-data-field-3">
<c:forEach var="name" items="cid,field,fieldid,fieldtype,groupid,groupname,grouptype,fieldlist,sortfields,language">
<input type="hidden" name="${name}" value="<c:out value="${param[name]}"/>">
</c:forEach>
<p><c:out value="${param.field}"/> beginning with <input type="text" name="letter"> <input type="submit" value="List"></p>
</form>
</body>
</html>
