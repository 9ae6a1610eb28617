#!/usr/bin/env python3
"""Stand-in for VK's API server (api.vk.com/method/...), OAuth server (oauth.vk.com/authorize) and
profile FOAF pages (vk.com/foaf.php?id=...).

VK's servers can't be reached here. This server answers the API methods the app's native core calls,
in the shapes VK documents for API version 5.64, computing every answer from a JSON data file; it
issues tokens through its own authorize page, serves each user's FOAF page (RDF/XML; only the name and
the registration date) and placeholder images for the data's image URLs.

Start: python3 stubs/vkapi/server.py --data FILE [--port N]
Binds 127.0.0.1 (port 0 = a free port), prints "PORT <n>" as its first stdout line, serves until killed.
Nothing else is printed; requests are not logged.
"""

# Data file (JSON object); ids are VK ids (a group has a positive id in "groups", and its posts and
# photos have owner_id -id):
#   "me": user id the authorize page signs in.
#   "tokens": {token: user id}, tokens valid from the start (besides the ones /authorize issues).
#   "users": [{id, first_name, last_name, sex (0/1/2), bdate "D.M.YYYY" or "D.M" (real date),
#       city, country (ids), home_town, status, relation (0..8), relation_partner (user id),
#       personal {political, religion, life_main, people_main, smoking, alcohol, ...},
#       universities [{id, name, faculty, faculty_name, graduation, ...}], interests, books, tv,
#       movies, music, games, quotes, activities, about, mobile_phone, home_phone, online (bool),
#       last_seen (unix time), platform, screen_name, nickname, deactivated ("deleted"/"banned"),
#       photo (path of the original avatar, 400x400; the sized ones are derived from it),
#       hide: [field names kept off the profile: "bdate" (whole date), "bdate_year", "relation",
#              a personal key such as "smoking", or any other users.get field; users.search still
#              matches the real values],
#       private: ["friends", "followers", "photos", "wall"] (closed to everyone but the user),
#       created: registration date-time "YYYY-MM-DDThh:mm:ss+hh:mm" (optional; the FOAF page's
#           <ya:created dc:date=...>, left off the page without it)}]
#   "friends": [[a, b], ...] friendships (both ways).
#   "hidden_friends": [[user, friend], ...]: user hides friend: friend is missing from user's
#       friends.get (and counters), user stays in friend's.
#   "followers": {"user id": [follower ids, newest first]}
#   "groups": [{id, name, screen_name, is_closed, type, photo}]
#   "photos": [{owner_id, id, album_id, date, text, url, width, height, likes: [user ids]}]
#   "posts": [{owner_id, id, from_id (default owner), date, text, photos: ["owner_photo", ...],
#       copy_of: "owner_post" (a repost), comments (count), likes: [user ids]}]
#       (reposts counts are computed from copy_of)
#   "countries": [{id, title, code, main (shown without need_all)}]
#   "cities": [{id, country_id, title, area, region, important}]
# Image paths starting with "/" are given out as http://127.0.0.1:<port>/...; sized variants get a
# suffix before the extension ("/a/1.png" -> "/a/1_50.png", photo size types "_s", "_x", ...).
# Other URLs are given out as they are, for every size.

import argparse
import datetime
import hashlib
import json
import random
import secrets
import struct
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlencode, urlsplit
from xml.sax.saxutils import escape


class ApiError(Exception):
    def __init__(self, code, msg):
        super().__init__(msg)
        self.code = code
        self.msg = msg


def bad_param(text):
    return ApiError(100, "One of the parameters specified was missing or invalid: " + text)


AVATAR_SIZES = {"photo_50": 50, "photo_100": 100, "photo_200": 200, "photo_max": 200,
                "photo_200_orig": 200, "photo_400_orig": 400, "photo_max_orig": 400}
# Photo size types (VK: s 75, m 130, x 604, y 807, z 1280, w 2560 on the longer side).
PHOTO_TYPES = [("s", 75), ("m", 130), ("x", 604), ("y", 807), ("z", 1280), ("w", 2560)]
TEXT_FIELDS = ("status", "interests", "books", "tv", "movies", "music", "games", "quotes",
               "activities", "about", "home_town", "nickname")
