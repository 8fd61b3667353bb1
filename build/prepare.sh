#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars,
# pins the view ids of src/main/java/com/dravivia/doorbell/R$id.java, links the resources with
# Debian's aapt (R.java + target/resources.ap_) and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
rm -rf $T/aar-res $T/res $T/generated-sources/r
mkdir -p $T/classes $T/test-classes/com/android/tools $T/aar-res $T/generated-sources/r

packages=(com.dravivia.doorbell butterknife)
for dir in compile runtime test; do
  [ -d $T/aars/$dir ] || continue
  out=$T/classes; [ $dir = test ] && out=$T/test-classes
  for aar in $T/aars/$dir/*.aar; do
    name=$(basename "$aar" .aar)
    tmp=$T/aar-tmp/$name; rm -rf "$tmp"; mkdir -p "$tmp"
    unzip -qo "$aar" -d "$tmp"
    [ -f "$tmp/classes.jar" ] && unzip -qo "$tmp/classes.jar" -d $out -x 'META-INF/*' 2>/dev/null
    for jar in "$tmp"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out -x 'META-INF/*' 2>/dev/null; done
    [ $dir = test ] && continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
    if [ -d "$tmp/res" ]; then
      # aapt of API 29: <id name=".."/> and android:lStar are unknown to it
      cp -r "$tmp/res" $T/aar-res/$name
      find $T/aar-res/$name -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
        -e '/android:lStar/d' {} +
    fi
  done
done
rm -rf $T/aar-tmp

# the app's resources, with the ids of R$id.java pinned to their numbers
cp -r src/main/res $T/res
python3 - "$T" <<'EOF'
import re
import sys
T = sys.argv[1]
src = open('src/main/java/com/dravivia/doorbell/R$id.java').read()
ids = re.findall(r'public static final int (\w+) = (\d+);', src)
with open(f'{T}/res/values/ids_pinned.xml', 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    f.writelines(f'  <item type="id" name="{n}"/>\n' for n, _ in ids)
    f.write('</resources>\n')
pub = f'{T}/res/values/public.xml'
text = open(pub).read()
pins = ''.join(f'  <public type="id" name="{n}" id="0x{int(v):08x}"/>\n' for n, v in ids)
open(pub, 'w').write(text.replace('</resources>', pins + '</resources>'))
EOF

res=(-S $T/res)
for d in $T/aar-res/*; do res+=(-S "$d"); done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx com.ren68.rexing | paste -sd:)
aapt package -f -m --auto-add-overlay --no-crunch -0 wav -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/resources.ap_

# stand-in for the native library NatType that com.dravivia.nat.Nat loads (see stubs/native)
mkdir -p $T/native
gcc -shared -fPIC -O2 -o $T/native/libNatType.so stubs/native/NatType.c

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(realpath $T)/resources.ap_
android_custom_package=com.ren68.rexing
EOF
