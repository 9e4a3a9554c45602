#!/usr/bin/env bash
# Link app res + every AAR's res with Debian aapt v1 against framework-res 29.
# Outputs: target/generated-sources/r (R.java for the app package and each AAR package),
#          target/resources.ap_ (binary res apk for Robolectric), target/AndroidManifest.xml.
set -euo pipefail
APP="$1"; T="$2"; AARLIST="$3"
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }
# Every build compiles all sources anew: classes of a file that has left the build must not linger on the class path.
rm -rf "$T/classes" "$T/test-classes" "$T/kaptStubs" "$T/generated-sources/kapt" "$T/generated-sources/kaptKotlin" "$T/generated-sources/annotations"
GEN="$T/generated-sources/r"; rm -rf "$GEN"; mkdir -p "$GEN"
# aapt v1 knows no res/navigation: each graph is linked as res/xml/NAME and R.navigation.NAME refers to it
RES="$T/res-app"; rm -rf "$RES"; cp -r "$APP/src/main/res" "$RES"
if [ -d "$RES/navigation" ]; then
  mkdir -p "$RES/xml" "$RES/values"; mv "$RES"/navigation/*.xml "$RES/xml/"; rmdir "$RES/navigation"
  { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    for f in "$APP"/src/main/res/navigation/*.xml; do n=$(basename "$f" .xml)
      echo "  <item type=\"navigation\" name=\"$n\" format=\"reference\">@xml/$n</item>"; done
    echo '</resources>'; } > "$RES/values/navigation_graphs.xml"
fi
args=(-S "$RES" -S "$(dirname "$AARLIST")/res-shim"); pkgs=()
while IFS=$'\t' read -r pkg res man; do
  args+=(-S "$res"); pkgs+=("$pkg")
done < "$AARLIST"
# the sources also import R from these packages (pieces of the app that once were modules of their own)
own=$(grep -rhoE '^import [a-zA-Z0-9_.]+\.R;?$' "$APP/src/main/java" | sed -E 's/^import //; s/\.R;?$//' | grep -vx com.zalrebex.lordedex || true)
extra=$(printf '%s\n' "${pkgs[@]}" $own | sort -u | paste -sd: -)
mkdir -p "$T/assets"
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$APP/src/main/AndroidManifest.xml" "${args[@]}" -A "$T/assets" \
  -I "$FW" --extra-packages "$extra" \
  -J "$GEN" -F "$T/resources.ap_"
cp "$APP/src/main/AndroidManifest.xml" "$T/AndroidManifest.xml"
