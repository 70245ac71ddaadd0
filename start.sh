#!/bin/bash
# Starts the app as a user would here: the stand-in servers of stubs/ (unless they run already), then
# the launcher, LoginActivity, under Robolectric against them; prints where its screenshot is.
set -e
cd "$(dirname "$0")"
bash stubs/run.sh --background
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false | grep -v SLF4J
