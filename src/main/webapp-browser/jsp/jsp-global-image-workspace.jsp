<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="cid" value="${requestScope['delivery-collection-id']}"/>
<c:set var="language" value="${requestScope['delivery-language']}"/>
<html>
<head><title>BrowserInsight - <c:out value="${requestScope['delivery-collection-name']}"/></title></head>
<body>
<h1><c:out value="${requestScope['delivery-collection-name']}"/></h1>
<c:forEach var="image" items="${requestScope['delivery-image-workspace-wrappers']}">
<c:url var="load" value="browserinsight"><c:param name="cmd" value="load-image-workspace"/><c:param name="cid" value="${cid}"/>
<c:param name="ir" value="${image.imageID}"/><c:param name="language" value="${language}"/></c:url>
<p class="image"><a href="<c:out value="${load}"/>"><c:out value="${image.title}"/></a>
<c:forEach var="i" begin="1" end="4"><c:set var="number">${i}</c:set>
<br><c:out value="${image.getDataField(number)}"/></c:forEach></p>
</c:forEach>
</body>
</html>
