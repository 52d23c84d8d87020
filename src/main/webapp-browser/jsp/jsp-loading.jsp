<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>BrowserInsight - Loading</title></head>
<body<c:if test="${not empty requestScope['delivery-loading-image']}"> background="<c:out value="${requestScope['delivery-loading-image']}"/>"</c:if>>
<p>Loading <c:out value="${requestScope['delivery-loading-progress']}"/></p>
</body>
</html>
