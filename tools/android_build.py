#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for (see shared notes in the README).

Run by the pom in generate-sources: unpacks every AAR that maven-dependency-plugin copied,
puts its classes on the class path (main AARs into target/classes, test AARs into
target/test-classes), rewrites a copy of its res/ so that Debian's aapt v1 accepts it, runs aapt
once to make R.java for the app and every library package plus the resource package, and
writes Robolectric's test_config.properties.
"""
import os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.abspath(sys.argv[2]) if len(sys.argv) > 2 else os.path.join(base, "target")
framework = "/usr/share/android-framework-res/framework-res.apk"


def unpack_classes(aar, into):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with z.open(name) as jar, zipfile.ZipFile(jar) as classes:
                    for entry in classes.namelist():
                        if entry.endswith(".class"):
                            classes.extract(entry, into)


def rewrite_res(aar, into):
    """Copies res/ of the AAR with the three rewrites aapt v1 needs; returns the package name."""
    with zipfile.ZipFile(aar) as z:
        manifest = z.read("AndroidManifest.xml").decode("utf-8")
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        for name in z.namelist():
            if not name.startswith("res/") or name.endswith("/"):
                continue
            data = z.read(name)
            folder = name.split("/")[1]
            if name.endswith(".xml") and (folder.startswith("values") or folder.startswith("layout")):
                text = data.decode("utf-8")
                if folder.startswith("values"):
                    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', text)
                    text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"\s*/>', r'<attr name="\1"/>', text)
                else:
                    text = text.replace('"@id/', '"@+id/')
                data = text.encode("utf-8")
            out = os.path.join(into, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(data)
    return package


def main():
    res_dirs, packages = [], []
    for kind, classes in (("main", "classes"), ("test", "test-classes")):
        folder = os.path.join(target, "aars", kind)
        if not os.path.isdir(folder):
            continue
        for aar in sorted(os.listdir(folder)):
            if not aar.endswith(".aar"):
                continue
            path = os.path.join(folder, aar)
            unpack_classes(path, os.path.join(target, classes))
            if kind == "main":
                res = os.path.join(target, "aar-res", aar[:-4])
                shutil.rmtree(res, ignore_errors=True)
                package = rewrite_res(path, res)
                if os.path.isdir(os.path.join(res, "res")):
                    res_dirs.append(os.path.join(res, "res"))
                if package not in packages and package != "com.lanletia":
                    packages.append(package)
                # Android assets (e.g. libphonenumber-android's metadata) go into the resource package.
                with zipfile.ZipFile(path) as z:
                    for name in z.namelist():
                        if name.startswith("assets/") and not name.endswith("/"):
                            z.extract(name, target)

    gen = os.path.join(target, "generated-sources", "r")
    os.makedirs(gen, exist_ok=True)
    manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
    apk = os.path.join(target, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
           "-M", manifest, "-S", os.path.join(base, "src", "main", "res")]
    for d in res_dirs:
        cmd += ["-S", d]
    if os.path.isdir(os.path.join(target, "assets")):
        cmd += ["-A", os.path.join(target, "assets")]
    cmd += ["-I", framework, "-J", gen, "--extra-packages", ":".join(packages), "-F", apk]
    subprocess.run(cmd, check=True)

    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.lanletia\n"
                % (apk, manifest))


if __name__ == "__main__":
    main()
