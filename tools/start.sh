#!/usr/bin/env bash
# Starts stubs/server on 127.0.0.1, then the app's launcher under Robolectric with the settings
# pointed at it; prints the texts of the first screen and writes target/start-screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${STUB_PORT:-18080}
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dstub.port="$port"
java -cp "target/classes:$(cat target/cp.txt)" -Dstub.port="$port" stubserver.StubServer > target/stub-server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 100); do (exec 3<>/dev/tcp/127.0.0.1/"$port") 2>/dev/null && break; sleep 0.1; done
mvn -B -q surefire:test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstub.port="$port"
echo "server log: target/stub-server.log"
