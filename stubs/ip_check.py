#!/usr/bin/env python3
# Stand-in for the IP-check service at sys.ipUrl (drarania.ConnectionWatcherThread through
# drarania.util.ContentFetcher): GET <path>?id=<client id> is answered 200, Content-Type exactly
# "text/html", with the caller's address as this server sees it (a dotted IPv4).
# The watcher only asks whether the answer is an IPv4 address: one is ENABLED, anything else LIMITED
# (and counted until ConnectionLossHandler reconnects). MODE makes each branch reachable:
#   echo  (default) the caller's address           -> ENABLED
#   notip 200 text/html with a body that is no IP  -> "Response was not an IP address", LIMITED
#   error 503                                      -> the fetch fails, LIMITED
# Stopping it (connection refused) is a failure too. Each request is appended to RECORD_FILE.
# Usage: python3 stubs/ip_check.py PORT RECORD_FILE [echo|notip|error]   (listens on 127.0.0.1:PORT)
# Client side: sys.ipUrl=http://127.0.0.1:PORT/ip.php in drarania.conf
# (sys.handleLimitedConnection=true for the watcher to act on the answer).
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        client_id = parse_qs(url.query).get("id", [""])[0]
        if MODE == "error":
            status, body = 503, b"unavailable\n"
        elif MODE == "notip":
            status, body = 200, b"<html><body>no address here</body></html>\n"
        else:
            status, body = 200, (self.client_address[0] + "\n").encode()
        self.send_response(status)
        self.send_header("Content-Type", "text/html")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)
        line = "%s %s path=%s id=%s agent=%s -> %d %s" % (
            time.strftime("%H:%M:%S"), self.client_address[0], url.path, client_id,
            self.headers.get("User-Agent"), status, body.decode().strip())
        with open(RECORD, "a") as f:
            f.write(line + "\n")
        print(line, flush=True)

    def log_message(self, fmt, *args):
        pass


if __name__ == "__main__":
    if len(sys.argv) not in (3, 4) or (len(sys.argv) == 4 and sys.argv[3] not in ("echo", "notip", "error")):
        sys.exit("usage: ip_check.py PORT RECORD_FILE [echo|notip|error]")
    port, RECORD = int(sys.argv[1]), sys.argv[2]
    MODE = sys.argv[3] if len(sys.argv) == 4 else "echo"
    print("ip-check stand-in on 127.0.0.1:%d, mode %s, recording to %s" % (port, MODE, RECORD), flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
