#!/usr/bin/env bash
# The start command: the MQTT broker, then the app from its launcher under Robolectric (testing.StartApp),
# which starts the backend stand-in in-process. Screens: target/screens/*.png; texts on standard output.
set -euo pipefail
cd "$(dirname "$0")/.."
bash tools/mosquitto.sh
rm -rf target/screens
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
  -Dsurefire.useFile=false -DredirectTestOutputToFile=false | grep -v '^\[' || true
ls target/screens
