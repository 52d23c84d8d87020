<%@ page contentType="text/html;charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ include file="header.jspf" %>
<h2>Shared (IIIF) collections</h2>
<table border="1">
<tr><th>Id</th><th>URI</th><th>Collection</th><th>Schedule</th><th>Status</th><th>Last crawl</th><th>Records</th></tr>
<c:forEach var="task" items="${taskList}">
<tr><td><c:out value="${task.id}"/></td><td><c:out value="${task.uri}"/></td><td><c:out value="${task.collectionName}"/></td>
<td><c:out value="${task.cronExpression}"/></td><td><c:out value="${task.status}"/></td><td><c:out value="${task.lastRunTime}"/></td>
<td><c:out value="${collectionMap[task.uri].totalMediaCount}"/></td></tr>
</c:forEach>
</table>
<h3>Schedule a harvest</h3>
<form method="post" action="<c:url value="/admin/iiif/schedule.htm"/>">
<p>URI <input type="text" name="uri"/> Collection <input type="text" name="colName"/> Institution <input type="text" name="institution"/></p>
<p>Schedule (cron) <input type="text" name="cronExp" value="0 0 4 * * ?"/> <input type="submit" value="Schedule"/></p>
</form>
<p><a href="<c:url value="/admin/menu.htm"/>">Menu</a></p>
</body></html>
