<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="fields" value="${fn:length(fn:split(param.fieldlist, ','))}"/>
<c:set var="config" value="${requestScope['delivery-collection-configuration']}"/>
<html>
<head><title>BrowserInsight - Print</title></head>
<body>
<h1><c:out value="${config.getConfigurationValue('CollectionName')}"/></h1>
<h2><c:out value="${sessionScope['session-open-group-name']}"/></h2>
<table>
<c:forEach var="image" items="${sessionScope['session-open-group-list']}">
<tr class="image"><td><img src="<c:out value="${image.url}"/>" width="${image.width}" height="${image.height}" alt=""></td>
<td><c:out value="${image.title}"/><br>
<c:if test="${fields > 1}"><c:out value="${image.artist}"/><br></c:if>
<c:if test="${fields > 2}"><c:out value="${image.date}"/><br></c:if>
<c:if test="${fields > 3}"><c:out value="${image.category}"/><br></c:if></td></tr>
</c:forEach>
</table>
<p class="copyright"><c:out value="${config.getConfigurationValue('CopyrightStatement')}"/></p>
</body>
</html>
