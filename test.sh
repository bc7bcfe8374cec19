#!/usr/bin/env bash
# Builds the tool, runs its tests against a PostgreSQL on 127.0.0.1 (started here when none runs) and
# leaves the jar in target/ with its libraries in target/lib.
set -euo pipefail
cd "$(dirname "$0")"

export PGHOST="${PGHOST:-127.0.0.1}" PGPORT="${PGPORT:-5432}"
export PGUSER="${PGUSER:-dbarch}" PGPASSWORD="${PGPASSWORD:-dbarch}" PGDATABASE="${PGDATABASE:-dbarch}"

if ! pg_isready -q -h "$PGHOST" -p "$PGPORT"; then
	cluster=$(pg_lsclusters -h | awk 'NR==1 {print $1" "$2}')
	if [ -z "$cluster" ]; then
		pg_createcluster 15 main
		cluster="15 main"
	fi
	pg_ctlcluster $cluster start
	for i in $(seq 1 30); do pg_isready -q -h "$PGHOST" -p "$PGPORT" && break; sleep 1; done
fi

# The role and database are made as the postgres superuser over the local socket, not as $PGUSER.
as_postgres() {
	local cmd="env -u PGHOST -u PGUSER -u PGPASSWORD -u PGDATABASE $1"
	if [ "$(id -u)" = 0 ]; then su postgres -c "$cmd"; else sh -c "$cmd"; fi
}
as_postgres "psql -p $PGPORT -d postgres -tAc \"SELECT 1 FROM pg_roles WHERE rolname='$PGUSER'\"" | grep -q 1 ||
	as_postgres "psql -p $PGPORT -d postgres -c \"CREATE ROLE $PGUSER LOGIN SUPERUSER PASSWORD '$PGPASSWORD'\""
as_postgres "psql -p $PGPORT -d postgres -tAc \"SELECT 1 FROM pg_database WHERE datname='$PGDATABASE'\"" | grep -q 1 ||
	as_postgres "psql -p $PGPORT -d postgres -c \"CREATE DATABASE $PGDATABASE OWNER $PGUSER\""

# The GUI tests (restore wizard, Swing library) need a display.
if [ -z "${DISPLAY:-}" ] && command -v Xvfb >/dev/null 2>&1; then
	Xvfb :99 -screen 0 1024x768x24 >/dev/null 2>&1 &
	xvfb=$!
	trap 'kill $xvfb' EXIT
	export DISPLAY=:99
	sleep 1
fi

mvn -B package
