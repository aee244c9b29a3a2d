/*
 * Checks MarkovChain's rules on small chains built with chain() and edge(): which states count as
 * inconsistent, and that outgoing probabilities above one are refused without changing the chain.
 * It also covers how a second edge between the same states merges, how removing graph cells
 * renumbers states, and how several targets become one. Each test builds a fresh chain, so the
 * tests share no state.
 */
package comics.graph.data;

import static org.junit.Assert.*;

import com.mxgraph.model.mxCell;

import comics.graph.gui.GraphWrapper;

import java.util.Arrays;

import org.junit.Test;

/**
 * The rules MarkovChain rests on.
 */
public class MarkovChainTest {

	/**
	 * Creates states numbered 1 to states, so tests can fetch them by number with
	 * getNodeByIntName.
	 */
	private static MarkovChain chain(int states) {
		MarkovChain mc = new MarkovChain();
		mc.createAllNodesTil(states);
		return mc;
	}

	/**
	 * Adds a transition between numbered states and lets ProbabilityExceededException through, so
	 * tests can expect it.
	 */
	private static Edge edge(MarkovChain mc, int from, int to, double p) throws ProbabilityExceededException {
		return mc.addEdge(mc.getNodeByIntName(from), mc.getNodeByIntName(to), p);
	}

	@Test
	public void consistencyNamesStatesWhoseProbabilitiesDoNotSumToOne() throws Exception {
		MarkovChain mc = chain(3);
		edge(mc, 1, 2, 0.1);
		edge(mc, 1, 3, 0.2);
		edge(mc, 1, 1, 0.7);
		edge(mc, 2, 3, 0.5);
		// State 1's outgoing 0.1 + 0.2 + 0.7 reach one, while state 2 has only 0.5 and state 3 has
		// nothing, so both are listed in number order.
		assertEquals(Arrays.asList(mc.getNodeByIntName(2), mc.getNodeByIntName(3)), mc.getInconsistentNodes());
		assertFalse(mc.isMarkovChainConsistent());
		// A 0.5 self loop on state 2 and a 1.0 self loop on state 3 make every state sum to one.
		edge(mc, 2, 2, 0.5);
		edge(mc, 3, 3, 1.0);
		assertTrue(mc.isMarkovChainConsistent());
	}

	@Test
	public void probabilitiesAboveOneAreRejected() throws Exception {
		MarkovChain mc = chain(3);
		Edge e = edge(mc, 1, 2, 0.6);
		try {
			// 0.6 already leaves state 1, so another 0.5 would make 1.1 and is refused.
			edge(mc, 1, 3, 0.5);
			fail();
		} catch (ProbabilityExceededException expected) {
		}
		try {
			// Raising the existing edge to 1.5 is refused too; the asserts below show that neither
			// failure added an edge or changed the 0.6.
			mc.setProbabilityEdge(e, 1.5);
			fail();
		} catch (ProbabilityExceededException expected) {
		}
		assertEquals(1, mc.getNumberOfEdges());
		assertEquals(0.6, e.getProbability(), 0.0);
		// 1.0 is accepted because it replaces the 0.6 of the only edge leaving state 1.
		mc.setProbabilityEdge(e, 1.0);
		assertEquals(1.0, e.getProbability(), 0.0);
	}

	@Test
	public void secondEdgeAddsToTheFirstAndReducedEdgesStaySeparate() throws Exception {
		MarkovChain mc = chain(2);
		Node n1 = mc.getNodeByIntName(1);
		Node n2 = mc.getNodeByIntName(2);
		Edge e = edge(mc, 1, 2, 0.25);
		// A second unreduced edge from 1 to 2 returns the same Edge, now with 0.25 + 0.5 = 0.75.
		assertSame(e, edge(mc, 1, 2, 0.5));
		assertEquals(0.75, e.getProbability(), 0.0);
		// The last argument true makes a reduced edge, which is kept in getReducedEdges apart from
		// getEdges and so is a new object.
		Edge reduced = mc.addEdge(n1, n2, 1.0, true);
		assertNotSame(e, reduced);
		assertEquals(1, mc.getEdges().size());
		assertEquals(1, mc.getReducedEdges().size());
		Edge back = edge(mc, 2, 1, 1.0);
		// the edge of a newly drawn cell finds the existing one in both directions
		Edge drawn = new Edge(n1, n2, 0.1, false);
		// With true, getSecondEdge finds the existing edge in the same direction; with false, it
		// finds the reverse edge. For e itself it gives null, so an edge never finds itself.
		assertSame(e, mc.getSecondEdge(drawn, true));
		assertSame(back, mc.getSecondEdge(drawn, false));
		assertNull(mc.getSecondEdge(e, true));
	}

	@Test
	public void removingCellsRemovesStatesAndTransitionsAndRenumbers() throws Exception {
		MarkovChain mc = new MarkovChain();
		mxCell[] cells = { new mxCell(), new mxCell(), new mxCell() };
		for (mxCell c : cells)
			mc.nodeAdded(c);
		// nodeAdded stores a new Node as the value of each cell, numbered in the order the cells
		// are added.
		assertEquals(3, ((Node) cells[2].getValue()).getNumber());
		mc.setInitialNode((Node) cells[0].getValue());
		// Making a state initial also sets the style of its cell.
		assertEquals(GraphWrapper.STYLE_INITIAL_NODE, cells[0].getStyle());
		mc.setTargetNode((Node) cells[2].getValue());
		edge(mc, 1, 2, 1.0);
		Edge e23 = edge(mc, 2, 3, 1.0);
		edge(mc, 3, 3, 1.0);

		// Removing the cell of 2→3 and then state 1's cell drops state 1 with its edge 1→2 and its
		// initial mark. States 2 and 3 become 1 and 2, so only the self loop 3→3 remains, now
		// written as 2 2.
		mc.edgeRemoved(new mxCell(e23));
		mc.nodeRemoved(cells[0]);
		assertNull(mc.getInitialNode());
		assertEquals("STATES 2\nTRANSITIONS 1\nTARGET 2\n2 2 1.0\n", mc.to_scc_mc_string());
		assertSame(cells[1].getValue(), mc.getNodeByIntName(1));
		// A cell added afterwards takes the next free number, 3.
		mxCell added = new mxCell();
		mc.nodeAdded(added);
		assertEquals("3", added.getValue().toString());
	}

	@Test
	public void transformToOneTargetRedirectsFormerTargets() throws Exception {
		MarkovChain mc = chain(3);
		mc.setInitialNode(mc.getNodeByIntName(1));
		edge(mc, 1, 2, 0.5);
		edge(mc, 1, 3, 0.5);
		edge(mc, 2, 1, 1.0);
		edge(mc, 3, 3, 1.0);
		mc.setTargetNode(mc.getNodeByIntName(2));
		mc.setTargetNode(mc.getNodeByIntName(3));
		// The outgoing edges of the former targets (2→1 and the self loop on 3) are replaced by
		// one edge of 1.0 each to the new state 4. State 4 gets a self loop and becomes the only
		// target.
		mc.transformToOneTarget();
		assertEquals("STATES 4\nTRANSITIONS 5\nINITIAL 1\nTARGET 4\n1 2 0.5\n1 3 0.5\n2 4 1.0\n3 4 1.0\n4 4 1.0\n",
				mc.to_scc_mc_string());
		assertFalse(mc.getNodeByIntName(2).isTarget());
	}
}
