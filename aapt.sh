#!/bin/sh
# Unpacks the AARs that Maven copied into target/aar, puts their classes on the class paths and
# links the app's resources with theirs, then tells Robolectric where the linked resources are.
set -e
cd "$(dirname "$0")/target"
res= pkgs=
for a in aar/all/*.aar; do
  d=aar/x/$(basename "$a" .aar)
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  if [ -e "aar/main/$(basename "$a")" ]; then out=classes; else out=test-classes; fi
  mkdir -p $out && if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $out; fi
  [ $out = classes ] || continue
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  if [ -s "$d/R.txt" ]; then pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"; fi
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
  --extra-packages "${pkgs#:}"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  "$PWD/resources.ap_" "${PWD%/target}/src/main/AndroidManifest.xml" com.google.android.cameraview.demo \
  > test-classes/com/android/tools/test_config.properties
