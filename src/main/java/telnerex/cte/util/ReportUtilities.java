package telnerex.cte.util;

import telnerex.cte.component.ByteDataSizeEnum;
import telnerex.cte.component.JSLabel;
import telnerex.cte.reports.NetworkFormatter;
import telnerex.cte.reports.util.CapacityFormatter;
import telnerex.cte.reports.util.CountFormatter;
import telnerex.cte.reports.util.DurationFormatter;
import telnerex.cte.reports.util.SecondsDurationFormatter;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.io.File;
import java.text.NumberFormat;
import java.util.Hashtable;

/**
 * The <code>ReportUtilities</code> class is a utility class providing various
 * methods related to the generation of reports.
 * 
 */
public final class ReportUtilities {

    /** Label used to extract font metrics information for reporting */
    private static final JSLabel fontMetricsLabel =
            new JSLabel();
    
    /** Mapping/Hashtable for convenient retrieval of <code>ByteDataSizeEnum</code> values */ 
    private static Hashtable<ByteDataSizeEnum, Integer> sizeTable = 
            new Hashtable<ByteDataSizeEnum, Integer>();
    
    static {
        // Populate the mapping for convenient retrieval of <code>ByteDataSizeEnum</code> values
        for(int i = 0; i < ByteDataSizeEnum.values().length; ++i) {
            // Maps each unit to its position in declaration order. getSizeString treats each step
            // between positions as a factor of 1024.
            sizeTable.put(ByteDataSizeEnum.values()[i], new Integer(i));
        }
    }
    /**
     * The default browsing directory.
     */
    public static final String DEFAULT_BROWSE_DIRECTORY = ".";
    
    /**
     * The default file path for the current/recently accessed directory.
     */
    public static File CURRENT_BROWSE_DIRECTORY = 
            new File(DEFAULT_BROWSE_DIRECTORY);
    
    /**
     * The start of zoom percentage range.
     */
    public static final int START_ZOOM_PERCENTAGE_VALUE = 50;

    /**
     * The end of zoom percentage range.
     */
    public static final int END_ZOOM_PERCENTAGE_VALUE = 100;
    
    /** Default scale 100% */
    public static final int DEFAULT_SCALE = END_ZOOM_PERCENTAGE_VALUE;
    
    /** Used for maintaining the file count **/
    public static int fileCount = 0;
    
    /** Default Font Size for Table's Column Headers. */
    public static final int DEFAULT_TBL_HDR_FONT_SIZE = 10;
    
    /** Default Font Size for Table's Cell Texts. */
    public static final int DEFAULT_TBL_TXT_FONT_SIZE = 10;
    
    /** Default Reduced Scale Percentage for All Reports **/
    public static final int DEFAULT_REDUCED_SCALE_FOR_ALL_REPORTS = 70;
    
    /** 
     * Scale Percentage for All Reports 
     */
    protected int scale = DEFAULT_REDUCED_SCALE_FOR_ALL_REPORTS;
    
    /** Portrait Page Orientation. */
    public static final int PORTRAIT = 0;
    
    /** Landscape Page Orientation. */
    public static final int LANDSCAPE = 1;
    
    /** Page Orientation.  Default: Portrait mode */
    private int pageOrientation = PORTRAIT;
    
    /** Default Dialog/Label Font (Plain). */
    public static Font FONT_LABEL_PLAIN_DEFAULT;
    
    /** Default Dialog/Label Font (Bold). */
    public static Font FONT_LABEL_BOLD_DEFAULT;
    
    /** Dialog/Label Font (Plain), Size 12. */
    public static Font FONT_LABEL_PLAIN_12;
    
    /** Dialog/Label Font (Bold), Size 12. */
    public static Font FONT_LABEL_BOLD_12;
    
    /** Dialog/Label Font (Plain), Size 14. */
    public static Font FONT_LABEL_PLAIN_14;
    
