<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="cid" value="${requestScope['delivery-collection-id']}"/>
<c:set var="language" value="${requestScope['delivery-language']}"/>
<c:url var="data" value="browserinsight"><c:param name="cmd" value="detailed-info"/><c:param name="cid" value="${cid}"/>
<c:param name="id" value="${requestScope['delivery-object-id']}"/><c:param name="iwformat" value="${requestScope['delivery-image-workspace-format']}"/>
<c:param name="longstrings" value="${requestScope['delivery-long-strings']}"/><c:param name="language" value="${language}"/></c:url>
<c:url var="media" value="browserinsight"><c:param name="cmd" value="detailed-media-info"/><c:param name="cid" value="${cid}"/>
<c:param name="ir" value="${requestScope['delivery-image-id']}"/><c:param name="resolution" value="${requestScope['delivery-resolution']}"/>
<c:param name="iwformat" value="${requestScope['delivery-image-workspace-format']}"/>
<c:param name="longstrings" value="${requestScope['delivery-long-strings']}"/><c:param name="language" value="${language}"/></c:url>
<html>
<head><title>BrowserInsight - Data</title></head>
<body>
<a target="info" href="<c:out value="${data}"/>">Data</a> | <a target="info" href="<c:out value="${media}"/>">Media</a>
</body>
</html>
