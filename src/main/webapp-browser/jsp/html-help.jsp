<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<html>
<head><title>BrowserInsight - Help</title></head>
<body>
<h1>Help</h1>
</body>
</html>
