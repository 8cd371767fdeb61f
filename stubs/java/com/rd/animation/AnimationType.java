// Stand-in for pageindicatorview's animation types (com.romandanylyk:pageindicatorview, not served by the registry);
// the stand-in's dots do not animate.
package com.rd.animation;

public enum AnimationType {WORM}
