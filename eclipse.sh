#!/usr/bin/env bash
# Starts an Eclipse 4.26 workbench with this plug-in: installs Debian's Eclipse bundles if they
# are missing, builds the plug-in and fetches the other host bundles (mvn -Phost), writes
# run/configuration/config.ini and starts Eclipse from this folder, which holds plugins/EMDK,
# with stubs/ (the registry stand-in) first on PATH.
# Usage: ./eclipse.sh [workspace folder]     (default: run/workspace; uses $DISPLAY)
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
cd "$here"
workspace="$(realpath -m "${1:-run/workspace}")"
packages="unzip libeclipse-ui-ide-application-java libeclipse-ui-navigator-resources-java libfelix-scr-java
  libequinox-event-java libcommons-jxpath-java libeclipse-emf-ecore-change-java libbatik-java libgtk-3-0"
if ! dpkg -s $packages >/dev/null 2>&1; then
  sudo=""; [ "$(id -u)" = 0 ] || sudo=sudo
  $sudo apt-get update -qq && DEBIAN_FRONTEND=noninteractive $sudo apt-get install -y -qq $packages
fi
arch=x86_64; [ "$(uname -m)" = aarch64 ] && arch=aarch64
if [ ! -f target/com.symbol.emdkwizard-1.0.0.jar ] || [ ! -d target/host ]; then
  mvn -B -q -Phost -Dswt.arch=$arch -DskipTests package
fi

debian=/usr/share/java
skip='^(org\.eclipse\.osgi|org\.eclipse\.swt|org\.eclipse\.equinox\.launcher.*|.*guice.*|.*slf4j.*|.*plexus.*|.*jansi.*|.*cdi-api.*|.*cdi\.api.*|.*log4j.*|.*jcl.*|.*commons-logging.*)$'
bsn() { unzip -p "$1" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | awk '/^ /{line=line substr($0,2); next} {print line; line=$0} END{print line}' \
  | sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p'; }
declare -A seen=()
bundles=()
for jar in $(find "$debian" -maxdepth 1 -type f -name '*.jar' | sort) target/host/*.jar target/com.symbol.emdkwizard-1.0.0.jar; do
  name="$(bsn "$jar")"
  [ -n "$name" ] || continue
  [[ "$jar" == "$debian"/* && "$name" =~ $skip ]] && continue
  [ -z "${seen[$name]:-}" ] || continue
  seen[$name]=1
  case "$name" in
    org.eclipse.equinox.common|org.apache.felix.scr|org.eclipse.equinox.event) start="@2:start" ;;
    org.eclipse.core.runtime) start="@start" ;;
    *) start="" ;;
  esac
  bundles+=("reference:file:$(realpath "$jar")$start")
done

mkdir -p run/configuration "$workspace"
rm -rf run/configuration/org.eclipse.osgi
{
  echo "osgi.bundles=$(IFS=,; echo "${bundles[*]}")"
  echo "osgi.bundles.defaultStartLevel=4"
  echo "eclipse.application=org.eclipse.ui.ide.workbench"
  echo "org.osgi.framework.bootdelegation=sun.awt.*"   # SWT_AWT loads the JDK's embedded frame
} > run/configuration/config.ini

export PATH="$here/stubs:$PATH"
exec java -Dosgi.configuration.area="$here/run/configuration" -Dosgi.install.area="$here/run" \
  -cp "$debian/eclipse-osgi.jar" org.eclipse.core.runtime.adaptor.EclipseStarter -consoleLog -data "$workspace"