    /** Dialog/Label Font (Bold), Size 14. */
    public static Font FONT_LABEL_BOLD_14;
    
    /** Default Table Font (Plain). */
    public static Font FONT_TABLE_PLAIN_DEFAULT;
    
    /** Default Table Font (Bold). */
    public static Font FONT_TABLE_BOLD_DEFAULT;
    
    /** Default Tree Font (Plain). */
    public static Font FONT_TREE_PLAIN_DEFAULT;
    
    /** Default Tree Font (Bold). */
    public static Font FONT_TREE_BOLD_DEFAULT;
   
    /**
     * Return the width of a Font in pixel, based upon a Component text.
     * @param f The desired Font.
     * @param text The input text.
     * @return The length of the text along the horizontal axis.
     */
    public static int getLineWidth(Font f, String text) {
        // This changes the font of the shared static label. Later calls to getLineWidth(String)
        // measure with this font until it is set again.
        fontMetricsLabel.setFont(f);
        return getFontMetrics(fontMetricsLabel).stringWidth(text);
    }
    /**
     * Return the width of a Font in pixel, based upon a Component text and currently assigned font.
     * @param text The input text.
     * @return The length of the text along the horizontal axis.
     */
    public static int getLineWidth(String text) {
        // Measures with whatever font was last set on the shared label.
        return getFontMetrics(fontMetricsLabel).stringWidth(text);
    }
    
    /**
     * Retrieves the font metrics for the specified component's font.
     * 
     * @param c
     *            The component whose font metrics is to be obtained.
     * @return The font metrics for the specified component's font.
     */
    public static FontMetrics getFontMetrics(Component c) {
        return c.getFontMetrics(c.getFont());
    }
    
    /** Removes CommCell specific HTML <tag>'s from the string content passed
     * @param input Input string (mostly with HTML content)
     * @return String : after removal of all HTML tag's
     */
    public static String removeStringHtml(String input)
    {
        // Null is returned as-is. Matching is exact and case-sensitive, which is why each casing
        // has its own line.
        if(null == input)
            return input;
        
        input = input.replaceAll("<td align=left, valign=top>", "");
        input = input.replaceAll("<TD  NOWRAP ALIGN=LEFT, VALIGN=TOP>", "");
        input = input.replaceAll("<TD ALIGN=LEFT, VALIGN=TOP>", "");
        input = input.replaceAll("<td nowrap align=left, valign=top>", "");
        input = input.replaceAll("<TD  NOWRAP ALIGN=LEFT, VALIGN=TOP>", "");
        input = input.replaceAll("<tr>", "" );
        input = input.replaceAll("<TR>", "" );
        input = input.replaceAll("<td>", "" );
        input = input.replaceAll("<table>", "");
        input = input.replaceAll("<TABLE CELLSPACING=0 CELLPADDING=0>", "");
        input = input.replaceAll("<html>", "" );
        input = input.replaceAll("</html>", "") ;
        input = input.replaceAll("</HTML>", "");
        input = input.replaceAll("<font size=3>", "");
        input = input.replaceAll("</font>", "");
        input = input.replaceAll("</FONT>", "");
        // Row and table ends, and line breaks, become newlines so the row structure survives as
        // separate lines.
        input = input.replaceAll("</tr>", "\n");
        input = input.replaceAll("</TR>", "\n");
        input = input.replaceAll("</table>", "\n");
        input = input.replaceAll("</TABLE>", "\n");
        input = input.replaceAll("<font size=4>", "");
        input = input.replaceAll("<HTML><FONT SIZE=4>", "");
        input = input.replaceAll("&#32;", "");
        input = input.replaceAll("<B>", "");
        input = input.replaceAll("<b>", "");
        input = input.replaceAll("</B>", "");
        input = input.replaceAll("</b>", "");
        input = input.replaceAll("</I>", "");
        input = input.replaceAll("</i>", "");
        input = input.replaceAll("<I>", "");
        input = input.replaceAll("<i>", "");
        input = input.replaceAll("<br>", "\n");
        input = input.replaceAll("<BR>", "\n");
        input = input.replaceAll("<p>", "");
        input = input.replaceAll("</p>", " ");
        input = input.replaceAll("<center>", "");
        input = input.replaceAll("</center>", "");
        
        // Entities are decoded only after tag removal. This keeps a decoded "<" or ">" from being
        // stripped as part of a tag.
        input = input.replaceAll("&lt;", "<");
        input = input.replaceAll("&gt;", ">");
        input = input.replaceAll("&quot;", "\"");
        input = input.replaceAll("&#39;", "'");
        input = input.replaceAll("&amp;", "&");
        input = input.replaceAll("<U>", "");
        input = input.replaceAll("<u>", "");
        input = input.replaceAll("</U>", "");
        input = input.replaceAll("</u>", "");
        input = input.replaceAll("<body>", "");
        input = input.replaceAll("</body>", "");
        input = input.replaceAll("</BODY>", "");
        return input;
    }        
    
