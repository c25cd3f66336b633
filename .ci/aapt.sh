#!/bin/bash
# Build step (generate-sources): puts the AARs' classes on the class path (target/classes) and makes R
# (com.ElneRix.R and the support libraries' R) plus the resource APK that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=${1:-$PWD/target}
mkdir -p $T/classes $T/generated-sources/r
res=() pkgs=()
for f in $T/aars/*.aar; do
  aar=${f%.aar}; mkdir -p "$aar" && unzip -qo "$f" -d "$aar" classes.jar AndroidManifest.xml 'res/*' 2>/dev/null || true
  [ -f "$aar/classes.jar" ] && (cd $T/classes && unzip -qo "$aar/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
  if [ -d "$aar/res" ]; then
    res+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" ${extra:+--extra-packages $extra} \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
# Robolectric reads where the manifest, resources and resource APK are from this file.
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_merged_resources=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/res" "$PWD/src/main/assets" "$T/resources.ap_" \
  > $T/test-classes/com/android/tools/test_config.properties
