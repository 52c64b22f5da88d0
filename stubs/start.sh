#!/bin/bash
# Starts the stand-ins for the hosts and devices SystemBridge talks to (see stubs/server/server.js, stubs/native,
# stubs/cups, stubs/bin/reg): builds the native printer libraries into lib/, makes the TLS files, sets up CUPS
# with one "arquivo" queue per printer model, starts Xvfb :99 + trayer when DISPLAY is unset, and starts the
# Node back-office stand-in. Idempotent: run it again at any time. Needs root (CUPS backend, port 443).
set -euo pipefail

ROOT=$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)
cd "$ROOT"
OUT=stubs/out
TLS=stubs/tls
log() { echo "[start.sh] $*"; }
falha() { echo "[start.sh] ERRO: $*" >&2; exit 1; }
aberta() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
vivo() { [ -s "$1" ] && kill -0 "$(cat "$1")" 2>/dev/null; }

[ "$(id -u)" -eq 0 ] || falha "needs root (CUPS backend, port 443)"
mkdir -p lib "$OUT/cups"

# 1. Native printer libraries (built to a temp name, then moved, so a running JVM keeps its mapped copy).
construir() {
    local fonte=$1 destino=$2
    if [ ! -e "$destino" ] || [ "$fonte" -nt "$destino" ] || [ stubs/native/porta.h -nt "$destino" ]; then
        gcc -O2 -Wall -shared -fPIC -o "$destino.tmp" "$fonte"
        mv -f "$destino.tmp" "$destino"
        log "built $destino"
    fi
}
construir stubs/native/mp2032.c lib/libMP2032.so
construir stubs/native/darumaframework.c lib/libDarumaFrameWork.so

# 2. Hosts file for the JVM (-Djdk.net.hosts.file=stubs/hosts): the back office, socket and vendor hosts, and
# this machine's own name (the program registers itself under it), all on the local stand-ins.
printf '%s\n' "# Stand-in for DNS, written by stubs/start.sh" \
    "127.0.0.1 localhost qa.bridge.example prod.bridge.example api.vendor.example $(hostname)" >stubs/hosts

# 3. Node dependencies.
if [ ! -d stubs/server/node_modules ]; then
    log "npm ci in stubs/server"
    (cd stubs/server && npm ci --no-audit --no-fund --loglevel=error)
fi

# 4. TLS: self-signed certificate for the stand-in hosts, and a JKS truststore for the JVM.
mkdir -p "$TLS"
if [ ! -s "$TLS/server.key" ] || [ ! -s "$TLS/server.crt" ]; then
    log "making $TLS/server.crt"
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -sha256 \
        -keyout "$TLS/server.key" -out "$TLS/server.crt" -subj "/CN=qa.bridge.example/O=SystemBridge stand-ins" \
        -addext "subjectAltName=DNS:qa.bridge.example,DNS:prod.bridge.example,DNS:api.vendor.example,DNS:localhost,IP:127.0.0.1" \
        -addext "extendedKeyUsage=serverAuth" 2>/dev/null
    rm -f "$TLS/truststore.jks"
fi
if [ ! -s "$TLS/truststore.jks" ]; then
    log "making $TLS/truststore.jks"
    keytool -importcert -noprompt -alias systembridge-stubs -file "$TLS/server.crt" \
        -keystore "$TLS/truststore.jks" -storetype JKS -storepass changeit >/dev/null 2>&1
fi

# 5. CUPS: backend, scheduler, one raw queue per printer model of the seed.
install -m 0700 -o root -g root stubs/cups/arquivo /usr/lib/cups/backend/arquivo
if ! lpstat -r 2>/dev/null | grep -q 'is running'; then
    log "starting cupsd"
    mkdir -p /run/cups
    cupsd
    for _ in $(seq 1 50); do lpstat -r 2>/dev/null | grep -q 'is running' && break; sleep 0.2; done
    lpstat -r 2>/dev/null | grep -q 'is running' || falha "cupsd did not start"
fi
modelos=$(node -e 'const s=require(process.argv[1]);for(const m of s.lib_systray.lib_impressora_modelo)console.log(m.nome)' "$ROOT/stubs/server/seed.json")
for nome in $modelos; do
    lpadmin -p "$nome" -E -v "arquivo:$ROOT/$OUT/cups/$nome" 2>&1 | grep -v -i 'deprecated' >&2 || true
    lpstat -p "$nome" >/dev/null 2>&1 || falha "CUPS queue $nome was not created"
done
log "CUPS queues: $(echo $modelos)"

# 6. Display and system tray when no DISPLAY is given.
if [ -z "${DISPLAY:-}" ]; then
    if ! xdpyinfo -display :99 >/dev/null 2>&1; then
        if [ -e /tmp/.X99-lock ] && ! kill -0 "$(tr -d ' ' </tmp/.X99-lock)" 2>/dev/null; then
            rm -f /tmp/.X99-lock /tmp/.X11-unix/X99
        fi
        log "starting Xvfb :99"
        setsid nohup Xvfb :99 -screen 0 1280x800x24 -nolisten tcp >"$OUT/xvfb.log" 2>&1 </dev/null &
        echo $! >"$OUT/xvfb.pid"
        for _ in $(seq 1 50); do xdpyinfo -display :99 >/dev/null 2>&1 && break; sleep 0.2; done
        xdpyinfo -display :99 >/dev/null 2>&1 || falha "Xvfb :99 did not start (see $OUT/xvfb.log)"
    fi
    if ! vivo "$OUT/trayer.pid" && ! pgrep -x trayer >/dev/null; then
        log "starting trayer on :99"
        DISPLAY=:99 setsid nohup trayer --edge top --align right --widthtype request --height 24 \
            --SetDockType true --SetPartialStrut true --transparent false >"$OUT/trayer.log" 2>&1 </dev/null &
        echo $! >"$OUT/trayer.pid"
        sleep 1
        kill -0 "$(cat "$OUT/trayer.pid")" 2>/dev/null || falha "trayer did not start (see $OUT/trayer.log)"
    fi
fi

# 7. The back-office stand-in (REST 8080, socket.io 8000, Microtef 8583, vendor 443, GP).
if ! aberta 8080; then
    log "starting stubs/server/server.js (log $OUT/server.log)"
    setsid nohup node stubs/server/server.js >>"$OUT/server.log" 2>&1 </dev/null &
    echo $! >"$OUT/server.pid"
fi
limite=$((SECONDS + 30))
for porta in 8080 8000 8583 443; do
    until aberta "$porta"; do
        [ "$SECONDS" -lt "$limite" ] || { tail -n 20 "$OUT/server.log" >&2; falha "port $porta is not listening after 30 s"; }
        sleep 0.2
    done
done
log "ready: REST http://127.0.0.1:8080, socket.io https://qa.bridge.example:8000/systembridge, Microtef http://127.0.0.1:8583/microtef, https://api.vendor.example/lib_systembridge.php"
