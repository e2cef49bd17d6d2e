#!/usr/bin/env bash
# The start command: the MQTT broker, then the app from its launcher under Robolectric (testing.StartApp),
# which starts the backend stand-in in-process. Screens: target/screens/*.png; texts on standard output.
set -euo pipefail
cd "$(dirname "$0")/.."
bash tools/mosquitto.sh
rm -rf target/screens
# Robolectric 4.18.1 ships its native graphics for x86_64 Linux only; elsewhere the screenshots stay blank.
mode=LEGACY; [ "$(uname -m)" = x86_64 ] && mode=NATIVE
mvn -B -q test -Dtest=StartApp -Dgraphics.mode=$mode -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
  -Dsurefire.useFile=false -DredirectTestOutputToFile=false | grep -v '^\[' || true
ls target/screens
