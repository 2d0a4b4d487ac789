#!/usr/bin/env python3
"""Stand-in for the install site (https://downloads.example/) that AppUpdater and RecipeCatalog
read: our own small server, since the real site cannot be reached from here.

It copies www/ into an output folder, adds the two binary files that are not committed (the APK
named in apk/version.json, 1.5 MB of filler, and each catalog recipe's music.m4a, a copy of the
built-in recipe's track), then serves that folder on 127.0.0.1 and prints its origin on the first
line of stdout. Point the app at it with the system property site.origin=<that origin>.

    python3 stubs/site/serve.py [--port 8080] [--out target/site]

--port 0 takes a free port; without --out a temporary folder is used.
"""
import argparse, functools, glob, http.server, json, os, shutil, sys, tempfile

HERE = os.path.dirname(os.path.abspath(__file__))
MUSIC = os.path.join(HERE, "..", "..", "src", "main", "assets", "recipes", "basic", "music.m4a")


def prepare(out):
    shutil.copytree(os.path.join(HERE, "www"), out, dirs_exist_ok=True)
    with open(os.path.join(out, "apk", "version.json")) as f:
        apk = os.path.join(out, "apk", json.load(f)["file"])
    if not os.path.exists(apk):
        with open(apk, "wb") as f:
            f.write(b"PK\x03\x04" + b"\0" * 1_500_000)
    for recipe in glob.glob(os.path.join(out, "recipes", "*", "recipe.json")):
        music = os.path.join(os.path.dirname(recipe), "music.m4a")
        if not os.path.exists(music):
            shutil.copyfile(MUSIC, music)


class Quiet(http.server.SimpleHTTPRequestHandler):
    def log_message(self, *args):
        pass


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--out")
    args = parser.parse_args()
    out = os.path.abspath(args.out or tempfile.mkdtemp(prefix="site-"))
    prepare(out)
    server = http.server.ThreadingHTTPServer(("127.0.0.1", args.port), functools.partial(Quiet, directory=out))
    print(f"http://127.0.0.1:{server.server_address[1]}", flush=True)
    print(f"serving {out}", file=sys.stderr, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
