<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<html>
<head><title>BrowserInsight - Remote launch</title></head>
<body>
<h1>Remote launch</h1>
</body>
</html>
