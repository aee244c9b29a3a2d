package comics.graph.data;

import java.util.ArrayList;

/**
 * A list of label names (atomic propositions), e.g. the labels declared in a .lab file.
 */
public class Labels extends ArrayList<String> {
	private static final long serialVersionUID = 1L;
}
