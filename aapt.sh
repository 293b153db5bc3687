#!/bin/sh
# Unpacks the AAR dependencies into the classes folder and links the app's resources with theirs.
set -e
cd "$(dirname "$0")"
T=${1:-$PWD/target}
rm -rf $T/aar && mkdir -p $T/aar $T/classes $T/generated-sources/r
for f in $T/deps/*.aar; do
  n=$(basename "$f" .aar); mkdir -p $T/aar/$n; unzip -q -o "$f" -d $T/aar/$n
  [ -f $T/aar/$n/classes.jar ] && unzip -q -o $T/aar/$n/classes.jar -d $T/classes -x 'META-INF/*'
done
# aapt 1 does not know the <id name=".."/> form that newer AARs use
sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/' $T/aar/*/res/values/values.xml 2>/dev/null || true
S=""; P=""
for d in $T/aar/*; do
  [ -d $d/res ] && S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
aapt package -f -m --auto-add-overlay --extra-packages "${P#:}" -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