    /** Escapes some commonly seen characters as HTML entities
     * @param str Input string
     * @return String : with those characters replaced by their HTML entities
     */
    public static String replaceAllCommonHTMLEntities(String str) {
        // Replace special characters with their HTML entities
        str = str.replaceAll("&", "&amp;");
        // This runs after '&' is escaped, so the '&' in the entities added here is not escaped a
        // second time. A null str throws NullPointerException.
        str = str.replaceAll("<", "&lt;");
        str = str.replaceAll(">", "&gt;");
        str = str.replaceAll("\"", "&quot;");
        str = str.replaceAll("'", "&#39;");

        return str;
    }
    
    /** Generate HTML content for the text given. */
    public static String getFormattedText(String source, boolean isBold, boolean isUnderlined, boolean enableSpecialEffect) {
        String formattedText = null;
        formattedText = "<html>";
        // The source is escaped first so that its own markup is shown as text. Only the tags added
        // below stay live.
        source = replaceAllCommonHTMLEntities(source);
        if(isBold) {
            formattedText += "<b>";
        }
        if(isUnderlined) {
            if(enableSpecialEffect) {
                formattedText += "<u><font color=#FF0000>";
            } else {
                formattedText += "<u>";
            }
        }
        formattedText += source;
        if(isUnderlined) {
            if(enableSpecialEffect) {
                formattedText += "</u></font>";
            } else {
                formattedText += "</u>";
            }
        }
        if(isBold) {
            formattedText += "</b>";
        }
        formattedText += "</html>";
        
        return formattedText;
    }
    
    /**
     * Returns a size string for dataSize, where dataSize is given in MB
     * (megabytes).
     * 
     * @param dataSize
     *            The amount of data in MB.
     * @return a size string for dataSize, expressed in the most appropriate
     *         unit
     */
    public static String getChartMBString(long dataSize) {
        // The long is widened to float, which holds whole numbers exactly only up to 16777216.
        return getSizeString(dataSize, ByteDataSizeEnum.MB);
    }
    
    /**
     * Returns the size string for the specified size in the specified unit
     * 
     * @param size
     *            The size as a value
     * @param unit
     *            The unit used to measure the size
     * @return The size string with the value measured in the most appropriate
     *         unit
     */
    public static String getSizeString(float size, ByteDataSizeEnum unit) {
        return getSizeString(size, unit, false, null);
    }
    
