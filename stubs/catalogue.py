"""Stand-in of the movie catalogue servers: TMDB's v3 API (prefix /tmdb/3), the links table of the
links database (/supabase/rest/v1/movie_links), the backend's scraper (/api/scrape), the
Swahili-dubbed catalogue (/tafsiriwa/api/tafsiriwa) and the images of TMDB and that catalogue
(placeholders). Titles come from its data file catalogue.json; filtering, sorting, paging, search
and stored links are done for real."""
import datetime
import json
import os
import threading
import time
import uuid

from standin import image, json_reply

DATA = json.load(open(os.path.join(os.path.dirname(__file__), "catalogue.json"), encoding="utf-8"))
MOVIES = DATA["movies"]
SERIES = DATA["series"]
PAGE_SIZE = 20
LINKS = []
LINKS_LOCK = threading.Lock()


def page_of(req, items):
    page = max(1, int(req.query.get("page", "1") or 1))
    total = len(items)
    return json_reply({
        "page": page,
        "results": items[(page - 1) * PAGE_SIZE: page * PAGE_SIZE],
        "total_pages": (total + PAGE_SIZE - 1) // PAGE_SIZE,
        "total_results": total,
    })


def tmdb(handler):
    """TMDB refuses a request without an api_key."""
    def checked(req, *args):
        if not req.query.get("api_key"):
            return json_reply({"status_code": 7, "status_message": "Invalid API key"}, 401)
        return handler(req, *args)
    return checked


def tv_summary(show):
    return {k: v for k, v in show.items() if k != "seasons"}


def movie_date(m):
    return m.get("release_date", "")


def tv_date(s):
    return s.get("first_air_date", "")


def discover(req, items, date_of):
    q = req.query
    today = datetime.date.today().isoformat()
    result = []
    for it in items:
        genres = q.get("with_genres")
        if genres:
            ids = set(it.get("genre_ids", []))
            if "|" in genres:
                if not ids & {int(g) for g in genres.split("|") if g}:
                    continue
            elif not {int(g) for g in genres.split(",") if g} <= ids:
                continue
        if q.get("with_original_language") and it.get("original_language") != q["with_original_language"]:
            continue
        if q.get("with_origin_country") and q["with_origin_country"] not in it.get("origin_country", []):
            continue
        date = date_of(it)
        if q.get("primary_release_date.gte") and date < q["primary_release_date.gte"]:
            continue
        if q.get("primary_release_date.lte") and date > q["primary_release_date.lte"]:
            continue
        if q.get("release_date.lte") and date > q["release_date.lte"]:
            continue
        if q.get("vote_average.gte") and it.get("vote_average", 0) < float(q["vote_average.gte"]):
            continue
        if q.get("vote_count.gte") and it.get("vote_count", 0) < int(q["vote_count.gte"]):
            continue
        if date > today and not q.get("primary_release_date.gte"):
            continue
        result.append(it)
    return sort_items(result, q.get("sort_by") or "popularity.desc", date_of)


def sort_items(items, sort_by, date_of):
    field, _, order = sort_by.partition(".")
    if field in ("release_date", "primary_release_date", "first_air_date"):
        key = date_of
    else:
        key = lambda it: it.get(field, 0)
    return sorted(items, key=key, reverse=(order != "asc"))


def search(req, items, *fields):
    words = req.query.get("query", "").strip().lower()
    # A search the data file names answers late, as a slow network would.
    time.sleep(DATA.get("search_delay_ms", {}).get(words, 0) / 1000.0)
    if not words:
        return []
    return [it for it in items if any(words in str(it.get(f, "")).lower() for f in fields)]


def show_by_id(tv_id):
    return next((s for s in SERIES if s["id"] == int(tv_id)), None)


def not_found():
    return json_reply({"status_code": 34, "status_message": "The resource you requested could not be found."}, 404)


def tv_details(req, tv_id):
    show = show_by_id(tv_id)
    if show is None:
        return not_found()
    seasons = [{"id": show["id"] * 100 + s["season_number"], "name": s["name"], "season_number": s["season_number"],
                "episode_count": len(s["episodes"]), "poster_path": s.get("poster_path")} for s in show["seasons"]]
    return json_reply(dict(tv_summary(show), number_of_seasons=len(seasons),
                           number_of_episodes=sum(s["episode_count"] for s in seasons), seasons=seasons))


def season_details(req, tv_id, number):
    show = show_by_id(tv_id)
    season = next((s for s in (show or {}).get("seasons", []) if s["season_number"] == int(number)), None)
    if season is None:
        return not_found()
    episodes = [dict(e, id=show["id"] * 10000 + season["season_number"] * 100 + e["episode_number"],
                     season_number=season["season_number"]) for e in season["episodes"]]
    return json_reply({"id": show["id"] * 100 + season["season_number"], "season_number": season["season_number"],
                       "name": season["name"], "episodes": episodes})


