<?xml version="1.0" encoding="UTF-8"?>
<!--
  Turns the XML gateway's answer to RepositoryGenerator's search request (the full records of a
  collection in its DublinCore mapping) into an OAI-PMH static repository. RepositoryGenerator
  puts in the collection's creation date, today's date, the repository's URL and the
  administrator's address in place of COLLECTION_CREATION_DATE, CURRENT_DATE, BASEURL and ADMINEMAIL.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns="http://www.openarchives.org/OAI/2.0/static-repository"
	xmlns:oai="http://www.openarchives.org/OAI/2.0/"
	xmlns:oai_dc="http://www.openarchives.org/OAI/2.0/oai_dc/"
	xmlns:dc="http://purl.org/dc/elements/1.1/"
	xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance">

	<xsl:output method="xml" encoding="UTF-8" indent="yes"/>

	<!-- the Dublin Core elements, as the DublinCore mapping names its fields -->
	<xsl:variable name="dcElements"> title creator subject description publisher contributor date type format identifier source language relation coverage rights </xsl:variable>

	<xsl:template match="/">
		<Repository xsi:schemaLocation="http://www.openarchives.org/OAI/2.0/static-repository http://www.openarchives.org/OAI/2.0/static-repository.xsd">
			<Identify>
				<oai:repositoryName><xsl:value-of select="//collectionResultSet[1]/collectionName"/></oai:repositoryName>
				<oai:baseURL>BASEURL</oai:baseURL>
				<oai:protocolVersion>2.0</oai:protocolVersion>
				<oai:adminEmail>ADMINEMAIL</oai:adminEmail>
				<oai:earliestDatestamp>COLLECTION_CREATION_DATE</oai:earliestDatestamp>
				<oai:deletedRecord>no</oai:deletedRecord>
				<oai:granularity>YYYY-MM-DD</oai:granularity>
			</Identify>
			<ListMetadataFormats>
				<oai:metadataFormat>
					<oai:metadataPrefix>oai_dc</oai:metadataPrefix>
					<oai:schema>http://www.openarchives.org/OAI/2.0/oai_dc.xsd</oai:schema>
					<oai:metadataNamespace>http://www.openarchives.org/OAI/2.0/oai_dc/</oai:metadataNamespace>
				</oai:metadataFormat>
			</ListMetadataFormats>
			<ListRecords metadataPrefix="oai_dc">
				<xsl:apply-templates select="//object"/>
			</ListRecords>
		</Repository>
	</xsl:template>

	<xsl:template match="object">
		<oai:record>
			<oai:header>
				<oai:identifier>oai:<xsl:value-of select="@cid"/>:<xsl:value-of select="@objectID"/>:<xsl:value-of select="@imageID"/></oai:identifier>
				<oai:datestamp>CURRENT_DATE</oai:datestamp>
			</oai:header>
			<oai:metadata>
				<oai_dc:dc xsi:schemaLocation="http://www.openarchives.org/OAI/2.0/oai_dc/ http://www.openarchives.org/OAI/2.0/oai_dc.xsd">
					<xsl:for-each select="fullData/objectInfo/field">
						<xsl:variable name="element" select="translate(@name, 'ABCDEFGHIJKLMNOPQRSTUVWXYZ', 'abcdefghijklmnopqrstuvwxyz')"/>
						<xsl:if test="contains($dcElements, concat(' ', $element, ' '))">
							<xsl:for-each select="value">
								<xsl:element name="dc:{$element}"><xsl:value-of select="."/></xsl:element>
							</xsl:for-each>
						</xsl:if>
					</xsl:for-each>
				</oai_dc:dc>
			</oai:metadata>
		</oai:record>
	</xsl:template>
</xsl:stylesheet>
