/*
 * Backs the category picker list, where each row shows up to two categories stored as one
 * "#"-joined label in the activity's categoryLabels. getView recycles rows through a
 * SelectCategoryViewHolder kept in the row's tag and a SelectCategoryItemTag on each cell. Each
 * cell whose category is in the activity's selected set gets the check icon and red background.
 * The cell tags carry the category text and slot index for the click listener set on each cell.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortador.instorz.R;
import com.tortador.instorz.SelectCategoryActivity;

public class SelectCategoryAdapter extends BaseAdapter {
	final SelectCategoryActivity activity;
	public SelectCategoryAdapter(SelectCategoryActivity self) {
		activity = self;
	}

	@Override
	public int getCount() {
		// Reports no rows while categoryLabels is null, so the list stays empty until labels are
		// set.
		return activity.categoryLabels==null?0:activity.categoryLabels.size();
	}

	@Override
	public Object getItem(int index) {
		return activity.categoryLabels==null?null:activity.categoryLabels.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The row position doubles as the item id.
		return index;
	}

	@Override
	public View getView(int index, View vw, ViewGroup parent) {
		SelectCategoryItemTag tag0;
		SelectCategoryItemTag tag1;
		 SelectCategoryViewHolder holder;
		// A fresh row creates its holder and both cell tags once; a recycled row fetches them from
		// its tags, so later binds only overwrite tag fields.
		if(vw==null) {
			holder=new SelectCategoryViewHolder(this);
			vw= SelectCategoryActivity.getInflater(activity).inflate(R.layout.select_category_item, parent, false);
			holder.firstRoot= vw.findViewById(R.id.category1root);
			holder.firstName= (TextView)holder.firstRoot.findViewById(R.id.category1);
			holder.firstIcon= (ImageView)holder.firstRoot.findViewById(R.id.category1img);
			holder.secondRoot= vw.findViewById(R.id.category2root);
			holder.secondName= (TextView)holder.secondRoot.findViewById(R.id.category2);
			holder.secondIcon= (ImageView)holder.secondRoot.findViewById(R.id.category2img);
			vw.setTag(holder);

			tag0=new SelectCategoryItemTag(this);
			tag0.holder = holder;
			holder.firstRoot.setTag(tag0);

			tag1=new SelectCategoryItemTag(this);
			tag1.holder = holder;
			holder.secondRoot.setTag(tag1);
		}
		else {
			holder=(SelectCategoryViewHolder)vw.getTag();
			tag0=(SelectCategoryItemTag)holder.firstRoot.getTag();
			tag1=(SelectCategoryItemTag)holder.secondRoot.getTag();
		}

		String text= activity.categoryLabels.get(index);
		// Example: "Shoes#Bags" fills two cells and "Toys" fills one. Any count other than two,
		// such as "A#B#C", takes the single-cell branch and shows only "A".
		String[] categories=text.split("#");

		if(categories.length==2) {
			holder.secondRoot.setVisibility(View.VISIBLE);
			holder.firstName.setText(categories[0]);
			tag0.text=categories[0];
			tag1.text=categories[1];
			tag0.index=0;
			tag1.index=1;
			if(SelectCategoryActivity.getSelectedCategories(activity).contains(categories[0])) {
				holder.firstIcon.setImageResource(R.drawable.check);
				holder.firstRoot.setBackgroundResource(R.drawable.rectangle_red_bkg);
			}
			else {
				holder.firstIcon.setImageResource(R.drawable.selectdot);
				holder.firstRoot.setBackgroundResource(R.drawable.rectangle_transparent_bkg);
			}

			holder.secondName.setText(categories[1]);

			if(SelectCategoryActivity.getSelectedCategories(activity).contains(categories[1])) {
				holder.secondIcon.setImageResource(R.drawable.check);
				holder.secondRoot.setBackgroundResource(R.drawable.rectangle_red_bkg);
			}
			else {
				holder.secondIcon.setImageResource(R.drawable.selectdot);
				holder.secondRoot.setBackgroundResource(R.drawable.rectangle_transparent_bkg);
			}

			holder.firstRoot.setOnClickListener(SelectCategoryActivity.getCategoryTagClickListener(activity));
			holder.secondRoot.setOnClickListener(SelectCategoryActivity.getCategoryTagClickListener(activity));
		}
		else {
			// The hidden second cell keeps the tag values from its last binding, but a GONE view
			// receives no clicks.
			holder.secondRoot.setVisibility(View.GONE);
			tag0.text=categories[0];
			holder.firstName.setText(categories[0]);
			tag0.index=0;
			if(SelectCategoryActivity.getSelectedCategories(activity).contains(categories[0])) {
				holder.firstIcon.setImageResource(R.drawable.check);
				holder.firstRoot.setBackgroundResource(R.drawable.rectangle_red_bkg);
			}
			else {
				holder.firstIcon.setImageResource(R.drawable.selectdot);
				holder.firstRoot.setBackgroundResource(R.drawable.rectangle_transparent_bkg);
			}

			holder.firstRoot.setOnClickListener(SelectCategoryActivity.getCategoryTagClickListener(activity));
		}

		return vw;
	}

}
