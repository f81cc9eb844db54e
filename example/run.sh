#!/usr/bin/env bash
# Runs the example against the indexer stand-in, after the build (mvn -B verify).
# Usage: bash example/run.sh <query text>; INDEXER_PORT sets the stand-in's port (default 8089).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -Dstyle.color=never dependency:build-classpath -Dmdep.outputFile=target/classpath
classpath="target/classes:$(cat target/classpath)"
port=${INDEXER_PORT:-8089}
java -cp "$classpath" com.jalnelin.sherlock.indexer.IndexerStandIn "$port" &
standIn=$!
trap 'kill $standIn' EXIT
until (exec 3<>"/dev/tcp/localhost/$port") 2>/dev/null; do sleep 0.2; done
java -cp "$classpath" -Dsherlock.indexer.url="http://localhost:$port/" \
    com.jalnelin.sherlock.client.example.ContentSearchExample "$@"
