package com.example.myspellsaddon.spellmaker;

import java.util.HashMap;
import java.util.Map;

/**
 * A live view of one Hybrid component block: key {@code k} reads and writes {@code <instanceKey>__k} in the outer values.
 */
public class PrefixedParamValues extends ParamValues {
    private final ParamValues outer;
    private final String prefix;

    public PrefixedParamValues(ParamValues outer, String instanceKey) {
        super(Map.of());
        this.outer = outer;
        this.prefix = instanceKey + "__";
    }

    @Override
    public String getRaw(String key, String def) {
        return outer.getRaw(prefix + key, def);
    }

    @Override
    public void setRaw(String key, String value) {
        outer.setRaw(prefix + key, value);
    }

    @Override
    public Map<String, String> asMap() {
        Map<String, String> out = new HashMap<>();
        outer.asMap().forEach((k, v) -> {
            if (k.startsWith(prefix)) out.put(k.substring(prefix.length()), v);
        });
        return out;
    }
}
