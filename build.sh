#!/bin/bash
set -e
npm ci
C=node_modules/@capacitor/android/capacitor/src/main
T=target
rm -rf $T
mkdir -p $T/aar $T/r $T/classes/com/android/tools
java -jar /usr/share/java/ivy.jar -ivy ivy.xml -cachepath $T/cp
CP=$(cat $T/cp)
P=com.getcapacitor.android
aapt2 compile --dir src/main/res -o $T/app.zip
aapt2 compile --dir $C/res -o $T/cap.zip
for a in $(tr : '\n' <$T/cp | grep 'aar$'); do
  d=$T/aar/$(basename $a)
  unzip -qo $a -d $d
  CP=$CP:$d/classes.jar
  [ ! -d $d/res ] || aapt2 compile --dir $d/res -o $d.zip
  P=$P:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-)
done
awk '/ class /{t=$5} /int /{n=$4; if(t=="style")gsub("_",".",n); printf "com.quadalia.local:%s/%s = 0x%x\n",t,n,$6}' src/main/java/com/quadalia/local/R.java >$T/ids
aapt2 link -I $(tr : '\n' <$T/cp | grep android-all) --manifest src/main/AndroidManifest.xml -A src/main/assets -A $C/assets --extra-packages $P --stable-ids $T/ids --java $T/r -o $T/app.apk $T/*.zip $T/aar/*.zip
rm -r $T/r/com/quadalia
javac -d $T/classes -cp $CP $(find src $C/java $T/r -name '*.java')
echo android_resource_apk=$T/app.apk >$T/classes/com/android/tools/test_config.properties
java -cp $T/classes:$CP org.junit.runner.JUnitCore com.quadalia.local.MainActivityTest
