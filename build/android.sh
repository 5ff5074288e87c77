#!/usr/bin/env bash
# Build step run by Maven (generate-sources): the AARs' classes onto the class path, Debian's aapt for R
# and the resource package that Robolectric reads, and the engine stand-in (stubs/native) built with gcc.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/aapt $T/aar-res $T/native
for a in $T/aars/*.aar $T/aars-test/*.aar; do rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"; done
for d in $T/aars/*/; do if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $T/classes; fi; done
for d in $T/aars-test/*/; do if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $T/test-classes; fi; done
res=(); pkgs=()
for d in $T/aars/*/; do
	n=$(basename "$d")
	if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
		rm -rf "$T/aar-res/$n"; cp -r "$d/res" "$T/aar-res/$n"
		# Debian's aapt (version 1) rejects <id name="x"/>
		find "$T/aar-res/$n" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
		res+=(-S "$T/aar-res/$n")
	fi
	if [ -s "$d/R.txt" ]; then
		pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
	fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
	-J $T/generated-sources/aapt -F $T/resources.ap_
# the committed androidx.cardview R stays the one in src/main/java
rm -rf $T/generated-sources/aapt/androidx/cardview
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" stubs/native/DroidArcadeSharedLibrary.c -o $T/native/libDroidArcadeSharedLibrary.so
gcc -shared -fPIC stubs/native/oboe.c -o $T/native/liboboe.so
