#!/usr/bin/env bash
# Starts the app on its host, Robolectric, from the launcher activity (see StartApp): it prints
# what each screen shows and saves a picture of each under target/screens/.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
