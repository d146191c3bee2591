/*
 * Built through newInstance with the campaign and settings as Serializable arguments; onCreate
 * restores them into the BaseFragment fields before onCreateView reads them. The thumbnail is
 * decoded from the campaign's cached file in the thumbnails folder, which FileDownloader writes,
 * and the open button passes both objects on to WebViewActivity through
 * BridaNoManager.startActivityTracked.
 */
package com.bridano.sdkandroid.extensions;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridano.sdkandroid.R;
import com.bridano.sdkandroid.core.AdSettings;
import com.bridano.sdkandroid.core.BaseFragment;
import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.StorageUtils;

/**
 * The campaign's landing page after the video: its thumbnail and title, a button that opens its
 * web page and one that closes.
 */
public class LandingFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * The inflated root, kept for the lifetime of the view.
	 */
	View v;

	public static LandingFragment newInstance(Campaign campaign, AdSettings settings) {
		LandingFragment fragment = new LandingFragment();
		Bundle args = new Bundle();
		args.putSerializable("campaign", campaign);
		args.putSerializable("settings", settings);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments survive the fragment's recreation, so the objects are read back from them each
		// time.
		campaign = (Campaign) getArguments().getSerializable("campaign");
		settings = (AdSettings) getArguments().getSerializable("settings");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.vc__fragment_landing, container, false);
		((ImageView) v.findViewById(R.id.vc__landing_thumbnail)).setImageBitmap(BitmapFactory.decodeFile(
				StorageUtils.getFile(getActivity(), StorageUtils.Folder.vc_thumbnails, campaign).getPath()));
		((TextView) v.findViewById(R.id.vc__landing_title)).setText(campaign.getTitle());
		v.findViewById(R.id.vc__landing_open).setOnClickListener(this);
		v.findViewById(R.id.vc__landing_close).setOnClickListener(this);
		// The root starts invisible; v.post runs the LandingVisibilityShower on the main thread
		// once the view is attached.
		v.setVisibility(View.INVISIBLE);
		v.post(new LandingVisibilityShower(this));
		return v;
	}

	@Override
	public void onClick(View view) {
		// Any other click, which here is the close button, finishes the whole host activity.
		if (view.getId() == R.id.vc__landing_open) {
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("campaign", campaign);
			intent.putExtra("settings", settings);
			BridaNoManager.startActivityTracked(getActivity(), intent);
		} else {
			getActivity().finish();
		}
	}
}
