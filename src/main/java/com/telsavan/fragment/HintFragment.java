/*
 * Shows one of two hint images and reports taps on its OK area to a listener supplied by the
 * caller. setHintTextImg must be called before the view is created, because onCreateView reads
 * isPlanList and the click handler calls mListener directly.
 */
package com.telsavan.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telsavan.R;

@SuppressLint("ValidFragment")
public class HintFragment extends Fragment {

	private ImageView hintTextImg;
	private View hintOk;
	/**
	 * true, the default, selects the plan-list hint image; false selects the plan-item image.
	 */
	private boolean isPlanList = true;

	HintFragmentOKonClickListener mListener;

	public interface HintFragmentOKonClickListener {
		public void onClickOk();
	};

	/**
	 * Neither value is saved in arguments or instance state, so after re-creation mListener is
	 * null and isPlanList is back to true.
	 */
	public void setHintTextImg(HintFragmentOKonClickListener listener,
			boolean isPlanList) {
		this.mListener = listener;
		this.isPlanList = isPlanList;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated with a null parent, so no container applies the layout parameters
		// of hint_layout's root element.
		View view = inflater.inflate(R.layout.hint_layout, null);
		hintTextImg = (ImageView) view.findViewById(R.id.hint_text_img);
		if (isPlanList) {
			hintTextImg.setImageResource(R.drawable.hint_text_planlist);
		} else {
			hintTextImg.setImageResource(R.drawable.hint_text_planitem);
		}
		hintOk = view.findViewById(R.id.hint_ok_layout);
		hintOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onClickOk();
			}
		});
		return view;
	}
}
