<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="config" value="${requestScope['delivery-collection-configuration']}"/>
<html>
<head><title>BrowserInsight - Print</title></head>
<body>
<h1><c:out value="${config.getConfigurationValue('CollectionName')}"/></h1>
<h2><c:out value="${sessionScope['session-open-group-name']}"/></h2>
<p class="copyright"><c:out value="${config.getConfigurationValue('CopyrightStatement')}"/></p>
</body>
</html>
