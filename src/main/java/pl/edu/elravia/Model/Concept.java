/*
 * Represents an ontology class with its attributes, instances, equivalence and disjointness links,
 * and its place in a generalization hierarchy. The hierarchy is held as Generalization edges:
 * beingParent lists the edges where this concept is the parent and beingChild those where it is
 * the child, and Generalization's constructor fills both sides. The traversal methods walk these
 * edges recursively, and the upward walks skip anonymous parents. translate emits a class
 * declaration, while translateConcept yields the class expression that the anonymous subclasses
 * override.
 */
package pl.edu.elravia.Model;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javafx.util.Pair;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataFactory;

public class Concept extends NamedElement implements Serializable {

    protected Set<Attribute> attributes = new HashSet<>();
    protected Set<Concept> disjointWith = new HashSet<>();
    protected Set<Concept> equivalentTo = new HashSet<>();
    protected Set<Instance> instances = new HashSet<>();
    /**
     * Edges pointing down to direct children; the downward traversals read only this set.
     */
    protected Set<Generalization> beingParent = new HashSet<>();
    /**
     * Edges pointing up to direct parents; the upward traversals and findMaxDepth read only this
     * set.
     */
    protected Set<Generalization> beingChild = new HashSet<>();
    protected boolean isAnonymous = false;

    /**
     * The no-argument form gives an empty name and an empty shortName.
     */
    public Concept() {
        super("");
        this.shortName = "";
    }

    public Concept(String name){
        super(name);
    }

    public Concept(String name, IRI iri){
        super(name, iri);
    }

    public void addAttribute(Attribute atr){
        attributes.add(atr);
    }

    public Set<Attribute> getAttributes(){
        return this.attributes;
    }

    public Set<Instance> getInstances(){
        return this.instances;
    }

    public void addInstance(Instance instance){
        this.instances.add(instance);
    }

    @Override
    public String getShortName() {
        return shortName;
    }

    public Set<Generalization> getBeingParent() {
        return beingParent;
    }

    public Set<Generalization> getBeingChild() {
        return beingChild;
    }

    public Set<Concept> getEquivalentTo() {
        return equivalentTo;
    }

    public void addEquivalentTo(Concept c){
        this.equivalentTo.add(c);
    }

    public void addDisjointWith(Concept c){
        this.disjointWith.add(c);
    }

    public Set<Concept> getDisjointWith() {
        return disjointWith;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    public OWLAxiom translate(OWLDataFactory df){
        OWLClass owlClass = df.getOWLClass(this.getIri());
        OWLAxiom axiom = df.getOWLDeclarationAxiom(owlClass);
        return axiom;
    }

    public OWLClassExpression translateConcept(OWLDataFactory df) {
        return df.getOWLClass(this.getIri());
    }

    /**
     * The result holds all descendants plus this concept itself.
     */
    public Set<Concept> getAllChildren() {
        Set<Concept> result = new HashSet<>();
        findAllChildren(this, result);
        result.add(this);
        return result;
    }

    private void findAllChildren(Concept parent, Set<Concept> children) {
        for (Generalization g : parent.getBeingParent()) {
            Concept child = g.getChild();
            // add returns false for a concept already collected, so a descendant reachable by two
            // paths is walked once, and a cycle stops instead of recursing forever.
            if (children.add(child)) {
                findAllChildren(child, children);
            }
        }
    }

    public Set<Concept> getAllParents() {
        Set<Concept> result = new HashSet<>();
        findAllParents(this, result);
        result.add(this);
        return result;
    }

    /**
     * Anonymous parents, such as restrictions used as superclasses, are neither collected nor
     * walked through, so ancestors reached only through them are not found.
     */
    private void findAllParents(Concept child, Set<Concept> parents) {
        for (Generalization g : child.getBeingChild()) {
            Concept parent = g.getParent();
            if (parent.isAnonymous) {
                continue;
            }
            if (parents.add(parent)) {
                findAllParents(parent, parents);
            }
        }
    }

    // this concept is included with depth 1
    public Set<Pair<Concept, Integer>> getAllChildrenWithDepth() {
        Set<Pair<Concept, Integer>> result = new HashSet<>();
        result.add(new Pair<>(this, 1));
        findAllChildrenWithDepth(this, result, 2);
        return result;
    }

    /**
     * Direct children get depth 2, grandchildren 3, and so on. There is no visited check and the
     * pairs differ by depth, so if B is a child of A and C is a child of both, A's result holds
     * (C,2) and (C,3); a cycle here would recurse without end.
     */
    private void findAllChildrenWithDepth(Concept parent, Set<Pair<Concept, Integer>> children, int depth) {
        for (Generalization g : parent.getBeingParent()) {
            Concept child = g.getChild();
            children.add(new Pair<>(child, depth));
            findAllChildrenWithDepth(child, children, depth + 1);
        }
    }

    /**
     * Ancestors get negative depths, -2 for direct parents and -3 for grandparents; unlike the
     * children variant, this concept itself is not included.
     */
    public Set<Pair<Concept, Integer>> getAllParentsWithDepth() {
        Set<Pair<Concept, Integer>> result = new HashSet<>();
        findAllParentsWithDepth(this, result, -2);
        return result;
    }

    private void findAllParentsWithDepth(Concept child, Set<Pair<Concept, Integer>> parents, int depth) {
        for (Generalization g : child.getBeingChild()) {
            Concept parent = g.getParent();
            if (parent.isAnonymous) {
                continue;
            }
            parents.add(new Pair<>(parent, depth));
            findAllParentsWithDepth(parent, parents, depth - 1);
        }
    }

    private Set<Pair<Concept, Integer>> getAllParentsWithMaxDepth() {
        Set<Pair<Concept, Integer>> result = new HashSet<>();
        findAllParentsWithMaxDepth(this, result, 1);
        return result;
    }

    /**
     * Counts upward from 1 for direct parents, so each pair's value is the length of the path that
     * reached it.
     */
    private void findAllParentsWithMaxDepth(Concept child, Set<Pair<Concept, Integer>> parents, int depth) {
        for (Generalization g : child.getBeingChild()) {
            Concept parent = g.getParent();
            if (parent.isAnonymous) {
                continue;
            }
            parents.add(new Pair<>(parent, depth));
            findAllParentsWithMaxDepth(parent, parents, depth + 1);
        }
    }

    /**
     * Gives the length of the longest chain of named ancestors, or 0 when there is none. Example:
     * for A subclass of B subclass of C, the pairs are (B,1) and (C,2), so A.findMaxDepth()
     * returns 2; the pair with a null key is only a fallback for an empty set.
     */
    public int findMaxDepth() {
        Set<Pair<Concept, Integer>> parents = getAllParentsWithMaxDepth();
        Pair<Concept, Integer> zero = new Pair<>(null, 0);
        Integer result = parents.stream()
                .max(Comparator.comparing(Pair<Concept, Integer>::getValue))
                .orElse(zero)
                .getValue();
        return result;
    }
}
