#!/bin/bash
# Starts the messaging client stand-in with the org tree plug-in in a real Eclipse workbench.
# usage: ./run.sh [app|test] [-data DIR] [-pluginCustomization FILE]
#   app  (default) the client's window, with the org tree view beside the contacts view
#   test the JUnit tests of src/test/java, run inside the workbench: prints "N passed, N failed"
# Builds first when a source is newer than the last build. Starts Xvfb only when DISPLAY is unset.
set -u
MODE=app
case "${1:-}" in app|test) MODE=$1; shift ;; esac
HERE=$(cd "$(dirname "$0")" && pwd)
cd "$HERE"
BUNDLES=$HERE/runtime/target/bundles
STAMP=$HERE/runtime/target/built
if [ ! -e "$STAMP" ] || [ -n "$(find pom.xml plugin-pom.xml plugin.xml META-INF images src stubs wrap-* runtime/pom.xml -newer "$STAMP" -type f 2>/dev/null | head -1)" ]; then
  mvn -B -q package || exit 1
  touch "$STAMP"
fi

WORK=$(mktemp -d)
CONF=$WORK/configuration; WS=$WORK/workspace
CUSTOM=$HERE/stubs/plugin_customization.ini
ARGS=()
while [ $# -gt 0 ]; do
  case "$1" in
    -data) WS=$2; shift 2 ;;
    -pluginCustomization) CUSTOM=$(cd "$(dirname "$2")" && pwd)/$(basename "$2"); shift 2 ;;
    *) ARGS+=("$1"); shift ;;
  esac
done
mkdir -p "$CONF" "$WS"

# config.ini: every jar in bundles/ except the framework; a few need an explicit start
OSGI_JAR=$(ls "$BUNDLES"/org.eclipse.osgi-[0-9]*.jar)
entries=()
for j in "$BUNDLES"/*.jar; do
  [ "$j" = "$OSGI_JAR" ] && continue
  case "$(basename "$j")" in
    org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) s="@2:start" ;;
    org.eclipse.core.runtime-*) s="@4:start" ;;
    *) s="" ;;
  esac
  entries+=("reference:file:$j$s")
done
APP=com.ibm.collaboration.realtime.stubs.app
{
  echo "osgi.bundles=$(IFS=,; echo "${entries[*]}")"
  echo "osgi.bundles.defaultStartLevel=4"
  echo "osgi.instance.area=file:$WS"
  echo "osgi.user.area=file:$WORK/user"
  echo "eclipse.consoleLog=true"
  echo "osgi.checkConfiguration=true"
  if [ "$MODE" = test ]; then echo "eclipse.application=orgtree.testrunner.app"; else echo "eclipse.application=$APP"; fi
} > "$CONF/config.ini"

# X display: start Xvfb on a free display unless one is given
XVFB_PID=
if [ -z "${DISPLAY:-}" ]; then
  n=77; while [ -e /tmp/.X11-unix/X$n ] || [ -e /tmp/.X$n-lock ]; do n=$((n + 1)); done
  export DISPLAY=:$n
  Xvfb "$DISPLAY" -screen 0 1280x1024x24 -nolisten tcp >"$WORK/xvfb.log" 2>&1 &
  XVFB_PID=$!
  for i in $(seq 50); do [ -e /tmp/.X11-unix/X$n ] && break; sleep 0.1; done
fi

JVM_ARGS=(-Dorg.eclipse.swt.internal.gtk.disableGtkWarnings=true ${EXTRA_JVM_ARGS:-})
if [ "$MODE" = test ]; then
  CLASSES=$(cd src/test/java && find . -name '*Test.java' | sed 's#^\./##; s#\.java$##; s#/#.#g' | sort | paste -sd, -)
  JVM_ARGS+=(-Dorgtree.test.application=$APP -Dorgtree.test.bundle=com.ibm.collaboration.realtime.orgtree
             -Dorgtree.test.classes=${TEST_CLASSES:-$CLASSES})
fi

JAVA=${JAVA_HOME:+$JAVA_HOME/bin/}java
"$JAVA" "${JVM_ARGS[@]}" -Dosgi.framework="file:$OSGI_JAR" -jar "$HERE/runtime/target/launcher/org.eclipse.equinox.launcher.jar" \
    -install "file:$BUNDLES/" -configuration "file:$CONF/" -data "$WS" -consoleLog \
    -pluginCustomization "$CUSTOM" ${ARGS[@]+"${ARGS[@]}"}
rc=$?
[ -n "$XVFB_PID" ] && kill $XVFB_PID
exit $rc
