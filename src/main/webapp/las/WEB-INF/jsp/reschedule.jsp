<%@ page contentType="text/html;charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ include file="header.jspf" %>
<h2>Reschedule a task</h2>
<c:if test="${schedulerInformation.sameTaskAlreadyScheduled}"><p>A task for this collection is already scheduled.</p></c:if>
<form:form commandName="schedulerInformation" method="post">
<form:hidden path="taskName"/><form:hidden path="taskId"/>
<%@ include file="schedule-fields.jspf" %>
<p><input type="submit" value="Save"/></p>
</form:form>
</body></html>
