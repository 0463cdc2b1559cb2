#!/usr/bin/env bash
# Builds and tests the app, or starts it, inside a network namespace that this script makes, so
# that no packet the app or the controller stand-in sends leaves this machine.
#   bash run.sh test    builds the app and runs every test
#   bash run.sh start   starts the app from its launcher in Robolectric, with the stand-in running
# Further arguments go to Maven, e.g. bash run.sh test -Dtest=HomeTest
set -euo pipefail
cd "$(dirname "$0")"
inside=no
if [ "${1:-}" = "--inside" ]; then
    inside=yes
    shift
fi
mode=${1:-test}
shift || true

if [ $inside = no ]; then
    if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
        apt-get update -qq
        apt-get install -y -qq aapt android-framework-res
    fi
    # Online first: the namespace reaches no registry.
    mvn -B -q test -DskipTests
    exec unshare -n bash "$0" --inside "$mode" "$@"
fi

# The phone's WiFi: v0 on 192.168.50.0/24; the stand-in's controllers answer on 127.0.0.2 and .3.
ip link set lo up
ip link add v0 type veth peer name v1
ip link set v0 up
ip link set v1 up
ip addr add 192.168.50.2/24 dev v0

case "$mode" in
    test)
        mvn -o -B test "$@"
        ;;
    start)
        java -cp target/test-classes stubs.ControllerStandIn 127.0.0.2 127.0.0.3 &
        standin=$!
        trap 'kill $standin' EXIT
        sleep 1
        mvn -o -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
        ;;
esac
