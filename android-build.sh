#!/usr/bin/env bash
# Run by Maven in generate-sources. Fetches the AARs and jars of android-deps.txt (AAR unless
# ":jar" follows; no transitives), unpacks their classes into target/classes, and links the app's
# res with theirs through Debian's aapt into target/resources.ap_ and the libraries' R classes.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target/android
[ -f "$t/done" ] && exit 0
rm -rf "$t" && mkdir -p "$t/lib" "$t/aar" "$t/gen" target/classes
{
  echo '<project><modelVersion>4.0.0</modelVersion><groupId>deps</groupId><artifactId>deps</artifactId><version>1</version><dependencies>'
  while IFS=: read -r g a v type; do
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${type:-aar}</type>"
    echo '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
  done < android-deps.txt
  echo '</dependencies></project>'
} > "$t/pom.xml"
mvn -q -f "$t/pom.xml" org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory="$t/lib"
res=() pkgs=()
for f in "$t"/lib/*; do
  case "$f" in
    *.jar) unzip -qo "$f" -d target/classes ;;
    *.aar)
      d=$t/aar/$(basename "$f" .aar)
      unzip -qo "$f" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d target/classes; done
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
      if [ -d "$d/res" ]; then
        # Debian's aapt is API 29: it reads no <id name="x"/> and no android:lStar.
        find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; /name="android:lStar"/d' {} +
        res+=(-S "$d/res")
      fi ;;
  esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$t/gen" -F target/resources.ap_
# The app's own R is src/main/java/.../R.java, with its numbers pinned by res/values/public.xml.
rm "$t/gen/com/example/bikespeedometer/R.java"
javac --release 17 -d target/classes $(find "$t/gen" -name '*.java')
touch "$t/done"
