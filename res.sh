#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path and links
# the app's resources with theirs: R.java for the app, for com.obnevex.cinema and for each AAR
# package, and target/resources.ap_ (the resource APK that Robolectric loads).
set -e
cd "$(dirname "$0")"
mkdir -p target/generated-sources/r target/classes
res="" pkgs="com.obnevex.cinema"
for a in target/aar/*.aar; do
  d=${a%.aar}
  mkdir -p "$d" && (cd "$d" && jar xf "../$(basename "$a")")
  [ -f "$d/classes.jar" ] && (cd target/classes && jar xf "../../$d/classes.jar")
  if [ -s "$d/R.txt" ]; then
    [ -d "$d/res" ] && res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
rm -rf target/classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "$pkgs"
# JNI stand-ins: each stubs/native/<name>.c becomes target/native/lib<name>.so (surefire and the
# start command put the folder on java.library.path).
jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p target/native
for c in stubs/native/*.c; do
  [ -f "$c" ] && gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "target/native/lib$(basename "$c" .c).so" "$c"
done
exit 0
