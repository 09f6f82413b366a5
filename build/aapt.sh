#!/bin/bash
# Runs Debian's aapt over the app's res plus every unpacked AAR's res; writes R.java for
# the app and for each AAR package that has resources or an R.txt, and the resource apk.
# usage: aapt.sh BASEDIR BUILDDIR AARDIR FRAMEWORK_RES
set -euo pipefail
base=$1; out=$2; aars=$3
fw=${ANDROID_FRAMEWORK_RES:-$4}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
args=(-S "$base/src/main/res")
declare -A pkgs=()
for d in "$aars"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs[$p]=1
  fi
done
mkdir -p "$out/generated-sources/aapt" "$out/aapt"
assets=""; [ -d "$base/src/main/assets" ] && assets="$base/src/main/assets"
pkgs[com.xiaomi.adecom]=1; pkgs[com.xiaomi.passport]=1
extra=$(IFS=:; echo "${!pkgs[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
  -J "$out/generated-sources/aapt" -M "$base/src/main/AndroidManifest.xml" "${args[@]}" \
  ${assets:+-A "$assets"} -I "$fw" -F "$out/aapt/resources.ap_"
# the app ships its own Manifest.java (com.miui.miuibbs.Manifest), so aapt's copy is dropped
rm -f "$out/generated-sources/aapt/com/miui/miuibbs/Manifest.java"
