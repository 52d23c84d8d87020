<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:url var="menu" value="browserinsight"><c:param name="cmd" value="copy-to-menu"/><c:param name="cid" value="${param.cid}"/>
<c:param name="ir" value="${param.ir}"/><c:param name="id" value="${param.id}"/><c:param name="language" value="${param.language}"/></c:url>
<html>
<head><title>BrowserInsight - Copy to</title></head>
<body>
<a href="<c:out value="${menu}"/>">Copy to</a>
</body>
</html>
