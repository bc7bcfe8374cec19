package telnerex.datamasking;

import java.util.List;

/**
 * Dictionary read from a CSV file: the header line names the columns, and each further line is
 * one item.
 */
public class CsvDictionary extends Dictionary {

    private List<String> headers;

    public CsvDictionary() {
    }

    public List<String> getHeaders() {
        return headers;
    }

    public void setHeaders(List<String> headers) {
        this.headers = headers;
    }
}
