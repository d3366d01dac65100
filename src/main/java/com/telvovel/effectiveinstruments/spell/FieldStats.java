package com.telvovel.effectiveinstruments.spell;

/**
 * Field census: how many field families and how many live spell entities.
 * {@link #NONE} stands for no active fields.
 */
public record FieldStats(int families, int entities) {

    /**
     * The census when there are no active fields: zero families and zero entities.
     */
    public static final FieldStats NONE = new FieldStats(0, 0);
}
