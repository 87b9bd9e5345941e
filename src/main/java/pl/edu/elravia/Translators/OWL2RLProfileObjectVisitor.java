/*
 * Converts an OWL ontology, axiom by axiom, into the project's own Ontology model of concepts,
 * attributes, relations and instances. An OWLAPI ontology walker calls the matching visit method
 * for each axiom it meets. Each non-empty handler resolves the OWL entities to model objects
 * through the static helpers of OWL2FOKITranslator, sets the flags or links the axiom implies, and
 * then appends the axiom itself to ontology.predicates. Named classes map straight to concepts,
 * while complex class expressions go through walkExp, which runs a separate class-expression
 * visitor over the same shared Ontology. Read the result with getOntology only after the walk has
 * finished.
 */
package pl.edu.elravia.Translators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.semanticweb.owlapi.model.OWLAsymmetricObjectPropertyAxiom;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassAssertionAxiom;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataProperty;
import org.semanticweb.owlapi.model.OWLDataPropertyAssertionAxiom;
import org.semanticweb.owlapi.model.OWLDataPropertyDomainAxiom;
import org.semanticweb.owlapi.model.OWLDataPropertyExpression;
import org.semanticweb.owlapi.model.OWLDataPropertyRangeAxiom;
import org.semanticweb.owlapi.model.OWLDataRange;
import org.semanticweb.owlapi.model.OWLDatatype;
import org.semanticweb.owlapi.model.OWLDeclarationAxiom;
import org.semanticweb.owlapi.model.OWLDifferentIndividualsAxiom;
import org.semanticweb.owlapi.model.OWLDisjointClassesAxiom;
import org.semanticweb.owlapi.model.OWLDisjointObjectPropertiesAxiom;
import org.semanticweb.owlapi.model.OWLDisjointUnionAxiom;
import org.semanticweb.owlapi.model.OWLEquivalentClassesAxiom;
import org.semanticweb.owlapi.model.OWLEquivalentDataPropertiesAxiom;
import org.semanticweb.owlapi.model.OWLEquivalentObjectPropertiesAxiom;
import org.semanticweb.owlapi.model.OWLFunctionalDataPropertyAxiom;
import org.semanticweb.owlapi.model.OWLFunctionalObjectPropertyAxiom;
import org.semanticweb.owlapi.model.OWLHasKeyAxiom;
import org.semanticweb.owlapi.model.OWLIndividual;
import org.semanticweb.owlapi.model.OWLInverseFunctionalObjectPropertyAxiom;
import org.semanticweb.owlapi.model.OWLInverseObjectPropertiesAxiom;
import org.semanticweb.owlapi.model.OWLIrreflexiveObjectPropertyAxiom;
import org.semanticweb.owlapi.model.OWLLiteral;
import org.semanticweb.owlapi.model.OWLNegativeDataPropertyAssertionAxiom;
import org.semanticweb.owlapi.model.OWLNegativeObjectPropertyAssertionAxiom;
import org.semanticweb.owlapi.model.OWLObjectExactCardinality;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLObjectPropertyAssertionAxiom;
import org.semanticweb.owlapi.model.OWLObjectPropertyDomainAxiom;
import org.semanticweb.owlapi.model.OWLObjectPropertyExpression;
import org.semanticweb.owlapi.model.OWLObjectPropertyRangeAxiom;
import org.semanticweb.owlapi.model.OWLReflexiveObjectPropertyAxiom;
import org.semanticweb.owlapi.model.OWLSameIndividualAxiom;
import org.semanticweb.owlapi.model.OWLSubClassOfAxiom;
import org.semanticweb.owlapi.model.OWLSubDataPropertyOfAxiom;
import org.semanticweb.owlapi.model.OWLSubObjectPropertyOfAxiom;
import org.semanticweb.owlapi.model.OWLSymmetricObjectPropertyAxiom;
import org.semanticweb.owlapi.model.OWLTransitiveObjectPropertyAxiom;
import org.semanticweb.owlapi.util.OWLObjectWalker;
import org.semanticweb.owlapi.util.OWLOntologyWalker;
import org.semanticweb.owlapi.util.OWLOntologyWalkerVisitor;

