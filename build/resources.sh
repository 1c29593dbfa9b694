# Links src/main/res and the support libraries' resources into R with Debian's aapt, puts the AARs'
# classes on the class path, and makes the stand-in backend's TLS key (run by Maven in generate-sources).
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r
RES=(); PKGS=()
for a in $T/aar/*.aar; do mkdir -p "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"; done
for d in $T/aar/*/; do
  [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qo "../../$d/classes.jar" -x 'META-INF/*')
  if [ -d "$d/res" ] && [ -n "$(ls -A $d/res)" ]; then
    RES+=(-S "$d/res")
    PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$EXTRA" -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ixterix.read
P
[ -f $T/stub.p12 ] || keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=api.reader.example -ext SAN=dns:api.reader.example,dns:m.reader.example,dns:m.api.reader.example,dns:csm.reader.example,\
dns:csm.api.reader.example,dns:file.reader.example,dns:file.novelreader.example,dns:m.api.example,dns:m.api.app.example,\
dns:m.api.bookapp.example,dns:m.api.bookreader.example,dns:m.api.bookserver.example,dns:m.api.bookshelf.example,\
dns:m.api.bookstore.example,dns:m.api.novelreader.example -storetype PKCS12 \
  -keystore $T/stub.p12 -storepass changeit -keypass changeit >/dev/null 2>&1
