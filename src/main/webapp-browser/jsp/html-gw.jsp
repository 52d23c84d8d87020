<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<html>
<head><title>BrowserInsight - Group workspace</title></head>
<body>
<h1>Group workspace</h1>
</body>
</html>
