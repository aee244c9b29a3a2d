package comics.tools;

import comics.graph.data.MarkovChain;
import comics.graph.data.ProbabilityExceededException;
import comics.utilities.Either;

import java.util.ArrayList;

import valvovel.external.Edge;
import valvovel.external.ParserCall;
import valvovel.external.Vertex;

/**
 * Reads a model in the language valvovel parses (PRISM's .pm) with valvovel's ParserCall and
 * turns the Markov chain it builds into a comics MarkovChain.
 */
public class PrismParser {

	/**
	 * @param model The text of the model.
	 * @return Right: the chain; Left: the error messages of the parser
	 */
	public Either<ArrayList<String>, MarkovChain> parseModel(String model) {
		ParserCall call = new ParserCall(model);
		valvovel.external.MarkovChain parsed = call.runParser();
		if (parsed == null)
			return Either.left(call.errors());

		MarkovChain mc = new MarkovChain();
		int max = 0;
		for (Vertex v : parsed.getVertices())
			max = Math.max(max, v.getId());
		mc.createAllNodesTil(max);
		try {
			for (Vertex v : parsed.getVertices())
				for (Edge e : v.getEdges())
					mc.addEdge(mc.getNodeByIntName(v.getId()), mc.getNodeByIntName(e.getTarget()), e.getProbability());
		} catch (ProbabilityExceededException e) {
			ArrayList<String> errors = new ArrayList<String>();
			errors.add(e.getMessage());
			return Either.left(errors);
		}
		// Of several initial states the one with the lowest number is the initial state, as
		// XmlParser takes the first input state.
		int initial = Integer.MAX_VALUE;
		for (Integer id : parsed.getInitStates())
			initial = Math.min(initial, id);
		mc.setInitialNode(mc.getNodeByIntName(initial));
		for (Integer id : parsed.getTargetStates())
			mc.setTargetNode(mc.getNodeByIntName(id));
		return Either.right(mc);
	}
}
