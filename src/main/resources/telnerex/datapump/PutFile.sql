BEGIN
	-- Copies a file from a local directory object to a directory object of the database at the link
	DBMS_FILE_TRANSFER.PUT_FILE(
		source_directory_object => ?,
		source_file_name => ?,
		destination_directory_object => ?,
		destination_file_name => ?,
		destination_database => ?);
END;
