package com.obvizo.v2.fragments.photos;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.PhotoDetailActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbar;

/**
 * Page of the photo detail (PhotoDetailActivity): the photo in full size over the whole page, with
 * its title and caption at the bottom. A tap on the photo switches the screen to the photo alone
 * on black (the navbar and the captions go) and back; the screen's navbar tells which mode it is
 * in, so the pages beside follow it (refreshUI).
 */
public class PhotoDetailFragment extends Fragment {

	/**
	 * In milliseconds.
	 */
	private static final long FADE_DURATION = 300L;

	private String mSectionId;
	private GBPhoto mPhoto;
	private View mCaption;

	public PhotoDetailFragment() {
	}

	@SuppressLint("ValidFragment")
	public PhotoDetailFragment(String pSectionId, GBPhoto pPhoto) {
		Bundle args = new Bundle();
		args.putString("sectionId", pSectionId);
		args.putParcelable("photo", pPhoto);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The section and the photo are read back from the arguments, which the framework keeps
		// when it recreates the page.
		mSectionId = getArguments().getString("sectionId");
		mPhoto = getArguments().getParcelable("photo");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.photo_detail_fragment, container, false);
		ImageView image = (ImageView) v.findViewById(R.id.photo_detail_image);
		DataManager.instance().loadItemImage(mPhoto.getUrlPhoto(), image, null);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleFullScreen();
			}
		});

		mCaption = v.findViewById(R.id.photo_detail_caption);
		setText((TextView) v.findViewById(R.id.photo_detail_title), mPhoto.getTitle());
		// The caption repeats the title in many feeds: it is then left out.
		String content = mPhoto.getContent();
		// A null caption is hidden by setText.
		setText((TextView) v.findViewById(R.id.photo_detail_content), (content != null && !content.equals(mPhoto.getTitle())) ? content : null);
		// A page created while the screen shows photos alone starts without its captions.
		refreshUI();
		return v;
	}

	private static void setText(TextView pView, String pText) {
		pView.setText(pText);
		// Empty text hides the view, so it leaves no gap.
		pView.setVisibility(Utils.isStringValid(pText) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows or hides the navbar (with a fade), then has the screen bring every page to the new mode.
	 */
	private void toggleFullScreen() {
		// Only PhotoDetailActivity has the navbar that holds the mode. Elsewhere a tap does
		// nothing.
		if (!(getActivity() instanceof PhotoDetailActivity)) {
			return;
		}
		PhotoDetailActivity activity = (PhotoDetailActivity) getActivity();
		CommonNavbar navbar = activity.getDetailPhotoNavbar();
		// The navbar's visibility is the only record of the mode, so the new mode is its opposite.
		boolean show = !isChromeShown();
		AlphaAnimation fade = show ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
		fade.setDuration(FADE_DURATION);
		// Visibility is set before the refreshes below, so they read the new mode.
		navbar.setVisibility(show ? View.VISIBLE : View.GONE);
		navbar.startAnimation(fade);
		refreshUI();
		// The screen brings the other pages and its background to the mode.
		activity.refreshUI();
	}

	/**
	 * @return true unless the screen shows the photos alone (its navbar hidden)
	 */
	private boolean isChromeShown() {
		if (getActivity() instanceof PhotoDetailActivity) {
			CommonNavbar navbar = ((PhotoDetailActivity) getActivity()).getDetailPhotoNavbar();
			// No navbar counts as the captions shown.
			return navbar == null || navbar.getVisibility() == View.VISIBLE;
		}
		return true;
	}

	/**
	 * Shows the captions or not, as the screen's mode says; nothing before the page has its view.
	 */
	public void refreshUI() {
		// Null until onCreateView runs.
		if (mCaption != null) {
			mCaption.setVisibility(isChromeShown() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Puts the screen's background of the mode: the section's, or black for the photos alone.
	 */
	public void checkBackground() {
		if (!(getActivity() instanceof PhotoDetailActivity)) {
			return;
		}
		PhotoDetailActivity activity = (PhotoDetailActivity) getActivity();
		if (isChromeShown()) {
			activity.restoreBackground();
		} else {
			activity.setBackgroundColor();
		}
	}
}
