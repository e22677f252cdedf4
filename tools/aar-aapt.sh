#!/usr/bin/env bash
# Called by Maven (maven-antrun-plugin, phase generate-sources).
#  1. unpacks every AAR that Maven resolved (lists written by dependency:build-classpath),
#  2. puts their classes.jar / libs/*.jar contents into target/classes (main) or
#     target/test-classes (test-only AARs), which Maven already has on the class paths,
#  3. runs Debian's aapt (v1, API 29 framework-res) over the app's res/ plus every AAR's res/,
#     writing final-constant R.java for the app package, com.candyme.talk and every library
#     package, and the resource apk that Robolectric loads (test_config.properties).
# Usage: aar-aapt.sh <basedir> <builddir> <app-package> <extra-packages, ':'-separated>
set -euo pipefail
base=$1 build=$2 app_pkg=$3 own_extra=${4:-}
fwres=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
aapt_bin=${AAPT:-aapt}
MAX_RES_API=${MAX_RES_API:-29}   # API level of framework-res.apk
aardir=$build/aar
gen=$build/generated-sources/r
apk=$build/app-resources.ap_

command -v "$aapt_bin" >/dev/null || { echo "aar-aapt: '$aapt_bin' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$fwres" ] || { echo "aar-aapt: $fwres not found (apt-get install android-framework-res)" >&2; exit 1; }

unzip_to() { # archive dest [pattern...]
  local a=$1 d=$2; shift 2
  mkdir -p "$d"
  if command -v unzip >/dev/null; then
    local rc=0
    unzip -q -o "$a" "$@" -d "$d" || rc=$?
    # 1 = warnings only (e.g. an empty classes.jar, as in io.agora.rtc:full-sdk), 11 = no matching entries
    [ $rc -eq 0 ] || [ $rc -eq 1 ] || [ $rc -eq 11 ] || return $rc
  else
    (cd "$d" && jar xf "$a" "$@")
  fi
}

# aapt (v1) rejects some aapt2-era syntax that newer AARs use; rewrite it in the unpacked copy:
#  values: <id name="x"/> (aapt2 shorthand)     -> <item type="id" name="x"/>
#          <attr name="android:x" format=".."/>  -> <attr name="android:x"/>  (a declare-styleable may not
#          re-declare a framework attr's format in aapt v1; constraintlayout 2.x does)
#          <dimen name="x">30%</dimen>            -> <item type="dimen" format="fraction" ...> (material 1.6+)
#          <macro name="m">value</macro>         -> every @macro/m replaced by value, the macro dropped
#                                                   (material 1.7+)
#  other res XML: "@id/x" -> "@+id/x"  (aapt2 allows forward references to ids; material 1.4+ layouts)
normalize_res() {
  local res=$1 sedf q
  # resources for API levels above the framework-res we link against (values-v31, color-v31, ...)
  # may name framework resources that API 29 lacks (android:lStar, @android:color/system_*):
  # drop them; the default-configuration versions are used instead
  for q in "$res"/*-v[0-9]*; do
    [[ -d $q && $q =~ -v([0-9]+)$ ]] && (( BASH_REMATCH[1] > MAX_RES_API )) && rm -rf "$q"
  done
  find "$res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
  find "$res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
  if grep -rqs '<macro ' "$res"; then
    sedf=$(mktemp)
    grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$res" \
      | sed -E 's#<macro name="([^"]+)">([^<]*)</macro>#\1\t\2#' \
      | awk -F'\t' '{ v = $2; gsub(/[\\&]/, "\\\\&", v); printf "s\001@macro/%s([^A-Za-z0-9_]|$)\001%s\\1\001g\n", $1, v }' > "$sedf"
    for _ in 1 2 3; do find "$res" -name '*.xml' -print0 | xargs -0 -r sed -i -E -f "$sedf"; done
    find "$res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E '/<macro name="[^"]+">[^<]*<\/macro>/d'
    rm -f "$sedf"
  fi
}

list_entries() { # names of the files in a jar
  if command -v unzip >/dev/null; then unzip -Z1 "$1" 2>/dev/null | grep -v '/$' || true
  else jar tf "$1" | grep -v '/$' || true; fi
}

# $1 list file (path-separator list of .aar files in Maven's order), $2 prefix, $3 classes dir
unpack_list() {
  local list=$1 prefix=$2 dest=$3 i=0 aar name dir
  [ -s "$list" ] || return 0
  { tr ':' '\n' < "$list"; echo; } | while read -r aar; do
    [ -n "$aar" ] || continue
    i=$((i + 1))
    name=$(basename "$(dirname "$(dirname "$aar")")")          # artifactId from repo layout
    dir=$(printf '%s/%s%03d-%s' "$aardir" "$prefix" "$i" "$name")
    rm -rf "$dir"
    unzip_to "$aar" "$dir"
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip_to "$j" "$dest"
      list_entries "$j" | sed "s#^#$dest/#" >> "$build/aar-$prefix-files.txt"
    done
    [ -d "$dir/res" ] && normalize_res "$dir/res"
    echo "$dir"
  done
}

# forget the AAR classes a previous run put into target/classes (another profile, a removed AAR)
for f in "$build/aar-m-files.txt" "$build/aar-t-files.txt"; do
  [ -f "$f" ] && tr '\n' '\0' < "$f" | xargs -0 -r rm -f
  rm -f "$f"
done
rm -rf "$aardir" "$gen"
mkdir -p "$aardir" "$gen" "$build/classes" "$build/test-classes"
unpack_list "$build/aar-main.txt" m "$build/classes" > "$build/aar-main-dirs.txt"
unpack_list "$build/aar-test.txt" t "$build/test-classes" > /dev/null

res_args=(-S "$base/src/main/res")
asset_args=()
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets")
pkgs=()
[ -n "$own_extra" ] && IFS=: read -r -a pkgs <<< "$own_extra"
while read -r dir; do
  [ -n "$dir" ] || continue
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" 2>/dev/null | head -1 | cut -d'"' -f2 || true)
  if [ -n "$pkg" ] && { [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; }; then pkgs+=("$pkg"); fi
done < "$build/aar-main-dirs.txt"
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v -x -F "$app_pkg" | awk 'NF && !seen[$0]++' | paste -s -d: -)

fw_args=(-I "$fwres")

aapt_cmd=("$aapt_bin" package -f -m --auto-add-overlay --no-crunch
  -M "$base/src/main/AndroidManifest.xml"
  "${fw_args[@]}"
  -J "$gen"
  -F "$apk"
  ${extra:+--extra-packages "$extra"}
  "${res_args[@]}" "${asset_args[@]}")
echo "aar-aapt: ${aapt_cmd[*]}"
"${aapt_cmd[@]}"
