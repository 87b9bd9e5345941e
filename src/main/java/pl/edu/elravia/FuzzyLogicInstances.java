/*
 * Aligns instances between a source and a target OWL ontology and scores the result against a
 * reference alignment. Each test folder holds both ontologies, a candidate alignment and a
 * reference alignment. Concept and property pairs from the candidate alignment are turned into
 * per-pair similarity metrics for every instance pair. In one mode these metrics are written to a
 * text file. In the other, stored metrics are read back and classified by a fuzzy inference
 * system. That mode writes the chosen pairs as an alignment and prints precision, recall, accuracy
 * and f-measure. The current folder, the property map and the metric totals are static state
 * shared by all methods.
 */
package pl.edu.elravia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Scanner;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.sourceforge.jFuzzyLogic.FIS;

import org.apache.commons.text.similarity.LongestCommonSubsequenceDistance;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLOntology;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.edu.elravia.Model.Attribute;
import pl.edu.elravia.Model.Concept;
import pl.edu.elravia.Model.Instance;
import pl.edu.elravia.Model.Ontology;
import pl.edu.elravia.Model.Property;
import pl.edu.elravia.Model.PropertyType;
import pl.edu.elravia.Model.Relation;
import pl.edu.elravia.Services.OWL2InputOutputService;

public class FuzzyLogicInstances {
	
	/**
	 * Never read by the code shown.
	 */
	private static final String glossary = "glossary.csv";
	
	/**
	 * Single-folder mode reads files straight from the given folder. Range mode visits zero-padded
	 * subfolders and averages the metrics at the end.
	 */
	public static void main(String[] args) {
		// Must run first because it sets the static options (folder, fuzzy_only, fromNr, toNr,
		// output flags) that everything below reads.
		printHelp(args);
		// An empty fromNr means no range arguments were given.
		if (fromNr.length() > 0) {
			// Both bounds must be integers, otherwise parseInt throws NumberFormatException before
			// any test runs.
			int fromTest = Integer.parseInt(fromNr);
			int toTest = Integer.parseInt(toNr);
			for (int nr = fromTest; nr <= toTest; nr++) {
				// Three-digit padding: nr 7 gives "007", so the folder used is folder/007; 1000
				// would give "1000".
				String formatted = String.format("%03d", nr);
				// tmpPath must be set before processOntologies because every file read or written
				// in the test is resolved against it.
				tmpPath = folder + "/" + formatted;
				String pathFirst = tmpPath + "/" + "onto_source.owl";
				String pathSecond = tmpPath + "/" + "onto_target.owl";
				String logMapMapping = tmpPath + "/" + "mappings.rdf";
				String benchmarkMapping = tmpPath + "/" + "refalign.rdf";
				processOntologies(pathFirst, pathSecond, logMapMapping, benchmarkMapping);
			}
			// The number of tests in the range is the divisor for the averages, e.g. 1..3 gives 3.
			printGlobalMetrics(toTest - fromTest + 1);
		}
		else {
			String pathFirst = folder + "/" + "onto_source.owl";
			String pathSecond = folder + "/" + "onto_target.owl";
			String logMapMapping = folder + "/" + "mappings.rdf";
			String benchmarkMapping = folder + "/" + "refalign.rdf";
			// In single-folder mode all output files go next to the inputs.
			tmpPath = folder;
			processOntologies(pathFirst, pathSecond, logMapMapping, benchmarkMapping);
		}
	}

		
	/**
	 * Exactly two arguments select a single folder, and four select a range. One argument or three
	 * print the usage line and end the JVM with status 0. With more than four, the extra arguments
	 * are ignored.
	 */
	public static void printHelp(String[] args) {
		if (args.length < 2 || args.length == 3) {
			System.out.println("java -jar -Xmx2048m FOKI2.jar ontology_folder fuzzy_only [fromNr toNr]");
			System.out.println("e.g. java -jar -Xmx2048m FOKI2.jar c:/tmp/onto true 1 3");
			System.exit(0);
		}
		// args[1] goes through Boolean.parseBoolean, so anything other than "true" (any case)
		// means false.
		folder = args[0];
		fuzzy_only = Boolean.parseBoolean(args[1]);
		silent_mode = true;
		
		if (args.length > 2) {
			fromNr = args[2];
			toNr = args[3];
		}
		else {
			fromNr = "";
			toNr = "";
		}
		// These output switches are fixed here, whatever the arguments. Suspected pairs go into
		// the written alignment, and the false positive and negative lists are not printed.
		fpositive = false;
		fnegative = false;
		with_suspected = true;
	}

