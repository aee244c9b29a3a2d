/*
 * Builds chains from the pipe-separated texts with ModelCheckTest.chain, model-checks them with
 * SccModelChecker, and runs a counterexample search on the resulting XML, checking paths,
 * subsystem sizes, step counts and completeness. initCounterExampleSearch must precede
 * doCounterExampleSteps on the same checker. Each later call continues from where the previous one
 * stopped, and parameters changed between calls apply to the next step.
 */
package comics.tools.counterexample;

import static org.junit.Assert.*;

import comics.data.CounterExampleResult;
import comics.data.CounterExampleSearchParameters;
import comics.data.ModelCheckResult;
import comics.graph.data.MarkovChain;
import comics.io.input.XmlParser;
import comics.io.output.XmlWriter;
import comics.utilities.Output;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * A counterexample search through the counterexample toolbar's own calls, then the rules of the
 * search.
 */
public class CounterExampleSearchTest {
	/** Reaches 6 with 2/3: through SCC A {2,3} with 0.4, through SCC B {4,5} with 4/15 */
	static final String TWO_SCCS = "STATES 7|INITIAL 1|TARGET 6|1 2 0.6|1 4 0.4|2 3 0.5|2 6 0.5|3 2 0.5|3 7 0.5"
			+ "|4 5 0.5|4 6 0.5|5 4 0.5|5 7 0.5|7 7 1";
	/** Reaches 4 with 1: infinitely many paths through the initial state, no sub-SCC */
	static final String CYCLES = "STATES 4|INITIAL 1|TARGET 4|1 2 0.5|1 3 0.5|2 1 0.99|2 4 0.01|3 1 0.99|3 4 0.01";

	/**
	 * Step size 1 and everything else at its default; closure true asks for a subsystem, false for
	 * a path set.
	 */
	static CounterExampleSearchParameters parameters(double bound, boolean closure, boolean global) {
		CounterExampleSearchParameters parameters = new CounterExampleSearchParameters();
		parameters.setProbabilityBound(bound);
		parameters.setClosure(closure);
		parameters.setGlobalSearch(global);
		parameters.setStepSize(1);
		return parameters;
	}

	static SccModelChecker init(String dtmc, CounterExampleSearchParameters parameters) {
		SccModelChecker checker = new SccModelChecker();
		// The checker's result is passed on as the XML string it returns.
		String xml = checker.modelCheck(ModelCheckTest.chain(dtmc)).getMarkovChain();
		assertTrue(checker.initCounterExampleSearch(xml, parameters));
		return checker;
	}

	/** A concrete search as the toolbar makes it: steps till the end, automatic concretization */
	static CounterExampleResult concrete(String dtmc, double bound, boolean closure, boolean global) {
		CounterExampleSearchParameters parameters = parameters(bound, closure, global);
		parameters.setStepsTillEnd(true);
		return init(dtmc, parameters).doCounterExampleSteps(parameters);
	}

	static List<String> lines(CounterExampleResult result) {
		return Arrays.asList(result.getMarkovChain().split(Output.getLineBreak()));
	}

	/**
	 * Counts matches by splitting with limit -1, which keeps trailing empty pieces; pattern is a
	 * regular expression.
	 */
	static int count(String text, String pattern) {
		return text.split(pattern, -1).length - 1;
	}

	/** @return the id of the nested scc with the given input, -1 if there is none */
	static int scc(CounterExampleResult result, int input) {
		// Matches an scc element whose first child is the inp of the given state.
		Matcher m = Pattern.compile("<scc id=\"(\\d+)\">\\s*<inp>" + input + "<").matcher(result.getMarkovChain());
		return m.find() ? Integer.parseInt(m.group(1)) : -1;
	}

	@Test
	public void searchAsTheToolbar() {
		SccModelChecker checker = new SccModelChecker();
		ModelCheckResult checked = checker.modelCheck(ModelCheckTest.chain(ModelCheckTest.SCC));
		XmlParser parser = new XmlParser(checked.getMarkovChain());
		assertTrue(parser.parse());
		MarkovChain shown = parser.getParseResult();
		CounterExampleSearchParameters parameters = parameters(0.45, true, true);
		parameters.setAbstractSearch(false);
		// The chain goes through XmlParser and XmlWriter first, as the window does before a
		// search.
		String xml = new XmlWriter(shown, false, checked.getProbability()).markovChainToXMLString(shown);
		assertTrue(checker.initCounterExampleSearch(xml, parameters));
		parameters.setStepsTillEnd(true);
		parameters.setNoAutoConcretize(false);
		CounterExampleResult result = checker.doCounterExampleSteps(parameters);
		assertEquals(2, result.getSteps());
		assertTrue(result.isComplete());
		parser = new XmlParser(result.getMarkovChain());
		assertTrue(parser.parse());
		// paths 1-2-4, 1-3-2-4, 1-2-3-2-4: the subsystem of 1, 2, 3, 4 reaches 4 with 1/2
		assertEquals(4, parser.getParseResult().getNumberOfNodes());
		assertEquals(5, parser.getParseResult().getEdges().size());
	}

