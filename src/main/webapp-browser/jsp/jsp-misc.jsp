<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>BrowserInsight - Media</title></head>
<body>
<a href="<c:out value="${requestScope['delivery-media-url']}"/>"><c:out value="${requestScope['delivery-media-url']}"/></a>
</body>
</html>
