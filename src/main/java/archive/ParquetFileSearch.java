/*
 * Fixes the extension handed to ExtFileSearch at ".parquet" for findParquetFiles.
 */
package archive;

class ParquetFileSearch extends ExtFileSearch {

	public ParquetFileSearch() {
		super(".parquet");
	}

}
