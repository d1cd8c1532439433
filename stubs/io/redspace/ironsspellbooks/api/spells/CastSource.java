// Stand-in for Iron's CastSource (see README): only the members this mod and the stand-in use.
package io.redspace.ironsspellbooks.api.spells;

public enum CastSource {
    SCROLL,
    COMMAND
}
