/*
 * Backs a Spinner of business states. The closed spinner shows a plain text row with the state
 * name, while each drop-down row adds a colored circle and a number. Both kinds of view carry
 * their BizState as the plain view tag.
 */
package com.bellatro.teamoa.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Constants;
import com.bellatro.teamoa.app.systemConfig.BizState;

import java.util.List;

public class BizStateAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<BizState> mBizStates;

	public BizStateAdapter(Context context, List<BizState> bizStates) {
		this.mContext = context;
		// The list is kept by reference, so the caller's later changes to it show after the next
		// notify.
		this.mBizStates = bizStates;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mBizStates.size();
	}

	@Override
	public BizState getItem(int position) {
		return mBizStates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		if (convertView == null) {
			text = (TextView) mInflater.inflate(R.layout.biz_state_spinner_row, parent, false);
		} else {
			text = (TextView) convertView;
		}
		BizState state = getItem(position);
		text.setText(state.getName());
		text.setTag(state);
		return text;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null)
		{
			holder=new Holder();
			convertView=mInflater.inflate(R.layout.biz_state_status_spinner_row, parent,false);

			holder.numberIv=(ImageView)convertView.findViewById(R.id.circleImageView1);
			holder.numberTextTv = (TextView)convertView.findViewById(R.id.tvStateNumber);
			holder.textTv = (TextView) convertView.findViewById(R.id.text1);

			// The holder uses the keyed tag R.id.tel because the plain tag is overwritten with the
			// BizState on every bind.
			convertView.setTag(R.id.tel, holder);
		}
		else
		{
			holder=(Holder) convertView.getTag(R.id.tel);
		}
		BizState state = getItem(position);
		holder.textTv.setText(state.getName());
		convertView.setTag(state);
		holder.textTv.setTag(state);

		// The circle color and the number come from the row position, not the state id: the third
		// row uses bizstateNumbercolorIds[2] and shows 3. The list must therefore be no longer
		// than that array.
		holder.numberIv.setImageResource(Constants.bizstateNumbercolorIds[position]);
		holder.numberTextTv.setText(position+1+"");
		return convertView;
	}
	class Holder
	{
		ImageView numberIv;
		TextView numberTextTv;
		TextView textTv;
	}
}
