#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aars (its classes into target/classes), then runs
# Debian's aapt once over the app's resources and every AAR's resources: R.java for the app, for
# each AAR's package and for the camerakit and common modules, and target/classes/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
out=target/aars/unpacked
gen=target/generated-sources/r
mkdir -p "$out" target/classes "$gen"
res_args=()
packages=com.sina.weibocamera.camerakit:com.sina.weibocamera.common
for aar in target/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d target/classes
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages=$packages:$package
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" --extra-packages "$packages" \
  -F target/classes/resources.ap_
# ButterKnife's Gradle plugin gives camerakit an R2 that is a copy of its R.
r=$gen/com/sina/weibocamera/camerakit
sed 's/public final class R {/public final class R2 {/' "$r/R.java" > "$r/R2.java"
