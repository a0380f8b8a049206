#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for, run in generate-sources.

Puts the classes of the AARs on the class path (target/classes, test-only AARs in
target/test-classes), compiles the app's and the AARs' res/ with Debian's aapt into
target/resources.ap_, writes each library's R class with aapt's ids (the app's own R and
androidx.cardview.R are committed), and tells Robolectric where the resources are.
"""
import os, re, shutil, subprocess, sys, zipfile

APP_PACKAGE = 'brimevio.android.chainresetma'
COMMITTED_R = {APP_PACKAGE, 'androidx.cardview'}
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'

base = os.path.abspath(sys.argv[1])
target = os.path.join(base, 'target')
work = os.path.join(target, 'aar')


def aars(name):
    text = open(os.path.join(work, name)).read().strip()
    return [p for p in text.split(os.pathsep) if p]


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                with z.open(entry) as jar, zipfile.ZipFile(jar) as classes:
                    for member in classes.namelist():
                        if not member.startswith('META-INF/') or member.startswith('META-INF/services/'):
                            classes.extract(member, dest)


def patch_res(src, dest, macros):
    """Rewrites what aapt 1 (API 29) cannot read in current AndroidX res/."""
    for folder in sorted(os.listdir(src)):
        version = re.search(r'-v(\d+)$', folder)
        if version and int(version.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(dest, folder), exist_ok=True)
        for name in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, name)
            if not name.endswith('.xml'):
                shutil.copy(path, os.path.join(dest, folder, name))
                continue
            text = open(path, encoding='utf-8').read()
            for key, value in macros.items():
                text = text.replace('@macro/' + key, value)
            if folder.startswith('values'):
                text = re.sub(r'<macro name="[^"]+">.*?</macro>', '', text, flags=re.S)
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', text)
                text = re.sub(r'<attr format="[^"]*" (name="android:)', r'<attr \1', text)
                text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
            else:
                text = re.sub(r'(?<![:+\w])@id/', '@+id/', text)
            open(os.path.join(dest, folder, name), 'w', encoding='utf-8').write(text)


def read_macros(res):
    macros = {}
    for folder in os.listdir(res):
        if folder.startswith('values'):
            for name in os.listdir(os.path.join(res, folder)):
                text = open(os.path.join(res, folder, name), encoding='utf-8').read()
                macros.update(re.findall(r'<macro name="([^"]+)">(.*?)</macro>', text, flags=re.S))
    return macros


def lstar_package():
    """A tiny package named android with attr lStar, which core 1.7+ reads but API 29 lacks."""
    folder = os.path.join(work, 'lstar')
    os.makedirs(os.path.join(folder, 'res', 'values'), exist_ok=True)
    open(os.path.join(folder, 'AndroidManifest.xml'), 'w').write(
        '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    open(os.path.join(folder, 'res', 'values', 'values.xml'), 'w').write(
        '<resources><attr name="lStar" format="float"/>'
        '<public type="attr" name="lStar" id="0x01010647"/></resources>\n')
    apk = os.path.join(folder, 'lstar.apk')
    subprocess.run(['aapt', 'package', '-f', '-x', '-M', os.path.join(folder, 'AndroidManifest.xml'),
                    '-S', os.path.join(folder, 'res'), '-I', FRAMEWORK, '-F', apk], check=True)
    return apk


def symbols(path):
    table = {}
    for line in open(path):
        parts = line.split(None, 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = parts[3].strip()
    return table


def write_library_r(package, rtxt, table, out):
    types = {}
    for line in open(rtxt):
        parts = line.split(None, 3)
        if len(parts) == 4 and (parts[1], parts[2]) in table:
            types.setdefault(parts[1], []).append(
                (parts[0], parts[2], table[(parts[1], parts[2])]))
    lines = ['package %s;' % package, 'public final class R {']
    for kind, fields in types.items():
        lines.append('  public static final class %s {' % kind)
        for java_type, name, value in fields:
            lines.append('    public static %s %s = %s;' % (
                'int[]' if java_type == 'int[]' else 'int', name, value))
        lines.append('  }')
    lines.append('}')
    path = os.path.join(out, package.replace('.', '/'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'w').write('\n'.join(lines) + '\n')
    return path


def main():
    main_aars = aars('main.txt')
    test_aars = [a for a in aars('test.txt') if a not in main_aars]
    classes = os.path.join(target, 'classes')
    test_classes = os.path.join(target, 'test-classes')
    for aar in main_aars:
        unpack_classes(aar, classes)
    for aar in test_aars:
        unpack_classes(aar, test_classes)

    assets = os.path.join(target, 'merged-assets')
    shutil.rmtree(assets, ignore_errors=True)
    shutil.copytree(os.path.join(base, 'src', 'main', 'assets'), assets)
    res_dirs, libraries = [os.path.join(base, 'src', 'main', 'res')], []
    for aar in main_aars:
        folder = os.path.join(work, os.path.basename(aar)[:-4])
        shutil.rmtree(folder, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(folder, [n for n in z.namelist() if not n.endswith('.jar')])
        if os.path.isdir(os.path.join(folder, 'assets')):
            shutil.copytree(os.path.join(folder, 'assets'), assets, dirs_exist_ok=True)
        if os.path.isdir(os.path.join(folder, 'res')):
            patch_res(os.path.join(folder, 'res'), os.path.join(folder, 'res-aapt'),
                      read_macros(os.path.join(folder, 'res')))
            res_dirs.append(os.path.join(folder, 'res-aapt'))
        manifest = open(os.path.join(folder, 'AndroidManifest.xml')).read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        if os.path.exists(os.path.join(folder, 'R.txt')) and package not in COMMITTED_R:
            libraries.append((package, os.path.join(folder, 'R.txt')))

    gen = os.path.join(work, 'gen')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(target, 'resources.ap_')
    command = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors',
               '-M', os.path.join(base, 'src', 'main', 'AndroidManifest.xml'),
               '-A', assets, '-I', FRAMEWORK, '-I', lstar_package(),
               '-F', apk, '-J', gen, '--output-text-symbols', gen]
    for res in res_dirs:
        command += ['-S', res]
    subprocess.run(command, check=True)

    table = symbols(os.path.join(gen, 'R.txt'))
    r_sources, done = [], set()
    for package, rtxt in libraries:
        if package not in done:
            done.add(package)
            r_sources.append(write_library_r(package, rtxt, table, os.path.join(work, 'r-src')))
    subprocess.run(['javac', '-nowarn', '-d', classes] + r_sources, check=True)

    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    open(os.path.join(config, 'test_config.properties'), 'w').write(
        'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n'
        'android_custom_package=%s\n' % (apk, os.path.join(base, 'src', 'main', 'AndroidManifest.xml'),
                                          assets, APP_PACKAGE))


main()
