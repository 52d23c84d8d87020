<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<html>
<head><title>BrowserInsight - Group</title></head>
<body>
<h1>Group</h1>
</body>
</html>
