#!/usr/bin/env bash
# Compiles the app's res/ together with the res/ of every AAR (copied by the
# maven-dependency-plugin to <build>/aar-files/, unpacked here to <build>/aars/<artifact>/)
# using Debian's aapt:
#   - R.java for the app package (all resources, constant ids: `switch (id) { case R.id.x: }` works)
#     and, from each AAR's R.txt, a slim R.java for every AAR package (same ids), into
#     <build>/generated-sources/r; the app's symbol table is <build>/R.txt
#   - the resource APK <build>/app.ap_ (resources.arsc + compiled XML + manifest + assets)
#     that Robolectric loads through com/android/tools/test_config.properties.
# usage: aapt.sh <module basedir> <build directory> [extra R packages, colon-separated]
#   (each extra package gets a full R.java with the app's ids, as aapt --extra-packages makes it)
# needs: apt-get install -y aapt android-framework-res unzip
set -euo pipefail
BASE=${1:?module basedir}
OUT=${2:?build directory}
EXTRA_PACKAGES=${3:-}
AAR_FILES="$OUT/aar-files"
AARS="$OUT/aars"
GEN="$OUT/generated-sources/r"
APK="$OUT/app.ap_"
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST="$BASE/src/main/AndroidManifest.xml"

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$GEN" "$APK" "$AARS"
mkdir -p "$GEN" "$AARS"

# unzip exits 11 when a name pattern matched nothing (an AAR without assets/): not an error here
uz() { local rc=0 out; out=$(unzip -q -o "$@" 2>&1) || rc=$?; [ $rc -eq 0 ] || [ $rc -eq 11 ] || { echo "unzip $* failed ($rc): $out" >&2; exit $rc; }; }
shopt -s nullglob
for aar in "$AAR_FILES"/*.aar; do
  uz "$aar" 'res/*' 'AndroidManifest.xml' 'R.txt' 'assets/*' -d "$AARS/$(basename "$aar" .aar)"
done
shopt -u nullglob
# aapt1 reads <attr format="float" name="android:alpha"/> inside a declare-styleable as a second
# definition of android:alpha ("Attribute "android:alpha" has already been defined", e.g.
# constraintlayout 2.0.x): a format on an android: attr means nothing, so drop it.
find "$AARS" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +

# The app's res/, staged: Debian's aapt (aapt1) rejects res/navigation ("invalid resource
# directory name"), so navigation graphs become xml resources (@navigation/x -> @xml/x) and an
# R.navigation class mirroring R.xml is added to the app's R.java after aapt has run.
APP_RES="$OUT/res-app"
rm -rf "$APP_RES"; mkdir -p "$APP_RES"
HAS_NAV=0
if [ -d "$BASE/src/main/res" ]; then
  cp -r "$BASE/src/main/res/." "$APP_RES/"
  for nav in "$APP_RES"/navigation "$APP_RES"/navigation-*; do
    [ -d "$nav" ] || continue
    HAS_NAV=1
    xmldir="$APP_RES/xml${nav#"$APP_RES"/navigation}"
    mkdir -p "$xmldir"
    for f in "$nav"/*; do
      [ -e "$xmldir/$(basename "$f")" ] && { echo "aapt.sh: $f clashes with an xml resource of the same name" >&2; exit 1; }
      mv "$f" "$xmldir/"
    done
    rmdir "$nav"
  done
  if [ $HAS_NAV = 1 ]; then
    find "$APP_RES" -name '*.xml' -exec sed -i -e 's#@navigation/#@xml/#g' -e 's#@+navigation/#@+xml/#g' {} +
  fi
  # aapt1 wants an id declared (@+id) before a plain @id reference to it; aapt2 does not:
  # make every @id/x reference in the app's res an @+id/x (same id either way)
  find "$APP_RES" -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
fi

# app resources first: for aapt the first -S that defines a resource wins
RES_ARGS=(-S "$APP_RES")
ASSET_ARGS=()
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS+=(-A "$BASE/src/main/assets")
if [ -d "$AARS" ]; then
  # LC_ALL=C sort: stable order whatever the locale
  while IFS= read -r d; do
    d=${d%/}
    man="$d/AndroidManifest.xml"
    [ -f "$man" ] || continue
    if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
      RES_ARGS+=(-S "$d/res")
    fi
    if [ -d "$d/assets" ]; then ASSET_ARGS+=(-A "$d/assets"); fi
  done < <(ls -d "$AARS"/*/ 2>/dev/null | LC_ALL=C sort)
