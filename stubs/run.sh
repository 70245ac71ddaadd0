#!/bin/bash
# Starts the stand-ins of the app's servers (stubs/server/StubServers.java) on this machine: the
# database (H2 standing in for SQL Server, port 9092, holding src/main/sql/schema.sql and the demo
# rows of stubs/demo-data.sql), the SMTP server (3025) and the web server (8089).
#   bash stubs/run.sh                in the foreground; Ctrl-C stops them
#   bash stubs/run.sh --background   in the background unless port 9092 already listens; returns
#                                    once they listen (log: target/stubs/stubs.log)
set -e
cd "$(dirname "$0")/.."

if [ ! -s target/stubs.cp ] || [ pom.xml -nt target/stubs.cp ]; then
    mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/stubs.cp -Dmdep.includeScope=test
fi
rm -rf target/stubs-classes
mkdir -p target/stubs-classes target/stubs
javac -encoding UTF-8 -nowarn -d target/stubs-classes -cp "$(cat target/stubs.cp)" stubs/server/*.java
run=(java -cp "target/stubs-classes:$(cat target/stubs.cp)" stubs.StubServers)

if [ "$1" != "--background" ]; then
    exec "${run[@]}"
fi

listening() {
    (exec 3<>"/dev/tcp/localhost/$1") 2>/dev/null
}

if listening 9092; then
    echo "Port 9092 already listens: the stand-ins are running"
    exit 0
fi
nohup "${run[@]}" > target/stubs/stubs.log 2>&1 &
pid=$!
for i in $(seq 1 240); do
    if listening 9092 && listening 3025 && listening 8089 && grep -q "Demo data loaded" target/stubs/stubs.log; then
        grep -v SLF4J target/stubs/stubs.log
        echo "Running in the background as process $pid (stop: kill $pid)"
        exit 0
    fi
    if ! kill -0 "$pid" 2>/dev/null; then
        cat target/stubs/stubs.log
        echo "The stand-ins did not start" >&2
        exit 1
    fi
    sleep 0.5
done
echo "The stand-ins did not listen within 2 minutes, see target/stubs/stubs.log" >&2
exit 1
