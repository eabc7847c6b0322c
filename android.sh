#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the libraries that pom.xml copied to target/libs, puts their
# classes on the class path, and makes the resource package and the R classes with Debian's aapt.
set -euo pipefail
shopt -s nullglob
capacitor=$1
cd target
mkdir -p classes test-classes/com/android/tools assets generated-sources/r
res=() packages=()
for aar in libs/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d classes
  for jar in "$dir"/libs/*.jar; do unzip -qo "$jar" -d classes; done
  if [ -d "$dir/res" ]; then
    # Debian's aapt rejects <id name="x"/>; <item name="x" type="id"/> is the same resource.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  fi
done
for jar in libs/*.jar; do unzip -qo "$jar" -d classes; done
cp -r ../src/main/assets/. "../$capacitor/assets/native-bridge.js" assets/
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res \
  -S "../$capacitor/res" "${res[@]}" -I android-14.jar -A assets -F smarseal.ap_ \
  -J generated-sources/r --custom-package com.getcapacitor.android \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
echo "android_resource_apk=$PWD/smarseal.ap_" > test-classes/com/android/tools/test_config.properties
