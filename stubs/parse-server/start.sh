#!/usr/bin/env bash
# Starts the app's local Parse backend for the tests: a fresh PostgreSQL cluster and parse-server,
# both on 127.0.0.1, then seeds the reference data the app syncs down. stop.sh stops both.
# Needs Debian's postgresql, Node 20 with npm, and curl. PARSE_RUN_DIR and PG_PORT may be set.
set -euo pipefail
cd "$(dirname "$0")"
RUN=${PARSE_RUN_DIR:-/tmp/ea-parse-server}
export PG_PORT=${PG_PORT:-54329}
URL=http://127.0.0.1:1337/parse
PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
as_postgres() { if [ "$(id -u)" = 0 ]; then su postgres -s /bin/sh -c "$*"; else sh -c "$*"; fi; }

bash stop.sh
rm -rf "$RUN" && mkdir -p "$RUN"
[ "$(id -u)" = 0 ] && chown postgres "$RUN"
as_postgres "'$PGBIN/initdb' -D '$RUN/db' -U postgres --auth=trust -E UTF8 --locale=C.UTF-8" > "$RUN/initdb.log"
as_postgres "'$PGBIN/pg_ctl' -D '$RUN/db' -l '$RUN/postgres.log' -w -o '-c listen_addresses=127.0.0.1 -p $PG_PORT -k $RUN' start" > /dev/null
"$PGBIN/createdb" -h 127.0.0.1 -p "$PG_PORT" -U postgres parse

[ -d node_modules ] || npm ci --no-audit --no-fund
PARSE_SERVER_LOGS_FOLDER="$RUN/logs" nohup node node_modules/parse-server/bin/parse-server config.js > "$RUN/parse-server.log" 2>&1 &
echo $! > "$RUN/parse-server.pid"
for i in $(seq 120); do
  curl -sf "$URL/health" > /dev/null && break
  if [ "$i" = 120 ] || ! kill -0 "$(cat "$RUN/parse-server.pid")" 2> /dev/null; then
    cat "$RUN/parse-server.log"; echo "parse-server did not start" >&2; exit 1
  fi
  sleep 0.5
done

APP_ID=$(node -p "require('./config.js').appId")
MASTER_KEY=$(node -p "require('./config.js').masterKey")
seed() { # class, then one JSON object per row: saved in one batch with the master key
  local cls=$1 reqs="" row out; shift
  for row in "$@"; do reqs+="${reqs:+,}{\"method\":\"POST\",\"path\":\"/parse/classes/$cls\",\"body\":$row}"; done
  out=$(curl -sf -X POST "$URL/batch" -H "X-Parse-Application-Id: $APP_ID" -H "X-Parse-Master-Key: $MASTER_KEY" \
    -H 'Content-Type: application/json' -d "{\"requests\":[$reqs]}")
  if [[ $out == *'"error"'* ]]; then echo "seeding $cls failed: $out" >&2; exit 1; fi
}
seed Day '{"name":"Monday","order":0}' '{"name":"Tuesday","order":1}' '{"name":"Wednesday","order":2}' \
  '{"name":"Thursday","order":3}' '{"name":"Friday","order":4}' '{"name":"Saturday","order":5}' '{"name":"Sunday","order":6}'
seed MedicineType '{"name":"Tablet"}' '{"name":"Capsule"}' '{"name":"Liquid"}' '{"name":"Injection"}'
seed CommonType '{"name":"Tonic-clonic"}' '{"name":"Absence"}' '{"name":"Focal aware"}' \
  '{"name":"Focal impaired awareness"}' '{"name":"Myoclonic"}' '{"name":"Atonic"}'
seed CommonEffect '{"name":"Loss of consciousness"}' '{"name":"Stiffening"}' '{"name":"Jerking"}' \
  '{"name":"Staring"}' '{"name":"Confusion afterwards"}' '{"name":"Tiredness afterwards"}'
seed CommonLength '{"duration":1}' '{"duration":2}' '{"duration":5}' '{"duration":10}' '{"duration":30}'
seed CommonTrigger '{"name":"Missed medication"}' '{"name":"Lack of sleep"}' '{"name":"Stress"}' \
  '{"name":"Alcohol"}' '{"name":"Flashing lights"}' '{"name":"Illness or fever"}'
seed CommonWarning '{"name":"Aura"}' '{"name":"Strange taste or smell"}' '{"name":"Headache"}' \
  '{"name":"Feeling of deja vu"}' '{"name":"Feeling sick"}'
seed Support \
  '{"section":"epilepsyInformation","pageName":"whatIsEpilepsy","supportOrder":1,"title":"What is epilepsy?","body":"<p>Epilepsy is a tendency to have repeated seizures that start in the brain.</p>"}' \
  '{"section":"firstAid","pageName":"firstAid","supportOrder":1,"title":"First aid for seizures","body":"<p>Stay calm, time the seizure, protect the head and do not hold the person down.</p>"}' \
  '{"section":"medicineInformation","pageName":"takingMedicine","supportOrder":1,"title":"Taking your medicine","body":"<p>Take your medicine at the same times each day and do not stop it suddenly.</p>"}' \
  '{"section":"about","pageName":"about","supportOrder":1,"title":"About","body":"<p>A diary of seizures and medicines.</p>"}' \
  '{"section":"appHelp","pageName":"appHelp","supportOrder":1,"title":"Using the app","body":"<p>Record a seizure from the Me tab; set medicine reminders on the Medicines tab.</p>"}'
echo "parse-server is up at $URL (logs in $RUN)"
