<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<html>
<head><title>BrowserInsight - Service</title></head>
<body>
<h1>Service</h1>
</body>
</html>
