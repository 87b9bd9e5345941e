/*
 * Models an OWL data property with its range type names, owning concepts and a functional flag,
 * and turns them into OWL axioms. translate emits one declaration, then one range axiom per type
 * string resolved through getOWLDataType, then one domain axiom per owner built from that owner's
 * translateConcept, and finally a functional axiom once setFunctional has been called.
 * getOWLDataType is static, and Instance also uses it to type literal values, so changing its
 * mapping changes both the ranges and the typed assertions.
 */
package pl.edu.elravia.Model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLDataProperty;
import org.semanticweb.owlapi.model.OWLDatatype;
import org.semanticweb.owlapi.vocab.OWL2Datatype;

public class Attribute extends ElementWithSemantics implements Property{

    /**
     * Type names in prefixed form such as "xsd:int"; because this is a set, adding the same name
     * twice still yields only one range axiom.
     */
    protected Set<String> types = new HashSet<>();
    /**
     * Each owner produces its own domain axiom, so two owners give two separate domain axioms
     * rather than one domain over their union.
     */
    protected Set<Concept> owners = new HashSet<>();

    /**
     * No method in this class sets the flag back to false.
     */
    protected boolean isFunctional = false;
    protected Set<Attribute> equivalentTo = new HashSet<>();

    public Attribute(String name, IRI iri) {
        super(name, iri);
    }

    public void addOwner(Concept concept) {
        this.owners.add(concept);
    }

    public Set<Concept> getOwners() {
        return owners;
    }

    public PropertyType getPropType(){
        return PropertyType.ATTR;
    }

    public void addType(String name){
        this.types.add(name);
    }

    public Set<String> getTypes(){
        return this.types;
    }

    public void setFunctional() {
        this.isFunctional = true;
    }

    public void addEquivalentTo(Attribute atr) {
        this.equivalentTo.add(atr);
    }

    /**
     * The returned list keeps this order: declaration, ranges, domains, functional. Example: types
     * {"xsd:int"}, owners {A, B} and functional set give 1 + 1 + 2 + 1 = 5 axioms; with no types,
     * no owners and no flag, only the declaration is returned.
     */
    public List<OWLAxiom> translate(OWLDataFactory df) {
        List<OWLAxiom> axioms = new ArrayList<>();

        // The property is identified by the IRI alone, so two Attribute objects with the same IRI
        // translate to the same OWL data property.
        OWLDataProperty dataProperty = df.getOWLDataProperty(iri);

        OWLAxiom decl = df.getOWLDeclarationAxiom(dataProperty);
        axioms.add(decl);

        for (String type : types) {
            OWLAxiom rangeAxiom = df.getOWLDataPropertyRangeAxiom(dataProperty, getOWLDataType(type, df));
            axioms.add(rangeAxiom);
        }

        for (Concept con : owners) {
            // An owner may be an anonymous concept, in which case its overridden translateConcept
            // supplies a class expression instead of a named class.
            OWLClassExpression owlClass = con.translateConcept(df);

            OWLAxiom domainAxiom = df.getOWLDataPropertyDomainAxiom(dataProperty, owlClass);
            axioms.add(domainAxiom);
        }

        if (isFunctional) {
            OWLAxiom functionalDataPropertyAxiom = df.getOWLFunctionalDataPropertyAxiom(dataProperty);
            axioms.add(functionalDataPropertyAxiom);
        }
        return axioms;
    }

