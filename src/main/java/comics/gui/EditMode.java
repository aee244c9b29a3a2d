package comics.gui;

/**
 * What a click on the graph does: nothing special, add a state, or choose the source and target
 * of a new transition.
 */
public enum EditMode
{
    NONE, ADD_NODE, ADD_EDGE
}
