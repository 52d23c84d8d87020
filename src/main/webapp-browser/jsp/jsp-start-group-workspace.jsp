<%@ page extends="com.talrabex.insight.browser.core.BrowserInsightJSP" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="cid" value="${requestScope['delivery-collection-id']}"/>
<c:set var="language" value="${requestScope['delivery-language']}"/>
<c:set var="config" value="${requestScope['delivery-group-workspace-wrapper'].collectionConfiguration}"/>
<c:url var="top" value="browserinsight"><c:param name="cmd" value="group-workspace-top"/>
<c:param name="img" value="${config.getConfigurationValue('BrowserBGGWTop')}"/><c:param name="language" value="${language}"/></c:url>
<c:url var="left" value="browserinsight"><c:param name="cmd" value="group-workspace-left"/>
<c:param name="img" value="${config.getConfigurationValue('BrowserBGGroupLeft')}"/>
<c:param name="imgns" value="${config.getConfigurationValue('BrowserBGGroupLeftNS')}"/><c:param name="language" value="${language}"/></c:url>
<c:url var="global" value="browserinsight"><c:param name="cmd" value="global"/><c:param name="cid" value="${cid}"/>
<c:param name="ig" value="${requestScope['delivery-initial-group']}"/>
<c:param name="iia" value="${requestScope['delivery-initial-activity']}"/>
<c:param name="gwia" value="${requestScope['delivery-group-workspace-intial-activity']}"/>
<c:param name="gwisp" value="${requestScope['delivery-group-workspace-intial-parameters']}"/>
<c:param name="gc" value="${requestScope['delivery-group-workspace-cursor']}"/>
<c:param name="ir" value="${requestScope['delivery-image-id']}"/>
<c:param name="id" value="${requestScope['delivery-object-id']}"/>
<c:param name="d" value="${requestScope['delivery-debug-option']}"/>
<c:param name="iwas" value="${requestScope['delivery-image-workspace-active-size']}"/>
<c:param name="isl" value="${requestScope['delivery-security']}"/>
<c:param name="language" value="${language}"/></c:url>
<c:url var="group" value="browserinsight"><c:param name="cmd" value="html-gw"/><c:param name="language" value="${language}"/></c:url>
<c:url var="right" value="browserinsight"><c:param name="cmd" value="group-workspace-right"/>
<c:param name="img" value="${config.getConfigurationValue('BrowserBGGroupRight')}"/><c:param name="language" value="${language}"/></c:url>
<c:url var="bottom" value="browserinsight"><c:param name="cmd" value="group-workspace-bottom"/>
<c:param name="img" value="${config.getConfigurationValue('BrowserBGGWBottom')}"/><c:param name="language" value="${language}"/></c:url>
<html>
<head><title>BrowserInsight - <c:out value="${config.getConfigurationValue('CollectionName')}"/></title></head>
<frameset rows="60,*,40">
<frame name="top" src="<c:out value="${top}"/>">
<frameset cols="20,260,*,20">
<frame name="left" src="<c:out value="${left}"/>">
<frame name="global" src="<c:out value="${global}"/>">
<frame name="group" src="<c:out value="${group}"/>">
<frame name="right" src="<c:out value="${right}"/>">
</frameset>
<frame name="bottom" src="<c:out value="${bottom}"/>">
</frameset>
</html>
