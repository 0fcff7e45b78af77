"""Stand-in of the backend's sign-in service (BuildConfig.RENDER_API_BASE_URL, prefix /api/auth):
sign-up, password login, e-mail codes and forgotten password. Users live in memory with a salted
password hash; each e-mail code is a random 6-digit number, printed to the stand-in's output
(target/standin.log when a test started it), good for one use within 10 minutes."""
import hashlib
import secrets
import threading
import time

from standin import json_reply

USERS = {}  # email -> {"name", "salt", "hash"}
CODES = {}  # email -> (code, expiry)
LOCK = threading.Lock()


def _hash(password, salt):
    return hashlib.pbkdf2_hmac("sha256", password.encode(), salt, 100000).hex()


def _session(email):
    return json_reply({"token": secrets.token_hex(16), "email": email, "name": USERS[email]["name"]})


def _fields(req, *names):
    data = req.json()
    values = [str(data.get(n) or "").strip() for n in names]
    return values if all(values) else None


def sign_up(req):
    fields = _fields(req, "name", "email", "password")
    if not fields:
        return json_reply({"message": "Jaza jina, barua pepe na nenosiri."}, 400)
    name, email, password = fields
    email = email.lower()
    with LOCK:
        if email in USERS and USERS[email]["hash"]:
            return json_reply({"message": "Akaunti yenye barua pepe hii tayari ipo."}, 409)
        salt = secrets.token_bytes(16)
        USERS[email] = {"name": name, "salt": salt, "hash": _hash(password, salt)}
        return _session(email)


def login(req):
    fields = _fields(req, "email", "password")
    if not fields:
        return json_reply({"message": "Jaza barua pepe na nenosiri."}, 400)
    email, password = fields[0].lower(), fields[1]
    user = USERS.get(email)
    if not user or not user["hash"] or not secrets.compare_digest(user["hash"], _hash(password, user["salt"])):
        return json_reply({"message": "Barua pepe au nenosiri si sahihi."}, 401)
    return _session(email)


def send_code(req):
    fields = _fields(req, "email")
    if not fields:
        return json_reply({"message": "Weka barua pepe."}, 400)
    email = fields[0].lower()
    code = "%06d" % secrets.randbelow(1000000)
    with LOCK:
        CODES[email] = (code, time.time() + 600)
    print("auth: email code for %s: %s" % (email, code), flush=True)
    return json_reply({"message": "Nambari ya kuingia imetumwa kwa %s." % email})


def verify_code(req):
    fields = _fields(req, "email", "token")
    if not fields:
        return json_reply({"message": "Weka barua pepe na nambari."}, 400)
    email, token = fields[0].lower(), fields[1]
    with LOCK:
        code, expiry = CODES.get(email, ("", 0))
        if not code or time.time() > expiry or not secrets.compare_digest(code, token):
            return json_reply({"message": "Nambari si sahihi au muda wake umeisha."}, 401)
        del CODES[email]
        # A first sign-in by code makes the account, without a name or password.
        USERS.setdefault(email, {"name": None, "salt": b"", "hash": ""})
        return _session(email)


def forgot_password(req):
    fields = _fields(req, "email")
    email = fields[0].lower() if fields else ""
    if email not in USERS:
        return json_reply({"message": "Hakuna akaunti yenye barua pepe hii."}, 404)
    print("auth: password reset link for %s" % email, flush=True)
    return json_reply({"message": "Maelekezo ya kubadilisha nenosiri yametumwa kwa %s." % email})


ROUTES = [
    ("POST", r"/api/auth/signup", sign_up),
    ("POST", r"/api/auth/login", login),
    ("POST", r"/api/auth/otp/send", send_code),
    ("POST", r"/api/auth/otp/verify", verify_code),
    ("POST", r"/api/auth/forgot-password", forgot_password),
]
