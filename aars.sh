#!/usr/bin/env bash
# Unpacks the Android libraries (AARs) that Maven copied into target/aar: their classes go into
# target/classes, their resources are compiled by Debian's aapt together with src/main/res, which
# makes R for the app and for each library package, and the resource APK that Robolectric loads.
# Usage (from Maven): bash aars.sh <framework-res.apk>
set -euo pipefail
framework=$1
cd "$(dirname "$0")/target"
rm -rf aar-unpacked generated-sources/r
mkdir -p aar-unpacked classes generated-sources/r
res_args=() packages=()
for aar in aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=aar-unpacked/$name
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d classes
    done
    # aapt (v1) refuses a format on a framework attribute inside declare-styleable, as
    # constraintlayout 2.x writes <attr format="float" name="android:alpha"/>; the framework's
    # own definition holds the format anyway.
    [ -f "$dir/res/values/values.xml" ] && sed -i -E 's/<attr format="[a-z|]+" name="android:/<attr name="android:/g' "$dir/res/values/values.xml"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I "$framework" \
    -S ../src/main/res "${res_args[@]}" --extra-packages "$extra" \
    -J generated-sources/r -F resources.ap_
