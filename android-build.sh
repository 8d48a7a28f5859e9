#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (their classes into the class folders), compiles the app's and
# the libraries' resources with Debian's aapt, and writes Robolectric's test_config.properties.
# Usage: android-build.sh <build dir> <framework-res.apk>
set -euo pipefail
bd=$1 framework=$2
root=$(cd "$(dirname "$0")" && pwd)
rm -rf "$bd/aar-res" "$bd/generated-sources/r" "$bd/r-out"
mkdir -p "$bd/classes" "$bd/test-classes/com/android/tools" "$bd/aar-res" "$bd/generated-sources/r" "$bd/r-out"

unpack() { # <aar> <class folder>
  local tmp; tmp=$(mktemp -d)
  unzip -q -o "$1" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2" 2>/dev/null || [ $? -eq 11 ]; fi
  done
  rm -rf "$tmp"
}

res_args=(-S "$root/src/main/res") packages=()
for aar in "$bd"/aars/main/*.aar; do
  unpack "$aar" "$bd/classes"
  name=$(basename "$aar" .aar) dir="$bd/aar-res/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" 'res/*' 'R.txt' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
  if [ -d "$dir/res" ]; then
    # Debian's aapt (API 29) reads neither <id name=.../> nor android:lStar (API 31)
    grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g' || true
    grep -rl 'android:lStar' "$dir/res" | xargs -r sed -i '/android:lStar/d' || true
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$bd"/aars/test/*.aar; do
  [ -f "$bd/aars/main/$(basename "$aar")" ] || unpack "$aar" "$bd/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay --no-version-vectors --non-constant-id \
  -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" \
  -F "$bd/resources.ap_" -m -J "$bd/r-out" --extra-packages "$extra"

# The app's R.java is committed: aapt's ids for it must be the same
app_r="$bd/r-out/com/pritero/ircclient/R.java"
ids() { awk '/class [a-z]+ /{t=$5} /public static int [A-Za-z_0-9]+=/{sub(/;.*/,""); print t" "$4}' "$1" | sort; }
missing=$(comm -23 <(ids "$root/src/main/java/com/pritero/ircclient/R.java") <(ids "$app_r"))
if [ -n "$missing" ]; then echo "aapt ids differ from R.java:"; echo "$missing"; exit 1; fi
rm "$app_r"
cp -r "$bd/r-out/." "$bd/generated-sources/r/"

cat > "$bd/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$bd/resources.ap_
android_custom_package=com.pritero.ircclient
PROPS
