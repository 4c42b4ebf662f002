#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): what the Android Gradle plugin would do for this app.

- unpacks the AARs that Maven resolved (target/android/aar-main.txt, aar-test.txt) and copies their
  classes into target/classes (test AARs into target/test-classes), removing what it copied last time;
- merges the AARs' manifests into src/main/AndroidManifest.xml;
- compiles src/main/res, the AARs' res and src/main/assets with Debian's aapt v1;
- writes an R class for each AAR package from its R.txt (values from the app's table), skipping
  packages whose R is kept in the sources;
- writes com/android/tools/test_config.properties for Robolectric.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
WORK = os.path.join(TARGET, "android")
AARS = os.path.join(WORK, "aars")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ANDROID = "http://schemas.android.com/apk/res/android"
TOOLS = "http://schemas.android.com/tools"
ET.register_namespace("android", ANDROID)
ET.register_namespace("tools", TOOLS)


def aar_list(name):
    path = os.path.join(WORK, name)
    if not os.path.exists(path):
        return []
    text = open(path).read().strip()
    return [p for p in text.split(os.pathsep) if p]


def unpack(aar):
    dest = os.path.join(AARS, os.path.basename(aar)[:-4])
    stamp = os.path.join(dest, ".stamp")
    if not os.path.exists(stamp):
        shutil.rmtree(dest, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        fix_res(os.path.join(dest, "res"))
        open(stamp, "w").close()
    return dest


def fix_res(res):
    """Rewrites what aapt v1 cannot read in library resources."""
    if not os.path.isdir(res):
        return
    ids = set()
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        new = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        if os.path.basename(os.path.dirname(path)).startswith("values"):
            new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", new)
            new = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", new)
        ids.update(re.findall(r'@\+id/([A-Za-z0-9_.]+)', new))
        if new != text:
            open(path, "w", encoding="utf-8").write(new)
    nav = os.path.join(res, "navigation")
    if os.path.isdir(nav):
        os.makedirs(os.path.join(res, "xml"), exist_ok=True)
        for f in os.listdir(nav):
            os.rename(os.path.join(nav, f), os.path.join(res, "xml", f))
        os.rmdir(nav)
    if ids:
        os.makedirs(os.path.join(res, "values"), exist_ok=True)
        with open(os.path.join(res, "values", "zz_declared_ids.xml"), "w") as f:
            f.write("<resources>\n%s</resources>\n" % "".join('  <item type="id" name="%s"/>\n' % i for i in sorted(ids)))


def copy_classes(dirs, out, record):
    """Copies each AAR's classes.jar and libs/*.jar into out; removes the files copied last time."""
    if os.path.exists(record):
        for rel in open(record).read().split("\n"):
            if rel and os.path.exists(os.path.join(out, rel)):
                os.remove(os.path.join(out, rel))
    written = set()
    for d in dirs:
        for jar in [os.path.join(d, "classes.jar")] + glob.glob(os.path.join(d, "libs", "*.jar")):
            if not os.path.exists(jar):
                continue
            with zipfile.ZipFile(jar) as z:
                for info in z.infolist():
                    if info.is_dir() or info.filename.startswith("META-INF/") and not info.filename.endswith(".kotlin_module"):
                        continue
                    z.extract(info, out)
                    written.add(info.filename)
    os.makedirs(os.path.dirname(record), exist_ok=True)
    open(record, "w").write("\n".join(sorted(written)))


def key(el):
    return el.tag, el.get("{%s}name" % ANDROID)


def merge_children(into, items, removed):
    """Adds items to the element into; an element with the same tag and name is merged."""
    index = {key(c): c for c in into}
    for item in items:
        k = key(item)
        if k in removed:
            continue
        if k in index and k[1] is not None:
            merge_children(index[k], list(item), removed)
        else:
            into.append(item)
            index[k] = item


def strip_tools(el, removed, parent=None):
    for child in list(el):
        if child.get("{%s}node" % TOOLS) == "remove":
            removed.add(key(child))
            el.remove(child)
            continue
        strip_tools(child, removed, el)
    for attr in [a for a in el.attrib if a.startswith("{%s}" % TOOLS)]:
        del el.attrib[attr]


def merge_manifest(dirs, package):
    app = ET.parse(os.path.join(ROOT, "src", "main", "AndroidManifest.xml")).getroot()
    removed = set()
    strip_tools(app, removed)
    application = app.find("application")
    for d in dirs:
        path = os.path.join(d, "AndroidManifest.xml")
        if not os.path.exists(path):
            continue
        text = open(path, encoding="utf-8").read().replace("${applicationId}", package)
        lib = ET.fromstring(text)
        lib_removed = set()
        strip_tools(lib, lib_removed)
        for child in lib:
            if child.tag == "application":
                merge_children(application, list(child), removed)
            elif child.tag in ("uses-permission", "uses-permission-sdk-23", "permission", "queries"):
                if key(child) not in {key(c) for c in app}:
                    app.insert(len(app) - 1, child)
    os.makedirs(os.path.join(WORK, "manifest"), exist_ok=True)
    out = os.path.join(WORK, "manifest", "AndroidManifest.xml")
    ET.ElementTree(app).write(out, encoding="utf-8", xml_declaration=True)
    return out


def read_symbols(path):
    """R.txt lines: '<java type> <res type> <name> <value>'."""
    symbols = []
    for line in open(path):
        parts = line.strip().split(" ", 3)
        if len(parts) == 4:
            symbols.append(parts)
    return symbols


def write_library_r(dirs, app_symbols, kept):
    values = {(t, n): (j, v) for j, t, n, v in app_symbols}
    packages = {}
    for d in dirs:
        rtxt = os.path.join(d, "R.txt")
        manifest = os.path.join(d, "AndroidManifest.xml")
        if not os.path.exists(rtxt) or not os.path.exists(manifest):
            continue
        pkg = ET.parse(manifest).getroot().get("package")
        names = packages.setdefault(pkg, set())
        for j, t, n, v in read_symbols(rtxt):
            names.add((t, n))
    out_root = os.path.join(TARGET, "generated-sources", "aar-r")
    shutil.rmtree(out_root, ignore_errors=True)
    for pkg, names in packages.items():
        if pkg in kept or not names:
            continue
        by_type = {}
        for t, n in sorted(names):
            if (t, n) in values:
                by_type.setdefault(t, []).append((n,) + values[(t, n)])
        lines = ["package %s;\n" % pkg, "public final class R {"]
        for t, entries in sorted(by_type.items()):
            lines.append("  public static final class %s {" % t)
            for n, j, v in entries:
                if j == "int[]":
                    lines.append("    public static int[] %s = %s;" % (n, v))
                else:
                    lines.append("    public static int %s = %s;" % (n, v))
            lines.append("  }")
        lines.append("}\n")
        d = os.path.join(out_root, *pkg.split("."))
        os.makedirs(d, exist_ok=True)
        open(os.path.join(d, "R.java"), "w").write("\n".join(lines))


def kept_r_packages():
    kept = set()
    for path in glob.glob(os.path.join(ROOT, "src", "main", "java", "**", "R.java"), recursive=True):
        m = re.search(r"^\s*package\s+([\w.]+)\s*;", open(path).read(), re.M)
        if m:
            kept.add(m.group(1))
    return kept


def main():
    package = "com.albebex.wireless.activation"
    main_aars = aar_list("aar-main.txt")
    test_aars = [a for a in aar_list("aar-test.txt") if a not in set(main_aars)]
    main_dirs = [unpack(a) for a in main_aars]
    test_dirs = [unpack(a) for a in test_aars]
    copy_classes(main_dirs, os.path.join(TARGET, "classes"), os.path.join(WORK, "copied-main.txt"))
    copy_classes(test_dirs, os.path.join(TARGET, "test-classes"), os.path.join(WORK, "copied-test.txt"))

    manifest = merge_manifest(main_dirs, package)
    gen = os.path.join(WORK, "gen")
    os.makedirs(gen, exist_ok=True)
    apk = os.path.join(WORK, "resources.ap_")
    assets = os.path.join(ROOT, "src", "main", "assets")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
           "-M", manifest, "-I", FRAMEWORK, "-S", os.path.join(ROOT, "src", "main", "res")]
    for d in main_dirs:
        if os.path.isdir(os.path.join(d, "res")):
            cmd += ["-S", os.path.join(d, "res")]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-J", gen, "--output-text-symbols", WORK, "-F", apk]
    result = subprocess.run(cmd)
    if result.returncode != 0:
        sys.exit("aapt failed")

    write_library_r(main_dirs + test_dirs, read_symbols(os.path.join(WORK, "R.txt")), kept_r_packages())

    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % manifest)
        f.write("android_merged_assets=%s\n" % assets)
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_custom_package=%s\n" % package)


if __name__ == "__main__":
    main()
