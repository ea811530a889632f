#!/bin/sh
# Run by Maven (exec-maven-plugin, generate-sources) from the project's root, after the AARs are copied
# to target/aars-main and target/aars-test. It unpacks them onto the class paths, links the app's and
# the libraries' resources with Debian's aapt, tells Robolectric where they are, and makes the
# stand-in server's certificate and the hosts file that point its names at this machine.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
rm -rf $T/aar && mkdir $T/aar
res=""
packages=""
for scope in main test; do
    out=$T/classes
    [ $scope = test ] && out=$T/test-classes
    for aar in $T/aars-$scope/*.aar; do
        d=$T/aar/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d $out
        done
        [ $scope = main ] || continue
        if [ -d "$d/res" ]; then
            # aapt 10 rejects the short id form and API 31's android:lStar.
            find "$d/res" -name '*.xml' -exec sed -i \
                -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' {} +
            res="$res -S $d/res"
        fi
        if [ -s "$d/R.txt" ]; then
            packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
        fi
    done
done

aapt package -f -m --auto-add-overlay -I $FRAMEWORK -M src/main/AndroidManifest.xml -S src/main/res $res \
    -F $T/resources.ap_ -J $T/generated-sources/r --extra-packages "${packages#:}"
# The committed src/main/java/com/ixrevan/sims/R.java is the app's R.
rm $T/generated-sources/r/com/ixrevan/sims/R.java

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$T/resources.ap_
android_custom_package=com.ixrevan.sims
EOF

echo "127.0.0.1 portal.college.example app-host.example localhost" > $T/hosts
if [ ! -f $T/truststore.p12 ]; then
    keytool -genkeypair -keystore $T/standin.p12 -storepass changeit -alias standin -keyalg RSA \
        -validity 3650 -dname CN=portal.college.example \
        -ext SAN=dns:portal.college.example,dns:app-host.example
    keytool -exportcert -keystore $T/standin.p12 -storepass changeit -alias standin -rfc -file $T/standin.crt
    keytool -importcert -noprompt -keystore $T/truststore.p12 -storepass changeit -alias standin \
        -file $T/standin.crt
fi
