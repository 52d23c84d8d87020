<%@ page contentType="text/html;charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ include file="header.jspf" %>
<c:choose><c:when test="${map.migrated == 'true'}">
<h2>Collection published to the library</h2>
<p>Collection published to the library: <c:out value="${map.migrated}"/></p>
</c:when><c:otherwise>
<h2>Publishing to the library failed</h2>
<p>The collection could not be published to the library (see the LAS log).</p>
</c:otherwise></c:choose>
<c:if test="${not empty map.schedulerInformation}"><p>Task <c:out value="${map.schedulerInformation.taskName}"/></p></c:if>
<p><a href="<c:url value="/admin/taskList.htm"/>">Tasks</a> <a href="<c:url value="/admin/menu.htm"/>">Menu</a></p>
</body></html>
