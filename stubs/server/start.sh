#!/usr/bin/env bash
# Starts the server stand-in on https://127.0.0.1:443 (as root), making its self-signed
# certificate for api.transit.example and transit-data.example and the client's truststore when
# missing. With a command, it runs the command while the server runs, then stops the server and
# exits with the command's status; without one, the server runs in the foreground.
set -eu
cd "$(dirname "$0")/../.."
S=stubs/server
if [ ! -f $S/server.p12 ] || [ ! -f $S/truststore.jks ]; then
    rm -f $S/server.p12 $S/truststore.jks $S/server.crt
    keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=api.transit.example" \
        -ext "SAN=dns:api.transit.example,dns:transit-data.example,dns:localhost" \
        -keystore $S/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
    keytool -exportcert -alias server -keystore $S/server.p12 -storepass changeit -rfc -file $S/server.crt
    keytool -importcert -noprompt -alias server -file $S/server.crt \
        -keystore $S/truststore.jks -storetype JKS -storepass changeit
fi
if [ $# -eq 0 ]; then
    exec java $S/Server.java
fi
java $S/Server.java &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for _ in $(seq 120); do
    (echo > /dev/tcp/127.0.0.1/443) 2>/dev/null && break
    kill -0 $server 2>/dev/null || { echo "server stand-in did not start" >&2; exit 1; }
    sleep 0.5
done
"$@"