PROFILE_FIELDS = ["sex", "photo_50", "photo_100", "online", "screen_name"]


def sized(path, suffix):
    if not path.startswith("/"):
        return path
    dot = path.rfind(".")
    return path[:dot] + "_" + suffix + path[dot:] if dot > path.rfind("/") else path + "_" + suffix


def png(width, height, key):
    digest = hashlib.md5(key.encode()).digest()
    pixel = bytes(64 + b % 160 for b in digest[:3])
    raw = (b"\x00" + pixel * width) * height

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


class Data:
    def __init__(self, path):
        with open(path, encoding="utf-8") as f:
            d = json.load(f)
        self.me = d["me"]
        self.tokens = {t: int(u) for t, u in d.get("tokens", {}).items()}
        self.users = {u["id"]: u for u in d["users"]}
        self.names = {u.get("screen_name", "id%d" % u["id"]): u["id"] for u in d["users"]}
        self.friends = {uid: set() for uid in self.users}
        for a, b in d.get("friends", []):
            self.friends.setdefault(a, set()).add(b)
            self.friends.setdefault(b, set()).add(a)
        self.hidden = {(a, b) for a, b in d.get("hidden_friends", [])}
        self.followers = {int(k): v for k, v in d.get("followers", {}).items()}
        self.groups = {g["id"]: g for g in d.get("groups", [])}
        self.photos = {(p["owner_id"], p["id"]): p for p in d.get("photos", [])}
        self.posts = {(p["owner_id"], p["id"]): p for p in d.get("posts", [])}
        self.copies = {}
        for p in d.get("posts", []):
            if p.get("copy_of"):
                self.copies.setdefault(self.key(p["copy_of"]), []).append(p)
        self.countries = d.get("countries", [])
        self.cities = d.get("cities", [])
        self.images = {}
        for u in self.users.values():
            for field, side in AVATAR_SIZES.items():
                self.images[self.avatar(u, field)] = (side, side, self.avatar(u, "photo_max_orig"))
        for g in self.groups.values():
            base = g.get("photo", "/images/community.png")
            for side in (50, 100, 200):
                self.images[sized(base, str(side))] = (side, side, base)
        for p in self.photos.values():
            for kind, url, w, h in self.photo_sizes(p):
                self.images[url] = (w, h, p["url"])
        self.lock = threading.Lock()
        self.cache = {}

    @staticmethod
    def key(text):
        try:
            owner, item = text.split("_")[:2]
            return int(owner), int(item)
        except ValueError:
            raise bad_param(text + " is invalid")

    def avatar(self, u, field):
        side = str(AVATAR_SIZES[field])
        if u.get("deactivated"):
            return "/images/deactivated_%s.png" % side
        if not u.get("photo"):
            return "/images/camera_%s.png" % side
        return u["photo"] if side == "400" else sized(u["photo"], side)

    @staticmethod
    def photo_sizes(p):
        w, h = p.get("width", 100), p.get("height", 100)
        out = []
        for i, (kind, limit) in enumerate(PHOTO_TYPES):
            if i > 2 and max(w, h) <= PHOTO_TYPES[i - 1][1]:
                break
            scale = min(1.0, limit / max(w, h))
            out.append((kind, sized(p["url"], kind), max(1, round(w * scale)), max(1, round(h * scale))))
        return out

    def image(self, path):
        if path not in self.images:
            return None
        with self.lock:
            if path not in self.cache:
                w, h, key = self.images[path]
                self.cache[path] = png(w, h, key)
            return self.cache[path]

    def visible_friends(self, uid):
        return sorted(f for f in self.friends.get(uid, ()) if (uid, f) not in self.hidden)