fi

APP_PKG=$(tr '\n' ' ' < "$MANIFEST" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')

AAPT=(aapt package -f -m --auto-add-overlay --no-crunch
  -M "$MANIFEST"
  -I "$FRAMEWORK"
  "${RES_ARGS[@]}"
  ${ASSET_ARGS[@]+"${ASSET_ARGS[@]}"}
  ${EXTRA_PACKAGES:+--extra-packages "$EXTRA_PACKAGES"}
  -J "$GEN"
  --output-text-symbols "$OUT"
  -F "$APK")
printf '%q ' "${AAPT[@]}" > "$OUT/aapt-command.txt"   # to rerun by hand
if ! "${AAPT[@]}" > "$OUT/aapt.log" 2>&1; then
  cat "$OUT/aapt.log" >&2
  echo "aapt.sh: aapt failed; command in $OUT/aapt-command.txt" >&2
  exit 1
fi
[ -s "$OUT/aapt.log" ] && echo "aapt.sh: aapt warnings in $OUT/aapt.log"

# R.navigation for the app package: a copy of R.xml (aapt1 knows no navigation type)
if [ $HAS_NAV = 1 ]; then
  RJAVA="$GEN/${APP_PKG//.//}/R.java"
  awk '
    /^    public static final class xml \{/ { inxml=1; buf="    public static final class navigation {\n"; print; next }
    inxml && /^    \}/ { inxml=0; print; printf "%s    }\n", buf; next }
    inxml { buf = buf $0 "\n"; print; next }
    { print }
  ' "$RJAVA" > "$RJAVA.tmp" && mv "$RJAVA.tmp" "$RJAVA"
  grep -q 'class navigation' "$RJAVA" || { echo "aapt.sh: could not add R.navigation to $RJAVA" >&2; exit 1; }
fi

# One R class per AAR package (what `--extra-packages` would do, but slim): only the names the
# AAR's own R.txt lists, with the ids of the app's R.txt ($OUT/R.txt, written by aapt above).
# Libraries' bytecode reads R fields with getstatic, so any consistent ids work.
n=0
for d in "$AARS"/*/; do
  d=${d%/}
  [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] || continue
  dir="$GEN/${pkg//.//}"
  mkdir -p "$dir"
  # several AARs can share a package: merge their R.txt names
  cat "$d/R.txt" >> "$dir/.names"
  echo "$pkg" > "$dir/.pkg"
done
for names in $(find "$GEN" -name .names); do
  dir=$(dirname "$names"); pkg=$(cat "$dir/.pkg")
  awk -v pkg="$pkg" '
    FNR == NR {                      # app R.txt: "int attr x 0x7f..." / "int[] styleable X { ... }"
      key = $2 " " $3
      val = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", val)
      vals[key] = val; kinds[key] = $1
      next
    }
    {                                # library R.txt: only the names
      key = $2 " " $3
      if (seen[key]++) next
      if (!(key in vals)) { missing++; next }   # e.g. names of an older dependency version
      if (!($2 in body)) order[++ntypes] = $2
      body[$2] = body[$2] sprintf("    public static final %s %s = %s;\n", kinds[key], $3, vals[key])
    }
    END {
      printf "/* generated by build-tools/aapt.sh from the AAR R.txt and the app R.txt */\n"
      printf "package %s;\n\npublic final class R {\n  private R() {}\n", pkg
      for (i = 1; i <= ntypes; i++) {
        t = order[i]
        printf "  public static final class %s {\n    private %s() {}\n%s  }\n", t, t, body[t]
      }
      printf "}\n"
      if (missing) printf "aapt.sh: %d names in the R.txt of %s are not app resources (left out)\n", missing, pkg > "/dev/stderr"
    }
  ' "$OUT/R.txt" "$names" > "$dir/R.java"
  rm -f "$names" "$dir/.pkg"
  n=$((n+1))
done
echo "aapt.sh: R.java for $APP_PKG and $n library packages in $GEN; resource APK $APK"
