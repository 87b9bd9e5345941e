/*
 * Links a subject instance to an object instance through a relation and translates the link into
 * one OWL object property assertion. Its property-instance view reports the relation's short name
 * and the object's values.
 */
package pl.edu.elravia.Model;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLIndividual;
import org.semanticweb.owlapi.model.OWLObjectPropertyAssertionAxiom;
import org.semanticweb.owlapi.model.OWLObjectPropertyExpression;

public class RelationInstance implements PropertyInstance, Serializable {

    /**
     * This is the relation type; domain holds the subject and range holds the object.
     */
    private Relation type;
	private Instance domain;
	private Instance range;

	private boolean isAnonymous = false;

	public RelationInstance(Relation type, Instance subject, Instance object) {
		this.type = type;
		this.domain = subject;
		this.range = object;
	}

	public OWLObjectPropertyAssertionAxiom translate(OWLDataFactory df) {
		// Anonymous instances become anonymous individuals keyed by their name, and the rest
		// become named individuals by IRI; the assertion takes property, subject and object in
		// that order.
		OWLIndividual object = this.range.isAnonymous() ? df.getOWLAnonymousIndividual(this.range.getName()) : df.getOWLNamedIndividual(this.range.getIri());
		OWLIndividual subject = this.domain.isAnonymous() ? df.getOWLAnonymousIndividual(this.domain.getName()) : df.getOWLNamedIndividual(this.domain.getIri());
		OWLObjectPropertyExpression propertyExpression = df.getOWLObjectProperty(this.type.getIri());
		return df.getOWLObjectPropertyAssertionAxiom(propertyExpression, subject, object);
	}

	public Instance getDomain(){
		return this.domain;
	}

	public Instance getRange(){
		return this.range;
	}

	public Relation getRelation(){
		return this.type;
	}

	@Override
	public List<String> getValue(){
		// The value of a relation instance is the value of its object instance.
		return this.range.getValue();
	}

	@Override
	public List<String> getValue(String name){
		return null;
	}

	@Override
	public PropertyType getPropType(String name) {
		// Always REL, whatever name is passed.
		return PropertyType.REL;
	}

	@Override
	public String getPropertyName() {
		return this.type.shortName;
	}

	@Override
	public Set<String> getProperties(){
		return null;
	}
    
}
