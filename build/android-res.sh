#!/usr/bin/env bash
# Resources for the Robolectric build: Debian's aapt (v1) links src/main/res with the unpacked
# AARs' res/ against the framework, writes R.java for the app, commonlib and each library
# package, and the resource APK that Robolectric loads (test_config.properties).
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
out="${ANDROID_RES_OUT:-$t}"
aar="$t/aar"
fixed="$t/aar-res"
gen="$out/generated-sources/r"
classes="$out/classes"
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$gen" "$classes" "$fixed" "$aar"

# Each AAR unpacked once; its classes.jar (and libs/*.jar) go on the class path
for f in "$t"/aar-files/*.aar; do
    n=$(basename "$f" .aar)
    [ -d "$aar/$n" ] || unzip -qo "$f" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml R.txt -d "$aar/$n" 2>/dev/null || true
done
for d in "$aar"/*/; do
    n=$(basename "$d")
    stamp="$out/aar-stamps/$n"
    [ -e "$stamp" ] && continue
    for j in "$d"classes.jar "$d"libs/*.jar; do
        if [ -f "$j" ]; then unzip -qqo "$j" -d "$classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
    done
    mkdir -p "$out/aar-stamps" && touch "$stamp"
done

# AAR res/ rewritten where aapt v1 rejects what newer AAPT writes
pkgs=(com.hj.commonlib)
resargs=()
for d in "$aar"/*/; do
    n=$(basename "$d")
    [ -d "$d/res" ] || continue
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -s "$d/R.txt" ] && pkgs+=("$p")
    if [ ! -d "$fixed/$n" ]; then
        cp -r "$d/res" "$fixed/$n.tmp"
        find "$fixed/$n.tmp" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<id name="([^"]*)">[^<]*</id>#<item type="id" name="\1"/>#g'
        python3 "$base/build/fix-res.py" "$fixed/$n.tmp"
        mv "$fixed/$n.tmp" "$fixed/$n"
    fi
    resargs+=(-S "$fixed/$n")
done

# aapt v1 has no navigation type: res/navigation/ goes in as xml/, and R.navigation names those ids
nav="$out/nav-res"
rm -rf "$gen" "$nav" && mkdir -p "$gen" "$nav/xml"
cp "$base"/src/main/res/navigation/*.xml "$nav/xml/"
aapt package -f -m --auto-add-overlay \
    --ignore-assets '!.svn:!.git:!.ds_store:!*.scc:.*:<dir>_*:!CVS:!thumbs.db:!picasa.ini:!*~:!navigation' \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" -S "$nav" "${resargs[@]}" \
    -I "$fw" \
    -J "$gen" \
    -F "$out/resources.ap_"

# The same R, without its comments, for commonlib and each library package that reads its own R
python3 - "$gen" "$nav" "${pkgs[@]}" <<'PY'
import os, re, sys
gen, nav = sys.argv[1], sys.argv[2]
app = os.path.join(gen, 'com/example/entrymobile/R.java')
src = re.sub(r'/\*.*?\*/', '', open(app, encoding='utf-8').read(), flags=re.S)
src = re.sub(r'(\s*public static final int ColorStateListItem_)lStar = (\d+);',
             r'\g<0>\1android_lStar = \2;', src)
navs = [f[:-4] for f in sorted(os.listdir(os.path.join(nav, 'xml')))]
src = src.replace('public final class R {', 'public final class R {\n    public static final class navigation {\n'
                  + ''.join('        public static final int %s = R.xml.%s;\n' % (n, n) for n in navs) + '    }', 1)
src = '\n'.join(l for l in src.splitlines() if l.strip()) + '\n'
for p in ['com.example.entrymobile'] + sys.argv[3:]:
    d = os.path.join(gen, *p.split('.'))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, 'R.java'), 'w', encoding='utf-8').write(
        src.replace('package com.example.entrymobile;', 'package %s;' % p, 1))
PY

mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.example.entrymobile
PROPS
