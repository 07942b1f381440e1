#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs Maven copied, puts their classes on the class paths, makes R
# and the resource apk with Debian's aapt, and tells Robolectric where the app's resources are.
set -euo pipefail
base=$1
target=$2
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=()
packages=()
for file in "$target"/aar/main/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar" && unzip -q "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -o -q "$aar/classes.jar" -d "$target/classes" -x 'META-INF/*'
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res_args+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
for file in "$target"/aar/test/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar" && unzip -q "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -o -q "$aar/classes.jar" -d "$target/test-classes" -x 'META-INF/*'
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=de.prilarex.zeiterfassung1
EOF
