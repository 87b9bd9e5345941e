/*
 * Adds an optional Semantics object to a named element. getSemantics returns that object's labels
 * and getSem the object itself; with the name-and-IRI constructor the field stays null until
 * setSemantics runs, so calling getSemantics earlier throws NullPointerException.
 */
package pl.edu.elravia.Model;

import java.util.Set;

import org.semanticweb.owlapi.model.IRI;

public abstract class ElementWithSemantics extends NamedElement {

    protected Semantics semantics;

    public ElementWithSemantics(String name, IRI iri) {
        super(name, iri);
    }

    public ElementWithSemantics(String name, Semantics semantics) {
        super(name);
        this.semantics = semantics;
    }

    public ElementWithSemantics(String name, IRI iri, Semantics semantics) {
        super(name, iri);
        this.semantics = semantics;
    }

    public void setSemantics(Semantics semantics){
        this.semantics = semantics;
    }

    public Set<String> getSemantics(){
        return semantics.getLabels();
    }

    public Semantics getSem() {
        return semantics;
    }
}
