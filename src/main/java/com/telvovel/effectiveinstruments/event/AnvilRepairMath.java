/*
 * Computes anvil repair results for instrument durability using only plain numbers. `combine`
 * merges two copies of an item. `material` repairs with units of a configured material. Both
 * return null when no durability would be gained. The prior repair cost goes through
 * `increasedRepairCost`, and that new cost plus a surcharge becomes the level cost: a flat 2 for
 * combining, or 2 per material unit.
 */
package com.telvovel.effectiveinstruments.event;

/** Pure anvil-repair formulas for instrument durability. */
public final class AnvilRepairMath {
    /** One repair step available on an anvil. */
    public record Repair(int newDurability, int materialsUsed, int levelCost, int nextRepairCost) {}

    /** Vanilla's doubling penalty, clamped so it can never wrap to negative. */
    public static int increasedRepairCost(int prior) {
        // Negative priors count as 0, and the long math keeps the doubling from wrapping; prior 3
        // gives 7, while `Integer.MAX_VALUE` would reach 4294967295 before the clamp.
        long next = (long) Math.max(0, prior) * 2L + 1L;
        return (int) Math.min(Integer.MAX_VALUE, next);
    }

    /** Combines two identical damaged instruments, adding a capped percentage of max. */
    public static Repair combine(int maxDurability,
                                 int leftDurability,
                                 int rightDurability,
                                 int bonusPercent,
                                 int leftRepairCost,
                                 int rightRepairCost) {
        if (maxDurability <= 0 || leftDurability >= maxDurability) return null;
        // The bonus percent is clamped to 0..100 and integer division floors, so max 250 at 12
        // percent adds 30.
        long bonus = (long) maxDurability * Math.max(0, Math.min(100, bonusPercent)) / 100L;
        long newLong = (long) Math.max(0, leftDurability) + Math.max(0, rightDurability) + bonus;
        int newDurability = (int) Math.min(maxDurability, newLong);
        // Returns null when the capped result adds nothing, for example when the right side is at
        // 0 and the bonus is 0.
        if (newDurability <= leftDurability) return null;
        int nextRepairCost = increasedRepairCost(Math.max(leftRepairCost, rightRepairCost));
        // With priors 1 and 3, the larger one gives a next cost of 7 and a level cost of 9.
        long levelCost = nextRepairCost + 2L;
        return new Repair(newDurability, 1, (int) Math.min(Integer.MAX_VALUE, levelCost), nextRepairCost);
    }

    /** Repairs using the configured material, consuming only the units needed. */
    public static Repair material(int maxDurability,
                                  int leftDurability,
                                  int repairPerUnit,
                                  int availableMaterials,
                                  int leftRepairCost) {
        if (maxDurability <= 0 || leftDurability >= maxDurability || availableMaterials <= 0) return null;
        long missing = (long) maxDurability - Math.max(0, leftDurability);
        long per = Math.max(1, repairPerUnit);
        // Ceiling division: 25 missing at 10 per unit needs 3 units, and a `repairPerUnit` below 1
        // is treated as 1.
        long requiredLong = (missing + per - 1L) / per;
        long materials = Math.min(availableMaterials, requiredLong);
        if (materials <= 0) return null;
        // The last unit may overshoot, so the repair is capped at what is missing; 3 units of 10
        // restore exactly 25.
        long repairLong = Math.min(missing, materials * per);
        int newDurability = (int) Math.min(maxDurability, Math.max(0, leftDurability) + repairLong);
        if (newDurability <= leftDurability) return null;
        int nextRepairCost = increasedRepairCost(leftRepairCost);
        // Two levels are added per unit consumed, so prior 0 with 3 units gives a next cost of 1
        // and a level cost of 7.
        long levelCost = nextRepairCost + materials * 2L;
        return new Repair(newDurability, (int) materials, (int) Math.min(Integer.MAX_VALUE, levelCost), nextRepairCost);
    }

    private AnvilRepairMath() {}
}
