/*
 * Moves ontologies between the project's model and the OWL API through one manager. The read
 * methods load a document into owlOntology, and translateFokiToOWL rebuilds that stored ontology
 * from translated axioms, so a read must come first; saveOWLOntology writes an ontology and its
 * imports. walk converts back to the model, and the check and infer methods report or fill gaps.
 */
package pl.edu.elravia.Services;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.formats.FunctionalSyntaxDocumentFormat;
import org.semanticweb.owlapi.model.OWLAnnotation;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.model.OWLOntologyStorageException;
import org.semanticweb.owlapi.model.OWLRuntimeException;
import org.semanticweb.owlapi.model.RemoveOntologyAnnotation;
import org.semanticweb.owlapi.profiles.OWL2RLProfile;
import org.semanticweb.owlapi.profiles.OWLOntologyProfileWalker;
import org.semanticweb.owlapi.profiles.OWLProfileReport;

import pl.edu.elravia.Model.Attribute;
import pl.edu.elravia.Model.Ontology;
import pl.edu.elravia.Model.Relation;
import pl.edu.elravia.Translators.FOKI2OWL2Translator;
import pl.edu.elravia.Translators.OWL2RLProfileObjectVisitor;

public class OWL2InputOutputService {
	/**
	 * Shared by loading, translation and saving, so every ontology handled here lives in one
	 * manager.
	 */
	OWLOntologyManager manager = createManager();
	/**
	 * Null until a read method succeeds.
	 */
	OWLOntology owlOntology;
	
	private OWLOntologyManager createManager() {
		return OWLManager.createOWLOntologyManager();
	}
	
	
	/**
	 * Builds one entry per relation: a newline, the full name, then domain, range and short-name
	 * tokens, each ended by " ; ". If an inverse exists, a second line follows with domain and
	 * range swapped and the inverse's names. Domain and range must be set, since their short names
	 * are read unconditionally.
	 */
	public List<String> getRelationTokens(Ontology fokiOntology){
		List<String> result = new ArrayList<String>();
		for (Relation r : fokiOntology.relations) {
			String full_name = r.getName();
			String name = r.getShortName();
			String domain = r.getDomain().getShortName();
			String range = r.getRange().getShortName();
			
			StringBuilder tokens = new StringBuilder();
			tokens.append('\n');
			tokens.append(full_name);
			tokens.append(" ; ");
			tokens.append(getTokens(domain));
			tokens.append(" ; ");
			tokens.append(getTokens(range));
			tokens.append(" ; ");
			tokens.append(getTokens(name));
			tokens.append(" ; ");
			
			if(r.getInverseTo()!=null) {
				String inverse_full_name = r.getInverseTo().getName();
				String reverse_name = r.getInverseTo().getShortName();
				
				String reverse_name_tokens = getTokens(reverse_name);
				
				tokens.append('\n');
				tokens.append(inverse_full_name);
				tokens.append(" ; ");
				tokens.append(getTokens(range));
				tokens.append(" ; ");
				tokens.append(getTokens(domain));
				tokens.append(" ; ");
				tokens.append(reverse_name_tokens);
				tokens.append(" ; ");
			}
			System.out.println(tokens.toString());
			result.add(tokens.toString());
		}
		return result;
	}
	
