#!/usr/bin/env bash
# Unpacks the AARs onto the class paths and makes R with Debian's aapt (called by pom.xml).
set -euo pipefail
target="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
exploded="$target/aar-exploded"
mkdir -p "$exploded" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=()
packages="com.cylevik.moblib:com.fennolio.amilib"
unpack() { # $1 aar, $2 classes dir; prints nothing
  local name dir
  name="$(basename "$1" .aar)"; dir="$exploded/$name"
  if [ ! -d "$dir" ]; then mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"; fi
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2"; fi
}
for aar in "$target"/aar/*.aar; do
  unpack "$aar" "$target/classes"
  dir="$exploded/$(basename "$aar" .aar)"
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  [ -n "$pkg" ] && packages="$packages:$pkg"
  case "$(basename "$aar")" in androidx.*) continue;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
done
for aar in "$target"/aar-test/*.aar; do
  [ -e "$aar" ] && unpack "$aar" "$target/test-classes"
done
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -A "$root/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_custom_package=com.cylevik.israeltrain\n' "$target/resources.ap_" \
  > "$target/test-classes/com/android/tools/test_config.properties"
