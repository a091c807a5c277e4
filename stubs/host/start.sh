#!/usr/bin/env bash
# Starts the app on the stand-in headset (stubs/host) with the stand-in API (stubs/api); commands come from stdin.
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >&2
PATH="$PWD/stubs/host/bin:$PATH" exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt):target/monitor/classes.jar" host.Host
