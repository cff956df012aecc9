#!/bin/bash
# Android steps of the Maven build, run by exec-maven-plugin in generate-sources:
#  1. unpack the AARs that maven-dependency-plugin copied to target/aar/<scope>/ and put the
#     contents of their classes.jar on Maven's class path: compile-scope AARs -> target/classes,
#     test-scope AARs (androidx.test:monitor etc. from Robolectric) -> target/test-classes;
#  2. run aapt: R.java with constant ids for the app and for every AAR package, and
#     target/resources.ap_ (binary manifest, resources.arsc, res/, assets/) for Robolectric;
#  3. write Robolectric's com/android/tools/test_config.properties.
# Needs (not installed by the build): apt-get install aapt android-framework-res
set -euo pipefail
base=$1     # ${project.basedir}
target=$2   # ${project.build.directory}
jar=$3      # the JDK's jar tool
manifest=$base/src/main/AndroidManifest.xml
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

res_args=()
pkgs=()
for scope in compile test; do
  if [ "$scope" = compile ]; then classes=$target/classes; else classes=$target/test-classes; fi
  mkdir -p "$classes"
  for aar in "$target/aar/$scope"/*.aar; do
    if [ ! -e "$aar" ]; then continue; fi
    dir=${aar%.aar}
    rm -rf "$dir"
    mkdir -p "$dir"
    (cd "$dir" && "$jar" xf "$aar")
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -e "$j" ]; then (cd "$classes" && "$jar" xf "$j"); fi
    done
    if [ "$scope" = compile ]; then
      if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
      pkgs+=("$(pkg_of "$dir/AndroidManifest.xml")")
    fi
  done
done

gen=$target/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M "$manifest" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  -J "$gen" \
  -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
PROPS
