/*
 * Models an individual: the concepts it belongs to, attribute values kept per concept, and the
 * relation instances in which it is domain or range. translate turns every stored value into a
 * data property assertion. getValue, getValue(String), getPropType and getProperties answer
 * lookups through getAttributeValues, which merges the per-concept maps. addConcept must run for a
 * concept before values are stored under it, because it creates that concept's empty value map.
 */
package pl.edu.elravia.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLDataPropertyAssertionAxiom;
import org.semanticweb.owlapi.model.OWLDataPropertyExpression;
import org.semanticweb.owlapi.model.OWLDatatype;
import org.semanticweb.owlapi.model.OWLIndividual;
import org.semanticweb.owlapi.model.OWLLiteral;

public class Instance extends NamedElement implements Serializable, PropertyInstance {
    private boolean isGenerated = false;
    private boolean isAnonymous = false;
    /**
     * Maps each concept to its attributes and their values; values are stored as text and only
     * receive a datatype at translation.
     */
    private Map<Concept, Map<Attribute, List<String>>> valuations = new HashMap<>();

    private Set<Concept> concepts = new HashSet<>();

    /**
     * Relation instances in which this individual is the domain; the name lookups below read only
     * this set.
     */
    private Set<RelationInstance> domains = new HashSet<>();
    private Set<RelationInstance> ranges = new HashSet<>();

    /**
     * The no-argument form makes an anonymous individual with an empty name.
     */
    public Instance() {
        super("");
        isAnonymous = true;
    }

    public Instance(String name){
        super(name);
    }

    public Instance(String name, IRI iri){
        super(name, iri);
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    public void setAnonymous(boolean anonymous) {
        isAnonymous = anonymous;
    }

    public void setGenerated() {
        isGenerated = true;
    }

    public Map<Concept, Map<Attribute, List<String>>> getValuations() {
        return valuations;
    }

    public Set<Concept> getConcepts() {
        return concepts;
    }

    /**
     * A concept already present is left as it is, so adding it again does not wipe its stored
     * values.
     */
    public void addConcept(Concept concept) {
        if (!concepts.contains(concept)) {
            this.concepts.add(concept);
            HashMap<Attribute, List<String>> map = new HashMap<>();
            this.valuations.put(concept, map);
        }
    }

    public Set<RelationInstance> getDomains() {
        return this.domains;
    }

    public Set<RelationInstance> getRanges() {
        return this.ranges;
    }

    /**
     * Emits one axiom per stored value, across every concept's map.
     */
    public List<OWLAxiom> translate(OWLDataFactory df) {
        List<OWLAxiom> result = new ArrayList<>();
        for (Concept c : this.valuations.keySet()) {
            Map<Attribute, List<String>> val = this.valuations.get(c);

            for (Attribute attr : val.keySet()) {
                // Takes one arbitrary type of the attribute, and with several types the choice
                // depends on set iteration order; an attribute with no type makes get() throw
                // NoSuchElementException.
                String typeStr = attr.getTypes().stream().findAny().get();

                List<String> attrVal = val.get(attr);
                for (String aVal : attrVal) {
                    OWLDatatype type = Attribute.getOWLDataType(typeStr, df);

                    OWLLiteral literal = df.getOWLLiteral(aVal, type);

                    OWLDataPropertyExpression attributeExp = df.getOWLDataProperty(attr.getIri());

                    // Anonymous instances become an anonymous individual identified by getName(),
                    // and named ones a named individual from their IRI.
                    OWLIndividual subject = isAnonymous ? df.getOWLAnonymousIndividual(getName()) : df.getOWLNamedIndividual(this.getIri());

                    OWLDataPropertyAssertionAxiom axiom = df.getOWLDataPropertyAssertionAxiom(attributeExp, subject, literal);

                    result.add(axiom);
                }
            }
        }
        return result;
    }

    /**
     * If the same attribute has values under two concepts, the concept visited first in set order
     * wins and the other list is skipped. The returned lists are the stored ones, so changing them
     * changes the valuations.
     */
    Map<Attribute, List<String>> getAttributeValues() {
        Map<Attribute, List<String>> result = new HashMap<>();
        concepts.forEach(c -> {
            if (valuations.containsKey(c)) {
                Map<Attribute, List<String>> val = valuations.get(c);
                for (Attribute a : val.keySet()) {
                    result.putIfAbsent(a, val.get(a));
                }
            }
        });
        return result;
    }

    /**
     * Flattens all attribute values, or returns just shortName when there are none. Example: age
     * ["3"] and tag ["x","y"] give three strings, in map iteration order.
     */
    public List<String> getValue() {
        List<String> res = new ArrayList<>();
        Map<Attribute, List<String>> val = getAttributeValues();

        if (val.isEmpty()) {
            res.add(shortName);
        }

        val.values().forEach(v -> {
            res.addAll(v);
        });

        return res;
    }

    /**
     * An attribute short name takes priority over a relation with the same name, and the result is
     * null when neither matches.
     */
    public List<String> getValue(String propName) {
        Map<Attribute, List<String>> val = getAttributeValues();

        Optional<Attribute> attribute = val.keySet().stream().filter(a -> a.getShortName().equals(propName)).findAny();
        if (attribute.isPresent()) {
            return val.get(attribute.get());
        }

        for (RelationInstance ri :domains) {
            if (ri.getRelation().getShortName().equals(propName)) {
                return ri.getValue();
            }
        }

        return null;
    }

    /**
     * Returns INST when the name is an attribute short name and REL otherwise, without checking
     * whether any relation has that name.
     */
    public PropertyType getPropType(String name) {
        Map<Attribute, List<String>> val = getAttributeValues();
        List<String> attr = val.keySet().stream().map(k -> k.getShortName()).collect(Collectors.toList());

        if (attr.contains(name)) {
            return PropertyType.INST;
        }
        return PropertyType.REL;
    }

    public String getPropertyName() {
        return null;
    }

    /**
     * Collects attribute and relation short names into one set, so a name used by both appears
     * once.
     */
    public Set<String> getProperties() {
        Set<String> names = new HashSet<>();

        Map<Attribute, List<String>> val = getAttributeValues();
        List<String> attr = val.keySet().stream().map(k -> k.getShortName()).collect(Collectors.toList());
        names.addAll(attr);

        for (RelationInstance ri :domains) {
            names.add(ri.getRelation().shortName);
        }

        return names;
    }
}
