#!/usr/bin/env bash
# Starts the content server stand-in (ContentServer.java) in the background, on the base URL of
# the app's setting server_url, unless something answers there already; then waits for it.
cd "$(dirname "$0")/.." || exit 1
url=$(sed -n 's#.*name="server_url"[^>]*>\(.*\)</string>.*#\1#p' src/main/res/values/strings.xml)
address=${url#*://}
address=${address%%/*}
answers() { (exec 3<>"/dev/tcp/${address%:*}/${address##*:}") 2>/dev/null; }
if ! answers; then
    nohup java stubs/ContentServer.java "$url" stubs/content.txt \
        > "${TMPDIR:-/tmp}/wishes-content-server.log" 2>&1 < /dev/null &
    for _ in $(seq 100); do answers && break; sleep 0.2; done
fi
answers || { echo "the content server did not start on $url" >&2; exit 1; }
