DECLARE
	schema_list VARCHAR2(32767) := ?;
	table_list VARCHAR2(32767) := ?;
	dump_file VARCHAR2(4000) := ?;
	log_file VARCHAR2(4000) := ?;
	dir_name VARCHAR2(128) := ?;
	job_name VARCHAR2(128) := ?;
	parallel_degree NUMBER := ?;
	wait_flag VARCHAR2(10) := ?;
	overwrite_flag VARCHAR2(10) := ?;
	remote_link VARCHAR2(128) := ?;
	handle NUMBER;
	job_state VARCHAR2(30);
BEGIN
	-- The lists hold quoted upper-case names separated by commas. Empty lists import everything in the dump.
	IF table_list IS NOT NULL THEN
		handle := DBMS_DATAPUMP.OPEN('IMPORT', 'TABLE', remote_link, job_name);
		DBMS_DATAPUMP.METADATA_FILTER(handle, 'SCHEMA_EXPR', 'IN (' || schema_list || ')');
		DBMS_DATAPUMP.METADATA_FILTER(handle, 'NAME_EXPR', 'IN (' || table_list || ')');
	ELSIF schema_list IS NOT NULL THEN
		handle := DBMS_DATAPUMP.OPEN('IMPORT', 'SCHEMA', remote_link, job_name);
		DBMS_DATAPUMP.METADATA_FILTER(handle, 'SCHEMA_EXPR', 'IN (' || schema_list || ')');
	ELSE
		handle := DBMS_DATAPUMP.OPEN('IMPORT', 'FULL', remote_link, job_name);
	END IF;
	-- A network import reads from the link, not from dump files
	IF remote_link IS NULL THEN
		DBMS_DATAPUMP.ADD_FILE(handle, dump_file, dir_name, NULL, DBMS_DATAPUMP.KU$_FILE_TYPE_DUMP_FILE);
	END IF;
	DBMS_DATAPUMP.ADD_FILE(handle, log_file, dir_name, NULL, DBMS_DATAPUMP.KU$_FILE_TYPE_LOG_FILE);
	IF overwrite_flag = 'overwrite' THEN
		DBMS_DATAPUMP.SET_PARAMETER(handle, 'TABLE_EXISTS_ACTION', 'REPLACE');
	END IF;
	-- Tablespace remaps are inserted on the next line by the caller
	-- java_add_code_here
	DBMS_DATAPUMP.SET_PARALLEL(handle, parallel_degree);
	DBMS_DATAPUMP.START_JOB(handle);
	IF wait_flag = 'wait' THEN
		DBMS_DATAPUMP.WAIT_FOR_JOB(handle, job_state);
		IF job_state <> 'COMPLETED' THEN
			RAISE_APPLICATION_ERROR(-20001, 'Data Pump job ' || job_name || ' ended in state ' || job_state);
		END IF;
	ELSE
		DBMS_DATAPUMP.DETACH(handle);
	END IF;
END;
