#!/usr/bin/env bash
# Serves a small in-memory RDF dataset over SPARQL on this machine (loopback only), for the
# plug-in's "Query SPARQL Endpoint" option of the SPARQL query window.
#
#   scripts/run-fuseki.sh [--port N] [DATA-FILE]
#
#   --port N    the port to listen on (default 3030)
#   DATA-FILE   an RDF file (Turtle, N-Triples, RDF/XML, ...) loaded into the in-memory dataset;
#               without it a small sample (a few people and what they know) is written to
#               $FUSEKI_DIR/sample.ttl and served
#
# Environment:
#   FUSEKI_DIR  where the server jar and the sample go (default: <checkout>/target/fuseki)
#   JAVA        the java to run (default: java on the PATH; Java 17 was checked)
#
# What it does: fetches org.apache.jena:jena-fuseki-server:3.17.0 (a runnable jar) from Maven
# Central with Maven, then runs it in the foreground with --localhost (binds 127.0.0.1 only) and
# --file, which loads the file into an in-memory, read-only dataset named /ds. The endpoint to type
# in the plug-in is then  http://localhost:3030/ds/sparql  (also /ds/query). Ctrl+C stops it.
set -euo pipefail

ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
FUSEKI_DIR="${FUSEKI_DIR:-$ROOT/target/fuseki}"
JAVA="${JAVA:-java}"
VERSION=3.17.0
PORT=3030
DATA=""
while [ $# -gt 0 ]; do
  case "$1" in
    --port) PORT="$2"; shift ;;
    -*) echo "unknown option: $1" >&2; exit 2 ;;
    *) DATA="$(readlink -f "$1")" ;;
  esac
  shift
done

JAR="$FUSEKI_DIR/jena-fuseki-server-$VERSION.jar"
if [ ! -f "$JAR" ]; then
  echo "Getting jena-fuseki-server $VERSION into $FUSEKI_DIR"
  mkdir -p "$FUSEKI_DIR"
  mvn -q -B -f "$ROOT/pom.xml" -N org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy \
      -Dartifact="org.apache.jena:jena-fuseki-server:$VERSION" -DoutputDirectory="$FUSEKI_DIR" \
      -Dmdep.overWriteReleases=true 2>&1 | sed 's/\x1b\[[0-9;]*m//g'
fi

if [ -z "$DATA" ]; then
  DATA="$FUSEKI_DIR/sample.ttl"
  mkdir -p "$FUSEKI_DIR"
  cat > "$DATA" <<'EOF'
@prefix ex:   <http://example.org/people#> .
@prefix foaf: <http://xmlns.com/foaf/0.1/> .
@prefix rdfs: <http://www.w3.org/2000/01/rdf-schema#> .

ex:Person  rdfs:subClassOf foaf:Agent .
ex:alice   a ex:Person ; foaf:name "Alice" ; foaf:age 34 ; foaf:knows ex:bob , ex:carol .
ex:bob     a ex:Person ; foaf:name "Bob"   ; foaf:age 27 ; foaf:knows ex:carol .
ex:carol   a ex:Person ; foaf:name "Carol" ; foaf:age 45 .
ex:dave    a ex:Person ; foaf:name "Dave"  ; foaf:age 19 ; foaf:knows ex:alice .
EOF
fi

# The server keeps its run area (logs, system files) in the working directory.
cd "$FUSEKI_DIR"
echo "Serving $DATA as http://localhost:$PORT/ds/sparql (loopback only; Ctrl+C to stop)"
exec "$JAVA" -jar "$JAR" --localhost --port "$PORT" --file "$DATA" /ds
