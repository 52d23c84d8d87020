<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<html>
<head><title>BrowserInsight - Speed search</title></head>
<body>
<h1>Speed search</h1>
</body>
</html>
