#!/usr/bin/env bash
# Starts the app in Robolectric from its launcher activity and takes the given actions:
#   tap:ID_OR_TEXT  type:ID_OR_TEXT=TEXT  back  wait:MILLIS  shot:FILE.png  texts
# e.g. tools/start.sh wait:500 texts shot:target/screenshots/main.png
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" cn.zenrevik.boom.Launch "$@"
