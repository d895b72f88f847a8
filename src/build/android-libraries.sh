#!/usr/bin/env bash
# Unpacks the AARs that Maven copied: their classes join the given class output. For the main
# code it also runs aapt once over the app's resources and every library's, which writes the
# resource package and an R class for the app and for each library package.
# main: android-libraries.sh main AAR_DIR CLASSES FRAMEWORK_RES R_DIR APK
# test: android-libraries.sh test AAR_DIR TEST_CLASSES
set -euo pipefail
mode=$1 aars=$2 out=$3
cd "$(dirname "$0")/../.."
mkdir -p "$out"
if [ "$mode" = main ]; then
    list=$(tr ':' '\n' < "$aars/order.txt")
else
    list=$(find "$aars" -name '*.aar' | sort)
fi
res=() packages=()
for aar in $list; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -q -o "$jar" -d "$out"
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
# The libraries' jar manifests and module descriptors don't belong in the class output.
rm -rf "$out/META-INF/MANIFEST.MF" "$out/module-info.class" "$out/META-INF/versions"
[ "$mode" = main ] || exit 0
framework=$4 rdir=$5 apk=$6
mkdir -p "$rdir"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -A src/main/assets -F "$apk" -J "$rdir" --extra-packages "$extra" -S src/main/res "${res[@]}"