import pl.edu.elravia.Model.Attribute;
import pl.edu.elravia.Model.Concept;
import pl.edu.elravia.Model.DisjointUnion;
import pl.edu.elravia.Model.Instance;
import pl.edu.elravia.Model.Ontology;
import pl.edu.elravia.Model.Relation;
import pl.edu.elravia.Model.RelationInstance;

/**
 * Walker callback that fills one Ontology model; the axiom handlers write into the same instance,
 * so facts from earlier axioms are visible to later ones.
 */
public class OWL2RLProfileObjectVisitor extends OWLOntologyWalkerVisitor {

    /**
     * Single model built up across every visit call; a visitor reused for a second walk keeps
     * adding to the same model rather than starting empty.
     */
    private Ontology ontology = new Ontology();

    /**
     * Returns the live model being filled, so it is complete only once the walker has visited
     * every axiom.
     */
    public Ontology getOntology() {
        return ontology;
    }

    /**
     * The walker is passed to the OWLAPI base class, which this visitor extends to be driven by
     * that walker's traversal.
     */
    public OWL2RLProfileObjectVisitor(OWLOntologyWalker walker) {
        super(walker);
    }

    @Override
    public void visit(OWLDeclarationAxiom el){
        // A declaration names one entity, so typically only one of the three streams below yields
        // anything, and each entity found is registered in the model even when no other axiom
        // mentions it.
        Stream<OWLClass> classes = el.classesInSignature();
        classes.forEach(c -> OWL2FOKITranslator.findOrCreateConcept(c, ontology));
        Stream<OWLDataProperty> properties = el.dataPropertiesInSignature();
        properties.forEach(p -> OWL2FOKITranslator.findOrCreateAttribute(p, ontology));
        ontology.predicates.add(el);
        Stream<OWLObjectProperty> objectProperties = el.objectPropertiesInSignature();
        objectProperties.forEach(p -> OWL2FOKITranslator.findOrCreateRelation(p, ontology));
    }

    @Override
    public void visit(OWLDataPropertyDomainAxiom axiom) {
        OWLDataPropertyExpression property = axiom.getProperty();
        // The domain may be any class expression, so it is resolved through processClassExpression
        // rather than taken as a named class.
        Concept owner = processClassExpression(axiom.getDomain());
        Attribute atr = OWL2FOKITranslator.findOrCreateAttribute(property.asOWLDataProperty(), ontology);
        OWL2FOKITranslator.setDomainsForAttribute(atr,owner);
        ontology.predicates.add(axiom);
    }

    @Override
    public void visit(OWLDataPropertyRangeAxiom axiom) {
        OWLDataPropertyExpression property = axiom.getProperty();
        OWLDataRange range = axiom.getRange();
        Attribute atr = OWL2FOKITranslator.findOrCreateAttribute(property.asOWLDataProperty(), ontology);
        // The range is stored as its OWLAPI string form, not as a structured datatype.
        atr.addType(range.toString());
        ontology.predicates.add(axiom);
    }

    @Override
    public void visit(OWLObjectPropertyDomainAxiom axiom) {
        // As with data domains, a complex domain such as an intersection is first turned into a
        // concept by walking the expression.
        Concept owner = processClassExpression(axiom.getDomain());
        OWLObjectPropertyExpression property = axiom.getProperty();
        Relation rel = OWL2FOKITranslator.findOrCreateRelation(property, ontology);
        rel.setDomain(owner);
        ontology.predicates.add(axiom);
    }

    @Override
    public void visit(OWLObjectPropertyRangeAxiom axiom) {
        Concept owner = processClassExpression(axiom.getRange());
        OWLObjectPropertyExpression property = axiom.getProperty();
        Relation rel = OWL2FOKITranslator.findOrCreateRelation(property, ontology);
        rel.setRange(owner);
        ontology.predicates.add(axiom);
    }