class Call:
    """One API request: the caller's id, its params and the data."""

    def __init__(self, data, base, uid, params):
        self.data = data
        self.base = base
        self.uid = uid
        self.params = params

    def url(self, path):
        return self.base + path if path.startswith("/") else path

    def int(self, name, default=None):
        value = self.params.get(name, "")
        if value == "":
            if default is None:
                raise bad_param(name + " is undefined")
            return default
        try:
            return int(value)
        except ValueError:
            raise bad_param(name + " not integer")

    def ints(self, name):
        try:
            return [int(x) for x in self.params.get(name, "").split(",") if x.strip()]
        except ValueError:
            raise bad_param(name + " not integer")

    def flag(self, name):
        return self.int(name, 0) == 1

    def fields(self):
        return [f.strip() for f in self.params.get("fields", "").split(",") if f.strip()]

    def page(self, items, default, cap):
        offset = max(0, self.int("offset", 0))
        count = max(0, min(self.int("count", default), cap))
        return items[offset:offset + count]

    def live_user(self, uid):
        u = self.data.users.get(uid)
        if u is None or u.get("deactivated"):
            raise ApiError(18, "User was deleted or banned")
        return u

    def check_private(self, u, part):
        if part in u.get("private", ()) and u["id"] != self.uid:
            raise ApiError(30, "This profile is private")

    def owner(self):
        if self.params.get("domain") and not self.params.get("owner_id"):
            uid = self.data.names.get(self.params["domain"])
            if uid is None:
                raise ApiError(18, "User was deleted or banned")
            return uid
        return self.int("owner_id", self.uid)

    def check_owner(self, owner, part):
        if owner < 0:
            if -owner not in self.data.groups:
                raise ApiError(15, "Access denied")
        else:
            self.check_private(self.live_user(owner), part)

    def user(self, u, fields, counters=False):
        o = {"id": u["id"], "first_name": u.get("first_name", ""), "last_name": u.get("last_name", "")}
        if u.get("deactivated"):
            o["deactivated"] = u["deactivated"]
            for f in fields:
                if f in AVATAR_SIZES:
                    o[f] = self.url(self.data.avatar(u, f))
            return o
        hide = set(u.get("hide", ()))
        for f in fields:
            if f in hide:
                continue
            if f in AVATAR_SIZES:
                o[f] = self.url(self.data.avatar(u, f))
            elif f == "has_photo":
                o[f] = 1 if u.get("photo") else 0
            elif f == "sex":
                o[f] = u.get("sex", 0)
            elif f == "bdate" and u.get("bdate"):
                o[f] = ".".join(u["bdate"].split(".")[:2]) if "bdate_year" in hide else u["bdate"]
            elif f in ("city", "country"):
                for place in (self.data.cities if f == "city" else self.data.countries):
                    if place["id"] == u.get(f):
                        o[f] = {"id": place["id"], "title": place["title"]}
            elif f == "relation":
                o[f] = u.get("relation", 0)
                partner = self.data.users.get(u.get("relation_partner"))
                if partner:
                    o["relation_partner"] = {"id": partner["id"], "first_name": partner["first_name"],
                                             "last_name": partner["last_name"]}
            elif f == "personal" and u.get("personal"):
                o[f] = {k: v for k, v in u["personal"].items() if k not in hide}
            elif f == "universities":
                o[f] = u.get("universities", [])
            elif f == "education" and u.get("universities"):
                uni = u["universities"][0]
                for k, src in (("university", "id"), ("university_name", "name"), ("faculty", "faculty"),
                               ("faculty_name", "faculty_name"), ("graduation", "graduation")):
                    o[k] = uni.get(src, 0 if k in ("university", "faculty", "graduation") else "")
            elif f in TEXT_FIELDS:
                o[f] = u.get(f, "")
            elif f == "contacts":
                for k in ("mobile_phone", "home_phone"):
                    if u.get(k) and k not in hide:
                        o[k] = u[k]
            elif f == "online":
                o[f] = 1 if u.get("online") else 0
            elif f == "last_seen" and u.get("last_seen"):
                o[f] = {"time": u["last_seen"], "platform": u.get("platform", 7)}
            elif f in ("screen_name", "domain"):
                o[f] = u.get("screen_name", "id%d" % u["id"])
            elif f == "common_count":
                o[f] = len(set(self.data.visible_friends(self.uid)) & set(self.data.visible_friends(u["id"])))
            elif f == "counters" and counters:
                o[f] = self.counters(u)
        return o

    def counters(self, u):
        uid = u["id"]
        friends = self.data.visible_friends(uid)
        photos = [p for (owner, _), p in self.data.photos.items() if owner == uid]
        c = {"albums": len({p["album_id"] for p in photos if p["album_id"] > 0}), "photos": len(photos),
             "friends": len(friends), "followers": len(self.data.followers.get(uid, [])),
             "online_friends": sum(1 for f in friends if self.data.users.get(f, {}).get("online"))}
        if uid != self.uid:
            c["mutual_friends"] = len(set(friends) & set(self.data.visible_friends(self.uid)))
        return c

    def users(self, ids, fields):
        return [self.user(self.data.users[i], fields) for i in ids if i in self.data.users]

    def group(self, g):
        o = {"id": g["id"], "name": g.get("name", ""), "screen_name": g.get("screen_name", "club%d" % g["id"]),
             "is_closed": g.get("is_closed", 0), "type": g.get("type", "page")}
        base = g.get("photo", "/images/community.png")
        for side in (50, 100, 200):
            o["photo_%d" % side] = self.url(sized(base, str(side)))
        return o

    def photo(self, p, extended):
        o = {"id": p["id"], "album_id": p.get("album_id", -7), "owner_id": p["owner_id"]}
        sizes = self.data.photo_sizes(p)
        for kind, limit in PHOTO_TYPES:
            for k, url, w, h in sizes:
                if k == kind:
                    o["photo_%d" % limit] = self.url(url)
        o.update({"width": p.get("width", 100), "height": p.get("height", 100), "text": p.get("text", ""),
                  "date": p.get("date", 0),
                  "sizes": [{"type": k, "url": self.url(url), "width": w, "height": h} for k, url, w, h in sizes]})
        if extended:
            o["likes"] = {"user_likes": int(self.uid in p.get("likes", [])), "count": len(p.get("likes", []))}
        return o

    def owner_open(self, owner, part):
        """Whether the caller may see an owner's photos or wall: a live user or group that keeps the
        part open, or the caller's own."""
        u = self.data.users.get(owner) if owner > 0 else self.data.groups.get(-owner)
        return u is not None and not u.get("deactivated") and (part not in u.get("private", ()) or owner == self.uid)

    def visible_post(self, key):
        p = self.data.posts.get(key)
        return p if p is not None and self.owner_open(key[0], "wall") else None

    def post(self, p, depth, nested=False):
        o = {"id": p["id"], "owner_id": p["owner_id"], "from_id": p.get("from_id", p["owner_id"]),
             "date": p.get("date", 0), "marked_as_ads": 0, "post_type": "post", "text": p.get("text", "")}
        attachments = []
        for ref in p.get("photos", []):
            photo = self.data.photos.get(self.data.key(ref))
            if photo:
                attachments.append({"type": "photo", "photo": self.photo(photo, False)})
        if attachments:
            o["attachments"] = attachments
        history, source = [], p
        while source.get("copy_of") and len(history) < depth:
            source = self.data.posts.get(self.data.key(source["copy_of"]))
            if source is None:
                break
            history.append(self.post(source, 0, True))
        if history:
            o["copy_history"] = history
        o["post_source"] = {"type": "vk"}
        if not nested:
            copies = self.data.copies.get((p["owner_id"], p["id"]), [])
            o["comments"] = {"count": p.get("comments", 0), "can_post": 1}
            o["likes"] = {"count": len(p.get("likes", [])), "user_likes": int(self.uid in p.get("likes", [])),
                          "can_like": 1, "can_publish": 1}
            o["reposts"] = {"count": len(copies),
                            "user_reposted": int(any(c.get("from_id", c["owner_id"]) == self.uid for c in copies))}
        return o

    def posts(self, posts, extended):
        depth = max(0, self.int("copy_history_depth", 2))
        items = [self.post(p, depth) for p in posts]
        if not extended:
            return items, None
        ids = set()
        for o in items:
            for x in [o] + o.get("copy_history", []):
                ids.update((x["owner_id"], x["from_id"]))
        extra = {"profiles": self.users(sorted(i for i in ids if i > 0), PROFILE_FIELDS),
                 "groups": [self.group(self.data.groups[-i]) for i in sorted(ids, reverse=True)
                            if i < 0 and -i in self.data.groups]}
        return items, extra

    def liked_item(self):
        kind = self.params.get("type", "")
        if not kind:
            raise bad_param("type is undefined")
        owner = self.int("owner_id", self.uid)
        key = (owner, self.int("item_id"))
        if kind not in ("photo", "post"):
            raise bad_param("type is invalid")
        item = (self.data.photos if kind == "photo" else self.data.posts).get(key)
        if item is None:
            raise bad_param("item_id is invalid")
        if not self.owner_open(owner, "photos" if kind == "photo" else "wall"):
            raise ApiError(15, "Access denied")
        copies = [c.get("from_id", c["owner_id"]) for c in self.data.copies.get(key, [])] if kind == "post" else []
        return item.get("likes", []), copies


