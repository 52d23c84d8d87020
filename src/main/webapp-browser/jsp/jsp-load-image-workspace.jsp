<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>BrowserInsight - Image</title></head>
<body>
<p>Largest size: <c:out value="${requestScope['delivery-resolution']}"/></p>
<c:forEach var="image" items="${requestScope['delivery-list']}">
<p class="image"><img src="<c:out value="${image.url}"/>" width="${image.width}" height="${image.height}" alt=""><br>
<c:out value="${image.mediaType}"/> <c:out value="${image.type}"/> ${image.width} x ${image.height}</p>
</c:forEach>
</body>
</html>
