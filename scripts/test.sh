#!/usr/bin/env bash
# Builds the app and runs all its tests: installs the backend's npm packages when they are
# missing, starts the servers (scripts/servers.sh), runs Maven's tests and stops the servers.
# Extra arguments go to Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
[ -d server/node_modules ] || (cd server && npm ci --no-audit --no-fund)
scripts/servers.sh start
trap 'scripts/servers.sh stop' EXIT
mvn -B test "$@"
