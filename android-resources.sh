#!/usr/bin/env bash
# Links src/main/res with the AARs' resources into target/resources.apk, writes the R classes of
# the AARs, unpacks the AARs' classes into target/classes and tells Robolectric where all is.
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/flat" "$T/generated-sources/r" "$T/resources.apk"
mkdir -p "$T/aar" "$T/flat" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
links=()
packages=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$T/aar/$name"
    [ -f "$T/aar/$name/classes.jar" ] && unzip -qo "$T/aar/$name/classes.jar" -d "$T/classes"
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar/$name/AndroidManifest.xml")")
    if [ -d "$T/aar/$name/res" ]; then
        aapt2 compile --dir "$T/aar/$name/res" -o "$T/flat/$name.zip"
        links+=(-R "$T/flat/$name.zip")
    fi
done
aapt2 compile --dir src/main/res -o "$T/flat/app.zip"
aapt2 link -I "$T/link/android-all-14.jar" "${links[@]}" -R "$T/flat/app.zip" --auto-add-overlay \
    --manifest src/main/AndroidManifest.xml -o "$T/resources.apk" --java "$T/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" 2>&1 | grep -v 'Unknown chunk type' || true
[ -f "$T/resources.apk" ]
# The first commit's R classes stay the R classes of the app and of androidx.fragment
rm -f "$T/generated-sources/r/com/brilalio/lakabe/gs/R.java" "$T/generated-sources/r/androidx/fragment/R.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$T/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.brilalio.lakabe.gs
EOF
