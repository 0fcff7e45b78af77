"""Stand-in of the app's own backend's live TV catalogue (BuildConfig.RENDER_API_BASE_URL, prefix /):
hero slides, movies, series, sports and live channels (/api/hero-slides, /api/movies, /api/series,
/api/sports, /api/channels), each a JSON array from its data file, livetv.json, and their posters,
backdrops and logos (/livetv/img/{id}/{kind}.png, a placeholder of one colour per title). Stream URLs
there are paths of the media stand-in (/media/hls/{id}/master.m3u8, /media/mp4/{id}.mp4); they and
the image paths are sent as full URLs on this server."""
import json
import os

from standin import image, json_reply

DATA = json.load(open(os.path.join(os.path.dirname(__file__), "livetv.json"), encoding="utf-8"))


def section(name):
    def reply(req):
        records = [dict(r) for r in DATA[name]]
        for record in records:
            for key in [k for k in record if k.endswith("_url") and record[k].startswith("/")]:
                record[key] = req.base + record[key]
        return json_reply(records)
    return reply


ROUTES = [
    ("GET", r"/api/hero-slides", section("hero_slides")),
    ("GET", r"/api/movies", section("movies")),
    ("GET", r"/api/series", section("series")),
    ("GET", r"/api/sports", section("sports")),
    ("GET", r"/api/channels", section("channels")),
    ("GET", r"/livetv/img/([\w-]+)/\w+\.png", image),
]
