<%@ page contentType="text/html;charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ include file="header.jspf" %>
<h2>Task log <c:out value="${taskLog.id}"/></h2>
<table border="1">
<tr><td>Task</td><td><c:out value="${taskLog.taskId}"/></td></tr>
<tr><td>Started</td><td><c:out value="${taskLog.startTime}"/></td></tr>
<tr><td>Ended</td><td><c:out value="${taskLog.endTime}"/></td></tr>
<tr><td>Result</td><td><c:out value="${taskLog.result}"/></td></tr>
</table>
<p><a href="<c:url value="/admin/taskLogList.htm"/>">Task logs</a></p>
</body></html>
