/*
 * Holds an element's full name, its local part and an optional OWL API IRI; the two-argument
 * constructor chains to the one-argument one, so iri stays null when omitted.
 */
package pl.edu.elravia.Model;

import org.semanticweb.owlapi.model.IRI;

public abstract class NamedElement {

    protected String name;
    protected String shortName;
    protected IRI iri;

    /**
     * With neither '#' nor '/', both indexes are -1, so shortName is the whole name; "a/b#C" gives
     * "C".
     */
    public NamedElement(String name) {
        this.name = name;
        // local part of the full IRI, after the last '#' or '/'
        this.shortName = name.substring(Math.max(name.lastIndexOf('#'), name.lastIndexOf('/')) + 1);
    }

    public NamedElement(String name, IRI iri) {
        this(name);
        this.iri = iri;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public IRI getIri() {
        return iri;
    }
}
