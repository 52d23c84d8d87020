<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>BrowserInsight - Image</title></head>
<body>
<img src="<c:out value="${requestScope['delivery-image-url']}"/>" alt="">
</body>
</html>
