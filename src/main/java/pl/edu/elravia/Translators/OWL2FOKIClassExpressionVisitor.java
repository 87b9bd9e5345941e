/*
 * Translates one OWL class expression into a FOKI Concept. Along the way it adds the named
 * classes, properties and attributes the expression mentions to the given Ontology, using
 * OWL2FOKITranslator's find-or-create helpers. A visitor instance acts only on the first supported
 * expression it is handed, so an OWLObjectWalker that goes on to report sub-expressions does not
 * cause a second translation. Nested class expressions go through walk, which runs a fresh
 * visitor; that visitor pushes its result on the static stack, and the caller pops it straight
 * back with getConcept. Cardinality restrictions become ObjectCardinality or DataCardinality,
 * quantifiers become ObjectValuesFrom, and union, complement and intersection become their model
 * counterparts.
 */
package pl.edu.elravia.Translators;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataAllValuesFrom;
import org.semanticweb.owlapi.model.OWLDataExactCardinality;
import org.semanticweb.owlapi.model.OWLDataHasValue;
import org.semanticweb.owlapi.model.OWLDataMaxCardinality;
import org.semanticweb.owlapi.model.OWLDataMinCardinality;
import org.semanticweb.owlapi.model.OWLDataPropertyExpression;
import org.semanticweb.owlapi.model.OWLDataRestriction;
import org.semanticweb.owlapi.model.OWLDataSomeValuesFrom;
import org.semanticweb.owlapi.model.OWLObjectAllValuesFrom;
import org.semanticweb.owlapi.model.OWLObjectComplementOf;
import org.semanticweb.owlapi.model.OWLObjectExactCardinality;
import org.semanticweb.owlapi.model.OWLObjectHasSelf;
import org.semanticweb.owlapi.model.OWLObjectHasValue;
import org.semanticweb.owlapi.model.OWLObjectIntersectionOf;
import org.semanticweb.owlapi.model.OWLObjectMaxCardinality;
import org.semanticweb.owlapi.model.OWLObjectMinCardinality;
import org.semanticweb.owlapi.model.OWLObjectOneOf;
import org.semanticweb.owlapi.model.OWLObjectPropertyExpression;
import org.semanticweb.owlapi.model.OWLObjectRestriction;
import org.semanticweb.owlapi.model.OWLObjectSomeValuesFrom;
import org.semanticweb.owlapi.model.OWLObjectUnionOf;
import org.semanticweb.owlapi.model.OWLObjectVisitor;
import org.semanticweb.owlapi.util.OWLObjectWalker;

import pl.edu.elravia.Model.Attribute;
import pl.edu.elravia.Model.CardinalityType;
import pl.edu.elravia.Model.Concept;
import pl.edu.elravia.Model.DataCardinality;
import pl.edu.elravia.Model.ObjectCardinality;
import pl.edu.elravia.Model.ObjectComplement;
import pl.edu.elravia.Model.ObjectIntersection;
import pl.edu.elravia.Model.ObjectUnion;
import pl.edu.elravia.Model.ObjectValuesFrom;
import pl.edu.elravia.Model.Ontology;
import pl.edu.elravia.Model.Relation;
import pl.edu.elravia.Model.ValuesType;

/**
 * An instance translates at most one expression: once firstVisit is cleared, every translating
 * visit returns at once, and the single result is taken off the stack with getConcept.
 */
public class OWL2FOKIClassExpressionVisitor implements OWLObjectVisitor {

	// shared by all visitor instances, so nested walks hand their results back through it
	private static Stack<Concept> concepts = new Stack<Concept>();
	/**
	 * Model that found or created concepts, relations and attributes are added to; it is handed on
	 * to every nested visitor that walk creates.
	 */
	private Ontology ontology;
	// only the outermost expression of a walk is translated
	private boolean firstVisit = true;
	
	/**
	 * firstVisit starts true, so a new visitor is ready to translate the first expression it is
	 * given.
	 */
	public OWL2FOKIClassExpressionVisitor(Ontology ontology) {
		this.ontology = ontology;
	}
	
	/**
	 * Pops, so each translated concept can be taken only once; it throws when the stack is empty,
	 * as after walking an expression whose visit method is empty, such as OWLObjectHasValue.
	 */
	public Concept getConcept() {
		if(concepts.isEmpty()) {
			throw new IllegalStateException("No FOKI concept for the class expression");
		}	
		return concepts.pop();
	}
	
	@Override
	public void visit(OWLDataExactCardinality ce) {
		// Guard shared by every translating visit: the walker also reports parts of the
		// expression, and only the first call may push a concept.
		if(!firstVisit)
			return;
		OWLDataPropertyExpression property = ce.getProperty();
		int cardinality = ce.getCardinality();
		
		// asOWLDataProperty expects a named data property; the attribute is matched by its IRI
		// string and created in the ontology when absent.
		Attribute atr = OWL2FOKITranslator.findOrCreateAttribute(property.asOWLDataProperty(), ontology);
		// Only the attribute and the count are kept; the data range of a qualified restriction is
		// not translated.
		concepts.push(new DataCardinality(CardinalityType.exact, atr, cardinality));
		firstVisit = false;
	}

