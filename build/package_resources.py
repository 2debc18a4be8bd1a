#!/usr/bin/env python3
"""Packages src/main/res with Debian's aapt for Robolectric, and unpacks the AARs' classes.

The committed R.java stays the R the code compiles against: every resource defined under
src/main/res is pinned to its R.java id in a generated values/public.xml before aapt runs.
Usage: package_resources.py <build dir>
"""
import glob, os, re, shutil, subprocess, sys, zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
out = os.path.abspath(sys.argv[1])
src_res = os.path.join(root, 'src/main/res')
manifest = os.path.join(root, 'src/main/AndroidManifest.xml')

# R.java ids by (type, name)
ids, kind = {}, None
for line in open(os.path.join(root, 'src/main/java/com/dravivex/biztechnews/R.java'), encoding='utf-8'):
    m = re.search(r'static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.search(r'static final int (\w+)\s*=\s*(?:\(int\)\s*)?(0x7f[0-9a-fA-F]{6})', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = m.group(2)

# what src/main/res defines
defined = set()
for path in glob.glob(os.path.join(src_res, '*', '*')):
    folder = os.path.basename(os.path.dirname(path)).split('-')[0]
    name = os.path.basename(path).split('.')[0]
    text = open(path, encoding='utf-8', errors='replace').read() if path.endswith('.xml') else ''
    if folder == 'values':
        for tag, n in re.findall(r'<(string|color|dimen|style|attr|string-array|integer-array|array|bool|integer|drawable)\s+name="([^"]+)"', text):
            tag = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
            defined.add((tag, n))
        for t, n in re.findall(r'<item\s+type="(\w+)"\s+name="([^"]+)"', text):
            defined.add((t, n))
    else:
        defined.add((folder, name))
    for n in re.findall(r'@\+id/(\w+)', text):
        defined.add(('id', n))

res = os.path.join(out, 'res')
shutil.rmtree(res, ignore_errors=True)
shutil.copytree(src_res, res)
public, id_items = [], []
for t, n in sorted(defined):
    rid = ids.get((t, n.replace('.', '_')))
    if rid:
        public.append('    <public type="%s" name="%s" id="%s"/>' % (t, n, rid))
        if t == 'id':
            id_items.append('    <item type="id" name="%s"/>' % n)
os.makedirs(os.path.join(res, 'values'), exist_ok=True)
with open(os.path.join(res, 'values', 'zz_public.xml'), 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n%s\n</resources>\n'
            % ('\n'.join(id_items), '\n'.join(public)))

apk = os.path.join(out, 'resources.ap_')
assets = os.path.join(root, 'src/main/assets')
subprocess.check_call(['aapt', 'package', '-f', '-M', manifest, '-S', res] +
                      (['-A', assets] if os.path.isdir(assets) else []) +
                      ['-I', '/usr/share/android-framework-res/framework-res.apk', '-F', apk])

config = os.path.join(out, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\n' % (manifest, apk))

classes = os.path.join(out, 'classes')
for aar in glob.glob(os.path.join(out, 'aars', '*.aar')):
    with zipfile.ZipFile(aar) as z:
        if 'classes.jar' not in z.namelist():
            continue
        jar = os.path.join(out, 'aars', os.path.basename(aar) + '.jar')
        with open(jar, 'wb') as f:
            f.write(z.read('classes.jar'))
    with zipfile.ZipFile(jar) as j:
        j.extractall(classes, [n for n in j.namelist() if n.endswith('.class')])
