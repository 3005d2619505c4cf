#!/usr/bin/env python3
"""Runs Debian's aapt (v1) over the app's res/ and manifest with the libraries' res/ (unpacked by
tools/aars.py): writes R for the app and for each library package, and the resource apk that
Robolectric reads, named in com/android/tools/test_config.properties.
Usage: aapt.py ROOT TARGET_DIR"""
import os, subprocess, sys

root, target = sys.argv[1], sys.argv[2]
libs = os.path.join(root, 'libs', 'target', 'aar', 'res-dirs.txt')
gen = os.path.join(target, 'generated-sources', 'r')
apk = os.path.join(target, 'resources.ap_')
manifest = os.path.join(root, 'src', 'main', 'AndroidManifest.xml')
assets = os.path.join(root, 'src', 'main', 'assets')
os.makedirs(gen, exist_ok=True)

packages, cmd = [], ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
                     '-M', manifest, '-I', '/usr/share/android-framework-res/framework-res.apk',
                     '-S', os.path.join(root, 'src', 'main', 'res')]
for line in open(libs, encoding='utf-8'):
    pkg, res = line.split()
    packages.append(pkg)
    cmd += ['-S', res]
if os.path.isdir(assets):
    cmd += ['-A', assets]
cmd += ['--extra-packages', ':'.join(packages), '-J', gen, '-F', apk]
subprocess.run(cmd, check=True)

config = os.path.join(target, 'generated-test-resources', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as f:
    f.write(f'android_resource_apk={apk}\n'
            f'android_merged_manifest={manifest}\n'
            f'android_merged_assets={assets}\n'
            'android_custom_package=videoeditor.trimmer.videoeffects.glitch\n')
