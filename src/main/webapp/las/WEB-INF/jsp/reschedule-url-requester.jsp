<%@ page contentType="text/html;charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ include file="header.jspf" %>
<h2>Reschedule a URL request</h2>
<form:form commandName="schedulerInformation" method="post">
<%@ include file="url-requester-fields.jspf" %>
<p><input type="submit" value="Save"/></p>
</form:form>
</body></html>
