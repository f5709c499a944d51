#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and the resource package (.ap_) with Debian's aapt.
set -euo pipefail
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes/com/android/tools $T/generated-sources/r
res=() pkgs=()
for aar in $T/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/app.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
printf 'android_resource_apk=%s\nandroid_custom_package=com.pelvito.core\n' "$PWD/$T/app.ap_" \
  > $T/classes/com/android/tools/test_config.properties
