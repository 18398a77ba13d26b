#!/usr/bin/env bash
# Unpacks the AARs copied by maven-dependency-plugin, runs aapt (R.java for the app's packages and every
# library package, resources.ap_ for Robolectric) and Debian's aidl over src/main/aidl.
# Usage: tools/android-res.sh <basedir> <build dir> <app package>
set -euo pipefail
BASE="$1"; T="$2"; PKG="$3"
AAR_MAIN="$T/aar-files/main"      # compile-scope AARs (copy-dependencies)
AAR_ALL="$T/aar-files/all"        # all AARs incl. test scope
X="$T/aar"                        # one folder per AAR
mkdir -p "$X" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/generated-sources/aidl" "$T/android/assets"

unpack() { # $1 = aar file, $2 = class output dir (always redone: ~1 s for 33 AARs)
  local d="$X/$(basename "$1" .aar)"
  rm -rf "$d"; mkdir -p "$d"; unzip -qq -o "$1" -d "$d"
  # classes.jar (and libs/*.jar) reach the class path by being unpacked into target/classes
  # (or target/test-classes); META-INF is kept (Kotlin AARs need META-INF/*.kotlin_module)
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qq -o "$j" -d "$2"; fi
  done
}
for f in "$AAR_MAIN"/*.aar; do unpack "$f" "$T/classes"; done
for f in "$AAR_ALL"/*.aar; do
  [ -f "$AAR_MAIN/$(basename "$f")" ] || unpack "$f" "$T/test-classes"
done

# resource dirs: the app's first (highest priority), then the libraries (top-level ones first)
RES=(-S "$BASE/src/main/res")
# the app's own code reads R from these packages too
PKGS=(cn.zenrevik.common cn.zenrevik.player cn.zenrevik.video)
ORDER=$(cd "$AAR_MAIN" && ls *.aar | sed 's/\.aar$//' | awk '/^com\.android\.support(\.constraint)?\.(design|appcompat-v7|recyclerview-v7|constraint-layout)$/{print 0, $0; next}{print 1, $0}' | sort | cut -d' ' -f2)
for name in $ORDER; do
  d="$X/$name"
  case "$name" in androidx.*) continue ;; esac   # classes only: the support library's resources stand
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | awk '!seen[$0]++' | paste -sd: -)

CMD=(aapt package -f -m --auto-add-overlay
  -M "$BASE/src/main/AndroidManifest.xml"
  -I /usr/share/android-framework-res/framework-res.apk
  "${RES[@]}"
  -A "$BASE/src/main/assets"
  -J "$T/generated-sources/r"
  --custom-package "$PKG"
  --extra-packages "$EXTRA"
  -F "$T/android/resources.ap_")
echo "${CMD[@]}" > "$T/android/aapt-command.txt"
"${CMD[@]}"

# AIDL interfaces: Java sources into target/generated-sources/aidl
AIDL="$BASE/src/main/aidl"
if [ -d "$AIDL" ]; then
  find "$AIDL" -name '*.aidl' | while read -r f; do
    aidl -I"$AIDL" -o"$T/generated-sources/aidl" "$f"
  done
fi
