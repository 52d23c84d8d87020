<%@ page contentType="text/html;charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ include file="header.jspf" %>
<h2>Task <c:out value="${task.name}"/></h2>
<table border="1">
<tr><td>Id</td><td><c:out value="${task.id}"/></td></tr>
<tr><td>Type</td><td><c:out value="${task.taskType}"/></td></tr>
<tr><td>Description</td><td><c:out value="${task.description}"/></td></tr>
<tr><td>Collection</td><td><c:out value="${task.institutionId}"/> <c:out value="${task.collectionId}"/> <c:out value="${task.vcId}"/> <c:out value="${task.collectionName}"/></td></tr>
<tr><td>Directory</td><td><c:out value="${task.directoryPath}"/></td></tr>
<tr><td>Target URL</td><td><c:out value="${task.targetURL}"/></td></tr>
<tr><td>Schedule</td><td><c:out value="${task.cronExpression}"/></td></tr>
<tr><td>Status</td><td><c:out value="${task.status}"/></td></tr>
</table>
<p><a href="<c:url value="/admin/taskList.htm"/>">Tasks</a></p>
</body></html>
