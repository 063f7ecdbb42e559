#!/usr/bin/env python3
# Stand-in for the filter service of drarania.session.filtering.FilterManagementImpl, whose URLs are
# fixed in the code: http://cdn.vpnclient.example/service/filter.php?filter=N (applyFilter) and
# .../service/disable.php (reconfigure). The JVM reaches it as an HTTP proxy, so requests come with
# absolute URIs (plain paths are taken too). Each call answers 200 with first body line "Success"
# (filter.php with a filter that is not an integer gets 400), keeps the state it sets, and appends
# one line per call to RECORD_FILE.
# Usage: python3 stubs/filter_service.py PORT RECORD_FILE   (listens on 127.0.0.1:PORT)
# Client side: java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT ...
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

STATE = {"filter": None}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        host = url.netloc or self.headers.get("Host", "")
        if url.path == "/service/filter.php":
            value = parse_qs(url.query).get("filter", [""])[0]
            try:
                STATE["filter"] = int(value)
                status, body = 200, "Success\nfilter %d\n" % STATE["filter"]
            except ValueError:
                status, body = 400, "Bad filter %r\n" % value
        elif url.path == "/service/disable.php":
            STATE["filter"] = None
            status, body = 200, "Success\nfilters disabled\n"
        else:
            status, body = 404, "Not found\n"
        data = body.encode()
        self.send_response(status)
        self.send_header("Content-Type", "text/plain")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)
        line = "%s GET host=%s path=%s query=%s agent=%s -> %d filter=%s" % (
            time.strftime("%H:%M:%S"), host, url.path, url.query, self.headers.get("User-Agent"),
            status, STATE["filter"])
        with open(RECORD, "a") as f:
            f.write(line + "\n")
        print(line, flush=True)

    def log_message(self, fmt, *args):
        pass


if __name__ == "__main__":
    if len(sys.argv) != 3:
        sys.exit("usage: filter_service.py PORT RECORD_FILE")
    port, RECORD = int(sys.argv[1]), sys.argv[2]
    print("filter-service stand-in on 127.0.0.1:%d (use as http proxy), recording to %s" % (port, RECORD),
          flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
