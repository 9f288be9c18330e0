#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes onto the class path), then links the app's
# resources with Debian's aapt, which also writes R for the app and for every library that reads its own R.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar/x $t/generated-sources/r
mkdir -p $t/aar/x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/android
res=() pkgs=()
for f in $t/aar/main/*.aar $t/aar/test/*.aar; do
  name=$(basename "$f" .aar)
  [ "$f" = "$t/aar/test/$name.aar" ] && [ -f "$t/aar/main/$name.aar" ] && continue
  d=$t/aar/x/$name out=$t/classes
  [ "$f" = "$t/aar/test/$name.aar" ] && out=$t/test-aar-classes
  unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out"; done
  [ "$out" = "$t/classes" ] || continue
  case "$name" in material-*) continue ;; esac   # material: classes only, no material view is inflated
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
rm -f $t/classes/module-info.class $t/test-aar-classes/module-info.class
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J $t/generated-sources/r --extra-packages "$extra" -F $t/android/resources.ap_
top=$(pwd)
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$t/android/resources.ap_
android_custom_package=com.zenlafen.iptv
PROPS
