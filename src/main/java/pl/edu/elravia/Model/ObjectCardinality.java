/*
 * Anonymous concept for an object cardinality restriction on a relation, optionally qualified by a
 * filler concept. translateConcept picks min, max or exact from type, and builds the qualified
 * form only when concept is non-null.
 */
package pl.edu.elravia.Model;

import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLObjectPropertyExpression;

public class ObjectCardinality extends AnonymousConcept{

    private CardinalityType type;
    private Relation rel;
    private Concept concept;
    private int cardinality;

    public ObjectCardinality(CardinalityType type, Relation rel, Concept concept, int cardinality) {
        // This selects the two-argument constructor, so args is null.
        super("", null);
        this.type = type;
        this.rel = rel;
        this.cardinality = cardinality;
        this.concept = concept;
    }

    @Override
    public OWLClassExpression translateConcept(OWLDataFactory df) {
        OWLObjectPropertyExpression property = df.getOWLObjectProperty(rel.getIri());
        OWLClassExpression classExpression = null;
        if (concept != null) {
            // The filler is built as a named class from the concept's IRI, not through the
            // concept's translateConcept.
            classExpression = df.getOWLClass(concept.getIri());
        }
        switch (type) {
            case min:
                // A null concept gives the unqualified form: min 2 on rel means at least two rel
                // links to anything, while with concept C it means at least two links to members
                // of C.
                if (concept == null) {
                    return df.getOWLObjectMinCardinality(this.cardinality, property);
                }
                return df.getOWLObjectMinCardinality(this.cardinality, property, classExpression);
            case max:
                if (concept == null) {
                    return df.getOWLObjectMaxCardinality(this.cardinality, property);
                }
                return df.getOWLObjectMaxCardinality(this.cardinality, property, classExpression);
            case exact:
                if (concept == null) {
                    return df.getOWLObjectExactCardinality(this.cardinality, property);
                }
                return df.getOWLObjectExactCardinality(this.cardinality, property, classExpression);
            default:
                return null;
        }
    }
}
