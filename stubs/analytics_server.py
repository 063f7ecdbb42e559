#!/usr/bin/env python3
# Stand-in for the analytics server at sys.analytics.url (drarania.analytics.HttpAnalyticsSink).
# Takes the events the sink posts (form body id=<client id>&name=<EVENT>&<field>=<value>...; a GET
# query string is read the same way) at any path, answers 200 at once, and appends one JSON line per
# event to the record file: method, path, id, name, fields, agent (User-Agent).
# Usage: python3 stubs/analytics_server.py PORT RECORD_FILE   (listens on 127.0.0.1:PORT)
# Client side: sys.analytics.url=http://127.0.0.1:PORT/desktop/ in drarania.conf
import json
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.record(urlsplit(self.path).query)

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        self.record(self.rfile.read(length).decode("utf-8", "replace"))

    def record(self, form):
        fields = dict(parse_qsl(form, keep_blank_values=True))
        entry = {
            "method": self.command,
            "path": urlsplit(self.path).path,
            "id": fields.pop("id", None),
            "name": fields.pop("name", None),
            "fields": fields,
            "agent": self.headers.get("User-Agent"),
        }
        self.send_response(200)
        self.send_header("Content-Length", "0")
        self.end_headers()
        with LOCK, open(RECORD, "a") as f:
            f.write(json.dumps(entry) + "\n")
        print("%s %s" % (entry["id"], entry["name"]), flush=True)

    def log_message(self, fmt, *args):
        pass


if __name__ == "__main__":
    if len(sys.argv) != 3:
        sys.exit("usage: analytics_server.py PORT RECORD_FILE")
    port, RECORD = int(sys.argv[1]), sys.argv[2]
    LOCK = threading.Lock()
    print("analytics stand-in on 127.0.0.1:%d, recording to %s" % (port, RECORD), flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
