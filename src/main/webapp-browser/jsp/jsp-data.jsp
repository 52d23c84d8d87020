<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="cid" value="${requestScope['delivery-collection-id']}"/>
<c:set var="language" value="${requestScope['delivery-language']}"/>
<c:url var="data" value="browserinsight"><c:param name="cmd" value="detailed-info"/><c:param name="cid" value="${cid}"/>
<c:param name="id" value="${requestScope['delivery-object-id']}"/><c:param name="iwformat" value="${requestScope['delivery-image-workspace-format']}"/>
<c:param name="longstrings" value="${requestScope['delivery-long-strings']}"/><c:param name="language" value="${language}"/></c:url>
<c:url var="media" value="browserinsight"><c:param name="cmd" value="detailed-media-info"/><c:param name="cid" value="${cid}"/>
<c:param name="ir" value="${requestScope['delivery-image-id']}"/><c:param name="resolution" value="${requestScope['delivery-resolution']}"/>
<c:param name="iwformat" value="${requestScope['delivery-image-workspace-format']}"/>
<c:param name="longstrings" value="${requestScope['delivery-long-strings']}"/><c:param name="language" value="${language}"/></c:url>
<c:url var="tabs" value="browserinsight"><c:param name="cmd" value="data-view-tabs"/><c:param name="cid" value="${cid}"/>
<c:param name="id" value="${requestScope['delivery-object-id']}"/><c:param name="ir" value="${requestScope['delivery-image-id']}"/>
<c:param name="iwformat" value="${requestScope['delivery-image-workspace-format']}"/>
<c:param name="longstrings" value="${requestScope['delivery-long-strings']}"/>
<c:param name="resolution" value="${requestScope['delivery-resolution']}"/>
<c:param name="activetab" value="${requestScope['delivery-active-tab']}"/><c:param name="language" value="${language}"/></c:url>
<c:url var="image" value="browserinsight"><c:param name="cmd" value="data-image"/><c:param name="cid" value="${cid}"/>
<c:param name="ir" value="${requestScope['delivery-image-id']}"/><c:param name="language" value="${language}"/></c:url>
<html>
<head><title>BrowserInsight - Data</title></head>
<frameset cols="*,220">
<frameset rows="40,*">
<frame name="tabs" src="<c:out value="${tabs}"/>">
<frame name="info" src="<c:out value="${requestScope['delivery-active-tab'] == '1' ? media : data}"/>">
</frameset>
<frame name="image" src="<c:out value="${image}"/>">
</frameset>
</html>
