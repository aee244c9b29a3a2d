package comics.tools.counterexample;

import comics.data.CounterExampleResult;
import comics.data.CounterExampleSearchParameters;
import comics.data.ModelCheckResult;
import comics.graph.data.MarkovChain;
import comics.utilities.Output;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import norbelio.tools.SCCInterface;

/**
 * <p>
 * Model checks a MarkovChain with the native SCC library and searches counterexamples on the
 * checked chain.
 * </p>
 * <p>
 * The search works on the SCC hierarchy of the checked chain. Each SCC, the top level included,
 * is either abstract, represented by its abstract transitions (input to output, or initial state
 * to target), or concretized, represented by its own transitions and its sub-SCCs. At the start
 * none is concretized; each concretization step concretizes SCCs and builds the counterexample
 * again on the refined graph.
 * </p>
 */
public class SccModelChecker {

	/**
	 * The search limit: building a counterexample takes at most this many paths (global search) or
	 * path fragments (local search). When the bound is not reached within it, the build stops and
	 * the result is not complete.
	 */
	private static final int SEARCH_LIMIT = 10000;
	/** A probability this close below the bound reaches it (the checked probability is rounded) */
	private static final double PRECISION = 1e-9;
	/** The reachability equations of a subsystem are iterated until no value changes more */
	private static final double TOLERANCE = 1e-15;
	/** No transitions */
	private static final List<Transition> NONE = Collections.emptyList();

	/** The checked chain of the search, null when there is no search */
	private CheckedChain chain = null;
	/** The parameters of the search */
	private CounterExampleSearchParameters parameters;
	/** The paths (or path fragments) of the counterexample in the order found */
	private List<PathEntry> paths = new ArrayList<PathEntry>();
	/** The states of the counterexample */
	private Set<Integer> foundStates = new LinkedHashSet<Integer>();
	/** The transitions of the counterexample */
	private Set<Transition> foundTransitions = new LinkedHashSet<Transition>();
	/** The probability of reaching a target within the subsystem, per state */
	private Map<Integer, Double> reach = new HashMap<Integer, Double>();
	/** The probability of the counterexample */
	private double probability;

	/**
	 * Model checks the Markov chain with the native SCC library
	 * 
	 * @param mc The Markov chain to check
	 * @return The XML of the checked chain with the probability of reaching a target, null when
	 *         the library gives no result
	 */
	public ModelCheckResult modelCheck(MarkovChain mc) {
		String xml = new SCCInterface().checkTraSCC(mc.to_scc_mc_string());
		CheckedChain checked = CheckedChain.read(xml);
		if (checked == null || Double.isNaN(checked.probability))
			return null;
		return new ModelCheckResult(xml, checked.probability);
	}

	/**
	 * Reads the checked chain and builds the first counterexample, with no SCC concretized
	 * 
	 * @param markovChainXML The checked chain as XmlWriter writes it, with its SCC hierarchy
	 * @param parameters The parameters of the search
	 * @return True when a search can start: an initial state, targets and 0 < bound <= the
	 *         checked probability
	 */
	public boolean initCounterExampleSearch(String markovChainXML, CounterExampleSearchParameters parameters) {
		cleanup();
		CheckedChain checked = CheckedChain.read(markovChainXML);
		double bound = parameters.getProbabilityBound();
		if (checked == null || checked.initial == null || checked.targets.isEmpty() || bound <= 0
				|| bound > checked.probability)
			return false;
		chain = checked;
		this.parameters = parameters;
		buildCounterExample();
		return true;
	}

