#!/usr/bin/env bash
# Build step (run by pom.xml in generate-sources): unpacks the AAR libraries, puts their
# classes beside the compiled classes, and has aapt make R and the resource table.
set -euo pipefail
t=target
res=() pkgs=()
for kind in main test; do
    out=$t/classes; [ $kind = test ] && out=$t/test-classes
    mkdir -p "$out"
    for f in $t/aar-files/$kind/*.aar; do
        d=$t/aars/$(basename "$f" .aar)
        mkdir -p "$d"
        (cd "$d" && jar xf "$OLDPWD/$f")
        for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$out" && jar xf "$OLDPWD/$j"); done
        [ $kind = main ] || continue
        [ -d "$d/res" ] && res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    done
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -F $t/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
