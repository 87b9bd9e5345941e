/*
 * Models an object property with characteristic flags, domain, range, parents and an inverse, and
 * turns it into a list of OWL axioms. Parents must be added before translate or getAllParents
 * runs, since both read the parents set directly. Domain and range concepts translate themselves.
 * The inverse axiom depends on comparing short names, so two mutually inverse relations produce
 * only one axiom between them.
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
import org.semanticweb.owlapi.model.OWLObjectProperty;

public class Relation extends ElementWithSemantics implements Property {

	/**
	 * Each characteristic flag starts false and has only a setter that turns it on; translate
	 * emits one axiom for each flag that is true.
	 */
	private boolean isSymmetric = false;
	private boolean isTransitive = false;
	private boolean isReflexive = false;
	private boolean isIrreflexive = false;
	private boolean isFunctional = false;
	private boolean isInverseFunctional = false;
	private boolean isAsymmetric = false;

	private Relation inverseTo = null;
	private Concept domain;
	private Concept range;
	/**
	 * When true, translate leaves out the domain and range axioms.
	 */
	private boolean inferredSignature = false;

	private Set<Relation> equivalentTo = new HashSet<>();
	private Set<Relation> disjointWith = new HashSet<>();
	/**
	 * Holds direct parents only; getAllParents walks them transitively.
	 */
	private Set<Relation> parents = new HashSet<>();

	private Set<RelationInstance> instances = new HashSet<>();

	public Relation(String name, IRI iri){
		super(name, iri);
	}

	public void setDomain(Concept concept){
		this.domain = concept;
	}

	public void setRange(Concept concept){
		this.range = concept;
	}

	public Concept getDomain(){
		return this.domain;
	}

	public Concept getRange(){
		return this.range;
	}



	public boolean isSymmetric(){
		return this.isSymmetric;
	}

	public boolean isReflexive(){
		return this.isReflexive;
	}

	public boolean isTransitive(){
		return this.isTransitive;
	}

	public void setSymmetric(){
		this.isSymmetric = true;
	}

	public void setTransitive() {
		this.isTransitive = true;
	}

	public void setReflexive(){
		this.isReflexive = true;
	}

	public void setFunctional() {
		this.isFunctional = true;
	}

	public void setInverseFunctional() {
		this.isInverseFunctional = true;
	}

	public void setAsymmetric() {
		this.isAsymmetric = true;
	}

	public void setIrreflexive() {
		this.isIrreflexive = true;
	}

	public void setInverseTo(Relation rel) {
		this.inverseTo = rel;
	}

	public Relation getInverseTo() {
		return this.inverseTo;
	}

	public void addEquivalentTo(Relation rel) {
		this.equivalentTo.add(rel);
	}

	public void addDisjointWith(Relation rel) {
		this.disjointWith.add(rel);
	}

	public void addRelationInstance(RelationInstance instance) {
		this.instances.add(instance);
	}

	public boolean isSubrelation() {
		return !this.parents.isEmpty();
	}
	
	public void setInferredSignature() {
		this.inferredSignature = true;
	}
	
	public boolean getInferredSignature() {
		return this.inferredSignature;
	}

	public void addParent(Relation parent) {
		this.parents.add(parent);
	}

	/**
	 * Builds the axioms in a fixed order: the declaration, one subproperty axiom per direct
	 * parent, domain and range unless the signature is inferred, one axiom per set flag, then the
	 * inverse axiom. For example, a relation with one parent, a domain, a range and the symmetric
	 * flag yields five axioms.
	 */
	public List<OWLAxiom> translate(OWLDataFactory df) {
		List<OWLAxiom> axioms = new ArrayList<>();
		//deklaracja relacji
		OWLObjectProperty objectProperty = df.getOWLObjectProperty(this.iri);
		axioms.add(df.getOWLDeclarationAxiom(objectProperty));
		//jesli jest to subrelation to jakie sa jej rodzice?
		if(this.isSubrelation()) {
			for(Relation parentRel : this.parents) {
				OWLObjectProperty parent = df.getOWLObjectProperty(parentRel.getIri());
				axioms.add(df.getOWLSubObjectPropertyOfAxiom(objectProperty, parent));
			}
		}
		//zakres i dziedzine zapisujemy tylko wtedy gdy nie jest to relacja dziedziczona
		if(!this.inferredSignature) {
			if(this.domain != null) { // if domain is not setted, do not translate it
				OWLClassExpression owlDomain = this.domain.translateConcept(df);
				OWLAxiom domainAxiom = df.getOWLObjectPropertyDomainAxiom(objectProperty, owlDomain);
				axioms.add(domainAxiom);
			}
			if(this.range != null) { // if range is not setted, do not translate it
				OWLClassExpression owlRange = this.range.translateConcept(df);
				OWLAxiom rangeAxiom = df.getOWLObjectPropertyRangeAxiom(objectProperty, owlRange);
				axioms.add(rangeAxiom);
			}
		}
		//self describing properties of relations
		if(this.isSymmetric) {
			axioms.add(df.getOWLSymmetricObjectPropertyAxiom(objectProperty));
		}
		if(this.isTransitive) {
			axioms.add(df.getOWLTransitiveObjectPropertyAxiom(objectProperty));
		}
		if(this.isReflexive) {
			axioms.add(df.getOWLReflexiveObjectPropertyAxiom(objectProperty));
		}
		if(this.isIrreflexive) {
			axioms.add(df.getOWLIrreflexiveObjectPropertyAxiom(objectProperty));
		}
		if(this.isFunctional) {
			axioms.add(df.getOWLFunctionalObjectPropertyAxiom(objectProperty));
		}
		if(this.isInverseFunctional) {
			axioms.add(df.getOWLInverseFunctionalObjectPropertyAxiom(objectProperty));
		}
		if(this.isAsymmetric) {
			axioms.add(df.getOWLAsymmetricObjectPropertyAxiom(objectProperty));
		}

		// the inverse pair is emitted only by the relation whose short name sorts first
		if(this.inverseTo != null && this.shortName.compareTo(this.inverseTo.getShortName()) < 0) {
			// The partner with the larger short name skips this branch, so a pair such as
			// hasParent and hasChild yields one axiom, emitted by hasChild. Equal short names,
			// including a relation set as its own inverse, yield none.
			OWLObjectProperty second = df.getOWLObjectProperty(inverseTo.getIri());
			axioms.add(df.getOWLInverseObjectPropertiesAxiom(objectProperty, second));
		}

		return axioms;
	}

	/**
	 * Returns this relation together with every ancestor reached through parents; the set is
	 * rebuilt on each call.
	 */
	public Set<Relation> getAllParents(){
		Set<Relation> result = new HashSet<>();
		this.findAllParents(this, result);
		// Added after the walk, because findAllParents skips this relation when a parent cycle
		// leads back to it.
		result.add(this);
		return result;
	}

	private void findAllParents(Relation parentRel, Set<Relation> res) {
		for(Relation p : parentRel.parents) {
			// Recursing only when add returns true visits each ancestor once, which also stops the
			// walk on shared ancestors and cycles.
			if(p != this && res.add(p)) {
				findAllParents(p, res);
			}
		}
	}

	@Override
	public Set<Concept> getOwners(){
		// Both entries go into a hash set, so an unset domain or range adds null, and a relation
		// whose domain and range are the same concept yields one owner.
		Set<Concept> result = new HashSet<>();
		result.add(this.domain);
		result.add(this.range);
		return result;
	}

	@Override
	public PropertyType getPropType(){
		return PropertyType.REL;
	}
}
