#!/usr/bin/env bash
# Compiles src/main/res with every library's res into one resource table (Debian's aapt v1 against API 29's framework-res):
# R.java for the app package and, through --extra-packages, for every other package whose R the code or a library uses,
# all with the same ids; a resource apk that Robolectric reads in its default (binary) mode; and its test_config.properties.
set -euo pipefail
root=$1 target=$2 aars=$3
app_pkg=com.calvifen.marmiton.activities
# R packages that the project's own code imports besides the manifest's package.
own_pkgs=com.calvifen.marmiton:com.calvifen.marmiton.base:com.calvifen.marmiton.home:com.calvifen.marmiton.ui:com.calvifen.marmiton.recipe:com.calvifen.cookingApps.common_core:com.calvifen.common:com.calvifen.common.schemizer:com.calvifen.common.sharing:com.calvifen.common.appirater:resources:com.batch.android
res_args=() pkgs=$own_pkgs
[ -d "$root/src/main/res" ] && res_args+=(-S "$root/src/main/res")
[ -d "$root/src/main/assets" ] && res_args+=(-A "$root/src/main/assets")
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && pkgs=$pkgs:$pkg
  fi
done
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res_args[@]}" \
  -J "$target/generated-sources/r" --extra-packages "$pkgs" -F "$target/resources.apk"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=$app_pkg
PROPS
