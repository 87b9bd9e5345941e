/*
 * Models an existential or universal restriction on a relation: translation looks up the object
 * property by the relation's IRI, translates the argument concepts and wraps one of them as the
 * filler.
 */
package pl.edu.elravia.Model;

import java.util.Set;
import java.util.stream.Stream;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLObjectPropertyExpression;

public class ObjectValuesFrom extends AnonymousConcept {

    /**
     * Selects the restriction kind; a null type makes translateConcept return null.
     */
    private ValuesType type;
    private Relation rel;

    public ObjectValuesFrom(String name, ValuesType type, Relation rel, Set<Concept> args) {
        super(name, args);
        this.type = type;
        this.rel = rel;
    }

    public ObjectValuesFrom(String name, IRI iri, ValuesType type, Relation rel, Set<Concept> args) {
        super(name, iri, args);
        this.type = type;
        this.rel = rel;
    }

    @Override
    public OWLClassExpression translateConcept(OWLDataFactory df) {
        OWLObjectPropertyExpression property = df.getOWLObjectProperty(rel.getIri());
        Stream<OWLClassExpression> fillers = args.stream().map(c -> c.translateConcept(df));
        if(type == ValuesType.some) {
            // Only one translated argument becomes the filler, and an empty argument set makes
            // get() throw NoSuchElementException.
            return df.getOWLObjectSomeValuesFrom(property, fillers.findAny().get());
        } else if(type == ValuesType.all) {
            return df.getOWLObjectAllValuesFrom(property, fillers.findAny().get());
        }
        return null;
    }

}
