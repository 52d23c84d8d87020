<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>BrowserInsight - Error</title></head>
<body>
<h1><c:out value="${requestScope['banner']}"/></h1>
<p><c:out value="${requestScope['details']}"/></p>
</body>
</html>
