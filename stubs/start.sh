#!/usr/bin/env bash
# The start command: builds the app, starts the stand-in servers on 127.0.0.1 and boots the app under
# Robolectric; then reads the phone's commands from standard input (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test < /dev/null >&2
exec java -Xmx2g -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" com.ren68.rexing.stubs.Phone
