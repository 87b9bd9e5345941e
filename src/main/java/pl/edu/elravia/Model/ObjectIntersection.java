/*
 * Models a concept that is the intersection of its argument concepts, and turns it into an OWL
 * class expression by translating each argument and combining the results.
 */
package pl.edu.elravia.Model;

import java.util.Set;
import java.util.stream.Stream;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataFactory;

public class ObjectIntersection extends AnonymousConcept {

    public ObjectIntersection(String name, Set<Concept> args) {
        super(name, args);
    }

    public ObjectIntersection(String name, IRI iri, Set<Concept> args) {
        super(name, iri, args);
    }

    @Override
    public OWLClassExpression translateConcept(OWLDataFactory df) {
        // Each argument translates itself, so nested expressions are built from the inside out.
        Stream<OWLClassExpression> intersectionOf = args.stream().map(c -> c.translateConcept(df));
        return df.getOWLObjectIntersectionOf(intersectionOf);
    }

}
