#!/bin/bash
# Unpacks the AAR dependencies onto the class paths and runs Debian's aapt over the app's
# and the AARs' resources: R for every package the code reads it from, and target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-res $T/generated-sources/aapt
mkdir -p $T/classes $T/test-classes $T/aar-res $T/generated-sources/aapt
res_args=()
packages=""
unpack() {   # $1 aar, $2 classes dir
    local name dir
    name=$(basename "$1" .aar)
    dir=$T/aar-res/$name
    mkdir -p "$dir"
    (cd "$dir" && unzip -qo "../../../$1")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$2" && unzip -qo "../../$jar") || true
    done
    rm -rf "$2/META-INF"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && packages="$packages:$pkg"
    fi
}
for aar in $T/aars/main/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aars/test/*.aar; do [ -f "$aar" ] && unpack "$aar" $T/test-classes; done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/aapt \
    --extra-packages "${packages#:}:com.taltetro.ad.sdk:com.lanbelio.library:com.aldator.timiclient.common:pub.mergeaar:com.lanbelio.common.components" \
    -F $T/resources.ap_
