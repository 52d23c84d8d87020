<%@ page contentType="text/html;charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ include file="header.jspf" %>
<c:if test="${publisherAccessDenied}"><p class="error">This account may not use the publisher.</p></c:if>
<c:if test="${not empty error}"><p class="error"><c:out value="${error}"/></p></c:if>
<form method="post" action="<c:url value="/login.htm"/>">
<p>User name <input type="text" name="username"/></p>
<p>Password <input type="password" name="password"/></p>
<p><input type="submit" value="Log in"/></p>
</form>
</body></html>
