#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to $1/aars onto the class path ($1/classes), and compiles the
# app's res with every AAR's res through Debian's aapt v1 into $1/resources.ap_ plus an R class per
# library package ($1/generated-sources/r). Facts behind each step: ../shared/ANDROID-BUILD.md.
set -euo pipefail
D=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$D/aar" "$D/classes" "$D/aar-res" "$D/generated-sources/r"

stamp="$D/aar/.unpacked"
if [ ! -f "$stamp" ] || [ -n "$(find "$D/aars" -newer "$stamp" -name '*.aar' | head -1)" ]; then
  rm -rf "$D/aar"/* "$D/aar-res"/*
  for a in "$D"/aars/*.aar; do
    n=$(basename "$a" .aar)
    mkdir -p "$D/aar/$n"
    unzip -qo "$a" -d "$D/aar/$n"
    for j in "$D/aar/$n/classes.jar" "$D/aar/$n"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$D/classes"
    done
    if [ -d "$D/aar/$n/res" ]; then
      cp -r "$D/aar/$n/res" "$D/aar-res/$n"
      # aapt v1 does not know three shorthands of newer libraries.
      find "$D/aar-res/$n" -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
        s#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
        s#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="$1"#g;
        s#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="$1"#g;'
      find "$D/aar-res/$n" -path '*/layout*/*.xml' -print0 | xargs -0 -r perl -pi -e 's#="\@id/#="\@+id/#g'
    fi
  done
  touch "$stamp"
fi

# android:lStar (API 31) is unknown to API 29's framework-res: a one-attribute package defines it.
L="$D/lstar"
if [ ! -f "$L/lstar.apk" ]; then
  mkdir -p "$L/res/values"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$L/AndroidManifest.xml"
  cat > "$L/res/values/attrs.xml" <<'X'
<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>
X
  aapt package -f -x -M "$L/AndroidManifest.xml" -S "$L/res" -I "$FW" -F "$L/lstar.apk" 2>/dev/null
fi

args=(); pkgs=()
for r in "$D"/aar-res/*; do
  n=$(basename "$r")
  args+=(-S "$r")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$D/aar/$n/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
first=${pkgs[0]}
extra=$(printf '%s\n' "${pkgs[@]:1}" | sort -u | paste -sd: -)
rm -rf "$D/generated-sources/r" "$D/resources.ap_"; mkdir -p "$D/generated-sources/r"
status=0
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" \
  -S "$ROOT/src/main/res" "${args[@]}" -I "$FW" -I "$L/lstar.apk" \
  --custom-package "$first" --extra-packages "$extra" \
  -J "$D/generated-sources/r" -F "$D/resources.ap_" > "$D/aapt.log" 2>&1 || status=$?
grep -v 'is beyond type entryCount' "$D/aapt.log" || true
if [ "$status" != 0 ]; then
  echo "aapt failed ($status)" >&2
  # TTM_LENIENT=1 (a shared work-in-progress compile) carries on to the code compile.
  [ "${TTM_LENIENT:-}" = 1 ] || exit 1
fi
