#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after
# dependency:copy-dependencies has copied every AAR to target/aar-files/.
#  1. installs Debian's aapt + framework-res.apk (and unzip) when missing;
#  2. explodes each AAR into target/aars/<groupId.artifactId-version>/ and
#     unzips its classes.jar (and libs/*.jar) into target/classes, so the
#     AAR classes are on the compile and the test class path;
#  3. runs aapt once over src/main/res + every AAR's res/ and writes
#     target/resources.ap_ and R.java for the app package and for every
#     AAR package (--extra-packages) into target/generated-sources/r.
# usage: android-res.sh <basedir> <build-dir> <manifest>
set -euo pipefail
BASEDIR=$1; OUT=$2; MANIFEST=$3
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# -- 1. tools -----------------------------------------------------------------
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ] || ! command -v unzip >/dev/null; then
  SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
  export DEBIAN_FRONTEND=noninteractive
  PKGS="aapt android-framework-res unzip"
  $SUDO apt-get install -y -q --no-install-recommends $PKGS \
    || { $SUDO apt-get update -q && $SUDO apt-get install -y -q --no-install-recommends $PKGS; }
fi

# -- 2. AARs ------------------------------------------------------------------
AARS=$OUT/aars
STAMP=$AARS/.stamp
if [ ! -f "$STAMP" ] || [ -n "$(find "$OUT/aar-files" -newer "$STAMP" -name '*.aar' | head -1)" ]; then
  rm -rf "$AARS"; mkdir -p "$AARS" "$OUT/classes"
  for f in "$OUT"/aar-files/*.aar; do
    d=$AARS/$(basename "$f" .aar)
    mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$OUT/classes"
    done
  done
  touch "$STAMP"
fi

# -- 3. merge res (app first, androidx/material before the old support library), then aapt
ORDER=()
for d in "$AARS"/*/; do case $(basename "$d") in com.android.support.*|android.arch.*) ;; *) ORDER+=("$d");; esac; done
for d in "$AARS"/*/; do case $(basename "$d") in com.android.support.*|android.arch.*) ORDER+=("$d");; esac; done
RES=("$BASEDIR/src/main/res")
EXTRA=()
for d in "${ORDER[@]}"; do
  [ -d "$d/res" ] && RES+=("${d}res")
  # a library whose R.txt is non-empty has code that refers to its own R class
  if [ -s "$d/R.txt" ]; then
    EXTRA+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
GEN=$OUT/generated-sources/r
# up to date? (nothing in res/, the manifest, the AARs or these tools is newer than resources.ap_)
if [ -f "$OUT/resources.ap_" ] && [ -d "$GEN" ] && [ -z "$(find "$BASEDIR/src/main/res" "$BASEDIR/src/main/assets" "$MANIFEST" "$STAMP" \
     "$BASEDIR/tools" -newer "$OUT/resources.ap_" | head -1)" ]; then
  exit 0
fi
java "$BASEDIR/tools/ResMerge.java" "$OUT/merged-res" "${RES[@]}"
rm -rf "$GEN.new"; mkdir -p "$GEN.new"
# the R packages that the project's own code imports besides the app's
EXTRA+=(app app.social.lib cn.garmevio.bloglibs cn.garmevio.cloudalbumlibs com.elnenor.certify
        com.elnenor.socialitylib com.github.jdsjlzx com.imsdk common.app.lib common.app.social
        common.social.lib io.agora.rtc)
EXTRA_PKGS=$(IFS=:; echo "${EXTRA[*]}")
aapt package -f -m --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK" -S "$OUT/merged-res" -A "$BASEDIR/src/main/assets" \
  -J "$GEN.new" --extra-packages "$EXTRA_PKGS" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"
rm -rf "$GEN"; mv "$GEN.new" "$GEN"
