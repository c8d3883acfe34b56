#!/usr/bin/env bash
# Builds the MIDlet, starts the stand-in forecast server on this machine, then the MIDlet in
# MicroEmulator 2.0.4 (under Xvfb when there is no display). Stops the server when the emulator ends.
set -eu
cd "$(dirname "$0")"
port=${PORT:-18080}
mvn -B -q package -DskipTests -Dserver.port="$port"
java -cp target/cloudline-forecast-1.0.0-stubs.jar standin.ForecaServer "$port" &
server=$!
trap 'kill $server' EXIT
emulator="$HOME/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar"
start="java -cp $emulator:target/cloudline-forecast-1.0.0-stubs.jar org.microemu.app.Main target/cloudline-forecast-1.0.0.jad"
if [ -n "${DISPLAY:-}" ]; then $start; else xvfb-run -a $start; fi
