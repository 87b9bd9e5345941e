package pl.edu.elravia.Model;

/**
 * Picks the min, max or exact restriction in the cardinality concepts' translateConcept.
 */
public enum CardinalityType {
    min,
    max,
    exact
}