	@Override
	public void visit(OWLDataMaxCardinality ce) {
		if(!firstVisit)
			return;
		OWLDataPropertyExpression property = ce.getProperty();
		int cardinality = ce.getCardinality();
		
		Attribute atr = OWL2FOKITranslator.findOrCreateAttribute(property.asOWLDataProperty(), ontology);
		concepts.push(new DataCardinality(CardinalityType.max, atr, cardinality));
		firstVisit = false;
	}

	@Override
	public void visit(OWLDataMinCardinality ce) {
		if(!firstVisit)
			return;
		OWLDataPropertyExpression property = ce.getProperty();
		int cardinality = ce.getCardinality();
		
		Attribute atr = OWL2FOKITranslator.findOrCreateAttribute(property.asOWLDataProperty(), ontology);
		concepts.push(new DataCardinality(CardinalityType.min, atr, cardinality));
		firstVisit = false;
	}

	/**
	 * Empty: it pushes nothing and leaves firstVisit set, so getConcept has no result for this
	 * expression; the same holds for the other empty visits below.
	 */
	@Override
	public void visit(OWLDataAllValuesFrom ce) {
	}

	@Override
	public void visit(OWLDataHasValue ce) {
	}

	@Override
	public void visit(OWLDataSomeValuesFrom ce) {
	}

	@Override
	public void visit(OWLObjectAllValuesFrom ce) {
		if(!firstVisit)
			return;
		OWLObjectPropertyExpression property = ce.getProperty();
		Relation rel = OWL2FOKITranslator.findOrCreateRelation(property, ontology);
		
		// A named filler maps straight to its concept; any other filler is translated by a nested
		// walk and may yield an empty set.
		Set<Concept> args = translateFiller(ce.getFiller());
		String name = constructName(args);
		
		// Example: a filler concept with short name Person gives the name AllValuesFrom_Person.
		concepts.push(new ObjectValuesFrom("AllValuesFrom" + name, ValuesType.all, rel, args));
		firstVisit = false;
	}

	@Override
	public void visit(OWLObjectExactCardinality ce) {
		if(!firstVisit)
			return;
		OWLObjectPropertyExpression property = ce.getProperty();
		int cardinality = ce.getCardinality();
		
		Relation rel = OWL2FOKITranslator.findOrCreateRelation(property, ontology);
		OWLClassExpression classExpression = null;
		// Takes the first named class found anywhere in the restriction's signature, so for a
		// complex filler only that one class is kept, not the whole expression; the signature
		// stream is built twice, once to count and once to pick.
		if(ce.classesInSignature().count() > 0) {
			classExpression = ce.classesInSignature().findFirst().get();
		}
		
		if(classExpression != null) {
			Concept concept = OWL2FOKITranslator.findOrCreateConcept(classExpression.asOWLClass(), ontology);
			concepts.push(new ObjectCardinality(CardinalityType.exact, rel, concept, cardinality));
		}
		else {
			// The restriction mentions no named class, so the cardinality is recorded with a null
			// concept.
			concepts.push(new ObjectCardinality(CardinalityType.exact, rel, null, cardinality));
		}
		firstVisit = false;
	}

	@Override
	public void visit(OWLObjectMaxCardinality ce) {
		if(!firstVisit)
			return;
		OWLObjectPropertyExpression property = ce.getProperty();
		int cardinality = ce.getCardinality();
		
		Relation rel = OWL2FOKITranslator.findOrCreateRelation(property, ontology);
		OWLClassExpression classExpression = null;
		// Same class selection as in the exact case; only the CardinalityType differs.
		if(ce.classesInSignature().count() > 0) {
			classExpression = ce.classesInSignature().findFirst().get();
		}
		
		if(classExpression != null) {
			Concept concept = OWL2FOKITranslator.findOrCreateConcept(classExpression.asOWLClass(), ontology);
			concepts.push(new ObjectCardinality(CardinalityType.max, rel, concept, cardinality));
		}
		else {
			concepts.push(new ObjectCardinality(CardinalityType.max, rel, null, cardinality));
		}
		firstVisit = false;
	}

	@Override
	public void visit(OWLObjectMinCardinality ce) {
		if(!firstVisit)
			return;
		OWLObjectPropertyExpression property = ce.getProperty();
		int cardinality = ce.getCardinality();
		
		Relation rel = OWL2FOKITranslator.findOrCreateRelation(property, ontology);
		OWLClassExpression classExpression = null;
		if(ce.classesInSignature().count() > 0) {
			classExpression = ce.classesInSignature().findFirst().get();
		}
		
		if(classExpression != null) {
			Concept concept = OWL2FOKITranslator.findOrCreateConcept(classExpression.asOWLClass(), ontology);
			concepts.push(new ObjectCardinality(CardinalityType.min, rel, concept, cardinality));
		}
		else {
			concepts.push(new ObjectCardinality(CardinalityType.min, rel, null, cardinality));
		}
		firstVisit = false;
	}

