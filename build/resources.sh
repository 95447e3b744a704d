#!/usr/bin/env bash
# Compiles the Android resources with Debian's aapt, the way the Android build would:
# unpacks each AAR (classes.jar onto the class path, res/ compiled with the app's),
# generates R for the app and for every library package, writes the resource package
# and the test_config.properties that Robolectric's binary resource mode reads.
# Also writes the hosts file and trust store that point the code's servers at the
# local stand-in server (stubs/server).
set -euo pipefail
target=$1
root=$(pwd)
fw=/usr/share/android-framework-res/framework-res.apk
aars=$target/aars
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$fw" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.nordedex.cbjr2
PROPS

# the platform's normal permissions (base protection level 0), which a phone grants at install
aapt dump xmltree "$fw" AndroidManifest.xml | awk '
  /E: / { if (perm && normal) print name; perm = /E: permission /; normal = 1; next }
  perm && /A: android:name\(/ { split($0, q, "\""); name = q[2] }
  perm && /A: android:protectionLevel\(/ && !/\)0x[0-9a-f]*0$/ { normal = 0 }' > "$target/test-classes/normal-permissions.txt"

# the servers that the code names, answered by the local stand-in server
hosts="gateway.example rewards.example log.analytics.example sdk.example sdkevents.example asg.zapr.in ads.tellalin.example datasdk.example referral.example"
: > "$target/hosts"
for h in $hosts; do echo "127.0.0.1 $h" >> "$target/hosts"; done
if [ ! -f "$target/stubserver.jks" ] || [ "$(cat "$target/stubserver.hosts" 2>/dev/null)" != "$hosts" ]; then
  rm -f "$target/stubserver.jks"; echo "$hosts" > "$target/stubserver.hosts"
  san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)dns:localhost,ip:127.0.0.1
  keytool -genkeypair -alias stubserver -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=localhost -ext "san=$san" -storepass changeit -keypass changeit \
    -keystore "$target/stubserver.jks" -storetype JKS >/dev/null 2>&1
fi
