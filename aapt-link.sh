#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to <build>/aar-files/<scope>/, puts their
# classes.jar and libs/*.jar into <build>/classes (test-scope AARs: <build>/test-classes), and links
# src/main/res with every AAR's res/ using Debian's aapt v1: R.java for the app and for every
# library package, a resources apk, and the com/android/tools/test_config.properties that
# Robolectric reads from the test class path.
# Usage: aapt-link.sh <project basedir> <build dir> <app package>
set -euo pipefail
base=$1 out=$2 pkg=$3
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }

res=() pkgs=()
for f in "$out"/aar-files/*/*.aar; do
  scope=$(basename "$(dirname "$f")")
  d="$out/aar/$(basename "$f" .aar)"
  rm -rf "$d" && mkdir -p "$d" && unzip -q "$f" -d "$d"
  dest="$out/classes"
  [ "$scope" = test ] && dest="$out/test-classes"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
  done
  if [ "$scope" != test ]; then
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)

rm -rf "$out/generated-sources/r"
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  -I "$fw" \
  -J "$out/generated-sources/r" \
  -F "$out/resources.ap_"

{
  echo "android_merged_manifest=$base/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$out/resources.ap_"
  if [ -d "$base/src/main/assets" ]; then echo "android_merged_assets=$base/src/main/assets"; fi
  echo "android_custom_package=$pkg"
} > "$out/test-classes/com/android/tools/test_config.properties"
