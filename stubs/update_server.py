#!/usr/bin/env python3
# Stand-in for the update server named by sys.updatesServer (drarania.util.UpdateChecker).
# GET /                        -> the newest version, one line (e.g. "2.9.11")
# GET /drarania-<version>.jar  -> the package file given on the command line
# Usage: python3 stubs/update_server.py VERSION PACKAGE_FILE [PORT]   (listens on 127.0.0.1, port 8780)
# Client side: sys.updatesServer=http://127.0.0.1:PORT/  and sys.updates=auto|ask
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        if self.path == "/":
            self.reply("text/plain", (VERSION + "\n").encode())
        elif self.path == "/drarania-" + VERSION + ".jar":
            with open(PACKAGE, "rb") as f:
                self.reply("application/java-archive", f.read())
        else:
            self.send_error(404)

    def reply(self, ctype, body):
        self.send_response(200)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    if len(sys.argv) < 3:
        sys.exit("usage: update_server.py VERSION PACKAGE_FILE [PORT]")
    VERSION, PACKAGE = sys.argv[1], sys.argv[2]
    port = int(sys.argv[3]) if len(sys.argv) > 3 else 8780
    print("update server on 127.0.0.1:%d, version %s, package %s" % (port, VERSION, PACKAGE), flush=True)
    HTTPServer(("127.0.0.1", port), Handler).serve_forever()
