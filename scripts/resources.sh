#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar (and target/aar-test), puts their classes
# on the class path (target/classes, target/test-classes) and links the app's resources with Debian's aapt v1:
# R.java for se.drarezo.pager, com.ralberix.android and each AAR package, and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
unpack() { # aar-dir classes-dir
  for aar in "$1"/*.aar; do
    if [ ! -e "$aar" ]; then continue; fi
    d="${aar%.aar}"
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
  done
}
unpack $T/aar $T/classes
unpack $T/aar-test $T/test-classes
# aapt v1 rejects <id name="x"/> (lifecycle 2.3.1)
for f in $T/aar/*/res/values/values.xml; do
  sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$f"
done
RES=() PKGS=(com.ralberix.android)
rm -rf $T/assets && mkdir -p $T/assets && cp -r src/main/assets/. $T/assets/
cp $T/icon-font/META-INF/resources/webjars/material-design-icons/*/MaterialIcons-Regular.ttf $T/assets/lasfont.ttf
for d in $T/aar/*/; do
  if [ ! -d "$d/res" ]; then continue; fi
  RES+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # androidx.cardview's R is in src/main/java
  if [ "$p" != androidx.cardview ]; then PKGS+=("$p"); fi
done
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A $T/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
