#!/usr/bin/env bash
# Makes R (app and AAR libraries) and the resource package with Debian's aapt; called by the pom.
set -e
out=$1; framework=$2
res=(-S src/main/res)
pkgs=()
for d in "$out"/aarx/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
mkdir -p "$out/generated-sources/r"
aapt package -f -m -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml "${res[@]}" \
  --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I "$framework" -F "$out/resources.ap_"
rm -f "$out/generated-sources/r/com/solvetra/o2o/users/Manifest.java"  # the source tree holds it