    @Override
    public void visit(OWLDisjointClassesAxiom axiom) {
        // Every ordered pair of distinct operands is visited, so each pair is linked in both
        // directions twice; for 3 operands that is 6 ordered pairs and 12 processClassExpression
        // calls, with complex operands walked again each time.
        List<OWLClassExpression> classList = axiom.classExpressions().collect(Collectors.toList());
        for (OWLClassExpression c1 : classList) {
            for (OWLClassExpression c2 : classList) {
                // Identity comparison, so only the very same list element is skipped.
                if (c1 != c2) {
                    Concept concept1 = processClassExpression(c1);
                    Concept concept2 = processClassExpression(c2);
                    concept1.addDisjointWith(concept2);
                    concept2.addDisjointWith(concept1);
                }
            }
        }
        ontology.predicates.add(axiom);
    }

    @Override
    public void visit(OWLDisjointObjectPropertiesAxiom axiom) {
        // Taking the signature collects named properties only, so an inverse property expression
        // contributes its underlying named property.
        List<OWLObjectProperty> pList = axiom.objectPropertiesInSignature().collect(Collectors.toList());
        for (OWLObjectProperty p1 : pList) {
            for (OWLObjectProperty p2 : pList) {
                if (p1 != p2) {
                    Relation rel1 = OWL2FOKITranslator.findOrCreateRelation(p1, ontology);
                    Relation rel2 = OWL2FOKITranslator.findOrCreateRelation(p2, ontology);
                    rel1.addDisjointWith(rel2);
                    rel2.addDisjointWith(rel1);
                }
            }
        }
        ontology.predicates.add(axiom);
    }

    @Override
    public void visit(OWLDisjointUnionAxiom axiom) {
        OWLClass owlClass = axiom.getOWLClass();
        // The union is built around the concept for the named class on the left, and each operand
        // expression is resolved to a concept; the set drops operands that resolve to an equal
        // concept.
        Concept concept = OWL2FOKITranslator.findOrCreateConcept(owlClass, ontology);
        Set<Concept> args = new HashSet<>();
        axiom.classExpressions().forEach(c-> args.add(processClassExpression(c)));
        // The DisjointUnion reuses the owning concept's name and is added to the model's concept
        // collection.
        DisjointUnion union = new DisjointUnion(concept.getName(), concept, args);
        ontology.concepts.add(union);
        ontology.predicates.add(axiom);
    }

    @Override
    public void visit(OWLEquivalentClassesAxiom axiom) {
        // Same pairwise scheme as for disjoint classes, but recording equivalence in both
        // directions.
        List<OWLClassExpression> classList = axiom.classExpressions().collect(Collectors.toList());
        for (OWLClassExpression c1 : classList) {
            for (OWLClassExpression c2 : classList) {
                if (c1 != c2) {
                    Concept concept1 = processClassExpression(c1);
                    Concept concept2 = processClassExpression(c2);
                    concept1.addEquivalentTo(concept2);
                    concept2.addEquivalentTo(concept1);
                }
            }
        }
        ontology.predicates.add(axiom);
    }

    @Override
    public void visit(OWLAsymmetricObjectPropertyAxiom axiom) {
        OWLObjectPropertyExpression property = axiom.getProperty();
        Relation relation = OWL2FOKITranslator.findOrCreateRelation(property, ontology);
        relation.setAsymmetric();
        ontology.predicates.add(axiom);
    }

    @Override
    public void visit(OWLEquivalentObjectPropertiesAxiom axiom) {
        // Operands are again reduced to named properties through the signature before pairing.
        List<OWLObjectProperty> pList = axiom.objectPropertiesInSignature().collect(Collectors.toList());
        for (OWLObjectProperty p1 : pList) {
            for (OWLObjectProperty p2 : pList) {
                if (p1 != p2) {
                    Relation rel1 = OWL2FOKITranslator.findOrCreateRelation(p1, ontology);
                    Relation rel2 = OWL2FOKITranslator.findOrCreateRelation(p2, ontology);
                    rel1.addEquivalentTo(rel2);
                    rel2.addEquivalentTo(rel1);
                }
            }
        }
        ontology.predicates.add(axiom);
    }

