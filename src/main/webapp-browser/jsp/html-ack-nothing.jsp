<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<html>
<head><title>BrowserInsight - Acknowledged</title></head>
<body>
<h1>Acknowledged</h1>
</body>
</html>
