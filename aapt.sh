#!/bin/sh
# Usage: aapt.sh <framework-res.apk>  (run from project dir after copy-dependencies put *.aar into target/aars)
# Unpacks AARs, puts their classes into target/classes, zips src/main/toolkit into the toolkit.zip asset,
# runs aapt -> target/generated-sources/r + target/app.ap_, and writes the Robolectric test_config.properties.
set -e
FW=${1:-/usr/share/android-framework-res/framework-res.apk}
T=$PWD/target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=""; PKGS=""
for aar in $(ls $T/aars/*.aar | sort); do
  d=${aar%.aar}; rm -rf $d; mkdir -p $d; (cd $d && unzip -qo $aar)
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo $d/classes.jar)
  for j in $d/libs/*.jar; do [ -f $j ] && (cd $T/classes && unzip -qo $j); done
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    # aapt2-only syntax -> aapt v1: <id name=".."/> and re-declared formats of android: attrs
    sed -i -e 's/<id name=/<item type="id" name=/' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/' $d/res/values*/*.xml
    sed -i 's/"@id\//"@+id\//g' $d/res/layout*/*.xml 2>/dev/null || true   # forward @id refs
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
  fi
done
# The bundled content: each directory's entry comes before its files
rm -rf $T/assets; mkdir -p $T/assets; cp -r src/main/assets/. $T/assets/
(cd src/main/toolkit && zip -qrX $T/assets/toolkit.zip .)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -A $T/assets -I $FW -J $T/generated-sources/r --extra-packages ${PKGS#:} -F $T/app.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=org.melvimex.accatoolkit
P
