package comics.gui.output_panel;

import java.util.ArrayList;

import javax.swing.AbstractListModel;

/**
 * A list model that keeps its elements sorted by their natural order (states and transitions by
 * number, paths as text). Each element is listed once: adding one that is listed already does
 * nothing, as the tabs add a state or transition each time it is drawn.
 * 
 * @param <T> the type of the elements, which must be Comparable
 */
public class SortedListModel<T> extends AbstractListModel<T> {
	private static final long serialVersionUID = 1L;
	private ArrayList<T> elements = new ArrayList<T>();

	/**
	 * Inserts the element behind all elements that are not greater, unless it is listed already.
	 * 
	 * @param element The element to be added.
	 */
	public void add(T element) {
		int index = elements.size();
		while (index > 0 && compare(elements.get(index - 1), element) > 0)
			index--;
		// a listed element stands among those just before index that compare equal to it
		for (int i = index; i > 0 && compare(elements.get(i - 1), element) == 0; i--)
			if (elements.get(i - 1).equals(element))
				return;
		elements.add(index, element);
		fireIntervalAdded(this, index, index);
	}

	@SuppressWarnings("unchecked")
	private static int compare(Object listed, Object element) {
		return ((Comparable<Object>) listed).compareTo(element);
	}

	/**
	 * Adds all the given elements.
	 * 
	 * @param array The elements to be added.
	 */
	public void addAll(T[] array) {
		for (T element : array)
			add(element);
	}

	/**
	 * Removes the first occurrence of the element, if there is one.
	 * 
	 * @param element The element to be removed.
	 * @return true if the element was in the list
	 */
	public boolean removeElement(Object element) {
		int index = elements.indexOf(element);
		if (index < 0)
			return false;
		elements.remove(index);
		fireIntervalRemoved(this, index, index);
		return true;
	}

	/**
	 * Removes all elements.
	 */
	public void clear() {
		int size = elements.size();
		elements.clear();
		if (size > 0)
			fireIntervalRemoved(this, 0, size - 1);
	}

	@Override
	public int getSize() {
		return elements.size();
	}

	@Override
	public T getElementAt(int index) {
		return elements.get(index);
	}
}
