<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>BrowserInsight</title>
<c:if test="${not requestScope['delivery-redirector-error']}">
<meta http-equiv="refresh" content="0; url=<c:out value="${requestScope['delivery-server-url']}"/>">
</c:if>
</head>
<body>
<c:choose>
<c:when test="${requestScope['delivery-redirector-error']}"><p id="error">The collection was not found.</p></c:when>
<c:otherwise><p><a id="start" href="<c:out value="${requestScope['delivery-server-url']}"/>">Start</a></p></c:otherwise>
</c:choose>
</body>
</html>