    /**
     * Returns the size string for the specified size in the specified unit
     * 
     * @param size
     *            The size as a value
     * @param unit
     *            The unit used to measure the size
     * @param referenceSizeProvided
     *            <code>true</code> if the size is to be expressed in
     *            referenceSize, <code>false</code> if the most appropriate
     *            unit is to be chosen
     * @param referenceSize
     *            The unit to express the size in
     * @return The size string with the value measured in the most appropriate
     *         unit
     */
    public static String getSizeString(float size, ByteDataSizeEnum unit, 
            boolean referenceSizeProvided, ByteDataSizeEnum referenceSize) {
        String value = "";
        // unit must not be null, because Hashtable.get throws NullPointerException on a null key.
        int pos = sizeTable.get(unit).intValue();
        int refPos = pos;
        NumberFormat format = NumberFormat.getNumberInstance();
        // two decimals when possible, but always a minimum of one
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(1);
        
        double refSize = size;
        if(referenceSizeProvided) {
            refPos = sizeTable.get(referenceSize).intValue();
            // Each step toward a later unit divides by 1024, and each step back multiplies by
            // 1024. For example, 2048 MB expressed in the next unit gives 2.0.
            int refOffset = Math.abs(pos - refPos);
            if(pos < refPos) {
                for(int i = 0; i < refOffset; ++i) {
                    refSize /= 1024;
                }
            } else if (pos > refPos) {
                for(int i = 0; i < refOffset; ++i) {
                    refSize *= 1024;
                }                
            }
        } else {
            // This picks the largest power of 1024, up to 5 steps, that does not exceed the value.
            // For example, 1536 in MB becomes 1.5 in the next unit. Values below 1024, including
            // negatives, keep the given unit.
            if (refSize >= 1024.0 * 1024 * 1024 * 1024 * 1024) {
                refSize /= 1024.0 * 1024 * 1024 * 1024 * 1024;
                refPos += 5;
            } else if (refSize >= 1024.0 * 1024 * 1024 * 1024) {
                refSize /= 1024.0 * 1024 * 1024 * 1024;
                refPos += 4;
            } else if (refSize >= 1024.0 * 1024 * 1024) {
                refSize /= 1024.0 * 1024 * 1024;
                refPos += 3;
            } else if (refSize >= 1024.0 * 1024) {
                refSize /= 1024.0 * 1024;
                refPos += 2;
            } else if (refSize >= 1024.0) {
                refSize /= 1024.0;
                refPos += 1;
            }
        }
        // This tests the input unit, not the chosen one. Input in the first declared unit may
        // print without a fraction.
        if(pos == 0) {
            format.setMinimumFractionDigits(0);
        }
        // ensure we do not get above the highest index
        if(refPos >= ByteDataSizeEnum.values().length) {
            value = "-1";
        } else {
            // Formatting uses the default locale, so the separators vary, for example "1,536.5" or
            // "1.536,5".
            value = format.format(refSize) + " " + ByteDataSizeEnum.values()[refPos];
        }
        return value;
    }
    
    /**
     * Returns the file path for the current/recently accessed directory when in
     * the "browse file" mode. It returns "." if no such directory has been
     * accessed/set previously.
     * 
     * @return The file path for the current/recently accessed directory when in
     *         the "browse file" mode.
     */
    public static File getCurrentBrowseDirectory() {
    
        return CURRENT_BROWSE_DIRECTORY;
    }

    /**
     * To set the "user current directory" while browsing for a file.
     * 
     * @param cwd
     *            The "user current directory"
     */
    public static void setCurrentBrowseDirectory(File cwd) {
    
        // This replaces a single static directory shared by every caller. A null cwd is stored as
        // given.
        CURRENT_BROWSE_DIRECTORY = cwd;
    }
    
    /**
     * Returns the actual scale percentage value. For ex: given "75%" as input,
     * the method will return 75.
     * 
     * @param input
     *            The scale percentage string.
     * @return The actual scale percentage value.
     */
    public static int getScaleFromPercentageString(String input) {
    
        // Drops the last character, which is expected to be '%', so "75%" gives 75. An empty
        // string throws StringIndexOutOfBoundsException, and any other non-numeric text throws
        // NumberFormatException.
        return Integer.parseInt(input.substring(0, input.length() - 1));
    
    }
    
