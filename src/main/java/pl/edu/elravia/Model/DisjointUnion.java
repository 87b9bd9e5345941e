/*
 * Represents a disjoint-union axiom: the target concept equals the union of the concepts in args,
 * which are pairwise disjoint. translate replaces Concept's declaration and returns this axiom
 * instead, with each argument translated through its own translateConcept, so the arguments may be
 * anonymous.
 */
package pl.edu.elravia.Model;

import java.util.Set;
import java.util.stream.Stream;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataFactory;

public class DisjointUnion extends AnonymousConcept{

    private Concept concept;

    public DisjointUnion(String name, Concept concept, Set<Concept> args) {
        super(name, args);
        this.concept = concept;
    }

    public DisjointUnion(String name, IRI iri, Concept concept, Set<Concept> args) {
        super(name, iri, args);
        this.concept = concept;
    }

    @Override
    public OWLAxiom translate(OWLDataFactory df) {
        Stream<OWLClassExpression> unionOf = args.stream().map(c -> c.translateConcept(df));
        // The target must translate to a named class, because asOWLClass accepts only a named
        // class.
        OWLClass owlClass = this.concept.translateConcept(df).asOWLClass();
        return df.getOWLDisjointUnionAxiom(owlClass, unionOf);
    }
}
