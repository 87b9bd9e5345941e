/*
 * Reads OWL files through OWL2InputOutputService into the FOKI Ontology model and checks concepts,
 * generalizations, relations with inferred signatures, attributes and instances. It translates
 * that model back to OWL, saves it and compares the reloaded axioms and signature with the source,
 * ignoring the extra concept's IRI. It also covers imports saved beside the output, OWL 2 RL
 * profile reports, missing domain or range messages, relation token strings and concept depth.
 * Small ontologies are written into a temporary folder from functional-syntax snippets.
 */
package pl.edu.elravia.Services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.AxiomType;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.profiles.OWLProfileReport;

import pl.edu.elravia.Model.Attribute;
import pl.edu.elravia.Model.Concept;
import pl.edu.elravia.Model.Generalization;
import pl.edu.elravia.Model.Instance;
import pl.edu.elravia.Model.NamedElement;
import pl.edu.elravia.Model.Ontology;
import pl.edu.elravia.Model.Relation;

class OWL2InputOutputServiceTest {

	private static final String SOURCE = "example/001/onto_source.owl";
	/**
	 * Opens the Ontology( block, which write closes by appending ")\n" after the axioms.
	 */
	private static final String PREFIX = "Prefix(:=<http://example.org/t#>)\nOntology(<http://example.org/t>\n";

	@TempDir
	Path tmp;

	/**
	 * walk builds the model and inferreLackData then completes it. The inverse-derived domains and
	 * ranges checked below are present only after the second call.
	 */
	private static Ontology model(OWL2InputOutputService service, String path) throws Exception {
		Ontology ontology = service.walk(service.readOWLOntology(path));
		service.inferreLackData(ontology);
		return ontology;
	}

	private String write(String name, String axioms) throws Exception {
		Path file = tmp.resolve(name);
		Files.writeString(file, PREFIX + axioms + ")\n");
		return file.toString();
	}

	/**
	 * Collectors.toMap throws IllegalStateException on a repeated short name, so every use also
	 * asserts short names are unique.
	 */
	private static <T extends NamedElement> Map<String, T> byShortName(Set<T> elements) {
		return elements.stream().collect(Collectors.toMap(NamedElement::getShortName, Function.identity()));
	}

	@Test
	void owlToFokiModel() throws Exception {
		Ontology ontology = model(new OWL2InputOutputService(), SOURCE);

		Map<String, Concept> concepts = byShortName(ontology.concepts);
		// values whose instance has, when read, no class owning the attribute go to the UKNOWN123 concept
		assertEquals(Set.of("Person", "Writer", "Book", "UKNOWN123"), concepts.keySet());
		assertEquals(1, ontology.generalizations.size());
		Generalization g = ontology.generalizations.iterator().next();
		assertEquals(concepts.get("Person"), g.getParent());
		assertEquals(concepts.get("Writer"), g.getChild());

		Map<String, Relation> relations = byShortName(ontology.relations);
		Relation hasAuthor = relations.get("hasAuthor");
		Relation wrote = relations.get("wrote");
		assertEquals(concepts.get("Book"), hasAuthor.getDomain());
		assertEquals(concepts.get("Writer"), hasAuthor.getRange());
		// hasAuthor's domain and range are declared, so its signature is not marked as inferred.
		assertFalse(hasAuthor.getInferredSignature());
		// wrote has no domain or range of its own: both come from its inverse
		assertEquals(hasAuthor, wrote.getInverseTo());
		assertEquals(concepts.get("Writer"), wrote.getDomain());
		assertEquals(concepts.get("Book"), wrote.getRange());
		assertTrue(wrote.getInferredSignature());

		Map<String, Attribute> attributes = byShortName(ontology.attributes);
		assertEquals(Set.of("name", "title", "year"), attributes.keySet());
		assertEquals(Set.of("xsd:integer"), attributes.get("year").getTypes());
		assertTrue(attributes.get("title").getOwners().contains(concepts.get("Book")));

		Map<String, Instance> instances = byShortName(ontology.instances);
		assertEquals(6, instances.size());
		Instance b1 = instances.get("b1");
		assertTrue(b1.getConcepts().contains(concepts.get("Book")));
		assertEquals(List.of("Pan Tadeusz"), b1.getValue("title"));
		assertEquals(List.of("1834"), b1.getValue("year"));
		// The object property hasAuthor is listed among b1's properties beside the data
		// properties, and its value is read as a list of strings just like theirs.
		assertEquals(Set.of("title", "year", "hasAuthor"), b1.getProperties());
		assertEquals(List.of("Adam Mickiewicz"), b1.getValue("hasAuthor"));
		assertEquals(3, ontology.relationInstances.size());
	}

