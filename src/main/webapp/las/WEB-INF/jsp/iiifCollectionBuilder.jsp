<%@ page contentType="text/html;charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ include file="header.jspf" %>
<h2>Build a IIIF collection</h2>
<form method="post" enctype="multipart/form-data" action="<c:url value="/admin/iiifCollection/submit.htm"/>">
<p>Manifest list (one URL a line) <input type="file" name="file"/></p>
<p>Collection URI <input type="text" name="uri"/> Label <input type="text" name="label"/></p>
<p>Description <input type="text" name="description"/> Attribution <input type="text" name="attribution"/> See also <input type="text" name="seeAlso"/></p>
<p><input type="submit" value="Build"/></p>
</form>
</body></html>
