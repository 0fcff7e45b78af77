#!/usr/bin/env python3
"""Stand-in for the app's outside servers, for runs and tests on this machine (see README).

Every outside server the app talks to is served here on one port, each under its own path prefix
(BuildConfig: SERVERS_URL + the server's prefix). Each area is a module of this folder with a
ROUTES list of (method, path regex, handler); a handler takes a Request and returns
(status, content type, body) or a Response.

Usage: python3 stubs/standin.py [--port 18090]
"""
import argparse
import importlib
import json
import os
import re
import struct
import sys
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, HERE)

# The areas served; each module adds its ROUTES.
AREAS = ["backend", "catalogue", "auth", "donation", "media", "player", "livetv"]


class Request:
    def __init__(self, handler, body):
        url = urlparse(handler.path)
        self.method = handler.command
        self.path = url.path
        self.query = {k: v[-1] for k, v in parse_qs(url.query).items()}
        self.headers = handler.headers
        self.body = body
        self.base = "http://%s" % handler.headers.get("Host", "127.0.0.1")

    def json(self):
        try:
            return json.loads(self.body or b"{}")
        except ValueError:
            return {}


class Response:
    def __init__(self, status=200, content_type="application/json", body=b"", headers=None):
        self.status, self.content_type, self.body = status, content_type, body
        self.headers = headers or {}


def json_reply(data, status=200):
    return Response(status, "application/json", json.dumps(data).encode())


def image(req, key):
    """A handler for a plain placeholder image made at request time: a PNG of one solid colour, by key."""
    width, height = 200, 300
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = (b"\0" + zlib.crc32(key.encode()).to_bytes(4, "big")[1:] * width) * height
    return Response(200, "image/png", b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
                    + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def load_routes():
    routes = []
    for name in AREAS:
        for method, pattern, fn in importlib.import_module(name).ROUTES:
            routes.append((method, re.compile(pattern + "$"), fn))
    return routes


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    routes = []

    def handle_any(self):
        length = int(self.headers.get("Content-Length") or 0)
        req = Request(self, self.rfile.read(length) if length else b"")
        for method, pattern, fn in self.routes:
            match = pattern.match(req.path)
            if match and (method == req.method or (method == "GET" and req.method == "HEAD")):
                reply = fn(req, *match.groups())
                break
        else:
            reply = json_reply({"message": "not found: " + req.path}, 404)
        if not isinstance(reply, Response):
            reply = Response(*reply)
        self.send_response(reply.status)
        self.send_header("Content-Type", reply.content_type)
        for key, value in reply.headers.items():
            self.send_header(key, value)
        self.send_header("Content-Length", str(len(reply.body)))
        self.end_headers()
        if req.method != "HEAD":
            if isinstance(reply.body, bytes):
                self.wfile.write(reply.body)
            else:
                # A streamed body (media.py's files): written chunk by chunk; the client may hang up.
                try:
                    for chunk in reply.body:
                        self.wfile.write(chunk)
                except (BrokenPipeError, ConnectionResetError):
                    self.close_connection = True

    do_GET = do_POST = do_PUT = do_PATCH = do_DELETE = do_HEAD = handle_any

    def log_message(self, fmt, *args):
        if os.environ.get("STANDIN_LOG"):
            sys.stderr.write("standin: " + fmt % args + "\n")


def main():
    # The area modules import this file as "standin": make that this running module.
    sys.modules["standin"] = sys.modules[__name__]
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=18090)
    args = parser.parse_args()
    Handler.routes = load_routes()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("standin listening on %d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
