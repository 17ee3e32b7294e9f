#!/usr/bin/env bash
# What the Android tool chain does before javac, for the Maven build: unpacks the AARs that Maven
# copied to target/aar, makes the asset databases from their SQL, and runs aapt for R.java (the app
# and every library package) and the resource package (resources and assets) that Robolectric loads.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$T/aar-unpacked" "$T/assets" "$T/generated-sources/r"
mkdir -p "$T/aar-unpacked" "$T/assets" "$T/generated-sources/r" "$T/classes" "$T/test-classes"

RES_DIRS=()
PACKAGES=()
for aar in "$T"/aar/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    dir="$T/aar-unpacked/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    # The classes go where javac and surefire already look.
    classes="$T/classes"
    [ "$scope" = test ] && classes="$T/test-classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    rm -rf "$classes/META-INF"
    if [ "$scope" != test ] && [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
        RES_DIRS+=(-S "$dir/res")
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

# aapt 1 reads no aapt2 syntax: ids declared with <id/>, formats on android: attributes in
# declare-styleable, and forward @id/ references.
find "$T/aar-unpacked" -path '*/res/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
find "$T/aar-unpacked" -path '*/res/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +

# The asset databases are made from their readable SQL.
cp -r src/main/assets/. "$T/assets/"
for sql in src/main/sql/*.sql; do
    db="$T/assets/$(basename "$sql" .sql).db"
    rm -f "$db"
    sqlite3 "$db" < "$sql"
done

# stubs/res comes first: its values point the endpoints at the replacement server (stubs/server).
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I "$FRAMEWORK" \
    -S stubs/res -S src/main/res "${RES_DIRS[@]}" \
    -A "$T/assets" \
    -J "$T/generated-sources/r" \
    -F "$T/alltourmap.ap_" \
    --extra-packages "$EXTRA"
