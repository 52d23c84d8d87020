<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="config" value="${requestScope['delivery-collection-configuration']}"/>
<html>
<head><title>BrowserInsight - Print</title></head>
<body>
<h1><c:out value="${config.getConfigurationValue('CollectionName')}"/></h1>
<img src="<c:out value="${requestScope['delivery-image-url']}"/>" alt="">
${requestScope['delivery-object-full-info']}
<p class="copyright"><c:out value="${config.getConfigurationValue('CopyrightStatement')}"/></p>
</body>
</html>