    @Override
    public void visit(OWLEquivalentDataPropertiesAxiom axiom) {
        // Unlike the object-property case, operands come straight from the axiom and are cast with
        // asOWLDataProperty.
        List<OWLDataPropertyExpression> pList = axiom.getOperandsAsList();
        for (OWLDataPropertyExpression p1 : pList) {
            for (OWLDataPropertyExpression p2 : pList) {
                if (p1 != p2) {
                    Attribute atr1 = OWL2FOKITranslator.findOrCreateAttribute(p1.asOWLDataProperty(), ontology);
                    Attribute atr2 = OWL2FOKITranslator.findOrCreateAttribute(p2.asOWLDataProperty(), ontology);
                    atr1.addEquivalentTo(atr2);
                    atr2.addEquivalentTo(atr1);
                }
            }
        }
        ontology.predicates.add(axiom);
    }

    @Override
    public void visit(OWLFunctionalDataPropertyAxiom axiom) {
        OWLDataPropertyExpression property = axiom.getProperty();
        Attribute atr = OWL2FOKITranslator.findOrCreateAttribute(property.asOWLDataProperty(), ontology);
        atr.setFunctional();
        ontology.predicates.add(axiom);
    }

    @Override
    public void visit(OWLFunctionalObjectPropertyAxiom axiom) {
        OWLObjectPropertyExpression property = axiom.getProperty();
        Relation relation = OWL2FOKITranslator.findOrCreateRelation(property, ontology);
        relation.setFunctional();
        ontology.predicates.add(axiom);
    }

    @Override
    public void visit(OWLInverseFunctionalObjectPropertyAxiom axiom) {
        OWLObjectPropertyExpression property = axiom.getProperty();
        Relation relation = OWL2FOKITranslator.findOrCreateRelation(property, ontology);
        relation.setInverseFunctional();
        ontology.predicates.add(axiom);
    }

    @Override
    public void visit(OWLInverseObjectPropertiesAxiom axiom) {
        OWLObjectPropertyExpression first = axiom.getFirstProperty();
        Relation firstRelation = OWL2FOKITranslator.findOrCreateRelation(first, ontology);
        OWLObjectPropertyExpression second = axiom.getSecondProperty();
        Relation secondRelation = OWL2FOKITranslator.findOrCreateRelation(second, ontology);
        // A property declared inverse to itself is exactly a symmetric property, so it is marked
        // symmetric instead of being linked to itself.
        if(firstRelation.getName().equals(secondRelation.getName())) {
            firstRelation.setSymmetric();
        } else {
            // Otherwise the two relations point at each other, keeping the inverse link consistent
            // from either side.
            firstRelation.setInverseTo(secondRelation);
            secondRelation.setInverseTo(firstRelation);
        }
        ontology.predicates.add(axiom);
    }

    @Override
    public void visit(OWLIrreflexiveObjectPropertyAxiom axiom) {
        OWLObjectPropertyExpression property = axiom.getProperty();
        Relation relation = OWL2FOKITranslator.findOrCreateRelation(property, ontology);
        relation.setIrreflexive();
        ontology.predicates.add(axiom);
    }

    @Override
    public void visit(OWLReflexiveObjectPropertyAxiom axiom) {
        OWLObjectPropertyExpression property = axiom.getProperty();
        Relation relation = OWL2FOKITranslator.findOrCreateRelation(property, ontology);
        relation.setReflexive();
        ontology.predicates.add(axiom);
    }

    @Override
    public void visit(OWLSymmetricObjectPropertyAxiom axiom) {
        OWLObjectPropertyExpression property = axiom.getProperty();
        Relation relation = OWL2FOKITranslator.findOrCreateRelation(property, ontology);
        relation.setSymmetric();
        ontology.predicates.add(axiom);
    }

    @Override
    public void visit(OWLTransitiveObjectPropertyAxiom axiom) {
        OWLObjectPropertyExpression property = axiom.getProperty();
        Relation relation = OWL2FOKITranslator.findOrCreateRelation(property, ontology);
        relation.setTransitive();
        ontology.predicates.add(axiom);
    }

