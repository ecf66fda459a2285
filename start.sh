#!/bin/sh
# Builds the app and the stand-in server, starts the server, then the app in MicroEmulator as a
# 240x320 phone. The server stops when the emulator is closed.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests test-compile dependency:build-classpath -Dmdep.includeScope=test \
  -DexcludeArtifactIds=cldcapi11,midpapi20 -Dmdep.outputFile=target/emulator.cp
java -cp target/test-classes stub.StubServer 18086 &
SERVER=$!
trap 'kill $SERVER' EXIT
java -cp "target/classes:$(cat target/emulator.cp)" org.microemu.app.Main --usesystemclassloader \
  --resizableDevice 240 320 com.dft.hb.frame.HBMain
