#!/usr/bin/env bash
# Builds the MIDlet, starts the stand-in forecast server on this machine, then the MIDlet in
# MicroEmulator 2.0.4 (under Xvfb when there is no display). Stops the server when the emulator ends.
set -eu
cd "$(dirname "$0")"
port=${PORT:-18080}
mvn -B -q package -DskipTests -Dserver.port="$port"
java ${SERVER_OPTS:-} -cp target/cloudline-forecast-1.0.0-stubs.jar standin.ForecaServer "$port" &
server=$!
trap 'kill $server' EXIT
emulator="$HOME/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar"
# The MIDlet runs from the system class loader, with the JAD's attributes: MicroEmulator's own
# class loader swaps java.util.Timer for a timer that never runs a task scheduled from inside
# another task, which stops the animated maps.
start="java ${EMULATOR_OPTS:-} -cp $emulator:target/cloudline-forecast-1.0.0-stubs.jar:target/cloudline-forecast-1.0.0.jar org.microemu.app.Main --usesystemclassloader com.belrarix.foreca.client.ForecaMidlet --propertiesjad target/cloudline-forecast-1.0.0.jad"
if [ -n "${DISPLAY:-}" ]; then $start; else xvfb-run -a $start; fi
