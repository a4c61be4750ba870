#!/usr/bin/env bash
# Android resource step of the Maven build. Run by exec-maven-plugin (phase generate-sources) right
# after maven-dependency-plugin copied every aar to target/aars/<scope>/<groupId>.<artifactId>-<version>.aar
#  1. unpack the aars; classes.jar (+ libs/*.jar) of compile/runtime aars -> target/classes,
#     of test aars (Robolectric's androidx.test:monitor, ...) -> target/test-classes
#  2. aapt: one resource apk (res + assets + manifest) and R.java for the app, every library package
#     and every stubs/<name>/ package (--extra-packages), all with the same ids
#  3. com/android/tools/test_config.properties, which switches Robolectric to this apk
# Needs: apt-get install -y aapt android-framework-res
set -euo pipefail
cd "$(dirname "$0")"
APP_PKG=com.fensalia.appointuit
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk   # API 29 resources
T=$PWD/target
GEN=$T/generated-sources/r
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] ||
  { echo "android-res.sh: run 'apt-get install -y aapt android-framework-res'" >&2; exit 1; }
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$GEN"

# 1. Unpack. Old unpacked dirs are dropped and each .aar is deleted once unpacked, so
#    copy-dependencies copies the current set again next time and stale versions never linger.
rm -rf "$T"/aars/*/*/
for aar in "$T"/aars/*/*.aar; do
  [ -f "$aar" ] || continue
  dir=${aar%.aar}
  unzip -qo "$aar" -d "$dir"
  rm -f "$aar"
  # aapt v1 does not know the <id name="x"/> shorthand found in newer aars: rewrite to <item type="id"/>
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec \
      sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  fi
done

res=(-S src/main/res)   # leftmost -S wins on conflicts: app first, then stubs, then aars
pkgs=()
# "library" folders: stubs/<name>/ (AndroidManifest.xml with package=, res/) and every main aar
for lib in stubs/*/ "$T"/aars/compile/*/ "$T"/aars/runtime/*/; do
  [ -d "$lib" ] || continue
  for jar in "$lib"classes.jar "$lib"libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
  done
  if [ -d "${lib}res" ]; then res+=(-S "${lib}res"); fi
  if [ -f "${lib}AndroidManifest.xml" ]; then   # R for every package, even without res/ (R.txt!)
    pkgs+=("$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "${lib}AndroidManifest.xml" | head -n1)")
  fi
done
for jar in "$T"/aars/test/*/classes.jar; do
  if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/test-classes"; fi
done

# 2. aapt
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v -x -e "$APP_PKG" -e '' | sort -u | paste -sd: - || true)
assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" \
  "${res[@]}" \
  "${assets[@]}" \
  -J "$GEN" \
  ${extra:+--extra-packages "$extra"} \
  -F "$T/resources.ap_"

# 3. Robolectric build-system API (4.18.1 reads exactly these three keys)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
