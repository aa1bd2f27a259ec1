#!/usr/bin/env bash
# Builds and starts the backend stand-in (Backend.java, in place of the app's server) in its own
# process: compiles it, makes its key pair and the app's trust store with keytool (SAN = the hosts
# in ./hosts), starts it and waits until it has written TARGET/backend/hosts for -Djdk.net.hosts.file.
# It stops when the process PID (default: the caller, e.g. Maven) ends.
# Usage: start.sh TARGET [PID]
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"; out="$1/backend"; parent="${2:-$PPID}"
mkdir -p "$out/classes"
javac -nowarn -d "$out/classes" "$here/Backend.java"
if [ ! -f "$out/trust.p12" ]; then
  san=$(grep -v '^#' "$here/hosts" | awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (i > 2 ? "," : ""), $i}')
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.example \
    -ext "SAN=$san" -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -noprompt
  keytool -exportcert -alias backend -keystore "$out/server.p12" -storepass changeit -file "$out/backend.cer"
  keytool -importcert -alias backend -file "$out/backend.cer" -keystore "$out/trust.p12" -storetype PKCS12 \
    -storepass changeit -noprompt
fi
rm -f "$out/hosts"
java -cp "$out/classes" Backend "$here" "$out" "$parent" >"$out/log" 2>&1 </dev/null &
for _ in $(seq 300); do
  [ -s "$out/hosts" ] && exit 0
  kill -0 $! 2>/dev/null || break
  sleep 0.1
done
cat "$out/log" >&2; echo "backend stand-in did not start" >&2; exit 1
