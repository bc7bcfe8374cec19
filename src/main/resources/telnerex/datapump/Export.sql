DECLARE
	schema_list VARCHAR2(32767) := ?;
	dump_file VARCHAR2(4000) := ?;
	file_size VARCHAR2(30) := ?;
	log_file VARCHAR2(4000) := ?;
	dir_name VARCHAR2(128) := ?;
	job_name VARCHAR2(128) := ?;
	parallel_degree NUMBER := ?;
	wait_flag VARCHAR2(10) := ?;
	remote_link VARCHAR2(128) := ?;
	handle NUMBER;
	job_state VARCHAR2(30);
BEGIN
	-- The schema list holds quoted upper-case names separated by commas. An empty list exports the whole database.
	IF schema_list IS NULL THEN
		handle := DBMS_DATAPUMP.OPEN('EXPORT', 'FULL', remote_link, job_name);
	ELSE
		handle := DBMS_DATAPUMP.OPEN('EXPORT', 'SCHEMA', remote_link, job_name);
		DBMS_DATAPUMP.METADATA_FILTER(handle, 'SCHEMA_EXPR', 'IN (' || schema_list || ')');
	END IF;
	DBMS_DATAPUMP.ADD_FILE(handle, dump_file, dir_name, file_size, DBMS_DATAPUMP.KU$_FILE_TYPE_DUMP_FILE);
	DBMS_DATAPUMP.ADD_FILE(handle, log_file, dir_name, NULL, DBMS_DATAPUMP.KU$_FILE_TYPE_LOG_FILE);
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
