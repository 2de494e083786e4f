/*
 * Fills each list row from four parallel arrays: header text, body text, left image and right
 * image. The row count comes from heads, which is passed to ArrayAdapter. getView reads the same
 * position from all four arrays, so mains and both image arrays must be at least as long as heads.
 * Rows reuse their child views through a ViewHolder stored as the row's tag.
 */
package com.dorlezo.savealife.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlezo.savealife.R;

public class InfoAdapter extends ArrayAdapter<String> {
	private Context context;
	private String[] heads;
	private String[] mains;
	private Integer[] drawableLeft;
	private Integer[] drawableRight;
	private String[] values;
	int mNumberOfElements = 7;

	public InfoAdapter(Context context, String[] heads, String[] mains,
			Integer[] drawableLeft, Integer[] drawableRight) {
		super(context, R.layout.item_info, heads);
		this.context = context;
		this.heads = heads;
		this.mains = mains;
		this.drawableLeft = drawableLeft;
		this.drawableRight = drawableRight;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder;
		if (rowView == null) {
			// Because of this cast, the adapter must be given an Activity as its context.
			LayoutInflater inflater = ((Activity) context)
					.getLayoutInflater();
			rowView = inflater.inflate(R.layout.item_info, null, true);
			
			// The holder caches the four child views, so a recycled row skips findViewById.
			viewHolder = new ViewHolder();
			viewHolder.textHead = (TextView) rowView
					.findViewById(R.id.text_info_head);
			viewHolder.textMain = (TextView) rowView
					.findViewById(R.id.text_info_main);
			viewHolder.imgLeft = (ImageView) rowView
					.findViewById(R.id.image_info_left);
			viewHolder.imgRight = (ImageView) rowView
					.findViewById(R.id.image_info_right);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
		
		// Every field is set on each call, because a recycled row still shows the content of the
		// position it last held.
		viewHolder.textHead.setText(heads[position]);
		viewHolder.textMain.setText(mains[position]);
		viewHolder.imgLeft.setImageDrawable(context.getResources()
				.getDrawable(drawableLeft[position]));
		viewHolder.imgRight.setImageDrawable(context.getResources()
				.getDrawable(drawableRight[position]));

		return rowView;
	}
	
	static class ViewHolder {
	    public TextView textHead;
	    public TextView textMain;
	    public ImageView imgLeft;
	    public ImageView imgRight;
	  }
}
