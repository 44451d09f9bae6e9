#!/usr/bin/env bash
# Called by maven-antrun-plugin in phase "initialize", after maven-dependency-plugin copied every
# AAR dependency (direct + transitive, all scopes) to target/aars/<groupId>.<artifactId>-<version>.aar
#  1. unzips each AAR; its classes.jar (+ libs/*.jar) go into target/aar-classes, copied afresh into
#     target/classes on every build (=> compile, kapt and test class path)
#  2. patches AAR res for aapt v1, builds a tiny "framework extension" APK declaring framework attrs
#     newer than API 29 (android:lStar ...) with their real ids
#  3. runs Debian's aapt once: R.java for the app packages + every AAR package whose code uses its R,
#     and the resource APK Robolectric loads
#  4. writes com/android/tools/test_config.properties for Robolectric
# usage: android-res.sh BASEDIR APP_PACKAGE EXTRA_APP_PACKAGES(colon-separated) EXTRA_FW_ATTRS(name:0xid,...)
set -euo pipefail
BASEDIR="$1"; APP_PKG="$2"; EXTRA_APP_PKGS="$3"; FW_ATTRS="${4:-}"
# the code also imports R from the APPLICATION_ID package of the checked-in BuildConfig
appid=$(sed -n 's/.*APPLICATION_ID = "\([^"]*\)".*/\1/p' "$BASEDIR"/src/main/java/it/taldalor/edicolacustom/BuildConfig.java)
EXTRA_APP_PKGS="$appid:$EXTRA_APP_PKGS"
T="$BASEDIR/target"
FW=/usr/share/android-framework-res/framework-res.apk
GEN="$T/generated-sources/r"
OUT="$T/android"
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }


AC="$T/aar-classes"          # union of all AAR classes.jar, kept between builds
mkdir -p "$AC" "$OUT"
rm -rf "$GEN"; mkdir -p "$GEN"
# target/aars is emptied in phase "validate", so it holds exactly the current AARs; re-extract all when the set changes
stamp=$(cd "$T/aars" && ls -l --time-style=+ *.aar 2>/dev/null | awk '{print $5, $NF}' | md5sum)
if [ "$(cat "$OUT/aars.stamp" 2>/dev/null)" != "$stamp" ]; then rm -rf "$AC" "$T/aars-unpacked"; mkdir -p "$AC"; fi
res_args=(); pkgs=()
for aar in "$T"/aars/*.aar; do
  [ -e "$aar" ] || continue
  d="$T/aars-unpacked/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    if [ -d "$d/res" ]; then
      # resource configs for API 30+ (color-v31, values-night-v31 ...) reference framework resources that
      # API 29 framework-res lacks; drop them (runtime falls back to the lower-API variants)
      find "$d/res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
      find "$d/res" -name '*.xml' -print0 | xargs -0 -r perl "$BASEDIR/build/fix-aar-res.pl"
      # aapt2 accepts forward @id/x references in layouts, aapt v1 wants @+id/x
      find "$d/res" -path '*/layout*/*.xml' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
      perl "$BASEDIR/build/expand-macros.pl" "$d/res"
    fi
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$AC" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$AC" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true; done
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done

# target/classes starts as a copy of the AAR classes on every build: kapt ignores Java sources whose
# compiled class from an earlier build is already on its class path (Dagger factories went missing)
rm -rf "$T/classes"; cp -a "$AC" "$T/classes"
echo "$stamp" > "$OUT/aars.stamp"

# framework attributes newer than API 29 that AARs reference, e.g. lStar:0x01010647
includes=(-I "$FW")
if [ -n "$FW_ATTRS" ]; then
  x="$OUT/fw-ext"; rm -rf "$x"; mkdir -p "$x/res/values"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$x/AndroidManifest.xml"
  { echo '<resources>'
    for a in ${FW_ATTRS//,/ }; do
      echo "  <attr name=\"${a%%:*}\" format=\"float|integer|reference|color|dimension|string|boolean|fraction|enum|flags\"/>"
      echo "  <public type=\"attr\" name=\"${a%%:*}\" id=\"${a##*:}\"/>"
    done
    echo '</resources>'; } > "$x/res/values/attrs.xml"
  aapt package -f -x -M "$x/AndroidManifest.xml" -S "$x/res" -F "$x.apk"
  includes+=(-I "$x.apk")
fi

# an R class for every AAR package that some AAR bytecode references (own R, or another library's R
# when it was built with non-transitive R classes)
grep -rlaF --include='*.class' 'R$' "$AC" 2>/dev/null | xargs -r cat > "$OUT/r-users.bin" || true
extra="$EXTRA_APP_PKGS"
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  grep -qaF "${p//.//}/R\$" "$OUT/r-users.bin" && extra="$extra:$p"
done
extra="${extra#:}"
echo "[android-res] $(( ${#res_args[@]} / 2 )) AAR res dirs; R packages: $APP_PKG:$extra"

assets="$BASEDIR/src/main/assets"; [ -d "$assets" ] || { assets="$OUT/empty-assets"; mkdir -p "$assets"; }
aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$BASEDIR/src/main/res" "${res_args[@]}" \
  -A "$assets" \
  "${includes[@]}" \
  -J "$GEN" --extra-packages "$extra" \
  -F "$OUT/resources.ap_" 2> >(grep -v -E 'ResTable_typeSpec entry count inconsistent|is beyond type entryCount' >&2)

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
