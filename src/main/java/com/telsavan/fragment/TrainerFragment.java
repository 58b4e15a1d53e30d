/*
 * Shows one trainer's details: the name in a custom typeface, position, honor, specialty and
 * photo. A button opens QuestionDialogFragment for that trainer inside QuestionTrainerActivity.
 * onCreateView binds the views and onActivityCreated, which runs after it, fills them from the
 * trainer field. onCreate reads the trainer back from the arguments only when the field is still
 * empty. Page start and end are reported to MobclickAgent in onResume and onPause.
 */
package com.telsavan.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.telsavan.ApplicationController;
import com.telsavan.QuestionTrainerActivity;
import com.telsavan.R;
import com.telsavan.util.TrainerInfo;
import com.telsavan.view.SubHeaderView;
import com.umeng.analytics.MobclickAgent;

/**
 * The trainer is passed in through the constructor, which also keeps it in the arguments, so the
 * framework can re-create the fragment with the no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class TrainerFragment extends Fragment implements  View.OnClickListener {
	private static final String TAG = "TrainerListFragment";
	private View view;
	private TrainerInfo trainer;
	private QuestionTrainerActivity activity;
	private TextView trainerhonor;
	private TextView trainerName;
	private TextView trainerPosition;
	private TextView trainerGoogAt;
	private NetworkImageView trainerIcon;
	private View submitView;

	
	/**
	 * Leaves trainer null. Used alone, the arguments must still hold a "trainer" entry, because
	 * onCreate reads it from getArguments().
	 */
	public TrainerFragment() {
	}

	public TrainerFragment(TrainerInfo trainer) {
		this.trainer = trainer;
		Bundle args = new Bundle();
		args.putSerializable("trainer", trainer);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After re-creation, only the arguments bundle holds the trainer, so the deserialized copy
		// is used from then on.
		if (trainer == null) {
			trainer = (TrainerInfo) getArguments().getSerializable("trainer");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		updateView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The cast requires the host to be a QuestionTrainerActivity; onClick uses it to swap in
		// the question dialog.
		activity = (QuestionTrainerActivity) getActivity();
		View view = inflater.inflate(R.layout.trainer_fragment, container, false);
		SubHeaderView sub_header = (SubHeaderView) view.findViewById(R.id.sub_header_trainer);
		String title = getString(R.string.trainer_title);
		sub_header.setTitle(title);
		sub_header.setViewFragmentManger(activity);
		trainerName = (TextView) view.findViewById(R.id.trainer_title);
		trainerPosition = (TextView) view.findViewById(R.id.trainer_pos);
		trainerIcon = (NetworkImageView) view.findViewById(R.id.trainer_icon);
		trainerhonor = (TextView) view.findViewById(R.id.trainer_honor);
		trainerGoogAt = (TextView) view.findViewById(R.id.trainer_goodAt);
		submitView = view.findViewById(R.id.submit_add_new_question);
		submitView.setOnClickListener(this);
		return view;
	}
	
	/**
	 * Needs the views bound in onCreateView and a non-null trainer. The header image comes from
	 * getDaphoto, while onClick passes getphoto to the dialog.
	 */
	private void updateView(){
			Log.d("MQJ", "##############@3");
			trainerName.setText(trainer.getTrainerName());
			Typeface type = ApplicationController.getInstance().getTypeFaceFZDH();  
			trainerName.setTypeface(type);
			trainerPosition.setText(trainer.getPosition());
			trainerhonor.setText(trainer.getHonor());
			trainerGoogAt.setText(trainer.getgoodAt());
			String imageUrl=trainer.getDaphoto();		
			trainerIcon.setImageUrl(imageUrl, getShowImageByNetworkImageView(imageUrl));
	}
	
	/**
	 * Each call creates a new loader with a 20-entry LruCache. Unlike the side menu's loader, it
	 * stores bitmaps as downloaded, without rounding.
	 */
	private ImageLoader getShowImageByNetworkImageView(String imageUrl) {
		RequestQueue requestQueue = ApplicationController.getInstance().getRequestQueue();
		final LruCache<String,Bitmap > lruCache = new LruCache<String, Bitmap>(20);
		ImageLoader.ImageCache imageCache=new ImageLoader.ImageCache() {
			
			@Override
			public void putBitmap(String key, Bitmap value) {
				lruCache.put(key, value);
			}
			
			@Override
			public Bitmap getBitmap(String key) {
				return lruCache.get(key);
			}
		};
		return new ImageLoader(requestQueue, imageCache);
	}
	@Override
	public void onClick(View arg0) {
		// The dialog receives this trainer's id and its getphoto value.
		QuestionDialogFragment fragment = new QuestionDialogFragment(trainer.getId(),trainer.getphoto());
		activity.replaceFragmentView(fragment);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("教练详情");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("教练详情");
	}
	

}
