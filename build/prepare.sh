#!/usr/bin/env bash
# Puts each unpacked AAR's classes on the class path (test AARs on the test class path only) and
# makes R and the resource package with Debian's aapt, as shared/BUILD.md describes.
set -euo pipefail
base=$1
t=$base/target
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=()
pkgs=()
# SmartRefreshLayout 2.0.5 is built on the old support library: rewrite it to androidx
for a in "$t"/aar/refresh-*-2.0.5.aar; do
  java -cp "$t/jetifier/*" "$base/build/Jetify.java" "$a" "$a.jetified" && mv "$a.jetified" "$a"
done
for a in "$t"/aar/*.aar; do
  name=$(basename "$a" .aar)
  d=$t/aar/$name/
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  dest=$t/classes
  case $name in monitor-*|espresso-*) dest=$t/test-classes ;; esac
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$dest"
  done
  [ "$dest" = "$t/classes" ] || continue
  if [ -d "$d"res ]; then
    # aapt v1 rejects <id name="x"/> in values.xml
    find "$d"res -name 'values*.xml' -exec sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
    res+=(-S "$d"res)
  fi
  if [ -s "$d"R.txt ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"
