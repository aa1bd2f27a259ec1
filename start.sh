#!/usr/bin/env bash
# The start command: builds the app if needed, starts the backend stand-in and runs the app under
# Robolectric from its launcher as a new user would (LauncherRun). Each screen it reaches is
# written to target/start/N-Screen.png and the texts it shows are printed.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
bash stubs/backend/start.sh "$PWD/target" $$
java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=target/backend/hosts \
  -Djavax.net.ssl.trustStore=target/backend/trust.p12 -Djavax.net.ssl.trustStorePassword=changeit \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" org.junit.runner.JUnitCore cc.idphoto.ai.app.LauncherRun