def released(items, date_of):
    today = datetime.date.today().isoformat()
    return [it for it in items if date_of(it) <= today]


def links_get(req):
    wanted = req.query.get("tmdb_id", "")
    with LINKS_LOCK:
        rows = [l for l in LINKS if wanted == "eq.%d" % l["tmdb_id"]]
    return json_reply(rows)


def links_post(req):
    rows = req.json()
    if isinstance(rows, dict):
        rows = [rows]
    now = datetime.datetime.utcnow().isoformat() + "Z"
    saved = []
    for row in rows:
        if "tmdb_id" not in row or not row.get("url"):
            return json_reply({"message": "tmdb_id and url are required"}, 400)
        saved.append(dict(row, id=str(uuid.uuid4()), created_at=now, expires_at=None))
    with LINKS_LOCK:
        LINKS.extend(saved)
    return json_reply(saved, 201)


def scrape(req):
    """The scraper finds a film's streams on the stand-in's own media area."""
    body = req.json()
    tmdb_id = body.get("tmdbId")
    known = any(m["id"] == tmdb_id for m in MOVIES) or show_by_id(tmdb_id or 0) is not None
    if not known:
        return json_reply({"success": False, "links": [], "message": "Hakuna viungo vilivyopatikana."})
    links = [
        {"tmdbId": tmdb_id, "source": "StandIn HLS", "quality": "720p", "url": "%s/media/hls/%d/master.m3u8" % (req.base, tmdb_id), "isDirect": True},
        {"tmdbId": tmdb_id, "source": "StandIn MP4", "quality": "480p", "url": "%s/media/mp4/%d.mp4" % (req.base, tmdb_id), "isDirect": True},
    ]
    return json_reply({"success": True, "links": links, "message": None})


def tafsiriwa(req):
    items = DATA["tafsiriwa"]
    words = req.query.get("search", "").strip().lower()
    if words:
        items = [it for it in items if words in it["title"].lower()]
    return page_of(req, items)


ROUTES = [
    ("GET", r"/tmdb/3/trending/movie/day", tmdb(lambda req: page_of(req, sort_items(released(MOVIES, movie_date), "popularity.desc", movie_date)))),
    ("GET", r"/tmdb/3/trending/tv/day", tmdb(lambda req: page_of(req, [tv_summary(s) for s in sort_items(SERIES, "popularity.desc", tv_date)]))),
    ("GET", r"/tmdb/3/movie/now_playing", tmdb(lambda req: page_of(req, sort_items(released(MOVIES, movie_date), "release_date.desc", movie_date)))),
    ("GET", r"/tmdb/3/movie/popular", tmdb(lambda req: page_of(req, sort_items(released(MOVIES, movie_date), "popularity.desc", movie_date)))),
    ("GET", r"/tmdb/3/tv/popular", tmdb(lambda req: page_of(req, [tv_summary(s) for s in sort_items(SERIES, "vote_count.desc", tv_date)]))),
    ("GET", r"/tmdb/3/discover/movie", tmdb(lambda req: page_of(req, discover(req, MOVIES, movie_date)))),
    ("GET", r"/tmdb/3/discover/tv", tmdb(lambda req: page_of(req, [tv_summary(s) for s in discover(req, SERIES, tv_date)]))),
    ("GET", r"/tmdb/3/search/movie", tmdb(lambda req: page_of(req, search(req, MOVIES, "title", "original_title")))),
    ("GET", r"/tmdb/3/search/tv", tmdb(lambda req: page_of(req, [tv_summary(s) for s in search(req, SERIES, "name", "original_name")]))),
    ("GET", r"/tmdb/3/tv/(\d+)", tmdb(tv_details)),
    ("GET", r"/tmdb/3/tv/(\d+)/season/(\d+)", tmdb(season_details)),
    ("GET", r"/supabase/rest/v1/movie_links", links_get),
    ("POST", r"/supabase/rest/v1/movie_links", links_post),
    ("POST", r"/api/scrape", scrape),
    ("GET", r"/tafsiriwa/api/tafsiriwa", tafsiriwa),
    # Images: TMDB's image host (/tmdbimg/t/p/{size}/{path}, coloured by the path's title number) and the
    # dubbed catalogue's posters.
    ("GET", r"/tmdbimg/t/p/\w+/[a-z]*(\d+)[\w.]*", image),
    ("GET", r"/tafsiriwa/img/(\w+)\.\w+", image),
]
