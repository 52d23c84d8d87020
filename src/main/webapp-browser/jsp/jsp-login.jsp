<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP"
	import="com.talrabex.insight.browser.core.BrowserInsightInfrastructure" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<% BrowserInsightInfrastructure inf = (BrowserInsightInfrastructure)getApplication().getInfrastructure(); %>
<html>
<head><title>BrowserInsight - Log in</title></head>
<body>
<h1>BrowserInsight</h1>
<c:if test="${not empty requestScope['delivery-error-message']}">
<p id="error"><c:out value="${requestScope['delivery-error-message']}"/></p>
</c:if>
<form method="post" action="<%= inf.getProcessLoginCmdURL(getApplication().getContext(request, response, application)) %>">
<p>User name <input type="text" name="loginusername"></p>
<p>Password <input type="password" name="loginpassword"></p>
<p><input type="submit" value="Log in"></p>
</form>
</body>
</html>
