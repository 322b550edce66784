#!/usr/bin/env bash
# Android resources for a Maven-only build (no SDK, no Gradle).
#   $1 = Maven target dir, $2 = framework-res.apk to link against
# Reads <target>/aar/main.list and test.list (':'-separated AAR paths written by
# maven-dependency-plugin:build-classpath, nearest dependency first) and writes
#   <target>/aar/{main,test}/<artifactId-version>/   exploded AARs (antrun unzips their classes.jar)
#   <target>/android/resources.ap_                   linked resources.arsc + binary manifest (Robolectric)
#   <target>/android/R.txt                           all symbols with their final ids
#   <target>/generated-sources/aapt2/**/R.java       full R for the app package; for each AAR package an R
#                                                    holding just the symbols of that AAR's R.txt (same ids)
set -euo pipefail
T=$1
FW=$2
MANIFEST=src/main/AndroidManifest.xml
RES=src/main/res
out=$T/android
gen=$T/generated-sources/aapt2
mkdir -p "$out/flat"

# Skip everything when no input changed since the last run (keeps javac from recompiling R files).
stamp=$( { cat "$T/aar/main.list" "$T/aar/test.list" "$0" "$MANIFEST"; echo "$FW";
           find "$RES" src/main/assets tools/stable-ids.txt -type f -printf '%P %T@ %s\n' | sort; } | sha1sum | cut -d' ' -f1)
if [ -f "$out/stamp" ] && [ "$(cat "$out/stamp")" = "$stamp" ] && [ -f "$out/resources.ap_" ] && [ -d "$gen" ]; then
  echo "aapt2: resources up to date"; exit 0
fi
rm -rf "$gen" "$out/resources.ap_" "$out/stamp"
# A changed AAR set leaves stale library classes behind (antrun unzips without overwriting):
# start the class output dirs afresh, javac then rebuilds the app's own classes.
if ! cat "$T/aar/main.list" "$T/aar/test.list" | cmp -s - "$out/aars.last"; then
  rm -rf "$T/classes" "$T/test-classes"
  cat "$T/aar/main.list" "$T/aar/test.list" > "$out/aars.last"
fi

explode() { # <aar> <dir>: an AAR never changes for a given version, so unpack it once
  [ -f "$2/.unpacked" ] && return 0
  rm -rf "$2"; mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
  touch "$2/.unpacked"
}
manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
read_list() { tr ':' '\n' < "$1" | grep -v '^$' || true; }

mapfile -t test_aars < <(read_list "$T/aar/test.list")
for a in "${test_aars[@]}"; do explode "$a" "$T/aar/test/$(basename "$a" .aar)"; done

app_pkg=$(manifest_package "$MANIFEST")
mapfile -t aars < <(read_list "$T/aar/main.list")
overlays=()
declare -A lib_rtxt=()   # package -> R.txt files of the AARs with that package
# Overlays given later win: walk the list backwards (deepest dependencies first), the app's res last.
for ((i = ${#aars[@]} - 1; i >= 0; i--)); do
  name=$(basename "${aars[i]}" .aar)
  dir=$T/aar/main/$name
  explode "${aars[i]}" "$dir"
  pkg=$(manifest_package "$dir/AndroidManifest.xml")
  has_res=false
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    has_res=true
    [ -f "$out/flat/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$out/flat/$name.zip"
    overlays+=(-R "$out/flat/$name.zip")
  fi
  if [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ]; then
    if [ -s "$dir/R.txt" ]; then lib_rtxt[$pkg]="${lib_rtxt[$pkg]:-} $dir/R.txt"
    elif $has_res; then lib_rtxt[$pkg]="${lib_rtxt[$pkg]:-} $out/R.txt"  # old AAR without R.txt: all symbols
    fi
  fi
done
rm -f "$out/flat/app.zip"
aapt2 compile --dir "$RES" -o "$out/flat/app.zip"

aapt2 link -I "$FW" --manifest "$MANIFEST" --auto-add-overlay \
  --stable-ids tools/stable-ids.txt -A src/main/assets \
  "${overlays[@]}" -R "$out/flat/app.zip" \
  --java "$gen" --output-text-symbols "$out/R.txt" \
  -o "$out/resources.ap_"

# Library R classes: the AAR's own R.txt says which symbols its classes use; ids come from the app's R.txt.
for pkg in "${!lib_rtxt[@]}"; do
  mkdir -p "$gen/${pkg//.//}"
  # shellcheck disable=SC2086
  awk -v pkg="$pkg" '
    FNR == NR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[$2 " " $3] = v; kind[$2 " " $3] = $1; next }
    { k = $2 " " $3
      if (!(k in val) || (k in done)) next
      done[k] = 1
      if (!($2 in seen)) { seen[$2] = 1; types[++n] = $2 }
      body[$2] = body[$2] "    public static final " kind[k] " " $3 " = " val[k] ";\n" }
    END { printf "package %s;\n\npublic final class R {\n  private R() {}\n", pkg
          for (i = 1; i <= n; i++) printf "  public static final class %s {\n    private %s() {}\n%s  }\n", types[i], types[i], body[types[i]]
          print "}" }
  ' "$out/R.txt" ${lib_rtxt[$pkg]} > "$gen/${pkg//.//}/R.java"
done
echo "$stamp" > "$out/stamp"
echo "aapt2: linked $((${#overlays[@]} / 2)) AAR resource sets + app; R for $app_pkg and ${#lib_rtxt[@]} library packages"
