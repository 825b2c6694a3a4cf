#!/usr/bin/env bash
# Starts Protege 5.5.0 on Java 17 with the plug-in of 004_protege installed.
#
#   scripts/run-protege.sh [--no-build] [--no-start] [ONTOLOGY-FILE]
#
#   --no-build  install the bundle already built (004_protege/target/004_protege-*-protege.jar)
#   --no-start  prepare Protege and install the bundle, but do not start it
#   ONTOLOGY-FILE  an ontology for Protege to open at start
#
# Environment:
#   PROTEGE_DIR   where Protege is unpacked (default: <checkout>/target/protege); unpacked once
#   JAVA          the java to run (default: java on the PATH; Java 17 was checked)
#   DISPLAY       the X display; when unset, the script starts Xvfb on :${XVFB_DISPLAY:-99}
#                 (apt-get install xvfb) and stops it when Protege ends
#   JAVA_OPTS     extra JVM options, e.g. -Doracle.spatial.rdf.client.jena.nosqlbackend=true
#
# What it does: fetches edu.stanford.protege:protege-desktop:5.5.0:zip:platform-independent with
# Maven and unpacks it; for Java 17 replaces bin/org.apache.felix.main.jar by Felix 7.0.5 and adds
# the JAXB and activation bundles to bundles/; builds the plug-in bundle (mvn -pl 004_protege -am
# package) and copies it to plugins/; starts Protege (its own run.sh) in the foreground, with
# --add-exports for the JDK XML serializer that Protege's layout code needs on exit.
# The plug-in warns once at start that OpenJDK is not supported (its own check): press OK.
# The stand-in database keeps its data between runs (see stubs/); log in to host localhost,
# SID orcl, port 1521, any user and password.
set -euo pipefail

ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
PROTEGE_DIR="${PROTEGE_DIR:-$ROOT/target/protege}"
JAVA="${JAVA:-java}"
BUILD=1
START=1
ONTOLOGY=""
for arg in "$@"; do
  case "$arg" in
    --no-build) BUILD=0 ;;
    --no-start) START=0 ;;
    -*) echo "unknown option: $arg" >&2; exit 2 ;;
    *) ONTOLOGY="$(readlink -f "$arg")" ;;
  esac
done

# quiet Maven, without the colour codes it prints even in batch mode (errors still show)
mvnq() { mvn -q -B "$@" 2>&1 | sed 's/\x1b\[[0-9;]*m//g'; }

# mvn dependency:copy of one artifact (groupId:artifactId:version[:packaging[:classifier]]) into $2
fetch() {
  mvnq -f "$ROOT/pom.xml" -N org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy \
      -Dartifact="$1" -DoutputDirectory="$2" -Dmdep.overWriteReleases=true
}

HOME_DIR="$PROTEGE_DIR/Protege-5.5.0"
if [ ! -x "$HOME_DIR/run.sh" ]; then
  echo "Getting Protege 5.5.0 into $PROTEGE_DIR"
  mkdir -p "$PROTEGE_DIR/download"
  fetch edu.stanford.protege:protege-desktop:5.5.0:zip:platform-independent "$PROTEGE_DIR/download"
  (cd "$PROTEGE_DIR" && unzip -q -o download/protege-desktop-5.5.0-platform-independent.zip)
fi

# Java 17: a Felix that runs on it, and the JAXB/activation bundles the JDK no longer has.
if [ ! -f "$HOME_DIR/bin/.felix-7.0.5" ]; then
  fetch org.apache.felix:org.apache.felix.main:7.0.5 "$PROTEGE_DIR/download"
  cp "$PROTEGE_DIR/download/org.apache.felix.main-7.0.5.jar" "$HOME_DIR/bin/org.apache.felix.main.jar"
  touch "$HOME_DIR/bin/.felix-7.0.5"
fi
for a in javax.xml.bind:jaxb-api:2.3.1 javax.activation:javax.activation-api:1.2.0 \
         com.sun.activation:javax.activation:1.2.0 com.sun.xml.bind:jaxb-impl:2.3.9; do
  IFS=: read -r _ art ver <<<"$a"
  [ -f "$HOME_DIR/bundles/$art-$ver.jar" ] || fetch "$a" "$HOME_DIR/bundles"
done

if [ "$BUILD" = 1 ]; then
  echo "Building the plug-in bundle"
  (cd "$ROOT" && mvnq -pl 004_protege -am package -DskipTests)
fi
BUNDLE="$(ls "$ROOT"/004_protege/target/004_protege-*-protege.jar 2>/dev/null | head -1 || true)"
if [ -z "$BUNDLE" ]; then
  echo "No bundle in 004_protege/target: build it (mvn -pl 004_protege -am package)" >&2
  exit 1
fi
mkdir -p "$HOME_DIR/plugins"
rm -f "$HOME_DIR"/plugins/004_protege-*.jar
cp "$BUNDLE" "$HOME_DIR/plugins/"
echo "Installed $(basename "$BUNDLE") in $HOME_DIR/plugins"

[ "$START" = 1 ] || exit 0

XVFB_PID=""
if [ -z "${DISPLAY:-}" ]; then
  command -v Xvfb >/dev/null || { echo "No DISPLAY and no Xvfb: apt-get install xvfb" >&2; exit 1; }
  export DISPLAY=":${XVFB_DISPLAY:-99}"
  Xvfb "$DISPLAY" -screen 0 1600x1000x24 -nolisten tcp >/dev/null 2>&1 &
  XVFB_PID=$!
  trap '[ -n "$XVFB_PID" ] && kill "$XVFB_PID" 2>/dev/null || true' EXIT
  sleep 2
  echo "Started Xvfb on $DISPLAY (pid $XVFB_PID)"
fi

# Protege's run.sh calls plain java; put the chosen one first on the PATH.
JAVA_BIN="$(command -v "$JAVA")"
export PATH="$(dirname "$(readlink -f "$JAVA_BIN")"):$PATH"
# Java 17 closes the JDK's internal XML serializer that Protege's window layout code uses when it
# saves the layout on exit; without this, File > Exit fails and Protege keeps running.
export CMD_OPTIONS="--add-exports=java.xml/com.sun.org.apache.xml.internal.serialize=ALL-UNNAMED ${JAVA_OPTS:-}"
cd "$HOME_DIR"
echo "Starting Protege (log on the console; Ctrl+C to stop)"
./run.sh ${ONTOLOGY:+"$ONTOLOGY"}
