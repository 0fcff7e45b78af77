"""Stand-in of the media hosts the app downloads and plays from, made from files it generates
(nothing is stored): HLS under /media/hls/{tmdbId}/ (master.m3u8 with a 360p variant in the clear
and a 720p variant encrypted with AES-128, its key served beside it, TS segments of 188-byte
packets), single files /media/mp4/{tmdbId}.mp4 and /media/mkv/{tmdbId}.mkv, the nxsha host's direct
MP4 files (/media/nxsha/...), its sources API (/nxsha/api/sources) and download page
(/nxsha/dl/movie/{tmdbId}, /nxsha/dl/tv/{tmdbId}/{season}/{episode}), a pixeldrain file
(/pixeldrain/api/file/{token}) and the backend's /api/download/movie/{tmdbId}. Files answer Range
requests and are sent at a limited rate (media.json), so progress, pause and resume can be seen.
Which films the nxsha host holds as MP4, the sizes and the rates come from media.json (its episodes
are those catalogue.json holds); the nxsha query and reply are XOR-ed with the shared key (setting
NXSHA_KEY, as the app's) and Base64."""
import base64
import hashlib
import json
import os
import re
import threading
import time

from catalogue import SERIES
from standin import Response, json_reply

DATA = json.load(open(os.path.join(os.path.dirname(__file__), "media.json")))
NXSHA_KEY = (os.environ.get("NXSHA_KEY") or DATA["nxsha_key"]).encode()
PACKET = 188
CHUNK = 64 * 1024


# ── AES-128 (FIPS-197), encryption only: the 720p variant is AES-128-CBC like a real one ──────

def _sbox():
    box = [0] * 256
    p = q = 1
    while True:
        p = p ^ ((p << 1) & 0xFF) ^ (0x1B if p & 0x80 else 0)
        q ^= q << 1
        q ^= q << 2
        q ^= q << 4
        q &= 0xFF
        if q & 0x80:
            q ^= 0x09
        x = q ^ (((q << 1) | (q >> 7)) & 0xFF) ^ (((q << 2) | (q >> 6)) & 0xFF) \
            ^ (((q << 3) | (q >> 5)) & 0xFF) ^ (((q << 4) | (q >> 4)) & 0xFF)
        box[p] = x ^ 0x63
        if p == 1:
            break
    box[0] = 0x63
    return box


SBOX = _sbox()
XTIME = [((b << 1) ^ (0x1B if b & 0x80 else 0)) & 0xFF for b in range(256)]


def _expand_key(key):
    words = [list(key[i:i + 4]) for i in range(0, 16, 4)]
    rcon = 1
    for i in range(4, 44):
        t = list(words[i - 1])
        if i % 4 == 0:
            t = [SBOX[b] for b in t[1:] + t[:1]]
            t[0] ^= rcon
            rcon = XTIME[rcon]
        words.append([a ^ b for a, b in zip(words[i - 4], t)])
    return [sum(words[r * 4:r * 4 + 4], []) for r in range(11)]


def _encrypt_block(block, keys):
    s = [a ^ b for a, b in zip(block, keys[0])]
    for rnd in range(1, 11):
        s = [SBOX[b] for b in s]
        s = [s[(i + 4 * (i % 4)) % 16] for i in range(16)]  # ShiftRows (column-major state)
        if rnd != 10:
            out = []
            for c in range(4):
                a = s[4 * c:4 * c + 4]
                t = a[0] ^ a[1] ^ a[2] ^ a[3]
                out += [a[i] ^ t ^ XTIME[a[i] ^ a[(i + 1) % 4]] for i in range(4)]
            s = out
        s = [a ^ b for a, b in zip(s, keys[rnd])]
    return s


def aes128_cbc_encrypt(key, iv, data):
    pad = 16 - len(data) % 16
    data = data + bytes([pad]) * pad
    keys = _expand_key(key)
    prev = list(iv)
    out = bytearray()
    for i in range(0, len(data), 16):
        prev = _encrypt_block([a ^ b for a, b in zip(data[i:i + 16], prev)], keys)
        out += bytes(prev)
    return bytes(out)


