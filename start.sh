#!/bin/sh
# Builds the app and starts it in MicroEmulator as a 240x320 phone.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests test-compile dependency:build-classpath -Dmdep.includeScope=test \
  -DexcludeArtifactIds=cldcapi11,midpapi20 -Dmdep.outputFile=target/emulator.cp
exec java -cp "target/classes:$(cat target/emulator.cp)" org.microemu.app.Main --usesystemclassloader \
  --resizableDevice 240 320 com.dft.hb.frame.HBMain
