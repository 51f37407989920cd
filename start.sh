#!/usr/bin/env bash
# Starts the suite in MicroEmulator's window with the stand-ins of stubs/ running: BlueCove's
# emulated Bluetooth server, the Bluetooth GPS device and the internal GPS replaying an NMEA
# recording, and the track server. They end when the window closes.
#   NMEA=<file> to replay another recording, TRACK_PORT=<port> for the track server.
set -eu
cd "$(dirname "$0")"
NMEA=${NMEA:-stubs/sample.nmea}
TRACK_PORT=${TRACK_PORT:-8089}
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/g-racer-stubs.jar:$(cat target/classpath.txt)"
BT="-Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost"

# The emulator's file-system roots are the folders here; the sample track is put in the first.
mkdir -p ~/.microemulator/filesystem/root1
cp -n stubs/tracks/*/*.kml ~/.microemulator/filesystem/root1/ 2>/dev/null || true

pids=()
# Last started, first ended: the GPS device leaves the Bluetooth server before it goes.
stop() { for ((i = ${#pids[@]} - 1; i >= 0; i--)); do kill "${pids[i]}"; wait "${pids[i]}" || true; done 2>/dev/null; }
trap stop EXIT
java -cp "$CP" com.intel.bluetooth.emu.EmuServer & pids+=($!)
sleep 3
java $BT -cp "$CP" stubs.GpsDevice "$NMEA" & pids+=($!)
java -cp "$CP" stubs.TrackServer stubs/tracks "$TRACK_PORT" & pids+=($!)
java $BT -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$TRACK_PORT" -Dlocation.nmea="$NMEA" -cp "$CP" \
    stubs.Emulator --device stubs.Device --impl org.microemu.cldc.file.FileSystem target/g-racer.jar