	@Override
	public void visit(OWLObjectHasSelf ce) {
	}

	@Override
	public void visit(OWLObjectHasValue ce) {
	}

	@Override
	public void visit(OWLObjectOneOf ce) {
	}

	@Override
	public void visit(OWLObjectSomeValuesFrom ce) {
		if(!firstVisit)
			return;
		OWLObjectPropertyExpression property = ce.getProperty();
		Relation rel = OWL2FOKITranslator.findOrCreateRelation(property, ontology);
		
		Set<Concept> args = translateFiller(ce.getFiller());
		String name = constructName(args);
		
		// Named like AllValuesFrom but with the some quantifier, e.g. SomeValuesFrom_Person.
		concepts.push(new ObjectValuesFrom("SomeValuesFrom" + name, ValuesType.some, rel, args));
		firstVisit = false;
	}

	@Override
	public void visit(OWLObjectUnionOf ce) {
		if(!firstVisit)
			return;
		// A HashSet, so the same Concept object reached through two operands is stored once.
		Set<Concept> args = new HashSet<Concept>();
		// Named operands map directly; any other operand is translated by a nested walk and popped
		// at once, before this visitor pushes its own result, so the pop takes what the nested
		// visitor just pushed.
		ce.operands().forEach(nc -> {
			if(nc.isOWLClass())
				args.add(OWL2FOKITranslator.findOrCreateConcept(nc.asOWLClass(), ontology));
			else {
				walk(nc, ontology);
				args.add(getConcept());
			}
		});
		String name = constructName(args);
		concepts.push(new ObjectUnion("UnionOf" + name, args));
		firstVisit = false;
	}

	@Override
	public void visit(OWLObjectComplementOf ce) {
		if(!firstVisit)
			return;
		// Always a one-element set, which gives complement the same argument shape and naming as
		// union and intersection.
		Set<Concept> args = new HashSet<Concept>();
		OWLClassExpression op = ce.getOperand();
		if(op.isOWLClass()) 
			args.add(OWL2FOKITranslator.findOrCreateConcept(op.asOWLClass(), ontology));
		else {
			// If the operand's visit pushes nothing, the following getConcept throws
			// IllegalStateException.
			walk(op, ontology);
			args.add(getConcept());
		}
		String name = constructName(args);
		concepts.push(new ObjectComplement("ComplementOf" + name, args));
		firstVisit = false;
	}

	@Override
	public void visit(OWLObjectIntersectionOf ce) {
		if(!firstVisit)
			return;
		Set<Concept> args = new HashSet<Concept>();
		ce.operands().forEach(nc -> {
			if(nc.isOWLClass())
				args.add(OWL2FOKITranslator.findOrCreateConcept(nc.asOWLClass(), ontology));
			else {
				walk(nc, ontology);
				args.add(getConcept());
			}
		});
		String name = constructName(args);
		concepts.push(new ObjectIntersection("IntersectionOf" + name, args));
		firstVisit = false;
	}

	// translates a nested expression with a fresh visitor; the result ends up on the shared stack
	public void walk(OWLClassExpression ce, Ontology ontology) {
	    // A new visitor is used because this one is already handling the outer expression; the new
	    // visitor's own firstVisit guard lets it translate only ce and push the result on the
	    // shared stack.
	    OWLObjectWalker walker = new OWLObjectWalker(Collections.singleton(ce));
        OWL2FOKIClassExpressionVisitor visitor = new OWL2FOKIClassExpressionVisitor(ontology);
        walker.walkStructure(visitor);
	}
	
	// a filler with no FOKI concept (one-of, has-value) leaves the restriction without an argument
	private Set<Concept> translateFiller(OWLClassExpression filler) {
		Set<Concept> args = new HashSet<Concept>();
		if(filler.isOWLClass())
			args.add(OWL2FOKITranslator.findOrCreateConcept(filler.asOWLClass(), ontology));
		else {
			walk(filler, ontology);
			// Checked before popping because unsupported fillers push nothing; the restriction
			// then gets an empty argument set and a bare name such as SomeValuesFrom.
			if(!concepts.isEmpty())
				args.add(getConcept());
		}
		return args;
	}

	/**
	 * Joins short names, each prefixed with an underscore, in HashSet iteration order, so with
	 * several arguments the order is not fixed: {A, B} can give _A_B or _B_A, and an empty set
	 * gives an empty string.
	 */
	private String constructName(Set<Concept> args) {
		StringBuilder builder = new StringBuilder();
		for(Concept c: args) {
			builder.append("_");
			builder.append(c.getShortName());			
		}
		return builder.toString();
	}
}
