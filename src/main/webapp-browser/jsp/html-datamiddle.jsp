<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<html>
<head><title>BrowserInsight - Data</title></head>
<body>
<h1>Data</h1>
</body>
</html>
