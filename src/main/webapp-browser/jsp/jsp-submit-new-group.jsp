<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>BrowserInsight - New group</title></head>
<body>
${requestScope['delivery-javascript-code']}
<c:if test="${requestScope['delivery-successful-submission']}">
<p id="created">Group <c:out value="${requestScope['delivery-group-name']}"/> created.</p>
</c:if>
</body>
</html>