# ---- methods ----

def users_get(c):
    ids = [x.strip() for x in c.params.get("user_ids", "").split(",") if x.strip()] or [str(c.uid)]
    fields = c.fields()
    out = []
    for x in ids:
        uid = int(x) if x.lstrip("-").isdigit() else c.data.names.get(x)
        if uid in c.data.users:
            out.append(c.user(c.data.users[uid], fields, counters=len(ids) == 1))
    if not out:
        raise ApiError(113, "Invalid user id")
    return out


def friends_get(c):
    uid = c.int("user_id", c.uid)
    c.check_private(c.live_user(uid), "friends")
    ids = c.data.visible_friends(uid)
    fields = c.fields()
    order = c.params.get("order", "")
    if order == "name" and fields:
        ids.sort(key=lambda i: (c.data.users[i].get("first_name", ""), c.data.users[i].get("last_name", "")))
    elif order == "hints":
        mine = set(ids)
        ids.sort(key=lambda i: -len(mine & set(c.data.visible_friends(i))))
    elif order == "random":
        random.shuffle(ids)
    page = c.page(ids, 5000, 5000)
    return {"count": len(ids), "items": c.users(page, fields) if fields else page}


def friends_get_mutual(c):
    source = c.int("source_uid", c.uid)
    c.check_private(c.live_user(source), "friends")
    mine = set(c.data.visible_friends(source))
    if c.params.get("target_uids"):
        out = []
        for t in c.ints("target_uids"):
            u = c.data.users.get(t)
            if u is None or u.get("deactivated") or ("friends" in u.get("private", ()) and t != c.uid):
                continue
            common = sorted(mine & set(c.data.visible_friends(t)))
            out.append({"id": t, "common_friends": common, "common_count": len(common)})
        return out
    target = c.int("target_uid")
    c.check_private(c.live_user(target), "friends")
    common = sorted(mine & set(c.data.visible_friends(target)))
    if c.params.get("order") == "random":
        random.shuffle(common)
    return c.page(common, len(common), len(common))


