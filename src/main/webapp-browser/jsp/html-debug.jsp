<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<html>
<head><title>BrowserInsight - Debug</title></head>
<body>
<h1>Debug</h1>
</body>
</html>
