/*
 * Models a concept that is the union of its argument concepts; translation maps each argument to
 * its OWL class expression and joins them in a single union.
 */
package pl.edu.elravia.Model;

import java.util.Set;
import java.util.stream.Stream;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataFactory;

public class ObjectUnion extends AnonymousConcept {

    public ObjectUnion(String name, Set<Concept> args) {
        super(name, args);
    }

    public ObjectUnion(String name, IRI iri, Set<Concept> args) {
        super(name, iri, args);
    }

    @Override
    public OWLClassExpression translateConcept(OWLDataFactory df) {
        // Translation recurses through nested argument concepts.
        Stream<OWLClassExpression> unionOf = args.stream().map(c -> c.translateConcept(df));
        return df.getOWLObjectUnionOf(unionOf);
    }

}
