#!/bin/sh
# Builds the app and the stand-in server, starts the server, then the app in MicroEmulator as a
# 240x320 phone. The server stops when the emulator is closed. The phone's contact list is the
# stand-in in stubs/pim (compiled into target/classes), announced by microedition.pim.version as
# on a phone with JSR-75.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests test-compile dependency:build-classpath -Dmdep.includeScope=test \
  -DexcludeArtifactIds=cldcapi11,midpapi20 -Dmdep.outputFile=target/emulator.cp
java -cp target/test-classes stub.StubServer 18086 &
SERVER=$!
trap 'kill $SERVER' EXIT
java -Dmicroedition.pim.version=1.0 -cp "target/classes:$(cat target/emulator.cp)" org.microemu.app.Main \
  --usesystemclassloader --resizableDevice 240 320 com.dft.hb.frame.HBMain
