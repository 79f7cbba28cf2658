/*
 * Builds a contact section's page from its settings: onCreateView reads the section template once
 * to pick the cell kind, then makes one cell per configured contact, styling each with the
 * section's title font and giving it its own icon, dividers and link. The cells are appended in
 * settings order to the layout's container, and a tap on any of them hands that contact's link to
 * GBLinksManager.manageContactLink. With a contact count of 0 the container stays empty.
 */
package com.obvizo.v2.fragments.contact;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.views.cells.ContactBaseCell;
import com.obvizo.v2.views.cells.ContactButtonCell;
import com.obvizo.v2.views.cells.ContactClassicCell;

/**
 * A contact section (CONTACT_LIST_CLASSIC, CONTACT_LIST_BUTTON): one cell per contact of its
 * settings (title, icon and link), a borderless row between dividers or a button; a tapped
 * contact's link is called, mailed or opened (GBLinksManager.manageContactLink).
 */
public class ContactListClassic extends SimpleNavbarFragment {

	public ContactListClassic() {
	}

	/**
	 * Passes -1 as the subsection index, as the other single-page sections here do.
	 */
	public ContactListClassic(String pSectionId) {
		super(pSectionId, -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.contact_list_fragment, getContentView(), true);
		ViewGroup contacts = (ViewGroup) v.findViewById(R.id.contact_list_container);
		// Only CONTACT_LIST_BUTTON gives button cells; every other template gets the classic row.
		boolean buttons = Settings.getGbsettingsSectionsTemplate(mSectionId) == SettingsConstants.TemplateType.CONTACT_LIST_BUTTON;
		int count = Settings.getGbsettingsSectionsContactsCount(mSectionId);
		// For a count of 3, rows 0 and 1 get a TOP divider and row 2 gets BOTH, so the list is
		// closed at the bottom.
		for (int i = 0; i < count; i++) {
			ContactBaseCell cell = buttons ? new ContactButtonCell(getActivity()) : new ContactClassicCell(getActivity());
			cell.setTitle(Settings.getGbsettingsSectionsContactsTitle(mSectionId, i));
			cell.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(mSectionId)));
			cell.setTextSize(Settings.getGbsettingsSectionsTitlefontSize(mSectionId));
			cell.setTextColor(Settings.getGbsettingsSectionsTitlefontColor(mSectionId));
			Bitmap icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsContactsIconImageurl(mSectionId, i));
			// An icon is set only when the settings bitmap is available; otherwise the cell keeps
			// its default icon.
			if (icon != null)
				cell.setIcon(new BitmapDrawable(getResources(), icon));
			// a divider above each row, and one below the last
			cell.setDividers(i == count - 1 ? ContactClassicCell.DividerPosition.BOTH : ContactClassicCell.DividerPosition.TOP,
					Settings.getGbsettingsSectionsSeparatorcolor(mSectionId));
			// Each listener captures its own final copy of the link, because the loop index cannot
			// be used inside the anonymous class.
			final String link = Settings.getGbsettingsSectionsContactsLink(mSectionId, i);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GBLinksManager.instance().manageContactLink(getActivity(), link);
				}
			});
			// Cells are appended in index order, so the screen keeps the order of the settings.
			contacts.addView(cell);
		}
		return v;
	}
}
