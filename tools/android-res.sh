#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes on the
# class path (target/classes), links all resources with Debian's aapt into R classes and
# target/resources.ap_ (read by Robolectric), and compiles the R classes.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar-unpacked $T/generated-sources/r

for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-unpacked/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
    done
    if [ -d "$dir/res" ]; then
      # aapt 1 does not read some newer resource syntax.
      find "$dir/res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e \
        's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g; s/<attr\s+format="[^"]*"\s+(name="android:[^"]+")/<attr $1/g'
      find "$dir/res" -path '*/layout*/*.xml' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'
    fi
  fi
done

ap=$T/resources.ap_
newest=$(find src/main/res src/main/assets src/main/AndroidManifest.xml $T/aar -newer $ap 2>/dev/null | head -1 || true)
if [ ! -f $ap ] || [ -n "$newest" ] || [ ! -f $T/classes/com/bravidor/speedtestmaster/R.class ] \
   || [ ! -f $T/classes/com/bravidor/speedtest/R.class ]; then
  args=(-S src/main/res); pkgs=()
  for dir in $T/aar-unpacked/*; do
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  done
  pkgs+=(co.melrenex.ad.base)  # R of the ad mediation library (co/melrenex)
  pkgs+=(com.bravidor.speedtest)  # R of the oldest app version (com/bravidor/speedtest)
  [ -d src/main/assets ] && args+=(-A src/main/assets)
  rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK "${args[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $ap
  find $T/generated-sources/r -name '*.java' > $T/r-sources.txt
  javac -nowarn -encoding UTF-8 -d $T/classes @$T/r-sources.txt
fi