	/**
	 * Makes concretization steps, each followed by a new counterexample on the refined graph:
	 * one step, or with stepsTillEnd steps until the counterexample uses no abstract transition.
	 * A step concretizes the SCCs the user expanded (noAutoConcretize) that are not concretized
	 * yet, or else up to stepSize of the SCCs whose abstract transitions the counterexample
	 * uses, those carrying the most probability first.
	 * 
	 * @param parameters The parameters of the search
	 * @return The counterexample with the number of steps made, null when there is no search
	 */
	public CounterExampleResult doCounterExampleSteps(CounterExampleSearchParameters parameters) {
		if (chain == null)
			return null;
		this.parameters = parameters;
		int steps = 0;
		do {
			List<Scc> sccs = sccsToConcretize();
			if (sccs.isEmpty())
				break;
			for (Scc scc : sccs)
				scc.concretized = true;
			steps++;
			buildCounterExample();
		} while (parameters.isStepsTillEnd() && usesAbstractTransitions());

		String result = parameters.isClosure() ? subsystemToXml() : pathsToString();
		return new CounterExampleResult(result, steps, isBoundReached() && !usesAbstractTransitions());
	}

	/**
	 * Forgets the search
	 */
	public void cleanup() {
		chain = null;
		parameters = null;
		clearCounterExample();
	}

	/**
	 * @return The SCCs to concretize in the next step
	 */
	private List<Scc> sccsToConcretize() {
		List<Scc> sccs = new ArrayList<Scc>();
		if (parameters.isNoAutoConcretize()) {
			for (int id : parameters.getConcretizedNodes()) {
				Scc scc = chain.sccs.get(id);
				if (scc != null && !scc.concretized && !sccs.contains(scc))
					sccs.add(scc);
			}
			return sccs;
		}
		// the probability of the paths using abstract transitions of each SCC
		final Map<Scc, Double> carried = new HashMap<Scc, Double>();
		for (PathEntry path : paths) {
			Set<Scc> used = new HashSet<Scc>();
			for (Transition t : path.transitions())
				if (t.isAbstract)
					used.add(t.scc);
			for (Scc scc : used)
				carried.put(scc, carried.getOrDefault(scc, 0.0) + path.probability);
		}
		sccs.addAll(carried.keySet());
		Collections.sort(sccs, new Comparator<Scc>() {
			public int compare(Scc a, Scc b) {
				int byProbability = Double.compare(carried.get(b), carried.get(a));
				return byProbability != 0 ? byProbability : Integer.compare(a.id, b.id);
			}
		});
		return sccs.subList(0, Math.min(parameters.getStepSize(), sccs.size()));
	}

	/**
	 * Builds the counterexample on the current search graph until its probability reaches the
	 * bound or the search limit is met
	 */
	private void buildCounterExample() {
		clearCounterExample();
		Map<Integer, List<Transition>> graph = new HashMap<Integer, List<Transition>>();
		chain.top.addTo(graph);
		if (parameters.isGlobalSearch())
			globalSearch(graph);
		else
			localSearch(graph);
	}

	private void clearCounterExample() {
		paths.clear();
		foundStates.clear();
		foundTransitions.clear();
		reach.clear();
		probability = 0;
	}

	/**
	 * Global search: the paths from the initial state to a target in order of decreasing
	 * probability, found best first with the most probable continuation of each state to a target
	 * as the exact estimate of the rest of a path
	 */
	private void globalSearch(Map<Integer, List<Transition>> graph) {
		Map<Integer, Double> toTarget = mostProbableToTarget(graph);
		PriorityQueue<PathEntry> queue = new PriorityQueue<PathEntry>();
		if (toTarget.containsKey(chain.initial))
			queue.add(new PathEntry(chain.initial, 1, null, null, toTarget.get(chain.initial)));
		// each path in the queue can reach a target, so a path is found after finitely many steps
		for (int found = 0; found < SEARCH_LIMIT && !isBoundReached() && !queue.isEmpty();) {
			PathEntry path = queue.poll();
			if (chain.targets.contains(path.state)) {
				addPath(path);
				found++;
				continue;
			}
			for (Transition t : graph.getOrDefault(path.state, NONE)) {
				Double rest = toTarget.get(t.target);
				if (rest != null)
					queue.add(new PathEntry(t.target, path.probability * t.probability, t, path, rest));
			}
		}
	}

