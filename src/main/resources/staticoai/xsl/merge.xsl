<?xml version="1.0" encoding="UTF-8"?>
<!--
  Adds the records of another part of a static repository (FILENAME, which RepositoryGenerator puts
  in) to the records of the repository being merged into.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:sr="http://www.openarchives.org/OAI/2.0/static-repository">

	<xsl:output method="xml" encoding="UTF-8" indent="yes"/>

	<xsl:template match="@*|node()">
		<xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
	</xsl:template>

	<xsl:template match="sr:ListRecords">
		<xsl:copy>
			<xsl:apply-templates select="@*|node()"/>
			<xsl:copy-of select="document('FILENAME')//sr:ListRecords/*"/>
		</xsl:copy>
	</xsl:template>
</xsl:stylesheet>
