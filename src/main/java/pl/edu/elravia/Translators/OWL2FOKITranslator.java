/*
 * Static find-or-create helpers for the Ontology's lists of concepts, relations, attributes and
 * instances, plus small helpers that link model objects together. Each lookup scans the matching
 * list for an element with the same name and returns it; otherwise it builds one, appends it and
 * returns that. As a result, repeated translation of the same OWL entity yields one shared object.
 * Names of OWL entities are their IRI strings from toStringID. The linking helpers record a
 * generalization, attribute domain or class membership on every object involved.
 */
package pl.edu.elravia.Translators;

import java.util.Optional;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataProperty;
import org.semanticweb.owlapi.model.OWLObjectPropertyExpression;

import pl.edu.elravia.Model.Attribute;
import pl.edu.elravia.Model.Concept;
import pl.edu.elravia.Model.Generalization;
import pl.edu.elravia.Model.Instance;
import pl.edu.elravia.Model.Ontology;
import pl.edu.elravia.Model.Relation;
import pl.edu.elravia.Model.RelationInstance;

public class OWL2FOKITranslator {

	/**
	 * The name is the full IRI string, so two classes map to one concept only when their IRIs
	 * match.
	 */
	public static Concept findOrCreateConcept(OWLClass c, Ontology ontology) {
		for(Concept con: ontology.concepts) {
			if(con.getName().equals(c.toStringID())) {
				return con;
			}
		}

		Concept concept = new Concept(c.toStringID(), c.getIRI());		
		ontology.concepts.add(concept);
		return concept;
	}
	
	/**
	 * For a concept known only by name: a new concept gets a fixed IRI that is not built from c,
	 * while an existing concept with that name keeps its own IRI.
	 */
	public static Concept findOrCreateConcept(String c, Ontology ontology) {
		for(Concept con: ontology.concepts) {
			if(con.getName().equals(c)) {
				return con;
			}
		}

		Concept concept = new Concept(c, IRI.create("http://test"));		
		ontology.concepts.add(concept);
		return concept;
	}
	
	public static Attribute findOrCreateAttribute(OWLDataProperty property, Ontology ontology) {
		String name = property.toStringID(); 
		IRI iri = property.getIRI();
	
		return OWL2FOKITranslator.findOrCreateAttribute(name, iri, ontology);
	}
	
	/**
	 * The type is added on every call, to a found attribute as well as to a new one.
	 */
	public static Attribute findOrCreateAttribute(OWLDataProperty property, String type, Ontology ontology) {
		String name = property.toStringID(); 
		IRI iri = property.getIRI();
	
		Attribute atr = OWL2FOKITranslator.findOrCreateAttribute(name, iri, ontology);
		atr.addType(type);
		return atr;
	}
	
	/**
	 * Uses the named property behind the expression, so an inverse property expression resolves to
	 * the same Relation as the property itself.
	 */
	public static Relation findOrCreateRelation(OWLObjectPropertyExpression property, Ontology ontology) {
		String name = property.getNamedProperty().toStringID(); 
		IRI iri = property.getNamedProperty().getIRI();
	
		return OWL2FOKITranslator.findOrCreateRelation(name, iri, ontology);
	}
	
	/**
	 * Stores the generalization in the ontology and in the parent's and child's own lists, so it
	 * can be reached from either concept; nothing here checks for an existing link between the
	 * pair.
	 */
	public static void createGeneralizations(Concept parent, Concept child, Ontology ontology) {
		Generalization gen = new Generalization(parent, child);
		ontology.generalizations.add(gen);
		parent.getBeingParent().add(gen);
		child.getBeingChild().add(gen);
	}
	
	private static Relation findOrCreateRelation(String name, IRI iri, Ontology ontology) {
		for(Relation rel: ontology.relations) {
			if(rel.getName().equals(name)) {
				return rel;
			}
		}
		
		Relation rel = new Relation(name, iri);		
		ontology.relations.add(rel);
		return rel;
	}
	
	private static Attribute findOrCreateAttribute(String name, IRI iri, Ontology ontology) {
		for (Attribute atr : ontology.attributes) {			
			if (atr.getName().equals(name)) {
				return atr;
			}
		}

		Attribute atr = new Attribute(name, iri);		
		ontology.attributes.add(atr);
		return atr;
	}
	
	/**
	 * The owner is added every time, but the attribute joins the domain's list only when no
	 * attribute of that name is there yet.
	 */
	public static void setDomainsForAttribute(Attribute atr, Concept domain) {
		atr.addOwner(domain);
		Optional<Attribute> found = domain.getAttributes().stream()
									.filter(a -> a.getName().equals(atr.getName()))
									.findAny();	
		if(!found.isPresent()) {
			domain.addAttribute(atr);
		}
	}
	
	/**
	 * The id serves both as the name and, through IRI.create, as the IRI of a new instance.
	 */
	public static Instance findOrCreateInstance(String id, Ontology ontology) {
		for(Instance instance: ontology.instances) {
			if(instance.getName().equals(id)) {
				return instance;
			}
		}
		
		Instance instance = new Instance(id, IRI.create(id));
		ontology.instances.add(instance);
		return instance;
	}
	
	/**
	 * A found instance is marked anonymous too, so a name first created as a named instance
	 * becomes anonymous here.
	 */
	public static Instance findOrCreateAnonymousInstance(String id, Ontology ontology) {
		for(Instance instance: ontology.instances) {
			if(instance.getName().equals(id)) {
				instance.setAnonymous(true);
				return instance;
			}
		}
		
		Instance instance = new Instance(id, IRI.create(id));
		instance.setAnonymous(true);
		ontology.instances.add(instance);
		return instance;
	}
	
	/**
	 * Links both directions so membership can be read from the concept or from the instance.
	 */
	public static void linkInstanceToClass(Instance instance, Concept concept) {
		concept.addInstance(instance);
		instance.addConcept(concept);
	}
	
	/**
	 * Only builds the object; it is not added to the ontology or to either instance.
	 */
	public static RelationInstance createRelationInstance(Relation relation, Instance subjectInstance, Instance objectInstance) {
		
		RelationInstance instance = new RelationInstance(relation, subjectInstance, objectInstance);
		
		return instance;
	}
}