	@Test
	void fokiModelToOwlKeepsAxiomsAndDatatypes() throws Exception {
		OWL2InputOutputService service = new OWL2InputOutputService();
		Ontology fokiOntology = model(service, SOURCE);
		OWLOntology translated = service.translateFokiToOWL(fokiOntology);
		service.saveOWLOntology(translated, tmp.toString(), "out.owl");

		File saved = tmp.resolve("out.owl").toFile();
		String text = Files.readString(saved.toPath());
		// Literals and ranges keep their declared datatype, such as "1834"^^xsd:integer, and none
		// is written as anyURI.
		assertFalse(text.contains("anyURI"), text);
		assertTrue(text.contains("\"1834\"^^xsd:integer"), text);
		assertTrue(text.contains("DataPropertyRange(:year xsd:integer)"), text);

		OWLOntology original = OWLManager.createOWLOntologyManager().loadOntologyFromOntologyDocument(new File(SOURCE));
		OWLOntology back = OWLManager.createOWLOntologyManager().loadOntologyFromOntologyDocument(saved);
		assertEquals(original.signature().collect(Collectors.toSet()), back.signature()
				.filter(e -> !e.getIRI().toString().equals("http://test")).collect(Collectors.toSet()));
		// Each axiom type is compared separately, and the type name is the failure message.
		for (AxiomType<?> type : List.of(AxiomType.SUBCLASS_OF, AxiomType.CLASS_ASSERTION,
				AxiomType.DATA_PROPERTY_ASSERTION, AxiomType.OBJECT_PROPERTY_ASSERTION,
				AxiomType.DATA_PROPERTY_RANGE, AxiomType.INVERSE_OBJECT_PROPERTIES)) {
			// besides what the UKNOWN123 concept (IRI http://test) adds
			assertEquals(original.axioms(type).collect(Collectors.toSet()), back.axioms(type)
					.filter(a -> a.classesInSignature().noneMatch(c -> c.getIRI().toString().equals("http://test")))
					.collect(Collectors.toSet()), type.getName());
		}
	}

	// fillers and operands are translated whole, and a datatype keeps its name
	@Test
	void complexClassesAndDatatypesComeBackUnchanged() throws Exception {
		OWL2InputOutputService service = new OWL2InputOutputService();
		// Each axiom nests a class expression inside another, and the last line uses a datatype
		// other than the ones in the example file.
		String path = write("complex.owl", "SubClassOf(:A ObjectAllValuesFrom(:p ObjectIntersectionOf(:B :C)))\n"
				+ "SubClassOf(:A ObjectSomeValuesFrom(:p ObjectComplementOf(:B)))\n"
				+ "SubClassOf(:A ObjectAllValuesFrom(:p ObjectUnionOf(:B :C)))\n"
				+ "SubClassOf(:D ObjectIntersectionOf(:B ObjectMinCardinality(1 :p :C)))\n"
				+ "DataPropertyRange(:n xsd:negativeInteger)\n");
		// Model, translation and save all go through one service instance.
		service.saveOWLOntology(service.translateFokiToOWL(model(service, path)), tmp.toString(), "out.owl");

		OWLOntology original = OWLManager.createOWLOntologyManager().loadOntologyFromOntologyDocument(new File(path));
		OWLOntology back = OWLManager.createOWLOntologyManager().loadOntologyFromOntologyDocument(tmp.resolve("out.owl").toFile());
		for (AxiomType<?> type : List.of(AxiomType.SUBCLASS_OF, AxiomType.DATA_PROPERTY_RANGE)) {
			assertEquals(original.axioms(type).collect(Collectors.toSet()), back.axioms(type).collect(Collectors.toSet()));
		}
	}

	// a nested expression with no FOKI concept is an error, and no earlier translation is left behind to stand in for it
	@Test
	void untranslatableOperandIsReported() throws Exception {
		// A union nested inside a universal restriction inside an intersection is accepted without
		// an exception.
		model(new OWL2InputOutputService(), write("union.owl",
				"SubClassOf(:A ObjectIntersectionOf(:B ObjectAllValuesFrom(:p ObjectUnionOf(:B :C))))\n"));
		String data = write("data.owl", "SubClassOf(:A ObjectIntersectionOf(:B DataSomeValuesFrom(:d xsd:integer)))\n");
		// A fresh service is used here, so nothing from the successful read above is reused.
		assertThrows(IllegalStateException.class, () -> model(new OWL2InputOutputService(), data));
	}

