#!/bin/bash
# Unpacks each AAR that Maven copied into <build>/aar-files/{main,test}: its folder goes to <build>/aar/<name>
# (res/ for aapt), its classes.jar into the main or test output folder, as Maven puts no AAR on a class path.
set -e
out="$1"
mkdir -p "$out/classes" "$out/test-classes"
for f in "$out"/aar-files/main/*.aar "$out"/aar-files/test/*.aar; do
    name=$(basename "$f" .aar); dir="$out/aar/$name"
    case "$f" in */test/*) [ -d "$dir" ] && continue; dest="$out/test-classes"; dir="$out/aar-test/$name";; *) dest="$out/classes";; esac
    [ -d "$dir" ] && continue
    mkdir -p "$dir" && unzip -qo "$f" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]
done
exit 0