	/**
	 * Returns the index of the first letter at or after index, skipping digits and symbols, or -1
	 * if none remains.
	 */
	private int findFirstLetterStartingFrom(int index, String str) {
		for(int pos = index; pos<str.length(); pos++) {
			if(Character.isLetter(str.charAt(pos))) {
				return pos;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the next underscore or uppercase index at or after index; with none, the loop leaves
	 * pos at str.length(), so the last word runs to the end.
	 */
	private int findWordBreakIndexStartingFrom(int index, String str) {
		int pos = index;
		for(pos = index; pos<str.length(); pos++) {
			if((str.charAt(pos) == '_')||Character.isUpperCase(str.charAt(pos))) {
				return pos;
			}
		}
		if(pos==str.length()) {
			return pos;
		}else
		return -1;
	}
	
	// Splits a camelCase or underscore-separated name into lowercase words, each followed by a space.
	private String getTokens(String str) {
		if(str.length()==0) {
			return "";
		}
		
		StringBuilder sb = new StringBuilder();
		int first = findFirstLetterStartingFrom(0, str);
		if(first == -1) {
			return "";
		}
		int last = -1;
		// Each pass cuts one word up to the next break, then jumps to the next letter, ending when
		// no letter remains. "is_part_of" breaks at 2 and 7, then at the end, giving "is part of
		// "; each capital starts a word, so "URL" gives "u r l ".
		do {
			last = findWordBreakIndexStartingFrom(first + 1, str);
			if(last != -1) {
				String part = str.substring(first, last).toLowerCase();
				sb.append(part);
				sb.append(' ');
				first = findFirstLetterStartingFrom(last, str);
			}
		} while(last != -1 && first != -1);
		
		return sb.toString();
	}
	
	/**
	 * Replaces every axiom of the ontology last read with the translation, returning that same
	 * object with its ID unchanged.
	 */
	public OWLOntology translateFokiToOWL(Ontology fokiOntology) {
		Stream<OWLAxiom> axiomsToAdd = FOKI2OWL2Translator.translate(fokiOntology, manager);
		
		return create(axiomsToAdd, owlOntology);
	}
	
	/**
	 * Writes functional syntax to path/name, then recursively saves each import into the same
	 * directory, named after the last segment of its ontology IRI. Checked exceptions inside the
	 * forEach lambda are rethrown as OWLRuntimeException or UncheckedIOException.
	 */
	public void saveOWLOntology(OWLOntology ontology, String path, String name) throws OWLOntologyCreationException, FileNotFoundException, OWLOntologyStorageException {
		File ontologyFile = new File(path + "/" +name);
		manager.saveOntology(ontology, new FunctionalSyntaxDocumentFormat(), new FileOutputStream(ontologyFile));
		manager.imports(ontology).forEach(i -> {
			try {
				saveOWLOntology(i, path, new File(i.getOntologyID().getOntologyIRI().get().toString()).getName());
			} catch (OWLOntologyCreationException | OWLOntologyStorageException e) {
				throw new OWLRuntimeException(e);
			} catch (FileNotFoundException e) {
				throw new UncheckedIOException(e);
			}
		});				
	}
	
	/**
	 * Like readOWLOntology but keeps the ontology-level annotations.
	 */
	public OWLOntology readOWLOntologyForHist(String path) throws OWLOntologyCreationException, IOException {
		File fileIn = new File(path);
		try (InputStream ontologyContent = new FileInputStream(fileIn)) {
			owlOntology = manager.loadOntologyFromOntologyDocument(ontologyContent);
		}
		
		return owlOntology;
	}
	
	public OWLOntology readOWLOntology(String path) throws OWLOntologyCreationException, IOException {
		File fileIn = new File(path);
		try (InputStream ontologyContent = new FileInputStream(fileIn)) {
			owlOntology = manager.loadOntologyFromOntologyDocument(ontologyContent);
		}
		List<OWLAnnotation> annotations = owlOntology.annotationsAsList();
		
		// Strips ontology-level annotations through the manager; axiom annotations stay.
		for(OWLAnnotation annotation : annotations) {
			RemoveOntologyAnnotation rm =  new RemoveOntologyAnnotation(owlOntology, annotation);
			manager.applyChange(rm);
		}
				
		return owlOntology;
	}
	
	public OWLProfileReport checkOntologyProfile(OWLOntology ontology) {
		OWL2RLProfile profile = new OWL2RLProfile();
		OWLProfileReport report = profile.checkOntology(ontology);
		return report;
	}
	
	/**
	 * Fills a missing domain from the inverse's range and a missing range from the inverse's
	 * domain, e.g. hasChild with inverse hasParent of range Person gets domain Person. Relations
	 * change in place in list order, so an earlier fill can feed a later inverse.
	 */
	public void inferreLackData(Ontology ontology) {
		for(Relation rel:ontology.relations) {
			if(rel.getDomain()==null) {
				Relation inverse = rel.getInverseTo();
				if (inverse!=null) {
					if(inverse.getRange() != null) {
						rel.setDomain(inverse.getRange());
					}
					// Set whenever an inverse exists, even if the inverse had nothing to copy.
					rel.setInferredSignature();
				}
			}
			if(rel.getRange()==null) {
				Relation inverse = rel.getInverseTo();
				if (inverse!=null) {
					if(inverse.getDomain() != null) {
						rel.setRange(inverse.getDomain());
					}
					rel.setInferredSignature();
				}
			}			
		}
		
		
	}
	
	/**
	 * An empty result means no gaps were found; attributes without types or owners get the same
	 * wording as relations.
	 */
	public List<String> checkOntologyCorrectness(Ontology ontology){
		List<String> result = new ArrayList<String>();
		
		for(Relation rel : ontology.relations) {
			if(rel.getDomain() == null || rel.getRange() == null) {
				result.add("Domain or range not defined for relation " + rel.getName());
			}
		}
		
		for(Attribute atr : ontology.attributes) {
			if(atr.getTypes().isEmpty() || atr.getOwners().isEmpty()) {
				result.add("Domain or range not defined for attribute " + atr.getName());
			}
		}
		
		
		
		return result;
	}
	
	public Ontology walk(OWLOntology ontology) {
		OWLOntologyProfileWalker ontologyWalker = new OWLOntologyProfileWalker(Collections.singleton(ontology));
        OWL2RLProfileObjectVisitor visitor = new OWL2RLProfileObjectVisitor(ontologyWalker);
        ontologyWalker.walkStructure(visitor);
        
		return visitor.getOntology();
	}
	
	/**
	 * Empties the given ontology of all axioms, then adds axiomsToAdd, changing it in place and
	 * returning the same object.
	 */
	public OWLOntology create(Stream<OWLAxiom> axiomsToAdd, OWLOntology ontology)
    {
        Stream<OWLAxiom> axiomsToRemove = ontology.axioms();
        ontology.removeAxioms(axiomsToRemove);
        ontology.addAxioms(axiomsToAdd);
        return ontology;
    }
}
