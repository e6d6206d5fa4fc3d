#!/usr/bin/env bash
# Stops the local Parse backend that start.sh started: parse-server, then its PostgreSQL cluster.
set -uo pipefail
RUN=${PARSE_RUN_DIR:-/tmp/ea-parse-server}
PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
if [ -f "$RUN/parse-server.pid" ]; then
  kill "$(cat "$RUN/parse-server.pid")" 2> /dev/null
  rm -f "$RUN/parse-server.pid"
fi
if [ -f "$RUN/db/postmaster.pid" ]; then
  cmd="'$PGBIN/pg_ctl' -D '$RUN/db' -m fast -w stop"
  if [ "$(id -u)" = 0 ]; then su postgres -s /bin/sh -c "$cmd"; else sh -c "$cmd"; fi > /dev/null
fi
exit 0
