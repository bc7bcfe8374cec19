DECLARE
	job_name VARCHAR2(128) := ?;
	job_owner VARCHAR2(128) := ?;
	wait_flag VARCHAR2(10) := ?;
	handle NUMBER;
	job_state VARCHAR2(30);
BEGIN
	-- Attaching to a job that is still stopping fails with ORA-31626, which the caller retries
	handle := DBMS_DATAPUMP.ATTACH(job_name, job_owner);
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
