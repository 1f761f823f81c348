#!/usr/bin/env bash
# The resource step of the Maven build (generate-sources): Debian's aapt v1 compiles src/main/res,
# src/main/assets and the unpacked AARs' res into target/resources.ap_ (the apk Robolectric loads) and
# writes the libraries' R classes; the AARs' classes go to target/classes. Usage: aapt.sh TARGET_DIR
set -euo pipefail
target=$1
aars=$target/aars gen=$target/generated-sources/r ids=$target/ids/values
mkdir -p "$gen" "$ids" "$target/classes"
res=() packages=()
for file in "$aars"/*.aar; do
  aar=${file%.aar}
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes"
  for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"; done
  if [ -d "$aar/res" ]; then
    # aapt v1 takes neither <id name=".."/> nor a format on an android: attr inside a declare-styleable
    find "$aar/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's/<id name=/<item type="id" name=/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    res+=(-S "$aar/res")
  fi
  if [ -s "$aar/R.txt" ]; then
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
# every @+id declared up front, so that a layout may name @id/x before the layout that creates x
{
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res "$aars"/*/res 2>/dev/null | sed 's/@+id\///' | sort -u \
    | sed 's/.*/    <item type="id" name="&"\/>/'
  echo '</resources>'
} > "$ids/ids.xml"
aapt package -f --auto-add-overlay --no-version-vectors --non-constant-id --min-sdk-version 21 \
  --target-sdk-version 34 -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -S "$target/ids" -A src/main/assets -m -J "$gen" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
# the committed com.app.loufenggeapp.R stays: res/values/public.xml keeps its numbers
rm -f "$gen/com/app/loufenggeapp/R.java"
