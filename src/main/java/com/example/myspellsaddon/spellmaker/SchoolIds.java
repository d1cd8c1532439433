package com.example.myspellsaddon.spellmaker;

/** Iron's magic schools, by full id. Nature comes first, so it is the fallback school everywhere. */
public final class SchoolIds {
    public static final String[] ALL = {
            "irons_spellbooks:nature", "irons_spellbooks:fire", "irons_spellbooks:ice", "irons_spellbooks:lightning",
            "irons_spellbooks:holy", "irons_spellbooks:ender", "irons_spellbooks:blood", "irons_spellbooks:evocation",
            "irons_spellbooks:eldritch"
    };

    private SchoolIds() {
    }

    /** The school's path, for use in a spell id: "irons_spellbooks:fire" gives "fire". */
    public static String suffix(String schoolId) {
        return schoolId.substring(schoolId.indexOf(':') + 1);
    }
}
