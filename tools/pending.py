#!/usr/bin/env python3
"""Developer command (CI does not run it): compiles src/pending/java together with the build and lists
each file's remaining errors, Kotlin's from kotlinc and Java's from javac over the Java files with the
same class path. Run `mvn -B -q -DskipTests install` once first (it makes R and the libraries' jar).

  python3 tools/pending.py            errors of every pending file -> target/pending-errors.txt
  python3 tools/pending.py --ready    also finds the pending files whose whole closure compiles
                                      with the build, and lists them in target/pending-ready.txt
  python3 tools/pending.py --move     as --ready, then `git mv`s those files into src/main/java
  python3 tools/pending.py --only PATH...   compiles the build with just these pending files or folders
                                      (quicker; errors from the rest of src/pending show as missing names)
"""
import collections, glob, os, re, shutil, subprocess, sys, tempfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
m2 = os.path.expanduser('~/.m2/repository')
KOTLIN = [f'{m2}/org/jetbrains/kotlin/{a}/{v}/{a}-{v}.jar' for a, v in [
    ('kotlin-compiler', '2.1.0'), ('kotlin-stdlib', '2.1.0'), ('kotlin-script-runtime', '2.1.0'),
    ('kotlin-reflect', '1.6.10'), ('kotlin-daemon-embeddable', '2.1.0')]] + [
    f'{m2}/org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar',
    f'{m2}/org/jetbrains/annotations/13.0/annotations-13.0.jar',
    f'{m2}/org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.6.4/kotlinx-coroutines-core-jvm-1.6.4.jar']
GEN = 'app/target/generated-sources/r'
ERR = re.compile(r'^([^:\s]+\.(?:kt|java)):(\d+):(?:(\d+):)? error: (.*)$')


def classpath():
    out = 'app/target/cp.txt'
    subprocess.run(['mvn', '-B', '-q', '-pl', 'app', 'dependency:build-classpath',
                    f'-Dmdep.outputFile={os.path.abspath(out)}'], check=True)
    return open(out).read().strip()


def sources(dirs, ext):
    files = [p for d in dirs for p in ([d] if os.path.isfile(d) else glob.glob(f'{d}/**/*{ext}', recursive=True))]
    return sorted(os.path.abspath(p) for p in files if p.endswith(ext))


def compile_all(cp, dirs, extra_files=()):
    """Compiles Kotlin then Java over dirs (plus extra_files); returns {file: [error lines]}."""
    errors = collections.defaultdict(list)
    kt = sources(dirs, '.kt') + [f for f in extra_files if f.endswith('.kt')]
    java = sources(dirs, '.java') + [f for f in extra_files if f.endswith('.java')]
    out = tempfile.mkdtemp()
    try:
        for attempt in range(3):
            # when kotlinc fails it writes no classes; it runs again without the failing Kotlin files,
            # so that javac still sees the Kotlin classes that do compile
            if not kt:
                break
            argfile = os.path.join(out, 'kt.args')
            with open(argfile, 'w') as f:
                f.write('\n'.join(['-cp', cp, '-d', os.path.join(out, 'kt'), '-jvm-target', '17',
                                   '-nowarn', '-no-stdlib', '-no-reflect'] + kt + java))
            r = subprocess.run(['java', '-Xmx4g', '-cp', ':'.join(KOTLIN),
                                'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '@' + argfile],
                               capture_output=True, text=True)
            failed = collections.defaultdict(list)
            collect(r.stdout + r.stderr, failed)
            for path, lines in failed.items():
                if attempt == 0 or path.endswith('.kt'):
                    errors[path] += [l for l in lines if l not in errors[path]]
            bad = {os.path.abspath(p) for p in failed if p.endswith('.kt')}
            if os.environ.get('PENDING_DEBUG'): print('kotlinc pass', attempt, r.returncode, len(bad), sorted(failed)[:8], file=sys.stderr)
            if not bad:
                break
            kt = [f for f in kt if f not in bad]
        if java:
            argfile = os.path.join(out, 'java.args')
            with open(argfile, 'w') as f:
                # the build's own classes too, so that Java files still see the Kotlin ones when kotlinc fails
                f.write('\n'.join(['-cp', cp + ':' + os.path.join(out, 'kt') + ':app/target/classes', '-d', os.path.join(out, 'java'),
                                   '-proc:none', '-nowarn', '-encoding', 'UTF-8', '-Xmaxerrs', '1000000',
                                   ] + java))
            r = subprocess.run(['javac', '@' + argfile], capture_output=True, text=True)
            collect(r.stdout + r.stderr, errors)
    finally:
        shutil.rmtree(out, ignore_errors=True)
    return errors


def collect(text, errors):
    last = None
    for line in text.splitlines():
        m = ERR.match(line)
        if m:
            last = errors[os.path.relpath(m.group(1), root)]
            last.append(f'{m.group(2)}: {m.group(4)}')
        elif last and line.strip().startswith(('symbol:', 'location:')):
            last[-1] += ' (' + ' '.join(line.split()) + ')'


def main():
    cp = classpath()
    base = ['src/main/java', 'stubs', GEN]
    only = sys.argv[2:] if sys.argv[1:2] == ['--only'] else None
    errors = compile_all(cp, base + (only or ['src/pending/java']))
    if only:
        for path in sorted(errors, key=lambda p: (-len(errors[p]), p)):
            print(f'== {path}: {len(errors[path])} errors')
            print(''.join(f'  {e}\n' for e in errors[path]), end='')
        return
    os.makedirs('target', exist_ok=True)
    pending = sources(['src/pending/java'], '.kt') + sources(['src/pending/java'], '.java')
    with open('target/pending-errors.txt', 'w') as f:
        for path in sorted(errors, key=lambda p: (-len(errors[p]), p)):
            f.write(f'== {path}: {len(errors[path])} errors\n')
            f.writelines(f'  {e}\n' for e in errors[path])
    bad = [p for p in errors if p.startswith('src/pending/')]
    print(f'{sum(len(errors[p]) for p in bad)} errors in {len(bad)} of {len(pending)} pending files; '
          f'{sum(len(e) for p, e in errors.items() if not p.startswith("src/pending/"))} outside src/pending '
          '(list: target/pending-errors.txt)')
    if len(sys.argv) < 2:
        return
    ready = [p for p in pending if os.path.relpath(p, root) not in errors]
    while ready:
        errs = compile_all(cp, base, ready)
        failing = {os.path.abspath(p) for p in errs}
        if not failing:
            break
        ready = [p for p in ready if p not in failing]
    ready = [os.path.relpath(p, root) for p in ready]
    with open('target/pending-ready.txt', 'w') as f:
        f.writelines(p + '\n' for p in ready)
    print(f'{len(ready)} pending files compile with their whole closure (target/pending-ready.txt)')
    if sys.argv[1] == '--move':
        for p in ready:
            dest = p.replace('src/pending/java/', 'src/main/java/', 1)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            subprocess.run(['git', 'mv', p, dest], check=True)


if __name__ == '__main__':
    main()