	/**
	 * @return For each state that reaches a target, the probability of its most probable path to
	 *         a target
	 */
	private Map<Integer, Double> mostProbableToTarget(Map<Integer, List<Transition>> graph) {
		Map<Integer, List<Transition>> incoming = new HashMap<Integer, List<Transition>>();
		for (List<Transition> transitions : graph.values())
			for (Transition t : transitions)
				addToList(incoming, t.target, t);
		Map<Integer, Double> best = new HashMap<Integer, Double>();
		PriorityQueue<PathEntry> queue = new PriorityQueue<PathEntry>();
		for (int target : chain.targets) {
			best.put(target, 1.0);
			queue.add(new PathEntry(target, 1, null, null, 1));
		}
		while (!queue.isEmpty()) {
			PathEntry entry = queue.poll();
			if (entry.probability < best.get(entry.state))
				continue;
			for (Transition t : incoming.getOrDefault(entry.state, NONE)) {
				double p = entry.probability * t.probability;
				if (!chain.targets.contains(t.source) && p > best.getOrDefault(t.source, 0.0)) {
					best.put(t.source, p);
					queue.add(new PathEntry(t.source, p, null, null, 1));
				}
			}
		}
		return best;
	}

	/**
	 * Local search: the most probable path first, then again and again the most probable path
	 * fragment that leaves the states found so far and comes back to them, or reaches a target,
	 * through states not yet found
	 */
	private void localSearch(Map<Integer, List<Transition>> graph) {
		PathEntry path = mostProbableFragment(graph, Collections.singleton(chain.initial));
		for (int found = 0; path != null && found < SEARCH_LIMIT; found++) {
			addPath(path);
			if (isBoundReached())
				return;
			path = mostProbableFragment(graph, new ArrayList<Integer>(foundStates));
		}
	}

	/**
	 * @param starts The states a fragment may start in
	 * @return The most probable path fragment from a start state through states not found yet to
	 *         a found state or a target, with at least one transition not found yet; null when
	 *         there is none
	 */
	private PathEntry mostProbableFragment(Map<Integer, List<Transition>> graph, Collection<Integer> starts) {
		Map<Integer, Double> best = new HashMap<Integer, Double>();
		PriorityQueue<PathEntry> queue = new PriorityQueue<PathEntry>();
		for (int start : starts)
			if (!chain.targets.contains(start)) {
				best.put(start, 1.0);
				queue.add(new PathEntry(start, 1, null, null, 1));
			}
		PathEntry fragment = null;
		while (!queue.isEmpty()) {
			PathEntry entry = queue.poll();
			if (fragment != null && entry.probability <= fragment.probability)
				break;
			if (entry.probability < best.get(entry.state))
				continue;
			for (Transition t : graph.getOrDefault(entry.state, NONE)) {
				double p = entry.probability * t.probability;
				if (foundStates.contains(t.target) || chain.targets.contains(t.target)) {
					if (!foundTransitions.contains(t) && (fragment == null || p > fragment.probability))
						fragment = new PathEntry(t.target, p, t, entry, 1);
				} else if (p > best.getOrDefault(t.target, 0.0)) {
					best.put(t.target, p);
					queue.add(new PathEntry(t.target, p, t, entry, 1));
				}
			}
		}
		return fragment;
	}

	/**
	 * Adds a path or path fragment to the counterexample. A critical subsystem takes it only when
	 * it adds states or transitions; its probability is then solved again.
	 */
	private void addPath(PathEntry path) {
		boolean extended = foundStates.add(chain.initial);
		for (Transition t : path.transitions()) {
			extended |= foundTransitions.add(t);
			foundStates.add(t.target);
		}
		if (parameters.isClosure() && !extended)
			return;
		paths.add(path);
		probability = parameters.isClosure() ? subsystemProbability() : probability + path.probability;
	}

