/*
 * Represents a logical operator node over nested semantics, whose labels are gathered from its
 * arguments.
 */
package pl.edu.elravia.Model;

import java.util.HashSet;
import java.util.Set;

public class Operator extends Semantics{

	private Set<Semantics> args;
	private OperatorType type;

	public Operator(OperatorType type, Set<Semantics> args) {
		this.type = type;
		this.args = args;
	}

	Set<Semantics> getArgs() {
		return this.args;
	}

	@Override
	public Set<String> getLabels() {
		// Labels are merged recursively from all arguments, so duplicates collapse.
		Set<String> labels = new HashSet<>();
		for(Semantics s : this.args) {
			labels.addAll(s.getLabels());
		}
		return labels;
	}
}
