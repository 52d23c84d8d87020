<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<html>
<head><title>BrowserInsight - No group open</title></head>
<body>
<h1>No group open</h1>
</body>
</html>
