<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<html>
<head><title>BrowserInsight - Read me</title></head>
<body>
<h1>Read me</h1>
</body>
</html>
