/*
 * Stand-in for the host platform: validators at First run before all others.
 */
package kd.bos.entity.validate;

public enum ValidatePriority {
    First, Default
}
