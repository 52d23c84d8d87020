<%@ page contentType="text/html;charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ include file="header.jspf" %>
<h2>Error</h2>
<p class="error"><c:out value="${exception.message}"/></p>
<p><a href="<c:url value="/login.htm"/>">Log in</a></p>
</body></html>
