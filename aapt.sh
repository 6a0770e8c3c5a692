#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes into
# target/classes, runs Debian's aapt (aapt1) over src/main/res + every AAR's res, and compiles the
# R classes of the library packages. Run from the project root (exec-maven-plugin, generate-sources).
set -euo pipefail
T=target; X=$T/aars/x; GEN=$T/generated-sources/aapt
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$X" "$GEN"; mkdir -p "$X" "$GEN" "$T/classes" "$T/tmp"
res=(-S src/main/res); pkgs=()
for aar in $T/aars/*.aar; do
  d=$X/$(basename "$aar" .aar); unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do   # exit code 11: there was no META-INF to leave out
    if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d $T/classes >/dev/null 2>&1 || [ $? = 11 ]; fi; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
# aapt1 does not know some AAPT2-era syntax used by the AARs' res: fix the unpacked copies.
find "$X" -path '*/res/*' -type d -regex '.*-v\(3[1-9]\|[4-9][0-9]\)\(-.*\)?' -prune -exec rm -r {} +  # API 31+ (framework-res is 29)
find "$X" -path '*/res/*' -name '*.xml' -print0 | xargs -0 perl -e '
  my (%m, %s);
  for my $f (@ARGV) { local $/; open my $h, "<", $f or die; $s{$f} = <$h>;
    $m{$1} = $2 while $s{$f} =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g; }
  for my $f (@ARGV) { my $s = $s{$f};
    $s =~ s/\s*<macro name="[^"]+">[^<]*<\/macro>//g;                  # <macro> (inlined below)
    for (1..5) { $s =~ s{\@macro/([\w.]+)}{exists $m{$1} ? $m{$1} : "\@macro/$1"}ge }
    $s =~ s/<id name=/<item type="id" name=/g;
    $s =~ s{<dimen name="([^"]+)">([\d.]+%)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g; # 30% dimen
    $s =~ s/\s*<attr name="android:lStar"\s*\/>//g; $s =~ s/\s+android:lStar="[^"]*"//g;  # API 31 attr
    $s =~ s/"\@id\//"\@+id\//g if $f !~ m{/res/values};               # forward refs to ids
    $s =~ s{(<attr\b[^>]*name="android:[^>]*>)}{(my $t = $1) =~ s/\s+format="[^"]*"//; $t}ge; # re-formatted android attrs
    if ($s ne $s{$f}) { open my $h, ">", $f or die; print $h $s; } }'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$FW" \
  -J "$GEN" -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# androidx.core reads R.styleable.ColorStateListItem_android_lStar (stripped above): alias it to app:lStar
sed -i 's/^\( *public static final int ColorStateListItem_\)lStar = \([0-9]*\);/&\n\1android_lStar = \2;/' $(find "$GEN" -name R.java)
rm -f "$GEN"/com/zenvolix/documentscanner/R.java   # the app keeps its own hand-written R
javac -nowarn -d $T/classes $(find "$GEN" -name R.java)