	/**
	 * Solves the reachability equations of the subsystem by Gauss-Seidel iteration, starting from
	 * the values of the smaller subsystem before. The values stay lower bounds (transitions are
	 * only added), so the iteration may stop as soon as the initial state reaches the bound.
	 * 
	 * @return The probability of reaching a target from the initial state within the subsystem
	 */
	private double subsystemProbability() {
		Map<Integer, List<Transition>> outgoing = new HashMap<Integer, List<Transition>>();
		for (Transition t : foundTransitions)
			if (!chain.targets.contains(t.source))
				addToList(outgoing, t.source, t);
		for (int target : chain.targets)
			reach.put(target, 1.0);
		double change;
		do {
			change = 0;
			for (Map.Entry<Integer, List<Transition>> state : outgoing.entrySet()) {
				double value = 0;
				for (Transition t : state.getValue())
					value += t.probability * reach.getOrDefault(t.target, 0.0);
				change = Math.max(change, Math.abs(value - reach.getOrDefault(state.getKey(), 0.0)));
				reach.put(state.getKey(), value);
			}
		} while (change > TOLERANCE && reach.getOrDefault(chain.initial, 0.0) < parameters.getProbabilityBound());
		return reach.getOrDefault(chain.initial, 0.0);
	}

	private boolean isBoundReached() {
		return probability >= parameters.getProbabilityBound() - PRECISION;
	}

	private boolean usesAbstractTransitions() {
		for (Transition t : foundTransitions)
			if (t.isAbstract)
				return true;
		return false;
	}

	/**
	 * @return The critical subsystem as XML for XmlParser: all its states, its concrete
	 *         transitions, and the abstract transitions of each SCC still abstract in a nested scc
	 *         with the SCC's id
	 */
	private String subsystemToXml() {
		String lineBreak = Output.getLineBreak();
		StringBuilder xml = new StringBuilder("<scc id=\"" + chain.top.id + "\">" + lineBreak);
		xml.append("<inp>" + chain.initial + "</inp>" + lineBreak);
		for (int state : foundStates)
			if (state != chain.initial)
				xml.append("<vtx>" + state + "</vtx>" + lineBreak);
		for (int state : foundStates)
			if (chain.targets.contains(state))
				xml.append("<target>" + state + "</target>" + lineBreak);
		Map<Scc, List<Transition>> abstractSccs = new LinkedHashMap<Scc, List<Transition>>();
		for (Transition t : foundTransitions)
			if (t.isAbstract && t.scc != chain.top)
				addToList(abstractSccs, t.scc, t);
			else
				xml.append(t.toXml() + lineBreak);
		for (Map.Entry<Scc, List<Transition>> scc : abstractSccs.entrySet()) {
			xml.append("<scc id=\"" + scc.getKey().id + "\">" + lineBreak);
			Set<Integer> inputs = new LinkedHashSet<Integer>();
			Set<Integer> outputs = new LinkedHashSet<Integer>();
			for (Transition t : scc.getValue()) {
				inputs.add(t.source);
				outputs.add(t.target);
			}
			for (int state : inputs)
				xml.append("<inp>" + state + "</inp>" + lineBreak);
			for (int state : outputs)
				xml.append("<out>" + state + "</out>" + lineBreak);
			for (Transition t : scc.getValue())
				xml.append(t.toXml() + lineBreak);
			xml.append("</scc>" + lineBreak);
		}
		return xml.append("</scc>").toString();
	}

	/**
	 * Adds a transition to the list of a key, starting the list if the key has none yet
	 */
	private static <K> void addToList(Map<K, List<Transition>> lists, K key, Transition t) {
		List<Transition> list = lists.get(key);
		if (list == null) {
			list = new ArrayList<Transition>();
			lists.put(key, list);
		}
		list.add(t);
	}

	/**
	 * @return The paths (or path fragments) in the order found, one a line, each with its states
	 *         and its probability
	 */
	private String pathsToString() {
		StringBuilder lines = new StringBuilder();
		for (PathEntry path : paths) {
			List<Transition> transitions = path.transitions();
			StringBuilder line = new StringBuilder();
			line.append(transitions.isEmpty() ? path.state : transitions.get(0).source);
			for (Transition t : transitions)
				line.append(" -> " + t.target);
			if (lines.length() > 0)
				lines.append(Output.getLineBreak());
			lines.append(line + " : " + path.probability);
		}
		return lines.toString();
	}

	/**
	 * A transition of the checked chain, concrete or abstract, with the SCC it belongs to
	 */
	private static class Transition {
		int source;
		int target;
		double probability;
		boolean isAbstract;
		Scc scc;

