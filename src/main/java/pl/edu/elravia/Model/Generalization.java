/*
 * Represents one subclass link between a parent and a child concept. The constructor registers the
 * edge in both concepts, and this registration is what Concept's hierarchy traversals read, so
 * building the object alone links the two. translate emits child SubClassOf parent, and either
 * side may be an anonymous class expression.
 */
package pl.edu.elravia.Model;

import java.io.Serializable;

import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataFactory;

public class Generalization implements Serializable{
    private Concept parent;
    private Concept child;


    public Generalization(Concept parent, Concept child) {
        this.parent = parent;
        this.child = child;
        parent.getBeingParent().add(this);
        child.getBeingChild().add(this);
    }

    public Concept getChild() {
        return child;
    }

    public Concept getParent() {
        return parent;
    }

    public OWLAxiom translate(OWLDataFactory df){
        OWLClassExpression parentExp = parent.translateConcept(df);
        OWLClassExpression childExp = child.translateConcept(df);
        OWLAxiom subClassAxiom = df.getOWLSubClassOfAxiom(childExp, parentExp);
        return subClassAxiom;
    }
}
