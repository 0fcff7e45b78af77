#!/usr/bin/env bash
# Makes R.java (the app's and every unpacked AAR's package, same ids) and the resource table
# target/resources.ap_ with Debian's aapt, then writes the Robolectric test config that points at them.
# Usage: aapt.sh <project dir> <build dir>
set -euo pipefail
base=$1; target=$2
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes/com/android/tools"
res_args=(-S "$base/src/main/res")
packages=()
for dir in "$target"/aar/*/; do
  [ -s "$dir/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -d "$dir/res" ]; then
    # aapt (v1) reads <item type="id"> where AARs, made by aapt2, write <id>; and its framework
    # (API 29) has no android:lStar, so that styleable entry goes.
    staged=$target/aar-res/$(basename "$dir")
    rm -rf "$staged"; mkdir -p "$staged"; cp -r "$dir/res/." "$staged/"
    find "$staged" -name '*.xml' -path '*/values*' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/<attr name="android:lStar"/d' {} +
    res_args+=(-S "$staged")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  --auto-add-overlay --no-version-vectors --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.example
PROPS
