<%@ page contentType="text/html;charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ include file="header.jspf" %>
<h2>Task rescheduled</h2>
<p>Task <c:out value="${schedulerInformation.taskName}"/>: <c:out value="${schedulerInformation.cronExpression}"/></p>
<p><a href="<c:url value="/admin/taskList.htm"/>">Tasks</a></p>
</body></html>
