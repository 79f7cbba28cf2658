#!/usr/bin/env bash
# Unpacks the AARs that the dependency plugin copied (classes into target/classes, or target/test-classes for
# test-only ones; res and manifest under target/aar/res), then makes R.java (target/generated-sources/r) and the
# resources APK that Robolectric loads (target/resources.ap_) with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
mkdir -p "$t/classes" "$t/test-classes" "$t/aar/res" "$t/generated-sources/r" "$t/assets"
# the app's assets (equalizer data...), which Robolectric reads from target/assets (test_config.properties)
if [ -d src/main/assets ]; then cp -R src/main/assets/. "$t/assets/"; fi
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aar/main/*.aar "$t"/aar/test/*.aar; do
	name=$(basename "$aar" .aar)
	case "$aar" in
		*/test/*) [ -e "$t/aar/main/$name.aar" ] && continue; dest=$t/test-classes ;;
		*) dest=$t/classes ;;
	esac
	d=$t/aar/res/$name
	if [ ! -d "$d" ]; then
		mkdir -p "$d"
		(cd "$d" && jar xf "$aar")
		if [ -f "$d/classes.jar" ]; then (cd "$dest" && jar xf "$d/classes.jar"); fi
		rm -rf "$dest/META-INF"
	fi
	if [ "$dest" = "$t/classes" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
		res+=(-S "$d/res")
		pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
	fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
	-M src/main/AndroidManifest.xml "${res[@]}" -A "$t/assets" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J "$t/generated-sources/r" -F "$t/resources.ap_" ${extra:+--extra-packages "$extra"}
