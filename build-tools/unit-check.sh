#!/bin/bash
# Compiles every file of src/main/java (excluded ones too) with stubs/ and prints javac's errors,
# so that work on the files still in the excludes can see them all at once.
# Usage: build-tools/unit-check.sh [path filter]   (errors only in files matching the filter)
cd "$(dirname "$0")/.."
[ -s /tmp/nd-cp.txt ] || mvn -q -B -o dependency:build-classpath -Dmdep.outputFile=/tmp/nd-cp.txt -Dmdep.includeScope=test >/dev/null
out=$(mktemp -d)
javac -nowarn -encoding UTF-8 -Xmaxerrs 100000 -XDshould-stop.ifError=FLOW -proc:none -d "$out" -cp "$(cat /tmp/nd-cp.txt)" \
  $(find src/main/java stubs -name '*.java') 2>&1 | grep -E "^[^ ].*\.java:[0-9]+: error" | grep -E "${1:-.}"
rm -rf "$out"