	/**
	 * Parses an alignment RDF file into one BasicMapping per Cell element, keeping both entity
	 * IRIs and the measure.
	 */
	private static List<BasicMapping> readBasicMappings(String inputFile) throws Exception {
        File fXmlFile = new File(inputFile);
        List<BasicMapping> result = new ArrayList<>();
       
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // external entities and DTDs are not resolved
        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        // Any malformed XML makes parse throw, and processOntologies then stops the whole run.
        Document doc = dBuilder.parse(inputFile);
        
        doc.getDocumentElement().normalize(); 
       
        // Matches Cell elements anywhere in the document, not only under a map element.
        NodeList nList = doc.getElementsByTagName("Cell");
      
        for (int temp = 0; temp < nList.getLength(); temp++) {
            Node nNode = nList.item(temp);
        
        	   
            if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                Element eElement = (Element) nNode;

                // A Cell without entity1, entity2 or measure makes item(0) null, and the next call
                // throws NullPointerException.
                Element entity1 = (Element) eElement.getElementsByTagName("entity1").item(0);
                // The factory is not namespace-aware by default, so the attribute is looked up by
                // its literal qualified name "rdf:resource".
                String entity1Str = entity1.getAttribute("rdf:resource");
                Element entity2 = (Element) eElement.getElementsByTagName("entity2").item(0);
                String entity2Str = entity2.getAttribute("rdf:resource");
                Element value = (Element) eElement.getElementsByTagName("measure").item(0);
                // The measure text must be a plain decimal such as 0.63; surrounding whitespace is
                // accepted by parseDouble.
                double val = Double.parseDouble(value.getTextContent());
                BasicMapping mapping = new BasicMapping(entity1Str, entity2Str, val);
                result.add(mapping);
            }
        }
        return result;
    }
	
	/**
	 * Both modes read both ontologies and both alignments. fuzzy_only=false computes and stores
	 * raw metrics in metrics2.txt. fuzzy_only=true reloads that file, classifies the pairs, and
	 * writes and scores the alignment. So a folder must be run in the first mode before the
	 * second.
	 */
	private static void processOntologies(String pathFirst, String pathSecond, String logMapMapping,
			String benchmarkMapping) {
		try {	
			Ontology first = readOntology(pathFirst);
			Ontology second = readOntology(pathSecond);
			// The reference alignment serves only as the gold standard for instance pairs.
			List<BasicMapping> benchmarkAll = readBasicMappings(benchmarkMapping);
			List<InstanceMapping> benchmarkInstances = extractInstanceMappings(benchmarkAll, first, second);
			List<BasicMapping> basicMappings = readBasicMappings(logMapMapping);
			// The same list of mappings is filtered twice. Entries naming properties become
			// property mappings, and entries naming concepts become concept mappings; the rest are
			// dropped.
			List<PropertyMapping> propMappingsLogMap = extractPropMappings(basicMappings, first, second);
			List<ConceptMapping> conceptMappingsLogMap = extractConceptMappings(basicMappings, first, second);
			if (!fuzzy_only) {
				// propMappingMap must be built before candidate search, because calcLambdaAttr
				// reads it for every pair.
				propMappingMap = buildPropMappingMap(propMappingsLogMap, first, second);
				List<InstanceMapping> instanceMappings = findCandidateInstanceMappings(first, second, conceptMappingsLogMap, propMappingsLogMap);
				// Stores the raw metrics before classification, so the stored file never carries
				// the fuzzy result.
				saveDataToFile(instanceMappings, "metrics2.txt");
				// The classification here is neither written nor scored.
				calculateFuzzyValues(instanceMappings, conceptMappingsLogMap);
			} else {
				// propMappingMap is not rebuilt in this branch; the metrics that depend on it come
				// from the file.
				List<InstanceMapping> deserialized = readDataFromFile(first, second, "metrics2.txt");
	            calculateFuzzyValues(deserialized, conceptMappingsLogMap);
	            // Uses the ontology file paths stored by readOntology as the onto1 and onto2
	            // values.
	            writeFOKIAlignment(first.getPath(), second.getPath(), deserialized);
				calcMetrics(deserialized, benchmarkInstances, first, second);
			}
		}catch(Exception e) {
			// Any failure in any step ends the JVM with status 1, so the remaining tests in a
			// range are not run.
			e.printStackTrace();
			System.exit(1);
		}
		
	}

		

	private static void correctValues(List<InstanceMapping> deserialized, Ontology first, Ontology second) {
		for (InstanceMapping m : deserialized) {
			double sim_sum = m.sim_atr + m.sim_rel;
			m.lambda_attr = (sim_sum > 0.0) ? sim_sum / (m.atr_count + m.rel_count) : 0.0;
			m.common_part_atr = calcCommAtrPart(m.first.getShortName(), m.second.getShortName(), first, second);
		}
	}



	/**
	 * Each side's name is looked up first among the ontology's attributes, then among its
	 * relations, by full name. A mapping is kept only when both sides resolve.
	 */
	private static List<PropertyMapping> extractPropMappings(List<BasicMapping> basicMappings, Ontology first,
			Ontology second) {
		List<PropertyMapping> result = new ArrayList<>();
		for (BasicMapping mapping: basicMappings) {
			Property p1, p2;
			Optional<Attribute> concept1Op = first.attributes.stream().filter(c -> c.getName().equals(mapping.from)).findAny();
			if(!concept1Op.isPresent()) {
				// Only reached when no attribute carries the name.
				Optional<Relation> rel1 = first.relations.stream().filter(c -> c.getName().equals(mapping.from)).findAny();
				if (!rel1.isPresent())
					continue;
				p1 = rel1.get();
			} else
				p1 = concept1Op.get();
			
				
			Optional<Attribute> concept2Op = second.attributes.stream().filter(c -> c.getName().equals(mapping.to)).findAny();
			if(!concept2Op.isPresent()) {
				Optional<Relation> rel2 = second.relations.stream().filter(c -> c.getName().equals(mapping.to)).findAny();
				if (!rel2.isPresent())
					continue;
				p2 = rel2.get();
			} else
				p2 = concept2Op.get();
			
			// The measure from the candidate alignment is kept as the property pair's confidence.
			PropertyMapping map = new PropertyMapping(p1, p2, mapping.value);
			result.add(map);
		}
		return result;
	}

	/**
	 * Keeps only mappings whose both names are concepts, matched by full name. The ConceptMapping
	 * constructor then gathers the relatives used by the class metrics.
	 */
	private static List<ConceptMapping> extractConceptMappings(List<BasicMapping> basicMappings, Ontology first, Ontology second) {
		List<ConceptMapping> result = new ArrayList<>();
		for (BasicMapping mapping: basicMappings) {
			Optional<Concept> concept1Op = first.concepts.stream().filter(c -> c.getName().equals(mapping.from)).findAny();
			if(!concept1Op.isPresent()) {
				continue;
			}
			Optional<Concept> concept2Op = second.concepts.stream().filter(c -> c.getName().equals(mapping.to)).findAny();
			if(!concept2Op.isPresent()) {
				continue;
			}
			ConceptMapping map = new ConceptMapping(concept1Op.get(), concept2Op.get(), mapping.value);
			result.add(map);
		}
		return result;
	}

	/**
	 * Turns the reference alignment into instance pairs, matched by full name in each ontology. A
	 * pair is dropped when either name is not an instance.
	 */
	private static List<InstanceMapping> extractInstanceMappings(List<BasicMapping> basicMappings, Ontology first, Ontology second) {
		List<InstanceMapping> result = new ArrayList<>();
		for (BasicMapping mapping: basicMappings) {
			Optional<Instance> instancesOp1 = first.instances.stream()
					.filter(instance -> instance.getName().equals(mapping.from)).findAny();
			if(!instancesOp1.isPresent()) {
				continue;
			}
			Optional<Instance> instancesOp2 = second.instances.stream().filter(c -> c.getName().equals(mapping.to)).findAny();
			if(!instancesOp2.isPresent()) {
				continue;
			}
			InstanceMapping map = new InstanceMapping(instancesOp1.get(), instancesOp2.get());
			// The reference measure is kept in lambda; calcMetrics compares pairs only by name.
			map.lambda = mapping.value;
			result.add(map);
		}
		return result;
	}

	
	/**
	 * Name-containment score: 1.0 for equal short names. When one name is a prefix of the other it
	 * is the shorter length over the longer, e.g. "Tom" and "Tomasz" give 3/6 = 0.5. Otherwise it
	 * is 0.0.
	 */
	private static double calcLambdaIdent(Instance instance1, Instance instance2) {
		if (instance1.getShortName().equals(instance2.getShortName())) return 1.0;
		// An empty short name is a prefix of everything and yields 0/length = 0.0.
		if (instance1.getShortName().startsWith(instance2.getShortName())) return (double) instance2.getShortName().length() / instance1.getShortName().length(); 
		if (instance2.getShortName().startsWith(instance1.getShortName())) return (double) instance1.getShortName().length() / instance2.getShortName().length();
		return 0.0;
		
	}
	
	
	/**
	 * Loads an OWL file into the project's Ontology model, without annotation axioms, and records
	 * the file path on it.
	 */
	private static Ontology readOntology(String path) throws Exception {
		OWL2InputOutputService service = new OWL2InputOutputService();
    	OWLOntology inputOWLOntology = service.readOWLOntology(path);
    	// Collected into a list first so the removal does not change the axiom stream being read.
    	List<OWLAxiom> toRemove = inputOWLOntology.axioms().filter(a -> a.isAnnotationAxiom()).collect(Collectors.toList());
    	inputOWLOntology.remove(toRemove);
    	inputOWLOntology.importsClosure();
    	Ontology FOKIOntology = service.walk(inputOWLOntology);
		FOKIOntology.setPath(path);
    	// Runs after setPath on the walked model, so the inference step sees the complete model.
    	service.inferreLackData(FOKIOntology);
    	return FOKIOntology;
	}

	/**
	 * Fills the metric fields of one candidate pair. The property and name scores are always
	 * computed. The class scores are computed only when one of those is positive, because the
	 * caller discards the pair otherwise.
	 */
	private static void calcMetrics(Instance i1, Instance i2, Ontology first, Ontology second,
			List<ConceptMapping> con_mapping, List<PropertyMapping> prop_mapping, InstanceMapping im) {
		// Must run before calcZbieznoscProp, which reads the all_atr count this call stores in im.
		im.lambda_attr = calcLambdaAttr(i1, i2, first, second, im, prop_mapping);
		im.lambda_ident = calcLambdaIdent(i1, i2);
		if (im.lambda_attr > 0.0 || im.lambda_ident > 0.0) {
			// Concepts named "UKNOWN123" are not counted as real classes here or in
			// calcZbieznoscKlas.
			long par1 = i1.getConcepts().stream().filter(g -> !g.getShortName().equals("UKNOWN123")).count();
			long par2 = i2.getConcepts().stream().filter(g -> !g.getShortName().equals("UKNOWN123")).count();
			// 1.0 only when both instances have at least one counted concept.
			im.has_cl = (par1 != 0 && par2 != 0) ? 1.0 : 0.0;
			im.zbieznosc_prop = calcZbieznoscProp(i1, i2, im);
			im.lambda_c = calcLambdaC(i1, i2, con_mapping);
			im.zbieznosc_klas = calcZbieznoscKlas(i1, i2, con_mapping);
		}
	}

    /**
     * Writes one fixed-layout text record per pair through InstanceMapping.save, and
     * readDataFromFile parses it back. Closing flushes the file.
     */
    private static void saveDataToFile(List<InstanceMapping> mapping, String name) throws IOException {
    	PrintWriter out = writeObjectToFile(name);
    	mapping.forEach(m -> m.save(out));
    	out.close();
    }

	/**
	 * Tests every pair in the cross product of the two instance sets, so the cost grows with the
	 * product of their sizes. The result keeps only pairs with a positive property or name score.
	 */
	private static List<InstanceMapping> findCandidateInstanceMappings(Ontology first, Ontology second, List<ConceptMapping> con_mapping, List<PropertyMapping> prop_mapping) throws IOException {
		int counter = 0;
		List<InstanceMapping> result = new ArrayList<>();
		for (Instance i1: first.instances) {
			for (Instance i2: second.instances) {
				// Such pairs are skipped before counting, so the counter counts only pairs that
				// were scored.
				if (i1.getProperties().isEmpty() || i2.getProperties().isEmpty()) // instance without attributes is not important
					continue;
				// printHelp always sets silent_mode, so the progress line is not printed in the
				// runs shown.
				counter++;
				if (counter % 100 == 0 && !silent_mode)
					System.out.println("Counter = " + counter);	
				InstanceMapping im = new InstanceMapping(i1, i2);
				calcMetrics(i1, i2, first, second, con_mapping, prop_mapping, im);
				if (im.lambda_attr <= 0.0 && im.lambda_ident <= 0.0)
					continue; // if both these values are zero, we have no information about similarity
				result.add(im);
			}
		}
		return result;
	}

	/**
	 * Plain value similarity between two instances, used when comparing relation ranges. It
	 * averages calcAttrSimilarity over every mapped property pair both instances have. Unlike
	 * calcLambdaAttr, it does not split by property type.
	 */
	private static double calcLambdaAttr_sim(Instance i1, Instance i2, Ontology first, Ontology second,
			List<PropertyMapping> prop_mapping) {
		double common_atr = 0;
		int atr_all = 0;
		Set<String> prop_i1 = i1.getProperties();
		Set<String> prop_i2 = i2.getProperties();	
		// Property names of i1 are translated through propMappingMap, which must already be built.
		for (String p1: prop_i1) {
			if (propMappingMap.containsKey(p1)) {
				Set<String> mappedProp = propMappingMap.get(p1);
				
				for (String p2: mappedProp) {
					if (prop_i2.contains(p2)) {
						List<String> v1 = i1.getValue(p1);
						List<String> v2 = i2.getValue(p2);
						double sim = calcAttrSimilarity(v1, v2);
						common_atr += sim;
						atr_all++;
					}
				}
				
			}
		}
		// With no mapped pair, 0.0/0 yields NaN. The caller's sim > actual_max test is false for
		// NaN, so such pairs add nothing there.
		return common_atr / atr_all;
	}
	

	

	/**
	 * Symmetric best-match average of two instance sets. Each instance on either side contributes
	 * its best score against the other side, and the sum is divided by the total count. Example:
	 * {a,b} vs {c} with best scores a=0.8, b=0.2, c=0.8 gives 1.8/3 = 0.6.
	 */
	private static double calcInstanceSimilarity(Set<Instance> i1, Set<Instance> i2, Ontology first, Ontology second,
			List<PropertyMapping> prop_mapping) {
		double res = 0;
		for (Instance e1: i1) {
			double actual_max = 0;
			for (Instance e2 : i2) {	
				double sim = calcLambdaAttr_sim(e1,  e2, first, second, prop_mapping);
				if (sim > actual_max)
					actual_max = sim;
			}
			res += actual_max;
		}
		// The second pass repeats the match from the other side, so the result does not depend on
		// argument order.
		for (Instance e1: i2) {
			double actual_max = 0;
			for (Instance e2 : i1) {	
				double sim = calcLambdaAttr_sim(e2,  e1, first, second, prop_mapping);
				if (sim > actual_max)
					actual_max = sim;
			}
			res += actual_max;
		}
		// Two empty sets give 0.0/0, which is NaN.
		return res / (i1.size() + i2.size());
	}
	


	private static final LongestCommonSubsequenceDistance lcsDistance = new LongestCommonSubsequenceDistance();
	/**
	 * The commons-text distance equals len1 + len2 - 2·LCS. Subtracting both lengths and dividing
	 * by -2 recovers the LCS length, which is then divided by the longer length. Example: "abcd"
	 * vs "abd" gives distance 1, then 1-4-3 = -6, then 3, then 3/4 = 0.75.
	 */
	private static double stringSim(String s1, String s2) {
		int distance = lcsDistance.apply(s1, s2);
		distance -= s1.length();
		distance -= s2.length();
		double sim = distance / -2.0;
		// Two empty strings give a zero divisor and a NaN result, which the max loops in
		// calcAttrSimilarity ignore.
		int maxLength = ((s1.length() > s2.length()) ? s1.length() : s2.length());
		return sim / maxLength; // normalization
	}
	
	/**
	 * Same symmetric best-match average as calcInstanceSimilarity, over value strings with
	 * stringSim. Example: ["abcd"] vs ["abd","x"] has best scores 0.75, 0.75 and 0, so 1.5/3 =
	 * 0.5.
	 */
	private static double calcAttrSimilarity(List<String> v1, List<String> v2) {
		double res = 0;
		for (String e1: v1) {
			double actual_max = 0;
			for (String e2 : v2) {	
				double sim = stringSim(e1, e2);
				if (sim > actual_max)
					actual_max = sim;
			}
			res += actual_max;
		}
		for (String e1: v2) {
			double actual_max = 0;
			for (String e2 : v1) {	
				double sim = stringSim(e1, e2);
				if (sim > actual_max)
					actual_max = sim;
			}
			res += actual_max;
		}
		// Two empty value lists give 0.0/0, which is NaN.
		return res / (v1.size() + v2.size());
	}
	/**
	 * Builds a map from first-ontology property short names to the second-ontology short names
	 * they may match. Sub-relations are expanded on both sides and inverse relations are carried
	 * over. Only the first mapping seen for a property name is processed. putIfAbsent keeps the
	 * earliest entry for any key.
	 */
	private static Map<String, Set<String>> buildPropMappingMap(List<PropertyMapping> prop_mapping, Ontology first,
			Ontology second) {
		Map<String, Set<String>> result = new HashMap<>();
		for (PropertyMapping map: prop_mapping) {
			String propName = map.first.getShortName();
			if (!result.containsKey(propName)) {
				// An attribute in the first ontology maps to the target's relation subtree, or to
				// the target name alone when the target is not a relation.
				if (findAttr(propName, first)) {
					Set<Relation> childrenSecond = findSubRelations(map.second.getShortName(), second);
					Set<String> relNames = childrenSecond.stream().map(r -> r.getShortName()).collect(Collectors.toSet());
					if (relNames.isEmpty())
						relNames.add(map.second.getShortName());
					result.putIfAbsent(propName, relNames);
				}
				else {
					// For a relation, the named relation and each of its sub-relations get an
					// entry. When the first name is not a relation here, the set is empty and
					// nothing is added.
					Set<Relation> childrenFirst = findSubRelations(map.first.getShortName(), first);
					Set<Relation> childrenSecond = findSubRelations(map.second.getShortName(), second);
					// Each source sub-relation maps to the whole target subtree, or to the bare
					// target name when the target is not a relation in the second ontology.
					for(Relation rel: childrenFirst) {
							if (!childrenSecond.isEmpty())
								result.putIfAbsent(rel.getShortName(), childrenSecond.stream().map(r -> r.getShortName()).collect(Collectors.toSet()));
							else {
								Set<String> relNames = new HashSet<>();
								relNames.add(map.second.getShortName());
								result.putIfAbsent(rel.getShortName(), relNames);
							}
						}
					// The inverse of each source sub-relation maps to the inverses of the target
					// subtree. It is skipped when none exist.
					for(Relation rel: childrenFirst) {
						Relation inverse = rel.getInverseTo();
						if (inverse != null) {
							Set<Relation> childrenInverseSecond = findSubRelationsInverse(map.second.getShortName(), second);
							if (!childrenInverseSecond.isEmpty())
								result.putIfAbsent(inverse.getShortName(), childrenInverseSecond.stream().map(r -> r.getShortName()).collect(Collectors.toSet()));
						}
					}
				}
			}
		}
		return result;
	}




	/**
	 * Matches by short name only.
	 */
	private static boolean findAttr(String attrName, Ontology ontology) {
		return ontology.attributes.stream().anyMatch(a -> a.getShortName().equals(attrName));
	}

	/**
	 * Returns the relation with this short name together with every relation that has it among all
	 * its parents. The result is empty when no relation has that name.
	 */
	private static Set<Relation> findSubRelations(String propName, Ontology ontology) {
		Set<Relation> children = new HashSet<>();
		// With several relations sharing a short name, findAny picks one of them.
		Optional<Relation> rel = ontology.relations.stream().filter(a -> a.getShortName().equals(propName)).findAny(); 
		if (rel.isPresent()) {
			children.add(rel.get());
			for (Relation child: ontology.relations) {
				Set<Relation> parents = child.getAllParents();
				if (parents.stream().anyMatch(r -> r.getShortName().equals(propName)))
					children.add(child);
			}
		}
		return children;
	}
	
	/**
	 * Inverse counterpart of findSubRelations: it collects the inverse of the named relation and
	 * the inverses of all relations below it. The result is empty when the relation is missing or
	 * has no inverse.
	 */
	private static Set<Relation> findSubRelationsInverse(String propName, Ontology ontology) {
		Set<Relation> children = new HashSet<>();
		Optional<Relation> rel = ontology.relations.stream().filter(a -> a.getShortName().equals(propName)).findAny(); 
		if (rel.isPresent()) {
			Relation inverse = rel.get().getInverseTo();
			if (inverse != null) {
				children.add(inverse);
				for (Relation child: ontology.relations) {
					Set<Relation> parents = child.getAllParents();
					if (parents.stream().anyMatch(r -> r.getShortName().equals(propName))) {
						inverse = child.getInverseTo();
						if (inverse != null)
							children.add(inverse);
					}
				}
			}
		}
		return children;
	}




	private static int calcCommAtrPart(String name1, String name2, Ontology first, Ontology second) {
		int com_atr_part = 0;
		Instance i1 = first.instances.stream().filter(i -> i.getShortName().equals(name1)).findAny().get();
		Instance i2 = second.instances.stream().filter(i -> i.getShortName().equals(name2)).findAny().get();
		Set<String> prop_i1 = i1.getProperties();
		Set<String> prop_i2 = i2.getProperties();	
		for (String p1: prop_i1) {
			if (propMappingMap.containsKey(p1)) {
				Set<String> mappedProp = propMappingMap.get(p1);
				boolean found = false;
				for (String p2: mappedProp) {
					if (prop_i2.contains(p2)) {
						PropertyType t1 = i1.getPropType(p1);
						PropertyType t2 = i2.getPropType(p2);
						if (t1 == t2 && t1 == PropertyType.INST || t1 != t2) {
							List<String> v1 = i1.getValue(p1);
							List<String> v2 = i2.getValue(p2);
							com_atr_part += v1.stream().filter(v2::contains).count();
						}
					}
					
				}
				
			}
		}
		return com_atr_part;
	}

	
	/**
	 * Main property score for a pair. Every mapped property pair that both instances have is
	 * compared. The sum of the similarities is divided by the number of i1 properties that found
	 * at least one counterpart. Because the sum counts every matched pair and the divisor counts
	 * each p1 once, the result can exceed 1. Example: one p1 matching two p2 at 0.9 gives 1.8/1.
	 * The counts and partial sums go into imap for the fuzzy stage.
	 */
	private static double calcLambdaAttr(Instance i1, Instance i2, Ontology first, Ontology second, InstanceMapping imap, List<PropertyMapping> prop_mapping) {
		double common_prop = 0;
		int prop_all = 0;
		int max_sim = 0;
		double sim_atr = 0;
		double sim_rel = 0;
		int all_atr = 0;
		int all_rel = 0;
		Set<String> prop_i1 = i1.getProperties();
		Set<String> prop_i2 = i2.getProperties();	
		for (String p1: prop_i1) {
			if (propMappingMap.containsKey(p1)) {
				Set<String> mappedProp = propMappingMap.get(p1);
				boolean found = false;
				// One p1 can map to several p2 through propMappingMap, and each one present in i2
				// adds a comparison.
				for (String p2: mappedProp) {
					if (prop_i2.contains(p2)) {
						PropertyType t1 = i1.getPropType(p1);
						PropertyType t2 = i2.getPropType(p2);
						// && binds tighter than ||, so value comparison runs when both types are
						// INST or when the types differ. The else branch handles equal types other
						// than INST.
						if (t1 == t2 && t1 == PropertyType.INST || t1 != t2) {
							List<String> v1 = i1.getValue(p1);
							List<String> v2 = i2.getValue(p2);
							double sim = calcAttrSimilarity(v1, v2);
							common_prop += sim;
							sim_atr += sim;
							all_atr++;
							if (sim == 1.0) max_sim++;
						}
						else {
							// Collects the range instances of i1's assertions of p1 where i1 is
							// the domain, and compares them with i2's ranges for p2 by value
							// similarity.
							Set<Instance> ranges1 = i1
									.getDomains()
									.stream()
									.filter(ri -> ri.getRelation().getShortName().equals(p1) 
													&& ri.getDomain() == i1)
									.map(ri -> ri.getRange()).collect(Collectors.toSet());
							Set<Instance> ranges2 = i2
									.getDomains()
									.stream()
									.filter(ri -> ri.getRelation().getShortName().equals(p2) 
													&& ri.getDomain() == i2)
									.map(ri -> ri.getRange()).collect(Collectors.toSet());
							double sim = calcInstanceSimilarity(ranges1, ranges2, first, second, prop_mapping);
							common_prop += sim;
							sim_rel += sim;
							all_rel++;
							if (sim == 1.0) max_sim++;
						}
						// found makes prop_all count each p1 once, however many p2 matched it.
						if (found) continue;
						prop_all++;
						found = true;
					}
					
				}
				
			}
		}
		// all_atr is the number of matched i1 properties. atr_count and rel_count are the number
		// of compared pairs in each branch.
		imap.all_atr = prop_all;
		imap.max_sim = max_sim;
		imap.sim_atr = sim_atr;
		imap.sim_rel = sim_rel;
		imap.atr_count = all_atr;
		imap.rel_count = all_rel;
		
		// 0.0 when nothing matched, which lets the caller drop the pair.
		return (prop_all > 0) ? common_prop / prop_all : 0.0;
	}
	
	
	// metoda nieuzywana w obecnej wersji kodu
	private static PropertyMapping findPropMapping(String p1, List<String> relNames, Ontology first,
			List<PropertyMapping> prop_mapping) {
		if (!relNames.stream().anyMatch(s -> s.equals(p1))) {
			for (PropertyMapping map: prop_mapping) {
				if (map.first.getShortName().equals(p1))
					return map;
			}
		}
		else {
			Relation relation = first.relations.stream().filter(a -> a.getShortName().equals(p1)).findAny().get();
			Set<Relation> parents = relation.getAllParents();
			List<String> names = parents.stream().map(r -> r.getShortName()).collect(Collectors.toList());
			for (PropertyMapping map: prop_mapping) {
				if (names.stream().anyMatch(n -> n.equals(map.first.getShortName())))
					return map;
			}
		}
		return null;
	}

	private static String findMatchedPropIfAny(String p2, Instance i2, Ontology second) {
		Set<String> prop = i2.getProperties();
		if (prop.contains(p2))
			return p2;
		for (String property: prop) {
			Optional<Relation> relationO = second.relations.stream().filter(a -> a.getShortName().equals(property)).findAny();
			if (relationO.isPresent()) {
				Set<Relation> parents = relationO.get().getAllParents();
				parents.add(relationO.get());
				List<String> parNames = parents.stream().map(p -> p.getShortName()).collect(Collectors.toList());
				if (parNames.contains(p2))
					return property;
			}
		}
		return null;
	}
	

	/**
	 * Overlap of the property sets: matched properties over the union size estimated as |P1| +
	 * |P2| - matched. Example: 3 and 4 properties with 2 matched give 2/5 = 0.4. all_atr must
	 * already be filled by calcLambdaAttr.
	 */
	private static double calcZbieznoscProp(Instance i1, Instance i2, InstanceMapping mapping) {
		int common = mapping.all_atr;
		int all = i1.getProperties().size() + i2.getProperties().size() - common;
		if (all > 0)
			return (double) common / all;
		else return 0;
	}

	/**
	 * Mean confidence of the distinct concept mappings linking the two instances' classes. It is
	 * 0.0 when none link them.
	 */
	private static double calcLambdaC(Instance i1, Instance i2, List<ConceptMapping> con_mapping) {
		Set<ConceptMapping> mappings = findConceptMappings(i1, i2, con_mapping);
		double sum = mappings.stream().mapToDouble(ConceptMapping::getLambda).sum();
		if (!mappings.isEmpty())
			return sum / mappings.size();
		else return 0.0;
	}

	/**
	 * Share of both instances' counted concepts that fall inside the relatives of the linking
	 * concept mappings. Example: i1 has A and B, i2 has C, and the mappings cover A and C, giving
	 * 2/3.
	 */
	private static double calcZbieznoscKlas(Instance i1, Instance i2, List<ConceptMapping> con_mapping) {
		double result = 0.0;
		Set<ConceptMapping> mappings = findConceptMappings(i1, i2, con_mapping);
		if (mappings.isEmpty())
			return 0.0;
		// Each side is checked against its own ontology's relatives: first_relatives for i1,
		// second_relatives for i2.
		Set<Concept> mapped_first = findMappedConceptChildren(mappings.stream().collect(Collectors.toList()), true);
		Set<Concept> mapped_second = findMappedConceptChildren(mappings.stream().collect(Collectors.toList()), false);
		int all = 0;
		int common = 0;
		for(Concept c1: i1.getConcepts()) {
			if (c1.getShortName().equals("UKNOWN123")) continue;
			all++;
			if (mapped_first.contains(c1))
				common++;
		}
		for(Concept c2: i2.getConcepts()) {
			if (c2.getShortName().equals("UKNOWN123")) continue;
			all++;
			if (mapped_second.contains(c2))
				common++;
		}
		if (all > 0)
			return (double) common / all;
		else return 0;
	}
	
	/**
	 * A concept mapping links the two instances when some class of instance1 is among its
	 * first-side relatives and some class of instance2 is among its second-side relatives.
	 * Relatives are the concept itself plus its parents and children. The set removes duplicates
	 * found through several classes.
	 */
	private static Set<ConceptMapping> findConceptMappings(Instance instance1, Instance instance2,
			List<ConceptMapping> con_mapping) {
		Set<ConceptMapping> mappings = new HashSet<ConceptMapping>();
		for (Concept owner: instance1.getConcepts()) {
			con_mapping
					.stream()
					.filter(m -> m.first_relatives.contains(owner))
					.forEach(matched -> {
				instance2.getConcepts().forEach(owner2 -> {
					if (matched.second_relatives.contains(owner2)) 
						mappings.add(matched);
				});
				
			});
		}
		return mappings;
	}

	/**
	 * Union of the first-side or second-side relatives of every given mapping, chosen by the flag.
	 */
	private static Set<Concept> findMappedConceptChildren(List<ConceptMapping> con_mapping, boolean firstOntology) {
		Set<Concept> result = new HashSet<Concept>();
		for (ConceptMapping map: con_mapping) {
			Set<Concept> children = firstOntology ? map.first_relatives : map.second_relatives;
			
			result.addAll(children);
		}
		return result;
	}

	/**
	 * Scores one test against the reference pairs, matched by short names. Only the equivalent
	 * type is a positive answer. A reference pair counts as missed when it is absent or classified
	 * inequality, while a suspected pair counts as neither found nor missed. The result lists are
	 * static and keep growing across a range run.
	 */
	private static void calcMetrics(List<InstanceMapping> calculated, List<InstanceMapping> test, Ontology first, Ontology second) {
		System.out.println(first.getPath() + "  " + second.getPath());
		int TP = 0;
		int TN = 0;
		int FP = 0;
		int FN = 0;
		// true positive
		// true negative
		// false positive
		InstanceMapping found;
		// The TN counted in this loop is replaced after the false-negative pass.
		for (InstanceMapping relCalc: calculated) {
			if (relCalc.type == Type.equivalent && checkIfIncluded(relCalc, test)) {
				TP++;
				truepositive.add(relCalc);
			} else
			if (relCalc.type == Type.inequality && !checkIfIncluded(relCalc, test)) {
				TN++;
				truenegative.add(relCalc);
			} else
			if (relCalc.type == Type.equivalent && !checkIfIncluded(relCalc, test)) {
				FP++;
				falsepositive.add(relCalc);
			}
		}
		// false negative
		for (InstanceMapping testMap:test) {
			// Several computed pairs with the same names resolve to the first one.
			found = findIfIncluded(testMap, calculated);
			if (found == null || found.type == Type.inequality) {
				if (found != null) {
					falsenegative.add(found);
				}
				FN++;
			}				
		}
		// True negatives are all possible instance pairs minus the other three counts. Example:
		// 10×10 pairs with TP=8, FP=2, FN=4 give TN = 86.
		TN = first.instances.size() * second.instances.size() - TP - FP - FN;
		
		// printHelp sets fpositive and fnegative to false, so these lists are not printed in the
		// runs shown.
		if (fpositive && !silent_mode) {
			System.out.println("FALSE POSITIVES ");
			falsepositive.forEach(e -> System.out.println(e));
		}
		if (fnegative && !silent_mode) {
			System.out.println("FALSE NEGATIVES ");
			falsenegative.forEach(e -> System.out.println(e));
		}
		
		printMetrics(TP, TN, FP, FN);
	}

	/**
	 * Prints one test's confusion counts and derived measures and adds the measures to the range
	 * totals. Example: TP=8, FP=2, FN=4 give precision 0.8, recall 0.667 and f-measure ≈ 0.727.
	 * With TP+FP = 0 the precision is 0.0/0, which is NaN.
	 */
	private static void printMetrics(int TP, int TN, int FP, int FN) {
		double precision = 1.0 * TP / (TP + FP);
		double recall = 1.0 * TP / (TP + FN);
		double accuracy = 1.0 * (TP + TN) / (TP + TN + FP + FN);
		double fMeasure = 2 * precision * recall / (precision + recall);
		
		// These sums are read by printGlobalMetrics. Only the fuzzy_only branch reaches this
		// method.
		GP += precision;
		GR += recall;
		GA += accuracy;
		GM += fMeasure;
		
		System.out.println("TP \tTN \tFP \tFN");
		System.out.println(TP + "\t" + TN + "\t" + FP + "\t" + FN);
		System.out.println("Precision \t Accuracy \t Recall \t f-Measure");
		System.out.println(precision + "\t" + accuracy + "\t" + recall + "\t" + fMeasure);
		System.out.println();
	}

	/**
	 * Averages each summed measure over the count of tests. A single NaN test makes that average
	 * NaN.
	 */
	private static void printGlobalMetrics(int count) {
		double precision = GP / count;
		double recall = GR / count;
		double accuracy = GA / count;
		double fMeasure = GM / count;
		System.out.println("======================");
		System.out.println("AVG Precision \t AVG Accuracy \t AVG Recall \t AVG f-Measure");
		System.out.println(precision + "\t" + accuracy + "\t" + recall + "\t" + fMeasure);
	}
	

	/**
	 * Match by short names of both instances, not full IRIs.
	 */
	private static boolean checkIfIncluded(InstanceMapping map, List<InstanceMapping> test) {
		for (InstanceMapping m: test) {
			if (m.first.getShortName().equals(map.first.getShortName()) && m.second.getShortName().equals(map.second.getShortName()))
				return true;
		}
		return false;
	}

	/**
	 * Same test as checkIfIncluded but returns the first match, or null.
	 */
	private static InstanceMapping findIfIncluded(InstanceMapping map, List<InstanceMapping> test) {
		for (InstanceMapping m: test) {
			if (m.first.getShortName().equals(map.first.getShortName()) && m.second.getShortName().equals(map.second.getShortName()))
				return m;
		}
		return null;
	}
	
	/**
	 * Picks the type from the fuzzy memberships. calculateFuzzyValues sets _3 equal to _4 and
	 * leaves _1 at -1.0. So equivalent means the equivalent membership is above the independent
	 * one. A tie gives suspected, e.g. 0.4 and 0.4, or 0 and 0. A lower equivalent membership
	 * gives inequality.
	 */
	private static Type calcType(InstanceMapping map) {
		if (map.fuzzyLambda_4 >= map.fuzzyLambda_3 && map.fuzzyLambda_4 > map.fuzzyLambda_2 && map.fuzzyLambda_4 > map.fuzzyLambda_1)
			return Type.equivalent;
		else if (map.fuzzyLambda_3 >= map.fuzzyLambda_2 && map.fuzzyLambda_3 > map.fuzzyLambda_1)
			return Type.suspected;
		else
			return Type.inequality;
	}
	
	private static void checkRules(InstanceMapping map) {
		map.lambda = 1.0;
		if (map.hasClass() && !map.lam()) {
			map.type = Type.inequality;
		} else if (map.pr_h() && (map.pc() || map.lam() || map.atrSim() || map.relSim()|| map.maxsim())) {
			map.type = Type.equivalent;
		} else if (map.pc() && (map.maxsim() || map.atrSim())) {
			map.type = Type.equivalent;
		} else {
			map.type = Type.inequality;
		}
	}

	private static void runRuleSystem(List<InstanceMapping> mappings) {
		mappings.forEach(m -> checkRules(m));
	}
	
	/**
	 * Classifies every pair. A pair whose instances both have classes but whose class agreement is
	 * weak is set to inequality without running the inference system. Every other pair feeds seven
	 * normalized inputs to the loaded FIS, and the defuzzified output becomes lambda.
	 */
	private static void calculateFuzzyValues(List<InstanceMapping> mappings, List<ConceptMapping> con_mapping) {
		// The path is relative, so it resolves against the JVM's working directory. One FIS
		// instance is reused for all pairs.
		FIS fis = FIS.load("fis/FOKI_INST0.fcl", true);
		int counter = 0;
		for (InstanceMapping map: mappings) {
			counter++;
			if(counter % 100 == 0 && !silent_mode)
				System.out.println("FUZZ :" + counter);
			// These pairs keep their previous lambda and their -1.0 memberships.
			if (map.hasClass() && !map.lam()) {
				map.type = Type.inequality;
				continue;
			}			
			fis.setVariable("PRSIM", map.lambda_attr);
			fis.setVariable("CPR", map.zbieznosc_prop);
			// Share of matched properties with exact similarity; e.g. max_sim 2 and all_atr 4 give
			// 0.5.
			double maxsim = (map.all_atr > 0) ? (double) map.max_sim / map.all_atr : 0.0;
			fis.setVariable("MAXSIM", maxsim);
			// Combined class input: mean concept-mapping confidence times class overlap, e.g. 0.8
			// × 0.5 = 0.4. lam() compares the same product with 0.6.
			double lam = map.lambda_c * map.zbieznosc_klas;
			fis.setVariable("CCO", lam);
			// Integer-valued count over matched properties; it stays 0 unless common_part_atr was
			// filled.
			double partsim = (map.all_atr > 0) ? map.common_part_atr / map.all_atr : 0.0;
			fis.setVariable("PARTSIM", partsim);
			// Mean per-pair similarity of each branch of calcLambdaAttr; 0.0 when the branch had
			// no pairs.
			double atrSim = (map.atr_count > 0) ? map.sim_atr / map.atr_count : 0.0;
			double relSim = (map.rel_count > 0) ? map.sim_rel / map.rel_count : 0.0;
			fis.setVariable("ASIM", atrSim);
			fis.setVariable("RSIM", relSim); 
			// All seven inputs are set just before, so no value carries over from the previous
			// pair.
			fis.evaluate();
			map.lambda = fis.getVariable("con").getValue();
			map.fuzzyLambda_4 = fis.getVariable("con").getMembership("equivalent");
			// Copying keeps the >= test in calcType's suspected branch satisfied exactly on ties.
			map.fuzzyLambda_3 = map.fuzzyLambda_4;
			map.fuzzyLambda_2 = fis.getVariable("con").getMembership("independent");
			map.type = calcType(map);
 		}
	}
	
	private static void serializeData(List<InstanceMapping> mappings) throws IOException, ClassNotFoundException {
		FileOutputStream fileOutputStream = new FileOutputStream(tmpPath + "/results.txt");
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
        objectOutputStream.writeObject(mappings);
        objectOutputStream.flush();
        objectOutputStream.close();
	}

	/**
	 * Opens a UTF-8 text file under tmpPath, overwriting it. The outer writer flushes on each
	 * println. The caller must close it.
	 */
	private static PrintWriter writeObjectToFile(String name) throws IOException {
		OutputStream os = new FileOutputStream(tmpPath + "/" + name);
	    PrintWriter pw = new PrintWriter(new OutputStreamWriter(os, "UTF-8"));
	    return new PrintWriter(pw, true);
	}
	
	/**
	 * Writes the pairs typed equivalent, and also suspected ones when with_suspected is set, as an
	 * alignment RDF file in tmpPath. The file is overwritten.
	 */
	private static void writeFOKIAlignment(String uri1, String uri2, List<InstanceMapping> mappings) throws IOException {
		OutputStream os = new FileOutputStream(tmpPath + "/FOKI_refalign.rdf");
	    PrintWriter pw = new PrintWriter(new OutputStreamWriter(os, "UTF-8"));
	    PrintWriter out = new PrintWriter(pw, true);
	    out.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
	    out.println("<rdf:RDF xmlns=\"http://knowledgeweb.semanticweb.org/heterogeneity/alignment#\" xmlns:align=\"http://knowledgeweb.semanticweb.org/heterogeneity/alignment#\" xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema#\">");
	    out.println("<Alignment>");
	    out.println("<xml>yes</xml>");
	    out.println("<level>0</level>");
	    out.println("<type>**</type>");
	    // The values are inserted as given, here the ontology file paths.
	    out.println("<onto1>" + uri1 + "</onto1>");
	    out.println("<onto2>" + uri2 + "</onto2>");
	    int counter = 0;
	    for(InstanceMapping m: mappings) {
	    	// printHelp sets with_suspected to true, so suspected pairs are written too in the
	    	// runs shown.
	    	if ((with_suspected && (m.type == Type.equivalent || m.type == Type.suspected))
	    			|| (!with_suspected && m.type == Type.equivalent)) {
	    		counter++;
	    		m.saveXML(out);
	    	}
	    }
	    if (!silent_mode)
	    	System.out.println("Zapisano mapowań: " + counter);
    	out.println("</Alignment>");
	    out.println("</rdf:RDF>");
	    out.close();
	}
	
	private static void serializeObject(InstanceMapping mapping, boolean first) throws IOException {
		
		if (first) {
			FileOutputStream fileOutputStream = new FileOutputStream(tmpPath + "/results.txt");
	        ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
	        objectOutputStream.writeObject(mapping);
	        objectOutputStream.close();
	    }
		else {
			FileOutputStream fileOutputStream = new FileOutputStream(tmpPath + "/results.txt", true);
		    ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream) {
		        @Override
		        protected void writeStreamHeader() throws IOException {
		            super.writeStreamHeader();
		            this.reset();
		        }
		    };
		    objectOutputStream.writeObject(mapping);
		    objectOutputStream.close();
		}
	}

	
		
	/**
	 * Reads the records written by saveDataToFile until no token is left. The trailing blank line
	 * of the last record holds no token, so the loop ends cleanly. The ontologies must be the ones
	 * the file was written from.
	 */
	private static List<InstanceMapping> readDataFromFile(Ontology first, Ontology second, String name) throws IOException {
		List<InstanceMapping> result = new ArrayList<>();
		String path = tmpPath + "/" + name;
		FileInputStream fileInputStream = new FileInputStream(path);
		Scanner sc = new Scanner(fileInputStream);
		int counter = 0;
		while (sc.hasNext()) {
			counter++;
			if (counter % 100 == 0 && !silent_mode)
				System.out.println("Read: " + counter);
			// Consumes exactly one 16-line record; a truncated file makes nextLine throw.
			InstanceMapping mapping = InstanceMapping.read(first, second, sc);
			result.add(mapping);
		}
		fileInputStream.close();
        sc.close();
        return result;
	}

	private static List<InstanceMapping> deserializeData() throws IOException, ClassNotFoundException {
		String path = tmpPath + "/results.txt"; 
		FileInputStream fileInputStream = new FileInputStream(path);
        ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
		List<InstanceMapping>  l = (List<FuzzyLogicInstances.InstanceMapping>) objectInputStream.readObject();
		objectInputStream.close();
		return l;
	}
	/**
	 * Folder of the current test; every file helper resolves names against it.
	 */
	static String tmpPath;
	/**
	 * Output switches; printHelp overwrites all of them.
	 */
	private static boolean fpositive = false;
	private static boolean fnegative = false;
	private static boolean with_suspected = false;
	private static boolean fuzzy_only = false;
	/**
	 * Suppresses the progress lines and the saved-pair count.
	 */
	private static boolean silent_mode = true;
	private static List<InstanceMapping> allGoodMappings = new ArrayList<>();
	/**
	 * Built per test in the fuzzy_only=false branch and read by the property metrics; a range run
	 * replaces it for each folder.
	 */
	private static Map<String, Set<String>> propMappingMap = null;
	
	/**
	 * Set from the command line; fromNr and toNr are empty in single-folder mode.
	 */
	private static String folder;
	private static String fromNr;
	private static String toNr;
	
	// 0 - nietożsamościowy oraz konflikt 
	// 1 - podejrzenie o tożsamości
	// 2 - tożsamościowy
	private static List<InstanceMapping> truepositive = new ArrayList<>();
	/**
	 * Result lists filled by calcMetrics, never cleared between tests.
	 */
	private static List<InstanceMapping> truenegative = new ArrayList<>();
	private static List<InstanceMapping> falsepositive = new ArrayList<>();
	private static List<InstanceMapping> falsenegative = new ArrayList<>();
	/**
	 * Running sums of precision, recall, accuracy and f-measure across tests.
	 */
	private static double GP;
	private static double GR;
	private static double GA;
	private static double GM;
	
	/**
	 * One Cell of an alignment file: full entity names and the measure value.
	 */
	static class BasicMapping {
		String from;
    	String to;
    	double value;
    	
    	BasicMapping(String from, String to, double value) {
    		this.from = from;
    		this.to = to;
    		this.value = value;
    	}
    }
	
	
	/**
	 * A confirmed concept pair with its confidence and the related-concept sets used to link
	 * instances through class hierarchies.
	 */
	static class ConceptMapping {
		Concept first;
		Concept second;
		double lambda;
		/**
		 * Replaced in the constructor by the sets built from the concept hierarchy.
		 */
		Set<Concept> first_relatives = new HashSet<>();
		Set<Concept> second_relatives = new HashSet<>();
		ConceptMapping(Concept first, Concept second, double val) {
			this.first = first;
			this.second = second;
			this.lambda = val;
			
			// Each side's set holds the concept's children, its parents and the concept itself.
			this.first_relatives = first.getAllChildren();
			this.first_relatives.addAll(first.getAllParents());
			this.first_relatives.add(first);
			
			second_relatives = second.getAllChildren();
			second_relatives.addAll(second.getAllParents());
			second_relatives.add(second);
		}
		@Override
		public String toString() {
			return first.getShortName() + " " + second.getShortName() + " " + Double.toString(lambda); 
		}
		public double getLambda() {
			return lambda;
		}
		
	}
	/**
	 * A property pair with its confidence; either side may be an attribute or a relation.
	 */
	static class PropertyMapping {
		Property first;
		Property second;
		double val;
		
		PropertyMapping(Property firstProp, Property secondProp, double value) {
			this.first = firstProp;
			this.second = secondProp;
			this.val = value;
		}
		
		@Override
		public String toString() {
			return first.getShortName() + " " + second.getShortName();
		}
		
	}
	
	/**
	 * Metrics, fuzzy outputs and final type for one candidate instance pair; instances are
	 * referenced directly, not by name.
	 */
	public static class InstanceMapping implements Serializable {
		Instance first;
		Instance second;
		int all_atr;  // ilość atrybutów zmapowanych
		int max_sim; //ilość mapowań o similarity 1.0
		double common_part_atr; //ilość wspólnych wartości 
		double has_cl;  //  czy obie instancje mają klasę
		double lambda_ident; // czy nazwy się zawierają
		double lambda_c; // średnia lambda mapowań klas
		double lambda_attr; // lambda dla atrybutów
		double zbieznosc_prop; //miara zbieznosci proprties
		double zbieznosc_klas = 0.0; // miara zbieżności klas
		double sim_atr; // all similarity for atributes
		double sim_rel;  // all similarity for relations
		double atr_count; // ilość mapowań dla atributów
		double rel_count; // ilość mapowań dla relacji
		
		double lambda; // wyliczone przez system wnioskowania
		/**
		 * fuzzyLambda and fuzzyLambda_1 are not set by the code shown, so they keep -1.0.
		 */
		double fuzzyLambda = -1.0;
		double fuzzyLambda_1 = -1.0;
		double fuzzyLambda_2 = -1.0;
		double fuzzyLambda_3 = -1.0;
		double fuzzyLambda_4 = -1.0;
		
		/**
		 * none until calculateFuzzyValues assigns a type.
		 */
		Type type = Type.none;
		
		InstanceMapping(Instance first, Instance second) {
			this.first = first;
			this.second = second;
		}
		
		/**
		 * Parses one record in the order save writes it. Instances are resolved by short name, and
		 * get() throws when a name is absent.
		 */
		private static InstanceMapping read(Ontology first, Ontology second, Scanner in) {
			String i1_name = in.nextLine();
			String i2_name = in.nextLine();
			InstanceMapping mapping = new InstanceMapping(first.instances.stream().filter(i -> i.getShortName().equals(i1_name)).findAny().get(), 
					second.instances.stream().filter(i -> i.getShortName().equals(i2_name)).findAny().get());
			String tmp = in.nextLine();
			mapping.all_atr = Integer.parseInt (tmp);
			tmp = in.nextLine();
			mapping.max_sim = Integer.parseInt (tmp);
			tmp = in.nextLine();
			mapping.has_cl = Double.parseDouble (tmp);
			tmp = in.nextLine();
			mapping.lambda_ident = Double.parseDouble (tmp);
			tmp = in.nextLine();
			mapping.lambda_c = Double.parseDouble (tmp);
			tmp = in.nextLine();
			mapping.lambda_attr = Double.parseDouble (tmp);
			tmp = in.nextLine();
			mapping.zbieznosc_prop = Double.parseDouble (tmp);
			tmp = in.nextLine();
			mapping.zbieznosc_klas = Double.parseDouble (tmp);
			tmp = in.nextLine();
			mapping.sim_atr = Double.parseDouble (tmp);
			tmp = in.nextLine();
			mapping.sim_rel = Double.parseDouble (tmp);
			tmp = in.nextLine();
			mapping.atr_count = Double.parseDouble (tmp);
			tmp = in.nextLine();
			mapping.rel_count = Double.parseDouble (tmp);
			// The last numeric line is common_part_atr as written by save.
			tmp = in.nextLine();
			mapping.lambda = Double.parseDouble (tmp);
			// Copying restores common_part_atr; lambda is overwritten later by the fuzzy stage for
			// pairs that reach it.
			mapping.common_part_atr = mapping.lambda;
			tmp = in.nextLine(); // pusta linia
			
			return mapping;
		}
		/**
		 * Line-per-value layout that read parses in the same order. Double.toString does not
		 * depend on locale, so parseDouble reads the values back.
		 */
		private void save(PrintWriter out) {		
			String i1_name = first.getShortName();
			String i2_name = second.getShortName();
			out.println(i1_name);
			out.println(i2_name);
			out.println(Integer.toString(all_atr));
			out.println(Integer.toString(max_sim));
			out.println(Double.toString(has_cl));
			out.println(Double.toString(lambda_ident));
			out.println(Double.toString(lambda_c));
			out.println(Double.toString(lambda_attr));
			out.println(Double.toString(zbieznosc_prop));
			out.println(Double.toString(zbieznosc_klas));
			out.println(Double.toString(sim_atr));
			out.println(Double.toString(sim_rel));
			out.println(Double.toString(atr_count));
			out.println(Double.toString(rel_count));
			out.println(Double.toString(common_part_atr));
			out.println();
		}
		/**
		 * Emits one map/Cell block for the alignment file using full instance names.
		 */
		private void saveXML(PrintWriter out) {	
			// example
			/*<map>
		    <Cell>
		          <entity1 rdf:resource="http://www.geneontology.org/obo_xml/d1-001_t1-001_extr_s.owl#Tuberculosis"/>
		          <entity2 rdf:resource="http://www.geneontology.org/obo_xml/d1-001_t1-001_extr_t.owl#Tuberculosis"/>
		          <relation>=</relation>
		          <measure rdf:datatype="http://www.w3.org/2001/XMLSchema#float">0.6346842</measure>
		        </Cell>
		      </map>*/
			StringBuffer sb = new StringBuffer();
			sb.append("<map>\n");
			sb.append("\t<Cell>\n");
			sb.append("\t\t<entity1 rdf:resource="); sb.append("\""); sb.append(first.getName());
			sb.append("\""); sb.append("/>\n");
			sb.append("\t\t<entity2 rdf:resource="); sb.append("\""); sb.append(second.getName());
			sb.append("\""); sb.append("/>\n");
			sb.append("\t\t<relation>=</relation>\n");
			sb.append("\t\t<measure rdf:datatype=\"http://www.w3.org/2001/XMLSchema#float\">");
			// %.2f follows the default locale, so a decimal comma is turned back into a dot, e.g.
			// "0,63" becomes "0.63".
			sb.append(String.format("%.2f", lambda).replace(',', '.')); sb.append("</measure>\n");
			sb.append("\t</Cell>\n");
			sb.append("</map>\n");
			
			out.write(sb.toString());
		}
		/**
		 * Multi-line diagnostic dump used when printing false positives and negatives.
		 */
		@Override
		public String toString() {
			StringBuilder sb1 = new StringBuilder();
			for (Concept c: first.getConcepts()){sb1.append(c.getShortName() + " ");}
			StringBuilder sb2 = new StringBuilder();
			for (Concept c: second.getConcepts()){sb2.append(c.getShortName() + " ");}
			return first.getShortName() + ":" + sb1.toString() + "\n" + second.getShortName() + ":"
							+ sb2.toString() + "\n" + "Prop: " + Double.toString(lambda_attr) + " PropCons: " 
							+ Double.toString(zbieznosc_prop) + "\nMax Sim: " + max_sim + " All: " + all_atr +
							"\nAtrSimSum: " + sim_atr + " AtrCount: " + atr_count + " AtrSim: " + ((atr_count > 0 ? sim_atr/atr_count : 0.0)) +
							"\nRelSimSum: " + sim_rel + " RelCount: " + rel_count + " RelSim: " + ((rel_count > 0 ? sim_rel/rel_count : 0.0)) +
							"\nLambdaC:" + Double.toString(lambda_c) + " ConcCons: " + Double.toString(zbieznosc_klas) +
							"\nType: " + type + " Val = " + lambda + "\n";
		}
		
		/**
		 * True once calcMetrics found a counted class on both sides.
		 */
		boolean hasClass() {
	    	return has_cl > 0;
	    }
	    
	    /**
	     * Class-agreement product above 0.6; in calculateFuzzyValues, hasClass() with !lam()
	     * forces inequality.
	     */
	    boolean lam() {
	    	return lambda_c * zbieznosc_klas > 0.6;
	    }
	    
	    boolean pr_h() {
	    	return lambda_attr > 0.7;
	    }
	    
	    boolean pr_m() {
	    	return lambda_attr > 0.5;
	    }
	    
	    boolean pr_l() {
	    	return lambda_attr >= 0.25;
	    }
	    
	    boolean pc() {
	    	return zbieznosc_prop >= 0.7;
	    }
	    
	    boolean maxsim() {
	    	return ((double) max_sim) / all_atr > 0.5;
	    }
	    
	    boolean atrSim() {
			return (atr_count > 0) ? (sim_atr / atr_count > 0.5) : false;
		}
	    
		boolean relSim() {
			return (rel_count > 0) ? (sim_rel / rel_count > 0.3): false;
		}

	}
	
	/**
	 * Final pair classification; only equivalent counts as a match in calcMetrics, while suspected
	 * is also written to the alignment when with_suspected is set.
	 */
	enum Type {
		inequality, suspected, equivalent, none;
	}

	

}
