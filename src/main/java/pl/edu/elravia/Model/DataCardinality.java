/*
 * Anonymous concept for a data cardinality restriction: at least, at most or exactly N values of
 * an attribute. translateConcept builds the matching OWL restriction from the attribute's IRI, and
 * the object has no name, IRI or arguments of its own.
 */
package pl.edu.elravia.Model;

import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLDataPropertyExpression;

public class DataCardinality extends AnonymousConcept{

    private CardinalityType type;
    private Attribute attribute;
    private int cardinality;

    public DataCardinality(CardinalityType type, Attribute atr, int cardinality) {
        // This selects the two-argument constructor, so args is null and getArgs returns null.
        super("", null);
        this.type = type;
        this.attribute = atr;
        this.cardinality = cardinality;
    }

    @Override
    public OWLClassExpression translateConcept(OWLDataFactory df) {
        // The data property is rebuilt from the attribute's IRI, so it matches the property that
        // Attribute.translate declares.
        OWLDataPropertyExpression property = df.getOWLDataProperty(attribute.getIri());
        switch (type) {
            case min:
                return df.getOWLDataMinCardinality(this.cardinality, property);
            case max:
                return df.getOWLDataMaxCardinality(this.cardinality, property);
            case exact:
                return df.getOWLDataExactCardinality(this.cardinality, property);
            default:
                return null;
        }
    }
}
