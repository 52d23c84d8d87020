<%@ page contentType="text/html;charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ include file="header.jspf" %>
<h2>Publish an archived collection to the library</h2>
<form method="post">
<p>Collection (institution-collection-vc of the archive las-....xml.zip)
<input type="text" name="collId" value="<c:out value="${command.institutionId}"/>-<c:out value="${command.collectionId}"/>-<c:out value="${command.vcId}"/>"/></p>
<p><input type="submit" value="Publish"/></p>
</form>
</body></html>
