DECLARE
	job_name VARCHAR2(128) := ?;
	job_owner VARCHAR2(128) := ?;
	for_restart VARCHAR2(10) := ?;
	handle NUMBER;
BEGIN
	-- An empty owner is NULL, which attaches to a job of the current user
	handle := DBMS_DATAPUMP.ATTACH(job_name, job_owner);
	IF for_restart = 'restart' THEN
		-- Keep the master table so that the job can be restarted later
		DBMS_DATAPUMP.STOP_JOB(handle, 1, 1);
	ELSE
		-- Kill the job and drop its master table
		DBMS_DATAPUMP.STOP_JOB(handle, 1, 0);
	END IF;
END;