# ── Generated files ──────────────────────────────────────────────────────────────────────────

class Stream:
    """A file's bytes [start, end] made on the fly and sent at `rate` bytes a second."""

    def __init__(self, make, start, end, rate):
        self.make, self.start, self.end, self.rate = make, start, end, rate

    def __len__(self):
        return self.end - self.start + 1

    def __iter__(self):
        pos = self.start
        while pos <= self.end:
            n = min(CHUNK, self.end + 1 - pos)
            yield self.make(pos, n)
            pos += n
            if self.rate:
                time.sleep(n / self.rate)


def file_maker(header, seed):
    """Bytes of a file: `header`, then a repeating pattern of 256 bytes that depends on `seed`."""
    pattern = bytes((i * 7 + seed) & 0xFF for i in range(256)) * (CHUNK // 256 + 2)

    def make(pos, n):
        out = bytearray()
        if pos < len(header):
            out += header[pos:pos + n]
            pos += len(out)
            n -= len(out)
        if n > 0:
            off = pos % 256
            out += pattern[off:off + n]
        return bytes(out)
    return make


def mp4_header(size):
    ftyp = b"\x00\x00\x00\x18ftypisom\x00\x00\x02\x00isomiso2"
    return ftyp + (size - len(ftyp)).to_bytes(4, "big") + b"mdat"


def mkv_header(size):
    return b"\x1a\x45\xdf\xa3\x9f\x42\x86\x81\x01\x42\xf7\x81\x01\x42\xf2\x81\x04\x42\xf3\x81\x08" \
           b"\x42\x82\x88matroska\x42\x87\x81\x04\x42\x85\x81\x02"


def serve_file(req, make, size, content_type, rate):
    """200 with the whole file, or 206 with the range asked for ("bytes=a-b", "bytes=a-")."""
    m = re.match(r"bytes=(\d*)-(\d*)$", req.headers.get("Range") or "")
    if not m or (not m.group(1) and not m.group(2)):
        return Response(200, content_type, Stream(make, 0, size - 1, rate), {"Accept-Ranges": "bytes"})
    if m.group(1):
        start = int(m.group(1))
        end = min(int(m.group(2)), size - 1) if m.group(2) else size - 1
    else:
        start, end = max(0, size - int(m.group(2))), size - 1
    if start >= size or start > end:
        return Response(416, content_type, b"", {"Content-Range": "bytes */%d" % size})
    return Response(206, content_type, Stream(make, start, end, rate),
                    {"Accept-Ranges": "bytes", "Content-Range": "bytes %d-%d/%d" % (start, end, size)})


def single_file(req, kind, seed, size):
    header = mp4_header(size) if kind == "mp4" else mkv_header(size)
    content_type = "video/mp4" if kind == "mp4" else "video/x-matroska"
    return serve_file(req, file_maker(header, seed), size, content_type, DATA["file_rate"])


def mp4(req, tmdb_id):
    return single_file(req, "mp4", int(tmdb_id), DATA["mp4_size"])


def mkv(req, tmdb_id):
    return single_file(req, "mkv", int(tmdb_id), DATA["mp4_size"])


def pixeldrain(req, token):
    return single_file(req, "mkv", sum(token.encode()), DATA["nxsha_sizes"]["720"])


def has_episode(tmdb_id, season, episode):
    """Whether catalogue.json holds this series, season and episode."""
    return any(s["id"] == int(tmdb_id) and any(n["season_number"] == int(season or 0) and any(
        e["episode_number"] == int(episode or 0) for e in n["episodes"]) for n in s["seasons"]) for s in SERIES)


def nxsha_file(req, kind, tmdb_id, season, episode, height):
    if kind == "tv" and not has_episode(tmdb_id, season, episode):
        return json_reply({"message": "no such episode"}, 404)
    seed = int(tmdb_id) + int(height) + int(season or 0) * 31 + int(episode or 0)
    return single_file(req, "mp4", seed, DATA["nxsha_sizes"][height])


# ── HLS ─────────────────────────────────────────────────────────────────────────────────────

VARIANTS = {"360": (640, 800000, 700000, False), "720": (1280, 2000000, 1500000, True)}
# The first segment's media sequence number: segment n is number MEDIA_SEQUENCE + n.
MEDIA_SEQUENCE = 1
SEGMENT_CACHE = {}
CACHE_LOCK = threading.Lock()


def hls_key(tmdb_id):
    return hashlib.md5(("hls-key-%s" % tmdb_id).encode()).digest()


def master(req, tmdb_id):
    lines = ["#EXTM3U", "#EXT-X-VERSION:3"]
    for height, (width, bw, avg, _) in VARIANTS.items():
        lines.append('#EXT-X-STREAM-INF:BANDWIDTH=%d,AVERAGE-BANDWIDTH=%d,RESOLUTION=%dx%s,CODECS="avc1.4d401f,mp4a.40.2"'
                     % (bw, avg, width, height))
        lines.append("v%s/index.m3u8" % height)
    return 200, "application/vnd.apple.mpegurl", ("\n".join(lines) + "\n").encode()


def media_playlist(req, tmdb_id, height):
    if height not in VARIANTS:
        return json_reply({"message": "no such variant"}, 404)
    lines = ["#EXTM3U", "#EXT-X-VERSION:3", "#EXT-X-TARGETDURATION:6", "#EXT-X-MEDIA-SEQUENCE:%d" % MEDIA_SEQUENCE]
    if VARIANTS[height][3]:
        # No IV attribute: the IV is the segment's media sequence number, as HLS says.
        lines.append('#EXT-X-KEY:METHOD=AES-128,URI="key.bin"')
    for n in range(DATA["hls_segments"]):
        lines += ["#EXTINF:6.000,", "seg_%05d.ts" % n]
    lines.append("#EXT-X-ENDLIST")
    return 200, "application/vnd.apple.mpegurl", ("\n".join(lines) + "\n").encode()


def key(req, tmdb_id, height):
    return 200, "application/octet-stream", hls_key(tmdb_id)


def segment_bytes(tmdb_id, height, n):
    """A TS segment: packets of 188 bytes (sync byte 0x47, PID 0x100, continuity counter)."""
    cache_key = (tmdb_id, height, n)
    with CACHE_LOCK:
        if cache_key in SEGMENT_CACHE:
            return SEGMENT_CACHE[cache_key]
    seed = int(tmdb_id) * 131 + int(height) + n
    packets = []
    for p in range(DATA["hls_packets_per_segment"]):
        payload = bytes(((seed + p) * 13 + i) & 0xFF for i in range(PACKET - 4))
        packets.append(b"\x47\x01\x00" + bytes([0x10 | (p & 0x0F)]) + payload)
    data = b"".join(packets)
    if VARIANTS[height][3]:
        data = aes128_cbc_encrypt(hls_key(tmdb_id), (MEDIA_SEQUENCE + n).to_bytes(16, "big"), data)
    with CACHE_LOCK:
        SEGMENT_CACHE[cache_key] = data
    return data


def segment(req, tmdb_id, height, n):
    n = int(n)
    if height not in VARIANTS or n >= DATA["hls_segments"]:
        return json_reply({"message": "no such segment"}, 404)
    data = segment_bytes(tmdb_id, height, n)
    time.sleep(DATA["segment_delay_ms"] / 1000.0)
    return serve_file(req, lambda pos, k: data[pos:pos + k], len(data), "video/mp2t", 0)


# ── The backend's download link and the nxsha sources API ───────────────────────────────────

def backend_download(req, tmdb_id):
    return json_reply({"success": True, "downloadUrl": "%s/media/hls/%s/master.m3u8" % (req.base, tmdb_id)})


def nxsha_code(data):
    return bytes(b ^ NXSHA_KEY[i % len(NXSHA_KEY)] for i, b in enumerate(data))


def nxsha_sources(req):
    try:
        query = json.loads(nxsha_code(base64.b64decode(req.query.get("q", ""))).decode())
    except (ValueError, UnicodeDecodeError):
        return json_reply({"message": "bad query"}, 400)
    files = nxsha_files(req.base, query.get("type"), int(query.get("tmdbId") or 0), query.get("season"), query.get("episode"))
    reply = json.dumps({"sources": [{"url": url, "quality": quality} for url, quality in files]}).encode()
    return json_reply({"_hash": base64.b64encode(nxsha_code(reply)).decode()})


def nxsha_files(base, kind, tmdb_id, season, episode):
    """The nxsha host's MP4 files of a title as (url, quality); none if it does not hold it."""
    if not (has_episode(tmdb_id, season, episode) if kind == "tv" else tmdb_id in DATA["nxsha_movies"]):
        return []
    base = "%s/media/nxsha/%s/%d" % (base, kind, tmdb_id)
    if kind == "tv":
        base += "/%s/%s" % (season, episode)
    return [("%s/%sp.mp4" % (base, h), "%sp" % h) for h in sorted(DATA["nxsha_sizes"], key=int)]


def nxsha_page(req, kind, tmdb_id, season, episode):
    """The nxsha download page: a link hands its file to the app's NhdDownloadBridge when the page
    has it, and is otherwise a plain link to the file."""
    name = "%s-%s%s" % (kind, tmdb_id, "-S%sE%s" % (season, episode) if kind == "tv" else "")
    files = nxsha_files(req.base, kind, int(tmdb_id), season, episode)
    links = "".join('<li><a href="%s" download="%s-%s.mp4" data-quality="%s">%s</a></li>' % (url, name, quality, quality, quality)
                    for url, quality in files)
    script = ("<script>document.addEventListener('click', function (e) {"
              " var a = e.target.closest('a[data-quality]');"
              " if (a && window.NhdDownloadBridge) { e.preventDefault();"
              " NhdDownloadBridge.onDirectDownloadSelected(a.href, a.getAttribute('download'), a.dataset.quality); }"
              "});</script>")
    body = ("<ul>%s</ul>%s" % (links, script)) if files else "<p>Faili hazipatikani.</p>"
    page = "<html><body><h1>Pakua</h1>%s</body></html>" % body
    return Response(200 if files else 404, "text/html; charset=utf-8", page.encode())


ROUTES = [
    ("GET", r"/media/hls/(\d+)/master\.m3u8", master),
    ("GET", r"/media/hls/(\d+)/v(\d+)/index\.m3u8", media_playlist),
    ("GET", r"/media/hls/(\d+)/v(\d+)/key\.bin", key),
    ("GET", r"/media/hls/(\d+)/v(\d+)/seg_(\d+)\.ts", segment),
    ("GET", r"/media/mp4/(\d+)\.mp4", mp4),
    ("GET", r"/media/mkv/(\d+)\.mkv", mkv),
    ("GET", r"/media/nxsha/(movie)/(\d+)()()/(\d+)p\.mp4", nxsha_file),
    ("GET", r"/media/nxsha/(tv)/(\d+)/(\d+)/(\d+)/(\d+)p\.mp4", nxsha_file),
    ("GET", r"/pixeldrain/api/file/([A-Za-z0-9_-]+)", pixeldrain),
    ("GET", r"/api/download/movie/(\d+)", backend_download),
    ("GET", r"/nxsha/api/sources", nxsha_sources),
    ("GET", r"/nxsha/dl/(movie)/(\d+)()()", nxsha_page),
    ("GET", r"/nxsha/dl/(tv)/(\d+)/(\d+)/(\d+)", nxsha_page),
]
