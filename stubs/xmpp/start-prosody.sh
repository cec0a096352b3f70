#!/usr/bin/env bash
# Sets up and starts this machine's XMPP server for the app: Debian's prosody with the app's virtual
# host xmpp.server.example, TLS required, and a certificate of its own. Writes a Java trust store
# holding that certificate, which the JVM running the app is given through javax.net.ssl.trustStore.
set -euo pipefail
host=xmpp.server.example
sudo=""; [ "$(id -u)" = 0 ] || sudo=sudo
if ! command -v prosodyctl >/dev/null || ! command -v openssl >/dev/null; then
  $sudo apt-get update -qq && $sudo apt-get install -y -qq prosody openssl
fi
certs=/etc/prosody/certs
if [ ! -f $certs/$host.crt ]; then
  $sudo openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=$host" \
    -addext "subjectAltName=DNS:$host" -keyout $certs/$host.key -out $certs/$host.crt 2>/dev/null
  $sudo chown prosody:prosody $certs/$host.key $certs/$host.crt
  $sudo chmod 640 $certs/$host.key
fi
$sudo tee /etc/prosody/conf.d/$host.cfg.lua >/dev/null <<CFG
VirtualHost "$host"
  ssl = { certificate = "$certs/$host.crt"; key = "$certs/$host.key"; }
CFG
$sudo mkdir -p /run/prosody && $sudo chown prosody:prosody /run/prosody
if ! $sudo prosodyctl status >/dev/null 2>&1; then
  $sudo prosodyctl start >/dev/null
fi
for i in $(seq 1 50); do (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && break; sleep 0.2; done
store=/etc/prosody/certs/$host.jks
if [ ! -f $store ]; then
  $sudo keytool -importcert -noprompt -alias $host -file $certs/$host.crt -keystore $store -storetype JKS -storepass changeit >/dev/null 2>&1
  $sudo chmod 644 $store
fi
echo "prosody runs on 127.0.0.1:5222 for $host; trust store $store"
