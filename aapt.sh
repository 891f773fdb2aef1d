#!/bin/bash
# Run by Maven at generate-sources: puts each AAR's classes on the class path (target/classes) and has
# aapt2 build R.java for the app, every AAR package and com.dafa_190808_gugug.buhum, and the resource
# APK that Robolectric loads (target/resources.ap_).
set -e
T=target
rm -rf $T/aar $T/flat $T/generated-sources/r
mkdir -p $T/aar $T/flat $T/classes $T/generated-sources/r $T/tmp
packages=com.dafa_190808_gugug.buhum
flats=()
for a in $T/aars/*.aar; do
    n=$(basename "$a" .aar)
    d=$T/aar/$n
    unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -q -o "$j" -d $T/classes -x 'META-INF/*'
    done
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -d "$d/res" ]; then
        rm -rf "$d"/res/*-v31
        aapt2 compile --dir "$d/res" -o $T/flat/$n.zip
        flats+=(-R $T/flat/$n.zip)
    fi
done
aapt2 compile --dir src/main/res -o $T/flat/app.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
    --auto-add-overlay "${flats[@]}" -R $T/flat/app.zip --java $T/generated-sources/r \
    --extra-packages "$packages" -o $T/resources.ap_
