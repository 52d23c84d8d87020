<%@ page contentType="text/html;charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ include file="header.jspf" %>
<h2>Shared collections</h2>
<p><a href="<c:url value="/admin/iiif/tasks.htm"/>">Harvest tasks</a> <a href="<c:url value="/admin/iiifCollection/builder.htm"/>">Build a collection</a></p>
</body></html>
