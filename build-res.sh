#!/bin/bash
# Run by Maven at generate-sources: unpacks the support library's AARs, makes R and the
# resource package with Debian's aapt, and the schema-only database asset with sqlite3.
set -e
T=target
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/r $T/assets/databases
RES=""
PKGS=""
for A in $T/aarlib/*.aar; do
	D=$T/aar/$(basename $A .aar)
	mkdir -p $D
	unzip -qo $A -d $D
	case $A in
		*androidx.test*) C=$T/test-classes ;;
		*) C=$T/classes
			[ -d $D/res ] && RES="$RES -S $D/res"
			PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $D/AndroidManifest.xml)" ;;
	esac
	for J in $D/classes.jar $D/libs/*.jar; do
		if [ -f $J ]; then unzip -qo $J -d $C; fi
	done
done
cp -r src/main/assets/. $T/assets/
rm -f $T/assets/databases/booklib.db
sqlite3 $T/assets/databases/booklib.db < src/main/sql/booklib.sql
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk -S src/main/res $RES \
	-A $T/assets -J $T/r --extra-packages ${PKGS#:} -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.priterex.booklib
END
