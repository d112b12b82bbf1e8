#!/bin/bash
# Scratch compile of the WHOLE app (every source file included, build-excludes.txt ignored), for feedback
# on files held out of the build. Run from the repository root:
#   bash build-tools/uicheck.sh [path-substring ...]
# It restores build-excludes.txt afterwards and prints Kotlin errors (only those in files matching the
# substrings, if given). javac is not reached while Kotlin errors remain.
set -u
root=$(git rev-parse --show-toplevel)
cd "$root"
cp app/build-excludes.txt /tmp/uicheck.$$.bak
: > app/build-excludes.txt
mvn -o -q compile -pl app -am > /tmp/uicheck.$$.log 2>&1
cp /tmp/uicheck.$$.bak app/build-excludes.txt
grep -E '^\[.*ERROR.*(staged-src|\.java:\[)' /tmp/uicheck.$$.log | sed 's#file://.*/staged-src/##; s#.*/staged-src/##' > /tmp/uicheck.$$.err
if [ $# -gt 0 ]; then
  pat=$(printf '%s|' "$@"); pat=${pat%|}
  grep -E "$pat" /tmp/uicheck.$$.err
else
  cat /tmp/uicheck.$$.err
fi
echo "($(wc -l < /tmp/uicheck.$$.err) errors in all; full log /tmp/uicheck.$$.log)"
