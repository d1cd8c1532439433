// Stand-in for Iron's CastType (see README): only the members this mod and the stand-in use.
package io.redspace.ironsspellbooks.api.spells;

public enum CastType {
    NONE,
    INSTANT
}
