<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="info" value="${requestScope['delivery-object-full-info']}"/>
<html>
<head><title>BrowserInsight - Data</title></head>
<body>
<table>
<c:forEach var="name" items="${info}" step="2" varStatus="row">
<tr><th><c:out value="${name}"/></th><td><c:out value="${info[row.index + 1]}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
