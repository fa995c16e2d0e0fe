#!/usr/bin/env bash
# Starts the mod in the stand-in host (stubs/) on a game folder (default: run/) holding the mod jar
# and the example package, with the session in example/session.txt (or the file given second).
set -euo pipefail
cd "$(dirname "$0")/.."
game=$(realpath -m "${1:-run}")
session=${2:-example/session.txt}
mkdir -p "$game/mods/pythonmods" "$game/config"
cp target/pythonmod-*.jar "$game/mods/"
rm -f "$game/mods/pythonmods/hello.pymod"
(cd example/hello && jar cfM "$game/mods/pythonmods/hello.pymod" pymod.json src)
# The runtime comes from what Maven already fetched into the local repository.
repo=${MAVEN_REPO:-$HOME/.m2/repository}
[ -f "$game/config/pythonmod.json" ] || echo "{\"mavenRepository\": \"file:$repo\"}" > "$game/config/pythonmod.json"
java -jar stubs/target/minecraft-stubs-1.21.1.jar "$game" client < "$session"
