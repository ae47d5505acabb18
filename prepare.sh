#!/usr/bin/env bash
# Runs at generate-sources (pom.xml): puts the classes of the AAR dependencies on the class path,
# runs aapt over the app's and the AARs' resources (R.java and resources.ap_), and writes the
# config through which Robolectric reads them.
# Usage: prepare.sh <target dir> <R.java output dir>
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
target=$1
gen=$2
aars="$target/aars"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$aars" "$gen" "$target/classes" "$target/test-aar-classes" "$target/assets"

# aar_dir <aar>: a folder name of its own (two AARs are both named runtime-1.1.1.aar).
aar_dir() {
    local path=${1%.aar}
    echo "${path//\//_}"
}

# unpack <aar> <classes dir>: unzips the AAR once, copies its classes.jar and libs/*.jar content.
unpack() {
    local dir="$aars/$(aar_dir "$1")"
    if [ ! -d "$dir" ]; then
        unzip -q -o "$1" -d "$dir"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    return 0
}

res_args=()
packages=()
IFS=: read -ra compile_aars < "$target/aar-compile.txt" || true
for aar in "${compile_aars[@]}"; do
    [ -n "$aar" ] || continue
    unpack "$aar" "$target/classes"
    dir="$aars/$(aar_dir "$aar")"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ] || [ -d "$dir/res" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

# Test-scope AARs (androidx.test that Robolectric brings) go to a folder of their own, which
# surefire adds to its class path.
IFS=: read -ra test_aars < "$target/aar-test.txt" || true
for aar in "${test_aars[@]}"; do
    [ -n "$aar" ] || continue
    case ":$(cat "$target/aar-compile.txt"):" in
        *":$aar:"*) ;;
        *) unpack "$aar" "$target/test-aar-classes" ;;
    esac
done

# Assets: the app's own and those inside runtime jars (AMap's ap2d.data).
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/assets/"
IFS=: read -ra jars < "$target/jar-runtime.txt" || true
for jar in "${jars[@]}"; do
    [ -n "$jar" ] || continue
    if unzip -l "$jar" 'assets/*' > /dev/null 2>&1; then
        unzip -q -o "$jar" 'assets/*' -d "$target/jar-assets"
        cp -r "$target/jar-assets/assets/." "$target/assets/"
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$target/assets" \
    -J "$gen" \
    -F "$target/resources.ap_" \
    --extra-packages "$extra"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.melbelia.kinshipmachine
EOF
