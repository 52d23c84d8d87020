<%@ page contentType="text/html;charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ include file="header.jspf" %>
<h2>Scheduled tasks</h2>
<table border="1">
<tr><th>Id</th><th>Name</th><th>Type</th><th>Collection</th><th>Schedule</th><th>Status</th><th>Not yet done</th><th></th></tr>
<c:forEach var="task" items="${taskList}">
<tr><td><c:out value="${task.id}"/></td><td><c:out value="${task.name}"/></td><td><c:out value="${task.taskType}"/></td>
<td><c:out value="${task.institutionId}"/> <c:out value="${task.collectionId}"/> <c:out value="${task.vcId}"/></td>
<td><c:out value="${task.cronExpression}"/></td><td><c:out value="${task.status}"/></td><td><c:out value="${task.unindexedCount}"/></td>
<td><a href="<c:url value="/admin/displayTask.htm"><c:param name="taskId" value="${task.id}"/></c:url>">show</a>
 <a href="<c:url value="/admin/taskLogList.htm"><c:param name="taskId" value="${task.id}"/></c:url>">logs</a>
 <a href="<c:url value="/admin/reschedule.htm"><c:param name="taskId" value="${task.id}"/></c:url>">reschedule</a>
 <a href="<c:url value="/admin/deleteSchedule.htm"><c:param name="taskId" value="${task.id}"/></c:url>">delete</a></td></tr>
</c:forEach>
</table>
<p><a href="<c:url value="/admin/menu.htm"/>">Menu</a></p>
</body></html>