    @Override
    public void visit(OWLSubClassOfAxiom axiom) {
        // Both sides may be complex expressions; each resolves to a concept before the
        // generalization link is made from parent to child.
        Concept parent = processClassExpression(axiom.getSuperClass());
        Concept child = processClassExpression(axiom.getSubClass());
        OWL2FOKITranslator.createGeneralizations(parent, child, ontology);
        ontology.predicates.add(axiom);
    }

    @Override
    public void visit(OWLClassAssertionAxiom axiom) {
        // Named and anonymous individuals go through different translator helpers, both keyed by
        // the individual's string id.
        if(!axiom.getIndividual().isAnonymous()) {
            Instance instance = OWL2FOKITranslator.findOrCreateInstance(axiom.getIndividual().toStringID(), ontology);
            // classesInSignature yields every named class occurring in the asserted expression, so
            // asserting an intersection of A and B links the instance to both A and B.
            axiom.classesInSignature().forEach(c -> {
                Concept concept = OWL2FOKITranslator.findOrCreateConcept(c, ontology);
                OWL2FOKITranslator.linkInstanceToClass(instance, concept);
            });
        } else {
            Instance instance = OWL2FOKITranslator.findOrCreateAnonymousInstance(axiom.getIndividual().toStringID(), ontology);
            axiom.classesInSignature().forEach(c -> {
                Concept concept = OWL2FOKITranslator.findOrCreateConcept(c, ontology);
                OWL2FOKITranslator.linkInstanceToClass(instance, concept);
            });
        }
        ontology.predicates.add(axiom);
    }

    @Override
    public void visit(OWLSubDataPropertyOfAxiom axiom) {
    }

    @Override
    public void visit(OWLSubObjectPropertyOfAxiom axiom) {
        // The translator resolves both sides from property expressions, so the sub and super
        // properties need not be plain named properties.
        OWLObjectPropertyExpression subPropertyExp = axiom.getSubProperty();
        OWLObjectPropertyExpression superPropertyExp = axiom.getSuperProperty();
        Relation parent = OWL2FOKITranslator.findOrCreateRelation(superPropertyExp, ontology);
        Relation child = OWL2FOKITranslator.findOrCreateRelation(subPropertyExp, ontology);
        // Only the child holds the link to its parent here.
        child.addParent(parent);
        ontology.predicates.add(axiom);
    }

    @Override
    public void visit(OWLDataPropertyAssertionAxiom axiom) {
        OWLDataPropertyExpression attributeExp = axiom.getProperty();
        OWLLiteral object = axiom.getObject();
        OWLIndividual subject = axiom.getSubject();
        // Only the lexical text of the literal is stored; its datatype is used below to select or
        // build the attribute.
        String value = object.getLiteral();
        OWLDatatype type = object.getDatatype();
        // A built-in datatype is named by its prefixed form, e.g. a literal typed as xsd:integer
        // gives "xsd:integer"; other datatypes use their full string form.
        Attribute attribute = OWL2FOKITranslator.findOrCreateAttribute(attributeExp.asOWLDataProperty(), type.isBuiltIn() ? type.getBuiltInDatatype().getPrefixedName() : type.toString(), ontology);
        Instance subjectInstance = OWL2FOKITranslator.findOrCreateInstance(subject.toStringID(), ontology);
        boolean found = false;
        // The value is attached under each concept of the subject that already owns the attribute;
        // an instance in A and B, both owning the attribute, gets the value under both.
        for(Concept owner : subjectInstance.getConcepts()){
            if(owner.getAttributes().contains(attribute)){
                found =true;
                // Values are appended only under owners that already have an entry in the
                // valuation map; a missing attribute list within that entry is created on first
                // use.
                Map<Concept, Map<Attribute, List<String>>> val = subjectInstance.getValuations();
                if(val.containsKey(owner)) {
                    Map<Attribute, List<String>> values = val.get(owner);
                    List<String> v = values.get(attribute);
                    if(v == null) {
                        v = new ArrayList<>();
                        v.add(value);
                        values.put(attribute, v);
                    } else {
                        v.add(value);
                    }
                }
            }
        }
        // When no concept of the subject owns the attribute, a fallback concept with the fixed
        // name "UKNOWN123" is used so the value still has an owner.
        if(!found) {
            Concept owner = OWL2FOKITranslator.findOrCreateConcept("UKNOWN123", ontology);
            // The four calls wire the fallback concept, attribute and instance to each other in
            // both directions so lookups work from any side.
            owner.addAttribute(attribute);
            subjectInstance.addConcept(owner);
            attribute.addOwner(owner);
            owner.addInstance(subjectInstance);
            Map<Concept, Map<Attribute, List<String>>> val = subjectInstance.getValuations();
            // The fallback owner may already hold a valuation entry from an earlier assertion, in
            // which case the value is appended; otherwise a new map with a one-element list is
            // stored.
            if (val.containsKey(owner)) {
                Map<Attribute, List<String>> values = val.get(owner);
                List<String> v = values.get(attribute);
                if (v == null) {
                    v = new ArrayList<>();
                    v.add(value);
                    values.put(attribute, v);
                } else {
                    v.add(value);
                }
            } else {
                Map<Attribute, List<String>> values = new HashMap<>();
                List<String> v = new ArrayList<>();
                v.add(value);
                values.put(attribute, v);
                subjectInstance.getValuations().put(owner, values);
            }
        }
        ontology.predicates.add(axiom);
    }


