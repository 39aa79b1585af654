#!/usr/bin/env python3
"""Rewrites an AAR's res/ (copied) so that Debian's aapt v1 takes it: drops <macro> tags, the
format of android: attributes and an android: attribute listed twice in one declare-styleable;
a layout's @id/ reference to an id declared later becomes @+id/. android:lStar (API 31) is not
in the framework aapt links against: android-res.sh points its R field at the local lStar."""
import os, re, sys

root = sys.argv[1]
for dirpath, _, files in os.walk(root):
    for f in files:
        if not f.endswith('.xml'):
            continue
        p = os.path.join(dirpath, f)
        s = open(p, encoding='utf-8').read()
        if '/layout' in dirpath:
            o = s.replace('"@id/', '"@+id/')
            if o != s:
                open(p, 'w', encoding='utf-8').write(o)
            continue
        if '/values' not in dirpath:
            continue
        o = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', s)
        o = o.replace('<attr name="android:lStar"/>', '')
        o = re.sub(r'<macro [^>]*>.*?</macro>', '', o, flags=re.S)

        def dedup(m):
            seen = set()
            def one(a):
                if a.group(1) in seen:
                    return ''
                seen.add(a.group(1))
                return a.group(0)
            return re.sub(r'<attr name="(android:[^"]+)"\s*/>', one, m.group(0))
        o = re.sub(r'<declare-styleable .*?</declare-styleable>', dedup, o, flags=re.S)
        if o != s:
            open(p, 'w', encoding='utf-8').write(o)