def users_get_followers(c):
    uid = c.int("user_id", c.uid)
    c.check_private(c.live_user(uid), "followers")
    ids = c.data.followers.get(uid, [])
    fields = c.fields()
    page = c.page(ids, 100, 1000)
    return {"count": len(ids), "items": c.users(page, fields) if fields else page}


def wall_get(c):
    owner = c.owner()
    c.check_owner(owner, "wall")
    posts = [p for (o, _), p in c.data.posts.items() if o == owner]
    kind = c.params.get("filter", "all")
    if kind == "owner":
        posts = [p for p in posts if p.get("from_id", owner) == owner]
    elif kind == "others":
        posts = [p for p in posts if p.get("from_id", owner) != owner]
    posts.sort(key=lambda p: (-p.get("date", 0), -p["id"]))
    items, extra = c.posts(c.page(posts, 20, 100), c.flag("extended"))
    out = {"count": len(posts), "items": items}
    if extra:
        out.update(extra)
    return out


def wall_get_by_id(c):
    keys = [c.data.key(x) for x in c.params.get("posts", "").split(",") if x]
    posts = [p for p in (c.visible_post(k) for k in keys) if p]
    items, extra = c.posts(posts, c.flag("extended"))
    return dict(items=items, **extra) if extra else items


def photos_get_all(c):
    owner = c.int("owner_id", c.uid)
    c.check_owner(owner, "photos")
    photos = [p for (o, _), p in c.data.photos.items() if o == owner]
    if c.flag("no_service_albums"):
        photos = [p for p in photos if p.get("album_id", -7) > 0]
    photos.sort(key=lambda p: (-p.get("date", 0), -p["id"]))
    extended = c.flag("extended")
    return {"count": len(photos), "items": [c.photo(p, extended) for p in c.page(photos, 20, 200)]}