		String toXml() {
			return "<edg src=\"" + source + "\" trg=\"" + target + "\" prb=\"" + probability + "\" abs=\""
					+ (isAbstract ? 1 : 0) + "\"/>";
		}
	}

	/**
	 * An SCC of the hierarchy, the top level included
	 */
	private static class Scc {
		int id;
		Scc parent;
		boolean concretized = false;
		List<Transition> concrete = new ArrayList<Transition>();
		List<Transition> abstracts = new ArrayList<Transition>();
		List<Scc> subSccs = new ArrayList<Scc>();

		/**
		 * Adds the transitions representing this SCC in the search graph
		 */
		void addTo(Map<Integer, List<Transition>> graph) {
			for (Transition t : concretized ? concrete : abstracts)
				addToList(graph, t.source, t);
			if (concretized)
				for (Scc scc : subSccs)
					scc.addTo(graph);
		}
	}

	/**
	 * A path ending in a state, as its last transition and the path before it
	 */
	private static class PathEntry implements Comparable<PathEntry> {
		int state;
		double probability;
		Transition last;
		PathEntry previous;
		/** The probability of the path and of its most probable continuation */
		double priority;

		PathEntry(int state, double probability, Transition last, PathEntry previous, double estimate) {
			this.state = state;
			this.probability = probability;
			this.last = last;
			this.previous = previous;
			this.priority = probability * estimate;
		}

		List<Transition> transitions() {
			List<Transition> transitions = new ArrayList<Transition>();
			for (PathEntry entry = this; entry.last != null; entry = entry.previous)
				transitions.add(entry.last);
			Collections.reverse(transitions);
			return transitions;
		}

		public int compareTo(PathEntry other) {
			return Double.compare(other.priority, priority);
		}
	}

	/**
	 * The checked chain as read from its XML: the SCC hierarchy, the initial state, the targets and
	 * the checked probability
	 */
	private static class CheckedChain {
		Scc top;
		Map<Integer, Scc> sccs = new HashMap<Integer, Scc>();
		Integer initial = null;
		Set<Integer> targets = new HashSet<Integer>();
		double probability = Double.NaN;

		/**
		 * @return The chain read from the XML, null when the XML can't be read
		 */
		static CheckedChain read(String xml) {
			if (xml == null)
				return null;
			final CheckedChain chain = new CheckedChain();
			try {
				SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes()),
						new DefaultHandler() {
							Scc scc = null;
							StringBuilder text = new StringBuilder();

							public void startElement(String uri, String localName, String qName, Attributes attributes) {
								text.setLength(0);
								if (qName.equals("scc")) {
									Scc sub = new Scc();
									String id = attributes.getValue("id");
									sub.id = id == null ? 0 : Integer.parseInt(id);
									sub.parent = scc;
									if (scc == null)
										chain.top = sub;
									else
										scc.subSccs.add(sub);
									chain.sccs.put(sub.id, sub);
									scc = sub;
								} else if (qName.equals("edg")) {
									Transition t = new Transition();
									t.source = Integer.parseInt(attributes.getValue("src"));
									t.target = Integer.parseInt(attributes.getValue("trg"));
									t.probability = Double.parseDouble(attributes.getValue("prb"));
									t.isAbstract = "1".equals(attributes.getValue("abs"));
									t.scc = scc;
									(t.isAbstract ? scc.abstracts : scc.concrete).add(t);
								}
							}

							public void endElement(String uri, String localName, String qName) {
								String value = text.toString().trim();
								if (qName.equals("scc"))
									scc = scc.parent;
								else if (qName.equals("inp") && scc == chain.top && chain.initial == null)
									chain.initial = Integer.parseInt(value);
								else if (qName.equals("target"))
									chain.targets.add(Integer.parseInt(value));
								else if (qName.equals("prob"))
									chain.probability = Double.parseDouble(value);
							}

							public void characters(char ch[], int start, int length) {
								text.append(ch, start, length);
							}
						});
			} catch (Exception e) {
				Output.print(e.toString());
				return null;
			}
			return chain.top == null ? null : chain;
		}
	}
}
