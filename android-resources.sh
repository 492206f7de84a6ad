#!/bin/sh
# Run by Maven (generate-sources), after maven-dependency-plugin has copied each AAR to
# target/aar/<scope>/. Unpacks them, puts their classes on the class paths, links all resources and
# assets with Debian's aapt into target/resources.apk with an R class for each library package (the
# app keeps its committed R.java), and tells Robolectric where the apk and the manifest are.
set -e
base=$(pwd)
out=$base/target
rm -rf "$out/aar/unpacked" "$out/generated-sources/r"
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"

resources="-S src/main/res -S stubs/res"
packages=""
for file in "$out"/aar/*/*.aar; do
    case $file in
        "$out"/aar/test/*) classes=$out/test-classes ;;
        *) classes=$out/classes ;;
    esac
    aar=$out/aar/unpacked/$(basename "$file" .aar)
    mkdir -p "$aar"
    (cd "$aar" && jar xf "$file")
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$classes" && jar xf "$jar"); fi
    done
    rm -f "$classes/META-INF/MANIFEST.MF"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml")
    # The old support library's resources clash with androidx's in aapt 1; uCrop's link without.
    case $package in android.support.*) continue ;; esac
    if [ -d "$aar/res" ] && [ "$classes" = "$out/classes" ]; then
        res=$aar/res
        # aapt 1 takes neither <id name=…/> nor a format on an android: attr in a styleable.
        find "$res" -name 'values*.xml' -exec sed -i \
            -e 's|<id name=|<item type="id" name=|g' \
            -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
        resources="$resources -S $res"
        packages="$packages${packages:+:}$package"
    fi
done

aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml $resources -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" --custom-package "${packages%%:*}" --extra-packages "$packages" \
    -F "$out/resources.apk"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$out/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
EOF