	@Test
	public void globalPathsInDecreasingProbability() {
		// With closure off, paths are added in decreasing probability until their sum reaches
		// 0.45: 0.25 + 0.125 + 0.0625 = 0.4375 is too little, and the fourth path makes 0.46875.
		assertEquals(Arrays.asList("1 -> 2 -> 4 : 0.25", "1 -> 3 -> 2 -> 4 : 0.125", "1 -> 2 -> 3 -> 2 -> 4 : 0.0625",
				"1 -> 3 -> 2 -> 3 -> 2 -> 4 : 0.03125"), lines(concrete(ModelCheckTest.SCC, 0.45, false, true)));
	}

	@Test
	public void localSearchAddsFragmentsThroughNewStates() {
		// after 1-2-4, the fragment 1-3-2 comes back to the found state 2
		assertEquals(Arrays.asList("1 -> 2 -> 4 : 0.25", "1 -> 3 -> 2 : 0.25"),
				lines(concrete(ModelCheckTest.SCC, 0.45, false, false)));
		// then the fragment 2-3 closes the cycle, and the subsystem reaches 4 with 1/2
		assertEquals(5, count(concrete(ModelCheckTest.SCC, 0.45, true, false).getMarkovChain(), "<edg"));
	}

	@Test
	public void subsystemProbabilityIsThatOfReachingATargetInside() {
		// 1-2-4 and 1-3-2-4 give 0.375; 1-2-3-2-4 adds the transition 2-3: 0.5 >= 0.45, where the
		// path set needs a fourth path (0.4375 < 0.45)
		assertEquals(4, count(concrete(ModelCheckTest.SCC, 0.375, true, true).getMarkovChain(), "<edg"));
		assertEquals(5, count(concrete(ModelCheckTest.SCC, 0.45, true, true).getMarkovChain(), "<edg"));
		// 1-2-4, 1-3-4, 1-2-1-2-4, 1-3-1-2-4 hold both cycles: 1, where the sums of paths stay below
		CounterExampleResult result = concrete(CYCLES, 0.99, true, true);
		assertTrue(result.isComplete());
		assertEquals(6, count(result.getMarkovChain(), "<edg"));
	}

	@Test(timeout = 60000)
	public void boundReachedOrNotWithinTheLimit() {
		CounterExampleSearchParameters parameters = parameters(0.99, false, true);
		SccModelChecker checker = new SccModelChecker();
		String xml = checker.modelCheck(ModelCheckTest.chain(CYCLES)).getMarkovChain();
		// initCounterExampleSearch refuses a bound above 1 and a bound of 0.
		assertFalse(checker.initCounterExampleSearch(xml, parameters(1.01, true, true)));
		assertFalse(checker.initCounterExampleSearch(xml, parameters(0, true, true)));
		assertTrue(checker.initCounterExampleSearch(xml, parameters));
		parameters.setStepsTillEnd(true);
		// 0.99 needs paths through the cycles some 460 times: the search stops at 10000 paths
		CounterExampleResult paths = checker.doCounterExampleSteps(parameters);
		// The path set is listed one path per line, and the search stops incomplete at 10000
		// paths.
		assertEquals(1, paths.getSteps());
		assertFalse(paths.isComplete());
		assertEquals(10000, lines(paths).size());
	}

	@Test
	public void automaticStepsConcretizeTheMostProbableSccsFirst() {
		CounterExampleSearchParameters parameters = parameters(0.6, true, true);
		SccModelChecker checker = init(TWO_SCCS, parameters);
		// Without stepsTillEnd, one step runs, and both SCCs stay abstract as nested scc elements.
		CounterExampleResult result = checker.doCounterExampleSteps(parameters);
		assertEquals(1, result.getSteps());
		assertFalse(result.isComplete());
		assertTrue(scc(result, 2) > 0 && scc(result, 4) > 0);
		// A carries 0.4, B 4/15
		result = checker.doCounterExampleSteps(parameters);
		// The second step concretizes A, the more probable SCC, so no scc with input 2 remains
		// while B stays.
		assertEquals(-1, scc(result, 2));
		assertTrue(scc(result, 4) > 0);
		assertFalse(result.isComplete());
		parameters.setStepsTillEnd(true);
		result = checker.doCounterExampleSteps(parameters);
		assertEquals(1, result.getSteps());
		assertTrue(result.isComplete());
		// Once the search is complete, further calls do no steps.
		assertEquals(0, checker.doCounterExampleSteps(parameters).getSteps());
	}

	@Test
	public void userStepsConcretizeTheExpandedSccs() {
		CounterExampleSearchParameters parameters = parameters(0.6, true, true);
		// With automatic concretization off, only the ids in concretizedNodes are concretized, 0
		// being the top-level scc.
		parameters.setNoAutoConcretize(true);
		parameters.setStepSize(5);
		parameters.setConcretizedNodes(new int[] { 0 });
		SccModelChecker checker = init(TWO_SCCS, parameters);
		CounterExampleResult result = checker.doCounterExampleSteps(parameters);
		assertEquals(1, result.getSteps());
		int b = scc(result, 4);
		// A further call does nothing until new ids are given.
		assertEquals(0, checker.doCounterExampleSteps(parameters).getSteps());
		// Adding B's id concretizes B while A stays abstract, and with A still abstract the search
		// is not complete.
		parameters.setConcretizedNodes(new int[] { 0, b });
		parameters.setStepsTillEnd(true);
		result = checker.doCounterExampleSteps(parameters);
		assertEquals(1, result.getSteps());
		assertEquals(-1, scc(result, 4));
		assertTrue(scc(result, 2) > 0);
		assertFalse(result.isComplete());
	}
}
