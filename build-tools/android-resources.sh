#!/usr/bin/env bash
# Called by Maven (generate-sources). Explodes the AARs that dependency:copy-dependencies put under
# target/aar (app) and target/test-aar (tests), puts their classes on the class paths, makes R.java
# for the app and every library with Debian's aapt, packs the resource apk that Robolectric reads
# and writes Robolectric's test_config.properties.
set -euo pipefail
target=$1
framework_res=$2
base=$(cd "$target/.." && pwd)
exploded=$target/aar-exploded
gen=$target/generated-sources/r
rm -rf "$exploded" "$target/test-aar-exploded" "$gen"
mkdir -p "$exploded" "$target/test-aar-exploded" "$gen" "$target/classes" "$target/test-classes"

explode() { # $1: folder of AARs, $2: class output folder, $3: where each AAR is unpacked
    [ -d "$1" ] || return 0
    find "$1" -name '*.aar' | sort | while read -r aar; do
        rel=${aar#"$1"/}
        dir=$3/${rel//\//_}
        unzip -qq -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$2" 2>/dev/null
        done
        true
    done
}
explode "$target/aar" "$target/classes" "$exploded"
explode "$target/test-aar" "$target/test-classes" "$target/test-aar-exploded"

res_args=(-S "$base/src/main/res")
packages=()
for dir in "$exploded"/*/; do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
    "${res_args[@]}" -I "$framework_res" --extra-packages "$extra" \
    -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.branelix.musicplayer
EOF
