/*
 * Reads a schema XML string for a parser. If the string wraps the database document in a
 * configuration element, the reader serves the unwrapped document with a database DOCTYPE header
 * added.
 */
package org.apache.ddlutils;

import java.io.IOException;
import java.io.StringReader;

class MyStringReader extends java.io.StringReader
{
    protected boolean cvXmlMode = false;
    protected StringReader sr = null;

    public MyStringReader(String s)
    {
        super(s);
        // Text whose first 60 characters contain a DOCTYPE is read unchanged.
        cvXmlMode = !s.substring(0, Math.min(60, s.length())).contains("<!DOCTYPE");
        if (!cvXmlMode) return;
        String substitute = "<?xml version=\"1.0\"?>\n"
                + "<!DOCTYPE database SYSTEM \"http://db.apache.org/torque/dtd/database\">\n";
        String beginning = "<App_DdlUtilsConfig>";

        int idx = s.indexOf(beginning);
        if (idx < 0) return;
        String ending = "</App_DdlUtilsConfig>";
        int idxStart = idx + beginning.length();
        int idxEnd = s.indexOf(ending);
        // Without both tags in this order, sr stays null and the original text is read.
        if (idxEnd <= idxStart)
        {
            return;
        }

        String rest = s.substring(idxStart, idxEnd);

        // Example: "<App_DdlUtilsConfig><database/></App_DdlUtilsConfig>" is read as the
        // declaration line, the DOCTYPE line, then "<database/>".
        sr = new StringReader(substitute + rest);

    }

    /**
     * Only this bulk read goes to the substitute reader.
     */
    @Override
    public int read(char[] cbuf, int off, int len) throws IOException
    {
        if (sr == null)
        {
            return super.read(cbuf, off, len);
        }

        return sr.read(cbuf, off, len);

    }

}
