#!/usr/bin/env bash
# Links the app's resources with each unpacked AAR's (Debian's aapt): R classes, the resource
# package and the config through which Robolectric loads manifest, resources and assets. Each AAR's
# classes go to target/classes, so they are on the compile and test class paths; Robolectric's
# androidx.test AARs go to target/test-classes.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
res=(-S src/main/res)
packages=()
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools
for file in target/aars/*.aar; do
    aar=${file%.aar}
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d target/classes
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
for file in target/test-aars/*.aar; do
    unzip -qo "$file" classes.jar -d target/test-aars && unzip -qo target/test-aars/classes.jar -d target/test-classes
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    -F target/sounds.ap_ -A src/main/assets --extra-packages "$extra"
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_resource_apk=$top/target/sounds.ap_
android_custom_package=cat.playful.sounds
PROPS
