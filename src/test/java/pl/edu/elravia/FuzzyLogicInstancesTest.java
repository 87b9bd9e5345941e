/*
 * Drives the command-line entry point end to end. Each run starts a fresh JVM on the same
 * classpath, and the test checks its exit code and merged console output. The metrics run with
 * fuzzy_only false writes metrics2.txt. Later runs with true classify the pairs, write
 * FOKI_refalign.rdf and print confusion counts and scores. The tests check those files and printed
 * tables, both for one folder and for a numbered range of folders. A final test loads the FCL rule
 * base directly and checks that the "equivalent" term wins where the crisp rules say equivalent
 * and loses elsewhere.
 */
package pl.edu.elravia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sourceforge.jFuzzyLogic.FIS;

// main calls System.exit and keeps static state: each run is a child JVM, from the project root, on a copy of example/
class FuzzyLogicInstancesTest {

	/**
	 * Captures the fragment after '#' in an entity1 resource and in the entity2 resource that
	 * follows it, with only whitespace between them, so each match is one aligned pair.
	 */
	private static final Pattern CELL = Pattern.compile("entity1 rdf:resource=\"[^\"]*#(\\w+)\"/>\\s*<entity2 rdf:resource=\"[^\"]*#(\\w+)\"");

	@TempDir
	Path tmp;

