#!/usr/bin/env bash
# Unpacks the .aar libraries (jetifying the old-support ones), puts their classes on the classpath,
# and makes R and the resource apk from the app's and the libraries' res/ with Debian's aapt 1.
# Argument: the classpath of jetifier-processor.
set -eu
t=target
rm -rf $t/lib $t/generated-sources/r
mkdir -p $t/lib $t/classes $t/generated-sources/r
jet=()
for aar in $t/aar/*.aar; do
  n=$(basename "$aar" .aar)
  case $n in picasso|material-calendarview|appintro) jet+=("$aar" "$t/lib/$n.aar");; esac
done
java -cp "$1" tools/Jetify.java "${jet[@]}"
res=() extra=()
for aar in $t/aar/*.aar; do
  n=$(basename "$aar" .aar)
  [ -f "$t/lib/$n.aar" ] && aar=$t/lib/$n.aar
  d=$t/lib/$n
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d $t/classes -x 'META-INF/*'
  done
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
  [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ] && res+=(-S "$d/res")
  [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -c "${pkg//.//}/R\\$" >/dev/null && extra+=("$pkg")
done
# aapt 1 reads resources only up to API 29 and the older XML forms.
rm -rf $t/lib/*/res/*-v3[0-9]*
find $t/lib/*/res -name '*.xml' -print0 | xargs -0 sed -i -E \
  -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/' \
  -e 's/<id name="([^"]*)"\/>/<item type="id" name="\1"\/>/' \
  -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/' \
  -e 's/<dimen name="([^"]*)">([0-9.]+%)<\/dimen>/<item type="dimen" format="fraction" name="\1">\2<\/item>/' \
  -e 's/"@id\//"@+id\//g'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${extra[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_
[ -f $t/resources.ap_ ] || { echo "aapt wrote no $t/resources.ap_"; exit 1; }
