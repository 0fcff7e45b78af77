"""Stand-in of the player's outside servers: the embed players (NHD /nhd and /nhdplayer, nxsha
/nxsha, VidLink /vidlink, 2Embed /2embed), the VidSrc page the stream extractor reads (/vidsrc), the
subtitle search and its .srt files (/wyzie), the ad server's VAST reply and its tracking pixels
(/vast), the page of a download's reward ad (/vast/page/{tag}) and TMDB's trailer list
(/tmdb/3/{movie|tv}/{id}/videos).

An embed page is a small HTML page whose <video> plays the title's stream on the media area
(/media/hls/{id}/master.m3u8; an episode's id is id*1000 + season*100 + episode); titles the
catalogue doesn't know get a page with no video. The ad is a plain VAST 3 reply whose video is
/media/mp4/9000.mp4; the tracking pixels it was sent are counted at /vast/hits."""
import threading

from catalogue import MOVIES, SERIES
from standin import Response, json_reply

HITS = {}
HITS_LOCK = threading.Lock()


def known(tmdb_id):
    tmdb_id = int(tmdb_id)
    return any(m["id"] == tmdb_id for m in MOVIES) or any(s["id"] == tmdb_id for s in SERIES)


def html(body):
    return Response(200, "text/html; charset=utf-8", body.encode())


def embed_page(req, tmdb_id, season=None, episode=None):
    if not known(tmdb_id):
        return html("<html><body><p>Video haipatikani.</p></body></html>")
    stream_id = int(tmdb_id) if season is None else int(tmdb_id) * 1000 + int(season) * 100 + int(episode)
    src = "%s/media/hls/%d/master.m3u8" % (req.base, stream_id)
    return html('<html><body style="margin:0;background:#000">'
                '<video src="%s" autoplay playsinline controls style="width:100%%;height:100%%"></video>'
                '</body></html>' % src)


def search_subtitles(req):
    tmdb_id = req.query.get("id", "0")
    if not known(tmdb_id):
        return json_reply([])
    tail = "?season=%s&episode=%s" % (req.query["season"], req.query["episode"]) if "season" in req.query else ""
    return json_reply([
        {"id": "%s-%s" % (tmdb_id, lang), "url": "%s/wyzie/c/%s/%s.srt%s" % (req.base, tmdb_id, lang, tail),
         "format": "srt", "encoding": "UTF-8", "display": display, "language": lang, "isHearingImpaired": False}
        for lang, display in (("en", "English"), ("sw", "Swahili"))
    ])


def subtitle_file(req, tmdb_id, lang):
    where = " S%sE%s" % (req.query["season"], req.query["episode"]) if "season" in req.query else ""
    text = "1\n00:00:00,500 --> 00:00:04,000\n[%s] %s%s\n\n2\n00:00:04,500 --> 00:00:08,000\nTechBoy TV\n" % (
        lang, tmdb_id, where)
    return Response(200, "application/x-subrip; charset=utf-8", text.encode())


def vast(req, tag):
    track = req.base + "/vast/track/"
    events = "".join('<Tracking event="%s"><![CDATA[%s%s]]></Tracking>' % (e, track, e)
                     for e in ("start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "skip"))
    xml = ('<?xml version="1.0" encoding="UTF-8"?><VAST version="3.0"><Ad id="standin-ad"><InLine>'
           '<AdSystem>StandIn</AdSystem><AdTitle>Kituo Mfano</AdTitle>'
           '<Impression><![CDATA[%simpression]]></Impression>'
           '<Creatives><Creative><Linear skipoffset="00:00:05"><Duration>00:00:15</Duration>'
           '<TrackingEvents>%s</TrackingEvents>'
           '<VideoClicks><ClickThrough><![CDATA[%s/vast/sponsor]]></ClickThrough>'
           '<ClickTracking><![CDATA[%sclick]]></ClickTracking></VideoClicks>'
           '<MediaFiles><MediaFile delivery="progressive" type="video/mp4" width="640" height="360">'
           '<![CDATA[%s/vast/creative/9000.mp4]]></MediaFile></MediaFiles>'
           '</Linear></Creative></Creatives></InLine></Ad></VAST>') % (track, events, req.base, track, req.base)
    return Response(200, "application/xml", xml.encode())


def tracked(req, event):
    with HITS_LOCK:
        HITS[event] = HITS.get(event, 0) + 1
    return Response(200, "image/gif", b"GIF89a")


def hits(req):
    with HITS_LOCK:
        return json_reply(dict(HITS))


def videos(req, kind, tmdb_id):
    if not known(tmdb_id):
        return json_reply({"id": int(tmdb_id), "results": []})
    return json_reply({"id": int(tmdb_id), "results": [
        {"site": "YouTube", "key": "teaser%s" % tmdb_id, "type": "Teaser", "official": True},
        {"site": "YouTube", "key": "trailer%s" % tmdb_id, "type": "Trailer", "official": True},
    ]})


ROUTES = [
    ("GET", r"/(?:nhd|nxsha|nhdplayer)/embed/movie/(\d+)", embed_page),
    ("GET", r"/(?:nhd|nxsha)/embed/tv/(\d+)/(\d+)/(\d+)", embed_page),
    ("GET", r"/vidlink/movie/(\d+)", embed_page),
    ("GET", r"/vidlink/tv/(\d+)/(\d+)/(\d+)", embed_page),
    ("GET", r"/2embed/embed/(\d+)", embed_page),
    ("GET", r"/2embed/embedtv/(\d+)&s=(\d+)&e=(\d+)", embed_page),
    ("GET", r"/vidsrc/embed/movie/(\d+)", embed_page),
    ("GET", r"/wyzie/search", search_subtitles),
    ("GET", r"/wyzie/c/(\d+)/(\w+)\.srt", subtitle_file),
    ("GET", r"/vast/hits", hits),
    ("GET", r"/vast/track/(\w+)", tracked),
    ("GET", r"/vast/sponsor", lambda req: html("<html><body>Mdhamini</body></html>")),
    ("GET", r"/vast/page/([^/]+)", lambda req, tag: html("<html><body><h1>Tangazo</h1><p>Kituo Mfano</p></body></html>")),
    ("GET", r"/vast/([^/]+)", vast),
    ("GET", r"/tmdb/3/(movie|tv)/(\d+)/videos", videos),
]
