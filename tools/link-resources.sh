#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (main) and target/aars-test (test): their
# classes go to target/classes and target/test-aar-classes. Then compiles every library's res/,
# the stand-ins' res/ and src/main/res with Debian's aapt2 and links them against the framework
# into target/resources.ap_, writing R.java for the app and each library package.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-unpacked" "$T/res-zips" "$T/generated-sources/r" "$T/test-aar-classes"
mkdir -p "$T/aar-unpacked" "$T/res-zips" "$T/generated-sources/r" "$T/classes" "$T/test-aar-classes"

unpack() { # aar, class output folder
    local dir="$T/aar-unpacked/$(basename "$1" .aar)"
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
}

libs=() packages=()
for aar in "$T"/aars/*.aar; do
    unpack "$aar" "$T/classes"
    dir="$T/aar-unpacked/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$T/res-zips/$(basename "$aar" .aar).zip"
        libs+=(-R "$T/res-zips/$(basename "$aar" .aar).zip")
    fi
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    # androidx.cardview.R is part of the sources (src/main/java/androidx/cardview/R.java).
    if [ -s "$dir/R.txt" ] && [ "$pkg" != "androidx.cardview" ]; then packages+=("$pkg"); fi
done
for aar in "$T"/aars-test/*.aar; do
    if [ -f "$aar" ]; then unpack "$aar" "$T/test-aar-classes"; fi
done

aapt2 compile --dir stubs/maskedittext/res -o "$T/res-zips/stubs.zip"
aapt2 compile --dir src/main/res -o "$T/res-zips/app.zip"

# The numeric ids of androidx/cardview/R.java stay as they are.
awk '/class (attr|color|dimen|style) /{split($0, a, "class "); split(a[2], b, " "); type=b[1]}
     /class styleable/{type=""}
     type != "" && /static final int/ {
         name=$5; value=$7; sub(/;/, "", value)
         if (type == "style") gsub(/_/, ".", name)
         printf "net.dalrilin.qrcard:%s/%s = 0x%08x\n", type, name, value
     }' src/main/java/androidx/cardview/R.java > "$T/stable-ids.txt"

# Debian's aapt2 (Android 10) does not know the <queries> element of API 30: it links a copy without it.
sed '/<queries>/,/<\/queries>/d' src/main/AndroidManifest.xml > "$T/AndroidManifest.xml"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$T/resources.ap_" -I "$FRAMEWORK" --manifest "$T/AndroidManifest.xml" \
    --java "$T/generated-sources/r" --auto-add-overlay --stable-ids "$T/stable-ids.txt" \
    --extra-packages "$extra" "${libs[@]}" -R "$T/res-zips/stubs.zip" -R "$T/res-zips/app.zip"
