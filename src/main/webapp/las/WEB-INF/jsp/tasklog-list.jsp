<%@ page contentType="text/html;charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ include file="header.jspf" %>
<h2>Task logs</h2>
<table border="1">
<tr><th>Id</th><th>Task</th><th>Started</th><th>Ended</th><th>Result</th></tr>
<c:forEach var="log" items="${taskLogList}">
<tr><td><a href="<c:url value="/admin/displayTaskLog.htm"><c:param name="taskLogId" value="${log.id}"/></c:url>"><c:out value="${log.id}"/></a></td>
<td><c:out value="${log.taskId}"/></td><td><c:out value="${log.startTime}"/></td><td><c:out value="${log.endTime}"/></td><td><c:out value="${log.result}"/></td></tr>
</c:forEach>
</table>
<p><a href="<c:url value="/admin/menu.htm"/>">Menu</a></p>
</body></html>
