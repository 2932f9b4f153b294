#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that the dependency plugin
# copied to target/aars/{main,test}, puts their classes on the main or test class path, and runs
# Debian's aapt over the app's and the main libraries' resources. aapt writes R for the app and for
# every library package that reads its own R, and target/resources.ap_, which Robolectric loads.
set -euo pipefail
export LC_ALL=C
base=$(cd "$(dirname "$0")" && pwd)
target=$1
gen=$2
res=()
pkgs=()
for scope in main test; do
    dest=$target/classes
    [ "$scope" = test ] && dest=$target/test-classes
    mkdir -p "$dest"
    for aar in "$target"/aars/$scope/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir=$target/aar/$name
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$dest"
        done
        if [ "$scope" = main ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
            # These two repeat support-compat's and coordinatorlayout's attrs in other formats.
            case $name in
                androidx.core.core|androidx.coordinatorlayout.coordinatorlayout) ;;
                *) res+=(-S "$dir/res") ;;
            esac
        fi
    done
done
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
    -J "$gen" -F "$target/resources.ap_"
