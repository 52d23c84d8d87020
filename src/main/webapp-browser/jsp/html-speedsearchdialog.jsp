<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>BrowserInsight - Speed search</title></head>
<body>
<h1>Speed search</h1>
<%@ include file="search-form.jspf" %>
</body>
</html>
