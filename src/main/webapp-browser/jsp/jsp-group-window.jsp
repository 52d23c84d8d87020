<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="cid" value="${requestScope['delivery-collection-id']}"/>
<c:set var="language" value="${requestScope['delivery-language']}"/>
<c:set var="workspace" value="${requestScope['delivery-group-workspace-wrapper']}"/>
<c:set var="groupname" value="${sessionScope['session-open-group-name']}"/>
<c:set var="names" value="${fn:split(param.fieldlist, ',')}"/>
<c:set var="fields" value="${fn:length(names)}"/>
<html>
<head><title>BrowserInsight - <c:out value="${groupname}"/></title></head>
<body>
${requestScope['delivery-javascript-code']}
<h1><c:out value="${groupname}"/></h1>
<p id="count">${workspace.recordCount} records, ${workspace.imageCount} images in the group<c:if test="${requestScope['delivery-read-only']}"> (read only)</c:if></p>
<c:url var="groups" value="browserinsight"><c:param name="cmd" value="group-list"/><c:param name="cid" value="${cid}"/>
<c:param name="fieldlist" value="${param.fieldlist}"/><c:param name="sortfields" value="${param.sortfields}"/><c:param name="language" value="${language}"/></c:url>
<c:url var="newgroup" value="browserinsight"><c:param name="cmd" value="new-group"/><c:param name="cid" value="${cid}"/><c:param name="language" value="${language}"/></c:url>
<c:url var="print" value="browserinsight"><c:param name="cmd" value="group-workspace-print-gw"/><c:param name="cid" value="${cid}"/>
<c:param name="fieldlist" value="${param.fieldlist}"/><c:param name="language" value="${language}"/></c:url>
<p><a href="<c:out value="${groups}"/>">Groups</a> | <a href="<c:out value="${newgroup}"/>">New group</a> | <a href="<c:out value="${print}"/>">Print</a></p>
<table>
<c:forEach var="image" items="${requestScope['delivery-list']}">
<c:url var="data" value="browserinsight"><c:param name="cmd" value="data"/><c:param name="cid" value="${cid}"/>
<c:param name="ir" value="${image.imageID}"/><c:param name="id" value="${image.objectID}"/><c:param name="longstrings" value=""/>
<c:param name="language" value="${language}"/></c:url>
<c:url var="load" value="browserinsight"><c:param name="cmd" value="load-image-workspace"/><c:param name="cid" value="${cid}"/>
<c:param name="ir" value="${image.imageID}"/><c:param name="language" value="${language}"/></c:url>
<c:url var="copy" value="browserinsight"><c:param name="cmd" value="copy-to-menu"/><c:param name="cid" value="${cid}"/>
<c:param name="ir" value="${image.imageID}"/><c:param name="id" value="${image.objectID}"/><c:param name="language" value="${language}"/></c:url>
<c:url var="delete" value="browserinsight"><c:param name="cmd" value="delete-image"/><c:param name="cid" value="${cid}"/>
<c:param name="groupname" value="${groupname}"/><c:param name="groupid" value="${workspace.groupID}"/>
<c:param name="grouptype" value="${sessionScope['session-open-group-type']}"/><c:param name="ir" value="${image.imageID}"/>
<c:param name="language" value="${language}"/></c:url>
<c:url var="imageprint" value="browserinsight"><c:param name="cmd" value="image-print"/><c:param name="cid" value="${cid}"/>
<c:param name="ir" value="${image.imageID}"/><c:param name="d1" value="${image.title}"/><c:param name="d1t" value="${names[0]}"/>
<c:if test="${fields > 1}"><c:param name="d2" value="${image.artist}"/><c:param name="d2t" value="${names[1]}"/></c:if>
<c:if test="${fields > 2}"><c:param name="d3" value="${image.date}"/><c:param name="d3t" value="${names[2]}"/></c:if>
<c:if test="${fields > 3}"><c:param name="d4" value="${image.category}"/><c:param name="d4t" value="${names[3]}"/></c:if>
<c:param name="language" value="${language}"/></c:url>
<c:url var="dataprint" value="browserinsight"><c:param name="cmd" value="image-data-print"/><c:param name="cid" value="${cid}"/>
<c:param name="ir" value="${image.imageID}"/><c:param name="id" value="${image.objectID}"/><c:param name="language" value="${language}"/></c:url>
<tr class="image">
<td><img src="<c:out value="${image.url}"/>" width="${image.width}" height="${image.height}" alt=""></td>
<td><a class="title" href="<c:out value="${data}"/>"><c:out value="${image.title}"/></a><br>
<c:if test="${fields > 1}"><c:out value="${image.artist}"/><br></c:if>
<c:if test="${fields > 2}"><c:out value="${image.date}"/><br></c:if>
<c:if test="${fields > 3}"><c:out value="${image.category}"/><br></c:if>
<a href="<c:out value="${load}"/>">Image</a> | <a href="<c:out value="${copy}"/>">Copy to</a> |
<a href="<c:out value="${delete}"/>">Remove</a> | <a href="<c:out value="${imageprint}"/>">Print image</a> |
<a href="<c:out value="${dataprint}"/>">Print image and data</a></td>
</tr>
</c:forEach>
</table>
</body>
</html>
