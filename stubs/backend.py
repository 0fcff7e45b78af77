"""Stand-in of the app's own backend (BuildConfig.RENDER_API_BASE_URL, prefix /): the app version
it announces comes from its data file, backend.json: the entry named by the environment variable
BACKEND_APP_VERSION at start-up ("app_version", this build's own, unless set; "newer_app_version"
announces a newer build), or the one a `PUT /api/app/version` with {"entry": name} names. The APK
of its download_url is a small zip made at start-up."""
import io
import json
import os
import zipfile

from standin import Response, json_reply

DATA = json.load(open(os.path.join(os.path.dirname(__file__), "backend.json")))
ANNOUNCED = {"entry": os.environ.get("BACKEND_APP_VERSION", "app_version")}


def make_apk():
    # An APK is a zip: "PK" first; a stored entry keeps it over the 500 KB the app asks of one.
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_STORED) as apk:
        apk.writestr("AndroidManifest.xml", b'<manifest package="com.example"/>')
        apk.writestr("classes.dex", bytes(range(256)) * 2400)
    return buf.getvalue()


APK = make_apk()


def app_version(req):
    version = dict(DATA[ANNOUNCED["entry"]])
    version["download_url"] = req.base + version["download_url"]
    return json_reply(version)


def announce(req):
    ANNOUNCED["entry"] = req.json().get("entry", "app_version")
    return app_version(req)


def apk_file(req):
    return Response(200, "application/vnd.android.package-archive", APK)


ROUTES = [
    ("GET", r"/api/app/version", app_version),
    ("PUT", r"/api/app/version", announce),
    ("GET", r"/files/[^/]+\.apk", apk_file),
]
