<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="cid" value="${requestScope['delivery-collection-id']}"/>
<c:set var="language" value="${requestScope['delivery-language']}"/>
<c:url var="load" value="browserinsight"><c:param name="cmd" value="load-image-workspace"/><c:param name="cid" value="${cid}"/>
<c:param name="ir" value="${requestScope['delivery-initial-image-id']}"/><c:param name="language" value="${language}"/></c:url>
<c:url var="data" value="browserinsight"><c:param name="cmd" value="data"/><c:param name="cid" value="${cid}"/>
<c:param name="ir" value="${requestScope['delivery-initial-image-id']}"/><c:param name="id" value="${requestScope['delivery-initial-object-id']}"/>
<c:param name="longstrings" value=""/><c:param name="language" value="${language}"/></c:url>
<html>
<head><title>BrowserInsight - <c:out value="${requestScope['delivery-title']}"/></title></head>
<body>
<h1><c:out value="${requestScope['delivery-title']}"/></h1>
<c:forEach var="i" begin="1" end="4"><c:set var="key">delivery-data-field-${i}</c:set>
<c:if test="${not empty requestScope[key]}"><p><c:out value="${requestScope[key]}"/></p></c:if>
</c:forEach>
<p><a href="<c:out value="${load}"/>">Image</a> | <a href="<c:out value="${data}"/>">Data</a></p>
</body>
</html>
