package com.telvovel.effectiveinstruments.aura;

/**
 * Schema version definitions for aura definition JSON.
 */
public final class AuraSchema {
    /** Latest version this build parses. */
    public static final int CURRENT_VERSION = 3;

    /** Schema version for generated legacy files. */
    public static final int GENERATED_LEGACY_VERSION = 2;

    /** Current note-mapping version. */
    public static final int MAPPING_VERSION = 2;

    /** Field name in JSON. */
    public static final String FIELD = "schemaVersion";

    /**
     * A private constructor keeps this constant holder from being instantiated.
     */
    private AuraSchema() {
    }
}