    /**
     * Checks if the given string represents a valid file name.
     * 
     * Prohibited characters as per Windows specification:
     "*:<>|?/\
     * 
     * @param fileName
     *            The string to check
     * @return <code>true</code> if fileName represents a valid file name,
     *         <code>false</code> otherwise.
     */
    public static boolean isValidFileName(String fileName) {
    
        // '?' and '*' are rejected anywhere in the name
        if (fileName.indexOf('?') != -1 || fileName.indexOf('*') != -1)
            return false;
    
        String regex = "[" + ":*?\"<>|/\\\\" + "]";
        if (fileName.matches(".*" + regex + ".*"))
            return false;
    
        return true;
    
    }
    
    /**
     * gets the number spacing from maximum value along the axis.
     * 
     * @param maxValue -
     *            max Value of the data item
     * @param numberOfLabels -
     *            the number of number labels along the axis
     * @return a common denominator of the values displayed along the axis
     * 
     */
    public static long getNumberSpacing(double maxValue, int numberOfLabels) {
        // Expects a positive numberOfLabels. Rounds the per-label step to one significant digit
        // times a power of ten. For example, 4700 with 5 labels gives 940, then 9.4 × 100, which
        // rounds to 900. A 9.6 step rounds up to 10 × 100 = 1000.
        long multiplicator = 1;
        double value;

        if (numberOfLabels == 5) {
            value = (maxValue * 0.2);
        } else if (numberOfLabels == 10) {
            value = (maxValue * 0.1);
        } else {
            value = (maxValue / numberOfLabels);
        }

        // Steps below 1 would round to 0, so the spacing is never smaller than 1.
        if (value < 1) { // values < 1 will end up as 0...
            return 1;
        }

        while (value >= 10) {
            value = value / 10;
            multiplicator = multiplicator * 10;
        }

        return Math.round(value) * multiplicator;
    }
    
    public static CapacityFormatter getCapacityFormatter(ByteDataSizeEnum dataSizeUnit) {
        CapacityFormatter formatter = null;
        // A null unit throws NullPointerException. Units not listed fall back to BYTES.
        switch(dataSizeUnit) {
        case BYTES:
            formatter = CapacityFormatter.BYTES;
            break;
        case KB:
            formatter = CapacityFormatter.KBYTES;
            break;
        case MB:
            formatter = CapacityFormatter.MBYTES;
            break;
        case GB:
            formatter = CapacityFormatter.GBYTES;
            break;
        case TB:
            formatter = CapacityFormatter.TBYTES;
            break;
        case PB:
            formatter = CapacityFormatter.PBYTES;
            break;
        case EB:
            formatter = CapacityFormatter.EBYTES;
            break;
        default:
            formatter = CapacityFormatter.BYTES;
        }
        
        return formatter;
    }
    
    /**
     * A null formatter throws NullPointerException. Unrecognised formatters map to GB, unlike
     * getCapacityFormatter, which falls back to BYTES.
     */
    public static ByteDataSizeEnum getDataSizeUnit(CapacityFormatter formatter) {
        ByteDataSizeEnum dataSizeUnit = null;
        if(formatter.equals(CapacityFormatter.BYTES)) {
            dataSizeUnit = ByteDataSizeEnum.BYTES;
        } else if(formatter.equals(CapacityFormatter.KBYTES)) {
            dataSizeUnit = ByteDataSizeEnum.KB;
        } else if(formatter.equals(CapacityFormatter.MBYTES)) {
            dataSizeUnit = ByteDataSizeEnum.MB;
        } else if(formatter.equals(CapacityFormatter.GBYTES)) {
            dataSizeUnit = ByteDataSizeEnum.GB;
        } else if(formatter.equals(CapacityFormatter.TBYTES)) {
            dataSizeUnit = ByteDataSizeEnum.TB;
        } else if(formatter.equals(CapacityFormatter.PBYTES)) {
            dataSizeUnit = ByteDataSizeEnum.PB;
        } else if(formatter.equals(CapacityFormatter.EBYTES)) {
            dataSizeUnit = ByteDataSizeEnum.EB;
        } else {
            dataSizeUnit = ByteDataSizeEnum.GB;
        }
        return dataSizeUnit;
    }
    
