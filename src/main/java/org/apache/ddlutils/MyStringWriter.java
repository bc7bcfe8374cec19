package org.apache.ddlutils;

import java.io.StringWriter;

/**
 * Writing twin of MyStringReader. In config mode the written XML is returned without its XML
 * declaration or DOCTYPE, between the config wrapper tags, after a fixed XML header.
 */
class MyStringWriter extends StringWriter
{
    protected boolean cvXmlMode = false;

    public MyStringWriter(boolean cvXmlMode)
    {
        super();
        this.cvXmlMode = cvXmlMode;
    }

    @Override
    public String toString()
    {
        String s = super.toString();
        if (!cvXmlMode) return s;

        // MyStringReader reads the text between the wrapper tags, so the newlines around it are
        // only layout.
        String rest = s.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "").replaceFirst("^\\s*<!DOCTYPE[^>]*>", "").trim();
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<App_DdlUtilsConfig>\n"
                + rest + "\n"
                + "</App_DdlUtilsConfig>\n";
    }

}
