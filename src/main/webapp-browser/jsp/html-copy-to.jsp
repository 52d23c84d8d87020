<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<html>
<head><title>BrowserInsight - Copy to</title></head>
<body>
<h1>Copy to</h1>
</body>
</html>