	/**
	 * Uses the running JVM's own java binary and classpath. Output is read fully before waitFor so
	 * a full pipe cannot stall the child. The exit-code check carries that output as its failure
	 * message.
	 */
	private static String run(int exit, String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), FuzzyLogicInstances.class.getName()));
		command.addAll(List.of(args));
		// Merging stderr into stdout lets exception names, such as FileNotFoundException, be
		// searched in the returned text.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(exit, process.waitFor(), out);
		return out;
	}

	/**
	 * Copies only the .owl, mappings.rdf and refalign.rdf files of example/001 and example/002, so
	 * no output left over from an earlier run reaches the temporary folder.
	 */
	private Path copyExample() throws Exception {
		for (String nr : List.of("001", "002")) {
			Files.createDirectories(tmp.resolve(nr));
			for (File f : new File("example", nr).listFiles((d, n) -> n.endsWith(".owl") || n.equals("mappings.rdf") || n.equals("refalign.rdf"))) {
				Files.copy(f.toPath(), tmp.resolve(nr).resolve(f.getName()));
			}
		}
		return tmp;
	}

	/**
	 * Collects pairs as "source=target", for example "w1=h1"; the set drops duplicates and order.
	 */
	private static Set<String> cells(Path alignment) throws Exception {
		Matcher m = CELL.matcher(Files.readString(alignment));
		Set<String> pairs = new HashSet<>();
		while (m.find()) {
			pairs.add(m.group(1) + "=" + m.group(2));
		}
		return pairs;
	}

	@Test
	void usageWithoutArguments() throws Exception {
		assertEquals("java -jar -Xmx2048m FOKI2.jar ontology_folder fuzzy_only [fromNr toNr]\n"
				+ "e.g. java -jar -Xmx2048m FOKI2.jar c:/tmp/onto true 1 3\n", run(0));
	}

	@Test
	void missingFolderIsReported() throws Exception {
		// Exit code 1 and the name onto_source.owl show the folder's onto_source.owl is read first
		// and a missing file ends the program with a failure status.
		String out = run(1, tmp.resolve("none").toString(), "false");
		assertTrue(out.contains("FileNotFoundException") && out.contains("onto_source.owl"), out);
	}

	@Test
	void candidateMetricsThenClassificationAndEvaluation() throws Exception {
		Path dir = copyExample().resolve("001");
		run(0, dir.toString(), "false");
		List<String> lines = Files.readAllLines(dir.resolve("metrics2.txt"));
		// InstanceMapping.save: two short names, two ints, eleven doubles, a blank line; of the 6 x 6 pairs only
		// writer-human and book-publication share a mapped property, the others carry no information
		assertEquals(18 * 16, lines.size());
		Set<String> pairs = new HashSet<>();
		for (int i = 0; i < lines.size(); i += 16) {
			pairs.add(lines.get(i) + "=" + lines.get(i + 1));
			// The parse calls return nothing used; a NumberFormatException is what fails the test
			// when a line has the wrong type.
			Integer.parseInt(lines.get(i + 2));
			Integer.parseInt(lines.get(i + 3));
			for (int k = 4; k < 15; k++) {
				Double.parseDouble(lines.get(i + k));
			}
			assertEquals("", lines.get(i + 15));
		}
		// Eighteen distinct name pairs in eighteen records means no pair is written twice.
		assertEquals(18, pairs.size());
		assertFalse(Files.exists(dir.resolve("FOKI_refalign.rdf")));

		// The classification run comes after the metrics run in the same folder.
		String out = run(0, dir.toString(), "true");
		assertEquals(Set.of("w1=h1", "w2=h2", "b1=p1", "b2=p2"), cells(dir.resolve("FOKI_refalign.rdf")));
		// 4 + 32 + 0 + 0 = 36, the 6 x 6 instance pairs. Four matches and no false positives or
		// negatives give precision, accuracy, recall and F-measure of 1.0 each.
		assertTrue(out.contains("TP \tTN \tFP \tFN\n4\t32\t0\t0\n"), out);
		assertTrue(out.contains("Precision \t Accuracy \t Recall \t f-Measure\n1.0\t1.0\t1.0\t1.0\n"), out);
	}

	@Test
	void batchOverNumberedFolders() throws Exception {
		Path dir = copyExample();
		// The range 1 2 reaches folders 001 and 002, so the numbers are zero-padded to three
		// digits.
		run(0, dir.toString(), "false", "1", "2");
		assertTrue(Files.exists(dir.resolve("001/metrics2.txt")) && Files.exists(dir.resolve("002/metrics2.txt")));
		String out = run(0, dir.toString(), "true", "1", "2");
		assertTrue(out.contains("001/onto_source.owl") && out.contains("002/onto_source.owl"), out);
		// Folder 002 contributes 3 true positives and 9 true negatives, 12 pairs in all.
		assertTrue(out.contains("3\t9\t0\t0\n"), out);
		// The averages stay 1.0 only because every folder scores 1.0 on each measure.
		assertTrue(out.contains("AVG Precision \t AVG Accuracy \t AVG Recall \t AVG f-Measure\n1.0\t1.0\t1.0\t1.0\n"), out);
		assertEquals(Set.of("Warsaw=Warsaw", "Krakow=Cracow", "Poland=Poland"), cells(dir.resolve("002/FOKI_refalign.rdf")));
	}

	// every concept mapping of an instance's class counts, not only the first one found
	@Test
	void aClassInSeveralConceptMappingsIsMatchedThroughEach() throws Exception {
		Path dir = copyExample().resolve("001");
		Path mappings = dir.resolve("mappings.rdf");
		// Replacing the first "<map>" puts a whole extra map element, holding a Person =
		// Publication cell of measure 0.5, ahead of the existing ones.
		Files.writeString(mappings, Files.readString(mappings).replaceFirst("<map>", "<map><Cell>"
				+ "<entity1 rdf:resource=\"http://example.org/source#Person\"/><entity2 rdf:resource=\"http://example.org/target#Publication\"/>"
				+ "<relation>=</relation><measure>0.5</measure></Cell></map>\n<map>"));
		run(0, dir.toString(), "false");
		List<String> lines = Files.readAllLines(dir.resolve("metrics2.txt"));
		int i = 0;
		// Steps record by record, 16 lines at a time, until the w1/h1 record; offset 6 is then the
		// third double.
		while (!(lines.get(i).equals("w1") && lines.get(i + 1).equals("h1"))) {
			i += 16;
		}
		// lambda_c: the mean measure of the mappings joining the two classes, here Person = Human alone
		assertEquals("1.0", lines.get(i + 6));
	}

	// a class and its subclass declared subclasses of each other: their relatives are gathered once
	@Test
	void subclassCycleIsMatched() throws Exception {
		Path dir = copyExample().resolve("001");
		Path source = dir.resolve("onto_source.owl");
		// The added reverse axiom makes Person and Writer subclasses of each other. The run must
		// still end and write all 18 records.
		Files.writeString(source, Files.readString(source).replace("SubClassOf(:Writer :Person)", "SubClassOf(:Writer :Person)\nSubClassOf(:Person :Writer)"));
		run(0, dir.toString(), "false");
		assertEquals(18 * 16, Files.readAllLines(dir.resolve("metrics2.txt")).size());
	}

	// fis/FOKI_INST0.fcl follows the crisp rules of checkRules: equivalent wins exactly where they say equivalent
	@Test
	void fuzzyRulesFollowCrispRules() {
		// The path is relative to the working directory, the project root.
		FIS fis = FIS.load("fis/FOKI_INST0.fcl", true);
		// PRSIM, CPR, MAXSIM, CCO, ASIM, RSIM
		double[][] equivalent = { { 0.9, 0.9, 0, 0, 0, 0 }, { 0.9, 0, 0, 0.9, 0, 0 }, { 0.9, 0, 0, 0, 0.9, 0 },
				{ 0.9, 0, 0, 0, 0, 0.9 }, { 0.9, 0, 0.9, 0, 0, 0 }, { 0, 0.9, 0.9, 0, 0, 0 }, { 0, 0.9, 0, 0, 0.9, 0 } };
		double[][] independent = { { 0, 0, 0, 0, 0, 0 }, { 0.9, 0, 0, 0, 0, 0 }, { 0, 0.9, 0, 0.9, 0, 0.9 },
				{ 0, 0, 0.9, 0.9, 0.9, 0.9 }, { 0.65, 0.65, 0.45, 0.55, 0.45, 0.25 } };
		for (double[] in : equivalent) {
			// 0.5 splits the cases because evaluate checks that the two memberships sum to 1, so
			// "equivalent" above 0.5 means it outweighs "independent".
			assertTrue(evaluate(fis, in) > 0.5, Arrays.toString(in));
		}
		for (double[] in : independent) {
			// The last row mixes middling values, none of which reaches the 0.9 used in the
			// equivalent cases.
			assertTrue(evaluate(fis, in) < 0.5, Arrays.toString(in));
		}
	}

	/**
	 * Inputs are set by position, so each array row must follow the order in names.
	 */
	private static double evaluate(FIS fis, double[] in) {
		String[] names = { "PRSIM", "CPR", "MAXSIM", "CCO", "ASIM", "RSIM" };
		for (int i = 0; i < names.length; i++) {
			fis.setVariable(names[i], in[i]);
		}
		// PARTSIM is held at 0 for every case, so only the six listed inputs vary.
		fis.setVariable("PARTSIM", 0.0);
		fis.evaluate();
		double equivalent = fis.getVariable("con").getMembership("equivalent");
		// A sum of 1 within 1e-9 shows the two output terms are complementary at the computed
		// output value.
		assertEquals(1.0, equivalent + fis.getVariable("con").getMembership("independent"), 1e-9);
		return equivalent;
	}
}
