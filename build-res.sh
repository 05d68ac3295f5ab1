#!/usr/bin/env bash
# Run by Maven in generate-sources, after maven-dependency-plugin copied the AARs to
# target/aars (compile scope) and target/test-aars (androidx.test, test scope).
# 1) unpack AARs, put their classes.jar contents on the class path
# 2) compile app res + AAR res with Debian's aapt -> target/resources.ap_ and R.java files
# 3) write Robolectric's com/android/tools/test_config.properties
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "build-res.sh: run: apt-get install -y aapt android-framework-res" >&2; exit 1
fi
mkdir -p "$T/classes" "$T/test-classes/com/android/tools"
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"

RES=(-S src/main/res)            # app first: the first -S wins on a clash
PKGS=()
for a in "$T"/aars/*.aar "$T"/test-aars/*.aar; do
  [ -e "$a" ] || continue
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  case "$a" in "$T"/test-aars/*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$out"; fi
  if [ "$out" = "$T/classes" ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    RES+=(-S "$d/res")             # only AARs with res/ have code that uses their R class
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
ASSETS=(); if [ -d src/main/assets ]; then ASSETS=(-A src/main/assets); fi

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" \
  -I "$FW" --extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# aapt writes Manifest.java when the manifest declares <permission>; the app keeps its own.
find "$T/generated-sources/r" -name Manifest.java -delete

# Robolectric 4.18.1 reads only these three keys (assets are inside the apk).
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.brivobex.free.mp3.music.download
EOP
