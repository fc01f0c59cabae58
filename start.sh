#!/usr/bin/env bash
# Starts the app: the stand-in servers, then MainActivity under Robolectric (the app's host),
# and writes a PNG of the screen to the path it prints. Robolectric draws real pixels with its
# native graphics, which it ships for x86_64 Linux; elsewhere the PNG is written without them.
# Exits with Maven's status; unzip's "caution:" lines (on stderr) are dropped.
set -o pipefail
cd "$(dirname "$0")"
mode=LEGACY
[ "$(uname -s)-$(uname -m)" = Linux-x86_64 ] && mode=NATIVE
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Drobolectric.graphicsMode=$mode "$@" 2>&1 | { grep -v "caution: " || true; }
