package com.obvizo.v2.fragments.forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.login.LoginUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Form of a FORM section: one field per entry of the section's "fields" setting, a text field or,
 * for a FILES field, a button that picks a photo or a video. The navbar's send button refuses the
 * form while a required field is empty; otherwise FormSendAsyncTask sends the answers by field id
 * as "datas", and the picked files by field id.
 */
public class FormListClassic extends SimpleNavbarFragment implements FormSendAsyncTask.OnSendFormListener {

	/** Border of the fields, as on the submit screen. */
	private static final int FIELD_BORDER_COLOR = Color.parseColor("#DADADA");

	private LinearLayout mFields;
	/** Path of each picked file by the id of its field. */
	private Map<String, String> mFiles = new HashMap<String, String>();
	/** The file field whose picker is open. */
	private TextView mPickingField;

	public FormListClassic() {
	}

	public FormListClassic(String pSectionId) {
		super(pSectionId, -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		inflater.inflate(R.layout.form_list_classic_fragment, getContentView(), true);
		mFields = (LinearLayout) v.findViewById(R.id.form_list_classic_container);

		// Fields are added in settings order. send() relies on child i of mFields being field i of
		// the settings when it reads the required flag.
		for (int i = 0; i < Settings.getGbsettingsSectionsFieldsCount(mSectionId); i++) {
			// Any file type other than PHOTO counts as video.
			final boolean isPhoto = Settings.getGbsettingsSectionsFormsFieldsFiletype(mSectionId, i) == SettingsConstants.FormsFieldFileType.PHOTO;
			final TextView field = (Settings.getGbsettingsSectionsFormsFieldsFieldtype(mSectionId, i) == SettingsConstants.FormsFieldType.FILES)
					? new Button(getActivity()) : new EditText(getActivity());
			field.setHint(Settings.getGbsettingsSectionsFormsFieldsTitle(mSectionId, i));
			// The field id is the view's tag. send() and onActivityResult key the answers and
			// files by it.
			field.setTag(Settings.getGbsettingsSectionsFormsFieldsId(mSectionId, i));
			field.setBackgroundDrawable(LoginUtils.createButtonBackground(getActivity(), Color.WHITE, FIELD_BORDER_COLOR, false));
			// Only a FILES field is a Button. Button and EditText both extend TextView, so both
			// kinds take the hint, tag and background above.
			if (field instanceof Button) {
				field.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View b) {
						// The gallery's photos or videos, as the submit screen picks them
						mPickingField = field;
						Intent picker = new Intent(Intent.ACTION_GET_CONTENT).setType(isPhoto ? "image/*" : "video/*");
						// Request code 0 is never checked in onActivityResult; mPickingField tells
						// which field the result belongs to.
						startActivityForResult(Intent.createChooser(picker, isPhoto ? Languages.getSelectOrTakePhoto() : Languages.getSelectOrTakeVideo()), 0);
					}
				});
			}
			mFields.addView(field);
		}

		CommonNavbarButton sendButton = new CommonNavbarButton(getActivity());
		sendButton.initUI(getActivity(), Settings.getGbsettingsSectionsPostbuttontitle(mSectionId), Settings.getGbsettingsNavbarButtoniconcolor(), null,
				Color.TRANSPARENT, null, CommonNavbarButton.CommonNavbarButtonType.ROUNDED, mSectionId, -2, false, true);
		mNavbar.addRightButton(sendButton, new View.OnClickListener() {
			@Override
			public void onClick(View b) {
				send();
			}
		});
		return v;
	}

	/**
	 * A required field left empty turns red and shakes, as on the submit screen, and nothing is
	 * sent. Text answers go in "datas", the files of the file fields in the task's files map.
	 */
	private void send() {
		Map<String, String> answers = new HashMap<String, String>();
		boolean filled = true;
		// Every field is checked before deciding, so all empty required fields show their error at
		// once.
		for (int i = 0; i < mFields.getChildCount(); i++) {
			TextView field = (TextView) mFields.getChildAt(i);
			String id = (String) field.getTag();
			// A file field's answer is its picked path from mFiles, not its label.
			String answer = (field instanceof Button) ? mFiles.get(id) : field.getText().toString();
			if (Settings.getGbsettingsSectionsFormsFieldsRequired(mSectionId, i) && !Utils.isStringValid(answer)) {
				LoginUtils.animateFieldError(field, Color.WHITE, FIELD_BORDER_COLOR, false);
				filled = false;
			} else if (!(field instanceof Button)) {
				answers.put(id, answer);
			}
		}
		if (filled) {
			// Sent only when every required field is filled. mFiles is passed whole, including
			// files of fields that are not required.
			new FormSendAsyncTask(getActivity(), mSectionId, mFiles, this).execute(new JSONObject(answers).toString());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, or a result without data, changes nothing.
		if (resultCode == Activity.RESULT_OK && data != null) {
			// The picked file's path, read from the gallery as the submit screen reads it
			Cursor cursor = getActivity().getContentResolver().query(data.getData(), new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			String path = null;
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						path = cursor.getString(0);
					}
				} finally {
					// Closed in finally, so the cursor is released even if reading it fails.
					cursor.close();
				}
			}
			// When no path is read, the field keeps no file and its label stays as it was.
			if (path != null) {
				mFiles.put((String) mPickingField.getTag(), path);
				// The button's label becomes the last segment of the picked URI.
				mPickingField.setText(data.getData().getLastPathSegment());
			}
		}
	}

	@Override
	public void onSendFormFinished(boolean status) {
		// Told with the submit screen's texts for a sent text
		new AlertDialog.Builder(getActivity()).setTitle(status ? Languages.getSuccessfulSend() : Languages.getFailed())
				.setMessage(status ? Languages.getTextSubmited() : Languages.getTextNotSubmited())
				.setNeutralButton(getString(R.string.ok_string), null).show();
	}
}
