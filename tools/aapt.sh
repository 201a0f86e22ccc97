#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved and runs Debian's aapt (v1) over the
# app's res/ plus every AAR's res/:
#   AAR classes.jar (+ libs/*.jar) -> CLASSES_DIR (test-scope AARs -> TEST_CLASSES_DIR)
#   OUT/r/**/R.java                -> app package, EXTRA_PKGS, and one R per AAR package
#   OUT/resources.ap_              -> binary resources + compiled manifest (read by Robolectric)
# Inputs OUT/aars.txt and OUT/test-aars.txt are written by dependency:build-classpath
# (':'-separated .aar paths in Maven's dependency order).
# Usage: aapt.sh MANIFEST APP_RES OUT CLASSES_DIR TEST_CLASSES_DIR FRAMEWORK_RES_APK [EXTRA_PKGS a:b]
set -euo pipefail
manifest=$1 app_res=$2 out=$3 classes=$4 test_classes=$5 framework=$6 extra=${7:-}

manifest_package() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

# unpack LIST DEST: unzip each AAR of LIST into OUT/<list>/NN-name, its jars into DEST;
# prints the unpacked directories in order.
unpack() {
  local list=$1 dest=$2 n=0 aar dir jar
  local -a aars=()
  local root=$out/$(basename "$list" .txt)
  rm -rf "$root"; mkdir -p "$root" "$dest"
  if [ -s "$list" ]; then IFS=: read -r -a aars < "$list" || true; fi
  for aar in "${aars[@]}"; do
    n=$((n + 1))
    dir=$root/$(printf '%02d' $n)-$(basename "$aar" .aar)
    unzip -qq -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$dest"; fi
    done
    # AARs are built by aapt2, which accepts the shorthand <id name="x"/> in values;
    # aapt v1 does not ("Found tag id where item is expected"): rewrite it.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id( [^>]*)/>#<item type="id"\1/>#g' {} +
    fi
    echo "$dir"
  done
}

mapfile -t dirs < <(unpack "$out/aars.txt" "$classes")
unpack "$out/test-aars.txt" "$test_classes" > /dev/null

# -S order matters: on duplicate resources the first directory wins, so the app's
# res first, then the AARs in Maven's order (dependents before their dependencies).
app_pkg=$(manifest_package "$manifest")
res_args=(-S "$app_res")
pkgs=()
for dir in "${dirs[@]}"; do
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  # every AAR with resources (non-empty R.txt) gets its own R class, e.g. androidx.appcompat.R
  if [ -s "$dir/R.txt" ]; then pkgs+=("$(manifest_package "$dir/AndroidManifest.xml")"); fi
done
if [ -n "$extra" ]; then IFS=: read -r -a more <<< "$extra"; pkgs+=("${more[@]}"); fi
extra_pkgs=$(printf '%s\n' "${pkgs[@]}" | grep -v -x -F "$app_pkg" | awk 'NF && !seen[$0]++' | paste -sd:)

rm -rf "$out/r" "$out/resources.ap_"
assets=$(dirname "$app_res")/assets
mkdir -p "$out/r" "$assets"
cmd=(aapt package -f -m --auto-add-overlay --no-crunch
     -M "$manifest" -I "$framework" "${res_args[@]}" -A "$assets" -J "$out/r")
if [ -n "$extra_pkgs" ]; then cmd+=(--extra-packages "$extra_pkgs"); fi
cmd+=(-F "$out/resources.ap_")
printf '%q ' "${cmd[@]}" > "$out/aapt-command.txt"; echo >> "$out/aapt-command.txt"
"${cmd[@]}" || { echo "aapt failed; command was:" >&2; cat "$out/aapt-command.txt" >&2; exit 1; }
