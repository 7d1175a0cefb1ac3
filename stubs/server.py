#!/usr/bin/env python3
"""Stand-in for the app's API server, which can't be had here.

    python3 stubs/server.py USERS.json [FOLDER]

Listens on 127.0.0.1 port 80 (stubs/hosts points the names that the app calls at it). It answers
from the users data file, keyed by uid, and keeps its changes in memory; other paths are files
under FOLDER (the data file's folder by default): avatars, /download/ apks. Every reply is a
packet {"result", "code", "message", "data"}, code E0000000 for success. Each request is printed.
"""
import json
import os
import sys
import threading
from email.parser import BytesParser
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

with open(sys.argv[1], encoding="utf-8") as f:
    users = json.load(f)
folder = sys.argv[2] if len(sys.argv) > 2 else os.path.dirname(os.path.abspath(sys.argv[1]))
mode_counts = {}
# Each handler runs in its own thread: one line is printed whole, or requests' lines interleave.
print_lock = threading.Lock()


def log(*args):
    with print_lock:
        print(*args, flush=True)


def ok(data):
    return {"result": "ok", "code": "E0000000", "message": "操作成功", "data": data}


def error(code, message):
    return {"result": "error", "code": code, "message": message}


def user_of(q):
    return users.get(q.get("uid", ""))


def user_info(q, user):
    return ok(user)


def follow(q, user, followed):
    if user.get("is_followed", False) != followed:
        user["is_followed"] = followed
        user["fans_count"] = user.get("fans_count", 0) + (1 if followed else -1)
    return ok({"is_followed": followed, "fans_count": user["fans_count"]})


def clear_count(q, user):
    user.setdefault("unread", {})[q.get("type", "")] = 0
    return ok({"type": q.get("type", ""), "count": 0})


def my_favor(q, user):
    if "favorite" not in user:
        return error("E0000102", "没有收藏")
    return ok({"favorite_type": {t: {"num": n} for t, n in user["favorite"].items()}})


def change_mode(q):
    mode = q.get("mode", "")
    mode_counts[mode] = mode_counts.get(mode, 0) + 1
    return ok({"mode": mode, "count": mode_counts[mode]})


def receive_confirm(q):
    if not q.get("sendno", "").isdigit():
        return error("E0000301", "sendno 无效")
    return ok({"sendno": int(q["sendno"])})


USER_ACTIONS = {
    ("user", "api_user_info"): user_info,
    ("follow", "api_add_follow"): lambda q, u: follow(q, u, True),
    ("follow", "api_del_follow"): lambda q, u: follow(q, u, False),
    ("message", "api_clear_count"): clear_count,
    ("myfavor", "api_my_favor"): my_favor,
}
ACTIONS = {
    ("stat", "api_change_mode"): change_mode,
    ("push", "api_receive_confirm"): receive_confirm,
}


class Handler(SimpleHTTPRequestHandler):
    def __init__(self, *args, **kwargs):
        super().__init__(*args, directory=folder, **kwargs)

    def reply(self, packet):
        body = json.dumps(packet, ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)
        log("  ->", packet["code"])

    def do_GET(self):
        url = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path == "/cl.php":
            return self.reply(ok({"et": q.get("et", ""), "c": q.get("c", ""), "url": q.get("url", "")}))
        if "abaca_module" not in q:
            return super().do_GET()
        key = (q["abaca_module"], q.get("abaca_action", ""))
        if key in ACTIONS:
            return self.reply(ACTIONS[key](q))
        if key not in USER_ACTIONS:
            return self.reply(error("E0000404", "没有这个接口"))
        user = user_of(q)
        if user is None:
            return self.reply(error("E0000101", "用户不存在"))
        self.reply(USER_ACTIONS[key](q, user))

    def do_POST(self):
        """An upload: the multipart parts are answered back, files by name and size."""
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        head = b"Content-Type: " + self.headers.get("Content-Type", "").encode() + b"\r\n\r\n"
        message = BytesParser().parsebytes(head + body)
        if not message.is_multipart():
            return self.reply(error("E0000401", "不是上传"))
        parts = {}
        for part in message.get_payload():
            content = part.get_payload(decode=True)
            name = part.get_param("name", header="content-disposition")
            filename = part.get_filename()
            parts[name] = {"file": filename, "size": len(content)} if filename else content.decode("utf-8")
        log("  parts:", json.dumps(parts, ensure_ascii=False))
        self.reply(ok({"parts": parts}))

    def log_message(self, format, *args):
        log(self.command, self.path)


ThreadingHTTPServer(("127.0.0.1", 80), Handler).serve_forever()
