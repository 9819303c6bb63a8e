#!/usr/bin/env bash
# Starts or stops what the app talks to, all on loopback: a throw-away PostgreSQL cluster, the
# Parse backend (server/) on it, and the YouTube search stand-in (stubs/youtube-search/).
# Usage: scripts/servers.sh start|stop. State and logs live in target/backend/.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
run=$root/target/backend
pg_port=5433
pg_bin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
as_postgres=()
[ "$(id -u)" = 0 ] && as_postgres=(runuser -u postgres --)

wait_for() { # $1: URL that answers once the server is up
    for _ in $(seq 1 120); do
        curl -s -o /dev/null "$1" && return 0
        sleep 0.5
    done
    echo "no answer from $1" >&2
    return 1
}

start() {
    stop
    rm -rf "$run"
    mkdir -p "$run/pg"
    [ ${#as_postgres[@]} -gt 0 ] && chown postgres "$run/pg"
    "${as_postgres[@]}" "$pg_bin/initdb" -D "$run/pg" -U postgres --auth=trust > "$run/initdb.log"
    "${as_postgres[@]}" "$pg_bin/pg_ctl" -D "$run/pg" -l "$run/pg/server.log" -w \
        -o "-p $pg_port -c listen_addresses=127.0.0.1 -k $run/pg" start > /dev/null
    "${as_postgres[@]}" "$pg_bin/createdb" -h 127.0.0.1 -p $pg_port -U postgres musicale

    (cd "$run"; PUSH_LOG="$run/push-deliveries.jsonl" exec node "$root/server/index.js" > parse.log 2>&1) &
    echo $! > "$run/parse.pid"
    (cd "$run"; exec node "$root/stubs/youtube-search/server.js" > youtube.log 2>&1) &
    echo $! > "$run/youtube.pid"
    wait_for http://127.0.0.1:1337/parse/health
    wait_for http://127.0.0.1:1338/youtube/v3/search
}

stop() {
    for pid in "$run"/*.pid; do
        [ -f "$pid" ] && kill "$(cat "$pid")" 2> /dev/null || true
        rm -f "$pid"
    done
    if [ -f "$run/pg/postmaster.pid" ]; then
        "${as_postgres[@]}" "$pg_bin/pg_ctl" -D "$run/pg" -m fast -w stop > /dev/null || true
    fi
}

case "${1:-}" in
    start) start ;;
    stop) stop ;;
    *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