def photos_get_by_id(c):
    out = []
    for x in c.params.get("photos", "").split(","):
        if not x:
            continue
        key = c.data.key(x)
        p = c.data.photos.get(key)
        if p and c.owner_open(key[0], "photos"):
            out.append(c.photo(p, c.flag("extended")))
    return out


def likes_get_list(c):
    likes, copies = c.liked_item()
    ids = copies if c.params.get("filter") == "copies" else likes
    cap = 1000
    if c.flag("friends_only"):
        mine = c.data.friends.get(c.uid, set())
        ids = [i for i in ids if i in mine]
        cap = 100
    if c.flag("skip_own"):
        ids = [i for i in ids if i != c.uid]
    page = c.page(ids, 100, cap)
    if c.flag("extended"):
        page = [dict(type="profile", **c.user(c.data.users[i], [])) for i in page if i in c.data.users]
    return {"count": len(ids), "items": page}


def likes_is_liked(c):
    user = c.int("user_id", c.uid)
    likes, copies = c.liked_item()
    return {"liked": int(user in likes), "copied": int(user in copies)}


def users_search(c):
    words = c.params.get("q", "").lower().split()
    today = datetime.date.today()
    want = {k: c.int(k, 0) for k in ("city", "country", "sex", "status", "age_from", "age_to",
                                     "birth_day", "birth_month", "birth_year")}
    found = []
    for u in c.data.users.values():
        if u.get("deactivated"):
            continue
        names = (u.get("first_name", "") + " " + u.get("last_name", "")).lower().split()
        if not all(any(n.startswith(w) for n in names) for w in words):
            continue
        bdate = [int(x) for x in u.get("bdate", "").split(".") if x]
        age = today.year - bdate[2] - ((today.month, today.day) < (bdate[1], bdate[0])) if len(bdate) == 3 else None
        real = {"city": u.get("city"), "country": u.get("country"), "sex": u.get("sex"),
                "status": u.get("relation"), "birth_day": bdate[0] if bdate else None,
                "birth_month": bdate[1] if bdate else None, "birth_year": bdate[2] if len(bdate) == 3 else None}
        if any(want[k] and real[k] != want[k] for k in real):
            continue
        if (want["age_from"] or want["age_to"]) and (
                age is None or age < want["age_from"] or (want["age_to"] and age > want["age_to"])):
            continue
        found.append(u)
    if c.int("sort", 0) == 1:
        found.sort(key=lambda u: -u["id"])
    else:
        found.sort(key=lambda u: (-len(c.data.followers.get(u["id"], [])) - len(c.data.visible_friends(u["id"])), u["id"]))
    fields = c.fields()
    return {"count": len(found), "items": [c.user(u, fields) for u in c.page(found[:1000], 20, 1000)]}


def database_get_countries(c):
    codes = [x.strip().upper() for x in c.params.get("code", "").split(",") if x.strip()]
    if codes:
        items = [k for code in codes for k in c.data.countries if k.get("code", "").upper() == code]
    elif c.flag("need_all"):
        items = c.data.countries
    else:
        items = [k for k in c.data.countries if k.get("main")]
    return {"count": len(items), "items": [{"id": k["id"], "title": k["title"]} for k in c.page(items, 100, 1000)]}


def database_get_cities(c):
    country = c.int("country_id")
    q = c.params.get("q", "").lower()
    items = [k for k in c.data.cities if k.get("country_id") == country]
    if q:
        items = [k for k in items if any(w.startswith(q) for w in [k["title"].lower()] + k["title"].lower().split())]
    elif not c.flag("need_all"):
        items = [k for k in items if k.get("important")]
    items.sort(key=lambda k: not k.get("important"))
    out = []
    for k in c.page(items, 100, 1000):
        o = {"id": k["id"], "title": k["title"]}
        for extra in ("area", "region"):
            if k.get(extra):
                o[extra] = k[extra]
        if k.get("important"):
            o["important"] = 1
        out.append(o)
    return {"count": len(items), "items": out}


