<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<html>
<head><title>BrowserInsight - Search by keywords</title></head>
<body>
<h1>Search by keywords</h1>
</body>
</html>
