<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>BrowserInsight</title></head>
<body<c:if test="${not empty requestScope['delivery-loading-image']}"> background="<c:out value="${requestScope['delivery-loading-image']}"/>"</c:if>>
<p id="label"></p>
</body>
</html>