	// each imported ontology goes beside the saved one, named after its IRI
	@Test
	void importsAreSavedBesideTheOntology() throws Exception {
		OWL2InputOutputService service = new OWL2InputOutputService();
		Path imported = Files.writeString(tmp.resolve("in.owl"), "Ontology(<http://example.org/imported>\n"
				+ "Declaration(Class(<http://example.org/imported#B>)))\n");
		// The imported ontology is read first, through the same service instance, before the
		// ontology that imports it.
		service.readOWLOntology(imported.toString());
		OWLOntology main = service.readOWLOntology(write("main.owl", "Import(<http://example.org/imported>)\n"));
		service.saveOWLOntology(main, tmp.toString(), "out.owl");
		assertTrue(Files.readString(tmp.resolve("imported")).contains("Ontology(<http://example.org/imported>"));
	}

	@Test
	void profileReportsRlAndItsViolations() throws Exception {
		OWL2InputOutputService service = new OWL2InputOutputService();
		// The example ontology stays within OWL 2 RL.
		assertTrue(service.checkOntologyProfile(service.readOWLOntology(SOURCE)).isInProfile());

		// An existential restriction as a superclass falls outside OWL 2 RL, so the report must
		// list at least one violation.
		OWLProfileReport report = new OWL2InputOutputService().checkOntologyProfile(new OWL2InputOutputService()
				.readOWLOntology(write("exists.owl", "SubClassOf(:A ObjectSomeValuesFrom(:p :B))\n")));
		assertFalse(report.isInProfile());
		assertFalse(report.getViolations().isEmpty());
	}

	@Test
	void correctnessReportsMissingDomainOrRange() throws Exception {
		OWL2InputOutputService service = new OWL2InputOutputService();
		// full has both domain and range, so only noRange and the attribute size are reported.
		// Messages name each one by full IRI.
		Ontology ontology = model(service, write("partial.owl",
				"Declaration(ObjectProperty(:full))\nObjectPropertyDomain(:full :A)\nObjectPropertyRange(:full :B)\n"
				+ "Declaration(ObjectProperty(:noRange))\nObjectPropertyDomain(:noRange :A)\n"
				+ "Declaration(DataProperty(:size))\nDataPropertyDomain(:size :A)\n"));
		assertEquals(Set.of("Domain or range not defined for relation http://example.org/t#noRange",
				"Domain or range not defined for attribute http://example.org/t#size"),
				Set.copyOf(service.checkOntologyCorrectness(ontology)));
	}

	@Test
	void relationTokensSplitNamesAndIncludeInverse() throws Exception {
		OWL2InputOutputService service = new OWL2InputOutputService();
		Ontology ontology = model(service, write("tokens.owl",
				"ObjectPropertyDomain(:isWrittenBy :Book_Item)\nObjectPropertyRange(:isWrittenBy :BookAuthor)\n"
				+ "InverseObjectProperties(:isWrittenBy :hasWritten)\n"));
		// Each relation is written as a newline, then IRI, domain words, range words and name
		// words, each followed by " ; ". Camel case and underscores become lower-case words, each
		// followed by a space, which is why the double spaces appear. For example, Book_Item
		// becomes "book item ".
		String isWrittenBy = "\nhttp://example.org/t#isWrittenBy ; book item  ; book author  ; is written by  ; ";
		String hasWritten = "\nhttp://example.org/t#hasWritten ; book author  ; book item  ; has written  ; ";
		// Either order of the two relations is accepted, and hasWritten gets its inverse's domain
		// and range swapped.
		assertEquals(Set.of(isWrittenBy + hasWritten, hasWritten + isWrittenBy),
				Set.copyOf(service.getRelationTokens(ontology)));
	}

	@Test
	void conceptDepthIsLongestNamedParentChain() throws Exception {
		Ontology ontology = model(new OWL2InputOutputService(), write("depth.owl",
				"SubClassOf(:B :A)\nSubClassOf(:C :B)\nSubClassOf(:C ObjectSomeValuesFrom(:p :A))\n"));
		Map<String, Integer> depths = ontology.conceptsWithDepts().stream()
				.collect(Collectors.toMap(p -> p.getKey().getShortName(), p -> p.getValue()));
		// C reaches depth 2 through B. Its anonymous superclass ObjectSomeValuesFrom(:p :A) is not
		// a named parent, so it does not count.
		assertEquals(Map.of("A", 0, "B", 1, "C", 2), depths);
	}
}
