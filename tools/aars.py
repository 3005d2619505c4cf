#!/usr/bin/env python3
"""Unpacks the AARs that the libs module fetched: classes (and bundled jars) into target/classes,
manifest and res/ into target/aar/NAME/, with res/ adjusted so that Debian's aapt (v1) reads it;
the classes of the test AARs (Robolectric's) into target/test-libs.
Usage: aars.py TARGET_DIR"""
import io, os, re, shutil, sys, zipfile

target = sys.argv[1]
classes = os.path.join(target, 'classes')
out = os.path.join(target, 'aar')
shutil.rmtree(out, ignore_errors=True)
os.makedirs(classes, exist_ok=True)


def unzip_jar(data, classes=classes):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for n in jar.namelist():
            if n.endswith('/') or n == 'META-INF/MANIFEST.MF' or n.endswith(('.SF', '.RSA', '.DSA')):
                continue
            path = os.path.join(classes, n)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, 'wb') as f:
                f.write(jar.read(n))


def fix_values(text):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)

    def styleable(m):
        seen, lines = set(), []
        for line in re.split(r'(?=<attr\b)', m.group(0)):
            tag = re.match(r'<attr\b[^>]*>', line)
            a = tag and re.search(r'\bname="([^"]+)"', tag.group(0))
            if a:
                name = a.group(1)
                if name in seen and tag.group(0).endswith('/>'):
                    continue
                seen.add(name)
                if name.startswith('android:'):
                    line = re.sub(r'\s+format="[^"]*"', '', tag.group(0), count=1) + line[tag.end():]
            lines.append(line)
        return ''.join(lines)
    return re.sub(r'<declare-styleable\b.*?</declare-styleable>', styleable, text, flags=re.S)


for aar in sorted(os.listdir(os.path.join(target, 'test-aars'))):
    with zipfile.ZipFile(os.path.join(target, 'test-aars', aar)) as z:
        unzip_jar(z.read('classes.jar'), os.path.join(target, 'test-libs'))

packages = []
for aar in sorted(os.listdir(os.path.join(target, 'aars'))):
    name = aar[:-4]
    dest = os.path.join(out, name)
    with zipfile.ZipFile(os.path.join(target, 'aars', aar)) as z:
        for n in z.namelist():
            if n == 'classes.jar' or n.startswith('libs/') and n.endswith('.jar'):
                unzip_jar(z.read(n))
            elif n == 'AndroidManifest.xml' or n.startswith('res/') and not n.endswith('/'):
                path = os.path.join(dest, n)
                os.makedirs(os.path.dirname(path), exist_ok=True)
                data = z.read(n)
                if n.endswith('.xml') and n.startswith('res/'):
                    text = data.decode('utf-8')
                    if n.startswith('res/values'):
                        text = fix_values(text)
                    elif n.startswith('res/layout'):
                        text = text.replace('"@id/', '"@+id/')
                    data = text.encode('utf-8')
                with open(path, 'wb') as f:
                    f.write(data)
    manifest = os.path.join(dest, 'AndroidManifest.xml')
    if os.path.isdir(os.path.join(dest, 'res')) and os.path.exists(manifest):
        pkg = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)
        packages.append((pkg, os.path.join(dest, 'res')))

with open(os.path.join(out, 'res-dirs.txt'), 'w') as f:
    for pkg, res in packages:
        f.write(f'{pkg} {res}\n')
