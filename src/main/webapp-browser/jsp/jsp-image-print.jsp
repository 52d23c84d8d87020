<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="image" value="${requestScope['delivery-image-workspace-wrappers']}"/>
<c:set var="config" value="${image.collectionConfiguration}"/>
<html>
<head><title>BrowserInsight - Print</title></head>
<body>
<h1><c:out value="${config.getConfigurationValue('CollectionName')}"/></h1>
<img src="<c:out value="${image.imageUrl}"/>" alt="">
<table>
<c:forEach var="i" begin="1" end="4">
<c:set var="number">${i}</c:set><c:set var="key">d${i}</c:set>
<c:set var="name" value="${image.getThumbnailDisplayName(number)}"/>
<c:if test="${not empty name}"><tr><th><c:out value="${name}"/></th><td><c:out value="${param[key]}"/></td></tr></c:if>
</c:forEach>
</table>
<p class="copyright"><c:out value="${config.getConfigurationValue('CopyrightStatement')}"/></p>
</body>
</html>
