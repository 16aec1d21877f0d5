package org.bukkit.attribute;

/**
 * Stand-in for Bukkit's AttributeInstance, not the real API: one attribute's base value, with no
 * modifiers.
 */
public class AttributeInstance {

    private double baseValue;

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
    }
}