    /**
     * Maps a prefixed datatype name to an OWL datatype by exact, case-sensitive string match; a
     * null name throws NullPointerException, as any switch on a String does.
     */
    public static OWLDatatype getOWLDataType(String type, OWLDataFactory df) {
        switch (type) {
            case "xsd:string":
                return df.getStringOWLDatatype();
            case "xsd:integer":
                return df.getIntegerOWLDatatype();
            case "xsd:int":
                return df.getOWLDatatype(OWL2Datatype.XSD_INT.getIRI());
            case "xsd:float":
                return df.getFloatOWLDatatype();
            case "xsd:double":
                return df.getDoubleOWLDatatype();
            case "xsd:boolean":
                return df.getBooleanOWLDatatype();
            case "owl:rational":
                return df.getOWLDatatype(OWL2Datatype.OWL_RATIONAL.getIRI());
            case "owl:real":
                return df.getOWLDatatype(OWL2Datatype.OWL_REAL.getIRI());
            // rdfs:Literal maps to the top datatype, which admits every literal value.
            case "rdfs:Literal":
                return df.getTopDatatype();
            case "rdf:PlainLiteral":
                return df.getOWLDatatype(OWL2Datatype.RDF_PLAIN_LITERAL.getIRI());
            case "rdf:XMLLiteral":
                return df.getOWLDatatype(OWL2Datatype.RDF_XML_LITERAL.getIRI());
            case "xsd:anyUri":
                return df.getOWLDatatype(OWL2Datatype.XSD_ANY_URI.getIRI());
            case "xsd:base64Binary":
                return df.getOWLDatatype(OWL2Datatype.XSD_BASE_64_BINARY.getIRI());
            case "xsd:byte":
                return df.getOWLDatatype(OWL2Datatype.XSD_BYTE.getIRI());
            case "xsd:dateTime":
                return df.getOWLDatatype(OWL2Datatype.XSD_DATE_TIME.getIRI());
            case "xsd:dateTimeStamp":
                return df.getOWLDatatype(OWL2Datatype.XSD_DATE_TIME_STAMP.getIRI());
            case "xsd:decimal":
                return df.getOWLDatatype(OWL2Datatype.XSD_DECIMAL.getIRI());
            case "xsd:hexBinary":
                return df.getOWLDatatype(OWL2Datatype.XSD_HEX_BINARY.getIRI());
            case "xsd:language":
                return df.getOWLDatatype(OWL2Datatype.XSD_LANGUAGE.getIRI());
            case "xsd:long":
                return df.getOWLDatatype(OWL2Datatype.XSD_LONG.getIRI());
            case "xsd:Name":
                return df.getOWLDatatype(OWL2Datatype.XSD_NAME.getIRI());
            case "xsd:NCName":
                return df.getOWLDatatype(OWL2Datatype.XSD_NCNAME.getIRI());
            case "xsd:negativeInteger":
                return df.getOWLDatatype(OWL2Datatype.XSD_NEGATIVE_INTEGER.getIRI());
            case "xsd:NMTOKEN":
                return df.getOWLDatatype(OWL2Datatype.XSD_NMTOKEN.getIRI());
            case "xsd:nonNegativeInteger":
                return df.getOWLDatatype(OWL2Datatype.XSD_NON_NEGATIVE_INTEGER.getIRI());
            case "xsd:nonPositiveInteger":
                return df.getOWLDatatype(OWL2Datatype.XSD_NON_POSITIVE_INTEGER.getIRI());
            case "xsd:normalizedString":
                return df.getOWLDatatype(OWL2Datatype.XSD_NORMALIZED_STRING.getIRI());
            case "xsd:positiveInteger":
                return df.getOWLDatatype(OWL2Datatype.XSD_POSITIVE_INTEGER.getIRI());
            case "xsd:short":
                return df.getOWLDatatype(OWL2Datatype.XSD_SHORT.getIRI());
            case "xsd:token":
                return df.getOWLDatatype(OWL2Datatype.XSD_TOKEN.getIRI());
            case "xsd:unsignedByte":
                return df.getOWLDatatype(OWL2Datatype.XSD_UNSIGNED_BYTE.getIRI());
            case "xsd:unsignedInt":
                return df.getOWLDatatype(OWL2Datatype.XSD_UNSIGNED_INT.getIRI());
            case "xsd:unsignedLong":
                return df.getOWLDatatype(OWL2Datatype.XSD_UNSIGNED_LONG.getIRI());
            case "xsd:unsignedShort":
                return df.getOWLDatatype(OWL2Datatype.XSD_UNSIGNED_SHORT.getIRI());
            // An unlisted name falls back to the xsd:anyURI datatype instead of failing, so any
            // type string still yields a datatype.
            default:
                return df.getOWLDatatype(OWL2Datatype.XSD_ANY_URI.getIRI());
        }
    }
}
