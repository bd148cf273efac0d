#!/usr/bin/env bash
# Builds the bundles and starts the real Eclipse 4.26 IDE workbench with them.
#   ./run.sh start   build, then start the workbench with the plug-in (uses the DISPLAY it is given)
#   ./run.sh test    build, then run the JUnit tests inside the workbench; prints "N passed, N failed"
#                    (DVT_TESTS: a regular expression naming the test classes to run, default all)
# Settings (environment): DVT_USECASES  folder of use-case scripts (default: stubs/scripts)
#                         DVT_CORES      comma list of the cores the debugger stand-in reports
set -euo pipefail
cd "$(dirname "$0")"
mode=${1:-start}
here=$(pwd)
plugins=/usr/lib/eclipse/plugins
debs="libeclipse-ui-ide-application-java libeclipse-debug-ui-java libeclipse-compare-java libeclipse-ui-forms-java
 libeclipse-ui-views-java libeclipse-core-variables-java libeclipse-emf-ecore-change-java
 libeclipse-ui-navigator-resources-java libfelix-scr-java libbatik-java libequinox-event-java libcommons-jxpath-java
 libgtk-3-0 librhino-java junit4 libhamcrest-java maven ant"

# Install the host's Debian packages where they are missing.
missing=$(for p in $debs; do dpkg -s "$p" >/dev/null 2>&1 || echo "$p"; done)
if [ -n "$missing" ]; then
	[ "$(id -u)" = 0 ] || { echo "install these Debian packages first: $missing" >&2; exit 1; }
	apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q $missing
fi

mvn -q -B package
# Without a session bus GTK's settings writes (file dialogs) wait on dconf: keep them in memory.
export GSETTINGS_BACKEND=memory

# Write the configuration: every Debian Eclipse bundle (but the framework and launcher), the few libraries
# they need, the Maven Central bundles Debian lacks, then the project's bundles.
conf=target/host/configuration
rm -rf target/host && mkdir -p "$conf"
jars=()
for j in "$plugins"/*.jar; do
	case $(basename "$j") in
		org.eclipse.osgi_*|org.eclipse.equinox.launcher_*) ;;
		org.eclipse.equinox.common_*|org.eclipse.equinox.event_*) jars+=("$j@2:start") ;;
		org.eclipse.core.runtime_*) jars+=("$j@start") ;;
		*) jars+=("$j") ;;
	esac
done
jars+=("$(ls /usr/share/java/org.apache.felix.scr-*.jar | head -1)@1:start")
for n in batik-css batik-util batik-gui-util batik-i18n batik-dom batik-parser batik-xml batik-awt-util xml-apis-ext \
		icu4j atinject-jsr330-api geronimo-annotation-1.3-spec jna jna-platform commons-jxpath xz; do
	jars+=("$(ls /usr/share/java/$n-[0-9]*.jar | head -1)")
done
jars+=(/usr/share/java/rhino.jar)
for j in target/runtime/*.jar; do jars+=("$here/$j"); done
jars+=("$here/target/bundles/com.ti.dvt.control.gui.jar" "$here/target/bundles/com.ti.dvt.stubs.jar@start")
# org.eclipse.ant.core needs a bundle exporting org.apache.tools.ant (its preferences fail without one): wrap
# Debian's Ant jars as Eclipse ships them, in lib/ on the bundle class path.
python3 -c 'import sys, zipfile
classes = [n for n in zipfile.ZipFile(sys.argv[1]).namelist() if n.endswith(".class")]
packages = sorted({n.rsplit("/", 1)[0].replace("/", ".") for n in classes})
with zipfile.ZipFile(sys.argv[3], "w") as b:
	b.writestr("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: org.apache.ant\n"
		"Bundle-Version: " + sys.argv[4] + "\nBundle-ClassPath: lib/ant.jar,lib/ant-launcher.jar\nExport-Package: " + ",\n ".join(packages) + "\n")
	b.write(sys.argv[1], "lib/ant.jar")
	b.write(sys.argv[2], "lib/ant-launcher.jar")' \
	/usr/share/java/ant.jar /usr/share/java/ant-launcher.jar target/host/org.apache.ant.jar "$(dpkg-query -W -f '${Version}' ant | cut -d- -f1)"
jars+=("$here/target/host/org.apache.ant.jar")
props=(-Ddvt.usecases="$(realpath -m "${DVT_USECASES:-stubs/scripts}")" -Ddvt.cores="${DVT_CORES:-}")
if [ "$mode" = test ]; then
	# Debian's junit4 manifest folds a version as "1.\n  3", which Equinox rejects: install a copy with it mended.
	python3 -c 'import sys, zipfile
with zipfile.ZipFile(sys.argv[1]) as a, zipfile.ZipFile(sys.argv[2], "w", zipfile.ZIP_DEFLATED) as b:
	for i in a.infolist():
		d = a.read(i.filename)
		b.writestr(i, d.replace(b"\n  3\"", b"\n 3\"") if i.filename == "META-INF/MANIFEST.MF" else d)' \
		/usr/share/java/junit4.jar target/host/junit4.jar
	jars+=("$here/target/host/junit4.jar" /usr/share/java/hamcrest.jar "$here/target/bundles/com.ti.dvt.control.gui.tests.jar")
	props+=(-Ddvt.tests="${DVT_TESTS:-.*Test}")
fi
{
	printf 'osgi.bundles='
	first=1
	for j in "${jars[@]}"; do
		[ $first = 1 ] || printf ','
		printf 'reference:file:%s' "$j"
		first=0
	done
	printf '\nosgi.bundles.defaultStartLevel=4\neclipse.application=org.eclipse.ui.ide.workbench\n'
	# Rhino reads javax.lang.model (module java.compiler), which only the platform class loader sees.
	printf 'osgi.parentClassloader=ext\norg.osgi.framework.bootdelegation=javax.lang.model\n'
} > "$conf/config.ini"

# Equinox's launcher takes the framework from Debian's plugins and ends the JVM once the workbench closes.
start=(java "${props[@]}" -jar target/launcher/org.eclipse.equinox.launcher-1.6.400.jar
	-install /usr/lib/eclipse -configuration "$conf" -data target/host/workspace -consoleLog -clean)
if [ "$mode" != test ]; then
	exec "${start[@]}"
fi

# Tests: the test fragment runs them once the workbench window is up, prints the summary and closes it.
log=target/host/test.log
set +e
timeout 900 "${start[@]}" 2>&1 | tee "$log"
set -e
summary=$(grep -E '^[0-9]+ passed, [0-9]+ failed$' "$log" | tail -1)
[ -n "$summary" ] || summary="0 passed, 1 failed"
echo "$summary"
case "$summary" in *" 0 failed") exit 0 ;; *) exit 1 ;; esac
