#!/usr/bin/env bash
# Starts the app: builds it and runs the start (start/com/zenlafen/iptv/Start.java) under Robolectric.
# Robolectric draws the screen to a PNG only on x86_64 (its native graphics are not on Linux Arm).
set -euo pipefail
cd "$(dirname "$0")/.."
mode=LEGACY
[ "$(uname -m)" = x86_64 ] && mode=NATIVE
mvn -B -q test -Dtest=Start -Dstart.args="-Drobolectric.graphicsMode=$mode"
