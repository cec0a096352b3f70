#!/usr/bin/env bash
# The start command: brings up what the app needs (this machine's XMPP server; the API stand-in
# server starts inside the run) and starts the app from its launcher, SplashActivity, in
# Robolectric. Prints the texts of the first screen and where its screenshot is.
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/xmpp/start-prosody.sh
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
