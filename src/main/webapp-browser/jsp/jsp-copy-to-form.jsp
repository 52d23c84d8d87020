<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>BrowserInsight - Copy to</title></head>
<body>
<form method="post" action="browserinsight">
<input type="hidden" name="cmd" value="submit-copy-to">
<c:forEach var="name" items="cid,ir,id,grouptype,folder,ckey,folderid,language">
<input type="hidden" name="${name}" value="<c:out value="${param[name]}"/>">
</c:forEach>
<p>Group <input type="text" name="groupname" value="<c:out value="${param.groupname}"/>"> <input type="submit" value="Copy"></p>
</form>
</body>
</html>
