#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks each AndroidX AAR (copied by maven-dependency-plugin
# into target/aar) and puts its classes into the class output, then compiles the SDK's resources
# with theirs (Debian's aapt): R for com.fenretix.sdkex.wepay and the AndroidX packages, the
# resource APK, and the properties that point Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")/.."
out=$PWD/target
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
args=()
for file in "$out"/aar/*.aar; do
  name=$(basename "$file" .aar); aar="$out/aar/$name"
  [ -d "$aar" ] || (mkdir -p "$aar" && cd "$aar" && jar xf "$file")
  dest="$out/classes"; [ "$name" = monitor ] && dest="$out/test-classes"
  if [ -f "$aar/classes.jar" ] && [ ! -f "$aar/.unpacked" ]; then
    (cd "$dest" && jar xf "$aar/classes.jar" && rm -rf META-INF) && touch "$aar/.unpacked"
  fi
  [ -d "$aar/res" ] && args+=(-S "$aar/res")
done
aapt package -f -m --auto-add-overlay \
  -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.fenretix.sdkex.wepay
PROPS
