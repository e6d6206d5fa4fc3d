#!/usr/bin/env bash
# Builds the app and runs its tests on a clean checkout.
# Needs Debian's aapt and android-framework-res (see README); installs the classes of the two AARs
# that Maven puts on no class path (Parse SDK, androidx.test:monitor) into the local Maven repository.
# The account and sync tests talk to a local parse-server: started here, stopped on exit.
set -euo pipefail
cd "$(dirname "$0")"
install_aar_classes() { # group artifact version
  local g=$1 a=$2 v=$3 repo="${HOME}/.m2/repository"
  [ -f "$repo/${g//.//}/$a/$v/$a-$v-classes.jar" ] && return 0
  mvn -B -ntp dependency:get -Dartifact="$g:$a:$v:aar" -Dtransitive=false
  local tmp; tmp=$(mktemp -d)
  unzip -q -o "$repo/${g//.//}/$a/$v/$a-$v.aar" classes.jar -d "$tmp"
  mvn -B -ntp install:install-file -Dfile="$tmp/classes.jar" -DgroupId="$g" -DartifactId="$a" \
    -Dversion="$v" -Dclassifier=classes -Dpackaging=jar -DgeneratePom=false
  rm -rf "$tmp"
}
install_aar_classes com.parse parse-android 1.15.8
install_aar_classes androidx.test monitor 1.8.0
trap 'bash stubs/parse-server/stop.sh' EXIT
bash stubs/parse-server/start.sh
mvn -B -ntp test "$@"
