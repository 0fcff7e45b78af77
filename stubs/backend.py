"""Stand-in of the app's own backend (BuildConfig.RENDER_API_BASE_URL, prefix /): the app version
it announces comes from its data file, backend.json."""
import json
import os

from standin import json_reply

DATA = json.load(open(os.path.join(os.path.dirname(__file__), "backend.json")))


def app_version(req):
    return json_reply(DATA["app_version"])


ROUTES = [
    ("GET", r"/api/app/version", app_version),
]
