BEGIN
	-- Copies a file from a directory object of the database at the link to a local directory object
	DBMS_FILE_TRANSFER.GET_FILE(
		source_directory_object => ?,
		source_file_name => ?,
		destination_directory_object => ?,
		destination_file_name => ?,
		source_database => ?);
END;
