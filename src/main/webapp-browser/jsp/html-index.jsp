<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<html>
<head><title>BrowserInsight - Index</title></head>
<body>
<h1>Index</h1>
</body>
</html>
