<%@ page contentType="text/html;charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ include file="header.jspf" %>
<p><c:out value="${map.now}"/></p>
<ul>
<li><a href="<c:url value="/admin/taskList.htm"/>">Scheduled tasks</a></li>
<li><a href="<c:url value="/admin/taskLogList.htm"/>">Task logs</a></li>
<li><a href="<c:url value="/admin/schedule.htm"/>">Schedule an archive</a></li>
<li><a href="<c:url value="/admin/publishToLibrary.htm"/>">Publish to the library</a></li>
<li><a href="<c:url value="/admin/iiif/tasks.htm"/>">Shared (IIIF) collections</a></li>
<li><a href="<c:url value="/admin/iiifCollection/builder.htm"/>">Build a IIIF collection</a></li>
<li><a href="<c:url value="/logout.htm"/>">Log out</a></li>
</ul>
</body></html>
