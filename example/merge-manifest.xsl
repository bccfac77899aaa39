<?xml version="1.0" encoding="utf-8"?>
<!-- Merges a library manifest (parameter "library", by default the SDK's, relative to this file)
     into the app manifest being transformed:
     the library's permissions and components join the app's, and its meta-data only where the
     app does not set the same name. A provider authority that is the library's package becomes
     the app's package, the authority the code asks for (the download provider's). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:android="http://schemas.android.com/apk/res/android">
    <xsl:param name="library" select="'../src/main/AndroidManifest.xml'"/>
    <xsl:variable name="lib" select="document($library)/manifest"/>
    <xsl:variable name="package" select="/manifest/@package"/>

    <xsl:template match="@*|node()">
        <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
    </xsl:template>

    <xsl:template match="/manifest/application">
        <xsl:copy-of select="$lib/uses-permission"/>
        <xsl:variable name="app" select="."/>
        <xsl:copy>
            <xsl:apply-templates select="@*|node()"/>
            <xsl:copy-of select="$lib/application/meta-data[not(@android:name = $app/meta-data/@android:name)]"/>
            <xsl:apply-templates select="$lib/application/*[not(self::meta-data)]"/>
        </xsl:copy>
    </xsl:template>

    <xsl:template match="provider/@android:authorities[. = ancestor::manifest/@package]">
        <xsl:attribute name="android:authorities"><xsl:value-of select="$package"/></xsl:attribute>
    </xsl:template>
</xsl:stylesheet>
