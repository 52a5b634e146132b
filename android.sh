#!/bin/sh
# Run by Maven (generate-sources): sh android.sh <ivy.jar> <g:a:v of AARs...>
# Ivy resolves the AARs (Maven can't: androidx POMs name -android AARs without <type>aar</type>), their classes
# are unzipped into target/classes, and aapt makes the R classes plus target/res.apk for Robolectric.
set -e
ivy=$1; shift; L="$*"; T=$PWD/target; C=$T/classes
if [ "$(cat $T/aars.txt 2>/dev/null)" != "$L" ]; then
  rm -rf $T/lib $T/aar $T/gen $C; mkdir -p $T/aar
  { echo '<ivy-module version="2.0"><info organisation="x" module="x"/><dependencies>'
    for d; do echo "$d" | sed 's#\(.*\):\(.*\):\(.*\)#<dependency org="\1" name="\2" rev="\3"/>#'; done
    # Kotlin and coroutines come from Maven (unzipped copies would clash on META-INF/services)
    echo '<exclude org="org.jetbrains.kotlin"/><exclude module="kotlinx-coroutines-.*" matcher="regexp"/></dependencies></ivy-module>'
  } > $T/ivy.xml
  java -jar $ivy -ivy $T/ivy.xml -confs default -types jar aar -retrieve "$T/lib/[organisation]_[artifact]-[revision].[ext]" -warn >$T/ivy.log || { cat $T/ivy.log; exit 1; }
  for f in $T/lib/*; do
    case $f in *.aar) d=$T/aar/$(basename $f .aar); unzip -qo $f -d $d; set -- $d/classes.jar $d/libs/*.jar;; *) set -- $f;; esac
    for j; do [ -f $j ] && unzip -qo $j -d $C; done
  done
  rm -rf $C/module-info.class $C/META-INF/versions
  # aapt of Android 10 knows neither attrs newer than API 29 (android:lStar) nor the <id name=".."/> shorthand
  find $T/aar -path '*/res/values*/*.xml' | xargs sed -i -e '/android:lStar/d' -e 's#<id name="\([^"]*\)"/>#<item name="\1" type="id"/>#'
  printf %s "$L" > $T/aars.txt
fi
mkdir -p $C/com/android/tools $T/gen
S=; P=
for d in $T/aar/*; do
  [ -d $d/res ] && S="$S -S $d/res"
  [ -s $d/R.txt ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
[ -d src/main/assets ] && S="$S -A src/main/assets"
# test manifest = app manifest + ComponentActivity (for createComposeRule)
sed 's#</application>#<activity android:name="androidx.activity.ComponentActivity" android:exported="true"/></application>#' \
  src/main/AndroidManifest.xml > $T/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $T/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/gen -F $T/res.apk --extra-packages ${P#:}
javac -nowarn -d $C $(find $T/gen -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.github.galravik.anpaside\n' \
  $T/AndroidManifest.xml $T/res.apk > $C/com/android/tools/test_config.properties
