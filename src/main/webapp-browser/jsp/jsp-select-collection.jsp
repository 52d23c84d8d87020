<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>BrowserInsight - Select a collection</title></head>
<body>
<h1>Select a collection</h1>
<c:if test="${not empty requestScope['delivery-error-message']}">
<p id="error"><c:out value="${requestScope['delivery-error-message']}"/></p>
</c:if>
<ul>
<c:forEach var="collection" items="${sessionScope['session-collections-available']}">
<c:url var="link" value="browserinsight">
<c:param name="cmd" value="authorize-collection"/>
<c:param name="authorize_collection" value="${collection.key}"/>
<c:param name="language" value="${requestScope['delivery-language']}"/>
</c:url>
<li><a href="<c:out value="${link}"/>"><c:out value="${collection.value.collectionName}"/></a></li>
</c:forEach>
</ul>
</body>
</html>
