#!/bin/sh
# generate-sources step, run by exec-maven-plugin. maven-dependency-plugin has just copied
# every AAR dependency (transitive, test scope too) to target/aar. This unpacks them, puts
# their classes.jar contents into target/classes (so javac and surefire see them), compiles
# the app's and the AARs' resources with Debian's aapt into target/resources.apk (Robolectric
# reads it, see src/test/resources/com/android/tools/test_config.properties) and compiles
# the R classes of the app and of every AAR that has resources into target/classes.
set -eu
cd target
rm -rf classes aar-x r && mkdir aar-x r
S='' P=''
for aar in aar/*.aar; do
  d=aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d classes
  if [ -d "$d/res" ]; then S="$S -S $d/res"; fi
  if [ -s "$d/R.txt" ]; then
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
rm -rf aar # refilled by the next build: no stale AARs after a dependency change
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${P#:}" \
  -J r -F resources.apk
javac --release 8 -nowarn -d classes $(find r -name R.java)
