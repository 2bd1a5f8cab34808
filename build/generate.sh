#!/usr/bin/env bash
# Android side of the build: puts each AAR's classes on the class path and has Debian's aapt
# make R (and the resource apk that Robolectric reads) from src/main/res and the AARs' res.
set -euo pipefail
base="$1"; target="$base/target"; aars="$target/aars"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$base/src/main/assets"
resdirs=(); pkgs=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar); dir="$aars/$name"
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    # the test monitor goes to the test class path only
    out="$target/classes"; [[ "$name" =~ ^(monitor|espresso-idling-resource)$ ]] && out="$target/test-classes"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
    if [ -d "$dir/res" ] && [ "$out" = "$target/classes" ]; then
        [ -f "$dir/res/values/values.xml" ] && sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$dir/res/values/values.xml"
        resdirs+=(-S "$dir/res")
        pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
    -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.nortavo.multiplayer.game.free
PROPS
