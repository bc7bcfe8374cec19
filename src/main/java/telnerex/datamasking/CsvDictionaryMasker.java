/*
 * Loads a masking dictionary from a CSV file into a CsvDictionary and wraps it in a masker that
 * reuses the parent DictionaryMasker logic. The first line of the file gives the column headers,
 * and every later non-empty line becomes one DictionaryItem holding that row's values as a
 * ComparableList. mask hands the work to the parent and returns its result as a list of strings.
 */
package telnerex.datamasking;

import java.io.BufferedReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CsvDictionaryMasker
    extends DictionaryMasker {
    private static final Logger logger = LoggerFactory.getLogger(CsvDictionaryMasker.class);

    private CsvDictionary csvDict;

    public CsvDictionaryMasker(String id, CsvDictionary dictionary) {
        super(id, dictionary);
        this.csvDict = dictionary;
    }

    /**
     * A null path throws, a missing file returns null instead of throwing, and an empty file gives
     * a dictionary with no headers and no items. The header is split on bare commas with
     * StringTokenizer, so quotes are not honoured there and empty header fields are dropped. Data
     * rows are read in Excel CSV format instead. Example: the header id,name gives headers [id,
     * name] and n = 2, and the row 7,"Smith, J" gives an item with the two values 7 and Smith, J.
     */
    public static CsvDictionary buildDictionaryFromCsvFile(String cvsFilePath) throws Exception {
        CsvDictionary newDict = new CsvDictionary();
        String header = null;
        List<String> headers = new ArrayList<String>();

        if (cvsFilePath == null) {
            logger.error("Unable to get folder path to get the dictionaries from. Please check command line for -DsimpanaBaseDir");
            throw new Exception("Unable to get folder path to get the dictionaries from. Please check command line for -DsimpanaBaseDir");
        }

        Path cvsP = Paths.get(cvsFilePath);

        if (Files.exists(cvsP)) {
            DictionaryItem di = null;

            try (BufferedReader reader = Files.newBufferedReader(cvsP, StandardCharsets.UTF_8);) {
                header = reader.readLine();
                if (header == null) {
                    newDict.setHeaders(headers);
                    return newDict;
                }
                StringTokenizer tok = new StringTokenizer(header, ",");
                int n = 0;
                while (tok.hasMoreTokens()) {
                    String h = tok.nextToken();
                    headers.add(h);
                    ++n;
                }
                
                newDict.setHeaders(headers);

                String line = null;
                while ((line = reader.readLine()) != null) {
                    if (line.isEmpty()) {
                        continue;
                    }

                    // Each line is parsed on its own, so a quoted value cannot span lines. Only
                    // the first record of the line is used.
                    CSVParser parser = CSVParser.parse(line, CSVFormat.EXCEL);

                    Iterator<String> rec = parser.getRecords().get(0).iterator();
                    // n, the header count, is only the starting capacity. Rows with more or fewer
                    // values than there are headers are stored as they are.
                    ComparableList cList = new ComparableList<String>(n);
                    
                    while (rec.hasNext()) {
                        cList.add(rec.next());
                    }

                    di = new DictionaryItem<String>(cList);
                    newDict.add(di);
                }
            }
        } else {
            logger.error("Unable to read dictionary {}. ", cvsFilePath);
            return null;
        }

        return newDict;
    }
    
    public List<String> getHeaders() {
        return csvDict.getHeaders();
    }

    @Override
    public List<String> mask(Object in) throws Exception {
        // The parent's result must be a ComparableList; any other type fails here with a
        // ClassCastException.
        ComparableList cList = (ComparableList) super.mask(in);
        
        return cList;
    }
}
