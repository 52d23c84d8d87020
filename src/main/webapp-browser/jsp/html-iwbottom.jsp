<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<html>
<head><title>BrowserInsight - Image workspace</title></head>
<body>
<h1>Image workspace</h1>
</body>
</html>