METHODS = {
    "users.get": users_get, "friends.get": friends_get, "friends.getMutual": friends_get_mutual,
    "users.getFollowers": users_get_followers, "wall.get": wall_get, "wall.getById": wall_get_by_id,
    "photos.getAll": photos_get_all, "photos.getById": photos_get_by_id, "likes.getList": likes_get_list,
    "likes.isLiked": likes_is_liked, "users.search": users_search,
    "database.getCountries": database_get_countries, "database.getCities": database_get_cities,
}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    data = None
    issued = {}

    def log_message(self, *args):
        pass

    def do_GET(self):
        self.route(urlsplit(self.path), {})

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        self.route(urlsplit(self.path), dict(parse_qsl(body, keep_blank_values=True)))

    def route(self, url, form):
        params = dict(parse_qsl(url.query, keep_blank_values=True))
        params.update(form)
        if url.path.startswith("/method/"):
            self.api(url.path[len("/method/"):], params)
        elif url.path == "/authorize":
            self.authorize(params)
        elif url.path == "/foaf.php":
            self.foaf(params)
        else:
            image = self.data.image(url.path)
            if image is None:
                self.send(404, "text/plain", b"Not found")
            else:
                self.send(200, "image/png", image)

    def base(self):
        return "http://127.0.0.1:%d" % self.server.server_address[1]

    def api(self, method, params):
        request_params = [{"key": "oauth", "value": "1"}, {"key": "method", "value": method}] + [
            {"key": k, "value": v} for k, v in params.items() if k != "access_token"]
        try:
            if method not in METHODS:
                raise ApiError(3, "Unknown method passed")
            if not params.get("v"):
                raise ApiError(8, "Invalid request: v is required")
            token = params.get("access_token", "")
            if not token:
                raise ApiError(5, "User authorization failed: no access_token passed.")
            uid = self.issued.get(token, self.data.tokens.get(token))
            if uid is None:
                raise ApiError(5, "User authorization failed: invalid access_token")
            answer = {"response": METHODS[method](Call(self.data, self.base(), uid, params))}
        except ApiError as e:
            answer = {"error": {"error_code": e.code, "error_msg": e.msg, "request_params": request_params}}
        self.send(200, "application/json; charset=utf-8", json.dumps(answer, ensure_ascii=False).encode("utf-8"))

    def authorize(self, params):
        redirect = params.get("redirect_uri", "")
        if not redirect or not params.get("client_id") or params.get("response_type", "code") != "token":
            body = {"error": "invalid_request", "error_description": "client_id, redirect_uri and response_type=token are required"}
            self.send(400, "application/json", json.dumps(body).encode())
            return
        token = secrets.token_hex(43)[:85]
        self.issued[token] = self.data.me
        location = redirect + "#" + urlencode({"access_token": token, "expires_in": 0, "user_id": self.data.me})
        self.send_response(302)
        self.send_header("Location", location)
        self.send_header("Content-Length", "0")
        self.end_headers()

    def foaf(self, params):
        uid = params.get("id", "")
        u = self.data.users.get(int(uid)) if uid.isdigit() else None
        if u is None:
            self.send(404, "text/plain", b"Not found")
            return
        created = '  <ya:created dc:date="%s"/>\n' % escape(u["created"], {'"': "&quot;"}) if u.get("created") else ""
        page = ('<?xml version="1.0" encoding="utf-8"?>\n'
                '<rdf:RDF xmlns:rdf="http://www.w3.org/1999/02/22-rdf-syntax-ns#" '
                'xmlns:foaf="http://xmlns.com/foaf/0.1/" xmlns:ya="http://blogs.yandex.ru/schema/foaf/" '
                'xmlns:dc="http://purl.org/dc/elements/1.1/">\n'
                ' <foaf:Person>\n  <foaf:name>%s</foaf:name>\n%s </foaf:Person>\n</rdf:RDF>\n'
                % (escape("%s %s" % (u["first_name"], u["last_name"])), created))
        self.send(200, "application/rdf+xml; charset=utf-8", page.encode("utf-8"))

    def send(self, status, kind, body):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    parser = argparse.ArgumentParser(description="Stand-in for VK's API and OAuth servers.")
    parser.add_argument("--data", required=True, help="JSON data file")
    parser.add_argument("--port", type=int, default=0, help="port on 127.0.0.1 (0: a free one)")
    args = parser.parse_args()
    Handler.data = Data(args.data)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    print("PORT %d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
