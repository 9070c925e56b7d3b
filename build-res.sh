#!/bin/bash
# Compiles Android resources with Debian's aapt and puts AAR classes on the class path.
# Run by exec-maven-plugin in generate-sources, after dependency:build-classpath
# has written the paths of all resolved AARs to target/aars.txt.
set -euo pipefail
cd "$1"
T=target
GEN=$T/generated-sources/r
rm -rf "$GEN" $T/aar && mkdir -p "$GEN" $T/aar $T/classes $T/test-classes/com/android/tools
IFS=: read -ra aars < <(cat $T/aars.txt; echo)
res=(-S src/main/res)
pkgs=()
for a in "${aars[@]}"; do
  [ -n "$a" ] || continue
  d=$T/aar/$(basename "$a" .aar)/
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  # aapt2-only shorthand <id name="x"/> (lifecycle 2.3, savedstate 1.1) -> aapt1 syntax
  if [ -d "${d}res" ]; then
    find "${d}res" -path '*/values*/*.xml' -exec sed -i -E 's|<id name="([^"]+)"[[:space:]]*/>|<item name="\1" type="id"/>|g' {} +
  fi
  # AAR code -> target/classes (so it is on the compile and test class path)
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  for j in "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  # every AAR's res dir is an overlay; every AAR package gets its own R class
  if [ -d "${d}res" ]; then res+=(-S "${d}res"); fi
  p=$(tr '\n' ' ' < "${d}AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
  [ -n "$p" ] && pkgs+=("$p")
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$GEN" ${extra:+--extra-packages "$extra"} \
  -F $T/resources.ap_
# Robolectric's build-system API (read by RobolectricTestRunner/DefaultManifestFactory)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.draritia.bildwoerterbuch
PROPS
