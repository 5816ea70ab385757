#!/bin/bash
# Build step (run by Maven from the project root): unpacks the classes and resources of the AARs
# that target/aar holds, runs Debian's aapt for R (the app's and each library's) and the resource
# package, and tells Robolectric where they are.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-res
mkdir -p $T/classes $T/aar-res $T/generated-sources/r $T/test-classes/com/android/tools
S=()
PACCHETTI=()
for aar in $T/aar/*.aar; do
    d=$T/aar-res/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        S+=(-S "$d/res")
        PACCHETTI+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
EXTRA=$(IFS=:; echo "${PACCHETTI[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${S[@]}" -A src/main/assets -I $FRAMEWORK \
    ${EXTRA:+--extra-packages $EXTRA} -F $T/risorse.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<FINE
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/risorse.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=ffz.it.airquality
FINE
