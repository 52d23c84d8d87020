<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>BrowserInsight - Menu</title></head>
<body<c:if test="${not empty requestScope['delivery-menu-background-image']}"> background="<c:out value="${requestScope['delivery-menu-background-image']}"/>"</c:if>>
</body>
</html>
