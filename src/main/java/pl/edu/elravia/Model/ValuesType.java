/*
 * Chooses between universal (all) and existential (some) restrictions in ObjectValuesFrom.
 */
package pl.edu.elravia.Model;

public enum ValuesType {
    all,
    some
}
