/*
 * Abstract base whose subclasses each report a set of string labels.
 */
package pl.edu.elravia.Model;

import java.util.Set;

public abstract class Semantics {

	public abstract Set<String> getLabels();
}
