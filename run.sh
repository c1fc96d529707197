#!/usr/bin/env bash
# Starts the stand-in server and the app under Robolectric, then runs the commands of SCRIPT
# (a file or a named pipe). See README.md.
set -e
cd "$(dirname "$0")"
script=$(realpath "${1:?usage: ./run.sh SCRIPT}")
exec mvn -q -B test -Dtest=AppDriver -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=true \
  -Dscript="$script" -Dsurefire.printSummary=false -DredirectTestOutputToFile=false
