/*
 * Tag on one cell of a category row: its category text and its slot, 0 or 1.
 */
package unnamed;

class SelectCategoryItemTag {
	SelectCategoryViewHolder holder;
	String text;
	int index;
	final SelectCategoryAdapter adapter;

	SelectCategoryItemTag(SelectCategoryAdapter adapter) {
		this.adapter = adapter;
	}
}
