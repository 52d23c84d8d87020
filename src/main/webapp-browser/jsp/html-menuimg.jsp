<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<html>
<head><title>BrowserInsight - Menu</title></head>
<body>
<h1>Menu</h1>
</body>
</html>