    @Override
    public void visit(OWLObjectPropertyAssertionAxiom axiom) {
        OWLIndividual object = axiom.getObject();
        OWLIndividual subject = axiom.getSubject();
        OWLObjectPropertyExpression propertyExpression = axiom.getProperty();
        // Both individuals are resolved by string id through the named-instance helper, and the
        // relation instance is created with the subject first and the object second.
        Instance objectInstance = OWL2FOKITranslator.findOrCreateInstance(object.toStringID(), ontology);
        Instance subjectInstance = OWL2FOKITranslator.findOrCreateInstance(subject.toStringID(), ontology);
        Relation relation = OWL2FOKITranslator.findOrCreateRelation(propertyExpression, ontology);
        RelationInstance relationInstance = OWL2FOKITranslator.createRelationInstance(relation, subjectInstance, objectInstance);
        // Both instances are added to the model's instance collection on every assertion, whether
        // or not they were already known.
        ontology.instances.add(objectInstance);
        ontology.instances.add(subjectInstance);
        // The link is recorded on both ends: the object lists it among its ranges and the subject
        // among its domains.
        objectInstance.getRanges().add(relationInstance);
        subjectInstance.getDomains().add(relationInstance);
        ontology.relationInstances.add(relationInstance);
        ontology.predicates.add(axiom);
    }

    @Override
    public void visit(OWLNegativeDataPropertyAssertionAxiom axiom) {

    }

    @Override
    public void visit(OWLNegativeObjectPropertyAssertionAxiom axiom) {

    }

    @Override
    public void visit(OWLDifferentIndividualsAxiom axiom) {

    }

    @Override
    public void visit(OWLSameIndividualAxiom axiom) {

    }

    @Override
    public void visit(OWLHasKeyAxiom axiom) {

    }

    @Override
    public void visit(OWLObjectExactCardinality ce) {

    }

    /**
     * Walks the expression's full structure with a fresh OWL2FOKIClassExpressionVisitor that
     * writes into this visitor's model, and returns the concept that visitor reports once the walk
     * finishes.
     */
    public Concept walkExp(OWLClassExpression ce) {
        OWLObjectWalker walker = new OWLObjectWalker<>(Collections.singleton(ce));
        OWL2FOKIClassExpressionVisitor visitor = new OWL2FOKIClassExpressionVisitor(ontology);
        walker.walkStructure(visitor);
        return visitor.getConcept();
    }



    /**
     * Central resolver for class expressions used by the domain, range, disjointness, equivalence,
     * union and subclass handlers.
     */
    private Concept processClassExpression(OWLClassExpression ex) {
        if (ex.isOWLClass()) {
            // A named class needs no walking and maps directly to its concept.
            return OWL2FOKITranslator.findOrCreateConcept(ex.asOWLClass(), ontology);
        } else {
            // Complex expressions are walked to build their concept
            return walkExp(ex);
        }
    }

}
