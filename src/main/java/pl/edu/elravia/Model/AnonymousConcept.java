/*
 * Base for concepts built from other concepts rather than declared by name; both constructors
 * store the given argument set by reference and mark the concept as anonymous.
 */
package pl.edu.elravia.Model;

import java.util.Set;

import org.semanticweb.owlapi.model.IRI;

public abstract class AnonymousConcept extends Concept{

    protected Set<Concept> args;

    public AnonymousConcept(String name, Set<Concept> args){
        super(name);
        this.args = args;
        this.isAnonymous = true;
    }

    public AnonymousConcept(String name, IRI iri, Set<Concept> args){
        super(name, iri);
        this.args = args;
        this.isAnonymous = true;
    }

    public Set<Concept> getArgs() {
        return args;
    }
}
