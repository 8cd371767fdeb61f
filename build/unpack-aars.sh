#!/usr/bin/env bash
# Unpacks every AAR that maven-dependency-plugin copied to <target>/aar-files:
# its classes (and libs/*.jar) into <target>/classes, its res, manifest and R.txt into <target>/aar/<name>/ for aapt.
# The old support library (com.android.support.*) keeps its classes only: its res clash with AndroidX's in one aapt run.
set -euo pipefail
target=$1
out=$target/aar
mkdir -p "$out" "$target/classes"
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/$name
  [ -f "$dir/.done" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'R.txt' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -x "META-INF/*" -d "$target/classes" || [ $? -eq 11 ]; }
    # Kotlin finds the top-level functions of the -ktx libraries (isVisible, lifecycleScope ...) through these.
    [ -f "$jar" ] && { unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$target/classes" 2>/dev/null || true; }
  done
  case $name in com.android.support.*) rm -rf "$dir/res";; esac
  if [ -d "$dir/res" ]; then
    # aapt v1 fixes: <id name=x/> is aapt2-only; format= on framework attrs in declare-styleable clashes;
    # every @+id used in the library's res is declared up front (forward references).
    find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e \
      's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g; s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="$1"#g'
    declared=$(grep -rhoE '<item[^>]*type="id"[^>]*name="[^"]*"|<item[^>]*name="[^"]*"[^>]*type="id"' "$dir/res" | grep -oE 'name="[^"]*"' | sort -u || true)
    ids=$(grep -rhoE '@\+id/[A-Za-z0-9_]+' "$dir/res" | sed 's#@+id/##' | sort -u || true)
    mkdir -p "$dir/res/values"
    { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
      for id in $ids; do grep -qx "name=\"$id\"" <<<"$declared" || echo "  <item type=\"id\" name=\"$id\"/>"; done
      echo '</resources>'; } > "$dir/res/values/aapt1-ids.xml"
  fi
  touch "$dir/.done"
done
