#!/bin/bash
# Android resource step of the Maven build (generate-sources): Maven puts no AAR on a class path,
# so each AAR of the resolved tree (copied to target/aars) gives its classes to target/classes and
# its res/ to Debian's aapt, which makes R with final ids for the app and for each library package
# that refers to its own R, and the resource package that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"

TARGET=target
AARS=$TARGET/aar
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$PWD/src/main/AndroidManifest.xml

mkdir -p $AARS $TARGET/classes $TARGET/generated-sources/r $TARGET/aar-extra/res/values

if [ ! -f $AARS/.done ]; then
    for aar in $TARGET/aars/*.aar; do
        name=$(basename "$aar" .aar)
        dir=$AARS/$name
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d $TARGET/classes 2>/dev/null || true
        done
        if [ -d "$dir/res" ]; then
            # aapt1 reads neither <id name=".."/> nor a format on an android: attribute.
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
                -e 's#<attr[[:space:]]+format="[^"]*"[[:space:]]+(name="android:[^"]+")#<attr \1#g' {} +
        fi
    done
    # Library layouts refer to ids declared later in other files: declare every one up front.
    {
        echo '<?xml version="1.0" encoding="utf-8"?>'
        echo '<resources>'
        grep -rhoE '@\+id/[A-Za-z0-9_]+' $AARS/*/res 2>/dev/null | sed 's#@+id/##' | sort -u \
            | sed 's#.*#    <item type="id" name="&"/>#'
        echo '</resources>'
    } > $TARGET/aar-extra/res/values/ids.xml
    touch $AARS/.done
fi

RES_ARGS=(-S src/main/res)
PACKAGES=()
for dir in $AARS/*/; do
    [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
    package=$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -n "$package" ] && [ -f "$dir/classes.jar" ] \
        && { unzip -p "$dir/classes.jar" || true; } | grep -aq "${package//.//}/R\\$"; then
        PACKAGES+=("$package")
    fi
done
RES_ARGS+=(-S $TARGET/aar-extra/res)
EXTRA=$(printf '%s\n' "${PACKAGES[@]}" | sort -u | paste -sd:)

rm -rf $TARGET/generated-sources/r/*
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" -I $FRAMEWORK "${RES_ARGS[@]}" \
    -J $TARGET/generated-sources/r --extra-packages "$EXTRA" -F $TARGET/resources.ap_

mkdir -p $TARGET/classes/com/android/tools
cat > $TARGET/classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$PWD/$TARGET/resources.ap_
android_custom_package=com.branoza.BranoZaOneAndroid
EOF
