package com.obvizo.v2.views.cells;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.SubmitDetailClassicActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;

/**
 * List cell offering one submission service (photo, video or article) of a section; tapping opens
 * the submission screen for that service.
 */
public class SubmitListClassicCell extends CommonCell2 {

	private TextView mTitle;
	private TextView mInstructions;
	private ImageView mIcon;
	private String mServiceType;
	private String mSectionId;
	private int mServiceIndex;

	private String TAG = this.getClass().getSimpleName();

	/**
	 * Instantiates a new submit list classic cell.
	 *
	 * @param context the context
	 */
	public SubmitListClassicCell(Context context) {
		super(context);

		ViewGroup contentContainer = (ViewGroup) this.findViewById(R.id.cell_content);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.submit_list_cell, contentContainer, true);
	}

	/**
	 * Inits the ui
	 *
	 * @param c the c
	 * @param titleTypeface the title typeface
	 * @param titleSize the title size
	 * @param titleColor the title color
	 * @param instructionsTypeface the instructions typeface
	 * @param instructionsSize the instructions size
	 * @param instructionsColor the instructions color
	 * @param backgroundColor the background color
	 * @param borderColor the border color
	 * @param serviceType the service type
	 * @param separatorType the separator type
	 * @param separatorColor the separator color
	 * @param sectionId the section id
	 * @param serviceIndex the service index
	 * @param iconTexture the icon texture
	 * @param iconColor the icon color
	 * @param isRtl whether the layout is right-to-left
	 */
	public void initUI(Context c, Typeface titleTypeface, int titleSize, int titleColor, Typeface instructionsTypeface, int instructionsSize, int instructionsColor, int backgroundColor, int borderColor, String serviceType, SettingsConstants.SeparatorType separatorType, int separatorColor, String sectionId, int serviceIndex, Bitmap iconTexture, int iconColor, boolean isRtl) {
		super.initUI(c, borderColor, separatorType, separatorColor);
		
		mTitle = (TextView) this.findViewById(R.id.submit_action_title);
		mInstructions = (TextView) this.findViewById(R.id.submit_action_instruction);
		mIcon = (ImageView) this.findViewById(R.id.submit_icon);

		// The background color is set directly on this view rather than passed to the parent
		// initUI.
		this.setBackgroundColor(backgroundColor);
		
		mTitle.setTextColor(titleColor);
		mTitle.setTypeface(titleTypeface);
		mTitle.setTextSize(titleSize);
		
		mInstructions.setTextColor(instructionsColor);
		mInstructions.setTypeface(instructionsTypeface);
		mInstructions.setTextSize(instructionsSize);

		mSectionId = sectionId;
		mServiceIndex = serviceIndex;
		if(isRtl) {
			mTitle.setGravity(Gravity.RIGHT);
			mInstructions.setGravity(Gravity.RIGHT);
			LinearLayout textContainer = (LinearLayout) this.findViewById(R.id.submit_text_container);
			textContainer.setGravity(Gravity.RIGHT);
		}

		// If no icon bitmap is available for this service the icon is hidden (GONE), so the text
		// takes its space.
		Bitmap baseIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsServicesIconImageurl(sectionId, mServiceIndex));
		if(baseIcon != null) {
			mIcon.setImageDrawable(new BitmapDrawable(GBApplication.getAppResources(), UiUtils.createTexturedOrColoredBitmap(baseIcon, iconTexture, iconColor)));
		}else {
			mIcon.setVisibility(View.GONE);
		}
		
		mServiceType = serviceType;
		String defaultInstructionText = "";
		String defaultTitle = "";

		// serviceType must not be null. An unknown type leaves empty default texts, so only the
		// section's configured title and description can fill the views.
		if (serviceType.contentEquals("photo")) {
			defaultTitle = Languages.getSubmitPhoto();
			defaultInstructionText = Languages.getUsePhotoInstructions();
		}else if (serviceType.contentEquals("video")) {
			defaultTitle = Languages.getSubmitVideo();
			defaultInstructionText = Languages.getUseVideoInstructions();
		}else if (serviceType.contentEquals("article")) {
			defaultTitle = Languages.getSubmitText();
			defaultInstructionText = Languages.getWriteTextInApp();
		}else {
			GBLog.w(TAG, "can't catch the submission type");
		}
		
		// The configured title and description take precedence; the language defaults chosen above
		// are used only when the settings give none.
		mTitle.setText(Settings.getGbsettingsSectionsServicesTitle(sectionId, mServiceIndex, defaultTitle));
		mInstructions.setText(Settings.getGbsettingsSectionsServicesDescription(sectionId, mServiceIndex, defaultInstructionText));
	}

	/**
	 * Gets the service type
	 *
	 * @return the service type
	 */
	public String getServiceType() {
		return mServiceType;
	}

	/**
	 * Sets the up the right on click listener
	 */
	public void setUpTheRightOnClickListener() {
		// The click reads the fields when tapped, so it uses the values from the latest initUI
		// call. The extra keys must match what SubmitDetailClassicActivity reads.
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getContext(), SubmitDetailClassicActivity.class);
				intent.putExtra("submitServiceType", mServiceType);
				intent.putExtra("serviceIndex", mServiceIndex);
				intent.putExtra("sectionId", mSectionId);
				getContext().startActivity(intent);
			}
		});
	}
}
