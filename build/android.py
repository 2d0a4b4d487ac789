#!/usr/bin/env python3
"""Turns the AAR libraries that Maven copied into target/aar into what the Maven build can use.

- Every classes.jar (and libs/*.jar) goes into ONE jar, target/android-libs.jar, on which the
  project has a system-scope dependency (Maven puts no AAR on a class path).
- Library resources are compiled with Debian's aapt2 and linked with the app's src/main/res into
  target/resources.ap_ (read by Robolectric), and R classes are generated into
  target/generated-sources/r for the library packages whose code reads its R. The resource ids
  that the committed R classes hold are pinned with --stable-ids.
Usage: android.py BASEDIR
"""
import glob, os, re, shutil, subprocess, sys, zipfile

BASE = os.path.abspath(sys.argv[1])
T = os.path.join(BASE, "target")
APP = "com.norbero.videshorts"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# Packages whose R classes are committed (library copies): aapt2 must not generate them again.
COMMITTED_R = {"androidx.core", "androidx.lifecycle.runtime", "coil.base", APP}


def newer(out, inputs):
    return not os.path.exists(out) or any(os.path.getmtime(i) > os.path.getmtime(out) for i in inputs)


def unpack(aars):
    libs = []
    for aar in aars:
        d = os.path.join(T, "aar-x", os.path.basename(aar)[:-4])
        if newer(os.path.join(d, ".done"), [aar]):
            shutil.rmtree(d, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(d)
            open(os.path.join(d, ".done"), "w").close()
        libs.append(d)
    return libs


def merge_jars(libs, out):
    jars = [j for d in libs for j in [os.path.join(d, "classes.jar")] + sorted(glob.glob(os.path.join(d, "libs", "*.jar")))
            if os.path.exists(j)]
    if not newer(out, jars):
        return
    seen = set()
    with zipfile.ZipFile(out + ".tmp", "w", zipfile.ZIP_DEFLATED) as o:
        for j in jars:
            with zipfile.ZipFile(j) as z:
                for e in z.infolist():
                    if e.is_dir() or e.filename in seen or e.filename == "META-INF/MANIFEST.MF":
                        continue
                    seen.add(e.filename)
                    o.writestr(e, z.read(e))
    os.replace(out + ".tmp", out)


def fix_xml(text, macros):
    """Material's <macro>s become their text; android:lStar (API 31) is dropped."""
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
    text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], text)
    return re.sub(r'\s*<attr name="android:lStar"\s*/>', "", text)


def compile_lib_res(lib):
    res = os.path.join(lib, "res")
    out = os.path.join(T, "res-compiled", os.path.basename(lib) + ".zip")
    if not os.path.isdir(res) or not os.listdir(res):
        return None
    if os.path.exists(out) and not newer(out, [os.path.join(lib, ".done")]):
        return out
    copy = os.path.join(T, "res-fixed", os.path.basename(lib))
    shutil.rmtree(copy, ignore_errors=True)
    macros = {}
    for f in glob.glob(os.path.join(res, "values*", "*.xml")):
        macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()))
    for folder in os.listdir(res):
        v = re.search(r"-v(\d+)$", folder)
        if v and int(v.group(1)) >= 30:
            continue  # uses android resources newer than framework-res (API 29)
        shutil.copytree(os.path.join(res, folder), os.path.join(copy, folder))
        for f in glob.glob(os.path.join(copy, folder, "*.xml")):
            with open(f, encoding="utf-8") as fh:
                text = fh.read()
            with open(f, "w", encoding="utf-8") as fh:
                fh.write(fix_xml(text, macros))
    os.makedirs(os.path.dirname(out), exist_ok=True)
    subprocess.run(["aapt2", "compile", "--dir", copy, "-o", out], check=True)
    return out


def stable_ids(path):
    """Pins every id that the committed R classes hold, and the attrs of androidx.core's styleables."""
    lines = {}
    for f in [os.path.join(BASE, "src/main/java/com/norbero/videshorts/R.java")] + \
             glob.glob(os.path.join(BASE, "src/main/java/androidx/core/R$*.java")) + \
             glob.glob(os.path.join(BASE, "src/main/java/androidx/lifecycle/runtime/R$*.java")) + \
             glob.glob(os.path.join(BASE, "src/main/java/coil/base/R$*.java")):
        text = open(f, encoding="utf-8").read()
        if os.path.basename(f) == "R.java":
            parts = re.split(r"public static final class (\w+) \{", text)[1:]
            blocks = list(zip(parts[0::2], parts[1::2]))
        else:
            blocks = [(re.search(r"class R\$(\w+)", text).group(1), text)]
        for typ, body in blocks:
            if typ == "styleable":
                arrays = dict(re.findall(r"int\[\] (\w+) = \{([^}]*)\}", body))
                for name, idx in re.findall(r"int (\w+) = (\d+);", body):
                    for arr, vals in arrays.items():
                        attr = name[len(arr) + 1:]
                        if name.startswith(arr + "_") and not attr.startswith("android_") and "_" not in attr.replace(".", ""):
                            v = int(vals.split(",")[int(idx)])
                            if v >> 24 == 0x7f:
                                lines[f"{APP}:attr/{attr}"] = v
                continue
            for name, val in re.findall(r"public static int (\w+) = (0x[0-9a-fA-F]+|\d+);", body):
                lines[f"{APP}:{typ}/{name}"] = int(val, 0)
    with open(path, "w") as fh:
        for k, v in sorted(lines.items()):
            fh.write(f"{k} = 0x{v:08x}\n")


def main():
    aars = sorted(glob.glob(os.path.join(T, "aar", "*.aar")))
    libs = unpack(aars)
    merge_jars(libs, os.path.join(T, "android-libs.jar"))
    zips, packages = [], []
    for lib in libs:
        z = compile_lib_res(lib)
        if z:
            zips.append(z)
        pkg = re.search(r'package="([^"]+)"', open(os.path.join(lib, "AndroidManifest.xml")).read()).group(1)
        rtxt = os.path.join(lib, "R.txt")
        if pkg not in COMMITTED_R and os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            packages.append(pkg)
    app_zip = os.path.join(T, "res-compiled", "app.zip")
    subprocess.run(["aapt2", "compile", "--dir", os.path.join(BASE, "src/main/res"), "-o", app_zip], check=True)
    ids = os.path.join(T, "stable-ids.txt")
    stable_ids(ids)
    gen = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    cmd = ["aapt2", "link", "-o", os.path.join(T, "resources.ap_"), "-I", FRAMEWORK,
           "--manifest", os.path.join(BASE, "src/main/AndroidManifest.xml"), "--auto-add-overlay",
           "--stable-ids", ids, "--java", gen, "--extra-packages", ":".join(sorted(set(packages))),
           "-A", os.path.join(BASE, "src/main/assets"), zips[0]]
    for z in zips[1:] + [app_zip]:
        cmd += ["-R", z]
    subprocess.run(cmd, check=True)
    os.remove(os.path.join(gen, *APP.split("."), "R.java"))  # the project keeps its own R


if __name__ == "__main__":
    main()
