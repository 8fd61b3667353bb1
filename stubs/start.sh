#!/usr/bin/env bash
# The start command: builds the app, starts the stand-in servers on 127.0.0.1 and boots the app under
# Robolectric; then reads the phone's commands from standard input (see README). Arguments are
# passed to java, e.g. -Drexing.stub.base=9380 -Drexing.api=http://127.0.0.1:9380/ for other ports;
# BUILD_DIR builds elsewhere than target/.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${BUILD_DIR:-target}")
mvn -B -q test-compile dependency:build-classpath -DbuildDir="$T" -Dmdep.outputFile="$T/test-classpath.txt" \
  -Dmdep.includeScope=test < /dev/null >&2
exec java -Xmx2g --add-opens=java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Djava.library.path="$T/native" "$@" \
  -cp "$T/test-classes:$T/classes:$(cat "$T/test-classpath.txt")" com.ren68.rexing.stubs.Phone