    public static CapacityFormatter getCapacityFormatter(double value) {
        CapacityFormatter ret = null;
        // Scans from the last format downward, so _formats must be sorted ascending by minimum
        // factor. Values below every threshold, including negatives and NaN, get _formats[0].
        for (int i = CapacityFormatter._formats.length - 1; i >= 0; i--) {
            ret = CapacityFormatter._formats[i];
            if (value >= ret.getMinFactor()) {
                return ret;
            }
        }
        return CapacityFormatter._formats[0];
    }
    
    public static CapacityFormatter getCapacityFormatter(double value, boolean useMB) {
    	if(useMB) {
    		return getCapacityFormatterWithMB(value);
    	} else {
    		return getCapacityFormatter(value);
    	}
    }
    
    public static CapacityFormatter getCapacityFormatterWithMB(double value) {
        CapacityFormatter ret = null;
        for (int i = CapacityFormatter._formatsWithMB.length - 1; i >= 0; i--) {
            ret = CapacityFormatter._formatsWithMB[i];
            // Each threshold is divided by 1048576 (1024 × 1024) before the comparison. A
            // threshold of 1073741824 therefore matches values of 1024 and above.
            if (value >= ret.getMinFactor() / 1048576) {
                return ret;
            }
        }
        return CapacityFormatter._formatsWithMB[0];
    }
    
    public static NetworkFormatter getNetworkFormatter(double value) {
        NetworkFormatter ret = null;
        for (int i = NetworkFormatter._formats.length - 1; i >= 0; i--) {
            ret = NetworkFormatter._formats[i];
            if (value >= ret.getMinFactor()) {
                return ret;
            }
        }
        return NetworkFormatter._formats[0];
    }
    
    public static DurationFormatter getDurationFormatter(double seconds) {
        DurationFormatter ret = null;
        for (int i = DurationFormatter._formats.length - 1; i >= 0; i--) {
            ret = DurationFormatter._formats[i];
            if (seconds >= ret.getMinFactor()) {
                return ret;
            }
        }
        return DurationFormatter._formats[0];
    }
    
    public static SecondsDurationFormatter getSecondsDurationFormatter(double seconds, boolean useMicroseconds) {
        SecondsDurationFormatter ret = null;
        SecondsDurationFormatter[] formats = SecondsDurationFormatter._formats;
        // The microsecond table replaces the default one. The same descending scan then applies to
        // whichever table is chosen.
        if(useMicroseconds) {
            formats = SecondsDurationFormatter._microFormats;
        }
        for (int i = formats.length - 1; i >= 0; i--) {
            ret = formats[i];
            if (seconds >= ret.getMinFactor()) {
                return ret;
            }
        }
        return formats[0];
    }
    
    public static SecondsDurationFormatter getSecondsDurationFormatter(double seconds) {
        return getSecondsDurationFormatter(seconds, false);
    }
    
    public static SecondsDurationFormatter getMicroSecondsDurationFormatter(double seconds) {
        return getSecondsDurationFormatter(seconds, true);
    }
    
    public static CountFormatter getCountFormatter(double value) {
        CountFormatter ret = null;
        for (int i = CountFormatter._formats.length - 1; i >= 0; i--) {
            ret = CountFormatter._formats[i];
            // This compares against getUnitValue rather than a minimum factor. The table must
            // still be sorted ascending.
            if (value >= ret.getUnitValue()) {
                return ret;
            }
        }
        return CountFormatter._formats[0];
    }
    // Returns the cost formatter
    public static CountFormatter getCostFormatter(double value) {
        // The value is not consulted, so costs always use ONES.
        return CountFormatter.ONES;
    }
}
