# Unpacks the AARs (classes into the class output, resources beside them) and runs Debian's aapt over the
# app's resources merged with the libraries', generating R for the app and every library package.
set -e
cd "$(dirname "$0")"
T=${1:-target}
S=""; PK=""
for f in "$T"/aar-files/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then S="$S -S $d/res"; PK="$PK:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"; fi
done
mkdir -p "$T/generated-sources/r" "$T/classes/com/android/tools"
aapt package -f -m --auto-add-overlay --extra-packages "${PK#:}" -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_"
echo "android_resource_apk=$(cd "$T" && pwd)/resources.ap_" > "$T/classes/com/android/tools/test_config.properties"
