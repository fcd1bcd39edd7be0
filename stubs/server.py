#!/usr/bin/env python3
"""Stand-in for the app's content server: serves content.json and the files beside it.

    python3 stubs/server.py PORT

POST /api/streams          form field "params" = [{"idProject": ...}]
                           -> {"result": "success", "value": "<JSON text of every stream group>"}
POST /api/streams/search   form field "params" = [{"idProject": ..., "searchString": ...}]
                           -> the same answer, holding only the items whose title, subtitle or
                              content holds the term (case aside), each with the text it was
                              found in as "foundString"; one group a stream with matches
GET  /v6/<name>, /uploads/<name>   the media and picture files in files/
"""
import json
import os
import sys
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
FILES = os.path.join(HERE, "files")


def load_content():
    with open(os.path.join(HERE, "content.json"), encoding="utf-8") as f:
        return json.load(f)


def search(groups, term):
    term = term.lower()
    found = []
    for group in groups:
        items = []
        for item in group["productitems"]:
            text = next((item[k] for k in ("title", "subtitle", "content") if term in item[k].lower()), None)
            if text is not None:
                items.append({"idItem": item["idItem"], "title": item["title"], "foundString": text})
        if items:
            found.append({"productstream": group["productstream"], "productitems": items})
    return found


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, content_type):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        form = urllib.parse.parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8"))
        try:
            params = json.loads(form["params"][0])[0]
        except (KeyError, IndexError, ValueError):
            return self.send(400, b'{"result": "error"}', "application/json")
        groups = load_content()
        if self.path == "/api/streams/search":
            groups = search(groups, params.get("searchString", ""))
        elif self.path != "/api/streams":
            return self.send(404, b'{"result": "error"}', "application/json")
        answer = {"result": "success", "value": json.dumps(groups)}
        self.send(200, json.dumps(answer).encode("utf-8"), "application/json")

    def do_GET(self):
        prefix, _, name = self.path.lstrip("/").partition("/")
        path = os.path.join(FILES, os.path.basename(urllib.parse.unquote(name)))
        if prefix not in ("v6", "uploads") or not os.path.isfile(path):
            return self.send(404, b"not found", "text/plain")
        with open(path, "rb") as f:
            self.send(200, f.read(), "application/octet-stream")


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("content server on 127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()
