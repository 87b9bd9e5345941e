/*
 * Converts the project's ontology model into one stream of OWL axioms built with the manager's
 * data factory. Concepts, generalizations, relations, attributes and class assertions for
 * instances are translated in that order, then selected predicate axioms, relation instances and
 * each instance's own axioms are appended. The private translate produces the class assertions for
 * one instance.
 */
package pl.edu.elravia.Translators;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLDisjointClassesAxiom;
import org.semanticweb.owlapi.model.OWLDisjointObjectPropertiesAxiom;
import org.semanticweb.owlapi.model.OWLEquivalentClassesAxiom;
import org.semanticweb.owlapi.model.OWLEquivalentDataPropertiesAxiom;
import org.semanticweb.owlapi.model.OWLEquivalentObjectPropertiesAxiom;
import org.semanticweb.owlapi.model.OWLIndividual;
import org.semanticweb.owlapi.model.OWLOntologyManager;

import pl.edu.elravia.Model.Concept;
import pl.edu.elravia.Model.Instance;
import pl.edu.elravia.Model.Ontology;

public class FOKI2OWL2Translator {

    public static Stream<OWLAxiom> translate(Ontology ontology, OWLOntologyManager manager){
        OWLDataFactory df = manager.getOWLDataFactory();
        // Concepts and generalizations yield one axiom each; relations, attributes and instances
        // yield lists, which flatMap merges.
        List<OWLAxiom> allAxioms = ontology.concepts.stream()
                .map(c -> c.translate(df))
                .collect(Collectors.toList());
        List<OWLAxiom> subClassAxioms = ontology.generalizations.stream()
                .map(g -> g.translate(df))
                .collect(Collectors.toList());
        allAxioms.addAll(subClassAxioms);
        List<OWLAxiom> relations = ontology.relations.stream()
        		.map(r -> r.translate(df))
        		.flatMap(Collection::stream)
        		.collect(Collectors.toList());
        allAxioms.addAll(relations);
        List<OWLAxiom> attributes = ontology.attributes.stream()
        		.map(a -> a.translate(df))
        		.flatMap(Collection::stream)
        		.collect(Collectors.toList());
        allAxioms.addAll(attributes);
        // Uses the private overload below, giving class assertions only.
        List<OWLAxiom> instanceAxioms = ontology.instances.stream()
                .map(i -> translate(i, df))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
        allAxioms.addAll(instanceAxioms);
        
        // Predicates are already OWL axioms and pass through unchanged; only five types are kept,
        // in this order: disjoint classes, equivalent classes, disjoint and equivalent object
        // properties, equivalent data properties. Any other predicate type is dropped.
        List<OWLAxiom> classDisjoint = ontology.predicates.stream()
                .filter(a -> a instanceof OWLDisjointClassesAxiom)
                .collect(Collectors.toList());
        allAxioms.addAll(classDisjoint);
        
        List<OWLAxiom> classEquivalent = ontology.predicates.stream()
                .filter(a -> a instanceof OWLEquivalentClassesAxiom)
                .collect(Collectors.toList());
        allAxioms.addAll(classEquivalent);
        
        List<OWLAxiom> disjointProperties = ontology.predicates.stream()
                .filter(a -> a instanceof OWLDisjointObjectPropertiesAxiom)
                .collect(Collectors.toList());
        allAxioms.addAll(disjointProperties);
        
        List<OWLAxiom> equivalentProperties = ontology.predicates.stream()
                .filter(a -> a instanceof OWLEquivalentObjectPropertiesAxiom)
                .collect(Collectors.toList());
        allAxioms.addAll(equivalentProperties);
        
        List<OWLAxiom> equivalentDataProperties = ontology.predicates.stream()
                .filter(a -> a instanceof OWLEquivalentDataPropertiesAxiom)
                .collect(Collectors.toList());
        allAxioms.addAll(equivalentDataProperties);
        
        List<OWLAxiom> relationInstances = ontology.relationInstances.stream()
        		.map(i -> i.translate(df))
        		.collect(Collectors.toList());
        allAxioms.addAll(relationInstances);
        
        // Instances are read a second time, now through their own translate, separate from the
        // class assertions added above.
        List<OWLAxiom> attrInstances = ontology.instances.stream()
        		.map(i->i.translate(df))
        		.flatMap(Collection :: stream)
        		.collect(Collectors.toList());
        
        allAxioms.addAll(attrInstances);
        
        // Axioms come out grouped by category in the order they were added; nothing removes
        // duplicates.
        return allAxioms.stream();
    }

    /**
     * Uses a named individual from the IRI, or an anonymous one keyed by the instance name, then
     * adds one class assertion per concept, e.g. an instance of Person and Student gets two
     * assertions; no concepts gives an empty list.
     */
    private static List<OWLAxiom> translate(Instance instance, OWLDataFactory df){
        List<OWLAxiom> result = new ArrayList<OWLAxiom>();
        OWLIndividual owlIndividual = null;
        if(! instance.isAnonymous()) {
        	owlIndividual = df.getOWLNamedIndividual(instance.getIri());
        }
        else {
        	owlIndividual = df.getOWLAnonymousIndividual(instance.getName());
        }
        
        Set<Concept> concepts = instance.getConcepts();
        for(Concept c : concepts) {
	        OWLClassExpression owlClass = c.translateConcept(df);
	        OWLAxiom axiom = df.getOWLClassAssertionAxiom(owlClass, owlIndividual);
	        result.add(axiom);
        }
        
        return result;
    }
}
