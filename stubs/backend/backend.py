# Stand-in for the app's channel backend, which can't be had here.
# Serves GET /api/v1/{channels,search,refreshChannel,generateToken} from channels.json
# (re-read on every request) and GET /thumbs/<file>.png from thumbs/, both beside this file.
# Usage (from the repo root): python3 stubs/backend/backend.py [--port 8080]
import json
import os
import sys
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA_FILE = os.path.join(HERE, "channels.json")
THUMBS_DIR = os.path.join(HERE, "thumbs")


def load_channels(host):
    """Read the data file and turn relative pictureThumb paths into absolute URLs."""
    with open(DATA_FILE, encoding="utf-8") as f:
        channels = json.load(f)["channels"]
    for ch in channels:
        pic = ch.get("pictureThumb")
        if isinstance(pic, str) and "://" not in pic:
            ch["pictureThumb"] = "http://%s/%s" % (host, pic.lstrip("/"))
    return channels


class Handler(BaseHTTPRequestHandler):
    def send_body(self, status, body, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, payload):
        # The client checks meta.code, so the HTTP status stays 200 even for meta errors.
        self.send_body(200, json.dumps(payload).encode("utf-8"), "application/json")

    def not_found(self):
        self.send_body(404, b"not found\n", "text/plain")

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path.startswith("/thumbs/"):
            return self.serve_thumb(url.path[len("/thumbs/"):])
        if not url.path.startswith("/api/v1/"):
            return self.not_found()
        endpoint = url.path[len("/api/v1/"):]
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        host = self.headers.get("Host") or "%s:%d" % self.server.server_address[:2]
        channels = load_channels(host)

        if endpoint == "channels":
            # The optional "language" parameter is accepted but does not filter anything.
            response = {"channels": channels}
        elif endpoint == "search":
            q = query.get("name", "").lower()
            response = {"channels": [c for c in channels if q in c.get("name", "").lower()]}
        elif endpoint == "refreshChannel":
            name = query.get("name", "").lower()
            match = [c for c in channels if c.get("name", "").lower() == name]
            if not match:
                return self.send_json({"meta": {"code": 404}})
            response = {"channel": match[0]}
        elif endpoint == "generateToken":
            response = {"token": "v1." + uuid.uuid4().hex}
        else:
            return self.not_found()
        self.send_json({"meta": {"code": 200}, "response": response})

    def serve_thumb(self, name):
        # Only plain file names inside thumbs/ are served.
        if not name.endswith(".png") or name != os.path.basename(name):
            return self.not_found()
        path = os.path.join(THUMBS_DIR, name)
        if not os.path.isfile(path):
            return self.not_found()
        with open(path, "rb") as f:
            self.send_body(200, f.read(), "image/png")


def main():
    port = 8080
    args = sys.argv[1:]
    if args[:1] == ["--port"] and len(args) == 2:
        port = int(args[1])
    elif args:
        sys.exit("usage: python3 stubs/backend/backend.py [--port 8080]")
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("backend stand-in listening on http://127.0.0.1:%d" % port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
