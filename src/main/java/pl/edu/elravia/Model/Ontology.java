/*
 * Groups the concepts, relations, generalizations, instances, relation instances, raw OWL axioms
 * and attributes of one ontology in public hash sets, with a path string kept alongside.
 */
package pl.edu.elravia.Model;

import java.util.HashSet;
import java.util.Set;

import javafx.util.Pair;

import org.semanticweb.owlapi.model.OWLAxiom;

public class Ontology {

	private String path;

	public Set<Concept> concepts;
	public Set<Relation> relations;
	public Set<Generalization> generalizations;
	public Set<Instance> instances;
	public Set<RelationInstance> relationInstances;
	public Set<OWLAxiom> predicates;
	public Set<Attribute> attributes;

	public Ontology() {
		concepts = new HashSet<>();
		relations = new HashSet<>();
		generalizations = new HashSet<>();
		instances = new HashSet<>();
		relationInstances = new HashSet<>();
		predicates = new HashSet<>();
		attributes = new HashSet<>();
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Depth is computed anew through findMaxDepth on every call; because concepts is a set, each
	 * pair holds a distinct concept.
	 */
	public Set<Pair<Concept, Integer>> conceptsWithDepts() {
		Set<Pair<Concept, Integer>> result = new HashSet<>();
		for(Concept c : concepts) {
			int depth = c.findMaxDepth();
			result.add(new Pair<>(c, depth));
		}
		return result;
	}

}
