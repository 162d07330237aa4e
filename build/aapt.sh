#!/bin/bash
# Makes R.java (app and every AAR package) and the resource package that Robolectric loads,
# with Debian's aapt. Arguments: the folder of unpacked AARs, the build folder.
set -e
aars="$1"; out="$2"; root="$(cd "$(dirname "$0")/.." && pwd)"
res=(); pkgs=()
for d in "$aars"/*/; do
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
mkdir -p "$out/generated-sources/aapt" "$root/src/main/assets"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
    -A "$root/src/main/assets" --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/aapt" -F "$out/app-resources.ap_"
