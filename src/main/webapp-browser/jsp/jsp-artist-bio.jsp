<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>BrowserInsight - Artist</title></head>
<body>
${requestScope['delivery-artist-bio']}
</body>
</html>
